package gui.table;

/**
 * Listener notified when the sorted column of a SortableTableModel changes.
 */
public interface SortableTableListener {

	/**
	 * Indicates that the column being displayed in a sorted order has changed.
	 *  
	 * @param column - the index of the sorted column.
	 * @param direction - the sorting direction (see SortableTableModel constants).
	 */
	public void sortedColumnChanged( int column, int direction );
}
