/*
 * Holds the sorted column, its direction and two listener lists for a sortable table model.
 * Subclasses supply the data and sort(), then call fireSortedColumnChanged. That call records the
 * new state, tells sort listeners and then tells table listeners that all rows changed. The model
 * starts with no sorted column and ascending direction.
 */
package gui.table;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class DefaultSortableTableModel implements SortableTableModel {
	
	/**
	 * Stays NO_SORTED_COLUMN (-1) until the first fireSortedColumnChanged.
	 */
	private int theSortedColumnIndex = NO_SORTED_COLUMN;
	private int theSortedColumnDirection = ASCENDANT;
	private ArrayList theSortListeners;
	private ArrayList theTableListeners;
	
	
	/**
	 * The lists are created here, so listeners can be added right after construction.
	 */
	public DefaultSortableTableModel() { initialize(); }
	
	/**
	 * @see gui.table.SortableTableModel#addSortableTableListener(gui.table.SortableTableListener)
	 */
	public void addSortableTableListener( SortableTableListener listener ) {
		// ArrayList keeps duplicates, so a listener added twice is called twice, and each remove
		// takes out one copy.
		theSortListeners.add( listener );
	}

	/**
	 * @see gui.table.SortableTableModel#getSortedColumnDirection()
	 */
	public int getSortedColumnDirection() { return theSortedColumnDirection; }

	/**
	 * @see gui.table.SortableTableModel#getSortedColumnIndex()
	 */
	public int getSortedColumnIndex() { return theSortedColumnIndex; }

	/**
	 * @see gui.table.SortableTableModel#removeSortableTableListener(gui.table.SortableTableListener)
	 */
	public void removeSortableTableListener( SortableTableListener listener ) {
		theSortListeners.remove( listener );
	}
	
	/**
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener( TableModelListener l ) {
		theTableListeners.add( l );
	}

	/**
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener( TableModelListener l ) {
		theTableListeners.remove( l );
	}

	/**
	 * Fire a column sorting order change event.
	 * 
	 * @param column the column index sorted.
	 * @param direction the direction (see SortableTableModel constants)
	 */
	protected void fireSortedColumnChanged( int column, int direction ) {
		// The state is stored before any listener runs, so a listener that calls
		// getSortedColumnIndex sees the new column.
		theSortedColumnIndex = column;
		theSortedColumnDirection = direction;
		
		// call SortableTableListeners
		SortableTableListener[] listeners = (SortableTableListener[]) theSortListeners.toArray( new SortableTableListener[ theSortListeners.size() ] ); 
		for( int i = 0; i < listeners.length; i++ ) {
			listeners[ i ].sortedColumnChanged( column, direction );
		}
		
		// fire a table change event
		fireTableDataChanged();
	}
	
	/**
	 * Fire a changedTableData event.
	 */
	protected void fireTableDataChanged() {
		TableModelListener[] listeners = (TableModelListener[]) theTableListeners.toArray( new TableModelListener[ theTableListeners.size() ] );
		// A TableModelEvent built from only its source means that every row may have changed.
		TableModelEvent event = new TableModelEvent( this );
		for( int i = 0; i < listeners.length; i++ ) {
			listeners[ i ].tableChanged( event );
		}
	}
	
	private void initialize() {
		theSortListeners = new ArrayList();
		theTableListeners = new ArrayList();
	}
}
