/*
 * Edits a list of ICAct entries, each pairing a string of characters with an optional key stroke.
 * Selecting a row copies its characters and key text into the fields below. Add appends an entry
 * built from those fields, Edit replaces the single selected row, and the up, down and remove tool
 * buttons move or drop the selected rows. A single inner handler listens to the list selection,
 * the characters field and every button, and enableButtons recomputes which buttons apply after
 * each change. setStrings fills the list before the dialog is shown, and getICActs returns the
 * entries in display order.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import draderel.JPRManagerLauncher;
import draderel.model.Util;
import draderel.view.comps.AccelTextField;

public class InsertCharActionForm extends OkCancelDialog {
		
	private JList actionLt;
	private JTextField stringTf;
	private JTextField keyTf;
	private JButton editBt;
	private JButton addBt;
	private JButton upBt;
	private JButton downBt;
	private JButton removeBt;
	private JButton helpBt;
	private JButton okBt;
	private JButton cancelBt;		
	
	public InsertCharActionForm(DradeRelFrame f) {
		super(f, JPRManagerLauncher.getResourceData().getText("form.icman.title"), 
				true);
		
		initComponent();
	}
	
	/**
	 * Copies the model into a new array in display order. Every element is cast to ICAct, so the
	 * list must hold only ICAct objects.
	 */
	public ICAct[] getICActs() {
		DefaultListModel lm = (DefaultListModel)actionLt.getModel();
		
		ICAct[] rt = new ICAct[lm.size()]; 
		for (int i = 0; i < rt.length; i++) {
			rt[i] = (ICAct)lm.get(i);
		}
		return rt;
	}
	
	/**
	 * Replaces the whole list. The elements must be ICAct objects, because the renderer and
	 * getICActs cast them.
	 */
	public void setStrings(List l) {
		DefaultListModel lm = (DefaultListModel)actionLt.getModel();
		lm.clear();
		for (int i = 0; i < l.size(); i++) {
			lm.addElement(l.get(i));
		}
		
		enableButtons();
	}
	
	private void initComponent() {
		// The pane builders assign every component field, so they must run before the listeners
		// below are registered.
		getContentPane().add(getActionListPane(), BorderLayout.NORTH);
		getContentPane().add(getCenterPane(), BorderLayout.CENTER);
		getContentPane().add(getButtonPane(), BorderLayout.SOUTH);
		
		MyEventHandler myEventHandler =  new MyEventHandler();
		actionLt.addListSelectionListener(myEventHandler);
		stringTf.getDocument().addDocumentListener(myEventHandler);
		editBt.addActionListener(myEventHandler);
		addBt.addActionListener(myEventHandler);
		helpBt.addActionListener(myEventHandler);
		upBt.addActionListener(myEventHandler);
		downBt.addActionListener(myEventHandler);
		removeBt.addActionListener(myEventHandler);
		cancelBt.addActionListener(myEventHandler);
		okBt.addActionListener(myEventHandler);		
		
		getRootPane().setDefaultButton(okBt);
		
		enableButtons();
	}
	
	private class MyEventHandler implements ActionListener, DocumentListener, ListSelectionListener {
		
		/**
		 * ListSelectionListener methods
		 */
		public void valueChanged(ListSelectionEvent e) {
			ICAct strs = (ICAct)actionLt.getSelectedValue();
			if (strs != null) {
				stringTf.setText(strs.getChars());
				if (strs.getKey() != null) {
					// The key stroke is turned back into text with Util, so Edit can parse it
					// again with KeyStroke.getKeyStroke.
					String keyTxt = Util.computeTextFromKeyStroke(strs.getKey());
					keyTf.setText(keyTxt);
				} else {
					keyTf.setText("");
				}
			} else {
				stringTf.setText("");
				keyTf.setText("");
			}
		} // ListSelectionListener methods
		
		/**
		 * ActionListener methods
		 */		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == cancelBt) {
				setResult(0);
				dispose();
			} else if (e.getSource() == okBt) {
				setResult(1);
				dispose();
			} else if (e.getSource() == removeBt) {
				DefaultListModel lm = (DefaultListModel)actionLt.getModel();
				// removeElement drops the first element equal to each value. ICAct does not
				// override equals, so this matches the selected objects themselves.
				Object[] selectedOs = actionLt.getSelectedValues();
				for (int i = 0; i < selectedOs.length; i++) {
					lm.removeElement(selectedOs[i]);
				}
				
				enableButtons();
			} else if (e.getSource() == addBt) {
				DefaultListModel lm = (DefaultListModel)actionLt.getModel();
				String stringTxt = stringTf.getText();
				// KeyStroke.getKeyStroke returns null for text it cannot parse, which gives an
				// entry with no key that is rendered as plain characters.
				KeyStroke key = KeyStroke.getKeyStroke(keyTf.getText());
				
				// The size before the add is the new entry's index, which is then selected and
				// scrolled into view.
				int index = lm.size();
				lm.addElement(new ICAct(stringTxt,key));
				
				actionLt.setSelectedIndex(index);
				actionLt.ensureIndexIsVisible(index);
				
				enableButtons();
			} else if (e.getSource() == editBt) {
				DefaultListModel lm = (DefaultListModel)actionLt.getModel();
				// enableButtons allows Edit only with exactly one row selected and with characters
				// that no entry uses yet, including the selected one.
				int index = actionLt.getSelectedIndex();
				String stringTxt = stringTf.getText();
				KeyStroke key = KeyStroke.getKeyStroke(keyTf.getText());	
				
				lm.set(index, new ICAct(stringTxt,key));
				
				enableButtons();
			} else if (e.getSource() == helpBt) {
				// The help popup is placed at the help button's position on screen.
				int x = helpBt.getLocationOnScreen().x;
				int y = helpBt.getLocationOnScreen().y;
				
				ViewUtil.showPopup(helpBt, 
						JPRManagerLauncher.getResourceData().
							getText("form.icman.help.title"), 
						JPRManagerLauncher.getResourceData().
							getText("form.icman.help.descr"), x, y);
			} else if (e.getSource() == upBt) {
				DefaultListModel lm = (DefaultListModel)actionLt.getModel();
				int[] selectedIndexes = actionLt.getSelectedIndices();
				// Ascending order matters because each move only touches positions i-1 and i, so
				// indices still to be processed stay valid. Selected items already at the top, such
				// as rows 0 and 1, stay there.
				Arrays.sort(selectedIndexes);
				for (int i = 0; i < selectedIndexes.length; i++) {
					// A row moves only if it is above its slot in a block packed at the top. For
					// example, the selection {2,3} becomes {1,2} after the moves.
					if(selectedIndexes[i] > i) {						
						Object toMove = lm.remove(selectedIndexes[i]); 
						lm.add(selectedIndexes[i]-1, toMove);
						selectedIndexes[i]--;
					}
				}
				
				actionLt.setSelectedIndices(selectedIndexes);
				enableButtons();
			} else if (e.getSource() == downBt) {
				DefaultListModel lm = (DefaultListModel)actionLt.getModel();
				int[] selectedIndexes = actionLt.getSelectedIndices();
				Arrays.sort(selectedIndexes);
				// Walks from the bottom for the same reason. Selected items already at the bottom stay
				// there.
				for (int i = selectedIndexes.length-1; i >= 0; i--) {
					// The right side is the last slot this row can take in a block packed at the
					// bottom. For example, with 5 rows and the selection {1,3}, row 3 moves to 4
					// and row 1 moves to 2, which gives {2,4}; with the selection {3,4} nothing
					// moves.
					if(selectedIndexes[i] < lm.getSize()-(selectedIndexes.length-i)) {						
						Object toMove = lm.remove(selectedIndexes[i]); 
						lm.add(selectedIndexes[i]+1, toMove);
						selectedIndexes[i]++;
					}
				}
				
				// The moved rows are selected again at their new positions, so repeated clicks
				// keep moving the same entries.
				actionLt.setSelectedIndices(selectedIndexes);
				enableButtons();
			}
		} // ActionListener methods
		
		/**
		 * DocumentListener methods
		 */
		public void changedUpdate(DocumentEvent e){
			enableButtons();
		}
		
		public void insertUpdate(DocumentEvent e){
			enableButtons();
		}
		
		public void removeUpdate(DocumentEvent e){
			enableButtons();
		} // DocumentListener methods
	}
	
	private void enableButtons() {
		
		removeBt.setEnabled(actionLt.getSelectedValue() != null);
		
		// Edit and Add both require non-empty characters that no entry already uses, which keeps
		// the characters unique across the list.
		editBt.setEnabled(actionLt.getSelectedValue() != null
			&& actionLt.getSelectedIndices().length == 1
			&& stringTf.getText().length() > 0
			&& !isListed(stringTf.getText()));
		
		addBt.setEnabled(stringTf.getText().length() > 0
			&& !isListed(stringTf.getText()));
		
		// getSelectedIndex returns the smallest selected index. A multiple selection always
		// enables up and down, even when the rows are already packed at the edge and a click moves
		// nothing.
		upBt.setEnabled(actionLt.getSelectedValue() != null 
				&& (actionLt.getSelectedIndex() > 0 || 
					actionLt.getSelectedIndices().length > 1));
		
		downBt.setEnabled(actionLt.getSelectedValue() != null 
			&& (actionLt.getSelectedIndex() < actionLt.getModel().getSize()-1 || 
				actionLt.getSelectedIndices().length > 1));
	}
	
	/**
	 * Returns true if an entry of the list inserts these characters.
	 */
	private boolean isListed(String chars) {
		DefaultListModel lm = (DefaultListModel)actionLt.getModel();
		for (int i = 0; i < lm.size(); i++) {
			// The comparison is exact and case-sensitive.
			if (((ICAct)lm.get(i)).getChars().equals(chars))
				return true;
		}
		return false;
	}
	
	private Component getActionListPane() {
		JPanel rt = new JPanel(new BorderLayout());
		
		JLabel actionLb = new JLabel(
				JPRManagerLauncher.getResourceData().getText("form.icman.current"));
		actionLb.setBorder(
				BorderFactory.createEmptyBorder(0,0,6,0));
		rt.add(actionLb, BorderLayout.NORTH);
		actionLt = new JList(new DefaultListModel());
		// Entries without a key show their characters as plain text. Entries with a key show a
		// two-column HTML table with the key text in blue.
		actionLt.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				String txt = null;
				ICAct strs = (ICAct)value;
				if (strs != null) {
					if (strs.key == null) {
						txt = strs.chars;
					} else {
						txt = new StringBuffer()
							.append("<html><table><tr><td width=\"50\">")
							.append(strs.chars.replaceAll("&", "&amp;").replaceAll("<", "&lt;"))
							.append("</td><td><font color=\"blue\">")
							.append(Util.computeTextFromKeyStroke(strs.key))
							.append("</font></td></tr></table></html>")
							.toString();
					}
				}
				// The default renderer receives the computed text instead of the ICAct; a null
				// value gives null text.
				return super.getListCellRendererComponent(list, txt, index, isSelected,
						cellHasFocus);
			}
		});
		JScrollPane actionSc = new JScrollPane(actionLt);
		actionSc.setPreferredSize(new Dimension(300,200));
		rt.add(actionSc, BorderLayout.CENTER);
		rt.setBorder(BorderFactory
				.createEmptyBorder(12, 12, 0, 11));
		
		Box buttonPn = Box.createVerticalBox();
		
		upBt = ViewUtil.createToolButton("form.icman.up");
		downBt = ViewUtil.createToolButton("form.icman.down");
		removeBt = ViewUtil.createToolButton("form.icman.delete");		
		
		buttonPn.add(upBt);
		buttonPn.add(downBt);
		buttonPn.add(removeBt);
		buttonPn.setBorder(BorderFactory
				.createEmptyBorder(0, 5, 0, 0));
		rt.add(buttonPn, BorderLayout.EAST);
		
		
		return rt;
	}
	
	private Component getCenterPane() {
		JPanel rt = new JPanel(new GridBagLayout());
		
		JLabel stringLb = new JLabel(
				JPRManagerLauncher.getResourceData().getText("form.icman.string"));
		stringLb.setBorder(
				BorderFactory.createEmptyBorder(0,0,0,6));
		rt.add(stringLb, new GridBagConstraints(0, 0, 1, 1, 0, 0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		stringTf = new JTextField(4);
		rt.add(stringTf, new GridBagConstraints(1, 0, 2, 1, 1.0, 0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		
		JLabel keyLb = new JLabel(
				JPRManagerLauncher.getResourceData().getText("form.icman.key"));
		rt.add(keyLb, new GridBagConstraints(0, 1, 1, 1, 0, 0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		// The text of this field is parsed with KeyStroke.getKeyStroke when Add or Edit runs.
		keyTf = new AccelTextField(17);
		rt.add(keyTf, new GridBagConstraints(1, 1, 1, 1, 0, 0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		
		helpBt = ViewUtil.createToolButton("form.icman.help");
		helpBt.setRolloverEnabled(true);
		rt.add(helpBt, new GridBagConstraints(2, 1, 1, 1, 1.0, 0,
	            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		
		editBt = ViewUtil.createToolButton("form.icman.edit");
		rt.add(editBt, new GridBagConstraints(3, 0, 1, 1, 0, 0,
	            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		addBt = ViewUtil.createToolButton("form.icman.add");
		rt.add(addBt, new GridBagConstraints(3, 1, 1, 1, 0, 0,
	            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		rt.setBorder(BorderFactory.createCompoundBorder(BorderFactory
			.createEmptyBorder(5, 12, 12, 11),							  
			BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(JPRManagerLauncher.getResourceData()
					.getText("form.icman.keyDef")),
			 BorderFactory.createEmptyBorder(6, 6, 6, 6))));
		
		return rt;
	}
	
	private Component getButtonPane() {
		JPanel rt = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okBt =new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
		cancelBt=new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
		rt.add(okBt);
		rt.add(cancelBt);
		rt.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
		
		return rt;
	}
	
	/**
	 * Has no setters, so Edit replaces an entry instead of changing it. The package-private fields
	 * are read directly by the cell renderer.
	 */
	public static class ICAct {
		String chars;
		KeyStroke key;
		public ICAct(String chars, KeyStroke key) {
			this.chars = chars;
			this.key = key;
		}
		
		public String getChars() {
			return chars;
		}
		public KeyStroke getKey() {
			return key;
		}
	}
}
