/*
 * Overlays a close button and a drop-down button on a registered JTabbedPane by adding them to the
 * nearest enclosing JLayeredPane, aligned to a tab's corners. One pair stays on the selected tab.
 * A second "float" pair follows the mouse over unselected tabs and is hidden after a short delay
 * once the mouse leaves. Component, hierarchy, change and property listeners re-add or move the
 * buttons when the pane moves, resizes, is shown or hidden, changes selection or changes a title.
 * Presses go to the overridable closeRequested and menuRequested hooks. register must be called
 * before any event arrives, and only one pane may be registered at a time.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A <b>TabbedPaneCloseButton</b> implements a close button for a <b>JTabbedPane</b> component.
 * The close button appears on top of the <b>JTabbedPane</b> component when the user
 * moves the mouse over the <b>JTabbedPane</b> component. <b>TabbedPaneCloseButton</b>
 * supports only one <b>JTabbedPane</b> component at a time. Use it
 * as follows: <br>
 * <pre>
 * TabbedPaneCloseButton closeAdapter = new TabbedPaneCloseButton();
 * closeAdapter.register(aTabbedPane);
 * </pre>
 *
 * @see TabbedPaneTitleEditor
 */
public class TabbedPaneCloseButton extends java.awt.event.MouseAdapter implements java.awt.event.MouseMotionListener, java.awt.event.ActionListener, javax.swing.event.ChangeListener, java.beans.PropertyChangeListener {
	/**
	 * Index of the unselected tab the float buttons sit on, or -1 when they sit on none; the float
	 * button handlers pass it to the hooks.
	 */
	private int floatIdx = -1;
	private CloseButton button;
	private DropDownButton dropDownButton;
	private MyComponentListener compListener;
	/**
	 * The hide that is pending, if any; startRemoveThread replaces it, so at most one is tracked
	 * at a time.
	 */
	HideLaterThread thread;
	JTabbedPane tabPane;
	CloseButton floatButton;
	DropDownButton floatDropDownButton;

	/**
	 * Waits 250 ms off the event dispatch thread, then removes the float buttons on that thread
	 * unless cancel was called in the meantime.
	 */
	private static class HideLaterThread extends Thread {
		final TabbedPaneCloseButton owner;
		boolean canceled;

		private HideLaterThread(TabbedPaneCloseButton owner) {
			this.owner = owner;
		}

		public void cancel() {
			canceled = true;
			interrupt();
		}

