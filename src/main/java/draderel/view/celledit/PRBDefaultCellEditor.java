/*
 * Table cell editor that wraps a text component, offers completion suggestions from a translator
 * and runs spell checking. getTableCellEditorComponent loads the cell text, reverse-converting it
 * when the HTML converter is enabled and the row key matches, picks the font from line settings
 * and starts a translation built from the row's other locale values. When the translation finishes
 * its results are stored, and each text change filters them by case-insensitive prefix into a
 * popup shown under the component. The package's key actions and list mouse handler read the
 * package-private popup, list and component fields to move the selection, accept or cancel.
 * setConfigData has to be called before editing, since frame and tview are used without null
 * checks.
 */
package draderel.view.celledit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import draderel.JPRManagerLauncher;
import draderel.model.HtmlConverterManager;
import draderel.model.Util;
import draderel.model.LineSettings;
import draderel.model.LineSettingsManager;
import draderel.model.ResourceModel;
import draderel.model.trans.LocaleValuePair;
import draderel.model.trans.Translation;
import draderel.model.trans.TranslationListener;
import draderel.model.trans.Translator;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

/**
 * Default cell editor for table cells. It implements an
 * auto-complete feature using translation suggestions and also does
 * spell check.
 * 
 */
@SuppressWarnings("serial")
public class PRBDefaultCellEditor extends AbstractCellEditor implements TranslationListener, DocumentListener, FocusListener, PRBCellEditor {

	private DradeRelFrame frame;
	private TableView tview;
	/**
	 * Non-null only while suggestions are shown; the key actions test it before acting on the
	 * list.
	 */
	Popup popup;
	@SuppressWarnings("rawtypes")
	JList list;
	private JScrollPane scroll;
	private Translation translation;
	/**
	 * Suggestions from the last finished translation; cleared when editing stops or is cancelled,
	 * so a new edit shows no popup until its own translation finishes.
	 */
	private String[] results;
	/**
	 * View column of the current edit, kept so getEditingColumnLocale can map it to a model column
	 * later.
	 */
	private int editingColumn;
	private AutoCompleteTool autocompleter;
	private SpellCheckTool spellchecker;
	
	/**
	 * Contained component
	 */
	
	JTextComponent component;

	/**
	 * Creates a new <code>PRBDefaultCellEditor</code> that uses a text
	 * field.
	 */
	
	public PRBDefaultCellEditor() {
		this( new JTextField() );
	}
	
	/**
	 * Creates a new <code>PRBDefaultCellEditor</code> that uses the
	 * passed text component.
	 * 
	 * @param component	Text component.
	 */
	
	public PRBDefaultCellEditor(JTextComponent component ) {
		super();
		this.component = component;
		
		list = new JList();
		list.setBackground(new Color(0xff, 0xff, 0xdc));
		list.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		// Not focusable, so the text component keeps focus and its key bindings while the popup is
		// shown; focusLost would otherwise hide the popup.
		list.setFocusable( false );
		// One handler for every popup that shows the list.
		list.addMouseListener(new ListMouseHandler(this) );
		scroll = new JScrollPane(list);
		
		scroll.setBorder( BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.LIGHT_GRAY, Color.BLACK) );
		component.setBorder( BorderFactory.createMatteBorder(1, 1, 1, 1, Color.DARK_GRAY) );
		component.setMargin( new Insets(0, 0, 2, 0) );
		
		component.addFocusListener(this);
		autocompleter = new AutoCompleteTool(this, component);
		spellchecker = new SpellCheckTool(this, component);
		component.addKeyListener( autocompleter );
		// Every document change runs textChanged, which refreshes the popup and the spell check.
		component.getDocument().addDocumentListener(this);

