/*
 * Runs a modal spell-check dialog over a series of texts taken from a DataProvider, stopping at
 * each word the frame's spell checker rejects so the user can replace or ignore it. start() drives
 * the loop: when the current tokenizer is exhausted it fetches the next text, optionally turns
 * HTML into plain text plus change points that are drawn as overlines, and then asks nextBadWord
 * for the next rejected word. The buttons either record the word as ignored or replace it; a
 * replacement is pushed back to the provider and start() resumes. currentText, worder, offset and
 * badWord are shared between start and the handlers, so a provider must be set and start must have
 * run before any button is used. Every close path saves the spell checker's ignore list to a file
 * and disposes the dialog.
 */
package draderel.view;

import gui.PullDownButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import draderel.JPRManagerLauncher;
import draderel.actions.InsertCharAction;
import draderel.model.HtmlConverterManager;
import draderel.model.WordTokenizer;

/**
 * 
 *  Encapsulates logic for spell check dialog
 */
public class SpellCheckForm extends JDialog {

  /**
   * Parent frame; it also supplies the spell checker, the HTML converter and the insert-char
   * actions used below.
   */
  DradeRelFrame frame;           

  private JLabel localeLb;
  /**
   * Read-only pane that shows the current text with the bad word highlighted and HTML change
   * points overlined.
   */
  private JTextPane textTp;
  private JList choiceLt;             // choices for substitution
  private JTextField selChoiceTf;
  private JButton changeBt;
  private PullDownButton ignoreBt;
  private JButton closeBt;
  private JProgressBar progressPb;

  /**
   * Must be set through setDataProvider before start is called, since start and the handlers
   * dereference it.
   */
  DataProvider provider;                
  /**
   * Tokenizer over currentText; it is set to null once a text holds no more bad words.
   */
  private WordTokenizer worder;

  /**
   * Plain text being checked; null means the next text must be fetched, and it stays null once the
   * provider runs out.
   */
  private String currentText;
  /**
   * Set when currentText is a newly fetched text that the pane has not shown yet, so badWordFound
   * reloads the pane only then and not on every bad word.
   */
  private boolean textChanged;

  /**
   * Points taken from the converter's change points; paintComponent uses x as the start offset and
   * y as the length of each overline.
   */
  ArrayList htmlHighlights = new ArrayList();
     
  private SimpleAttributeSet attrSet;
  private SimpleAttributeSet stdAttrSet;

  /**
   * The word currently shown as bad; the ignore and change actions read it.
   */
  String badWord;
  /**
   * Example: replacing "teh" (3) with "then" (4) adds 1, so later tokenizer positions, which count
   * in the text as first tokenized, still land on the right place in the pane.
   */
  private int offset; // shift of word positions caused by replacements
          // made in the current text
  private HashSet ignoreWords;    

/**
 * Initializes a newly created <code>SpellCheckForm</code> object
 * @param frame the parent frame
 */  
  public SpellCheckForm(DradeRelFrame frame) {
    // getText is static because it is called here, before the instance exists.
    super(frame , getText("title") , true); // dialog is modal

    this.frame = frame;

    // Holds lowercased words skipped by the plain Ignore click; it lasts only as long as this
    // dialog, unlike the spell checker's own ignore lists.
    ignoreWords = new HashSet();

    // Must come after the frame is stored, because it reads the frame's insert-char actions, and
    // before the listeners below, because it creates the buttons.
    initComponent();

    /* closing on escape*/
    getRootPane().registerKeyboardAction(
      new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeRequested();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The default close operation is DO_NOTHING_ON_CLOSE, so closing the window goes through
    // closeRequested and the ignore list is saved here too.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeRequested();
      }
    });

    // One handler serves the buttons, the suggestion list and the replacement field's document.
    MyEventHandler handler = new MyEventHandler();

    closeBt.addActionListener(handler);
    ignoreBt.addActionListener(handler);
    changeBt.addActionListener(handler);

    choiceLt.addListSelectionListener(handler);
    selChoiceTf.getDocument().addDocumentListener(handler);
  }

