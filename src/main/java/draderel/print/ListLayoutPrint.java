/*
 * Pages the current table view for printing as a flat list of lines. init must run first: it
 * measures the header, footer and fonts, fixes how many lines fit on a page, and flattens each row
 * into wrapped entries in lines. print then draws one page's slice of that list between the header
 * and the footer. getNumberOfPages divides the list by the same per-page count, so both agree on
 * page breaks.
 */
package draderel.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import draderel.JPRManagerLauncher;
import draderel.model.Util;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;
import draderel.view.ViewUtil;

/**
 * Prints the current view as a list: each key, then its value in each visible column, indented,
 * with the header and footer of the table layout. Long values wrap at the page width.
 */
public class ListLayoutPrint implements Print {

    private DradeRelFrame frame;
    private PageFormat pageFormat;
    private PageHeader pageHeader;
    private PageFooter pageFooter;
    private int[] selectedRows;
    private Font keyFont = new Font("Dialog", Font.BOLD, 8);
    private Font valueFont = new Font("Dialog", Font.PLAIN, 8);
    private int lineHeight;
    private int linesPerPage;
    private int bodyTop;
    /** One entry a printed line: {Font, String, Integer indent}. */
    private ArrayList lines;

    public ListLayoutPrint(DradeRelFrame frame) {
        this.frame = frame;
    }

    /**
     * View rows to print; null prints them all.
     */
    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public int getNumberOfPages() {
        // Ceiling division with a floor of one page: 25 lines at 20 per page gives (25 + 19) / 20
        // = 2, and an empty list still prints one page.
        return Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return pageFormat;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return this;
    }

    public void init(PageFormat pageFormat) throws IOException {
        this.pageFormat = pageFormat;
        int width = (int)pageFormat.getImageableWidth();
        int height = (int)pageFormat.getImageableHeight();
        // 72 matches the page format's unit of 1/72 inch, so the header fonts come out at 11 and 8
        // points.
        pageHeader = new PageHeader(frame, width, 72);
        pageFooter = new PageFooter(width);
        FontMetrics km = PageHeader.metrics(keyFont);
        FontMetrics vm = PageHeader.metrics(valueFont);
        lineHeight = Math.max(km.getHeight(), vm.getHeight());
        // 0.3 inch between the header, the body and the footer.
        bodyTop = pageHeader.getHeight() + 22;
        // For example, a 648-unit page with a 40-unit header (bodyTop 62), a 13-unit footer and
        // 11-unit lines fits (648 - 62 - 13 - 22) / 11 = 50 lines.
        linesPerPage = Math.max(1, (height - bodyTop - pageFooter.getHeight() - 22) / lineHeight);

        TableView view = frame.getCurrentView();
        int indent = 18;
        lines = new ArrayList();
        // Without a selection every view row prints; keys and values are read at the same view row
        // index from both tables.
        int count = selectedRows == null ? view.resTb.getRowCount() : selectedRows.length;
        for (int i = 0; i < count; i++) {
            int row = selectedRows == null ? i : selectedRows[i];
            String key = (String)view.keysTb.getValueAt(row, 0);
            addLines(key == null ? "" : key, keyFont, km, 0, width);
            // A description row has only its text.
            if (frame.isDescriptionRow(row))
                continue;
            for (int col = 0; col < view.resTb.getColumnCount(); col++) {
                Locale locale = (Locale)view.resTb.getColumnModel().getColumn(col).getHeaderValue();
                String name = locale == null
                    ? ViewUtil.getLocaleName(Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage()), true)
                    : ViewUtil.getLocaleName(locale, false);
                String value = (String)view.resTb.getValueAt(row, col);
                addLines(name + ": " + (value == null ? "" : value), valueFont, vm, indent, width);
            }
        }
    }

    /**
     * Splits the text at its line breaks, then wraps each line at word ends to fit the width.
     */
    private void addLines(String text, Font font, FontMetrics fm, int indent, int width) {
        StringTokenizer st = new StringTokenizer(text, "\n", false);
        // StringTokenizer drops empty tokens, so empty text still gets one blank line, while blank
        // lines inside the text vanish.
        if (!st.hasMoreTokens())
            lines.add(new Object[] { font, "", new Integer(indent) });
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            while (line.length() > 0) {
                int end = line.length();
                // Each pass moves the end back to the last space before it, or by one character
                // when there is none. end stays at least 1, so each pass consumes text even when a
                // single character is too wide. Example: "hello world" that is too wide ends at 5,
                // printing "hello" and leaving "world" after trimming.
                while (end > 1 && fm.stringWidth(line.substring(0, end)) > width - indent) {
                    int space = line.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                lines.add(new Object[] { font, line.substring(0, end), new Integer(indent) });
                line = line.substring(end).trim();
            }
        }
    }

    /**
     * Hook called with the 1-based number of the page about to print; it does nothing here.
     */
    protected void printingPage(int page) {}

    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        if (page >= getNumberOfPages())
            return Printable.NO_SUCH_PAGE;
        printingPage(page + 1);
        // Works on a copy so the translation and font changes do not leak into the caller's
        // Graphics; the copy is disposed even on failure.
        Graphics g = graphics.create();
        try {
            g.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
            pageHeader.print(g);
            g.setColor(Color.BLACK);
            int last = Math.min(lines.size(), (page + 1) * linesPerPage);
            int y = bodyTop;
            for (int i = page * linesPerPage; i < last; i++) {
                Object[] line = (Object[])lines.get(i);
                g.setFont((Font)line[0]);
                // y moves to the bottom of the line first, and the text sits on a baseline one
                // descent above it.
                y += lineHeight;
                g.drawString((String)line[1], ((Integer)line[2]).intValue(), y - g.getFontMetrics().getDescent());
            }
            // Relative to the imageable origin already applied, this places the footer's top its
            // own height above the bottom edge.
            g.translate(0, (int)pageFormat.getImageableHeight() - pageFooter.getHeight());
            pageFooter.setPageNumber(page + 1, getNumberOfPages());
            pageFooter.print(g);
        } finally {
            g.dispose();
        }
        return Printable.PAGE_EXISTS;
    }
}
