/*
 * Lets the user type a locale code such as en_US and returns it as a Locale. A list of the
 * runtime's available locales helps, along with reference lists of ISO language and country codes.
 * Picking an available locale writes its code into the text field. Every edit of that field
 * triggers checkLocale, which checks the language and country parts against the ISO code lists and
 * shows a warning or the normal message. It enables OK unless the text has no parts or more than
 * three. OK and cancel set the result to 1 or 0 and dispose the dialog, after which the code is
 * read with getSelectedLocale.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;

public class NewLocaleForm extends OkCancelDialog
{
  // Parent frame
  private DradeRelFrame frame;
  
  // List of available locales
  private JComboBox localeCb;
  
  // List of iso languages
  private JComboBox isoLangCb;
  
  // List of iso countries
  private JComboBox isoCountryCb;
  
  // New locale text field
  JTextField localeTf;
  
  // Message label
  private JLabel messageLb;

  // Buttons
  private JButton okBt;
  private JButton cancelBt;
  
  // Images
  private Icon warningIcon;
  
  // List of iso countries and languages
  private ArrayList countries;
  /**
   * These are copies of the ISO code arrays, searched with contains by checkLocale. The match is
   * case-sensitive, so a language typed as "EN" is not found among the lowercase ISO language
   * codes.
   */
  private ArrayList languages;
  
  
  
  /**
   * Constructor.
   * @param frame The parent frame.
   */
  public NewLocaleForm(DradeRelFrame frame)
  {
    super(frame, JPRManagerLauncher.getResourceData().getText("form.newLocale.title"), true);
    this.frame = frame;
    
    // IMAGES
    warningIcon = JPRManagerLauncher.getResourceData().getIcon("form.newLocale.warning.icon");
    
    // ISO CODES
    countries = new ArrayList(Arrays.asList(Locale.getISOCountries()));
    languages = new ArrayList(Arrays.asList(Locale.getISOLanguages()));
    
    // COMPONENTS
    initComponent();
    // pack() must follow initComponent so that the preferred sizes of all panels are known; the
    // dialog is then placed relative to the parent frame.
    pack();
    setLocationRelativeTo(frame);
  }
  
  
  
  /**
   * Get the selected locale.
   * @return The selected locale.
   */
  public Locale getSelectedLocale()
  {
    // Splits the text on underscores, and StringTokenizer skips empty parts, so "de__X" yields de
    // and X, with X taken as the country. Tokens after the third are ignored, and a text with no
    // token makes the first nextToken throw NoSuchElementException.
    String str  = localeTf.getText();
    
    // Tokenize
    StringTokenizer st = new StringTokenizer(str, "_");
    
    // Language
    String language = st.nextToken();
    
    // Has more tokens
    if (st.hasMoreTokens())
    {
      // Country
      String country = st.nextToken();
      
      // Has more tokens...
      if (st.hasMoreTokens())
      {
        // Variant
        String variant = st.nextToken();
        return new Locale(language, country, variant);
      }
      else
      {
        // Locale with country
        return new Locale(language, country);
      }
    }
    else
    {
      // Locale with language only
      return new Locale(language);
    }
  }
  
  
  
  /**
   * Set the selected locale.
   * @param locale The selected locale.
   */
  public void setSelectedLocale(Locale locale)
  {
    // Writes Locale.toString() into the field; the document listener then re-runs checkLocale on
    // the new text.
    localeTf.setText(locale.toString());
  }
  
  
  
  /**
   * Init all components.
   */
  private void initComponent()
  {
    // DIALOG
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    
    // MAIN PANEL
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    
    // LOCALE GROUP
    getContentPane().add(createCenterPn());
    
    // BUTTON PANEL
    getContentPane().add(createButtonsPn());
    
    // MESSAGE PANEL
    getContentPane().add(createMessagePn());
    
    // EVENTS
    MyEventHandler handler = new MyEventHandler();
    // Listeners are attached only after all three panels exist, because checkLocale touches okBt
    // and messageLb. The ISO combo boxes get no listener, since they only display codes.
    localeCb.addActionListener(handler);
    okBt.addActionListener(handler);
    cancelBt.addActionListener(handler);
    localeTf.getDocument().addDocumentListener(handler);
    // Pressing Enter activates OK through the default button while checkLocale leaves it enabled.
    getRootPane().setDefaultButton(okBt);
    // Focus starts in the text field rather than on the first combo box.
    this.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy()
    {
      public Component getInitialComponent(Window window)
      {
        return localeTf;
      }
    });
    // Sets the initial state: the field is still empty, so OK stays disabled and the plain message
    // shows.
    checkLocale();
  }
  
  
  
  /**
   * Check the locale view.
   */
  private void checkLocale()
  {
    // Get locale
    String str = localeTf.getText();
    ResourceBundle bundle = null;
    Locale locale = null;
    // Tokenize
    StringTokenizer st = new StringTokenizer(str, "_");
    
    // Has more tokens?
    if (st.hasMoreTokens())
    {
      // Language
      String language = st.nextToken();
      // An unknown language only adds a warning. Control still reaches okBt.setEnabled(true)
      // below, so OK stays usable.
      if (!languages.contains(language))
      {
        messageLb.setIcon(warningIcon);
        messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.warning.language"));
      }
      
      else if (st.hasMoreTokens())
      {
        String country = st.nextToken();
        // An unknown country behaves the same way: a country code absent from the list shows the
        // country warning yet enables OK, while "fr_CA" passes both lists and shows the plain
        // message.
        if (!countries.contains(country))
        {
          messageLb.setIcon(warningIcon);
          messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.warning.country"));
        }
        
        else if (st.hasMoreTokens())
        {
          // Variant
          st.nextToken();
          // The variant is not checked against any list; only the absence of a fourth part
          // matters.
          if (!st.hasMoreTokens())
          {
            messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.message"));
            messageLb.setIcon(null);
          }
          else
          {
            // More tokens than language_COUNTRY_variant
            okBt.setEnabled(false);
            messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.message"));
            messageLb.setIcon(null);
            // Returning early keeps the okBt.setEnabled(true) below from re-enabling OK for input
            // like a_b_c_d.
            return;
          }
        }
        else
        {
          // Locale with language and country only
          messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.message"));
          messageLb.setIcon(null);
        }
      }
      else
      {
        // Locale with language only
        messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.message"));
        messageLb.setIcon(null);
      }
      
      // Enable ok
      okBt.setEnabled(true);
    }
    else
    {
      // With no token at all, as with an empty field or one holding only underscores, OK is
      // disabled.
      okBt.setEnabled(false);
      messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.newLocale.message"));
      messageLb.setIcon(null);
    }
  }
  
  
  
  /**
   * Create the message panel.
   * @return The message panel.
   */
  private Component createMessagePn()
  {
    JPanel result = new JPanel(new BorderLayout());
    // Starting with a single space gives the label one line of height before the first check fills
    // it.
    messageLb = new JLabel(" ");
    messageLb.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
    result.add(messageLb);
    result.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
    return result;
  }
  
  
  
  /**
   * Create the center panel.
   * @return The center panel.
   */
  private Component createCenterPn()
  {
    // COMPONENT
    JPanel result = new JPanel(new BorderLayout());
    
    // LOCALE CB
    Locale[] locales = Locale.getAvailableLocales();
    // Available locales are sorted by display name in the application locale, using a Collator for
    // the default locale, so names compare by language rules rather than by char code.
    ArrayList list = new ArrayList(Arrays.asList(locales));
    
    // SORT
    Collections.sort(list, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        return Collator.getInstance().compare(
          ((Locale)o1).getDisplayName(JPRManagerLauncher.getLocale()),
          ((Locale)o2).getDisplayName(JPRManagerLauncher.getLocale()));
      }
    });

    // LOCALE COMBO BOX
    localeCb = new JComboBox(list.toArray());
    localeCb.setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Object obj = value;
        
        if (value != null)
        {
          // Shows the localized display name instead of Locale.toString(); a null value, as with
          // no selection, is passed through unchanged.
          obj = ((Locale)value).getDisplayName(JPRManagerLauncher.getLocale());
        }
        
        return super.getListCellRendererComponent(list, obj, index, isSelected, cellHasFocus);
      }
    });
    // Panel to hold cb and label
    JPanel cbPn = new JPanel(new BorderLayout());
    // Label
    JLabel label = new JLabel(JPRManagerLauncher.getResourceData().getText("form.newLocale.available"));
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
    // Add
    cbPn.add(label, BorderLayout.WEST);
    cbPn.add(localeCb, BorderLayout.CENTER);
    result.add(cbPn, BorderLayout.NORTH);
    
    // LOCALE TEXT FIELD
    JPanel localePn = new JPanel(new BorderLayout());
    // Label
    label = new JLabel(JPRManagerLauncher.getResourceData().getText("form.newLocale.locale"));
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
    localePn.add(label, BorderLayout.WEST);
    localePn.setBorder(BorderFactory.createEmptyBorder(11, 0, 5, 0));
    // Text field
    localeTf = new JTextField(20);
    localePn.add(localeTf, BorderLayout.CENTER);
    result.add(localePn, BorderLayout.SOUTH);
    
    // ISO CODES PANEL
    Box isoPn = Box.createHorizontalBox();
    // Label
    label = new JLabel(JPRManagerLauncher.getResourceData().getText("form.newLocale.isoLangs"));
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
    isoPn.add(label);
    // LANGUAGE ISO CODES
    String[] isoLangs = Locale.getISOLanguages();
    // Locales
    ArrayList isoLangList = new ArrayList();
    for (int i = 0; i < isoLangs.length; i++)
    {
      // Each ISO language code becomes a language-only Locale, so the combo can sort by, and show,
      // its display language in the default locale.
      isoLangList.add(new Locale(isoLangs[i]));
    }
    // Sort
    Collections.sort(isoLangList, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        return Collator.getInstance().compare(
          ((Locale)o1).getDisplayLanguage(),
          ((Locale)o2).getDisplayLanguage());
      }
    });
    // Combo box
    isoLangCb = new JComboBox(isoLangList.toArray());
    isoLangCb.setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Locale
        Locale locale = (Locale)value;
        // Label
        String obj = null;
        if (value != null)
        {
          // The code fr, for example, renders as its display language followed by " - fr".
          obj = locale.getDisplayLanguage()+" - "+locale.getLanguage();
        }
        return super.getListCellRendererComponent(list, obj, index, isSelected, cellHasFocus);
      }
    });
    isoPn.add(isoLangCb);
    
    // Label
    label = new JLabel(JPRManagerLauncher.getResourceData().getText("form.newLocale.isoCouns"));
    label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 6));
    isoPn.add(label);
    // COUNTRIES ISO CODES
    String[] isoCouns = Locale.getISOCountries();
    // Locales
    ArrayList isoCounList = new ArrayList(isoCouns.length);
    for (int i = 0; i < isoCouns.length; i++)
    {
      // An empty language with the country code gives a country-only Locale, used just for
      // getDisplayCountry and getCountry.
      isoCounList.add(new Locale("", isoCouns[i]));
    }
    // Sort
    Collections.sort(isoCounList, new Comparator()
      {
        public int compare(Object o1, Object o2)
        {
          return Collator.getInstance().compare(
            ((Locale)o1).getDisplayCountry(),
            ((Locale)o2).getDisplayCountry());
        }
      });
    // Combo box
    isoCountryCb = new JComboBox(isoCounList.toArray());
    isoCountryCb.setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Locale
        Locale locale = (Locale)value;
        // Label
        String obj = null;
        if (value != null)
        {
          obj = locale.getDisplayCountry()+" - "+locale.getCountry();
        }
        return super.getListCellRendererComponent(list, obj, index, isSelected, cellHasFocus);
      }
    });
    isoPn.add(isoCountryCb);
    // Add
    isoPn.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    result.add(isoPn, BorderLayout.CENTER);
    
    // RETURN
    result.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
    return result;
  }
  
  
  
  /**
   * Create the buttons panel.
   * @return The buttons panel.
   */
  private Component createButtonsPn()
  {
    // BUTTONS
    JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    result.add(okBt);
    result.add(cancelBt);
    // OK starts disabled, and checkLocale later decides whether it may be pressed.
    okBt.setEnabled(false);
    result.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
    return result;
  }
  
  
  
  // EVENTS
  private class MyEventHandler implements ActionListener, DocumentListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      if (ae.getSource()==cancelBt)
      {
        // Cancel stores result 0 and OK below stores 1, and each then disposes the dialog.
        setResult(0);
        dispose();
      }
      else if (ae.getSource()==okBt)
      {
        setResult(1);
        dispose();
      }
      else if (ae.getSource()==localeCb)
      {
        // A null selection leaves the text field untouched.
        if (localeCb.getSelectedItem()!=null)
        {
          // The text is language, country and variant joined by "_", e.g. "en_US"; a script or
          // extension has no place in a file name. The document listener then re-runs
          // checkLocale.
          Locale l = (Locale)localeCb.getSelectedItem();
          // When the country is empty but a variant exists, the empty country slot is kept, so de
          // with variant X gives "de__X". The tokenizer later collapses it, and checkLocale reads
          // X as a country.
          localeTf.setText(l.getLanguage() + (l.getCountry().length() + l.getVariant().length() > 0 ? "_" + l.getCountry() : "")
            + (l.getVariant().length() > 0 ? "_" + l.getVariant() : ""));
        }
      }
    }
    
    /**
     * All three document callbacks re-run checkLocale, so the message and the OK state follow
     * every insertion, removal or attribute change.
     */
    public void changedUpdate(DocumentEvent e)
    {
      checkLocale();
    }
    
    public void insertUpdate(DocumentEvent e)
    {
      checkLocale();
    }
    
    public void removeUpdate(DocumentEvent e)
    {
      checkLocale();
    }
  }
}