/**
 * Sets a data provider
 * @param provider the data provider
 */  
  public void setDataProvider(DataProvider provider) {
    this.provider = provider;
    // Shows the provider's locale name with the icon ViewUtil gives for that locale.
    localeLb.setText(provider.getLocaleName());
    localeLb.setIcon(ViewUtil.getImageIcon(provider.getLocale()));
  }

/**
 * Starts a spell check
 */  
  public void start() {
    // Shows a wait cursor while it loops over texts until a bad word is shown or the provider has
    // no more text.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      while (true) {
        // Short-circuit order matters: on the first call currentText is null, so the null
        // tokenizer is never touched.
        if (currentText == null || !worder.hasMoreWords()) {
          currentText = provider.getNext();

          // Cleared even when the provider returns null, so no stale overlines stay painted.
          htmlHighlights.clear();

          // The converter yields the plain text to check and the change points that mark where
          // HTML was converted.
          if (currentText != null && provider.isHtmlConverterEnabled()) {
            HtmlConverterManager.ConversionInfo info =frame.getHtmlConverter().reverseConvertFull(currentText);                  
            htmlHighlights.addAll(info.getChangePoints());
            currentText = info.getResult();
          }

          // Positions of a new text start fresh, so the replacement shift must not carry over.
          offset = 0;
          // Progress is treated as a fraction: 0.25 becomes 25 on the 0 to 100 bar.
          progressPb.setValue((int) (100 * provider.getProgress()));

          // Leaving the loop with currentText null makes the code after it show the end message
          // and close.
          if (currentText == null)
            break;

          // Tells badWordFound to load this new text into the pane.
          textChanged = true;
          worder = frame.getSpellChecker().getWordTokenizer(currentText , provider.getLocale());
        }

        // On a hit the loop stops and the dialog waits; the next button action calls start again
        // and continues from the tokenizer's current place.
        if ((badWord = nextBadWord()) != null) {
          badWordFound(badWord);
          break;
        } 
        // no bad word left in this text, continue with the next one
        currentText = null;
        worder = null;
      }
    } catch (IOException ex) {
      Logger.getLogger(SpellCheckForm.class.getName()).log(Level.SEVERE , ex.getMessage() ,ex);
      JPRManagerLauncher.getMessageHandler().showMessage(frame , "mess.error.unknown" , new Object[] {ex.getMessage() , ex});           
    } finally {
      setCursor(null);
    }
    // Only true when the provider is exhausted, since finding a bad word leaves currentText set.
    if (currentText == null) {
      JPRManagerLauncher.getMessageHandler().showMessage(frame , "mess.spellCheck.end");
      closeRequested();
    }

  }

/**
 * Gets a constant by its key
 * @param key key of the constant
 * @return the constant
 */  
  private static String getText(String key) {
    // All keys of this dialog share the "form.spellCheck." prefix.
    return JPRManagerLauncher.getResourceData().getText("form.spellCheck." + key);
  }

/**
 * Shows a bad word in the text
 * @param word bad word
 */  
  private void badWordFound(String word) {
    // Keeps the pane's existing content when the bad word is in the same text, so only the styles
    // below change.
    if (textChanged) {
      textTp.setText(currentText);
      textChanged = false;
    }  

    /* reset the whole text to the standard style */
    ((DefaultStyledDocument)textTp.getDocument()).setCharacterAttributes(
      0, currentText.length() , stdAttrSet, true);

    // The tokenizer's position counts in the text as tokenized; adding offset maps it into the
    // pane's possibly edited text.
    int start = worder.getWordPosition() + offset ;

    textTp.setCaretPosition(start);
    ((DefaultStyledDocument)textTp.getDocument()).setCharacterAttributes(
      start, word.length() , attrSet, true);

    try {
      // Makes up to 80 characters of context on each side visible: a 5-letter word at 500 gives a
      // view from 420 to 585, clamped to 0 and the text length.
      Rectangle rect = textTp.modelToView(Math.min(start + word.length() + 80, currentText.length()));

      Rectangle2D rect2d = textTp.modelToView(Math.max(0 , start - 80)).createUnion(rect);

      textTp.scrollRectToVisible(rect2d.getBounds());

    } catch (BadLocationException ex) {
      Logger.getLogger(SpellCheckForm.class.getName()).log(Level.SEVERE , ex.getMessage(), ex);
      JPRManagerLauncher.getMessageHandler().showMessage(frame , "mess.error.unknown" , new Object[] {ex.getMessage() , ex});           
    }

    // Asks for at most 30 suggestions; a null result is treated as none.
    String [] choices = frame.getSpellChecker().suggestSimilar(word , provider.getLocale() , 30);

    // set possible changes
    DefaultListModel lm = new DefaultListModel();

    for (int i = 0 ; choices != null && i < choices.length ; i++)
      lm.addElement(choices[i]);

    // The first suggestion is put in the replacement field as the default choice.
    if (choices != null && choices.length > 0)
      selChoiceTf.setText(choices[0]);

    choiceLt.setModel(lm);
  }

