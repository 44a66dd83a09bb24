package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.model.ResourceModel;
import draderel.view.comps.TableCellTipManager;

/**
 * Cette classe prend: (1) une liste de filtres (de type {@link Filter}), (2) le modele de ressources
 * ({@link ResourceModel}) de la fenetre principale a laquelle on accede a travers un object
 * de classe {@link DradeRelFrame}. Ensuite (3) les statistiques sont calcules selon les filtres retenus.
 * Ces statistique sont presentees dans une table (JTable) avec une ligne par filtre, et en colonnes
 * le filtre, le total des valeurs puis une colonne par langue.
 */
public class StatisticsForm extends JDialog
{
	private static final String I18N_KEY = "form.stats.";

	private JLabel totalsLb;
	JTable statsTb;
	private JProgressBar progressPb;
	private JButton cancelBt;
	private DradeRelFrame frame;
	ArrayList filters;
	private JButton addBt;
	private JButton editBt;
	private JButton removeBt;
	private JButton refreshBt;
	private StatsThread thread;


	/**
	 * Construit une fenetre des statistiques defaut avec seulement deux filtres
	 * pour le "Total" : cellules remplies et cellules vides.
	 * @param frame la fenetre principale.
	 */
	public StatisticsForm(DradeRelFrame frame)
	{
		super(frame, getText("title"), true);
		this.frame = frame;
		filters = new ArrayList();
		// Indices 0 and 1 always hold the two "Total" filters, which match every key. These two
		// differ only in their third argument. User filters start at index 2, which is why the
		// code uses subList(2, ...), row > 1 and rows >= 2.
		filters.add(new Filter(getText("total"), Pattern.compile(".*"), true, false));
		filters.add(new Filter(getText("total"), Pattern.compile(".*"), false, false));
		initComponent();
		setTotals(0, 0);
	}


	/**
	 * Retourne la liste des filtres utilisateur seulement (pas les deux filtres Total).<br>
	 * <b>Note:</b> retourne une copie de la liste des filtres.
	 * @return la liste des filtres utilisateur.
	 * @see #setFilters(java.util.List)
	 */
	public List getFilters()
	{
		// The result is a new list, so changing it does not touch the form's list. The Filter
		// objects themselves are shared.
		return new ArrayList(filters.subList(2, filters.size()));
	}


	/**
	 * Remplace les filtres utilisateur (2 et + a partir du debut de la liste).<br>
	 * <b>Note:</b> Contrairement a ce qu'on pourrait croire, le parametre 'list' n'est
	 * pas stocke tel quel, une copie est cree contenant les meme objets Filter
	 * (copie par reference) en fait.<br>
	 * <b>Note:</b> On ne calcule pas les statistiques !
	 * @see #getFilters
	 * @see #computeStatistics
	 */
	public void setFilters(List list)
	{
		// Clears filters and table rows past index 2 together, so row index and filter index keep
		// matching.
		filters.subList(2, filters.size()).clear();
		DefaultTableModel mdl = (DefaultTableModel)statsTb.getModel();
		while(mdl.getRowCount() > 2)
		{
			mdl.removeRow(mdl.getRowCount() - 1);
		}
		filters.addAll(list);
		for(int i = 0; i < list.size(); i++)
		{
			// New rows hold only the filter in column 0; their counts stay blank until
			// computeStatistics runs.
			mdl.addRow(new Object[]{list.get(i)});
		}
	}

	
	/**
	 * Calcul les statistiques et les affichent dans la table.
	 * <p>
	 * Attention: On lance un thread (StatsThread) pour faire les calculs pour chaque
	 * filtre, la methode retourne donc presque immediatement.
	 * </p>
	 * @see #setFilters
	 * @see #getFilters
	 */
	public void computeStatistics()
	{
		// Turns on the indeterminate bar and Cancel, and greys out the editing buttons, before the
		// thread starts.
		confEnable(true);
		thread = new StatsThread(this);
		thread.start();
	}


	/**
	 * Permet de griser les composants a l'exception de 'Annuler'.
	 * Ca sert quand les statistiques sont en cours de compilation.
	 */
	final void confEnable(boolean enableAll)
	{
		progressPb.setIndeterminate(enableAll);
		cancelBt.setEnabled(enableAll);
		addBt.setEnabled(!enableAll);
		refreshBt.setEnabled(!enableAll);
		if(!enableAll && statsTb.getSelectedRows().length > 0)
		{
			int[] rows = statsTb.getSelectedRows();
			// Edit needs exactly one selected row, and that row must be a user filter (index above
			// 1).
			editBt.setEnabled(rows.length == 1 && rows[0] > 1);
			boolean allUserFilters = true;
			for(int i = 0; allUserFilters && i < rows.length; i++)
			{
				// Remove is enabled only if every selected row is a user filter; a selection of
				// rows {1, 3} disables it.
				allUserFilters = rows[i] > 1;
			}
			removeBt.setEnabled(allUserFilters);
		}
		else
		{
			editBt.setEnabled(false);
			removeBt.setEnabled(false);
		}
	}


