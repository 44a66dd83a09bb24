/*
 * Draws a narrow strip beside a TableView with one small coloured marker for each bookmarked row,
 * laid out in proportion to the row's place in the table. The pane holds a list of BookmarkModel
 * objects and registers its handler as their change listener, so a change in one model rebuilds
 * only that model's markers on the event thread. A resize of the view rebuilds all markers, since
 * their positions depend on the pane's height. Clicking a marker jumps to its row, and its popup
 * menu offers to jump or to drop the marker's whole model.
 */
package draderel.view.comps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import draderel.actions.DradeRelAction;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;
import draderel.view.bookmark.BookmarkModel;

public class BookmarkPane extends JComponent {
	private TableView view;
	private MyEventHandler eventHandler;
	private ArrayList bookmarks;

	public BookmarkPane(TableView view) {
		this.view = view;
		eventHandler = new MyEventHandler(this);
		bookmarks = new ArrayList();
		// Marker positions are computed from the current height, so every resize redraws them.
		view.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				refresh();
			}
		});
	}

	/**
	 * The other pane's models are copied before nt.clearAllBookmarks empties its list and detaches
	 * its handler.
	 */
	public void transfer(BookmarkPane nt) {
		bookmarks.clear();
		bookmarks.addAll(nt.bookmarks);
		nt.clearAllBookmarks();
		// This pane now hears the changes of the models it took over.
		for (Iterator itt = bookmarks.iterator(); itt.hasNext();)
			((BookmarkModel) itt.next()).addChangeListener(eventHandler);
		refresh();
	}

	/**
	 * Detaches the handler from each model and removes the labels at once on the calling thread,
	 * not through invokeLater.
	 */
	public void clearAllBookmarks() {
		while (bookmarks.size() > 0) {
			BookmarkModel bookmarkModel = (BookmarkModel) bookmarks.remove(0);
			bookmarkModel.removeChangeListener(eventHandler);
		}
		removeAll();
		repaint();
	}

	/**
	 * Returns a new list holding only models whose type is in types, in pane order. An empty types
	 * array gives an empty list.
	 */
	public List getBookmarks(String[] types) {
		ArrayList bms = new ArrayList();
		List y = Arrays.asList(types);
		ListIterator itt = bookmarks.listIterator();
		while (itt.hasNext()) {
			final BookmarkModel bookmarkModel = (BookmarkModel) itt.next();
			if (y.contains(bookmarkModel.getType()))
				bms.add(bookmarkModel);
		}
		bms.trimToSize();
		return bms;
	}

	/**
	 * A copy, so callers cannot change the pane's list.
	 */
	public List getBookmarks() {
		return new ArrayList(bookmarks);
	}

	/**
	 * iterator.remove drops models during the loop without a ConcurrentModificationException.
	 * Their labels are removed later on the event thread.
	 */
	public void removeBookmarksOfType(String type) {
		Iterator itt = bookmarks.iterator();
		while (itt.hasNext()) {
			final BookmarkModel bm = (BookmarkModel) itt.next();
			if (bm.getType().equals(type)) {
				itt.remove();
				bm.removeChangeListener(eventHandler);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						removeBookmarkLabels(bm);
						BookmarkPane.this.repaint();
					}
				});
			}
		}
	}

	private void removeBookmarkLabels(final BookmarkModel bm) {
		// Walks backwards because each remove shifts the indices of later children.
		for (int i = getComponentCount() - 1; i >= 0; i--) {
			Component c = getComponent(i);
			if (c instanceof BookmarkLabel && ((BookmarkLabel) c).getBookmarkModel().equals(bm))
				remove(c);
		}
	}

	public void removeBookmarkModel(final BookmarkModel bm) {
		bookmarks.remove(bm);
		// A removed model's later changes must not draw its labels again.
		bm.removeChangeListener(eventHandler);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeBookmarkLabels(bm);
				BookmarkPane.this.repaint();
			}
		});
	}

	public boolean isBookmarked(int row) {
		for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();) {
			BookmarkModel bm = (BookmarkModel) iterator.next();
			if (bm.isBookmarked(row))
				return true;
		}
		return false;
	}

	public boolean isBookmarked(int row, String[] types) {
		List y = Arrays.asList(types);
		for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();) {
			BookmarkModel bm = (BookmarkModel) iterator.next();
			if (y.contains(bm.getType()) && bm.isBookmarked(row))
				return true;
		}
		return false;
	}

	/**
	 * Returns the type of the first model in insertion order that marks the row, or null if none
	 * does.
	 */
	public String getBookmarkType(int row) {
		for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();) {
			BookmarkModel bm = (BookmarkModel) iterator.next();
			if (bm.isBookmarked(row))
				return bm.getType();
		}
		return null;
	}

	/**
	 * One colour for each model marking the row, in list order, so two models of one type give the
	 * same colour twice. An unmarked row gives an empty array.
	 */
	public Color[] getBookmarkColors(int row) {
		ArrayList l = new ArrayList(bookmarks.size());
		for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();) {
			BookmarkModel bm = (BookmarkModel) iterator.next();
			if (bm.isBookmarked(row)) {
				l.add(getColorForBookmark(bm));
			}
		}
		return (Color[]) l.toArray(new Color[l.size()]);
	}

	public void addBookmarkModel(BookmarkModel bookmarkModel) {
		if (bookmarkModel != null) {
			bookmarks.add(bookmarkModel);
			bookmarkModel.removeChangeListener(eventHandler);
			bookmarkModel.addChangeListener(eventHandler);
			// The new model's markers are added right away on the calling thread, without the full
			// rebuild that refresh does.
			fillBookmarks(bookmarkModel);
		}
	}

	public void modelChanged(ResourceModel tableModel) {
		// Merge markers are dropped before the remaining models are bound to the new table model.
		removeBookmarksOfType("mergeChangedBm");
		removeBookmarksOfType("mergeNewBm");
		ListIterator itt = bookmarks.listIterator();
		while (itt.hasNext()) {
			BookmarkModel bookmarkModel = (BookmarkModel) itt.next();
			bookmarkModel.setModel(tableModel);
		}
	}

	public Color getColorForBookmark(BookmarkModel bookmarkModel) {
		return getColorForBookmarkType(bookmarkModel.getType());
	}

	/**
	 * Any other type, including null, is yellow. Comparing from the literal side keeps a null type
	 * from throwing.
	 */
	public Color getColorForBookmarkType(String type) {
		if ("filterBm".equals(type))
			return Color.GREEN;
		if ("mergeNewBm".equals(type))
			return Color.CYAN;
		if ("mergeChangedBm".equals(type))
			return Color.ORANGE;
		return Color.YELLOW;
	}

	private void fillBookmarks() {
		int h = view.tableModel.getRowCount();
		Iterator iterator = bookmarks.iterator();
		// With no table rows nothing is drawn. This also keeps the per-model fill from dividing by
		// a zero row count.
		while (h > 0 && iterator.hasNext()) {
			fillBookmarks((BookmarkModel) iterator.next());
		}
	}

	/**
	 * Stored positions are model indices and are turned into table rows here. Results of -1 or
	 * beyond the row count are skipped. Height 403, header 20 and 100 rows give h = 380, so row 50
	 * is drawn at y = 20 + 380*50/100 - 2 = 208. A width of 80 gives x = 10 and a marker 61 wide
	 * by 5 high.
	 */
	private void fillBookmarks(BookmarkModel bookmarkModel) {
		int ys = view.keysTb.getTableHeader().getHeight();
		int width = getWidth();
		int h = getHeight() - ys - 3;
		int rows = view.tableModel.getRowCount();
		Color color = getColorForBookmark(bookmarkModel);
		Color darker = color.darker();
		BookmarkLabel bkl;
		final int[] bks = bookmarkModel.getBookmarkPositions();
		int i = 0;
		while (i < bks.length) {
			int b = bks[i];
			b = view.tableModel.getTableRowForIndex(b);
			if (b != -1 && b < rows) {
				// The label keeps the original index, not the table row, so a jump maps it again
				// at click time. The tooltip reads column 0, which must hold a String for the
				// cast.
				bkl = new BookmarkLabel(color, darker, bookmarkModel, bks[i]);
				bkl.setToolTipText((String) view.tableModel.getValueAt(b, 0));
				bkl.addMouseListener(eventHandler);
				add(bkl);
				// place the marker proportionally to the row's position in the table
				bkl.setBounds(width / 8, ys + h * b / rows - 2, (width * 3 / 4) + 1, 5);
			}
			i++;
		}
	}

	/**
	 * Full rebuild on the event thread: all children are removed and the markers for every model
	 * are created again.
	 */
	public void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeAll();
				if (bookmarks.size() > 0)
					fillBookmarks();
				validate();
				view.repaint();
			}
		});
	}

	/**
	 * Rebuilds only one model's markers. Called from stateChanged when that model reports a
	 * change.
	 */
	private void refresh(final BookmarkModel bookmarkModel) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeBookmarkLabels(bookmarkModel);
				fillBookmarks(bookmarkModel);
				validate();
				view.repaint();
			}
		});
	}

	private static class BookmarkLabel extends JLabel {
		private Color borderC, bgC;
		private BookmarkModel model;
		private int position;

		public BookmarkLabel(Color bgC, Color borderC, BookmarkModel model, int position) {
			this.model = model;
			this.position = position;
			this.bgC = bgC;
			this.borderC = borderC;
			setOpaque(true);
			setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.borderC));
			setBackground(this.bgC);
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}

		public BookmarkModel getBookmarkModel() {
			return model;
		}

		public int getPosition() {
			return position;
		}
	}


	private static class RemoveBookmarkModelAction extends DradeRelAction {
		public static final String ID = "action.bookmarkDelGroup";
		private BookmarkLabel label;

		private final BookmarkPane pane;

		public RemoveBookmarkModelAction(BookmarkPane bookmarkPane, DradeRelFrame draderelFrame, BookmarkLabel label) {
			super(ID, draderelFrame);
			this.pane = bookmarkPane;
			this.label = label;
		}

		protected boolean isThreaded() {
			return false;
		}

		/**
		 * Removes every marker of the label's model, not just the one clicked.
		 */
		protected Runnable go() throws Throwable {
			pane.removeBookmarkModel(label.getBookmarkModel());
			return null;
		}
	}

	private static class GotoBookmarkAction extends DradeRelAction {
		public static final String ID = "action.bookmarkGoto";
		private BookmarkLabel label;

		private final BookmarkPane pane;

		public GotoBookmarkAction(BookmarkPane bookmarkPane, DradeRelFrame draderelFrame, BookmarkLabel label) {
			super(ID, draderelFrame);
			this.pane = bookmarkPane;
			this.label = label;
		}

		protected boolean isThreaded() {
			return false;
		}

		protected Runnable go() throws Throwable {
			pane.goToPosition(label);
			return null;
		}
	}

	/**
	 * Maps the stored index to the current table row. If the row is out of range, for example
	 * filtered away, nothing happens.
	 */
	private void goToPosition(final BookmarkLabel label) {
		int pos = label.getPosition();
		pos = view.tableModel.getTableRowForIndex(pos);
		if (pos >= 0 && pos < view.tableModel.getRowCount()) {
			view.goToLine(pos);
		}
	}


	/**
	 * One instance is both the ChangeListener of every model and the mouse listener of every
	 * marker label. Mouse events are cast to BookmarkLabel, so it must be added only to labels.
	 */
	private static class MyEventHandler extends MouseAdapter implements ChangeListener {
		private final BookmarkPane pane;

		private MyEventHandler(BookmarkPane bookmarkPane) {
			this.pane = bookmarkPane;
		}

		public void stateChanged(ChangeEvent e) {
			pane.refresh((BookmarkModel) e.getSource());
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
				return;
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
				return;
			}
		}

		/**
		 * A left click that is not a popup trigger jumps straight to the marker's row.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			} else if (SwingUtilities.isLeftMouseButton(e)) {
				BookmarkLabel lbl = (BookmarkLabel) e.getSource();
				pane.goToPosition(lbl);
			}
		}

		private void popup(MouseEvent e) {
			BookmarkLabel lbl = (BookmarkLabel) e.getSource();
			// A fresh menu is built for each popup, bound to the label that was clicked.
			JPopupMenu pm = new JPopupMenu();
			pm.add(new GotoBookmarkAction(pane, pane.view.getFrame(), lbl));
			pm.add(new RemoveBookmarkModelAction(pane, pane.view.getFrame(), lbl));
			pm.show(lbl, e.getX(), e.getY());
		}
	}
}
