/*
 * Label that paints a left-to-right colour gradient behind its ordinary text and icon. The
 * gradient is rendered once into an image and reused; each colour setter clears that image so the
 * next paint renders it with the new colours. Every constructor starts with white on the left and
 * green on the right.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.Icon;
import javax.swing.JLabel;

public class FancyBgLabel extends JLabel
{
       /**
        * Cached gradient; null until the first paint at a non-zero size and again after any colour
        * change.
        */
       private Image image;
       private Color start, end;
       
       public FancyBgLabel(String text, Icon icon, int horizontalAlignment)
       {
               super(text, icon, horizontalAlignment);
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }

       public FancyBgLabel(String text, int horizontalAlignment)
       {
               super(text, horizontalAlignment);
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }

       public FancyBgLabel(String text)
       {
               super(text);
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }

       public FancyBgLabel(Icon icon, int horizontalAlignment)
       {
               super(icon, horizontalAlignment);
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }

       public FancyBgLabel(Icon icon)
       {
               super(icon);
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }

       public FancyBgLabel()
       {
               super();
               start = Color.WHITE;
               end = Color.GREEN;
               initComponent();
       }
       
       public Color getStartColor()
       {
               return start;
       }

       public void setStartColor(Color start)
       {
               this.start = start;
               image = null;
       }

       public Color getEndColor()
       {
               return end;
       }
       
       public void setEndColor(Color end)
       {
               this.end = end;
               image = null;
       }

       /**
        * Sets both ends with a single cache drop, so the next paint rebuilds once.
        */
       public void setColors(Color start, Color end)
       {
               this.start = start;
               this.end = end;
               image = null;
       }
       
       private void initComponent()
       {
               // Non-opaque so the label's own painting, which runs after the gradient is drawn,
               // does not fill the background over it.
               setOpaque(false);
       }

       /**
        * The gradient image is cached and rebuilt only when missing, which a colour change makes
        * it, or when the component size changes. A zero width or height skips the build, and then
        * no background is drawn.
        */
       protected void paintComponent(Graphics g)
       {
               if ((image == null || image.getWidth(null) != getWidth() || image.getHeight(null) != getHeight()) && 
                       getWidth() > 0 && getHeight() > 0)
               {
                       int w = getWidth();
                       int h = getHeight();
                       int[] pix = new int[w * h];
                       float dist;
                       
                       int sRed = start.getRed();
                       int sGrn = start.getGreen();
                       int sBlu = start.getBlue();
                       int eRed = end.getRed();
                       int eGrn = end.getGreen();
                       int eBlu = end.getBlue();

                       int dRed = eRed-sRed;
                       int dGrn = eGrn-sGrn;
                       int dBlu = eBlu-sBlu;

                       // Each column gets one colour, which is copied down every row. The fraction
                       // x/w never reaches 1, so the rightmost column stops short of the end
                       // colour: with w 4 from white to green, red runs 255, 192, 128, 64, since
                       // at x 3 it is 255 + (int)(-191.25) = 64.
                       for(int x = 0; x < w; x++)
                       {
                               dist = (float)x/w;
                               // Each channel stays between its start and end values, so no
                               // clamping is needed before the shifts.
                               int pixel = 0xFF000000 | 
                                               ((sRed+(int)(dRed*dist))<<16) |
                                               ((sGrn+(int)(dGrn*dist))<<8) |
                                               ((sBlu+(int) (dBlu * dist)));

                               for(int y = 0; y < h; y++)
                               {
                                       pix[(y*w)+x] = pixel;
                               }
                       }
                       // pix is row-major with scan width w, matching the pix[y*w+x] indexing
                       // above.
                       image = createImage(new MemoryImageSource(w, h, pix, 0, w));
               }
               
               if (image != null)
               {
                       g.drawImage(image, 0, 0, null);
               }

               // Runs after the gradient so the text and icon land on top of it.
               super.paintComponent(g);
       }
}
