package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import draderel.JPRManagerLauncher;

import util.BrowserLauncher;

/**
 * Form used to display html string.
 */
public class HtmlForm extends JDialog {
	/** Content editor pane */
	private JEditorPane contentEp;
	/** 
	 * Label shown in the bottom left part of form.
	 * Usually used for displaying hyperlinks 
	 */
	private JLabel hyperlinkLb;

	/**
	 * Constructs form from given parent frame.
	 * @param parent parent frame  
	 * @param title title to show in form-bar
	 * @param modal whether form should be modal
	 */
	public HtmlForm(JFrame parent, String title, boolean modal) {
		super(parent, title, modal);
		initComponent();
	}
	
	/**
	 * Set content string, parse it and display it.
	 * @param content html content to display
	 */
	public void setContent(String content) {
		contentEp.setText(content);
		// Move to the start, so new content is shown from the top.
		contentEp.setCaretPosition(0);
	}
	
	/**
	 * Show form later when AWT thread will be able to. 
	 */
	public void showLater() {
		// Returns at once. For a modal dialog the blocking happens inside the queued task on the
		// event thread, not in the caller.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});
	}
	
	/**
	 * Initialize components and add them to frame panel.
	 */
	private void initComponent() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		contentEp=new JEditorPane();
		contentEp.setFocusable(false);
		// Not opaque, so the dialog background shows behind the HTML text.
		contentEp.setOpaque(false);
		//set content type to html
		contentEp.setContentType("text/html");
		//set editable and focusable to false so that caret will not appear
		contentEp.setEditable(false);
		//add hyperlink listener
		contentEp.addHyperlinkListener(new HyperlinkListener() {
			/**
			 * Handle the hyperlink update.
			 * Open activated links in the browser.
			 */
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				if (evt.getEventType()==HyperlinkEvent.EventType.ACTIVATED){
					try {
						// Activated links open in the external browser instead of in this pane.
						// Failures are reported with the link text.
						BrowserLauncher.openURL(evt.getURL().toString());
					}catch(IOException exc) {
						JPRManagerLauncher.getMessageHandler().showMessage(HtmlForm.this, 
								"mess.error.openUrl", new Object[]{evt.getURL().toString()}, exc);
					}
				}else if (evt.getEventType()==HyperlinkEvent.EventType.ENTERED){
					hyperlinkLb.setText(evt.getURL().toString());
				}else if (evt.getEventType()==HyperlinkEvent.EventType.EXITED){
					hyperlinkLb.setText("");
				}
			}//hyperlinkUpdate
		});
		
		contentEp.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
		getContentPane().add(contentEp, BorderLayout.CENTER);
		getContentPane().add(createButtonPn(), BorderLayout.SOUTH);

		//add escape key binding
    	getRootPane().registerKeyboardAction(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			// Escape closes the form like the close button, whichever child has focus.
    			HtmlForm.this.dispose();
    		}
    	}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Create panel with buttons, they will be docked to SOUTH of dialog window.
	 * @return buttons panel
	 */
	private Component createButtonPn() {
		JPanel butPn=new JPanel(new BorderLayout());
		hyperlinkLb=new JLabel();
		// In CENTER, the label takes all width not used by the close button at EAST.
		butPn.add(hyperlinkLb);
		JButton closeBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
		closeBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HtmlForm.this.dispose();
			}
    	});

    	butPn.add(closeBt, BorderLayout.EAST);
    	butPn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 11));
    	//set default button
		getRootPane().setDefaultButton(closeBt);
		return butPn;
	}
}
