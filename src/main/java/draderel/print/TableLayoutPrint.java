/*
 * Prints the current table view as a series of pages. init builds an off-screen JTable with a key
 * column plus one column for each on-screen result column, sizes it to the page's imageable area
 * and works out how many rows fit on a page. print then moves the shared PrintTableModel to the
 * requested page and draws the page header, table header, table body and footer in turn. init must
 * run before print or getNumberOfPages, because it sets totalPages and the row window.
 * setSelectedRows must be called before init for a selection to be used.
 */
package draderel.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import draderel.view.DradeRelFrame;
import draderel.view.TableView;
import draderel.view.ViewUtil;

public class TableLayoutPrint implements Print {
    
    private DradeRelFrame frame;
    private PageFormat pageFormat;
    private PageData   pdata;
    private PageHeader pageHeader;
    private PageFooter pageFooter;
    private PrintTableModel model;
    private JTable table;
    /**
     * Vertical gaps in points between the page header and the table, and between the table and the
     * page footer.
     */
    private int    headerBodyMargin;
    private int    bodyFooterMargin;
    /**
     * Set by init and 0 until then, so print returns NO_SUCH_PAGE for every page before init.
     */
    private int    totalPages;
    /**
     * Indices into the view's rows to print, in order; null prints every row of the result table.
     */
    private int[]  selectedRows;
    
    
    public TableLayoutPrint(DradeRelFrame frame) throws IOException {
        this.frame = frame;
    }
    
    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }
    
    public int getNumberOfPages() {
        return totalPages;
    }
    
    /**
     * The format fixed by init serves every page; the index is not checked.
     */
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return pageFormat;
    }
    
    /**
     * The same object prints every page; print itself rejects indices past totalPages.
     */
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return this;
    }
    
    /**
     * Builds everything print needs from the page format; selectedRows must already be set,
     * because the model captures it here.
     */
    public void init(PageFormat pageFormat) throws IOException {
        this.pageFormat = pageFormat;
        pdata = computePageData(pageFormat);
        pageHeader = new PageHeader(frame, pdata.pageDim.width, pdata.pixelsPerInch);
        pageFooter = new PageFooter(pdata.pageDim.width);
        TableView view = frame.getCurrentView();
        
        model = new PrintTableModel(view, selectedRows);
        
        table = new JTable();
        // Columns are added by hand below, so the table must not build its own set when the model
        // is attached.
        table.setAutoCreateColumnsFromModel(false);
        table.setFont(table.getFont().deriveFont(8.0F));
        table.setModel(model);
        
        // Keys column
        DefaultTableCellRenderer keyRenderer = new DefaultTableCellRenderer();
        // Cell text is painted by a label UI that clears the html client property before each
        // paint, so text that looks like HTML is drawn as plain text in every cell.
        keyRenderer.setUI(new BasicLabelUI() {
            public void paint(Graphics graphics, JComponent component) {
                component.putClientProperty("html", null); // disable html rendering
                super.paint(graphics, component);
            }
        });
        // Transparent, so cells paint no background of their own.
        keyRenderer.setOpaque(false);
        
        // Model column 0 is the key; result column i maps to model column i + 1, matching
        // PrintTableModel.getValueAt.
        TableColumn keyColumn = new TableColumn(0);
        keyColumn.setHeaderRenderer(view.keysTb.getColumnModel().getColumn(0).getHeaderRenderer());
        keyColumn.setHeaderValue(view.keysTb.getColumnModel().getColumn(0).getHeaderValue());
        table.getColumnModel().addColumn(keyColumn);
        
        ViewUtil.resizeColumnToFit(frame, view, keyColumn, table);
        // Adds 4 points of slack to the fitted key column; the result columns share the page width
        // that remains.
        keyColumn.setWidth(keyColumn.getPreferredWidth() + 4);
        keyColumn.setCellRenderer(keyRenderer);
        
        // Result columns
        for (int fileOrder = 0; fileOrder < view.resTb.getColumnCount(); fileOrder++) {
            // Share of the on-screen result table width taken by this column. For example, a
            // 150-pixel column in a 600-pixel table gives 0.25, so on a 540-point page with a
            // 60-point key column it gets (540 - 60) * 0.25 = 120 points.
            double columnRatio = (double)view.resTb.getColumnModel().getColumn(fileOrder).getWidth() / view.resTb.getWidth();
            TableColumn column = new TableColumn(fileOrder + 1);
            
            column.setHeaderRenderer(view.resTb.getTableHeader().getDefaultRenderer());
            column.setHeaderValue(view.resTb.getColumnModel().getColumn(fileOrder).getHeaderValue());
            column.setWidth((int)((pdata.pageDim.width - keyColumn.getWidth()) * columnRatio));
            // Result cells reuse the key renderer, so they also paint HTML-like text literally and
            // without a background.
            column.setCellRenderer(keyRenderer);
            
            table.getColumnModel().addColumn(column);
        }
        
        JTableHeader header = table.getTableHeader();
        header.setOpaque(false);
        // The header and table get explicit bounds because they are never placed in a displayed
        // container, so no layout manager sizes them.
        header.setBounds(0, 0, pdata.pageDim.width, header.getPreferredSize().height);
        
        table.setOpaque(true);
        // With the 8-point font this is 12, so the row height is 12 plus the row margin.
        int rowFontSize = (int)(table.getFont().getSize() * 1.5);
        table.setRowHeight(rowFontSize + table.getRowMargin());
        table.setBounds(0, 
                        header.getHeight(), 
                        pdata.pageDim.width, 
                        pdata.pageDim.height - header.getPreferredSize().height);
        table.setUI(new CTUI(this));
        
        // determine vertical limits
        headerBodyMargin = (int)(pdata.pixelsPerInch * 0.3);
        bodyFooterMargin = (int)(pdata.pixelsPerInch * 0.3);
        int tableRowHeight = table.getRowHeight();
        // Height left for the table, header plus rows, after the page header, footer and both
        // gaps.
        int footerTop = pdata.pageDim.height - pageHeader.getHeight() - pageFooter.getHeight() 
                        - headerBodyMargin - bodyFooterMargin;
        int offset = header.getHeight();
        int pagerows = (footerTop - offset) / tableRowHeight;
        // The row count here is still the full count, because numrows stays 0 until the next line.
        // For example, 100 rows at 40 per page gives ceil(2.5) = 3 pages, and an empty table still
        // yields one page.
        totalPages = Math.max(1, (int)Math.ceil((double)table.getModel().getRowCount() / pagerows));
        // From here on the model exposes only one page's window of rows.
        model.setNumRows(pagerows);
    }
    
    /**
     * PageFormat units are 1/72 inch, so one point per pixel is assumed. The margins are whatever
     * lies outside the imageable area, and pageDim is that area truncated to whole points.
     */
    private PageData computePageData(PageFormat pageFormat) {
        PageData datas = new PageData();
        
        datas.fullPageDim = new Dimension((int)pageFormat.getWidth(),
                                          (int)pageFormat.getHeight());
        datas.pixelsPerInch = 72;
        // Insets take top, left, bottom, right; bottom and right are what remains past the
        // imageable area.
        datas.margin = new Insets((int)pageFormat.getImageableY(), 
                                  (int)pageFormat.getImageableX(), 
                                  (int)(pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight()), 
                                  (int)(pageFormat.getWidth() - pageFormat.getImageableX() - pageFormat.getImageableWidth()));
        datas.pageDim = new Dimension(datas.fullPageDim.width - datas.margin.left - datas.margin.right,
                                      datas.fullPageDim.height - datas.margin.top - datas.margin.bottom);
        
        return datas;
    }
    
    /**
     * Hook called with the 1-based page number before each page is drawn; it does nothing here and
     * can be overridden.
     */
    protected void printingPage(int page) {}
    
    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        if (page >= totalPages) {
            return Printable.NO_SUCH_PAGE;
        }
        
        // Moves the model's row window to this page; for example, page 2 at 40 rows per page
        // starts at row 80.
        model.setPage(page);
        
        printingPage(page + 1);
        
        ///////////// header //////////////
        graphics.translate(pdata.margin.left, pdata.margin.top);
        pageHeader.print(graphics);
        graphics.translate(-pdata.margin.left, -pdata.margin.top);
        
        ///////////// body //////////////
        graphics.translate(pdata.margin.left, pdata.margin.top + pageHeader.getHeight() + headerBodyMargin);
        // Lays out the header and table for this page's rows before PrintUtils draws them.
        table.getTableHeader().validate();
        PrintUtils.print(table.getTableHeader(), graphics);
        table.validate();
        PrintUtils.print(table, graphics);
        // Undoes the body offset so the footer is placed from the page origin.
        graphics.translate(-pdata.margin.left, -(pdata.margin.top + pageHeader.getHeight() + headerBodyMargin));
        
        ///////////// footer //////////////
        graphics.translate(pdata.margin.left, pdata.fullPageDim.height - pdata.margin.bottom - pageFooter.getHeight() - 20);
        // The page number is passed 1-based, together with the total computed in init.
        pageFooter.setPageNumber(page + 1, totalPages);
        pageFooter.print(graphics);
        
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Page geometry in points: the full paper size, the margins around the imageable area and the
     * imageable size left for printing.
     */
    private static class PageData {
        public Dimension  fullPageDim;
        public int        pixelsPerInch;
        public Insets     margin;
        public Dimension  pageDim;
    }
    
    /**
     * Exposes a window of at most numrows rows, starting at position, over either all of the
     * view's rows or the selected rows. Column 0 reads the key table and later columns read the
     * result table.
     */
    private static class PrintTableModel extends AbstractTableModel {
        private TableView view;
        private int position;
        private int numrows;
        private int[] selectedRows;
        
        public PrintTableModel(TableView view, int[] selectedRows) {
            this.view     = view;
            this.position = 0;
            this.numrows  = 0;
            this.selectedRows = selectedRows;
        }
        
        public void setNumRows(int numrows) {
            this.numrows = numrows;
        }
        
        /**
         * Notifies listeners only while the window still has rows; past the end, getRowCount
         * reports 0 anyway.
         */
        public void setPage(int page) {
            this.position = this.numrows * page;
            if (!isFinished()) {
                this.fireTableDataChanged();
            }
        }
        
        public boolean isFinished() {
            return position >= getRowCountInternal();
        }
        
        @Override
        public int getColumnCount() {
            return view.resTb.getColumnCount() + 1;
        }
        
        @Override
        public int getRowCount() {
            if (isFinished()) {
                return 0;
            }
            
            // A numrows of 0 means no paging yet, so all rows are reported; init relies on this to
            // count pages.
            if (numrows == 0) {
                return getRowCountInternal();
            }
            // The last page may be short: with 100 rows, 40 per page and position 80, this gives
            // min(20, 40) = 20.
            return Math.min(getRowCountInternal() - position, numrows);
        }
        
        /**
         * Maps a row within the page to a row of the view: either the absolute index, or the
         * selectedRows entry at that absolute position.
         */
        public int getRealRowIdx(int curRowIdx) {
            if (selectedRows == null) {
                return position + curRowIdx;
            }
            return selectedRows[position + curRowIdx];
        }
        
        private int getRowCountInternal() {
            return selectedRows == null ? view.resTb.getRowCount() : selectedRows.length;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return normalizeValue(view.keysTb.getValueAt(getRealRowIdx(rowIndex), 0));
            }
            return normalizeValue(view.resTb.getValueAt(getRealRowIdx(rowIndex), columnIndex - 1));
        }
        
        private Object normalizeValue(Object value) {
            return value;
        }
    }
    
    /**
     * Table UI that paints the rows itself, so that description rows span the whole table width
     * instead of being split into cells.
     */
    private static class CTUI extends BasicTableUI {
        private final TableLayoutPrint layout;
        
        private CTUI(TableLayoutPrint layout) {
            this.layout = layout;
        }
        
        @Override
        public void paint(Graphics g, JComponent c) {
            Rectangle clipBounds = g.getClipBounds();
            // rowAtPoint yields -1 when the clip's bottom falls below the last row, and the loop
            // then runs to the final row.
            int firstIdx = table.rowAtPoint(new Point(0, clipBounds.y));
            int lastIdx  = table.rowAtPoint(new Point(0, clipBounds.y + clipBounds.height));
            
            if (lastIdx < 0) {
                lastIdx = table.getRowCount() - 1;
            }
            
            for (int i = firstIdx; i <= lastIdx; i++) {
                paintRow(i, g);
            }
        }
        
        private void paintRow(int row, Graphics g) {
            Rectangle clipBounds = g.getClipBounds();
            
            for (int column = 0; column < table.getColumnCount(); column++) {
                Rectangle cellBounds = table.getCellRect(row, column, true);
                
                if (cellBounds.intersects(clipBounds)) {
                    // check if row is description
                    if (layout.frame.isDescriptionRow(((PrintTableModel)table.getModel()).getRealRowIdx(row))) {
                        cellBounds.width = table.getWidth() - 1;
                        paintCell(row, 0, g, cellBounds);
                        break;
                    }
                    paintCell(row, column, g, cellBounds);
                }
            }
        }
        
        private void paintCell(int row, int column, Graphics g, Rectangle cellBounds) {
            int rowMargin = table.getRowMargin();
            int cellMargin = table.getColumnModel().getColumnMargin();
            
            // paint border
            Color oldColor = g.getColor();
            g.setColor(table.getGridColor());
            // The first row gets no top line; every other row draws one, and each cell draws its
            // left, right and bottom edges.
            if (row != 0) {
                g.drawLine(cellBounds.x, cellBounds.y, cellBounds.x + cellBounds.width, cellBounds.y);
            }
            g.drawLine(cellBounds.x, cellBounds.y, cellBounds.x, cellBounds.y + cellBounds.height);
            g.drawLine(cellBounds.x + cellBounds.width, cellBounds.y, cellBounds.x + cellBounds.width, cellBounds.y + cellBounds.height);
            g.drawLine(cellBounds.x, cellBounds.y + cellBounds.height, cellBounds.x + cellBounds.width, cellBounds.y + cellBounds.height);
            g.setColor(oldColor);
            
            // paint content
            cellBounds.setBounds(cellBounds.x + cellMargin / 2, 
                                 cellBounds.y + rowMargin / 2, 
                                 cellBounds.width - cellMargin, 
                                 cellBounds.height - rowMargin);
            
            if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
                Component component = table.getEditorComponent();
                component.setBounds(cellBounds);
                component.validate();
            } else {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component component = table.prepareRenderer(renderer, row, column);
                // The renderer must belong to the renderer pane before the pane can paint it, so
                // it is added only when it has no parent yet.
                if (component.getParent() == null) {
                    rendererPane.add(component);
                }
                rendererPane.paintComponent(g, component, table, 
                                            cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height, 
                                            true);
            }
        }
    }
}
