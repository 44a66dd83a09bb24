/*
 * Bound to the Down key; moves the popup selection one entry down and does nothing while no popup
 * is shown.
 */
package draderel.view.celledit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class MoveDownAction extends AbstractAction {
	
	private final PRBDefaultCellEditor editor;
	
	MoveDownAction(PRBDefaultCellEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed( ActionEvent ae ) {
		// With 3 entries, index 2 wraps to (2+1)%3 = 0, and no selection (-1) gives 0.
		if (editor.popup != null && editor.list.getModel().getSize() > 0)
			editor.list.setSelectedIndex( (editor.list.getSelectedIndex() + 1) % editor.list.getModel().getSize() );
	}
}
