/*
 * Shows messages as modal option-pane dialogs and turns the clicked button back into a response
 * code. Every showMessage overload ends in the one taking a Message and an argument array: it
 * formats the title, body and details with MessageFormat, makes one button per response name,
 * shows the dialog on the event thread and matches the chosen name against the responses.
 * Registered messages are found by their code; the Throwable overloads add a stack trace as an
 * argument.
 */
package message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Keeps messages by code and shows them as modal dialogs. Returns the chosen response's code, or
 * CLOSED_OPTION.
 */
public class MessageHandler {
  /**
   * Dialog types and result codes are JOptionPane's own values, so they pass to it directly.
   */
  public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

    public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;

    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;

    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

    public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;

    public static final int OK_OPTION = JOptionPane.OK_OPTION;

    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

    public static final int NO_OPTION = JOptionPane.NO_OPTION;

    public static final int YES_OPTION = JOptionPane.YES_OPTION;

    public static final int RETRY_OPTION = 50;

    public static final DefaultResponse OK = new DefaultResponse(OK_OPTION,
            "Ok");

    public static final DefaultResponse CANCEL = new DefaultResponse(
            CANCEL_OPTION, "Cancel");

    public static final DefaultResponse RETRY = new DefaultResponse(
            RETRY_OPTION, "Retry");

    public static final DefaultResponse YES = new DefaultResponse(YES_OPTION,
            "Yes");

    public static final DefaultResponse NO = new DefaultResponse(NO_OPTION,
            "No");

    public static final Response[] OK_RESP = { OK };

    public static final Response[] OK_CANCEL = { OK, CANCEL };

    public static final Response[] YES_NO = { YES, NO };

    /**
     * Messages by code; a later addMessage with the same code replaces the earlier one.
     */
    private final HashMap messages;

    public MessageHandler() {
        messages = new HashMap();
    }

    /**
     * Null for an unknown key, and the key-taking showMessage overloads pass that null on, where
     * reading its responses fails.
     */
    public Message getMessage(String aKey) {
        return (Message) messages.get(aKey);
    }

    /**
     * No arguments, but the texts still go through MessageFormat, so a single quote must be
     * doubled to appear.
     */
    public int showMessage(Component aParentComponent, Message aMessage) {
        return showMessage(aParentComponent, aMessage, new Object[0]);
    }

