/*
 * Shows an undecorated startup window with an image, a version line and a progress bar laid over
 * it on the layered pane. Each public method except showAndWait only queues its Swing work with
 * invokeLater, so a loading thread can call it, and nextStep increments on the event thread, so
 * increments queued from different threads are applied one after another.
 */
package draderel.view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;

public class SplashScreen extends JWindow {
    private JProgressBar progressBar;

    /**
     * steps becomes the progress bar's maximum.
     */
    public SplashScreen(int steps) {
        super();
        initComponent(steps);
    }

    public void setStep(final int step) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(step);
            }});
    }

    public void nextStep() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(progressBar.getValue()+1);
            }});   
    }

    public void showLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
            }});
    }

    public void showAndWait() {
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                setVisible(true);
            }});
    }

    public void hideLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(false);
            } 
        });
    }

    private void initComponent(int steps) {
        JLabel label = new JLabel(JPRManagerLauncher.getResourceData().getIcon("splash.img"));

        getContentPane().add(label);

        ((JComponent)getContentPane()).setBorder(BorderFactory.createMatteBorder(1,1,1,1 , Color.BLACK));

        // Taken after the image is added, so it covers the image and its border; the label and bar
        // are positioned from it.
        Dimension dim = getPreferredSize();

        String t = JPRManagerLauncher.getResourceData().getText("splash.text");        

        // The splash text is a template filled with the current version.
        String s = JPRManagerLauncher.getVersionManager().getCurrentVersion().format(t);

        JLabel versionL = new JLabel(s);

        versionL.setSize(versionL.getPreferredSize());
        // Centered 20 pixels from the top: a 400 wide window and 100 wide label give x = 150.
        versionL.setLocation((dim.width - versionL.getPreferredSize().width)/2 , 20);                
        
        getLayeredPane().add(versionL , JLayeredPane.DRAG_LAYER);

        progressBar = new JProgressBar(0 , steps);
        progressBar.setBorder(BorderFactory.createMatteBorder(1,1,1,1 , Color.WHITE));
        progressBar.setOpaque(false);
        progressBar.setSize(dim.width - 40 , 8);
        // The bar is 8 pixels high with 20-pixel margins at each side and sits 20 pixels above the
        // bottom edge.
        progressBar.setLocation(20 , dim.height - 20);

        getLayeredPane().add(progressBar , JLayeredPane.DRAG_LAYER);
    }
}
