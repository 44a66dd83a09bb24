package gui.table;

import javax.swing.table.TableModel;

/**
 * TableModel whose rows can be sorted by a column.
 */
public interface SortableTableModel extends TableModel {
	/** no column index chosen: -1. */
	public static final int NO_SORTED_COLUMN = -1;

	/** ascendant sorting: 0 */
	public static final int ASCENDANT = 0;

	/** descendant sorting: 1 */
	public static final int DESCENDANT = 1;

	/**
	 * Indicates that a new sorted column has been chosen.
	 * 
	 *  @param columnIndex - the index of the column to set sorted.
	 */
	public void sort( int columnIndex );
	
	/**
	 * Get the index of the column actually sorted (if any).
	 * Return NO_SORTED_COLUMN if no sort is chosen.
	 * This is the index in the whole table model, not the index of the displayed column.
	 * 
	 * @return the sorted column index.
	 */
	public int getSortedColumnIndex();

	/**
	 * Get the direction of sort (ascendant or descendant).
	 * @return the sorting direction.
	 */
	public int getSortedColumnDirection();

	/**
	 * Add a specific SortableTableListener.
	 * 
	 * @param listener - A SortableTableListener.
	 */
	public void addSortableTableListener( SortableTableListener listener );
	
	/**
	 * Remove a specific SortableTableListener.
	 * 
	 * @param listener - A SortableTableListener.
	 */
	public void removeSortableTableListener( SortableTableListener listener );
}
