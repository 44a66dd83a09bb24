package draderel.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;

/**
 * A layout of the bundle for the printer: pages of one page format, each printed by itself.
 */
public interface Print extends Pageable, Printable {
    /**
     * Lays the pages out for the page format; must be called before the pages are counted.
     */
    public void init(PageFormat pageFormat) throws IOException;
}