    /**
     * The message needs at least one response and a default index inside the list, since the
     * initial button is read as tmpNames[getDefaultResponse()].
     */
    public int showMessage(Component aParentComponent, final Message aMessage,
            Object[] aValues) {
        final Object[] tmpNames;
        
        {
            Object[]
                     tmpObjs;
            Response[]
                     tmpResponses = aMessage.getResponses();
            
            tmpNames = new Object[tmpResponses.length];
            {
                
            
                // Blank or null details give a plain formatted string; otherwise the MessageBody
                // panel adds a Details toggle.
                if (aMessage.getDetails() == null || "".equals(aMessage
                    .getDetails().trim())) {
                    tmpObjs = new Object[] { MessageFormat.format(aMessage
                        .getBody(), aValues) };
                } else {
                    tmpObjs = new Object[] { new MessageBody(aMessage, aValues) };
                }
            }
            
            for(int i = 0; i < tmpNames.length; i++) {
	            tmpNames[i] = tmpResponses[i].getName();
    	    }
            
            {
            
        	    // DEFAULT_OPTION with an explicit options array makes the buttons exactly the
        	    // response names, in response order.
        	    final JOptionPane
            	         tmpPane = 
            	    new JOptionPane(
            	        tmpObjs.length == 1 ? tmpObjs[0] : tmpObjs,
            	        aMessage.getType(), JOptionPane.DEFAULT_OPTION,
                    null, tmpNames, tmpNames[aMessage
                        .getDefaultResponse()]);
	            final Component
    	                 tmpParent = aParentComponent;
        	    final Object[]
            	         tmpValues = aValues;

            	Object tmpReturn = null;
        	    
                // On the event thread the modal show blocks until the dialog closes; from any
                // other thread invokeAndWait does the same work there and waits, and getValue is
                // read afterwards in both cases.
                if (SwingUtilities.isEventDispatchThread()) {
                    JDialog
                         tmpMSG = tmpPane.createDialog(
                            tmpParent,
                            MessageFormat.format(aMessage.getTitle(),
                                tmpValues)
                                                   );
                    
                    tmpMSG.show();
                    tmpReturn = tmpPane.getValue();
                    
                } else {
                    try {
                        javax.swing.SwingUtilities.invokeAndWait(
                            new Runnable() {
                                public void run() {
                                    JDialog
                                         tmpMSG = tmpPane.createDialog(
                                            tmpParent,
                                            MessageFormat.format(aMessage
                                                .getTitle(), tmpValues)
                                                                 );
                                    
                                    tmpMSG.show();
                                    
                                }
                            });
                        // Any exception from invokeAndWait leaves tmpReturn null, so the call
                        // reports CLOSED_OPTION.
                        tmpReturn = tmpPane.getValue();
                    } catch (Exception ex) {
                    }
                }
                // The dialog sets a null value when closed from the window frame.
                if (tmpReturn == null) {
                    return CLOSED_OPTION;
                }
            
                // With YES_NO, clicking the second button leaves tmpNames[1] as the value, so the
                // loop returns NO.getCode(); responses with equal names all map to the first one's
                // code.
                for(int i = 0; i < tmpNames.length; i++) {
                    if (tmpReturn.equals(tmpNames[i])) {
                        return tmpResponses[i].getCode();
                    }
                }
                return CLOSED_OPTION;
            }
        }
    }

    public int showMessage(Component aParentComponent, String aKey) {
        return showMessage(aParentComponent, getMessage(aKey));
    }

    public int showMessage(Component aParentComponent, final String aKey,
            Object[] aValues) {
        return showMessage(aParentComponent, getMessage(aKey), aValues);
    }

    /**
     * Prints the trace to standard error, then shows a one-off message not in the map: title is
     * the class name, body {0} is toString() and details {1} the full stack trace, so the Details
     * toggle always appears.
     */
    public int showMessage(Component aParentComponent, Throwable aThrowable) {
        aThrowable.printStackTrace();

        {
            DefaultMessage tmpMSG = new DefaultMessage();
            Object[] tmpValues;
            
            // The texts are format arguments, so braces and quotes in them show as they are.
            tmpMSG.setBody("{0}");
            tmpMSG.setType(JOptionPane.ERROR_MESSAGE);
            tmpMSG.setTitle(aThrowable.getClass().getName());
            {
                StringWriter tmpWriter = new StringWriter();
                PrintWriter tmpPrint = new PrintWriter(tmpWriter);
        
                aThrowable.printStackTrace(tmpPrint);
                tmpPrint.flush();
                tmpPrint.close();
                tmpMSG.setDetails("{1}");
                tmpValues = new Object[] { aThrowable.toString(), tmpWriter.toString() };
            }
        
            tmpMSG.add(OK);
            // OK_OPTION is 0, so the default index picks the single OK button.
            tmpMSG.setDefaultResponse(OK_OPTION);
            return showMessage(aParentComponent, tmpMSG, tmpValues);
        }
    }

    public int showMessage(Component aParentComponent, String aKey,
            Throwable aThrowable) {
        // With no own arguments, the stack trace becomes argument {0} of the message's patterns.
        return showMessage(aParentComponent, aKey, new Object[0], aThrowable);
    }

    /**
     * Appends the stack trace after the given arguments: values {a, b} become {a, b, trace}, so
     * the message's patterns refer to it as {2}.
     */
    public int showMessage(Component aParentComponent, final String aKey,
            Object[] aValues, Throwable aThrowable) {
        StringWriter
                     tmpWriter = new StringWriter();
        PrintWriter
                     tmpPrint = new PrintWriter(tmpWriter);

        aThrowable.printStackTrace(tmpPrint);
        tmpPrint.flush();
        tmpPrint.close();
        {
            Object[]
                     tmpValues = new Object[aValues.length + 1];
            
            System.arraycopy(aValues, 0, tmpValues, 0, aValues.length);
            tmpValues[aValues.length] = tmpWriter.toString();
            return showMessage(aParentComponent, getMessage(aKey), tmpValues);
        }
    }

