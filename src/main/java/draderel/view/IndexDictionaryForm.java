/*
 * Builds a modal form where the user picks a charset from the JVM's available charsets, a locale
 * through a nested NewLocaleForm, and a file by typing its path or using a file chooser. A single
 * inner handler listens to the file field's text and to all four buttons. Each text change and
 * each accepted locale reruns enableDisableButtons, so OK stays enabled only while a locale is set
 * and the path names an existing file that is not a directory. The owner frame is kept as the
 * parent of the nested locale form and the file chooser. Callers read the choices through
 * getAppLocale, getCharset and getFile once the dialog has closed.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;

/**
 * Modal dialog that collects a charset, a locale and a dictionary file. The result is OK on OK and
 * CANCEL on cancel or window close.
 */
public class IndexDictionaryForm extends OkCancelDialog {
	
	private JLabel localeLb;
	private JButton localeBt;
	private JComboBox charsetCb;
	private JTextField fileTf;
	private JButton fileBt;
	private JButton okBt;
	private JButton cancelBt;
	
	/**
	 * Stays null until setAppLocale runs, and while it is null enableDisableButtons keeps OK
	 * disabled.
	 */
	private Locale locale;
	private DradeRelFrame frame;
	
	public IndexDictionaryForm(DradeRelFrame frame) {
		super(frame, JPRManagerLauncher.getResourceData().getText("form.indexDictio.title"), true);
		
		this.frame = frame;
		
		initComponent();
	}
	
	public Locale getAppLocale() {
		return locale;
	}
	
	public void setAppLocale(Locale locale) {
		this.locale = locale;
		
		// The locale must be non-null because its display name is read at once. The name is shown
		// in the launcher's locale, not in the chosen one.
		localeLb.setText(this.locale.getDisplayName(JPRManagerLauncher.getLocale()));
	}
	
	public String getCharset() {
		return (String)charsetCb.getSelectedItem();
	}
	
	public void setCharset(String charset) {
		// The combo box is not editable, so a name that is not among the listed charset names
		// leaves the current selection unchanged.
		charsetCb.setSelectedItem(charset);
	}
	
	public String getFile() {
		return fileTf.getText();
	}
	
	private void enableDisableButtons() {
		// Only the emptiness test trims the text; the File is built from the raw text. For
		// example, an empty field, or a path to a folder, keeps OK disabled even when a locale is
		// set.
		File dicFile = new File(fileTf.getText());
		okBt.setEnabled(locale!=null && fileTf.getText().trim().length()>0 && 
				dicFile.exists() && !dicFile.isDirectory());
	}
	
	private void initComponent() {
		JPanel dicForm = new JPanel(new GridBagLayout());
		int part = 0;		
		dicForm.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.indexDictio.charset")),
				new GridBagConstraints(0, part, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 6), 0, 0));
		// The items are the canonical names from the sorted map returned by
		// Charset.availableCharsets. ISO-8859-1 is preselected because every Java platform must
		// support it.
		charsetCb = new JComboBox(Charset.availableCharsets().keySet().toArray());
		charsetCb.setSelectedItem("ISO-8859-1");
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the combo box takes the rest of the
		// first row.
		dicForm.add(charsetCb, new GridBagConstraints(1, part, 0, 1, 1.0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 6), 0, 0));
		part++;
		
		dicForm.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.indexDictio.locale")),
				new GridBagConstraints(0, part, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		
		// Keeps the label at least 150 pixels wide, so the row does not collapse while no locale
		// is shown yet and the change button does not shift when a name appears.
		localeLb = new JLabel() {
			public Dimension getPreferredSize() {
				Dimension rd = super.getPreferredSize();
				rd.width = Math.max(rd.width, 150);
				return rd;
			}
		};
		
		
		dicForm.add(localeLb, new GridBagConstraints(1, part, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		
		localeBt = new JButton();
		JPRManagerLauncher.getResourceData().configureButton("form.indexDictio.changeLocale", localeBt);
		localeBt.setMargin(new Insets(1, 1, 1, 1));
		dicForm.add(localeBt, new GridBagConstraints(2, part, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		part++;
		
		JPanel filePane = new JPanel(new BorderLayout());
		JLabel fileLb = new JLabel(JPRManagerLauncher.getResourceData().getText("form.indexDictio.file"));
		fileLb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
		filePane.add(fileLb, BorderLayout.WEST);
		fileTf = new JTextField();
		filePane.add(fileTf, BorderLayout.CENTER);
		JPanel fileBtPn = new JPanel(new BorderLayout());
		fileBt = new JButton("...");
		fileBtPn.add(fileBt);
		fileBtPn.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		filePane.add(fileBtPn, BorderLayout.EAST);
		dicForm.add(filePane, new GridBagConstraints(0, part, 3, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 0, 0, 6), 0, 0));
		part++;
		
		// This empty label spans the remaining rows and columns and takes all extra weight, which
		// holds the real rows at the top left when the dialog grows.
		dicForm.add(new JLabel(), new GridBagConstraints(0, part, 0, 0, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		
		getContentPane().add(dicForm, BorderLayout.CENTER);
		
		dicForm.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 5));
		
		
		JPanel buttonPane=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
		cancelBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
		// OK starts disabled because no locale has been set yet; enableDisableButtons turns it on
		// later.
		okBt.setEnabled(false);
		buttonPane.add(okBt);
		buttonPane.add(cancelBt);
		buttonPane.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
		
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		
		MyEventHandler myEventHandler=new MyEventHandler();
		localeBt.addActionListener(myEventHandler);
		fileTf.getDocument().addDocumentListener(myEventHandler);
		fileBt.addActionListener(myEventHandler);
		okBt.addActionListener(myEventHandler);
		cancelBt.addActionListener(myEventHandler);		
		// Closing the window records the same result as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setResult(0);
				dispose();
			}
		});
		
		// Enter fires OK only while OK is enabled, so this default cannot bypass the file and
		// locale checks.
		getRootPane().setDefaultButton(okBt);
	}

	private class MyEventHandler implements ActionListener, DocumentListener {
		/**
		 * DocumentListener methods
		 */
		
		public void changedUpdate(DocumentEvent e){
			textChanged();
		}
		
		public void insertUpdate(DocumentEvent e){
			textChanged();
		}
		
		public void removeUpdate(DocumentEvent e){
			textChanged();
		} // DocumentListener methods
		
		private void textChanged() {
			enableDisableButtons();
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okBt) {
				setResult(1);
				dispose();
			} else if  (e.getSource() == cancelBt) {
				setResult(0);
				dispose();
			} else if (e.getSource() == localeBt) {				
				// The current locale, if any, is preselected in the nested form.
				final NewLocaleForm form = new NewLocaleForm(frame);
				if(locale!=null) {
					form.setSelectedLocale(locale);
				}
				form.showNowOrLater();

				// The result is checked as soon as showNowOrLater returns. The chosen locale is
				// applied in a later event, so the label update and the OK re-check run after the
				// current event has finished.
				if (form.getResult() == OK) {
					SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									setAppLocale(form.getSelectedLocale());
									enableDisableButtons();
								}
							}
					);
				}
			} else if (e.getSource()==fileBt){
				// The chooser opens at the path typed so far. Setting the field's text later fires
				// the document listener, which rechecks whether OK may be enabled.
				final JFileChooser fc=new JFileChooser(fileTf.getText());
				if(fc.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION) {
					SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {									
									fileTf.setText(fc.getSelectedFile().getAbsolutePath());		
								}
							}
					);
				}
			}
		} 
	}
}
