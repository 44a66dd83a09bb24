/*
 * Action, labelled with the given text, that stores one editor choice on the table view and then
 * asks the frame to edit the current cell.
 */
package draderel.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import draderel.model.CellEditorConfigManager;

class EditorChoiceAction extends AbstractAction {
	private final CellEditorConfigManager.CellEditorData data;
	private final TableView.MyEventHandler handler;

	EditorChoiceAction(TableView.MyEventHandler handler, String defaultEditorAction,
			CellEditorConfigManager.CellEditorData data) {
		super(defaultEditorAction);
		this.handler = handler;
		this.data = data;
	}

	public void actionPerformed(ActionEvent e) {
		// This is set before editCell is called, so the choice is already in place when that call
		// runs.
		handler.tableView.editorChosen = data;
		handler.tableView.frame.editCell();
	}
}
