/*
 * Shows the open file's path, a modified marker and the line position, and can swap that view for
 * a temporary message for about 3.5 seconds. A CardLayout holds the contents panel and, while a
 * message is shown, the message label. Each message starts a MyThread that sleeps and then removes
 * the label on the event thread. A new message cancels and interrupts the previous timer, so a
 * stale timer never removes a newer message.
 */
package draderel.view.comps;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;

public class StatusBar extends JPanel {

  private static final String CONTENTS_ID = "contents";
  private static final String MESSAGE_ID = "message";

  private JLabel changed;
  private JLabel openFilePath;
  private JLabel openFileName;
  private JLabel position;

  private JLabel messageLb;

  private JPanel contentsPn;

  /**
   * Timer of the message on screen, or null when there is none; read and cleared under the bar's
   * lock.
   */
  private MyThread tmpMsgThread;
  private File openFile;
  private int current;
  private int total;
  private String positionStr;

  public StatusBar() {
    initComponent();
    positionStr = JPRManagerLauncher.getResourceData().getText("main.status.position");
    // Starts in the no-file state, which also clears the position label.
    setOpenFile(null);
  }

  /**
   * Synchronized with the timer's removal block, so a cancel cannot interleave with a pending
   * removal. Re-adding the label registers it as the message card again after an earlier timer
   * removed it.
   */
  public synchronized void setTemporaryMessage(String message) {
    if ( tmpMsgThread!=null ) {
      tmpMsgThread.setCanceled(true);
      tmpMsgThread.interrupt();
    }

    messageLb.setText(message);
    add(messageLb, MESSAGE_ID);
    ((CardLayout)getLayout()).show(this, MESSAGE_ID);

    tmpMsgThread = new MyThread(this);
    tmpMsgThread.start();
  }

  /**
   * The name label holds the absolute path minus the parent's path, so it keeps the leading
   * separator: /res/msg.properties shows /res and /msg.properties.
   */
  public void setOpenFile(java.io.File openFile) {
    this.openFile = openFile;
    if ( openFile!=null ) {
      openFilePath.setText( openFile.getParentFile().getAbsolutePath() );
      openFileName.setText( openFile.getAbsolutePath().substring( openFile.getParentFile().getAbsolutePath().length() ) );
    } else {
      openFilePath.setText("");
      openFileName.setText( JPRManagerLauncher.getResourceData().getText("main.status.noFile") );

      position.setText("");
    }
  }

  /**
   * The position is shown only while a file is open. Counts are passed as strings, so
   * MessageFormat prints 1234 rather than a grouped 1,234.
   */
  public void setCurrentLine(int current) {
    this.current = current;
    if ( openFile != null ) {
      position.setText( MessageFormat.format( positionStr , new Object[] { ""+this.current, ""+total } ) );
    }
  }

  public void setTotalLines(int totalLines) {
    this.total = totalLines;
    if ( openFile != null ) {
      position.setText( MessageFormat.format( positionStr , new Object[] { ""+this.current, ""+total } ) );
    }
  }

  public void setChanged(boolean changed) {
    if ( changed ) {
      this.changed.setText("*");
    } else {
      this.changed.setText("");
    }
  }

  private void initComponent() {
    setLayout( new java.awt.CardLayout() );

    contentsPn = new JPanel();
    contentsPn.setLayout( new BoxLayout( contentsPn, BoxLayout.X_AXIS ) );

    // A zero minimum lets BoxLayout shrink the folder path first when space runs short, while the
    // file name keeps its full width.
    openFilePath = new JLabel() {
        public Dimension getMinimumSize() {
          return new Dimension(0,0);
        }
    };

    openFileName = new JLabel() {
        public Dimension getMinimumSize() {
          return super.getPreferredSize();
        }
    };

    changed = new JLabel();
    changed.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 2 ) );

    // Pinned to its preferred width of at least 100 pixels, so changing counts do not shift the
    // layout.
    position = new JLabel() {
        public Dimension getMaximumSize() {
          return getPreferredSize();
        }

        public Dimension getPreferredSize() {
          Dimension result = super.getPreferredSize();
          result.width = Math.max( result.width, 100 );
          return result;
        }

        public Dimension getMinimumSize() {
          return getPreferredSize();
        }

    };
    position.setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 0 ) );

    contentsPn.add(changed);
    contentsPn.add(openFilePath);
    contentsPn.add(openFileName);
    contentsPn.add( Box.createHorizontalGlue() );
    contentsPn.add( new JSeparator( JSeparator.VERTICAL ) {
                        public Dimension getMaximumSize() {
                          Dimension dim = super.getMaximumSize();
                          dim.width = 8;
                          return dim;
                        }

                        public Dimension getMinimumSize() {
                          Dimension dim = super.getMinimumSize();
                          dim.width = 8;
                          return dim;
                        }
    }  );
    contentsPn.add(position);

    add( contentsPn, CONTENTS_ID );

    // Reports a tiny preferred size so a long message cannot widen the status bar. Paint compares
    // the text's real width, from super.getPreferredSize, with the label width. When the text is
    // wider, paint clips 12 pixels short of the right edge and draws an ellipsis there: at width
    // 300 the text stops at 288 and the ellipsis starts at x 291.
    messageLb = new JLabel() {
        private final int MARGIN=12;

        public void paint(Graphics g) {
          int sz = super.getWidth();
          Shape clipBackup = g.getClip();

          if (super.getPreferredSize().width>sz) {
            g.setClip( 0, 0, getWidth()-MARGIN, getHeight() );
          }

          super.paint(g);

          if (super.getPreferredSize().width>sz) {
            g.setClip( clipBackup );

            g.drawString( "...", sz-MARGIN+3, MARGIN );
          }
        }

        public Dimension getPreferredSize() {
          return new Dimension( 10, 10 );
        }

      };
    messageLb.setVerticalAlignment(JLabel.TOP);
  }

  private static class MyThread extends Thread {
    private boolean canceled;
    private final StatusBar bar;

    private MyThread(StatusBar bar) {
      this.bar = bar;
    }

    public void setCanceled(boolean canceled) {
      this.canceled = canceled;
    }

    /**
     * Interruption by a newer message ends the thread without scheduling a removal. Otherwise the
     * canceled flag, checked under the bar's lock, stops a removal already queued on the event
     * thread.
     */
    public void run() {
      try {

        Thread.sleep(3500);
        // The label is removed on the event thread, which owns the component tree.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            synchronized( bar ) {
              if ( !canceled ) {
                bar.remove(bar.messageLb);
                bar.tmpMsgThread = null;
              }
            }
          }
        });

      } catch (InterruptedException ex) {
        // no op
      }
    }
  }
}
