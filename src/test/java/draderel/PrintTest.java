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

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import draderel.print.ListLayoutPrint;
import draderel.print.Print;
import draderel.print.TableLayoutPrint;
import draderel.view.DradeRelFrame;

/** The print layouts, rendered through their Pageable into images. */
public class PrintTest {
  private DradeRelFrame frame;

  @Before
  public void open() throws Exception {
    frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("print");
    StringBuffer many = new StringBuffer();
    for (int i = 0; i < 120; i++)
      many.append("key").append(i).append("=value ").append(i).append('\n');
    AppFixture.write(file, many.toString());
    AppFixture.open(file);
  }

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
          print.init(pf);
          for (int i = 0; i < print.getNumberOfPages(); i++) {
            BufferedImage img = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 595, 842);
            assertEquals(Printable.PAGE_EXISTS, print.getPrintable(i).print(g, print.getPageFormat(i), i));
            g.dispose();
            if (ink(img, 36, 60) && ink(img, 780, 806))
              inked[0]++;
          }
          BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
          assertEquals(Printable.NO_SUCH_PAGE, print.print(img.createGraphics(), pf, print.getNumberOfPages()));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    return inked[0];
  }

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
    assertEquals(print.getNumberOfPages(), pages);
  }

  @Test
  public void listLayoutPrintsAllOrTheSelectedRows() throws Exception {
    ListLayoutPrint all = new ListLayoutPrint(frame);
    assertEquals(render(all), all.getNumberOfPages());
    assertTrue(all.getNumberOfPages() > 2);
    ListLayoutPrint selected = new ListLayoutPrint(frame);
    selected.setSelectedRows(new int[] { 0, 1, 2 });
    render(selected);
    assertEquals(1, selected.getNumberOfPages());
  }

  @Test
  public void withoutPrintersPrintSaysSo() throws Exception {
    Assume.assumeTrue(PrinterJob.lookupPrintServices().length == 0);
    AppFixture.perform("action.print");
    String text = AppFixture.labels(AppFixture.answer("Ok"));
    assertTrue(text, text.contains(AppFixture.text("mess.error.noprinters.body")));
  }
}
