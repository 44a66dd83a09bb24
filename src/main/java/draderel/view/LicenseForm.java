/*
 * Shows a modal dialog with the license text read from the classpath resource licenses/LICENSE and
 * records whether the user accepted it. The constructor builds the text pane and the two buttons,
 * then registers one handler for the window and both buttons. The accept button stores ACCEPT. The
 * reject button and the window close button both go through reject() and store REJECT. Each path
 * disposes the dialog, and callers read getResult() once the dialog has closed.
 */
package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import draderel.JPRManagerLauncher;

public class LicenseForm extends JDialog
{
  public final static int REJECT = 0;
  
  public final static int ACCEPT = 1;
  
  /**
   * Starts at 0, which equals REJECT, so a dialog disposed without any handler running reports a
   * rejection.
   */
  private int result;

  // Widgets
  private JTextPane licenseTp;
  private JButton  acceptBt;
  private JButton  rejectBt;

  
  
  /**
   * Constructor.
   */
  public LicenseForm() throws IOException
  {
    // DIALOG
    setTitle(getI18nText("title"));
    // Being modal, showing the dialog blocks the caller until a handler disposes it, so
    // getResult() can be read right afterwards.
    setModal(true);
    
    // COMPONENTS
    initComponent();
  }
  
  
  
  /**
   * Get result.
   * @return A REJECT or ACCEPT integer.
   */
  public int getResult()
  {
    return result;
  }
  
  
  
  /**
   * Get an i18n text.
   * @param key The text to get.
   * @return The i18n string
   */
  private String getI18nText(String key)
  {
    // Keys get the prefix form.license., so "title" looks up form.license.title in the launcher's
    // resource data.
    return JPRManagerLauncher.getResourceData().getText("form.license."+key);
  }
  
  
  
  /**
   * Init all components.
   */
  private void initComponent() throws IOException
  {
    // DIALOG
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    // CENTER
    getContentPane().add(createCenterPn(), BorderLayout.CENTER);
    
    // SOUTH
    getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
    
    // EVENTS
    MyEventHandler handler = new MyEventHandler(this);
    // The default close operation does nothing, so this listener is what turns the window close
    // button into a rejection.
    this.addWindowListener(handler);
    acceptBt.addActionListener(handler);
    rejectBt.addActionListener(handler);
  }
  
  
  
  /**
   * Create the center panel.
   * @return The center panel component.
   */
  private Component createCenterPn() throws IOException
  {
    JPanel result = new JPanel(new BorderLayout());
    
    // TEXT PANE LICENSE
    licenseTp = new JTextPane();
    // The path is resolved through the class loader, so it is relative to the classpath root and
    // not to this package; an IOException while reading propagates out of the constructor.
    licenseTp.read(getClass().getClassLoader().getResourceAsStream("licenses/LICENSE"), "text");
    licenseTp.setEditable(false);
    // Putting the caret at offset 0 keeps the visible part of the scroll pane at the start of the
    // license.
    licenseTp.setCaretPosition(0);
    
    // Label and scroll
    JLabel lb = new JLabel(getI18nText("read"));
    lb.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
    result.add(lb, BorderLayout.NORTH);
    JScrollPane scroll = new JScrollPane(licenseTp);
    Dimension dim = scroll.getPreferredSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    dim.width += 30;
    // The width gains 30 pixels and the height is capped at half the screen; with a
    // 1080-pixel-high screen, a text wanting 3000 pixels gets a 540-pixel viewport and scrolls.
    dim.height = Math.min(dim.height, screen.height/2);
    scroll.setPreferredSize(dim);
    result.add(scroll, BorderLayout.CENTER);
    
    result.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
    return result;
  }
  
  
  
  /**
   * Create the south panel.
   * @return The south panel component.
   */
  private Component createButtonPn()
  {
    // BUTTONS
    acceptBt = new JButton(getI18nText("accept"));
    rejectBt = new JButton(getI18nText("reject"));
    
    JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    result.add(acceptBt);
    result.add(rejectBt);
    result.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
    return result;
  }
  
  
  
  /**
   * Reject.
   */
  private void reject()
  {
    result = REJECT;
    dispose();
  }

  
  
  
  // Events
  private static class MyEventHandler extends WindowAdapter implements ActionListener
  {
    private final LicenseForm form;
    
    
    
    private MyEventHandler(LicenseForm form)
    {
      this.form = form;
    }
    
    
    
    public void windowClosing(WindowEvent e)
    {
      form.reject();
    }
    
    
    
    public void actionPerformed(ActionEvent e)
    {
      // Reject button
      if (e.getSource() == form.rejectBt)
      {
        form.reject();
      }
      
      // Accept button
      else if (e.getSource() == form.acceptBt)
      {
        form.result = ACCEPT;
        form.dispose();
      }
    }
  }
}