/**
 * Finds next bad word
 * @return the word.
 */  
  private String nextBadWord() throws IOException {
    // Advances the tokenizer until a word is neither in the session ignore set nor accepted by the
    // spell checker, returning null when the text is used up; the tokenizer is left at the
    // returned word, so getWordPosition refers to it.
    String word;
    String bad = null;

    while (bad == null && worder.hasMoreWords()) {

      word = worder.nextWord();

      // skip ignored words
      if (ignoreWords.contains(word.toLowerCase(provider.getLocale())))
        continue;

      // skip good words
      if (frame.getSpellChecker().isGood(word , provider.getLocale()))
        continue;

      bad = word;
    }
    return bad;
  }

/**
 * Actions when form was closed
 */  
  final void closeRequested() {

    {
      try {
        // The list is written to wordsToIgnore.xml, resolved against the working directory.
        FileOutputStream os = new FileOutputStream("wordsToIgnore.xml");
        try {
          frame.getSpellChecker().saveWordsToIgnore(os);
        } finally {
          // Closing in finally releases the file even when saving fails.
          os.close();
        }
      } catch(IOException ex) {
        // A failed save is reported, and the dialog is still disposed below.
        JPRManagerLauncher.getMessageHandler().showMessage(this, "mess.spellCheck.saveError", new Object[] {ex.getMessage()} ,ex);          
      }
    }
    dispose();
  }

