package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Pull-down button.
 * <p>
 * This pull-down button has the appearance of a regular button, but with the difference that 
 * its right-most several pixels hold a small downward-pointing triangle.  
 * When pressing the first mouse button over that small area, a pop-up menu is displayed
 * with one item for each of the Actions set with {@code setActionList}.  
 * Any other mouse event is handled as in a regular {@code JButton}.
 *
 */
public class PullDownButton extends JButton {
    /**
     * Size in pixels of the downward triangle; MARGIN is the inset around it.
     */
    private static final int    PULL_DOWN_WIDTH  = 5;
    private static final int    PULL_DOWN_HEIGHT = 3;
    private static final int    MARGIN = 2;

    private JPopupMenu popupMenu;
    private Point      arrowPosition;
    private Rectangle  clickArea;
    /**
     * Holds Action objects. The list is copied on set and cloned on get, so callers never share
     * it.
     */
    private ArrayList actionList = new ArrayList();

    // -- Constructors ----------------------------------------------------------------------------

    /**
     * @see javax.swing.JButton#JButton()
     */
    public PullDownButton() {
        super();

        initComponent();
    }

    /**
     * @see javax.swing.JButton#JButton(Icon)
     */
    public PullDownButton(Icon icon) {
        super(icon);

        initComponent();
    }

    /**
     * @see javax.swing.JButton#JButton(String)
     */
    public PullDownButton(String text) {
        super(text);

        initComponent();
    }

    /**
     * @see javax.swing.JButton#JButton(Action)
     */
    public PullDownButton(Action action) {
        super(action);
        initComponent();
    }

    /**
     * @see javax.swing.JButton#JButton(String, Icon)
     */
    public PullDownButton(String text, Icon icon) {
        super(text, icon);

        initComponent();
    }

    // -- Public methods --------------------------------------------------------------------------

    /**
     * @return A List with the actions added to this button.
     * @see gui.PullDownButton#setActionList(java.util.List)
     */
    public List getActionList() {
        // Shallow copy: changing the returned list does not change the menu, but the Actions
        // themselves are shared.
        return (List) actionList.clone();
    }

    /**
     * Sets a List with Actions for this button. This Actions will be used
     * to create the menu items that will compose the popup menu.
     * @param lst The List of Actions to be used for this button.
     * @see gui.PullDownButton#getActionList()
     */
    public void setActionList(List lst) {
        // The given list's elements are copied. A null list makes addAll throw
        // NullPointerException.
        actionList.clear();
        actionList.addAll(lst);
        actionList.trimToSize();

        // Force a button re-layout
        revalidate();
    }

    // -- Extended methods ------------------------------------------------------------------------

    /**
     * Shows the popup menu if the mouse event performed over this button
     * is a press of the first mouse button within the button's click area.
     * @inheritDoc
     */
    protected void processMouseEvent(MouseEvent ev) {
        // Only a left press inside the arrow area opens the menu. If the button is disabled or has
        // no actions, the event falls through and the button behaves normally.
        if (   isEnabled()
            && actionList.size() > 0
            && ev.getID() == MouseEvent.MOUSE_PRESSED
            && ev.getButton() == MouseEvent.BUTTON1
            && getClickRect().contains(ev.getPoint())) {
            JPopupMenu popup = getPopupMenu();

            // Update the menu on each activation to report any change in the Actions
            popup.removeAll();
            // popup.add(Action) creates a menu item bound to each Action.
            for (int i=0 ; i< actionList.size() ; i++)
                popup.add((Action) actionList.get(i));

            // Show the popup menu right below this button
            popup.show(this, 0, getHeight());
            // Consumed and not passed to super, so the button is not armed and its own action does
            // not fire.
            ev.consume();
        } else super.processMouseEvent(ev);
    }