	/**
	 * Retourne le texte a partir d'une valeur se rapportant a ce form.
	 * @param str une cle de texte pour le suffix de la cle final.
	 */
	static String getText(String str)
	{
		// getText("title") reads the key "form.stats.title".
		return JPRManagerLauncher.getResourceData().getText(I18N_KEY + str);
	}


	/**
	 * Remplace le texte du label des totaux.
	 */
	final void setTotals(int entryCount, int langCount)
	{
		String template, str;
		DecimalFormat format;


		// {0}/{2} form the first table row (keys label, key count) and {1}/{3} the second
		// (languages label, language count).
		template = "<html><table><tr><td>{0}</td><td>{2}</td></tr><tr><td>{1}</td><td>{3}</td></tr></table></html>";
		// Counts are grouped for the application locale, for example 12345 shows as 12,345 in an
		// English locale.
		format = (DecimalFormat)DecimalFormat.getInstance(JPRManagerLauncher.getLocale());
		format.setGroupingUsed(true);

		str = MessageFormat.format(template, getText("totalKeys"), getText("totalLangs"),
				format.format(entryCount), format.format(langCount));
		totalsLb.setText(str);
	}


	/**
	 * Construit la fenetre.
	 */
	private void initComponent()
	{
		MyEventHandler evtHandler;


		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		getContentPane().add(createTopPn(), BorderLayout.NORTH);
		getContentPane().add(createCenterPn(), BorderLayout.CENTER);
		getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
		evtHandler = new MyEventHandler(this);
		cancelBt.addActionListener(evtHandler);
		addBt.addActionListener(evtHandler);
		editBt.addActionListener(evtHandler);
		removeBt.addActionListener(evtHandler);
		refreshBt.addActionListener(evtHandler);
		statsTb.getSelectionModel().addListSelectionListener(evtHandler);
		addWindowListener(evtHandler);


		getRootPane().registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					dispose();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}


	private Component createCenterPn()
	{
		JPanel pn;
		Object[] headers;
		DefaultTableModel model;
		List locales;
		DefaultTableCellRenderer rndr;
		JScrollPane scrolPn;


		pn = new JPanel(new BorderLayout());
		locales = frame.getModel().getLocales();
		// Column 0 holds the filter, column 1 the values total, then one column per locale. That
		// is why the thread writes to column c + 2.
		headers = new Object[locales.size() + 2];
		headers[0] = getText("pattern");
		headers[1] = JPRManagerLauncher.getResourceData().getText("main.tc.values");
		for(int i = 0; i < locales.size(); i++)
		{
			headers[i + 2] = ((Locale)locales.get(i)).getDisplayLanguage(JPRManagerLauncher.getLocale());
		}

		model = new DefaultTableModel(headers, 0)
			{
				public boolean isCellEditable(int row, int column)
				{
					// Cells are never edited by the user; counts are written only by StatsThread
					// and the edit action.
					return false;
				}
			};
		model.addRow(new Object[]{filters.get(0)});
		model.addRow(new Object[]{filters.get(1)});
		
		statsTb = new JTable(model);
		statsTb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		statsTb.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer()
			{
				public Component getTableCellRendererComponent
					   (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					Component cmp;
					Object filter;
					
					
					filter = value;
					// A Filter is shown as its name inside the emptyCells or filledCells text.
					// Count strings and null are shown as they are.
					if(value instanceof Filter)
					{
						value = (Filter)filter;
						if(((Filter)value).isOnlyEmptyCells())
						{
							filter = MessageFormat.format(StatisticsForm.getText("emptyCells"), ((Filter)value).getName());
						}
						else
						{
							filter = MessageFormat.format(StatisticsForm.getText("filledCells"), ((Filter)value).getName());
						}
					}
					cmp = super.getTableCellRendererComponent(table, filter, isSelected, hasFocus, row, column);
					return cmp;
				}
			});
		rndr = new DefaultTableCellRenderer();
		rndr.setHorizontalAlignment(SwingConstants.RIGHT);
		// Every column after the filter column holds a count, so they are right-aligned.
		for(int i = 1; i < statsTb.getColumnCount(); i++)
		{
			statsTb.getColumnModel().getColumn(i).setCellRenderer(rndr);
		}

