package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import draderel.JPRManagerLauncher;

/**
 * This form displays a help for the program.
 */
public class HelpForm extends JFrame {
	/** Text panel that displays the help content. */
	private JTextPane textPn;
	/** 
	 * Label shown in the bottom left part of form.
	 * Usually used for displaying hyperlinks 
	 */
	private JLabel hyperlinkLb;

	/**
	 * Create and initialize help form.
	 */
	public HelpForm(DradeRelFrame prmFrame) {
		super(JPRManagerLauncher.getResourceData().getText("form.help.title"));
		initComponent();
	}

	/**
	 * Modify preferred size to set absolute minimum sizes. 
	 * So they are like they should be no matter the screen resolution.
	 * This is to ensure that window will be bigger that default size, which is quite small.
	 * 
	 */
	public Dimension getPreferredSize() {
		// Each dimension is raised to at least 700x600. For example, a preferred size of 400x800
		// becomes 700x800.
		Dimension d=super.getPreferredSize();
		//set absolute bigger size
		d.width=Math.max(d.width, 700);
		d.height=Math.max(d.height, 600);
		return d;
	}

	/**
	 * Open given URL of the {@link JTextPane}.
	 * @param url url to be opened in the panel
	 */
	public void openURL(URL url) {
		try {
			textPn.setPage(url);
		}catch(IOException exc) {
			// A page that cannot be loaded is reported with its URL, and the pane keeps its
			// previous content.
			JPRManagerLauncher.getMessageHandler().showMessage(
					this, "mess.error.openUrl", new Object[]{url}, exc);
		}
	}
	
	/**
	 * Initialize components and add them to frame panel.
	 */
	private void initComponent() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		textPn=new JTextPane();
		//set content type to html
		textPn.setContentType("text/html");
		//set editable to false
		textPn.setEditable(false);
		//add hyperlink listener
		textPn.addHyperlinkListener(new HyperlinkListener() {
			/**
			 * Handle the hyperlink update.
			 * Change the displayed file.
			 */
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				if (evt.getEventType()==HyperlinkEvent.EventType.ACTIVATED){
					// Links inside HTML frames are handled by the document itself and replace only
					// the target frame.
					if (evt instanceof HTMLFrameHyperlinkEvent) {
						HTMLFrameHyperlinkEvent evt2=(HTMLFrameHyperlinkEvent)evt;
						((HTMLDocument)textPn.getDocument()).processHTMLFrameHyperlinkEvent(evt2);
					}else {
						// d is taken before openURL, so the reference is looked up in the document
						// that was shown when the link was clicked.
						HTMLDocument d=(HTMLDocument)textPn.getDocument();
						openURL(evt.getURL());
						
						//do jump to reference if exist't
						String refName=evt.getURL().getRef();
						if (refName!=null && d.getElement(refName)!=null) {
							//scroll text component to reference
							int off=d.getElement(refName).getEndOffset()+1;
							textPn.setCaretPosition(off);
							try {
								Rectangle rec=textPn.modelToView(off);
								// Asking to show a rectangle as tall as the whole pane scrolls the
								// target toward the top edge of the view.
								rec.height=textPn.getHeight();
								textPn.scrollRectToVisible(rec);
							}catch(BadLocationException exc) {
								Logger.getLogger(HelpForm.class.getName()).log(Level.SEVERE, "Unable to scroll lo reference", exc);
							}
						}
					}
				}else if (evt.getEventType()==HyperlinkEvent.EventType.ENTERED){
					// The status label shows the link under the mouse, and it is cleared when the
					// mouse leaves the link.
					hyperlinkLb.setText(evt.getURL().toString());
				}else if (evt.getEventType()==HyperlinkEvent.EventType.EXITED){
					hyperlinkLb.setText("");
				}
			}//hyperlinkUpdate
		});
		
		textPn.setCaretPosition(0);
		JScrollPane sp=new JScrollPane(textPn);
		// The original scroll pane border stays inside a 12/12/12/11 margin.
		sp.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(12, 12, 12, 11),
						sp.getBorder()));
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(createButtonPn(), BorderLayout.SOUTH);

		//add escape key binding
    	getRootPane().registerKeyboardAction(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			// Escape closes the form like the close button. WHEN_IN_FOCUSED_WINDOW makes it
    			// work whichever child has focus.
    			HelpForm.this.dispose();
    		}
    	}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Create panel with buttons, they will be docked to SOUTH of dialog window.
	 * @return buttons panel
	 */
	private Component createButtonPn() {
		Box butPn=Box.createHorizontalBox();
		hyperlinkLb=new JLabel();
		butPn.add(hyperlinkLb);
		// The glue pushes the close button to the right and keeps the link label at the left.
		butPn.add(Box.createHorizontalGlue());
		JButton closeBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
		closeBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HelpForm.this.dispose();
			}
    	});

    	butPn.add(closeBt);
    	butPn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 11));
    	//set default button
		getRootPane().setDefaultButton(closeBt);
		return butPn;
	}
	
}
