package draderel.view.comps;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.RegExpHelpForm;

/**
 * This is a simple regex help button.
 *
 */
public class HelpButton
        extends JButton
        implements ActionListener
{
    private DradeRelFrame frame;

    /**
     * Create a help button.
     * @param frame the frame that contains this button.
     */
    public HelpButton (DradeRelFrame frame)
    {
        super (JPRManagerLauncher.getResourceData ().getIcon
                ("form.regExpHelp.icon"));
        this.frame = frame;
        setToolTipText (JPRManagerLauncher.getResourceData ()
                        .getText ("form.regExpHelp.shortDesc"));
        setMargin (new Insets (1, 1, 1, 1));
        addActionListener (this);
    }

    /**
     * Perform the action.
     * @param e the action event.
     */
    public void actionPerformed (ActionEvent e)
    {
        // Each click opens a new help form; it is packed first so its size is known, and a null
        // reference centres it on the screen.
        RegExpHelpForm form = new RegExpHelpForm (frame);
        form.pack ();
        form.setLocationRelativeTo (null);
        form.show ();
    }
}