		scrolPn = new JScrollPane(statsTb);
		scrolPn.setPreferredSize(new Dimension(400, 300));
		pn.add(scrolPn, BorderLayout.CENTER);
		new TableCellTipManager(statsTb);
		
		pn.add(createToolPn(), BorderLayout.EAST);

		pn.add(createProgressPn(), BorderLayout.SOUTH);
		pn.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 11));
		return pn;
	}


	private Component createToolPn()
	{
		Box pn;


		pn = Box.createVerticalBox();
		addBt = ViewUtil.createToolButton("form.stats.add");
		editBt = ViewUtil.createToolButton("form.stats.edit");
		removeBt = ViewUtil.createToolButton("form.stats.delete");
		pn.add(addBt);
		pn.add(Box.createVerticalStrut(5));
		pn.add(editBt);
		pn.add(Box.createVerticalStrut(5));
		pn.add(removeBt);
		pn.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		return pn;
	}

	
	private Component createProgressPn()
	{
		JPanel pn;


		pn = new JPanel(new BorderLayout());
		progressPb = new JProgressBar();
		progressPb.setStringPainted(false);
		progressPb.setString("");
		progressPb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 5),
				progressPb.getBorder()));

		cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
		// Cancel is enabled only by confEnable(true). windowClosing reads this state to tell
		// whether a computation is running.
		cancelBt.setEnabled(false);
		pn.add(progressPb, BorderLayout.CENTER);
		pn.add(cancelBt, BorderLayout.EAST);
		pn.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		return pn;
	}


	private Component createTopPn()
	{
		JPanel pn;
		Box tmpPn;


		pn = new JPanel(new BorderLayout());
		totalsLb = new JLabel();
		pn.add(totalsLb, BorderLayout.CENTER);

		refreshBt = new JButton(getText("refresh"));
		tmpPn = Box.createVerticalBox();
		tmpPn.add(Box.createVerticalGlue());
		tmpPn.add(refreshBt);
		pn.add(tmpPn, BorderLayout.EAST);

		pn.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		return pn;
	}


	private Component createButtonPn()
	{
		JPanel pn;
		JButton bt;


		pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bt = new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
		bt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});
		pn.add(bt);
		pn.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 6));
		getRootPane().setDefaultButton(bt);
		return pn;
	}


	/**
	 * Classe represantant le thread calculant les statistiques pour chaque filtres.
	 */
	static class StatsThread extends Thread
	{
		/**
		 * Checked only before each filter. After cancel, the filter in progress still finishes all
		 * its language columns.
		 */
		private boolean stop;
		final StatisticsForm statisticsForm;


		private StatsThread(StatisticsForm statisticsForm)
		{
			this.statisticsForm = statisticsForm;
		}


		/**
		 * Signale au thread de mettre fin du travail.
		 */
		public void cancel()
		{
			stop = true;
		}


		/**
		 * Execute le traitement du thread.
		 */
		public void run()
		{
			int cellCount;
			List locales;
			final int totalKeys;
			final int totalLangs;
			DecimalFormat format;
			ResourceModel model;


			format = (DecimalFormat)DecimalFormat.getInstance(JPRManagerLauncher.getLocale());
			format.setGroupingUsed(true);
			model = statisticsForm.frame.getModel();
			cellCount = 0;
			for(int i = 0; i < model.size(); i++)
			{
				// A key is counted only when it is non-blank and is not a description key. The
				// per-filter counts below use the same rule.
				if(!isEmpty(model.getKey(i)) && !(model.isDescriptionKey(i)))
				{
					cellCount++;
				}
			}
			totalKeys = cellCount;
			// One more than the number of locales.
			totalLangs = model.getLocales().size() + 1;
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						statisticsForm.setTotals(totalKeys, totalLangs);
					}
				});

			locales = model.getLocales();
			for(int f = 0; !stop && f < statisticsForm.filters.size(); f++)
			{
				Filter filter = (Filter)statisticsForm.filters.get(f);
				String val = null;

				// Total
				cellCount = 0;
				for(int i = 0; i < model.size(); i++)
				{
					String key = model.getKey(i);
					if(!isEmpty(key) && !(model.isDescriptionKey(i)) && filter.matches(key))
					{
						val = model.getValue(i);
						// Filters for filled cells count non-blank values; filters for empty cells
						// count values that are null or whitespace only.
						if(!filter.isOnlyEmptyCells() && !isEmpty(val) ||
								filter.isOnlyEmptyCells() && isEmpty(val))
						{
							cellCount++;
						}
					}
				}
				final String str = format.format(cellCount);
				final int row = f;
				// This thread is not the event thread, so every table update goes through
				// invokeLater with values copied into final locals.
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							statisticsForm.statsTb.getModel().setValueAt(str, row, 1);
						}
					});

				// Par langue
				for(int c = 0; c < locales.size(); c++)
				{
					Locale locale = (Locale)locales.get(c);
					cellCount = 0;
					for(int i = 0; i < model.size(); i++)
					{
						String key = model.getKey(i);
						if(!isEmpty(key) && !(model.isDescriptionKey(i)) && filter.matches(key))
						{
							val = model.getValue(i, locale);
							if(!filter.isOnlyEmptyCells() && !isEmpty(val) ||
									filter.isOnlyEmptyCells() && isEmpty(val))
							{
								cellCount++;
							}
						}
					}
					final String str2 = format.format(cellCount);
					// Offset of 2 skips the filter column and the values column.
					final int column = c + 2;
					SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								statisticsForm.statsTb.getModel().setValueAt(str2, row, column);
							}
						});
				}
			}
			// The controls come back once every filter is counted or the run is cancelled.
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						statisticsForm.confEnable(false);
					}
				});
		}


		private boolean isEmpty(String str)
		{
			return str == null || str.trim().length() == 0;
		}
	}


	/**
	 * Classe represantant le gestionnaire ecouteur d'evenements pour le statistics un peu partout.
	 */
	static class MyEventHandler extends WindowAdapter implements ActionListener, ListSelectionListener
	{
		final StatisticsForm statisticsForm;


		private MyEventHandler(StatisticsForm statisticsForm)
		{
			this.statisticsForm = statisticsForm;
		}


		public void windowClosing(WindowEvent evt)
		{
			// Closing the window is ignored while a computation is running, that is while Cancel
			// is enabled.
			if(!(statisticsForm.cancelBt.isEnabled()))
			{
				statisticsForm.dispose();
			}
		}


		public void valueChanged(ListSelectionEvent evt)
		{
			statisticsForm.confEnable(false);
		}


		public void actionPerformed(ActionEvent evt)
		{
			if(evt.getSource() == statisticsForm.cancelBt)
			{
				if(statisticsForm.thread != null)
				{
					statisticsForm.thread.cancel();
				}
			}
			else if(evt.getSource() == statisticsForm.refreshBt)
			{
				statisticsForm.computeStatistics();
			}
			else if(evt.getSource() == statisticsForm.removeBt)
			{
				int[] rows = statisticsForm.statsTb.getSelectedRows();
				// Sorted and walked from the highest index, so removing one row does not shift the
				// indices still to be removed. Rows 0 and 1 are skipped.
				Arrays.sort(rows);
				DefaultTableModel mdl = (DefaultTableModel)statisticsForm.statsTb.getModel();
				for(int i = rows.length - 1; i >= 0; i--)
				{
					if(rows[i] >= 2)
					{
						mdl.removeRow(rows[i]);
						// The filter is removed at the same index as the row, which keeps list and
						// table aligned.
						statisticsForm.filters.remove(rows[i]);
					}
				}
			}
			else if(evt.getSource() == statisticsForm.editBt)
			{
				int selectedRow = statisticsForm.statsTb.getSelectedRow();
				if(selectedRow > 1)
				{
					Filter filter = (Filter)statisticsForm.filters.get(selectedRow);
					FilterForm form = new FilterForm(statisticsForm.frame);
					form.setFilter(filter);
					// The filter is replaced only when showNowOrLater returns 1.
					if(form.showNowOrLater() == OkCancelDialog.OK)
					{
						final Filter filt = form.getFilter();
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								statisticsForm.filters.set(selectedRow, filt);
								DefaultTableModel mdl =
										(DefaultTableModel)statisticsForm.statsTb.getModel();
								mdl.setValueAt(filt, selectedRow, 0);
								// The old counts belonged to the previous filter, so they are
								// cleared until the next refresh.
								for(int i = 1; i < mdl.getColumnCount(); i++)
								{
									mdl.setValueAt(null, selectedRow, i);
								}
							}
						});
					}
				}
			}
			else if(evt.getSource() == statisticsForm.addBt)
			{
				FilterForm form = new FilterForm(statisticsForm.frame);
				if(form.showNowOrLater() == OkCancelDialog.OK)
				{
					final Filter filt = form.getFilter();
					SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// The filter is appended to both the list and the table so their
								// indices keep matching. Its counts stay blank until refresh.
								statisticsForm.filters.add(filt);
								((DefaultTableModel)statisticsForm.statsTb.getModel()).addRow(new Object[]{filt});
							}
						});
				}
			}
		}
	}
}