		// Each key is mapped to a name in the input map and that name to an action in the action
		// map, so both strings must match.
		component.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), "cancelEdit" );
		component.getActionMap().put( "cancelEdit", new CancelEditAction(this) );
		
		component.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0), "upList");
		component.getActionMap().put( "upList", new MoveUpAction(this) );
		
		component.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0), "downList");
		component.getActionMap().put( "downList", new MoveDownAction(this) );
		
		component.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0), "accept" );
		component.getActionMap().put( "accept",  new AcceptEditAction(this) );
	}
	

	/**
	 * Returns the main frame.
	 * 
	 * @return	The main frame.
	 */
	
	public DradeRelFrame getFrame() {
		return frame;
	}

	/**
	 * Returns the text component wrapped by this editor.
	 * 
	 * @return	Text component.
	 */
	
	public JTextComponent getComponent() {
		return component;
	}
	
	@Override
	public boolean isCellEditable(EventObject e) {
		// A mouse starts editing only on a double click; any other event starts it at once.
		if (e instanceof MouseEvent) {
			return ((MouseEvent)e).getClickCount() >= 2;
		}
		return true;
	}
	
	/**
	 * Returns the table row index where editing is being performed.
	 */

	public int getEditingRow() {
		return tview.resTb.getEditingRow();
	}

	/**
	 * Same as <code>getEditingRow</code>, but referencing the resource
	 * model index (not the table view index).
	 */
	
	@Override
	public int getEditingModelRow() {
		return tview.tableModel.getModelRowForIndex(tview.resTb.getEditingRow());
	}
	
	/**
	 * Returns the current editing content which is the text component
	 * text but if HTML Converter is enabled and the key matches its criteria
	 * it will return converted text.
	 */
	
	@Override
	public Object getCellEditorValue() {
		String value = component.getText();
		HtmlConverterManager hm = frame.getHtmlConverter();
		// The row key is read from column 0 of the keys table, using the same row index as resTb.
		if (hm.isEnabled() && hm.matchesCriteria((String)tview.keysTb.getValueAt(tview.resTb.getEditingRow(), 0)))
			value = hm.convert(value);
		return value;
	}

	/**
	 * Sets external configuration data: main frame, table view.
	 * 
	 * @param frame	Main frame.
	 * @param tview	Table view.
	 */
	
	public void setConfigData(DradeRelFrame frame, TableView tview) {
		this.frame = frame;
		this.tview = tview;
		autocompleter.setFrame(frame);
		spellchecker.setFrame(frame);
	}
	
	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		hidePopup();
	}

	@Override
	public boolean stopCellEditing() {
		hidePopup();
		// Dropping the translation and results here means the next edit starts without stale
		// suggestions.
		cancelTranslation();
		results = null;
		return super.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		hidePopup();
		cancelTranslation();
		results = null;
		super.cancelCellEditing();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, int column) {
		editingColumn = column;
		ResourceModel model = frame.getModel();
		List<Locale> locales = model.getLocales();
		LocaleValuePair[] vals = new LocaleValuePair[locales.size()];
		int editingIndex = table.getColumnModel().getColumn(column).getModelIndex();
		int currentIndex = 0;
		Locale editingLocale = null;
		// Model column 1 holds the default-language text and columns 2 and up map to
		// locales.get(index - 2); when a locale column is edited, vals[0] holds the
		// default-language text from column 1.
		if (editingIndex == 1) {
			editingLocale = Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
		}
		else {
			editingLocale = locales.get(editingIndex - 2);
			vals[currentIndex++] = new LocaleValuePair(Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage()), 
						(String)tview.tableModel.getValueAt(row, 1));
		}

		Translator trans = frame.getCurrentTranslator();
		if (trans != null && frame.getTranslatorManager().isEnabled()) {
			// Adds every locale's value except the edited one; for the default column editingIndex
			// - 2 is -1, so none is skipped. Either way the array is filled exactly: with 3
			// locales, editing column 3 gives [default, locale 0, locale 2].
			for (int i = 0; i < vals.length; i++)
				if  (i != editingIndex - 2)
					vals[currentIndex++] = new LocaleValuePair( locales.get(i), (String)tview.tableModel.getValueAt(row, i + 2) );
			// A translation still running from an earlier edit is cancelled before it is replaced.
			if (translation != null)
				cancelTranslation();
			translation = trans.createTranslation(editingLocale, vals);
			translation.addTranslationListener(this);
			translation.setPriority(1);
			// Started on a later event-loop turn; the null check skips it if editing stopped or
			// was cancelled in the meantime, since both set translation to null.
			SwingUtilities.invokeLater( new Runnable() { 
				@Override
				public void run() {
					if (translation != null)
						translation.start();
				} } );
		}
		
		String text = (String)value;
		HtmlConverterManager hm = frame.getHtmlConverter();
		if (text != null && hm.isEnabled() && hm.matchesCriteria((String)tview.keysTb.getValueAt(row, 0)))
			text = hm.reverseConvert(text);
		component.setText(text);
		
		LineSettingsManager lsm = frame.getLineSettingsManager();
		// Line settings are chosen from the row key and all of the row's visible values; a null
		// font falls back to the table font.
		String[] vls = new String[tview.resTb.getColumnCount()];
		for (int i = 0; i < vls.length; i++)
			vls[i] = (String)tview.resTb.getValueAt(row, i);
		LineSettings ls = lsm.getLineSettings((String)tview.keysTb.getValueAt(row, 0), vls);
		component.setFont(ls.getFont() != null? ls.getFont() : table.getFont() );
		
		// Spell check is deferred so it runs after the table has placed the returned component.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				analize();
			}
		});
		return component;
	}
	
	@Override
	public void translationFinished( Translation t ) {
		// Results are stored even if editing has moved on; the popup refresh runs on the event
		// thread and only while the table is still editing and the component has focus.
		results = translation.getResults();
		if (results != null && results.length > 0) {
			SwingUtilities.invokeLater( new Runnable () {
				@Override
				public void run() {
					if (tview.resTb.isEditing() && component.hasFocus())
						textChanged();
				} } );
		}
	}
	
	@Override
	public void translationCanceled(Translation t) {
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		textChanged();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textChanged();
	}
	
	private void textChanged() {
		
		// Changes made by the autocomplete tool return early, skipping both the popup refresh and
		// the spell check.
		if (autocompleter.isEditedByAutoComplete()) return;

		String[] results = this.results;
		if ( results != null && results.length > 0) {
			ArrayList<String> list = new ArrayList<String>(results.length);
			String text = component.getText().toLowerCase();
			for (int i = 0; i < results.length; i++)
				if (results[i].toLowerCase().startsWith(text))
					list.add(results[i]);
			if (list.size() > 0) 
				showPopup( list.toArray( new String[list.size()] ) );
			else
				hidePopup();
		}
		else hidePopup();
		analize();
	}
	
	private void analize() {
		spellchecker.analize();
	}
	
	private void showPopup(String[] vals) {
		// Each refresh builds a new popup after hiding the previous one.
		hidePopup();
		popup = createPopup(vals);
		popup.show();
	}

	@SuppressWarnings("unchecked")
	private Popup createPopup( String[] values ) {
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (int i = 0; values != null && i < values.length; i++)
			model.addElement(values[i]);			
		list.setModel(model);
		// Width is the larger of the editor width and the list width plus 4; height is the list
		// height plus 4, capped at 200 so longer lists scroll. A 150×340 list under a 120-wide
		// field gives 154×200.
		scroll.setPreferredSize(new Dimension(Math.max(component.getWidth(), list.getPreferredSize().width + 4),
				Math.min(list.getPreferredSize().height + 4, 200)));
		// Preselects the first entry so Enter accepts it without using the arrow keys.
		if (model.size() > 0) list.setSelectedIndex(0);
		// Positioned in screen coordinates directly below the text component.
		return PopupFactory.getSharedInstance().getPopup( component, scroll,
				component.getLocationOnScreen().x, component.getLocationOnScreen().y + component.getHeight() );
	}
	
	@SuppressWarnings("unchecked")
	private void hidePopup() {
		if (popup != null) {
			popup.hide();
			list.setModel(new DefaultListModel<String>());
			// Clearing popup makes the key actions ignore Up, Down and Enter's list selection
			// until suggestions are shown again.
			popup = null;
		}
	}

	private void cancelTranslation() {
		if (translation != null) {
			// An interrupted cancel is ignored, and the reference is dropped either way.
			try { translation.cancel(); } catch (InterruptedException e) {}
			translation = null;
		}
	}
	
	@Override
	public String getEditingColumnKey() {
		return (String)tview.keysTb.getValueAt(tview.resTb.getEditingRow(), 0);
	}
	
	@Override
	public Locale getEditingColumnLocale() {
		// Converts the stored view column to its model column; model column 1 stays the default
		// language, and columns above 1 map to locales.get(index - 2).
		int index = tview.resTb.getColumnModel().getColumn(editingColumn).getModelIndex();
		Locale locale = Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
		ResourceModel model = frame.getModel();
		if (index > 1)
			locale = (Locale)model.getLocales().get(index - 2);
		return locale;
	}
}
