package draderel.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import draderel.JPRManagerLauncher;

/**
 * This form allow user to choose a font and apply it 
 * to label so user can see how will it look like.
 */
public class FontChooserForm extends JPanel {
	/** Value representing cancel option */
	public static final int CANCEL = 0;
	/** Value representing OK button, choose this font option  */
	public static final int OK = 1;

	/** Font family selector combo box */
	private JComboBox familyCb;
	/** Font size selector combo box */
	private JComboBox sizeCb;
	/** Bold and italic selection checkbox */
	private JCheckBox boldChb, italicChb;
	/** Foreground, background color selection buttons */
	private JButton fgBt, bgBt;
	/** Label used to show font example */
	private JLabel exampleLb;
	/** 
	 * Not <code>null</code> when form is shown and exists to be able to stop form from 
	 * other threads. 
	 */
	private JDialog visDi;
	
	/**
	 * Create form for choosing font and construct internal structures.
	 */
	public FontChooserForm() {
		initComponent();
	}
	
	/**
	 * Stop showing dialog. It is ok to call this method for every thread, it will stop 
	 * only form show in this class and none other.<br/>
	 * If currently there is no form shown this method does nothing.
	 */
	public void hideDialog() {
		// Copy the field to a local first, so another thread setting visDi to null between the
		// check and the call cannot cause a NullPointerException.
		JDialog d=visDi;
		if (d!=null) d.dispose();
	}
	
	/**
	 * Show this frame as modal dialog. 
	 * @param parent parent component
	 * @param title title to show in dialog window
	 * @param initFont initial font to be selected in choice boxes (font family and size).
	 * @return {@link #OK} if OK button was clicked, or {@link #CANCEL} in all other cases
	 */
	public int showDialog(Component parent, String title, final Font initFont) {
		// The example label must show initFont before the dialog is packed. A null initFont fails
		// here in applyFont.
		final FontChooserForm form=this;
		form.applyFont(initFont);
		
		// The owner is the parent's window. Any window that is not a JDialog is cast to JFrame, so
		// another window type throws ClassCastException.
		Window w=SwingUtilities.windowForComponent(parent);
		final JDialog tmpD;
		if (w instanceof JDialog) tmpD=new JDialog((JDialog)w, title, true);
		else tmpD=new JDialog((JFrame)w, title, true);
		// Set before showing, so hideDialog can dispose this dialog from another thread while it
		// is open.
		visDi=tmpD;
		
		form.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
		tmpD.getContentPane().add(form, BorderLayout.CENTER);
		// The handler registers itself as window listener on tmpD. Its result starts as CANCEL, so
		// a dialog closed by hideDialog reports CANCEL.
		DialogEventHandler evH=new DialogEventHandler(tmpD);
		evH.setBorder(BorderFactory.createEmptyBorder(0,12,6,6));
		tmpD.getContentPane().add(evH, BorderLayout.SOUTH);

		tmpD.pack();
		tmpD.setLocationRelativeTo(parent);
		// show() on a modal dialog returns only after the dialog is disposed, so the result below
		// is read after it closes.
		ViewUtil.saveInvokeAndWait(new Runnable() {public void run() {tmpD.show();} });
		// Cleared so that later hideDialog calls do nothing.
		visDi=null;
		return evH.getResult();
	}
	
	/**
	 * Returns newly created font, based on selected item in choice 
	 * componenets.
	 * @return newly created font (new instance each time)
	 */
	public Font getSelectedFont() {
		// Style bits are OR-ed, e.g. bold and italic give Font.BOLD|Font.ITALIC = 3, and neither
		// gives PLAIN (0).
		int style=0;
		if (boldChb.isSelected()) style|=Font.BOLD;
		if (italicChb.isSelected()) style|=Font.ITALIC;
		// The cast holds because sizeCb only ever receives Integer items.
		return new Font((String)familyCb.getSelectedItem(), style, ((Integer)sizeCb.getSelectedItem()).intValue());
	}

