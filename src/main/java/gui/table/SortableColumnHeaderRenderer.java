package gui.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A TableCellRenderer which draws an indication of column sorting order when associated with a SortableTable.
 */
class SortableColumnHeaderRenderer implements TableCellRenderer {
	
	/**
	 * Both icons are loaded once through this class's loader, so the gif files must sit under
	 * gui/table on the same classpath.
	 */
	private static Icon theUp = new ImageIcon( SortableColumnHeaderRenderer.class.getClassLoader().getResource( "gui/table/OrderUp.gif"));
	private static Icon theDown = new ImageIcon( SortableColumnHeaderRenderer.class.getClassLoader().getResource( "gui/table/OrderDown.gif"));
	private TableCellRenderer theParent;

	/**
	 * Create a new SortableColumnHeaderRenderer which will be a decorator of given TableCellRenderer.
	 * 
	 * @param parent - the TableCellRenderer to decorate.
	 */
	public SortableColumnHeaderRenderer( TableCellRenderer parent ) {
		theParent = parent;
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		// This decorates the parent's component. Since the same label may be returned for several
		// columns, its icon is set or cleared on every call.
		Component component = theParent.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
		TableModel model = table.getModel();
		if( component instanceof JLabel && model instanceof SortableTableModel ) {
			JLabel label = (JLabel) component;
			SortableTableModel stm = (SortableTableModel) model;
			// The model index is compared because view columns can be reordered. NO_SORTED_COLUMN
			// (-1) matches no column, so no arrow is shown.
			if( stm.getSortedColumnIndex() == table.getColumnModel().getColumn( column ).getModelIndex() ) {
				if( stm.getSortedColumnDirection() == SortableTableModel.ASCENDANT ) {
					label.setIcon( theUp );
				} else {
					label.setIcon( theDown );
				}
				label.setHorizontalTextPosition( SwingConstants.LEFT );
			} else {
				label.setIcon( null );
			}
		}
		return component;
	}
}
