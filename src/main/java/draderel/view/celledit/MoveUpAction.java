/*
 * Bound to the Up key; moves the popup selection one entry up and ignores the key while no popup
 * is shown.
 */
package draderel.view.celledit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class MoveUpAction extends AbstractAction {
	
	private final PRBDefaultCellEditor editor;
	
	MoveUpAction(PRBDefaultCellEditor editor) {
		this.editor = editor;
	}
	public void actionPerformed( ActionEvent ae ) {
		if (editor.popup != null && editor.list.getModel().getSize() > 0) {
			int index = editor.list.getSelectedIndex() - 1;
			// With 4 entries, index 0 or no selection (-1) goes to the last entry, index 3.
			if (index < 0) index = editor.list.getModel().getSize() - 1;
			editor.list.setSelectedIndex(index);
		} 		
	}
}
