/*
 * Checks the table and list print layouts by painting each page into an A4-sized image and looking
 * for ink near the top and bottom, where the headers and footers go. It also checks how the print
 * form cuts oversized margins. Before each test a bundle with 120 keys is written and opened, so
 * the layouts need more than one page. A Print must be initialised with a page format before its
 * page count and printables are used, which render does on the event thread. The last test runs
 * only where no print service exists.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import javax.print.PrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.standard.MediaSize;
import javax.swing.JFormattedTextField;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import draderel.print.ListLayoutPrint;
import draderel.print.Print;
import draderel.print.TableLayoutPrint;
import draderel.view.DradeRelFrame;
import draderel.view.PrintForm;

/** The print layouts, rendered through their Pageable into images, and the print form. */
public class PrintTest {
  private DradeRelFrame frame;

  @Before
  public void open() throws Exception {
    frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("print");
    StringBuffer many = new StringBuffer();
    // 120 lines of the form keyN=value N, enough rows to spill over several pages.
    for (int i = 0; i < 120; i++)
      many.append("key").append(i).append("=value ").append(i).append('\n');
    AppFixture.write(file, many.toString());
    AppFixture.open(file);
  }

  /**
   * A4 in points, 595 by 842, with a 36-point margin on each side: 595 - 72 = 523 wide and 842 -
   * 72 = 770 high.
   */
  private static PageFormat a4() {
    PageFormat pf = new PageFormat();
    Paper p = new Paper();
    p.setSize(595, 842);
    p.setImageableArea(36, 36, 523, 770);
    pf.setPaper(p);
    return pf;
  }

  /** Renders every page and returns how many had ink in the top and bottom bands. */
  private int render(final Print print) throws Exception {
    final int[] inked = new int[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          PageFormat pf = a4();
          // init has to run first, because the page count and page formats read below come from
          // it.
          print.init(pf);
          for (int i = 0; i < print.getNumberOfPages(); i++) {
            BufferedImage img = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            // Filling the page white first makes any non-white pixel count as ink in the band
            // test.
            g.fillRect(0, 0, 595, 842);
            assertEquals(Printable.PAGE_EXISTS, print.getPrintable(i).print(g, print.getPageFormat(i), i));
            g.dispose();
            // The bands 36 to 60 and 780 to 806 lie just inside the imageable area's top edge at
            // 36 and bottom edge at 806, so a page counts only if something was drawn in both.
            if (ink(img, 36, 60) && ink(img, 780, 806))
              inked[0]++;
          }
          BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
          // Asking for the page one past the last must return NO_SUCH_PAGE.
          assertEquals(Printable.NO_SUCH_PAGE, print.print(img.createGraphics(), pf, print.getNumberOfPages()));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return inked[0];
  }

  /**
   * Scans rows y0 up to but not including y1 across the full width; the mask drops the alpha byte
   * so only the RGB value is compared with white.
   */
  private static boolean ink(BufferedImage img, int y0, int y1) {
    for (int y = y0; y < y1; y++)
      for (int x = 0; x < img.getWidth(); x++)
        if ((img.getRGB(x, y) & 0xffffff) != 0xffffff)
          return true;
    return false;
  }

  @Test
  public void tableLayoutPagesHaveHeaderAndFooter() throws Exception {
    TableLayoutPrint print = new TableLayoutPrint(frame);
    int pages = render(print);
    assertTrue(print.getNumberOfPages() > 1);
    // Every page, not just some, must carry both bands.
    assertEquals(print.getNumberOfPages(), pages);
  }

  @Test
  public void listLayoutPrintsAllOrTheSelectedRows() throws Exception {
    ListLayoutPrint all = new ListLayoutPrint(frame);
    // render returns the inked page count, which must equal the page count; all 120 rows need more
    // than two pages.
    assertEquals(render(all), all.getNumberOfPages());
    assertTrue(all.getNumberOfPages() > 2);
    ListLayoutPrint selected = new ListLayoutPrint(frame);
    // Only three selected rows are printed, and they fit on one page.
    selected.setSelectedRows(new int[] { 0, 1, 2 });
    render(selected);
    assertEquals(1, selected.getNumberOfPages());
  }

  @Test
  public void printFormCutsMarginsOverThreeQuartersOfThePageInItsUnit() throws Exception {
    final PrintForm[] form = new PrintForm[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          form[0] = new PrintForm(frame);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        // The form's only service is a PostScript stream service writing into memory, so the test
        // does not depend on installed printers.
        form[0].setPrintServices(new PrintService[] { StreamPrintServiceFactory
            .lookupStreamPrintServiceFactories(null, "application/postscript")[0]
            .getPrintService(new java.io.ByteArrayOutputStream()) });
        // top, left, bottom and right: 11, 9.9, 11 and 9.9 cm
        List fields = AppFixture.all(form[0], JFormattedTextField.class);
        for (int i = 0; i < 4; i++)
          ((JFormattedTextField) fields.get(i)).setValue(new Float(i % 2 == 0 ? 11f : 9.9f));
        // Pressing OK on the event thread makes the form apply and limit the margins.
        AppFixture.find(form[0], AppFixture.text("form.ok")).doClick();
      }
    });
    MediaSize paper = MediaSize.getMediaSizeForName(form[0].getSelectedPageSize());
    // Left and right together may take at most three quarters of the paper width, so each is cut
    // to width times 0.75 / 2 inches: for an 8.27 inch wide page that is about 3.10 inches, below
    // the 3.9 inches that 9.9 cm comes to.
    assertEquals(paper.getX(MediaSize.INCH) * 0.75f / 2, form[0].getLeftMargin(), 0.01f);
    assertEquals(paper.getX(MediaSize.INCH) * 0.75f / 2, form[0].getRightMargin(), 0.01f);
    // The top margin is the smaller of the 11 cm entered and half of three quarters of the height
    // in cm; for a height of 297 mm that half is 11.14, so 11 stays. The getter reports inches,
    // hence the division by INCHES_TO_CM.
    float top = Math.min(11f, paper.getY(MediaSize.MM) / 10 * 0.75f / 2);
    assertEquals(top / PrintForm.INCHES_TO_CM, form[0].getTopMargin(), 0.01f);
    // a margin of 10 cm or more is shown with its tens digit
    String shown = ((JFormattedTextField) AppFixture.all(form[0], JFormattedTextField.class).get(0)).getText();
    // The field shows centimetres and may use a comma as the decimal separator, which is turned
    // into a point before parsing.
    assertEquals(top, Float.parseFloat(shown.replace(',', '.')), 0.01f);
  }

  @Test
  public void withoutPrintersPrintSaysSo() throws Exception {
    // Skipped unless the machine has no print services at all.
    Assume.assumeTrue(PrinterJob.lookupPrintServices().length == 0);
    AppFixture.perform("action.print");
    String text = AppFixture.labels(AppFixture.answer("Ok"));
    assertTrue(text, text.contains(AppFixture.text("mess.error.noprinters.body")));
  }
}