/**
 * Initializes form components
 */  
  private void initComponent() {
    // Lets the window listener route every close through closeRequested.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    localeLb = new JLabel(" ");

    // Paints the normal text first, then an overline for each change point from x to x + y - 1; a
    // point at x = 10 with y = 3 marks characters 10 to 12.
    textTp = new JTextPane(new DefaultStyledDocument()) {
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        try {
          for (int i = 0 ; i < htmlHighlights.size() ; i++) {

            Point point = (Point) htmlHighlights.get(i);
            ViewUtil.paintAboveline(g , this , point.x , point.x + point.y - 1);
          }          
        } catch (BadLocationException ex) {
          ex.printStackTrace();
        } 
                    
      }
    };

    choiceLt = new JList();
    choiceLt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    selChoiceTf = new JTextField(15);

    changeBt = new JButton(getText("changeBt"));
    // Stays disabled until the replacement field holds text.
    changeBt.setEnabled(false);

    // A click on the button itself is handled by MyEventHandler as a session ignore; the actions
    // below are its pull-down choices.
    ignoreBt = new PullDownButton(getText("ignoreBt"));
    ignoreBt.setMargin(changeBt.getMargin());

    // fill ignore bt list
    ArrayList tmp = new ArrayList();

    // Moves on without recording the word, so the same word is flagged again where it next occurs.
    tmp.add(new AbstractAction(getText("ignoreOnce")) {
      public void actionPerformed(ActionEvent e) {
        start();
      }});

    // Tells the spell checker to ignore the word for the current locale only.
    tmp.add(new AbstractAction(getText("ignoreLanguage")) {
      public void actionPerformed(ActionEvent e) {
        frame.getSpellChecker().ignoreWord(badWord , provider.getLocale());
        start();
      }});

    // Tells the spell checker to ignore the word with no locale given.
    tmp.add(new AbstractAction(getText("ignoreAlways")) {
      public void actionPerformed(ActionEvent e) {
        frame.getSpellChecker().ignoreWord(badWord);
        start();
      }});

    ignoreBt.setActionList(tmp);

    progressPb = new JProgressBar(0 , 100);
    progressPb.setStringPainted(true); // display a percentage value

    // Red bold marks the bad word; the standard set below restores black plain text across the
    // whole pane.
    attrSet = new SimpleAttributeSet();
    attrSet.addAttribute(StyleConstants.Foreground , Color.RED);
    attrSet.addAttribute(StyleConstants.Bold, Boolean.TRUE);

    stdAttrSet = new SimpleAttributeSet();
    stdAttrSet.addAttribute(StyleConstants.Foreground , Color.BLACK);
    stdAttrSet.addAttribute(StyleConstants.Bold , Boolean.FALSE);

    JPanel pane = (JPanel) this.getContentPane();
    pane.setLayout(new GridBagLayout());
         
    // Grid row counter: post-increment moves to the next row, and the change row's four cells
    // share one value until the Ignore button.
    int pos = 0;

    pane.add(localeLb , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 1.0 , GridBagConstraints.CENTER , GridBagConstraints.NONE
      , new Insets(0 , 0, 0 , 0), 0 , 0));

    pane.add(new JSeparator() , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 1.0 , GridBagConstraints.CENTER , GridBagConstraints.BOTH
      , new Insets(6 , 0, 0 , 0), 0 , 0));

    pane.add(new JLabel(getText("text")) , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 1.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(6 , 0, 0 , 0), 0 , 0));

    textTp.setEditable(false);
    textTp.setPreferredSize(new Dimension(100 , 100));
    textTp.setEditable(false);
    pane.add(new JScrollPane(textTp) , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(5 , 0, 12 , 0), 0 , 0));

    pane.add(new JLabel(getText("changeFor")) , new GridBagConstraints(0, pos , 1, 1
      , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(0 , 0, 0 , 6), 0 , 0));

    pane.add(selChoiceTf , new GridBagConstraints(1, pos , 1, 1
      , 1.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(0 , 0, 0 , 11), 0 , 0));

    pane.add(changeBt , new GridBagConstraints(2, pos , 1, 1
      , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE
      , new Insets(0 , 0, 0 , 5), 0 , 0));

    pane.add(ignoreBt , new GridBagConstraints(3, pos++ , 1, 1
      , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE
      , new Insets(0 , 0, 0 , 0), 0 , 0));

    pane.add(new JLabel(getText("suggestions")) , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(6 , 0, 0 , 0), 0 , 0));

    pane.add(new JScrollPane(choiceLt) , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 1.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(5 , 0, 0 , 0), 0 , 0));

    pane.add(progressPb , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 1.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH
      , new Insets(5 , 0, 0 , 0), 0 , 0));

    // add close button
    closeBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));

    pane.add(closeBt , new GridBagConstraints(0, pos++, GridBagConstraints.REMAINDER, 1
      , 1.0 , 0.0 , GridBagConstraints.EAST , GridBagConstraints.NONE
      , new Insets(17 , 0, 0 , 0), 0 , 0));

    pane.setBorder(BorderFactory.createEmptyBorder(12, 12 , 11, 11));

    // install key actions for insert char actions
    InsertCharAction actions[] = frame.getInsCharActions();

    // Binds each of the frame's insert-char accelerators on the replacement field, so the key
    // inserts its characters there while the field has focus.
    for (int i = 0 ; i < actions.length ; i++)
      selChoiceTf.registerKeyboardAction(new FakeInsertCharAction(this , actions[i].getChar()) , 
                                         (KeyStroke)actions[i].getValue(AbstractAction.ACCELERATOR_KEY) , JComponent.WHEN_FOCUSED);
  }

