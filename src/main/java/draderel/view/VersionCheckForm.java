/*
 * Modal dialog, owned by the main frame, that shows resource-supplied HTML in a read-only pane
 * above a row holding a status label and a close button. Hovering a link shows its URL in the
 * label, and leaving the link clears it. Activating a link passes it to BrowserLauncher, and any
 * IOException from that is ignored. Escape, the close button and Enter on the default button all
 * dispose the dialog.
 */
package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import draderel.JPRManagerLauncher;

import util.BrowserLauncher;

/**
 * The form that presents the about text with clickable links.
 */
public class VersionCheckForm extends JDialog {
    /**
     * Status label for the hovered URL. createButtonPn creates it inside initComponent, before the
     * dialog can be shown.
     */
    private JLabel hyperlinkLb;

    public VersionCheckForm (DradeRelFrame f){
        super(f, JPRManagerLauncher.getResourceData().getText("form.about.title"), true);
        initComponent();
    }

    private void initComponent() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        String content = JPRManagerLauncher.getResourceData().getText("form.about.content");
		JEditorPane tb = new JEditorPane();
		// The pane is unfocusable and transparent, so it reads like static text on the dialog
		// background.
		tb.setFocusable(false);
		tb.setOpaque(false);
		tb.setContentType("text/html");
		tb.setEditable(false);
		tb.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						BrowserLauncher.openURL(e.getURL().toString());
					} catch(IOException ex) {}
				} else if(e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
					hyperlinkLb.setText(e.getURL().toString());
				} else if(e.getEventType() == HyperlinkEvent.EventType.EXITED) {
					hyperlinkLb.setText("");
				}
			}
		});
        // The text is set after the content type, so it is parsed as HTML.
        tb.setText(content);
		tb.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
        // Moving the caret to 0 keeps the view at the start of the text.
        tb.setCaretPosition(0);
        getContentPane().add(tb, BorderLayout.CENTER);
		getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
		// Escape anywhere in the focused window disposes the dialog.
		getRootPane().registerKeyboardAction(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

	/**
	 * Creates component with close button.
	 */
	private Component createButtonPn(){
		Box pn = Box.createHorizontalBox();

		hyperlinkLb = new JLabel();
		pn.add(hyperlinkLb);

		// Glue pushes the close button to the right edge and keeps the label on the left.
		pn.add(Box.createHorizontalGlue());

		JButton close = new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
		close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
		pn.add(close);

		pn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 11));

		// As the default button, close also responds to Enter.
		this.getRootPane().setDefaultButton(close);
		return pn;
	}
}
