/*
 * Computes the title, the long-form date and the canonical bundle path once at construction, then
 * draws them with a rule on each page it is given. Its height is fixed at construction from the
 * font metrics, so layout code can reserve the space before printing starts.
 */
package draderel.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * The top of each page: the program's title and version and the date on the first line, the
 * bundle's file name on the second, and a rule below.
 */
public class PageHeader {
    private int width;
    private String title;
    private String date;
    private String file;
    private Font titleFont;
    private Font textFont;
    private int height;

    public PageHeader(DradeRelFrame frame, int width, int pixelsPerInch) throws IOException {
        this.width = width;
        title = JPRManagerLauncher.getVersionManager().getCurrentVersion().format(
                JPRManagerLauncher.getResourceData().getText("main.title"));
        date = DateFormat.getDateInstance(DateFormat.LONG, JPRManagerLauncher.getLocale()).format(new Date());
        // Resolving the canonical path can throw IOException, which is why the constructor
        // declares it.
        file = new File(frame.getModel().getBasename() + ".properties").getCanonicalPath();
        // Sizes follow the resolution, 11 and 8 points at 72 pixels per inch.
        titleFont = new Font("Dialog", Font.BOLD, pixelsPerInch * 11 / 72);
        // Integer division truncates, so 100 pixels per inch gives sizes 15 and 11.
        textFont = new Font("Dialog", Font.PLAIN, pixelsPerInch * 8 / 72);
        // Two line heights plus 4 units, with the rule drawn on the last pixel row.
        height = metrics(titleFont).getHeight() + metrics(textFont).getHeight() + 4;
    }

    public int getHeight() {
        return height;
    }

    public void print(Graphics g) {
        Color old = g.getColor();
        g.setColor(Color.BLACK);
        FontMetrics tm = metrics(titleFont);
        FontMetrics fm = metrics(textFont);
        g.setFont(titleFont);
        g.drawString(title, 0, tm.getAscent());
        g.setFont(textFont);
        g.drawString(date, width - fm.stringWidth(date), tm.getAscent());
        g.drawString(file, 0, tm.getHeight() + fm.getAscent());
        g.drawLine(0, height - 1, width, height - 1);
        g.setColor(old);
    }

    static FontMetrics metrics(Font font) {
        // A 1×1 off-screen image supplies font metrics without a printer Graphics, so sizes are
        // known before printing.
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
    }
}
