package draderel.print;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Helpers shared by the layouts.
 */
public final class PrintUtils {
    private PrintUtils() {
    }

    /**
     * Paints the component at its own position and size, as it is laid out, without the double
     * buffer that painting on screen uses.
     */
    public static void print(Component component, Graphics graphics) {
        Graphics g = graphics.create(component.getX(), component.getY(),
                                     component.getWidth(), component.getHeight());
        try {
            component.print(g);
        } finally {
            g.dispose();
        }
    }
}
