package draderel.view;

import gui.NumberDocument;
import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;

/**
 * Form displays window where user types number of a line to jump to.
 */
public class GoToLineForm extends OkCancelDialog {

	/** Reference to main application frame */
	private DradeRelFrame frame;
	
	/** Text field represents last row number input by a user */
	private JTextField lineTf;
	/** Button that is pressed when to set line number */
	private JButton okBt, cancelBt;

	/**
	 * Construct the dialog.
	 * @param newFrame reference to application main frame
	 * @param maxLineCount maximum line number in the text
	 */
	public GoToLineForm(DradeRelFrame newFrame, int maxLineCount) {
		// Modal, so the caller is blocked until the dialog is disposed.
		super(newFrame, JPRManagerLauncher.getResourceData().getText("form.goToLine.title"), true);
		frame=newFrame;
		initComponent(maxLineCount);
	}

	/**
	 * Return selected row after OK button was pressed.
	 * @return selected row after OK button was pressed.
	 */
	public int getSelectedLine() {
		// Throws NumberFormatException on text that does not parse, so call it only after OK. OK
		// is enabled only while the text parses.
		return Integer.parseInt(lineTf.getText());
	}
	
	/**
	 * Initialize all frame components (called from constructor).
	 * @param maxLineCount maximum line number in the text
	 */
	private void initComponent(int maxLineCount) {
		JPanel contentPn=new JPanel(new BorderLayout());
		JLabel lineLb=new JLabel(JPRManagerLauncher.getResourceData().format("form.goToLine.line", 
								new Object[]{""+maxLineCount}));
		lineLb.setBorder(BorderFactory.createEmptyBorder(0,0,0,6));
		contentPn.add(lineLb, BorderLayout.WEST);
		// Width follows the digit count of maxLineCount, kept between 4 and 10 columns. For
		// example, 123 gives 4, 12345 gives 5, and 123456789012 gives 10.
		lineTf=new JTextField(Math.max(4, Math.min(10, (""+maxLineCount).length())));
		lineTf.setDocument(new NumberDocument(1, maxLineCount));
		contentPn.add(lineTf);
		contentPn.setBorder(BorderFactory.createEmptyBorder(12,12,6,11));
		getContentPane().add(contentPn, BorderLayout.NORTH);
		
		JPanel buttonPn=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
		cancelBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
		//ok is disabled until something is entered
		okBt.setEnabled(false);
		buttonPn.add(okBt);
		buttonPn.add(cancelBt);
		buttonPn.setBorder(BorderFactory.createEmptyBorder(12,7,6,6));
		getContentPane().add(buttonPn, BorderLayout.SOUTH);
		
		//add listeners
		MyEventHandler evH=new MyEventHandler();
		// Every change to the text re-evaluates whether OK may be pressed.
		lineTf.getDocument().addDocumentListener(evH);
		okBt.addActionListener(evH);
		cancelBt.addActionListener(evH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Closing the window gives the same result as the cancel button.
				setResult(0);
				dispose();
			}
		});
		//set default actions
		getRootPane().setDefaultButton(okBt);
	}

	//inner classes
	/**
	 * Handle events from buttons on the dialog.
	 */
	private class MyEventHandler implements ActionListener, DocumentListener {
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okBt) {
				setResult(1);
				dispose();
			}else if (e.getSource() == cancelBt){
				setResult(0);
				dispose();
			}
		}

		public void changedUpdate(DocumentEvent e) {
			textChanged();
		}

		public void insertUpdate(DocumentEvent e) {
			textChanged();
		}

		public void removeUpdate(DocumentEvent e) {
			textChanged();
		}
		
		/**
		 * Only parseability is checked here, and the accepted range is left to the field's
		 * document.
		 */
		private void textChanged() {
			String val=lineTf.getText();
			try{
				Integer.parseInt(val);
				okBt.setEnabled(true);
			}catch(NumberFormatException exc) {
				//e.g. the field is empty
				okBt.setEnabled(false);
			}
		}
		
	}//inner class MyEventHandler

}
