/*
 * Proposes completions for text being typed into a resource table, drawing candidates from nearby
 * rows first. The row searches alternate above and below the edited row, one step further each
 * round up to 99 rows away. They stop at the first row that yields a match, so the closest row
 * wins and the upper row wins a tie. Value completion falls back to a per-locale sorted word list
 * that setTranslatorManager must have built beforehand; until then that fallback yields null.
 */
package draderel.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

import draderel.model.trans.InternalTranslationDb;
import draderel.model.trans.Translator;
import draderel.model.trans.TranslatorManager;

public class AutoCompleteManager {

	public static final int MIN_WORD_LENGTH_TO_BE_STORED = 3;
	public static final int MAX_WORD_SEARCH_DISTANCE_IN_MODEL = 100;
	/**
	 * Used both to split the words stored from the translator and to split row values during the
	 * search.
	 */
	private static final String WORD_DELIMITERS = " \t\r\n.,<>";

	/**
	 * Checked only by the locale-value lookup; the two key lookups ignore it.
	 */
	private boolean enabled;
	/**
	 * Maps each Locale to an ArrayList of distinct lowercase words sorted by that locale's
	 * collator.
	 */
	private HashMap transSumUp = new HashMap();
	private SpellCheckManager scman;

	/** Allocates a new AutoCompleteManager */
	public AutoCompleteManager() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Probes column 0 of the table model. Example: with row 5, rows 4, 6, 3, 7 and so on are tried
	 * in that order.
	 */
	public String getKeyBestCandidate(String value, int row, TableModel model, char suffix) {
		int size = model.getRowCount();
		String candidate = null;
		for (int i = 1; candidate == null && i < MAX_WORD_SEARCH_DISTANCE_IN_MODEL; i++) {
			if (row - i >= 0)
				candidate = getKeyBestCandidate(value, (String)model.getValueAt(row - i, 0), suffix);
			if (candidate == null && row + i < size)
				candidate = getKeyBestCandidate(value, (String)model.getValueAt(row + i, 0), suffix);
		}
		return candidate;
	}

	private String getKeyBestCandidate(String value, String valueProbe, char suffix) {
		String candidate = null;
		// A row with no key gives no candidate. The prefix test ignores case but the candidate
		// keeps the probe's case. With value "ap", probe "App.title" and suffix '.', the result is
		// "App".
		if (valueProbe != null && valueProbe.toLowerCase().startsWith(value.toLowerCase())) {
			// Searching for the suffix from value.length() skips the typed part, so a suffix
			// character inside the typed prefix does not cut the candidate short; with no suffix
			// after it, the whole probe is returned.
			int suffixEndIdx = valueProbe.indexOf(suffix, value.length());
			if (suffixEndIdx < 0)
				suffixEndIdx = valueProbe.length();
			candidate = valueProbe.substring(0, suffixEndIdx);
		}
		return candidate;
	}

	public void setSpellChecker(SpellCheckManager ispell) {
		this.scman = ispell;
	}

	/**
	 * Collects the words of the default translator, if it is an internal translation database,
	 * as sorted per-locale lists used for completion.
	 */
	public void setTranslatorManager(TranslatorManager tman) {
		Translator defaultTrans = tman.getDefaultTranslator();
		if (defaultTrans instanceof InternalTranslationDb) {
			InternalTranslationDb defaultIntTransDb = (InternalTranslationDb)defaultTrans;
			Locale[] locs = defaultIntTransDb.getLocales();
			HashSet trans;
			for (int k = 0; k < locs.length; k++) {
				// A new set per locale drops duplicate words before sorting.
				trans = new HashSet();
				for (ListIterator li = defaultIntTransDb.getAllValues(locs[k]).listIterator(); li.hasNext();) {
					StringTokenizer st = new StringTokenizer((String)li.next(), WORD_DELIMITERS);
					String nextWord;
					while (st.hasMoreTokens())
						if ((nextWord = st.nextToken()).length() > MIN_WORD_LENGTH_TO_BE_STORED)
							trans.add(nextWord.toLowerCase(locs[k]));
				}
				ArrayList tmpSorted = new ArrayList(trans);
				// Sorting with the locale's collator gives the order that the binary search in
				// getTranslatorBestCandidate relies on.
				Collections.sort(tmpSorted, Collator.getInstance(locs[k]));
				transSumUp.put(locs[k], tmpSorted);
			}
		}
	}