/**
 * <code>DataProvider</code> class interface to provider of data 
 */
  public interface DataProvider {
    /**
     * getNext returns null once no text is left, getProgress is read as a fraction from 0 to 1,
     * and changeValue receives the corrected text, converted back to HTML when the converter is
     * enabled.
     */
    public Locale getLocale();
    public String getLocaleName();

    /**
     * Gets the next document to check
     * @return next document
     */
    public String getNext();

    /**
     * Sets a new text to be checked
     * @param text a new text to be checked
     */
    public void setText(String text);

    /**
     * Gets a progress
     */
    public float getProgress();


    /**
     * Changes the value of the text
     * @param text the value
     */
    public void changeValue(String text);

    /**
     * Indicates if there is registered a HTML converter
     * @return <code>true</code> if <code>HtmlConverter</code>
     * is enabled
     */
    public boolean isHtmlConverterEnabled();

  }
    
/**
 * <code>MyEventHandler</code> handles all basic events
 */
  private class MyEventHandler implements ActionListener , ListSelectionListener , DocumentListener {
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == closeBt)
        closeRequested();
      else if (e.getSource() == ignoreBt) {
        // Lowercasing with the provider's locale matches the lookup in nextBadWord, so "Teh" and
        // "teh" are both skipped afterwards.
        ignoreWords.add(badWord.toLowerCase(provider.getLocale()));
        start();               
      } else if (e.getSource() == changeBt) {
        String choice = selChoiceTf.getText();

        // Where the bad word now sits in the pane, after earlier replacements in this text.
        int position = worder.getWordPosition() + offset;

        try {
          ((DefaultStyledDocument) textTp.getDocument()).replace(position, badWord.length(), choice , stdAttrSet);

          // Example: replacing a 5-letter word with a 3-letter one lowers offset by 2.
          offset += choice.length() - badWord.length();
          currentText = textTp.getText(); // sync

          // The provider gets the text back in HTML form when the converter is enabled.
          if (provider.isHtmlConverterEnabled())
            currentText = frame.getHtmlConverter().convert(currentText);

          provider.changeValue(currentText);

          // Converts again so the pane and currentText hold plain text and the overlines match the
          // new HTML.
          if (provider.isHtmlConverterEnabled()) {
            htmlHighlights.clear();
            final HtmlConverterManager.ConversionInfo info = frame.getHtmlConverter().reverseConvertFull(currentText);                  

            htmlHighlights.addAll(info.getChangePoints());
            currentText = info.getResult();

            textTp.setText(currentText);
          }

          // start runs after this event is handled, not inside it.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              start();               
            }});                  
        } catch (BadLocationException ex) {
          Logger.getLogger(SpellCheckForm.class.getName()).log(Level.SEVERE , ex.getMessage() ,ex);
          JPRManagerLauncher.getMessageHandler().showMessage(frame , "mess.error.unknown" , new Object[] {ex.getMessage() , ex});           
        }
      }

    }
        
    /**
     * Selecting a suggestion copies it into the field; losing the selection empties the field.
     */
    public void valueChanged(ListSelectionEvent e) {
      String sel = (String) choiceLt.getSelectedValue();

      if (sel == null)
        selChoiceTf.setText("");
      else
        selChoiceTf.setText(sel);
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
     * Replacing with an empty string is not offered: the button is enabled only while the field
     * has text.
     */
    private void textChanged() {
      changeBt.setEnabled(selChoiceTf.getText().length() > 0);
    }                    
         
  }

/**
 * <code>FakeInsertCharAction</code> is a action used for inserting
 * character into bad word.
 */
  private static class FakeInsertCharAction extends AbstractAction {
    /**
     * Inserts its characters into the replacement field, not into the frame's focused component.
     */
    private String chars;
    private final SpellCheckForm form;
      
    public FakeInsertCharAction(SpellCheckForm form, String chars) {
      this.form = form;
      this.chars = chars;
    }
      
    public void actionPerformed(ActionEvent e) {
      form.frame.insertChar(chars , form.selChoiceTf);
    }

  }
}