    public void addMessage(Message aMessage) {
        this.messages.put(aMessage.getCode(), aMessage);
    }
    
    /**
     * Demo: shows one error message with a long details text, then exits the VM.
     */
    public static void main(String[] args) {
        Message tmpMessage = new DefaultMessage(
            "0", ERROR_MESSAGE, "Title",
            "Body body body body body body body body body body body body body body body\nbody body body body body body body",
            "1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n1\n2",
            new Response[] { OK }, 0);
        MessageHandler tmpHandler = new MessageHandler();

        tmpHandler.showMessage(null, tmpMessage);
        System.exit(0);
    }

    /**
     * Clicks toggle the details pane instead of notifying action listeners; the button's selection
     * and the pane start unselected and hidden and flip together.
     */
    private static class DetailsButton extends javax.swing.JToggleButton {
        private MessageBody theMessage;
        public DetailsButton(MessageBody aMessage) {
            super("Details");
            theMessage = aMessage;
            setMargin(new Insets(0,0,0,0));
        }
        
        protected void fireActionPerformed(ActionEvent aEvent) {
            boolean tmpNew = !theMessage.isDetailsVisible();
            
            theMessage.setDetailsVisible(tmpNew);
        }
    }
    
    /**
     * Dialog content for messages with details: formatted body and Details button on top,
     * formatted details in a scroll pane below.
     */
    private static class MessageBody extends javax.swing.JPanel {
        private Message theMessage;
        private javax.swing.JScrollPane theDetailsPane;
        private Object[] theValues;
        
        public MessageBody(Message aMessage, Object[] aValues) {
            super(new BorderLayout());
            theMessage = aMessage;
            theValues = aValues;
            initComponents();
        }
        
        public boolean isDetailsVisible() {
            return theDetailsPane.isVisible();
        }
        
        /**
         * Repacks the enclosing window so the dialog grows or shrinks with the pane; the panel
         * must already sit in a window.
         */
        public void setDetailsVisible(boolean aVisible) {
            theDetailsPane.setVisible(aVisible);
            SwingUtilities.windowForComponent(this).pack();
        }
    
        private void initComponents() {
            setEnabled(false);

            javax.swing.JPanel tmpTop;
            javax.swing.JLabel
                       tmpBody = new javax.swing.JLabel(
                          MessageFormat.format(
                            theMessage.getBody(), theValues));
            javax.swing.JTextArea
                       tmpDetails = new javax.swing.JTextArea(
                            MessageFormat.format(
                                theMessage.getDetails(), theValues));
            
            // Starts the view at the first line of a long text.
            tmpDetails.setCaretPosition(0);
            tmpDetails.setOpaque(false);
            tmpDetails.setEditable(false);
            theDetailsPane = new javax.swing.JScrollPane(tmpDetails);
            // Fixes the details area at 350 by 150 pixels so long traces scroll instead of
            // widening the dialog.
            theDetailsPane.setPreferredSize(new Dimension(350, 150));
            {
                javax.swing.JPanel tmpDetailsButton = 
                    new javax.swing.JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
                tmpDetailsButton.add(new DetailsButton(this));
                
                tmpTop = new javax.swing.JPanel(new BorderLayout());
                tmpTop.add(tmpBody, BorderLayout.NORTH);
                tmpTop.add(tmpDetailsButton, BorderLayout.SOUTH);
            }
            add(tmpTop, BorderLayout.NORTH);
            add(theDetailsPane, BorderLayout.CENTER);
            // Hidden after adding, so the dialog's first pack sizes it without the details.
            theDetailsPane.setVisible(false);
        }
    }
}
