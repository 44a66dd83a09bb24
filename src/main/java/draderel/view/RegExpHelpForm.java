/*
 * Shows a help page on regular expressions in a modal dialog. The constructor builds a read-only
 * HTML pane and loads into it a class-path resource whose path comes from localized text. An
 * activated link loads its target into the same pane and scrolls to the named anchor. Hovering
 * over a link shows its URL in a label beside the Close button, and either Escape or Close
 * disposes the dialog.
 */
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
import javax.swing.JDialog;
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

public class RegExpHelpForm extends JDialog {

  private JLabel hyperlinkLb;
  private JTextPane textPn;

  /**
   * The page name is looked up as localized text, then resolved through the class loader as a
   * class-path resource.
   */
  public RegExpHelpForm(final DradeRelFrame owner) {
    super(owner, JPRManagerLauncher.getResourceData().getText(
        "form.regExpHelp.title"), true);
    initComponent();
    openURL(this
        .getClass()
        .getClassLoader()
        .getResource(
            JPRManagerLauncher.getResourceData().getText(
                "form.regExpHelp.page")));
  }

  /**
   * At least 700×600 pixels, or larger if the content asks for more.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension result = super.getPreferredSize();
    result.width = Math.max(result.width, 700);
    result.height = Math.max(result.height, 600);
    return result;
  }

  /**
   * A load failure is reported through the message handler, with the URL as the message argument,
   * instead of being thrown.
   */
  private void openURL(final URL url) {
    try {
      textPn.setPage(url);
    } catch (IOException ex) {
      JPRManagerLauncher.getMessageHandler().showMessage(this,
          "mess.error.openUrl", new Object[] { url }, ex);
    }
  }

  private void initComponent() {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    textPn = new JTextPane();
    textPn.setContentType("text/html");
    textPn.setEditable(false);
    textPn.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(final HyperlinkEvent evt) {
        // Frame links go to the document, so only the targeted frame changes.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          if (evt instanceof HTMLFrameHyperlinkEvent) {
            ((HTMLDocument) textPn.getDocument())
                .processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) evt);
          } else {
            HTMLDocument doc = (HTMLDocument) textPn.getDocument();
            openURL(evt.getURL());
            // A fragment in the link is looked up as an element of the pane's document. The caret
            // goes just past that element's end, and a rectangle as tall as the pane is scrolled
            // into view, which brings the target near the top instead of only to the bottom edge.
            String ref = evt.getURL().getRef();
            if (ref != null && doc.getElement(ref) != null) {
              int pos = doc.getElement(ref).getEndOffset() + 1;
              textPn.setCaretPosition(pos);
              try {
                Rectangle rect = textPn.modelToView(pos);
                rect.height = textPn.getHeight();
                textPn.scrollRectToVisible(rect);
              } catch (BadLocationException ex) {
                Logger.getLogger(RegExpHelpForm.class.getName()).log(
                    Level.SEVERE, "Unable to scroll lo reference", ex);
              }
            }
          }
        } else if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {
          // The status label shows the hovered link's URL and is cleared on exit.
          hyperlinkLb.setText(evt.getURL().toString());
        } else if (evt.getEventType() == HyperlinkEvent.EventType.EXITED) {
          hyperlinkLb.setText("");
        }
      }
    });
    // Starts at the top of the content.
    textPn.setCaretPosition(0);
    JScrollPane sp = new JScrollPane(textPn);
    sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createEmptyBorder(12, 12, 12, 11), sp.getBorder()));
    getContentPane().add(sp, BorderLayout.CENTER);
    getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
    // Escape closes the dialog from any focused component in the window.
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        RegExpHelpForm.this.dispose();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Horizontal glue pushes the Close button to the right and leaves the link label on the left.
   */
  private Component createButtonPn() {
    Box buttonPn = Box.createHorizontalBox();
    hyperlinkLb = new JLabel();
    buttonPn.add(hyperlinkLb);
    buttonPn.add(Box.createHorizontalGlue());
    JButton okBt =
        new JButton(JPRManagerLauncher.getResourceData().getText(
            "form.close"));
    okBt.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        RegExpHelpForm.this.dispose();
      }
    });
    buttonPn.add(okBt);
    buttonPn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 11));
    // Pressing Enter also closes the dialog.
    getRootPane().setDefaultButton(okBt);
    return buttonPn;
  }

}
