/*
 * Paints a small downward-pointing triangle as an outer triangle in an edge colour with a smaller
 * inner one in a fill colour drawn over it. While pressed the bottom colour pair replaces the top
 * pair, and on hover the rollover colour replaces the outer colour.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.Border;

public class DropDownButton extends JButton
{
    private Color topB, top, botB, bot;
    private Color rollover;

    public DropDownButton()
    {
        top  = new Color(250, 20, 20);
        topB = new Color(150, 0, 0);
        bot = new Color(120, 0, 0);
        botB = new Color(200, 0, 0);

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setMargin(new Insets(0, 0, 0, 0));
        setPreferredSize(new Dimension(8, 5));
    }

    public void setRolloverColor(Color rollover)
    {
        this.rollover = rollover;
    }

    public void setColors(Color topB, Color top, Color botB, Color bot)
    {
        this.topB = topB;
        this.top  = top;
        this.botB = botB;
        this.bot  = bot;
    }

    public void paint(Graphics g)
    {
        // Size minus one and minus the border insets; the inner triangle is drawn 4 narrower and 2
        // shorter, leaving a rim of the outer colour.
        int w = getWidth() - 1;
        int h = getHeight() - 1;

        Border border = getBorder();
        if (border != null) {
            Insets bi = border.getBorderInsets(this);
            w -= (bi.left+bi.right);
            h -= (bi.top+bi.bottom);
        }

        Color topB = this.topB;
        Color top  = this.top;
        if (getModel().isPressed())
        {
            topB = botB;
            top  = bot;
        }

        if (getModel().isRollover())
        {
            g.setColor(rollover);
            paintTriangle(g, w, h);
        } else {
            g.setColor(topB);
            paintTriangle(g, w, h);
        }
        g.setColor(top);
        paintTriangle(g, w-4, h-2);
    }

    /**
     * Rows shrink linearly from w wide toward a point, and each row is centred in the component.
     * At the preferred 8 by 5 size, w 7 and h 4 give rows 7, 5, 3 and 1 wide starting at x 0, 1, 2
     * and 3. A zero or negative h draws nothing.
     */
    private void paintTriangle(Graphics g, int w, int h)
    {
        int iy = (getHeight()-h)/2;
        for(int y = 0; y < h; y++)
        {
            float yp = (float)(h-y)/h;
            int width = (int)(w*yp);
            int ix = (getWidth()-width)/2;
            g.drawLine(ix, iy+y, ix+width, iy+y);
        }
    }
}
