/*
 * Bound to Enter in the editor's text component: if the suggestion popup is showing entries, the
 * selected entry replaces the text, and the edit is committed either way.
 */
package draderel.view.celledit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class AcceptEditAction extends AbstractAction {
	
	private final PRBDefaultCellEditor editor;
	
	AcceptEditAction(PRBDefaultCellEditor editor) {
		this.editor = editor;
	}
	
	public void actionPerformed( ActionEvent ae ) {
		if (editor.popup != null && editor.list.getModel().getSize() > 0) {
			String value = (String)editor.list.getSelectedValue();
			editor.component.setText(value);
		}
		editor.stopCellEditing();
	}
}
