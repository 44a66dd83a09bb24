/*
 * Unlabelled action that, when fired, tells its values cell editor to switch to the general
 * editor.
 */
package draderel.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GeneralEditorAction extends AbstractAction {
	private final TableView.MyValuesCellEditor editor;

	GeneralEditorAction(TableView.MyValuesCellEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		editor.changeToGeneralEditor();
	}
}
