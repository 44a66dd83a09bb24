/*
 * Draws a full-width rule with the localized page-number text right-aligned three units below it.
 * setPageNumber must be called before print, or the text is empty.
 */
package draderel.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import draderel.JPRManagerLauncher;

/**
 * The bottom of each page: a rule and "page n of m" at the right.
 */
public class PageFooter {
    private int width;
    private Font font = new Font("Dialog", Font.PLAIN, 8);
    private String text = "";

    public PageFooter(int width) {
        this.width = width;
    }

    /**
     * Both 1-based.
     */
    public void setPageNumber(int page, int total) {
        text = JPRManagerLauncher.getResourceData().format("print.footer",
                new Object[] { new Integer(page), new Integer(total) });
    }

    public int getHeight() {
        // One line of the font plus the three-unit gap between the rule and the text.
        return PageHeader.metrics(font).getHeight() + 3;
    }

    public void print(Graphics g) {
        Color old = g.getColor();
        g.setColor(Color.BLACK);
        FontMetrics fm = PageHeader.metrics(font);
        g.drawLine(0, 0, width, 0);
        g.setFont(font);
        // Right-aligned by subtracting the measured text width from the footer width.
        g.drawString(text, width - fm.stringWidth(text), 3 + fm.getAscent());
        g.setColor(old);
    }
}
