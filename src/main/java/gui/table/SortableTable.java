package gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Component version of javax.swing.table.JTable which 
 * includes capabilities to sort data based on click on header columns.
 */
public class SortableTable extends JTable {
	private EventHandler theEventHandler;

	/**
	 * Constructs a default table.
	 */
	public SortableTable() {
		super();
		initialize();
	}

	/**
	 * Constructs a table with specific model.
	 * 
	 * @param dm - a TableModel specifying the data model.
	 */
	public SortableTable( TableModel dm ) {
		super( dm );
		initialize();
	}

	/**
	 * Constructs a table with specific model and specific column model.
	 * 
	 * @param dm - a TableModel specifying the table model.
	 * @param cm - a TableColumnModel specifying the column model.
	 */
	public SortableTable( TableModel dm, TableColumnModel cm ) {
		super( dm, cm );
		initialize();
	}

	/**
	 * Constructs a table with specific model, specific column model and specific selection model.
	 * 
	 * @param dm - a TableModel specifying the data model.
	 * @param cm - a TableColumnModel specifying the column model.
	 * @param sm - a ListSelectionModel specifying the selection model.
	 */
	public SortableTable( TableModel dm, TableColumnModel cm, ListSelectionModel sm ) {
		super( dm, cm, sm );
		initialize();
	}

	/**
	 * Constructs a table with specific number of rows and columns.
	 * 
	 * @param numRows - the number of rows to show.
	 * @param numColumns - the number of columns to show.
	 */
	public SortableTable( int numRows, int numColumns ) {
		super( numRows, numColumns );
		initialize();
	}

	/**
	 * Construct a table to display values from the given Vector of rowData and columnNames.
	 * 
	 * @param rowData - the data for the new table.
	 * @param columnNames - names of each column.
	 */
	public SortableTable( Vector rowData, Vector columnNames ) {
		super( rowData, columnNames );
		initialize();
	}

	/**
	 * Construct a table to display values from the given Array of rowData and columnNames.
	 * 
	 * @param rowData - the data for the new table.
	 * @param columnNames - names of each column.
	 */
	public SortableTable( Object[][] rowData, Object[] columnNames ) {
		super( rowData, columnNames );
		initialize();
	}

	/**
	 * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
	 */
	public void setModel( TableModel dataModel ) {
		// JTable's constructor calls setModel before theEventHandler exists. For that first model
		// the listener is added in initialize() instead.
		if( theEventHandler != null ) {
			if( getModel() instanceof SortableTableModel ) {
				((SortableTableModel) getModel()).removeSortableTableListener( theEventHandler );
			}
			if( dataModel instanceof SortableTableModel ) {
				((SortableTableModel) dataModel).addSortableTableListener( theEventHandler );
			}
		}
		super.setModel( dataModel );
	}
	
	private void initialize() {
		// This runs after the super constructor, so getModel() already returns the initial model.
		theEventHandler = new EventHandler( this );
		if( getModel() instanceof SortableTableModel ) {
			((SortableTableModel) getModel()).addSortableTableListener( theEventHandler );
		}
		// The header's existing renderer is wrapped, which keeps its look and only adds the sort
		// arrow.
		SortableColumnHeaderRenderer renderer = new SortableColumnHeaderRenderer( getTableHeader().getDefaultRenderer() );
		getTableHeader().setDefaultRenderer( renderer );
		// One handler serves both header clicks and sort notifications.
		getTableHeader().addMouseListener( theEventHandler );
	}
	
	/**
	 * Private event handler.
	 */
	static class EventHandler extends MouseAdapter implements SortableTableListener {
		final SortableTable table;
		
		private EventHandler( SortableTable table ) {
			
			this.table = table;
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked( MouseEvent event ) {
			if( event.getSource() == table.getTableHeader() ) {
				TableColumnModel colModel = table.getColumnModel();
				// This is a view index and must be turned into a model index before sort(),
				// because columns may have been moved.
				int columnIndex = colModel.getColumnIndexAtX( event.getX() );
				// a click outside any column gives -1
				if( columnIndex < 0 ) {
					return;
				}
				TableModel model = table.getModel();
				if( model instanceof SortableTableModel ) {
					((SortableTableModel) model).sort( colModel.getColumn( columnIndex ).getModelIndex() );
				}
			}
		}

		/**
		 * @see gui.table.SortableTableListener#sortedColumnChanged(int, int)
		 */
		public void sortedColumnChanged( int column, int direction ) {
			// Sort notifications may come from any thread. The repaint is posted to the event
			// dispatch thread, and the header renderer reads the new sort state when it paints.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					table.getTableHeader().repaint();
				}
			} );
		}
	}
}
