/*
 * Bound to Escape in the editor's text component; it discards the edit through cancelCellEditing,
 * which also hides the popup and cancels any translation.
 */
package draderel.view.celledit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class CancelEditAction extends AbstractAction {
	
	private final PRBDefaultCellEditor editor;
	
	CancelEditAction(PRBDefaultCellEditor editor) {
		this.editor = editor;
	}
	public void actionPerformed( ActionEvent ae ) {
		editor.cancelCellEditing();
	}
}
