/*
 * Handles mouse releases on the suggestion list: the entry under the pointer replaces the editor
 * text and the edit is committed at once.
 */
package draderel.view.celledit;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseHandler extends MouseAdapter {

	private final PRBDefaultCellEditor editor;
	
	ListMouseHandler(PRBDefaultCellEditor editor) {
		this.editor = editor;
	}
	
	public void mouseReleased( MouseEvent me ) {
		int index = editor.list.locationToIndex( me.getPoint() );
		// locationToIndex gives -1 when the list is empty, so a release then does nothing.
		if (index != -1) {
			String value = (String)editor.list.getModel().getElementAt(index);
			editor.component.setText(value);
			editor.stopCellEditing();
		}
	}
}