	/**
	 * Returns selected foreground color.
	 * @return selected foreground color
	 */
	public Color getSelectedForeground() {
		// The colours live only on the example label, so getters and setters read and write it
		// directly.
		return exampleLb.getForeground();
	}

	/**
	 * Set foreground color for example label.
	 * @param clr new foreground color
	 */
	public void setSelectedForeground(Color clr) {
		exampleLb.setForeground(clr);
	}

	/**
	 * Returns selected background color.
	 * @return selected background color
	 */
	public Color getSelectedBackground() {
		return exampleLb.getBackground();
	}

	/**
	 * Set background color for example label.
	 * @param clr new background color
	 */
	public void setSelectedBackground(Color clr) {
		exampleLb.setBackground(clr);
	}

	/**
	 * Changes selection and example to selected font.
	 * @param font font to select and show example
	 */
	public void applyFont(Font font) {
		// On a non-editable combo box, a value not in the list leaves the selection unchanged. For
		// example, a 16pt font keeps the current size, since only 8 to 14 are offered.
		familyCb.setSelectedItem(font.getFamily());
		sizeCb.setSelectedItem(new Integer(font.getSize()));
		// Setting checkbox state this way fires no ActionEvent, so the final applySelection is
		// needed for the label to match all four choices.
		boldChb.setSelected((font.getStyle()&Font.BOLD)!=0);
		italicChb.setSelected((font.getStyle()&Font.ITALIC)!=0);
		applySelection();
	}
	
