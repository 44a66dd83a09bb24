/*
 * Modal dialog comparing the running version with an available one. Both versions come from the
 * launcher's version manager and are rendered through resource patterns. A grid panel at the top
 * holds an announcement, two label and version rows, and an HTML line. A size-capped scroll pane
 * in the middle shows the available version's HTML notes. A bottom row holds a URL status label
 * and a close button. One hyperlink listener serves both HTML panes, opening activated links
 * through BrowserLauncher and showing hovered URLs in the label.
 */
package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import draderel.JPRManagerLauncher;

import util.BrowserLauncher;

/**
 * The form that presents version comparison (versions description).
 */
public class VersionComparisonForm extends JDialog {
	/**
	 * HTML line below the version rows; it shares its hyperlink listener with contentEp.
	 */
	private JEditorPane webEp;
	private JLabel hyperlinkLb;
	/**
	 * Read-only HTML view of the available version's notes, shown inside a scroll pane.
	 */
	private JEditorPane contentEp;

	public VersionComparisonForm(JFrame f) {
		super(f, getText("title"), true);
		initComponent();
	}
	
	/**
	 * Displays form in event queue.
	 */
	public void showLater() {
		// invokeLater returns at once, and setVisible then runs on the event dispatch thread. A
		// modal setVisible blocks there until the dialog closes, so the caller is not held up.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				VersionComparisonForm.this.setVisible(true);
			}
		});
	}
	
	private static String getText(String key) {
		// Keys are prefixed. Example: "title" looks up form.versionComp.title.
		return JPRManagerLauncher.getResourceData().getText("form.versionComp." + key);
	}

	private void initComponent() {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JLabel announce = new JLabel(getText("announce"));
		announce.setHorizontalAlignment(JLabel.CENTER);

		JLabel labelCur = new JLabel(getText("current"));
		JLabel labelVer = new JLabel(getText("available"));
		// Each version formats itself with its own resource pattern: curVer for the current one,
		// availVer for the available one.
		JLabel nameCur = new JLabel(JPRManagerLauncher.getVersionManager().getCurrentVersion().format(getText("curVer")));
		JLabel nameVer = new JLabel(JPRManagerLauncher.getVersionManager().getAvailableVersion().format(getText("availVer")));
		webEp = new JEditorPane();
		webEp.setFocusable(false);
		webEp.setOpaque(false);
		webEp.setBackground(this.getBackground().brighter());
		webEp.setContentType("text/html");
		webEp.setEditable(false);
		webEp.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
		webEp.setText(getText("visitWeb"));
		webEp.setCaretPosition(0);


		JPanel infoPn = new JPanel(new GridBagLayout());
		// Grid row counter. The announcement takes row 0 across two columns, the current version
		// row 1, the available version row 2, and webEp row 3 across two columns.
		int ver = 0;
		infoPn.add(announce, new GridBagConstraints(0, ver++, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 17, 0), 0, 0));
		// Labels in column 0 have weight 0 and a 6-pixel right gap. The names in column 1 have
		// weightx 1, so extra width goes to that column.
		infoPn.add(labelCur, new GridBagConstraints(0, ver, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
		infoPn.add(nameCur, new GridBagConstraints(1, ver++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
		infoPn.add(labelVer, new GridBagConstraints(0, ver, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
		infoPn.add(nameVer, new GridBagConstraints(1, ver++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
		infoPn.add(webEp, new GridBagConstraints(0, ver, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
		infoPn.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
		contentEp = new JEditorPane();
		contentEp.setFocusable(false);
		contentEp.setOpaque(false);
		contentEp.setContentType("text/html");
		contentEp.setEditable(false);
		// Notes of the available version are shown as HTML, because the content type is set first.
		contentEp.setText(JPRManagerLauncher.getVersionManager().getAvailableVersion().getNotes());
		// Caret at 0 keeps the scroll pane at the top of the notes.
		contentEp.setCaretPosition(0);
		JScrollPane contentSc = new JScrollPane(contentEp);
		// The empty outer border leaves the margin, and the inner lowered bevel frames the notes.
		contentSc.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 12, 12, 11),
                BorderFactory.createLoweredBevelBorder()));

		// The preferred size is capped at 500 by 200. Example: notes preferring 800 by 150 give
		// 500 by 150, and a smaller size is kept as it is.
		Dimension d = contentSc.getPreferredSize();
		d.width = Math.min(d.width, 500);
		d.height = Math.min(d.height, 200);
		contentSc.setPreferredSize(d);

		this.getContentPane().add(infoPn, BorderLayout.NORTH);
		this.getContentPane().add(contentSc, BorderLayout.CENTER);
		this.getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
		// Escape anywhere in the focused window disposes the dialog.
		this.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Added after createButtonPn has run, so hyperlinkLb exists before either pane can send an
		// event.
		MyHyperlinkListener hl = new MyHyperlinkListener();
		webEp.addHyperlinkListener(hl);
		contentEp.addHyperlinkListener(hl);
	}

	/**
	 * Creates component with close button.
	 */
	private Component createButtonPn() {
		Box pn = Box.createHorizontalBox();

		hyperlinkLb = new JLabel();
		pn.add(hyperlinkLb);

		// Glue keeps the status label at the left and the close button at the right.
		pn.add(Box.createHorizontalGlue());

		JButton close = new JButton(JPRManagerLauncher
				.getResourceData().getText("form.close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		pn.add(close);
		pn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 11));
		// As the default button, close also responds to Enter.
		this.getRootPane().setDefaultButton(close);
		return pn;
	}

	/**
	 * Shared by both HTML panes, which all write to the one hyperlinkLb. Activation, entry and
	 * exit are handled, and other event types are ignored.
	 */
	private final class MyHyperlinkListener implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					// An IOException from opening the link is ignored, and the dialog stays open.
					BrowserLauncher.openURL(e.getURL().toString());
				} catch (IOException ex) {
				}
			} else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				hyperlinkLb.setText(e.getURL().toString());
			} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				// Leaving a link clears the status label.
				hyperlinkLb.setText("");
			}
		}
	}
}
