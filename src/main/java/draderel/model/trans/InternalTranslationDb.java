/*
 * Translates from an XML resource of terms, each holding the same text in several locales. load
 * parses every term element and its l10n children into Term objects and caches parsed Locale
 * objects by their code string. init either loads on the calling thread or waits for a background
 * load started by init(Progress), and unload waits for that thread before dropping the terms.
 * createTranslation returns a thread that finds terms matching any hint and collects their values
 * for the target locale; search runs one and waits for its results. While initThread is non-null
 * the database reports itself uninitialized and returns no locales, values or matches.
 */
package draderel.model.trans;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InternalTranslationDb implements Translator {
    public interface Progress {
        void progress(double prc);
    }

    /**
     * Resolved relative to this class's package through getResourceAsStream.
     */
    private static final String FILE = "internalDb.xml";
    /**
     * Maps each locale code read from the file to its parsed Locale, so each distinct code is
     * parsed once and getLocales returns one entry per code.
     */
    private HashMap locales;
    /**
     * Terms in file order; read by engine threads without locking and swapped for an empty list by
     * unload.
     */
    private ArrayList defaultTerms = new ArrayList();

    /**
     * Non-null only while a background load runs; isInited tests it, and init and unload wait on
     * this object until it is cleared.
     */
    Thread initThread;
    /**
     * Receives load percentages; read by getLoadStream and load, and reset to null at the end of
     * every load.
     */
    Progress progress;

    public InternalTranslationDb() {
        locales = new HashMap();
    }

    public String getName() {
        return "Internal Translation DB";
    }

    public String getDescription() {
        return "Tries to math the existing values of a key to those on a row in the internal translation database (xml file). Returns the apropiate locale value for each match found.";
    }

    /**
     * Also true before any load has happened, since initThread starts out null.
     */
    public synchronized boolean isInited() {
        return (initThread == null);
    }

    public Locale[] getLocales() {
        if (!isInited()) {
            return new Locale[0];
        } else {
            // Copies the cached Locale objects; their order follows the HashMap.
            Locale[] ret = new Locale[locales.size()];
            Iterator itr = locales.values().iterator();
            int i = 0;

            while (itr.hasNext()) {
                ret[i++] = (Locale) itr.next();
            }

            return ret;
        }
    }

    /**
     * Collects, in file order, each term's value for the locale, exact or from the best compatible
     * locale; terms without one are skipped and duplicates are kept.
     */
    public List getAllValues(Locale locale) {
        if (!isInited()) {
            return Collections.EMPTY_LIST;
        }

        ArrayList ret = new ArrayList();

        for (ListIterator liter = defaultTerms.listIterator();
                liter.hasNext();) {
            Term t = (Term) liter.next();
            String val = t.getLocaleValue(locale);

            if (val != null) {
                ret.add(val);
            }
        }

        return ret;
    }

    public void configure(Properties props) {
        //nothing
    }

    /**
     * With a background load running, waits for it rather than loading twice; otherwise loads on
     * the caller's thread. An interrupt while waiting is logged and init returns.
     */
    public synchronized void init() {
        if (initThread != null) {
            try {
                // wait() gives up the instance lock, which the loader needs to clear initThread.
                while (initThread != null) {
                    wait();
                }
            } catch (InterruptedException iex) {
                Logger.getLogger(getClass().getName()).warning(iex.getMessage());
            }
        } else {
            load();
        }
    }

    /**
     * The listener is called once with 100 and then detached before the thread starts, so the
     * background load runs with progress null. isInited stays false until the thread's finally
     * block clears initThread.
     */
    public synchronized void init(Progress pg) {
        progress = pg;
        progress.progress(100);
        initThread = new Thread() {
                public void run() {
                    try {
                        load();
                    } finally {
                        // Clearing initThread under the instance lock is what makes isInited
                        // report true again; init and unload wait for it.
                        synchronized (InternalTranslationDb.this) {
                            initThread = null;
                            InternalTranslationDb.this.notifyAll();
                        }
                    }
                }
            };
        // One step below the priority the new thread inherits from the caller.
        initThread.setPriority(initThread.getPriority() - 1); // a bit smaller priority

        progress = null;
        initThread.start();
    }

    /**
     * Interrupts a running background load and waits until initThread is cleared before replacing
     * the term list; the locale cache is kept.
     */
    public synchronized void unload() {
        if (!isInited()) {
            initThread.interrupt();

            try {
                while (initThread != null) {
                    wait();
                }
            } catch (InterruptedException e) {
                Logger.getLogger(getClass().getName())
                      .warning(e.getMessage());
            }
        }

        defaultTerms = new ArrayList();
    }

    public Translation createTranslation(final Locale targetLocale,
        final LocaleValuePair[] hints) {
        // The engine is returned unstarted, so the caller can add listeners before starting, then
        // cancel or join it.
        return new MyTranslationEngine(this, targetLocale, hints);
    }

    /**
     * Runs one translation synchronously on a new thread. If the wait is interrupted, the results
     * may still be null, since the engine sets them only at the end of its scan.
     */
    public String[] search(Locale targetLocale,
        LocaleValuePair[] hints) {
        Translation ret = createTranslation(targetLocale, hints);
        ret.start();

        try {
            ret.join();
        } catch (InterruptedException iex) {
            // The caller's interrupt is kept for it to see.
            Thread.currentThread().interrupt();
        }

        return ret.getResults();
    }

    //==================  PRIVATE ======================//
    private InputStream getLoadStream() throws IOException {
        // Without a listener the raw resource stream is used. With one, the resource is read once
        // to count its bytes, then reopened and wrapped so each read reports the share read so
        // far, halved into 0 to 50; load reports 50 to 100.
        InputStream in = getClass().getResourceAsStream(FILE);

        if (progress == null) {
            return in;
        } else {
            long nrK = 0;

            while (in.read() != -1) {
                nrK++;
            }

            in.close();

            final long max = nrK;

            return new FilterInputStream(getClass().getResourceAsStream(FILE)) {
                    private long prevPercent = 0;
                    long nrK = 0;

                    public int read() throws IOException {
                        int i = super.read();

                        if (i != -1) {
                            nrK++;
                        }

                        computePercent();

                        return i;
                    }

                    public int read(byte[] array, int off, int len)
                        throws IOException {
                        int i = super.read(array, off, len);

                        if (i != -1) {
                            nrK += i;
                        }

                        computePercent();

                        return i;
                    }

                    private void computePercent() {
                        // For example, 300 of 1200 bytes gives 25.0, reported as 12.5.
                        double prc = (nrK * 100.0) / max;

                        if (((long) prc) != prevPercent) {
                            progress.progress(prc / 2);
                        }
                    }
                };
        }
    }

    /**
     * Parses the whole resource with DOM, builds one Term per term element and one pair per l10n
     * child from its locale and value attributes, and wraps any failure in a RuntimeException;
     * progress is cleared in every case.
     */
    final void load() {
        try {
            InputStream in = getLoadStream();

            try {
                Document doc = DocumentBuilderFactory.newInstance()
                                                     .newDocumentBuilder()
                                                     .parse(in);
                NodeList terms = doc.getElementsByTagName("term");
                int nr = terms.getLength();
                // A second load replaces the terms instead of adding them again.
                defaultTerms.clear();
                defaultTerms.ensureCapacity(nr);

                int prev = 0;

                for (int i = 0; i < nr; i++) {
                    Term term = new Term();
                    Element el = (Element) terms.item(i);
                    NodeList str = el.getElementsByTagName("l10n");
                    int nrStr = str.getLength();

                    for (int j = 0; j < nrStr; j++) {
                        Element el1 = (Element) str.item(j);
                        // Codes are trimmed so that padded and unpadded spellings share one cache
                        // entry.
                        String loc = el1.getAttribute("locale").trim();

                        Locale locale = (Locale) locales.get(loc);

                        if (locale == null) {
                            locale = parseLocale(loc);
                            locales.put(loc, locale);
                        }

                        term.addPair(new LocaleValuePair(locale,
                                el1.getAttribute("value")));
                    }

                    defaultTerms.add(term);

                    if (progress != null) {
                        // With 400 terms, term 200 gives (20000 / 400) / 2 = 25, reported as 75; a
                        // report happens only when this integer step changes.
                        int crt = ((i * 100) / nr) / 2;

                        if (prev != crt) {
                            prev = crt;

                            progress.progress(50 + crt);
                        }
                    }
                }

                // Drops spare capacity once the final term count is known.
                defaultTerms.trimToSize();
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            progress = null;
        }
    }

    /**
     * Splits the code the same way as Util.parseLocale: one to three underscore-separated parts
     * become language, country and variant.
     */
    private Locale parseLocale(String locale) {
        Locale ret = null;
        StringTokenizer st = new StringTokenizer(locale, "_");
        String lang = st.nextToken();

        if (!st.hasMoreTokens()) {
            ret = new Locale(lang);
        } else {
            String country = st.nextToken();

            if (!st.hasMoreTokens()) {
                ret = new Locale(lang, country);
            } else {
                String variant = st.nextToken();
                ret = new Locale(lang, country, variant);
            }
        }

        return ret;
    }

    /**
     * Translation thread that scans the owning database's shared term list. It never records an
     * error, and cancel sets a flag checked before each term, then joins.
     */
    private static class MyTranslationEngine extends Thread
        implements Translation {
        // variables
        private java.util.Locale target;
        private LocaleValuePair[] hints;
        private String[] result;
        private volatile boolean toCancel;

        // listeners
        private ArrayList listeners;

        final private InternalTranslationDb db;

        public MyTranslationEngine(InternalTranslationDb db,
            java.util.Locale target, LocaleValuePair[] hints) {
            super();
            this.db = db;
            this.target = target;
            this.hints = hints;
            listeners = new ArrayList();
        }

        /**
         * Returns the translation results
         */
        public String[] getResults() {
            return result;
        }

        /**
         * Cancels the translation
         */
        public void cancel() throws InterruptedException {
            toCancel = true;
            join();
        }

        /**
         * Always true; this engine reports no errors
         */
        public boolean isErrorFree() {
            return true;
        }

        /**
         * Always null; this engine reports no errors
         */
        public TranslationException getError() {
            return null;
        }

        /**
         * Returns true once the translation thread is no longer alive
         */
        public boolean isFinished() {
            return !super.isAlive();
        }

        public void run() {
            search(target, hints);
        }

        /**
         * If the database is not initialized or the target or hints are missing, the result is an
         * empty array and finished is fired. Otherwise values go into a HashSet, so duplicates
         * collapse and the result order is the set's order.
         */
        public void search(java.util.Locale target, LocaleValuePair[] hints) {
            if (!db.isInited() || (hints == null) || (target == null) ||
                    (hints.length == 0)) {
                result = new String[0];

                fireTranslationFinished();
            } else {
                //for each term found one match
                HashSet set = new HashSet();

                // A cancel ends the scan early; the partial set still becomes the result, and the
                // canceled event is fired instead of finished.
                for (int i = 0; !toCancel && (i < db.defaultTerms.size());
                        i++) {
                    Term t = (Term) db.defaultTerms.get(i);

                    boolean ret = false;

                    // A term matches when any hint's value equals the term's value for that hint's
                    // locale, case ignored.
                    for (int j = 0; !ret && (j < hints.length); j++) {
                        ret = t.valueEquals(hints[j].getLocale(),
                                hints[j].getValue());
                    }

                    if (ret) {
                        String val = t.getLocaleValue(target);

                        if ((val != null) && (val.trim().length() > 0)) {
                            set.add(val);
                        }
                    } else {
                        //we try to match the value plus ":" for Labels
                        ret = false;

                        // A hint "Name:" is retried as "Name", and a matching term's target value
                        // gets the colon back, e.g. "Nombre:".
                        for (int j = 0; !ret && (j < hints.length); j++) {
                            String val = hints[j].getValue();

                            if ((val != null) && val.endsWith(":")) {
                                val = val.substring(0, val.length() - 1);
                                ret = t.valueEquals(hints[j].getLocale(), val);
                            }
                        }

                        if (ret) {
                            String val = t.getLocaleValue(target);

                            if ((val != null) && (val.trim().length() > 0)) {
                                set.add(val + ":");
                            }
                        }
                    }
                }

                //build the result
                result = (String[]) set.toArray(new String[set.size()]);

                if (toCancel) {
                    fireTranslationCanceled();
                } else {
                    // Case is adjusted against the hints only when the scan ran to the end.
                    TranslationUtils.matchCase(result, hints);
                    fireTranslationFinished();
                }
            }
        }

        /**
         * Adds a translation listener. Is notified by events while the
         * translation thread is running
         */
        public void addTranslationListener(TranslationListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        /**
         * Removes a translation listener. Currently listenerd are notified
         * about the events during run time of those translation threads
         */
        public void removeTranslationListener(TranslationListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        /**
         * List of listeners are notfied when translation is over
         */
        protected void fireTranslationFinished() {
            TranslationListener[] lsts;

            synchronized (listeners) {
                lsts = (TranslationListener[]) listeners.toArray(new TranslationListener[listeners.size()]);
            }

            for (int i = 0; i < lsts.length; i++) {
                lsts[i].translationFinished(this);
            }
        }

        /**
         * List of listeners are notfied when a canel request have been
         * acomplished
         */
        protected void fireTranslationCanceled() {
            TranslationListener[] lsts;

            synchronized (listeners) {
                lsts = (TranslationListener[]) listeners.toArray(new TranslationListener[listeners.size()]);
            }

            for (int i = 0; i < lsts.length; i++) {
                lsts[i].translationCanceled(this);
            }
        }
    }

    /**
     * One database entry: the locale and value pairs read for it, in file order.
     */
    private static class Term {
        private ArrayList list = new ArrayList();

        public Term() {
        }

        public ListIterator listIterator() {
            return list.listIterator();
        }

        public void addPair(LocaleValuePair pair) {
            list.add(pair);
        }

        /**
         * Pairs are checked in order. The first pair with exactly the given locale settles the
         * answer alone, but an earlier compatible-locale pair with an equal value, case ignored,
         * returns true first. A null value never matches.
         */
        public boolean valueEquals(Locale loc, String val) {
            if (val == null) {
                return false;
            }

            for (int i = 0; i < list.size(); i++) {
                LocaleValuePair pair = (LocaleValuePair) list.get(i);

                if (loc.equals(pair.getLocale())) {
                    return val.equalsIgnoreCase(pair.getValue());
                }

                if (TranslationUtils.compatible(pair.getLocale(), loc) &&
                        pair.getValue().equalsIgnoreCase(val)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * An exact locale match returns at once. Otherwise the compatible pairs are sorted by
         * conformance and the first wins, and ties keep file order because Collections.sort is
         * stable. The result is null when no pair is compatible.
         */
        public String getLocaleValue(Locale loc) {
            String ret = null;
            ArrayList lst = new ArrayList();

            for (int i = 0; i < list.size(); i++) {
                LocaleValuePair pair = (LocaleValuePair) list.get(i);

                if (loc.equals(pair.getLocale())) {
                    return pair.getValue();
                } else if (TranslationUtils.compatible(pair.getLocale(), loc)) {
                    lst.add(pair);
                }
            }

            if (lst.size() > 0) {
                Collections.sort(lst, new MyComparator(loc));
                ret = ((LocaleValuePair) lst.get(0)).getValue();
            }

            return ret;
        }

        public String toString() {
            return list.toString();
        }

        private static class MyComparator implements Comparator {
            private Locale source;

            public MyComparator(Locale source) {
                this.source = source;
            }

            /**
             * Higher conformance sorts first, so the closest locale ends up at index 0.
             */
            public int compare(Object o1, Object o2) {
                int c1 = conformance(((LocaleValuePair) o1).getLocale());
                int c2 = conformance(((LocaleValuePair) o2).getLocale());

                if (c1 > c2) {
                    return -1;
                }

                if (c2 > c1) {
                    return 1;
                }

                return 0;
            }

            /**
             * Scores how closely a candidate's country and variant match the source. For source
             * en_US, candidate en_US scores 3 because country and the empty variants are equal,
             * while en_GB and en score 0.
             */
            private int conformance(Locale loc) {
                int ret = 0;

                String country = loc.getCountry();
                String sCountry = source.getCountry();

                if ((country != null) && country.equals(sCountry)) {
                    // country matched
                    String variant = loc.getVariant();
                    String sVariant = source.getVariant();

                    if ((variant == null) && (sVariant == null)) {
                        ret = 3;
                    } else if ((variant == null) && (sVariant != null)) {
                        ret = 2;
                    } else if ((variant != null) &&
                            variant.equals(sVariant)) {
                        ret = 3;
                    }
                }

                if ((sCountry != null) && (country == null)) {
                    ret = 1;
                } else if ((country == null) && (sCountry == null)) {
                    ret = 3;
                }

                return ret;
            }
        }
    }
}
