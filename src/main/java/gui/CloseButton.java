/*
 * Draws a small round-cornered square button with an X glyph by rendering its whole face pixel by
 * pixel into an image, not through the look and feel. paint picks one of three cached images by
 * button state: pressed while armed, rollover while the mouse is over it and a rollover colour is
 * set, otherwise normal. Each image ramps from an edge colour to a fill colour across a strip of
 * width border, cuts the corners to quarter circles with transparent pixels, and stamps the glyph
 * in the middle. An image is rebuilt when its size no longer matches the component, and the colour
 * setters drop the cached images so the next paint rebuilds them.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JButton;

public class CloseButton extends JButton
{
    /**
     * Cached faces, one per state; null means the next paint in that state renders it afresh.
     */
    private Image normalImg;
    private Image pressedImg;
    private Image rolloverImg;
    /**
     * Width in pixels of the edge ramp and also the radius of the rounded corners.
     */
    private int border;
    /**
     * top and topB are the fill and edge colours of the normal and rollover faces, bot and botB
     * those of the pressed face; fgt and fgb are the glyph colours for normal and pressed, and
     * rollover is the hover glyph colour, where null turns the hover face off.
     */
    private Color top, topB, bot, botB, fgt, fgb, rollover;
    /**
     * Glyph mask indexed by row then column, where 1 marks a glyph pixel; its size fixes the glyph
     * at 6 by 6 pixels whatever the button size, and the image builders centre it.
     */
    private int[][] text = {
            { 1, 1, 0, 0, 1, 1 },
            { 1, 1, 0, 0, 1, 1 },
            { 0, 0, 1, 1, 0, 0 },
            { 0, 0, 1, 1, 0, 0 },
            { 1, 1, 0, 0, 1, 1 },
            { 1, 1, 0, 0, 1, 1 }
    };

    public CloseButton()
    {
        border = 3;

        top = new Color(250, 20, 20);     // Default for top gradient
        topB = new Color(150, 0, 0);      // Default for top gradient border
        bot = new Color(120, 0, 0);    // Default for bottom gradient
        botB = new Color(200, 0, 0);      // Default for bottom gradient border
        fgt = Color.WHITE;
        fgb = new Color(0xC8C8C8FF);

        // Non-opaque so the transparent corner pixels show the parent painted behind the button.
        setOpaque(false);
        // Preferred and maximum sizes are both 12 by 12, so layouts that honour the maximum keep
        // the button from stretching.
        setPreferredSize(new Dimension(12, 12));
        setMaximumSize(getPreferredSize());
    }

    /**
     * Only the rollover face uses this colour, so only that image is dropped; null makes paint
     * skip the hover face.
     */
    public void setRolloverColor(Color rollover)
    {
        this.rollover = rollover;
        rolloverImg = null;
    }

    /**
     * The argument order differs from the field grouping: glyph colours first, then top edge, top
     * fill, bottom edge, bottom fill.
     */
    public void setColors(Color fgt, Color fgb, Color topB, Color top, Color botB, Color bot)
    {
        this.topB = topB;
        this.top  = top;
        this.botB = botB;
        this.bot  = bot;
        this.fgt  = fgt;
        this.fgb  = fgb;
        // cached images were rendered with the old colors
        normalImg = null;
        pressedImg = null;
        rolloverImg = null;
    }

    /**
     * isArmed holds while the mouse is held down over the button. The rollover test checks the
     * colour first because the rollover builder stamps the glyph with it.
     */
    public void paint(Graphics g)
    {
        Image img;
        if (getModel().isArmed()) {
            img = getPressedImage();
        } else if (rollover != null && getModel().isRollover()) {
            img = getRolloverImage();
        } else {
            img = getNormalImage();
        }
        // Drawn at the origin with no observer; the image was built at the component's current
        // size, so it covers the whole button.
        g.drawImage(img, 0, 0, null);
    }

    /**
     * Builds the pressed face: the same shape as the others, but ramping from botB at the edge to
     * bot inside, with the glyph in fgb. The cache check rebuilds when the image is missing or the
     * component's width or height changed since the last build.
     */
    private Image getPressedImage()
    {
        if (pressedImg==null || pressedImg.
                getWidth(null)!=getWidth() || pressedImg.getHeight(null)!=getHeight())
        {
            int w = getWidth();
            int h = getHeight();
            int[] pix = new int[w*h];
            int index = 0;
            // These locals reuse the top names but hold the bottom colours, so the ramp code below
            // matches the other two builders.
            Color topB = this.botB;
            int tbRed = topB.getRed();
            int tbGrn = topB.getGreen();
            int tbBlu = topB.getBlue();
            Color top = this.bot;
            int tRed = top.getRed();
            int tGrn = top.getGreen();
            int tBlu = top.getBlue();
            for(int y = 0; y < h; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    // Shifts into mask coordinates so the glyph sits centred; on a 12-wide button
                    // the offset is (12-6)/2 = 3, so columns 3 to 8 carry the glyph. An odd
                    // leftover rounds down, leaving the extra pixel on the right. Glyph pixels are
                    // written before any corner test, so the rounding never cuts them.
                    int xx = x - (w - text[0].length) / 2;
                    int yy = y - (h - text.length) / 2;
                    if (xx >= 0 && yy >= 0 && xx < text[0].length
                            && yy < text.length && text[yy][xx] == 1)
                    {
                        // Glyph pixels take the full ARGB value of fgb, alpha included.
                        pix[index++] = fgb.getRGB();

                    } else {
                        double gmod;
                        // The pixel lies within border of at least one edge; all other pixels get
                        // the plain fill colour through gmod 1.
                        if (x<border || y<border || h-y-1<border || w-x-1<border)
                        {
                            // Distance to the nearest of the four edges, chosen by comparing left
                            // with right and top with bottom. Divided by border it gives the ramp
                            // position: 0 on the outermost pixel, up to (border-1)/border on the
                            // innermost strip pixel. With border 3, a pixel in column 1 away from
                            // the corners gets 1/3.
                            gmod = (x<(w-x-1)
                                    ? (y<(h-y-1) ? (x<y ? x : y) : (x<h-y-1 ? x : h-y-1))
                                    : (y<(h-y-1) ? (w-x-1<y ? w-x-1 : y) : (w-x-1<h-y-1 ? w-x-1 : h-y-1)));
                            gmod = Math.abs(gmod);
                            gmod /= (double)border;
                            // In a corner square, a pixel farther than border from the circle
                            // centre, which sits border pixels in from both edges, becomes fully
                            // transparent (ARGB 0); inside the circle the ramp follows the radial
                            // distance instead. With border 3, (0,0) gives 9+9 = 18 > 9 and is
                            // cut, (1,1) gives 8 so gmod = 1 - sqrt(8)/3 ≈ 0.06, and (2,2) gives 2
                            // so gmod ≈ 0.53.
                            if (x<border && y<border)
                            {
                                if (((border-x)*(border-x)+(border-y)*(border-y)>border*border))
                                {
                                    // The pixel is already stored and index advanced, so continue
                                    // skips the colour write below, which would otherwise store a
                                    // second pixel and shift the rest of the row.
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-y)*(border-y))/border;
                                }
                            } else if (w-1-x<border && y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y)>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y))/border;
                                }
                            } else if (x<border && h-1-y<border)
                            {
                                if (((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            } else if (w-1-x<border && h-1-y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            }
                        } else {
                            gmod = 1.0;
                        }
                        // Linear mix from the edge colour at gmod 0 to the fill at gmod 1. The
                        // cast truncates the step toward zero, so the result leans toward the edge
                        // colour: with edge red 200 and fill red 120 at gmod 1/3, 200 +
                        // (int)(-26.67) = 174.
                        int tmpRed = tbRed+(int)(gmod*(tRed-tbRed));
                        int tmpGrn = tbGrn+(int)(gmod*(tGrn-tbGrn));
                        int tmpBlu = tbBlu+(int)(gmod*(tBlu-tbBlu));
                        // Clamps each channel to 0..255 so the shifts below cannot spill into a
                        // neighbouring channel.
                        tmpRed = Math.max(0, Math.min(255, tmpRed));
                        tmpGrn = Math.max(0, Math.min(255, tmpGrn));
                        tmpBlu = Math.max(0, Math.min(255, tmpBlu));
                        // Packs an opaque pixel as alpha in the top byte, then red, green and
                        // blue, the layout of the default colour model MemoryImageSource uses.
                        pix[index++] = 0xFF000000 | (tmpRed<<16) | (tmpGrn<<8) | tmpBlu;
                    }
                }
            }
            // Scan width w and offset 0 match pix being filled row by row with no padding.
            pressedImg = createImage(new MemoryImageSource(w, h, pix, 0, w));
        }
        return pressedImg;
    }

    /**
     * Renders the same shape as the normal face, ramping from topB to top, but stamps the glyph in
     * the rollover colour; paint only calls it while that colour is set.
     */
    private Image getRolloverImage()
    {
        if (rolloverImg==null || rolloverImg.
                getWidth(null)!=getWidth() || rolloverImg.getHeight(null)!=getHeight())
        {
            int w = getWidth();
            int h = getHeight();
            int[] pix = new int[w*h];
            int index = 0;
            Color topB = this.topB;
            int tbRed = topB.getRed();
            int tbGrn = topB.getGreen();
            int tbBlu = topB.getBlue();
            Color top = this.top;
            int tRed = top.getRed();
            int tGrn = top.getGreen();
            int tBlu = top.getBlue();
            for(int y = 0; y < h; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    int xx = x - (w - text[0].length) / 2;
                    int yy = y - (h - text.length) / 2;
                    if (xx >= 0 && yy >= 0 && xx < text[0].length && yy < text.length && text[yy][xx] == 1)
                    {
                        pix[index++] = rollover.getRGB();
                    } else {
                        double gmod;
                        if (x<border || y<border || h-y-1<border || w-x-1<border)
                        {
                            gmod = (x<(w-x-1)
                                    ? (y<(h-y-1) ? (x<y ? x : y) : (x<h-y-1 ? x : h-y-1))
                                    : (y<(h-y-1) ? (w-x-1<y ? w-x-1 : y) : (w-x-1<h-y-1 ? w-x-1 : h-y-1)));
                            gmod = Math.abs(gmod);
                            gmod /= (double)border;
                            if (x<border && y<border)
                            {
                                if (((border-x)*(border-x)+(border-y)*(border-y)>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-y)*(border-y))/border;
                                }
                            } else if (w-1-x<border && y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y)>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y))/border;
                                }
                            } else if (x<border && h-1-y<border)
                            {
                                if (((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            } else if (w-1-x<border && h-1-y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            }
                        } else {
                            gmod = 1.0;
                        }
                        int tmpRed = tbRed+(int)(gmod*(tRed-tbRed));
                        int tmpGrn = tbGrn+(int)(gmod*(tGrn-tbGrn));
                        int tmpBlu = tbBlu+(int)(gmod*(tBlu-tbBlu));
                        tmpRed = Math.max(0, Math.min(255, tmpRed));
                        tmpGrn = Math.max(0, Math.min(255, tmpGrn));
                        tmpBlu = Math.max(0, Math.min(255, tmpBlu));
                        pix[index++] = 0xFF000000 | (tmpRed<<16) | (tmpGrn<<8) | tmpBlu;
                    }
                }
            }
            // Kept until the size changes or setColors or setRolloverColor drops it.
            rolloverImg = createImage(new MemoryImageSource(w, h, pix, 0, w));
        }
        return rolloverImg;
    }

    /**
     * Renders the idle face from topB at the edge to top inside, with the glyph in fgt.
     */
    private Image getNormalImage()
    {
        if (normalImg==null || normalImg.
                getWidth(null)!=getWidth() || normalImg.getHeight(null)!=getHeight())
        {
            int w = getWidth();
            int h = getHeight();
            int[] pix = new int[w*h];
            int index = 0;
            Color topB = this.topB;
            int tbRed = topB.getRed();
            int tbGrn = topB.getGreen();
            int tbBlu = topB.getBlue();
            Color top = this.top;
            int tRed = top.getRed();
            int tGrn = top.getGreen();
            int tBlu = top.getBlue();
            for(int y = 0; y < h; y++)
            {
                for(int x = 0; x < w; x++)
                {
                    int xx = x - (w - text[0].length) / 2;
                    int yy = y - (h - text.length) / 2;
                    if (xx >= 0 && yy >= 0 && xx < text[0].length && yy < text.length && text[yy][xx] == 1)
                    {
                        pix[index++] = fgt.getRGB();
                    } else {
                        double gmod;
                        if (x<border || y<border || h-y-1<border || w-x-1<border)
                        {
                            gmod = (x<(w-x-1)
                                    ? (y<(h-y-1) ? (x<y ? x : y) : (x<h-y-1 ? x : h-y-1))
                                    : (y<(h-y-1) ? (w-x-1<y ? w-x-1 : y) : (w-x-1<h-y-1 ? w-x-1 : h-y-1)));
                            gmod = Math.abs(gmod);
                            gmod /= (double)border;
                            if (x<border && y<border)
                            {
                                if (((border-x)*(border-x)+(border-y)*(border-y)>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-y)*(border-y))/border;
                                }
                            } else if (w-1-x<border && y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y)>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-y)*(border-y))/border;
                                }
                            } else if (x<border && h-1-y<border)
                            {
                                if (((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-x)*(border-x)+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            } else if (w-1-x<border && h-1-y<border)
                            {
                                if (((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y))>border*border))
                                {
                                    pix[index++] = 0; continue;
                                } else {
                                    gmod = 1 - Math.sqrt((border-(w-1-x))*(border-(w-1-x))+(border-(h-1-y))*(border-(h-1-y)))/border;
                                }
                            }
                        } else {
                            gmod = 1.0;
                        }
                        // With the default colours, edge (150,0,0) to fill (250,20,20) at gmod 1/3
                        // gives red 150 + 33 = 183 and green 0 + 6 = 6.
                        int tmpRed = tbRed+(int)(gmod*(tRed-tbRed));
                        int tmpGrn = tbGrn+(int)(gmod*(tGrn-tbGrn));
                        int tmpBlu = tbBlu+(int)(gmod*(tBlu-tbBlu));
                        tmpRed = Math.max(0, Math.min(255, tmpRed));
                        tmpGrn = Math.max(0, Math.min(255, tmpGrn));
                        tmpBlu = Math.max(0, Math.min(255, tmpBlu));
                        pix[index++] = 0xFF000000 | (tmpRed<<16) | (tmpGrn<<8) | tmpBlu;
                    }
                }
            }
            // Stored so later paints at the same size reuse it.
            normalImg = createImage(new MemoryImageSource(w, h, pix, 0, w));
        }
        return normalImg;
    }
}