	/**
	 * Splits the keys of nearby rows that are not description keys on the suffix character and
	 * returns the first lowercased piece that starts with value. Example: value "ti", neighbour
	 * key "App.Title" and suffix '.' give "title".
	 */
	public String getKeyWordBestCandidate(String value, int row, ResourceModel model, char suffix) {
		String candidate = null;
		String suffixStr = suffix + "";
		for (int i = 1; candidate == null && i < MAX_WORD_SEARCH_DISTANCE_IN_MODEL; i++) {
			if (row - i >= 0 && !model.isDescriptionKey(row - i))
				candidate = getBestCandidate(value, model.getKey(row - i), suffixStr);
			if (candidate == null && row + i < model.size() && !model.isDescriptionKey(row + i))
				candidate = getBestCandidate(value, model.getKey(row + i), suffixStr);
		}
		return candidate;
	}

	public String getBestCandidate(String value, Locale loc, ResourceModel model, int row) {
		if (!enabled)
			return null;
		String candidate = null;
		// A locale the model does not list is served from the default value column instead of a
		// per-locale one.
		boolean isDefaultProp = !model.getLocales().contains(loc);
		for (int i = 1; candidate == null && i < MAX_WORD_SEARCH_DISTANCE_IN_MODEL; i++) {
			if (row - i >= 0) {
				candidate = getBestCandidate(value, isDefaultProp ? model.getValue(row - i) : model.getValue(row - i, loc), WORD_DELIMITERS);
			}
			if (candidate == null && row + i < model.size())
				candidate = getBestCandidate(value, isDefaultProp ? model.getValue(row + i) : model.getValue(row + i, loc), WORD_DELIMITERS);
		}
		if (candidate == null)
			candidate = getTranslatorBestCandidate(value, loc);
		return candidate;
	}

	private String getBestCandidate(String value, String valueProbe, String delims) {
		if (valueProbe == null) return null;
		String candidate = null;
		StringTokenizer st = new StringTokenizer(valueProbe, delims);
		while (st.hasMoreTokens()) {
			candidate = st.nextToken().toLowerCase();
			// Tokens are lowercased before this test; value is used as given.
			if (candidate.startsWith(value)) {
				// a completion of a single missing character is not proposed
				if (candidate.length() - value.length() != 0 && candidate.length() - value.length() <= 1)
					continue;
				return candidate;
			}
		}
		return null;
	}

	private String getTranslatorBestCandidate(final String value, final Locale loc) {
		ArrayList trans = (ArrayList)transSumUp.get(loc);
		if (trans != null) {
			final String comp = value.toLowerCase(loc);
			// any word starting with the typed prefix counts as a match
			Comparator c = new Comparator() {
				private Collator collator = Collator.getInstance(loc);
				public int compare(Object o1, Object o2) {
					// The identity comparison picks the operand that is not the search key, so the
					// prefix test runs on the list word whichever side it is passed on.
					Object o = (comp == o1) ? o2 : o1;
					if (((String)o).startsWith(comp))
						return 0;
					else
						return collator.compare(o1, o2);
				}
			};
			// Any word starting with comp stops the search, so the result is whichever prefixed
			// word the bisection reaches first, not necessarily the first in sort order; a
			// negative index means no word has the prefix.
			int idx = Collections.binarySearch(trans, comp, c);
			if (idx >= 0)
				return (String)trans.get(idx);
		}
		return null;
	}

}