    /**
     * Paints the button calling the appropiate JButton paint method, but also adds a pull-
     * down arrow painting over it.
     * @inheritDoc
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        super.paintComponent(g2);

        Rectangle arrowRect = getArrowRect();
        // First, paint arrow button background
        if (getModel().isArmed()) {
            // Pressed
            // Use the look and feel's pressed color if it defines one
            Color c = UIManager.getLookAndFeelDefaults().getColor("Button.select");
            // The look and feel may not define "Button.select", so the background is the fallback.
            if (c != null)
                g2.setColor(c);
            else
                g2.setColor(getBackground());
        } else {
            g2.setColor(getBackground());
        }
        // The triangle is then drawn inside this rectangle, inset by MARGIN. With a 9x7 rectangle
        // the top edge runs from x+2 to x+7 at y+2, and the apex is at x+4, y+5.
        g2.fillRect(arrowRect.x, arrowRect.y, arrowRect.width, arrowRect.height);

        // Then arrow itself
        if (!isEnabled() || actionList.size() <= 0) {
            // Arrow disabled
            Color c = UIManager.getLookAndFeelDefaults().getColor("Button.disabledText");
            // The look and feel may not define "Button.disabledText", so the foreground is the
            // fallback.
            if (c != null)
                g2.setColor(c);
            else
                g2.setColor(getForeground());
        } else {
            // Arrow enabled
            g2.setColor(getForeground());
        }

        // A polygon ;-)
        g2.fillPolygon(new int[]{arrowRect.x+MARGIN, arrowRect.x+arrowRect.width-MARGIN, arrowRect.x+arrowRect.width/2}
                     , new int[]{arrowRect.y+MARGIN, arrowRect.y+MARGIN, arrowRect.y+arrowRect.height-MARGIN}
                     , 3);

        // Finally, draw a quick divider for the icon
        Border b       = getBorder();
        Insets margins = getMargin();
        Insets borderInsets;
        if (b != null) {
            borderInsets = b.getBorderInsets(this);
        } else {
            borderInsets = new Insets(0, 0, 0, 0);
        }

        // A brighter line and a darker line side by side, just left of the arrow, form an etched
        // divider.
        g2.setColor(getBackground().brighter()); // Light-shift color
        g2.drawLine(arrowRect.x-1
                  , borderInsets.top+MARGIN-margins.top
                  , arrowRect.x-1
                  , getHeight()-borderInsets.bottom-MARGIN+margins.bottom);
        g2.setColor(getBackground().darker());   // Shadow shift
        g2.drawLine(arrowRect.x-0, borderInsets.top+MARGIN-margins.top, arrowRect.x-0, getHeight()-borderInsets.bottom-MARGIN+margins.bottom);
    }

    // -- Private methods -------------------------------------------------------------------------

    /**
     * Returns the click area for the arrow button in absolute coordenates.
     * @return The click area for the arrow button in absolute coordenates.
     */
    private Rectangle getClickRect() {
        // The rectangle is reused across mouse events. This relies on arrowPosition having been
        // set by getArrowRect during painting.
        if (clickArea == null)
            clickArea = new Rectangle();

        // Use position.x + PULL_DOWN_WIDTH to leave a margin to avoid putting
        // the click capturing area corner close to the corner of this button
        clickArea.y      = 0;
        clickArea.height = getHeight();
        // Spans the full height, from the arrow area's left edge to the right edge. Example: width
        // 80 and arrowPosition.x 0 give x 71 and width 9.
        clickArea.x      = getWidth()  - arrowPosition.x - PULL_DOWN_WIDTH - (2*MARGIN);
        clickArea.width  = getWidth()  - clickArea.x;

        return clickArea;
    }

    /**
     * Returns the area for the arrow button in absolut coordenates so it can exactly
     * fit into the rectangle allocated for it.
     * @return The arrow button area in absolut coordenates.
     */
    private Rectangle getArrowRect() {
        // Computed once from the border insets minus the margins, and cached. Later border or
        // margin changes do not move the arrow.
        if (arrowPosition == null) {
            Border b = getBorder();
            Insets borderInsets;
            if (b != null) {
                borderInsets = b.getBorderInsets(this);
            } else {
                borderInsets = new Insets(0, 0, 0, 0);
            }

            // Button margins
            Insets margins = getMargin();
            if (margins == null)
                margins = new Insets(0, 0, 0, 0);

            arrowPosition= new Point(borderInsets.right-margins.right,
                borderInsets.bottom-margins.bottom);
        }

        // Example: an 80x24 button with arrowPosition (0,0) gives a 9x7 rectangle at (72,17).
        int width  = getWidth();
        int height = getHeight();

        // Use position.x + PULL_DOWN_WIDTH to leave a margin to avoid putting
        // the click capturing area corner close to the corner of this button.
        // Width is PULL_DOWN_WIDTH + 4 to make area a little bigger (clickable
        // the borders)
        return new Rectangle(width-arrowPosition.x-PULL_DOWN_WIDTH-(2*MARGIN)+1
                           , height-arrowPosition.y - PULL_DOWN_HEIGHT - (2*MARGIN)
                           , PULL_DOWN_WIDTH + 4
                           , PULL_DOWN_HEIGHT + 4);
    }

    /**
     * @return The popup menu used to render the actions for this button.
     */
    private JPopupMenu getPopupMenu() {
        // Created lazily and reused; its items are rebuilt on every activation.
        if (popupMenu == null)
            popupMenu = new JPopupMenu();

        return popupMenu;
    }

    // -- Private initializers --------------------------------------------------------------------

    /**
     * Initializes the UI.
     */
    private void initComponent() {
        Insets margins  = getMargin();
        // The right margin becomes PULL_DOWN_WIDTH*2 = 10 pixels, keeping the text and icon clear
        // of the arrow.
        setMargin(
            new Insets(margins.top, margins.left, margins.bottom, PULL_DOWN_WIDTH*2));
    }
}