	/**
	 * Call this method to create all components, add 
	 * listeners and do other initialization.<br/>
	 * This method is to be called inside contructor.
	 */
	private void initComponent() {
		//font family selection panel
		setLayout(new GridBagLayout());
		// One constraints object is reused for every cell, so each field set here stays in force
		// until changed. Row 0 holds the label across two columns, and row 1 holds family and
		// size.
		GridBagConstraints gc=new GridBagConstraints();
		gc.gridwidth=2; gc.anchor=GridBagConstraints.WEST;
		gc.insets=new Insets(0, 0, 6, 0);
		this.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.fontChooser.family")), gc);
		gc.gridy=1; gc.gridwidth=1; gc.anchor=GridBagConstraints.CENTER;
		String[] fn=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		familyCb=new JComboBox(fn);
		gc.insets=new Insets(0, 0, 0, 5);
		this.add(familyCb, gc);
		
		//size selection
		sizeCb=new JComboBox();
		// Sizes 8 to 14 inclusive, seven items.
		for (int i=8; i<15; i++) sizeCb.addItem(new Integer(i));
		gc.insets=new Insets(0, 0, 0, 0);
		this.add(sizeCb, gc);
		
		//style selection panel - bold and italic
		gc.gridy=2; gc.gridwidth=GridBagConstraints.REMAINDER;
		JPanel sp=new JPanel();
		boldChb=new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.fontChooser.bold"));
		sp.add(boldChb);
		italicChb=new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.fontChooser.italic"));
		sp.add(italicChb);
		
		fgBt=new JButton("fg");
		sp.add(fgBt);
		bgBt=new JButton("bg");
		sp.add(bgBt);
		
		this.add(sp, gc);
		
		//example panel
		gc.gridy=3; gc.gridwidth=GridBagConstraints.REMAINDER; gc.weighty=1; 
		// Together with weighty 1, this lets the example label take all the extra space when the
		// dialog grows.
		gc.fill=GridBagConstraints.BOTH;
		exampleLb=new JLabel(JPRManagerLauncher.getResourceData().getText("form.fontChooser.example"));
		// JLabel is not opaque by default, and without this the chosen background colour would
		// never be painted.
		exampleLb.setOpaque(true);
		exampleLb.setHorizontalAlignment(SwingConstants.CENTER);
		exampleLb.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED),//depressed
				BorderFactory.createEmptyBorder(2, 2, 2, 2)//insets
				));
		this.add(exampleLb, gc);
		
		
		//initialize listeners
		MyEventHandler evH=new MyEventHandler();
		// Listeners are added after all components exist, so filling the combo boxes during setup
		// does not call applySelection.
		familyCb.addActionListener(evH);
		boldChb.addActionListener(evH);
		italicChb.addActionListener(evH);
		sizeCb.addActionListener(evH);
		fgBt.addActionListener(evH);
		bgBt.addActionListener(evH);
	}
	
	/**
	 * Apply font selection to the example label.
	 */
	private void applySelection() {
		exampleLb.setFont(getSelectedFont());
	}
	
	
	private class MyEventHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==fgBt){
				// showDialog returns null when the chooser is cancelled, and the old colour is
				// then kept.
				Color clr=JColorChooser.showDialog(FontChooserForm.this, "", 
						exampleLb.getForeground());
				if (clr!=null) exampleLb.setForeground(clr);
			}else if (e.getSource()==bgBt){
				Color clr=JColorChooser.showDialog(FontChooserForm.this, "", 
						exampleLb.getBackground());
				if (clr!=null) exampleLb.setBackground(clr);
			}else{
				// Any other source (family, size, bold, italic) refreshes the example font.
				applySelection();
			}

		}
	}
	
	/**
	 * Item with an id and a display name.
	 */
	private static class StyleItem {
		private int id;
		private String name;
		
		public StyleItem(int newId, String newName) {
			id=newId; name=newName;
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the name
		 */
		public String toString() {
			// A combo box or list shows this item by its name.
			return name;
		}
	}//StyleItem
	
	/**
	 * Listener for OK and CANCEL button events.
	 */
	private static class DialogEventHandler extends JPanel
											implements ActionListener, WindowListener {

		/** Action command to escape key */
		private static final String ESC_ACTION_COMMAND = "esc";
		private JButton okBt, cancelBt;
		
		private int result=CANCEL;
		/** reference to current dialog */
		private JDialog dialog;
		
		public DialogEventHandler(JDialog newDialog) {
			super(new FlowLayout(FlowLayout.RIGHT));
			dialog=newDialog;
			initComponent();
		}
		
		/**
		 * Returns form result.
		 * @return {@link #OK} if clicked on OK or {@link #CANCEL} 
		 * if clicked Cancel or closed in other way
		 */
		public int getResult() {
			return result;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Reset first so that only okBt yields OK. The Escape keyboard action arrives from the
			// content pane and so yields CANCEL.
			result=CANCEL;
			if (e.getSource()==okBt) result=OK;
			dialog.dispose();
		}

		/**
		 * Call initialization of components, adding to form, adding
		 * listeners, calling initialization and other.<br/>
		 * Have to be called inside constructor.
		 */
		private void initComponent() {
			okBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
			add(okBt);
			cancelBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
			add(cancelBt);

			okBt.addActionListener(this);
			cancelBt.addActionListener(this);
			dialog.addWindowListener(this);
			// Enter presses OK.
			dialog.getRootPane().setDefaultButton(okBt);
			((JComponent)dialog.getContentPane()).registerKeyboardAction(this, ESC_ACTION_COMMAND, 
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		public void windowActivated(WindowEvent arg0) {
		}

		public void windowClosed(WindowEvent arg0) {
		}

		public void windowClosing(WindowEvent arg0) {
			// Closing through the window frame counts as cancel, and dispose ends the modal
			// show().
			result=CANCEL;
			dialog.dispose();
		}

		public void windowDeactivated(WindowEvent arg0) {
		}

		public void windowDeiconified(WindowEvent arg0) {
		}

		public void windowIconified(WindowEvent arg0) {
		}

		public void windowOpened(WindowEvent arg0) {
		}
		
	}//inner class DialogEventHandler
}