		public void run() {
			try {
				Thread.sleep(250);
			} catch (java.lang.InterruptedException e) {
				// An interrupt comes from cancel, so it is treated as a cancellation.
				canceled = true;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!canceled) {
						owner.removeButton(owner.floatButton, owner.floatDropDownButton, owner.tabPane);
					}
					// A newer thread may already have replaced this one in the owner's field, so
					// the field is cleared only if it still holds this thread.
					if (owner.thread == HideLaterThread.this) {
						owner.thread = null;
					}
				}
			});
		}
	}

	/**
	 * Keeps the selected-tab buttons attached and positioned as the pane or any of its ancestors
	 * moves, resizes, shows, hides or is re-parented.
	 */
	private static class MyComponentListener extends ComponentAdapter implements HierarchyBoundsListener, HierarchyListener {
		private final TabbedPaneCloseButton owner;

		private MyComponentListener(TabbedPaneCloseButton owner) {
			this.owner = owner;
		}

		public void componentShown(ComponentEvent e) {
			owner.addButton(owner.button, owner.dropDownButton, owner.tabPane.getSelectedIndex(), e.getComponent());
		}

		public void componentHidden(ComponentEvent e) {
			owner.removeButton(owner.button, owner.dropDownButton, e.getComponent());
		}

		public void componentMoved(ComponentEvent e) {
			redo(e);
		}

		public void componentResized(ComponentEvent e) {
			redo(e);
		}

		public void ancestorMoved(HierarchyEvent e) {
			redo(e);
		}

		public void ancestorResized(HierarchyEvent e) {
			redo(e);
		}

		public void hierarchyChanged(HierarchyEvent e) {
			// Hierarchy events can be delivered off the event dispatch thread, and redo touches
			// Swing components, so such events are ignored.
			if (SwingUtilities.isEventDispatchThread()) {
				redo(e);
			}
		}

		private void redo(EventObject e) {
			// Three cases: the pane is showing but the button is not, so the buttons are added.
			// The pane is showing, or the button is absent anyway, so stateChanged only
			// repositions. Otherwise the pane is gone while the button is still showing, so the
			// buttons are removed.
			if (owner.tabPane != null && owner.tabPane.isShowing() && !owner.button.isShowing()) {
				owner.addButton(owner.button, owner.dropDownButton, owner.tabPane.getSelectedIndex(), (Component) e.getSource());
			} else if ((owner.tabPane != null && owner.tabPane.isShowing()) || !owner.button.isShowing()) {
				owner.stateChanged(null);
			} else {
				owner.removeButton(owner.button, owner.dropDownButton, (Component) e.getSource());
			}
		}
	}

	/**
	 * Return the reference to the JTabbedPane component managed
	 * by the object.
	 */
	public JTabbedPane getRegisteredPane() {
		return tabPane;
	}

	/**
	 * Creates a new TabbedPaneCloseButton
	 */
	public TabbedPaneCloseButton() {
		button = new CloseButton() {
		};
		button.addActionListener(this);
		button.setMargin(new Insets(1, 1, 1, 1));
		dropDownButton = new DropDownButton();
		dropDownButton.addActionListener(this);
		dropDownButton.setMargin(new Insets(1, 1, 1, 1));
		floatButton = new CloseButton();
		floatButton.addActionListener(this);
		floatButton.setMargin(new Insets(1, 1, 1, 1));
		floatButton.addMouseListener(this);
		floatDropDownButton = new DropDownButton();
		floatDropDownButton.addActionListener(this);
		floatDropDownButton.setMargin(new Insets(1, 1, 1, 1));
		floatDropDownButton.addMouseListener(this);
		compListener = new MyComponentListener(this);
		// The selected-tab colours derive from the button's own background, with light grey as a
		// fallback when it has none.
		Color bg = button.getBackground();
		if (bg == null) bg = Color.LIGHT_GRAY;
		button.setColors(Color.WHITE, Color.LIGHT_GRAY, bg, bg.darker(), bg, bg.brighter());
		button.setForeground(Color.BLACK);
		button.setRolloverColor(Color.ORANGE);
		button.setRolloverEnabled(true);
		dropDownButton.setColors(bg.darker(), bg.darker().darker(), bg.darker(), Color.WHITE);
		dropDownButton.setRolloverColor(Color.ORANGE);
		dropDownButton.setRolloverEnabled(true);
		// The float buttons instead match the look and feel's tab area background, so they read as
		// belonging to an unselected tab.
		bg = UIManager.getColor("TabbedPane.tabAreaBackground");
		if (bg == null) bg = Color.LIGHT_GRAY;
		floatButton.setColors(Color.WHITE, Color.LIGHT_GRAY, bg, bg.darker().darker(), bg, bg.brighter());
		floatButton.setForeground(Color.BLACK);
		floatButton.setRolloverColor(Color.ORANGE);
		floatButton.setRolloverEnabled(true);
		floatDropDownButton.setColors(Color.BLACK, bg.darker(), Color.BLACK, Color.LIGHT_GRAY);
		floatDropDownButton.setRolloverColor(Color.ORANGE);
		floatDropDownButton.setRolloverEnabled(true);
	}

	public void actionPerformed(java.awt.event.ActionEvent evt) {
		// After a close the selection may move to another tab, so the buttons are placed again
		// while any tabs remain.
		if (evt.getSource() == button) {
			int idx = tabPane.getSelectedIndex();
			closeRequested(tabPane, idx);
			if ((tabPane != null) && (tabPane.getTabCount() > 0)) {
				placeButton(button, dropDownButton, tabPane.getSelectedIndex());
			}
		} else if (evt.getSource() == floatButton) {
			// The float buttons are removed before the hook runs, so they do not stay over a tab
			// whose index shifts after the close.
			removeButton(floatButton, floatDropDownButton, tabPane);
			closeRequested(tabPane, floatIdx);
		} else if (evt.getSource() == dropDownButton) {
			int idx = tabPane.getSelectedIndex();
			menuRequested(tabPane, idx);
			placeButton(button, dropDownButton, idx);
		} else if (evt.getSource() == floatDropDownButton) {
			removeButton(floatButton, floatDropDownButton, tabPane);
			menuRequested(tabPane, floatIdx);
		}
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Placement is deferred with invokeLater so it uses the tab bounds from after the title
		// change.
		if ("indexForTitle".equals(prop)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					placeButton(button, dropDownButton, tabPane.getSelectedIndex());
					removeButton(floatButton, floatDropDownButton, tabPane);
					floatIdx = -1;
				}
			});
		}
	}

	/**
	 * Called when user pressed the drop-down button of a tab.
	 * Override to add your own handling (like showing a menu).
	 * <br>The default implementation does nothing.
	 *
	 * @param tabPane The JTabbedPane containing the tab
	 * @param selected The index (0..) of the tab.
	 */
	protected void menuRequested(JTabbedPane tabPane, int selected) {
	}

	/**
	 * Called when user requested to close the tab by the pressing <i>x</i> button.
	 * Override to add your own close handling. (Like save work etc.)
	 * <br>The default implementation removes the selected tab
	 * from the involved JTabbedPane.
	 *
	 * @param tabPane The JTabbedPane from which to remove the tab
	 * @param selected The index (0..) of the selected tab to be removed.
	 */
	protected void closeRequested(JTabbedPane tabPane, int selected) {
		// A selected value of -1, meaning no selection, makes removeTabAt throw.
		tabPane.removeTabAt(selected);
	}

	/**
	 * Register a JTabbedPane to this MouseAdapter.
	 */
	public void register(JTabbedPane p) {
		// A second pane is rejected until unregister clears the current one.
		if (this.tabPane != null) {
			throw new RuntimeException("Only one registered JTabbedPane at a time allowed");
		}
		this.tabPane = p;
		p.addMouseMotionListener(this);
		p.addMouseListener(this);
		p.addChangeListener(this);
		p.addComponentListener(compListener);
		p.addHierarchyBoundsListener(compListener);
		p.addHierarchyListener(compListener);
		p.addPropertyChangeListener(this);
		// A pane that is not yet showing gets its buttons later, through componentShown or the
		// hierarchy events.
		if (p.isShowing()) {
			addButton(button, dropDownButton, p.getSelectedIndex(), p);
		}
	}

	/**
	 * Unregister a JTabbedPane registered with the register(JTabbedPane p) call.
	 */
	public void unregister() {
		// Requires an earlier register, since tabPane is dereferenced directly.
		tabPane.removeMouseMotionListener(this);
		tabPane.removeMouseListener(this);
		tabPane.removeChangeListener(this);
		tabPane.removeComponentListener(compListener);
		tabPane.removeHierarchyBoundsListener(compListener);
		tabPane.removeHierarchyListener(compListener);
		tabPane.removePropertyChangeListener(this);
		removeButton(button, dropDownButton, tabPane);
		tabPane = null;
	}

	/**
	 * Method for handling incoming MouseEvents.
	 */
	public void mouseEntered(java.awt.event.MouseEvent e) {
		// The float buttons also carry this listener, so moving from the pane onto a float button
		// starts a hide on the pane's exit and cancels it on the button's entry.
		stopRemoveThread();
	}

	/**
	 * Method for handling incoming MouseEvents.
	 */
	public void mouseExited(java.awt.event.MouseEvent e) {
		startRemoveThread();
	}

	/**
	 * Method for handling incoming MouseEvents.
	 */
	public void mouseDragged(java.awt.event.MouseEvent evt) {
	}

	/**
	 * Method for handling incoming MouseEvents.
	 */
	public void mouseMoved(java.awt.event.MouseEvent evt) {
		int idx = -1;
		// The loop ends at the first tab whose bounds contain the pointer.
		for (int i = 0; idx == -1 && i < tabPane.getTabCount(); i++) {
			if (tabPane.getBoundsAt(i).contains(evt.getPoint())) {
				idx = i;
			}
		}
		// For example, with tab 2 selected, hovering tab 2 or empty tab area schedules the hide,
		// while hovering tab 0 shows or moves the float pair onto tab 0.
		if ((idx == -1) || (idx == tabPane.getSelectedIndex())) {
			floatIdx = -1;
			startRemoveThread();
		} else {
			stopRemoveThread();
			if (!floatButton.isShowing()) {
				addButton(floatButton, floatDropDownButton, idx, tabPane);
			} else {
				placeButton(floatButton, floatDropDownButton, idx);
			}
			floatIdx = idx;
		}
	}

	private void startRemoveThread() {
		stopRemoveThread();
		thread = new HideLaterThread(this);
		thread.start();
	}

	private void stopRemoveThread() {
		if (thread != null) {
			thread.cancel();
			thread = null;
		}
	}

	private void addButton(JButton aButton, JButton aDropDownButton, int tabIndex, Component comp) {
		JLayeredPane lp = getLayeredPane(comp);
		if (lp != null) {
			// The rollover is cleared so a re-added button does not show a stale highlight.
			aButton.getModel().setRollover(false);
			lp.add(aButton);
			// The layer is halfway between DEFAULT_LAYER (0) and PALETTE_LAYER (100), which gives
			// 50. That is above ordinary content and below palettes; position 0 puts the button at
			// the front of that layer.
			lp.setLayer(aButton, (JLayeredPane.DEFAULT_LAYER.intValue() + JLayeredPane.PALETTE_LAYER.intValue()) / 2, 0);
			aDropDownButton.getModel().setRollover(false);
			lp.add(aDropDownButton);
			lp.setLayer(aDropDownButton, (JLayeredPane.DEFAULT_LAYER.intValue() + JLayeredPane.PALETTE_LAYER.intValue()) / 2, 0);
			placeButton(aButton, aDropDownButton, tabIndex);
		}
	}

	private void placeButton(JButton aButton, JButton aDropDownButton, int tabIndex) {
		JLayeredPane lp = getLayeredPane(tabPane);
		// A pane with no tab selected, for example with no tabs, has no place for the buttons.
		if (lp != null && tabIndex >= 0) {
			Rectangle bounds = tabPane.getBoundsAt(tabIndex);
			Point loc = SwingUtilities.convertPoint(tabPane, bounds.x, bounds.y, lp);
			Dimension dim = aButton.getPreferredSize();
			Dimension dim2 = aDropDownButton.getPreferredSize();
			// The close button goes 2 px in from the tab's top right corner. For a tab at x=100
			// with width 80 and a button 16 px wide, its x is 100+80-16-2=162 in tab coordinates.
			// The drop-down goes 4 px from the right edge and 1 px above the bottom.
			aButton.setBounds(loc.x + bounds.width - dim.width - 2, loc.y + 2,
				dim.width, dim.height);
			aDropDownButton.setBounds(loc.x + bounds.width - dim2.width - 4, loc.y + bounds.height - dim2.height - 1,
				dim2.width, dim2.height);
		}
	}

	final void removeButton(JButton aButton, JButton aDropDownButton, Component comp) {
		JLayeredPane lp = getLayeredPane(comp);
		if (lp != null) {
			lp.remove(aButton);
			lp.remove(aDropDownButton);
			// Revalidate and repaint clear the area the removed buttons were painted over.
			lp.revalidate();
			lp.repaint();
		}
	}

	/**
	 * A selection change hides the float pair and resets its index. The index is read now but
	 * placement is deferred, so it uses the pane's laid-out bounds.
	 */
	public void stateChanged(javax.swing.event.ChangeEvent e) {
		removeButton(floatButton, floatDropDownButton, tabPane);
		floatIdx = -1;
		final JTabbedPane p = tabPane;
		if (p != null) {
			final int selectedTab = p.getSelectedIndex();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					placeButton(button, dropDownButton, selectedTab);
				}
			});
		}
	}

	/**
	 * Returns null when comp has no JLayeredPane ancestor, for example when it is not in a window;
	 * every caller then does nothing.
	 */
	private JLayeredPane getLayeredPane(Component comp) {
		return (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, comp);
	}
}
