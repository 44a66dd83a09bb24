package draderel.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

/**
 * This class represents the data of a properties resource bundle.<br>
 * This class stores the parsed properties resource bundle data as a list of
 * entries holding the key, the default value and the values and descriptions
 * of all locales.<br>
 * It uses the properties <code>encoding</code>, <code>escapeChars</code> and
 * <code>escCharsExceptions</code>.
 */
public class ResourceModel {
    /**
     * The first unescaped one of these characters ends a key.
     */
    private static final String keyValueSeparators = "=: \t\r\n\f"; //$NON-NLS-1$
    private static final String strictKeyValueSeparators = "=:"; //$NON-NLS-1$
    /**
     * These characters are escaped on save even though they are printable.
     */
    private static final String specialSaveChars = "=: \t\r\n\f#!"; //$NON-NLS-1$
    private static final String whiteSpaceChars = " \t\r\n\f"; //$NON-NLS-1$
    private static final String commentsChars = "#!"; //$NON-NLS-1$

    private String base;
    private String encoding;
    private boolean escapeChars;
    private String escCharsExceptions;
    /**
     * Holds one row per master-file line. Comments keep their marker in key, and blank lines have
     * key "".
     */
    private ArrayList keys; /* <MyEntry> */
    private ArrayList locales; /* <Locale> */
    /**
     * 0 disables line wrapping.
     */
    private int maxCharsPerLine;
    private long modTimeBaseFile;
    /**
     * A value of 0 means the locale has no file on disk yet.
     */
    private ArrayList modTimeLocales; /* <Long> */
    private ChangeTracker cTracker;
    private boolean reportChange = true;
    private ArrayList listeners; /* <ResourceModelListener> */

    /**
     * Reads in the properties resource bundle from the passed file path.<br>
     * Initializes the internal data structures.
     * 
     * @param base The path to the properties resource bundle without the
     *            extension.
     * @param encoding The encoding of the properties resource bundle.
     * @param escapeChars The escape chars setting.
     * @param escCharsExceptions List of characters that should be saved not
     *            escaped.
     * @throws IOException An I/O error occurred while reading the resource
     *             bundle.
     */
    public ResourceModel(String base, String encoding, boolean escapeChars,
            List escCharsExceptions) throws IOException {
        this.base = base;
        this.encoding = encoding;
        this.escapeChars = escapeChars;
        // Exceptions are kept as a string of distinct characters, in HashSet iteration order.
        this.escCharsExceptions = ""; //$NON-NLS-1$
        if (escCharsExceptions != null) {
            this.escCharsExceptions = stringChars(new HashSet(
                    escCharsExceptions));
        }
        this.maxCharsPerLine = 0;
        this.keys = new ArrayList();
        this.locales = new ArrayList();
        this.listeners = new ArrayList();
        this.cTracker = new ChangeTracker();
        File baseFile = new File(base + ".properties"); //$NON-NLS-1$
        this.modTimeBaseFile = baseFile.lastModified();
        // The master file is read first so that its rows define the order. Locale files only add
        // values, and any extra keys are appended at the end.
        readMasterFile(baseFile.getAbsolutePath()); // read the master file

        String nameBase = new File(base).getName();
        File[] langFiles = getLocaleFiles(base); // get all the other files
        // modTimeLocales runs parallel to locales, with one entry at the same index.
        this.modTimeLocales = new ArrayList(langFiles.length);
        for (int i = 0; i < langFiles.length; i++) {
            Locale locale = getFileLocale(nameBase, langFiles[i]);
            readFile(langFiles[i].getAbsolutePath(), locale);
            this.locales.add(locale);
            this.modTimeLocales.add(new Long(langFiles[i].lastModified()));
        }
    }

    /**
     * Adds the specified resource model listener to receive model change events
     * from this model.
     * 
     * @param l The resource model listener.
     */
    public void addResourceModelListener(ResourceModelListener l) {
        listeners.add(l);
    }

    /**
     * Removes the specified resource model listener from the model.
     * 
     * @param l The resource model listener.
     */
    public void removeResourceModelListener(ResourceModelListener l) {
        listeners.remove(l);
    }

    /**
     * Notifies all registered listeners that the model has changed.
     */
    protected void fireModelDataChanged() {
        // Batch operations clear reportChange while they work and fire a single event at the end.
        if (reportChange) {
            // Listeners are notified from a copy, so a listener may add or remove listeners while
            // being notified.
            ResourceModelListener[] array = (ResourceModelListener[]) listeners
                    .toArray(new ResourceModelListener[listeners.size()]);
            for (int i = 0; i < array.length; i++) {
                array[i].modelDataChanged();
            }
        }
    }

    /**
     * Sets the encoding used for reading and saving the files.
     * 
     * @param encoding The encoding to be set.
     */
    public void setEncoding(String encoding) {
        if (!this.encoding.equals(encoding)) {
            // Encoding affects every file, so all of them are marked for rewriting.
            cTracker.setAllChanged(true);
        }
        this.encoding = encoding;
    }

    /**
     * Sets the escapeChars value to <code>doEscape</code>.<br>
     * Changing the value marks all files as changed.
     * 
     * @param doEscape The new escape chars setting.
     */
    public void setEscapeChars(boolean doEscape) {
        if (this.escapeChars != doEscape) {
            // Escaping affects every written file, so all of them are marked for rewriting.
            cTracker.setAllChanged(true);
        }
        this.escapeChars = doEscape;
    }

    /**
     * Sets the <code>escCharsExceptions</code>.<br>
     * This indicates which special characters are saved not escaped to the
     * file.
     * 
     * @param exceptions The exceptions.
     */
    public void setEscapeCharsExceptions(List exceptions) {
        Set newExceptions = new HashSet(exceptions);
        // Because escCharsExceptions holds distinct characters, equal size plus containment of
        // every new character means the sets are equal. For example, "ab" against {b, a} counts as
        // unchanged.
        boolean escCharsChanged = (escCharsExceptions.length() != newExceptions
                .size());
        for (Iterator i = newExceptions.iterator(); !escCharsChanged
                && i.hasNext();) {
            Character chr = (Character) i.next();
            escCharsChanged = (escCharsExceptions.indexOf(chr.charValue()) < 0);
        }
        if (escCharsChanged) {
            cTracker.setAllChanged(true);
            escCharsExceptions = stringChars(newExceptions);
        }
    }

    private String stringChars(Set set) {
        StringBuffer strBuf = new StringBuffer();
        for (Iterator i = set.iterator(); i.hasNext();) {
            strBuf.append(((Character) i.next()).charValue());
        }
        return strBuf.toString();
    }

    private Locale getFileLocale(String baseName, File propertiesFile) {
        String fileName = propertiesFile.getName();
        // This removes ".properties" and the base name, leaving the suffix, for example "_de_CH"
        // from "msg_de_CH.properties".
        String localeStr = fileName.substring(0, fileName.length()
                - ".properties".length()) //$NON-NLS-1$
                .substring(baseName.length());
        return Util.parseLocale(localeStr);
    }

    /**
     * Returns all locale files for the resource bundle, <br>
     * for the resource bundle base the files [base]_*.properties will be
     * returned.
     * 
     * @param base Path and basename of the bundle.
     * @return The files of the different locales.
     */
    private File[] getLocaleFiles(String base) {
        // For base "dir/msg" this accepts files like "msg_de.properties" and
        // "msg_de_CH.properties" in "dir".
        final String prefix = (new File(base)).getName();
        return (new File(base)).getParentFile().listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return (pathname.isFile()
                        && pathname.getName().endsWith(".properties") //$NON-NLS-1$
                        && pathname.getName().startsWith(prefix + "_") && //$NON-NLS-1$
                        !pathname.getName().equals(prefix + ".properties")); //$NON-NLS-1$
            }
        });
    }

    /**
     * Removes all empty key lines, but does not save the file.<br>
     * An empty key line is either null or consists of white space only.
     */
    public synchronized void removeEmptyLines() {
        boolean oldReportChange = reportChange;
        reportChange = false;
        try {
            int i = 0;
            // The index advances only when nothing was removed, since a removal shifts the
            // following rows down.
            while (i < keys.size()) {
                MyEntry entry = (MyEntry) keys.get(i);
                if (entry.key == null || entry.key.trim().length() == 0) {
                    removeKey(i);
                } else {
                    i++;
                }
            }
        } finally {
            reportChange = oldReportChange;
        }
        fireModelDataChanged();
    }

    /**
     * Sets the maximum number of characters per line to <code>num</code>.<br>
     * This indicates the maximum number of characters each line in the saved
     * file can have, when this number is exceeded a line continuation character
     * will be written (<code>\</code>).<br>
     * If <code>num</code> is 0 each line can be arbitrarily long.
     * 
     * @param num The maximum number of characters per line, negative values
     *            are treated as 0.
     */
    public void setMaxCharsPerLine(int num) {
        if (maxCharsPerLine != num) {
            // Line wrapping affects every file, so all of them are marked for rewriting.
            cTracker.setAllChanged(true);
        }
        maxCharsPerLine = Math.max(0, num);
    }

    /**
     * Returns the basename of the bundle.
     * 
     * @return The basename.
     */
    public String getBasename() {
        return base;
    }

    /**
     * Sets the basename of the bundle.
     * 
     * @param base The basename.
     */
    public void setBasename(String base) {
        if (!this.base.equals(base)) {
            // Files are written under the new name, so all of them are marked for rewriting.
            cTracker.setAllChanged(true);
        }
        this.base = base;
    }

    /**
     * Returns whether the key of the passed index is a description key.<br>
     * A description key is a key that represents a comment, such a key is
     * generated from a comment line in the original file.
     * 
     * @param index The index to test for.
     * @return The result.
     */
    public boolean isDescriptionKey(int index) {
        return isDescription(getKey(index));
    }

    /**
     * Returns whether the key of the passed index is the dummy key indicating
     * an empty line in the properties file.
     * 
     * @param index The index to test for.
     * @return The result.
     */
    public boolean isEmptyLine(int index) {
        String key = getKey(index);
        return (key == null || key.trim().length() == 0);
    }

    private boolean isDescription(String key) {
        String trimmedKey = key.trim();
        // A row is a comment when its trimmed key starts with '#' or '!'.
        return trimmedKey.length() > 0
                && commentsChars.indexOf(trimmedKey.charAt(0)) != -1;
    }

    /**
     * value is the default-language value. Locale values and descriptions are null when absent.
     */
    private static class MyEntry {
        public String key;
        public String value;
        public HashMap values; /* <Locale, String> */
        public HashMap descriptions; /* <Locale, String> */

        public MyEntry(String key, String value) {
            this.key = key;
            this.value = value;
            this.values = new HashMap();
            this.descriptions = new HashMap();
        }

        public void removeLocale(Locale locale) {
            values.remove(locale);
            descriptions.remove(locale);
        }

        public String getValue(Locale locale) {
            return (String) values.get(locale);
        }

        public void setValue(Locale locale, String value) {
            values.put(locale, value);
        }

        public String getDescription(Locale locale) {
            return (String) descriptions.get(locale);
        }

        public void setDescription(Locale locale, String description) {
            descriptions.put(locale, description);
        }
    }

    /**
     * The number of stored rows, including comment and empty lines.
     * 
     * @return The number of stored rows
     */
    public synchronized int size() {
        return keys.size();
    }

    /**
     * Returns the key at position <code>index</code> or null if no key is
     * stored
     * 
     * @param index The index for the key
     * @return The key
     */
    public synchronized String getKey(int index) {
        MyEntry entry = (MyEntry) keys.get(index);
        return entry.key;
    }

    /**
     * Sets the key at index <code>index</code>
     * 
     * @param index The index for the key
     * @param key The key to set
     */
    public synchronized void setKey(int index, String key) {
        cTracker.setDefaultChanged(true);
        // Locale files hold the key for every row with a non-blank value, so those files must be
        // rewritten too.
        setLocaleAsChangedIfNotEmpty(index);
        if (key == null) {
            key = ""; //$NON-NLS-1$
        }
        MyEntry entry = (MyEntry) keys.get(index);
        // The key is stored trimmed. A null key becomes "", which marks an empty line.
        entry.key = key.trim();
        fireModelDataChanged();
    }

    /**
     * Marks for rewriting only the locales that have a non-blank value at this row, because blank
     * values are not written to locale files.
     */
    private void setLocaleAsChangedIfNotEmpty(int index) {
        for (int i = 0; i < locales.size(); i++) {
            String value = getValue(index, (Locale) locales.get(i));
            if (value != null && value.trim().length() > 0) {
                cTracker.setLocaleChanged((Locale) locales.get(i), true);
            }
        }
    }

    /**
     * Returns the value for the key at <code>index</code> in the default
     * language or null if no value is stored.
     * 
     * @param index The index for the value
     * @return The value
     */
    public synchronized String getValue(int index) {
        MyEntry entry = (MyEntry) keys.get(index);
        return entry.value;
    }

    /**
     * Returns the value for the key at <code>index</code> in the specified
     * language or null if no value is stored.
     * 
     * @param index The index for the value
     * @param locale The locale for the value
     * @return The translated value
     */
    public synchronized String getValue(int index, Locale locale) {
        MyEntry entry = (MyEntry) keys.get(index);
        return entry.getValue(locale);
    }

    /**
     * Sets the value (in the default language) for the key at index
     * <code>index</code>
     * 
     * @param index The index for the value
     * @param value The value to set
     */
    public synchronized void setValue(int index, String value) {
        cTracker.setDefaultChanged(true);
        MyEntry entry = (MyEntry) keys.get(index);
        entry.value = value;
        fireModelDataChanged();
    }

    /**
     * Sets the value (in the specified language) for the key at index
     * <code>index</code>
     * 
     * @param index The index for the value
     * @param locale The locale for the value to set
     * @param value The value to set
     */
    public synchronized void setValue(int index, Locale locale, String value) {
        cTracker.setLocaleChanged(locale, true);
        MyEntry entry = (MyEntry) keys.get(index);
        entry.setValue(locale, value);
        fireModelDataChanged();
    }

    /**
     * Moves a row to a different index.
     * 
     * @param fromIndex Index to move row from
     * @param toIndex Index to move row to
     */
    public synchronized void move(int fromIndex, int toIndex) {
        cTracker.setDefaultChanged(true);
        // The locale files list the row in the new order too.
        setLocaleAsChangedIfNotEmpty(fromIndex);
        // toIndex is applied after the row has been removed.
        keys.add(toIndex, keys.remove(fromIndex));
        fireModelDataChanged();
    }

    /**
     * Returns the description of the language for the key at <code>index</code>
     * in the specified language or null if no description is stored.
     * 
     * @param index The index for the description
     * @param locale The locale for the description
     * @return The description
     */
    public synchronized String getDescription(int index, Locale locale) {
        MyEntry entry = (MyEntry) keys.get(index);
        return entry.getDescription(locale);
    }

    /**
     * Sets the description of the language for the key at index
     * <code>index</code> in the specified language.
     * 
     * @param index The index for the description
     * @param locale The locale
     * @param description The description to set
     */
    public synchronized void setDescription(int index, Locale locale,
            String description) {
        cTracker.setLocaleChanged(locale, true);
        MyEntry entry = (MyEntry) keys.get(index);
        entry.setDescription(locale, description);
        fireModelDataChanged();
    }

    /**
     * All stored locales
     * 
     * @return A copy of the list of locales
     */
    public synchronized List getLocales() {
        return (List) locales.clone();
    }

    /**
     * Adds a locale to the model.
     * 
     * @param locale The locale to add
     */
    public synchronized void addLocale(Locale locale)
    {
        cTracker.setLocaleChanged(locale, true);
        this.locales.add(locale);
        // Time 0 marks a locale with no file on disk yet.
        this.modTimeLocales.add(new Long(0));
    }

    /**
     * Deletes a locale from the model (removes the values from the memory) and
     * deletes the corresponding files.
     * 
     * @param locale The corresponding locale
     * @throws UnableToDeleteLocaleException if a file could not be deleted
     */
    public synchronized void removeLocale(Locale locale)
            throws UnableToDeleteLocaleException {
        for (int i = 0; i < keys.size(); i++) {
            MyEntry entry = (MyEntry) keys.get(i);
            entry.removeLocale(locale);
        }
        int index = locales.indexOf(locale);
        locales.remove(index);
        modTimeLocales.remove(index);
        String fileName = getFileName(locale) + ".properties"; //$NON-NLS-1$
        File localeFile = new File(fileName);
        if (localeFile.exists() && !localeFile.delete()) {
            throw new UnableToDeleteLocaleException();
        }

        // The locale is already gone from locales, so it is only dropped from the tracker here.
        cTracker.setLocaleChanged(locale, false);
    }

    /**
     * Inserts a key with an empty value at index <code>index</code>
     * 
     * @param index The index for the insert
     * @param key The inserted key
     */
    public synchronized void insertKey(int index, String key) {
        cTracker.setDefaultChanged(true);
        keys.add(index, new MyEntry(key, "")); //$NON-NLS-1$
        fireModelDataChanged();
    }

    /**
     * Returns whether one of the files has been modified on disk since it was
     * read.
     * 
     * @return Whether the files have been modified since they were last read
     */
    public synchronized boolean checkFilesModified() {
        // test if base has changed
        File baseFile = new File(base + ".properties"); //$NON-NLS-1$
        if (baseFile.lastModified() != modTimeBaseFile) {
            return true;
        }

        // test if number of files is the same as number of locales
        File[] langFiles = getLocaleFiles(base);
        // Locales added in memory have time 0 and no file yet, so they are left out of the count
        // compared against the files on disk.
        int langFileCount = 0;
        for (int i = 0; i < modTimeLocales.size(); i++) {
            if (((Long) modTimeLocales.get(i)).longValue() != 0)
                langFileCount++;
        }
        // A different count means a locale file appeared or disappeared.
        if (langFileCount != langFiles.length) {
            return true;
        }
        // test if a file has been modified
        String nameBase = (new File(base)).getName();
        for (int i = 0; i < langFiles.length; i++) {
            Locale locale = getFileLocale(nameBase, langFiles[i]);
            int index = locales.indexOf(locale);
            // A file whose locale is not in the model counts as a modification.
            if (index == -1)
                return true;
            if (((Long) modTimeLocales.get(index)).longValue() != langFiles[i]
                    .lastModified())
                return true;
        }
        return false;
    }

    /**
     * Removes the key at position <code>index</code>
     * 
     * @param index The index for the removal
     */
    public synchronized void removeKey(int index) {
        cTracker.setDefaultChanged(true);
        setLocaleAsChangedIfNotEmpty(index);
        keys.remove(index);
        fireModelDataChanged();
    }

    /**
     * Removes the keys at positions <code>index</code>
     * 
     * @param indices The indices for the removal
     * @param removeDescriptions If true comment lines before the key are also
     *            erased
     */
    public synchronized void removeKeys(int[] indices, boolean removeDescriptions) {
        // remove keys
        boolean oldReportChange = reportChange;
        reportChange = false;
        try {
            // Removing from the highest index down keeps the lower indices still to be processed
            // pointing at the same rows.
            Arrays.sort(indices);
            for (int i = indices.length - 1; i >= 0; i--) {
                removeKey(indices[i]);
    
                // delete description if wanted
                if (removeDescriptions) {
                    // The comment and empty rows directly above the removed key keep their
                    // indices, because only rows below them shifted.
                    int j = indices[i] - 1;
                    while (j >= 0 && (isDescriptionKey(j) || isEmptyLine(j))) {
                        removeKey(j--);
                    }
                }
            }
        } finally {
            reportChange = oldReportChange;
        }
        fireModelDataChanged();
    }

    /**
     * Changes the values for the keys at indices <code>indices</code> in the
     * default language or in the specified language to the values from
     * <code>newValues</code>
     * 
     * @param indices The indices to change the values
     * @param newValues The model containing the new values
     * @param locale The locale where the value should be changed or null if
     *            the default value should be changed
     */
    public synchronized void changeValues(int[] indices, ResourceModel newValues,
            Locale locale) {
        boolean oldReportChange = reportChange;
        reportChange = false;
        try {
            for (int i = 0; i < indices.length; i++) {
                // Rows are matched by key, not by position. Keys absent from newValues are
                // skipped, and a missing locale value stores null.
                MyEntry entry = newValues.find(getKey(indices[i]));
                if (entry != null) {
                    if (locale == null) {
                        // set default value
                        setValue(indices[i], entry.value);
                    } else {
                        // set only the passed locale
                        setValue(indices[i], locale, entry.getValue(locale));
                    }
                }
            }
        } finally {
            reportChange = oldReportChange;
        }
        fireModelDataChanged();
    }

    /**
     * Copies values and descriptions specified by locales from
     * <code>newValues</code> to the corresponding locale in this model.<br>
     * If a locale is already included in this model it will be skipped and not
     * overwritten, even if the model does not contain all the values from
     * <code>newValues</code>!
     * 
     * @param newLocales The list of locales to copy
     * @param newValues The model containing the new locales
     */
    public synchronized void includeLocales(List newLocales, ResourceModel newValues) {
        boolean oldReportChange = reportChange;
        reportChange = false;
        try {
            ListIterator iter = newLocales.listIterator();
            while (iter.hasNext()) {
                Locale newLocale = (Locale) iter.next();
                // Locales the model already has are skipped entirely. Only key rows, not comments
                // or empty lines, receive values.
                if (!locales.contains(newLocale)) {
                    addLocale(newLocale);
    
                    // put new values to the locale (only for keys that also exist in the
                    // file that should be copied FROM)
                    for (int index = 0; index < size(); index++) {
                        if (!isDescriptionKey(index) && !isEmptyLine(index)) {
                            MyEntry entry = newValues.find(getKey(index));
                            if (entry != null) // only if the key exists in the included
                            // locale file
                            {
                                setValue(index, newLocale, entry.getValue(newLocale));
                                setDescription(index, newLocale, entry
                                        .getDescription(newLocale));
                            }
                        }
                    }
                }
            }
        } finally {
            reportChange = oldReportChange;
        }
        fireModelDataChanged();
    }

    /**
     * Inserts the keys, values and descriptions specified by indices from
     * <code>newValues</code> into this model.
     * Each key will be inserted next to its nearest neighbouring key (within
     * 50 positions) in <code>newValues</code> that also exists in this model:
     * after a preceding neighbour, or before a following neighbour and its
     * comments. If no neighbour is found the key is appended at the end.
     * 
     * @param indices The indices of the keys which should be copied
     * @param newValues The model containing the new keys
     * @param newComments Boolean if true comments are also copied, on false
     *            comments are NOT copied!
     */
    public synchronized void includeKeys(int[] indices, ResourceModel newValues,
            boolean newComments) {
        boolean oldReportChange = reportChange;
        reportChange = false;
        try {
            for (int i = 0; i < indices.length; i++) {
                final int DEFAULT = 50;
                // default if include key is not found in old, put it at the end
                int newIndex = -1;
                // index of the nearest neighbour of the new key in the model
                int neighbourIndex;
                // This searches outward from the source row, up to 49 rows each way, for the
                // nearest key that also exists here. At equal distance the preceding key wins.
                // Comment and empty rows are never used as anchors.
                for (int offset = 1; offset < DEFAULT && newIndex == -1
                        && (indices[i] + offset < newValues.size() || indices[i]
                                - offset >= 0); offset++) {
                    // key before included key; descriptions belong to other
                    // keys and keep their number
                    if (indices[i] - offset >= 0
                            && !newValues.isDescriptionKey(indices[i] - offset)
                            && !newValues.isEmptyLine(indices[i] - offset)) {
                        neighbourIndex = locate(newValues.getKey(indices[i] - offset));
                        if (neighbourIndex != -1) {
                            // put key after neighbour
                            newIndex = neighbourIndex + 1;
                            break;
                        }
                    }
                    // key after included key
                    if (indices[i] + offset < newValues.size()
                            && !newValues.isDescriptionKey(indices[i] + offset)
                            && !newValues.isEmptyLine(indices[i] + offset)) {
                        neighbourIndex = locate(newValues.getKey(indices[i] + offset));
                        if (neighbourIndex != -1) {
                            // add comments to neighbour
                            while (neighbourIndex > 0
                                    && (isDescriptionKey(neighbourIndex - 1) ||
                                            isEmptyLine(neighbourIndex - 1))) {
                                neighbourIndex--;
                            }
                            // put key before neighbour
                            newIndex = neighbourIndex;
                            break;
                        }
                    }
                }
                // With no anchor found, the key is appended at the end.
                if (newIndex == -1) {
                    newIndex = size();
                }
                insertKey(newIndex, newValues.getKey(indices[i]));
                setValue(newIndex, newValues.getValue(indices[i]));
                // Values are copied for this model's locales. A locale missing in newValues stores
                // null.
                ListIterator iter = getLocales().listIterator();
                while (iter.hasNext()) {
                    Locale newLocale = (Locale) iter.next();
                    setValue(newIndex, newLocale, newValues.getValue(indices[i],
                            newLocale));
                }
                if (newComments) {
                    // Each preceding comment is inserted at newIndex, pushing the earlier insert
                    // down, so the comments end up above the key in source order. For source rows
                    // c1, c2, k: inserting c2 gives [c2, k], then inserting c1 gives [c1, c2, k].
                    int j = 1;
                    while (indices[i] - j >= 0
                            && (newValues.isDescriptionKey(indices[i] - j) || newValues
                                    .isEmptyLine(indices[i] - j))) {
                        insertKey(newIndex, newValues.getKey(indices[i] - j));
                        j++;
                    }
                }
            }
        } finally {
            reportChange = oldReportChange;
        }
        fireModelDataChanged();
    }

    /**
     * Saves all changed properties in the files.
     * 
     * @param allowMultilineValues Boolean if values containing new line
     *            characters are written over several lines
     * @throws IOException
     */
    public synchronized void save(boolean allowMultilineValues) throws IOException {
        File baseFile = new File(base + ".properties"); //$NON-NLS-1$
        // The base file is rewritten only when its rows or output settings changed.
        if (cTracker.isDefaultChanged()) {
            PrintWriter bw = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(baseFile), encoding));
            try {
                for (int i = 0; i < keys.size(); i++) {
                    MyEntry entry = (MyEntry) keys.get(i);
                    if (entry.key != null && entry.key.trim().length() > 0) {
                        // Comment rows are written verbatim, without escaping.
                        if (commentsChars.indexOf(entry.key.trim().charAt(0)) == -1) {
                            printEntry(bw, entry.key, entry.value, true, allowMultilineValues);
                        } else {
                            bw.println(entry.key);
                        }
                    } else {
                        // empty line
                        bw.println();
                    }
                }
                // PrintWriter keeps write errors to itself, so a full disk is asked for here.
                if (bw.checkError()) {
                    throw new IOException(baseFile.getPath());
                }
                cTracker.setDefaultChanged(false);
            } finally {
                bw.close();
            }
        }
        // The modification time is refreshed even when the file was not rewritten, so
        // checkFilesModified compares against the file's current time afterwards.
        this.modTimeBaseFile = baseFile.lastModified();

        for (int j = 0; j < locales.size(); j++) {
            Locale locale = (Locale) locales.get(j);
            if (cTracker.isLocaleChanged(locale)) {
                String fileName = getFileName(locale);
                File localeFile = new File(fileName + ".properties"); //$NON-NLS-1$
                PrintWriter bw = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(localeFile), encoding));
                try {
                    for (int i = 0; i < keys.size(); i++) {
                        MyEntry entry = (MyEntry) keys.get(i);
                        // print description
                        if (entry.getDescription(locale) != null) {
                            BufferedReader br = new BufferedReader(
                                    new StringReader(entry.getDescription(locale)));
                            String line = br.readLine();
                            while (line != null) {
                                bw.print("#"); //$NON-NLS-1$
                                bw.println(line);
                                line = br.readLine();
                            }
                        }
                        // print key/value
                        printEntry(bw, entry.key, entry.getValue(locale), false, allowMultilineValues);
                    }
                    if (bw.checkError()) {
                        throw new IOException(localeFile.getPath());
                    }
                    cTracker.setLocaleChanged(locale, false);
                } finally {
                    bw.close();
                }
                // Only rewritten locale files get a new time. The index j is valid because
                // modTimeLocales runs parallel to locales.
                modTimeLocales.set(j, new Long(localeFile.lastModified()));
            }
        }
    }

    /**
     * Compares and returns the New Entries of <code>modelFrom</code> against
     * the Entries in this model.
     * 
     * @param modelFrom The source model
     * @return Indices of non existing keys in this model
     */
    public synchronized ArrayList compareReturnNewEntries(ResourceModel modelFrom) {
        ArrayList newEntries = new ArrayList();
        int size = modelFrom.keys.size();
        for (int i = 0; i < size; i++) {
            MyEntry entry = (MyEntry) modelFrom.keys.get(i);
            // Comment rows are never reported. The returned indices refer to rows of modelFrom.
            if (!isDescription(entry.key) && find(entry.key) == null) {
                newEntries.add(new Integer(i)); // entry only in default new
            }
        }
        return newEntries;
    }

    /**
     * Compares and returns the Entries of this model that do not exist in
     * <code>modelFrom</code>.
     * 
     * @param modelFrom The model to compare against
     * @return Indices of keys of this model not existing in
     *         <code>modelFrom</code>
     */
    public synchronized ArrayList compareReturnDeletedEntries(ResourceModel modelFrom) {
        ArrayList deletedEntries = new ArrayList();
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            MyEntry entry = (MyEntry) keys.get(i);
            // The returned indices refer to rows of this model.
            if (!isDescription(entry.key) && modelFrom.find(entry.key) == null) {
                deletedEntries.add(new Integer(i)); // entry only in default old
            }
        }
        return deletedEntries;
    }

    /**
     * Compares and returns Changed Entries of <code>modelFrom</code> 
     * against the model this method is called on.
     * 
     * @param modelFrom
     *            The source model
     * @param indicesFrom
     *            Indices of changed entries in this model are added to this
     *            list
     * @param indicesTo
     *            Indices of changed entries in <code>modelFrom</code> are
     *            added to this list
     * @param locale
     *            If <code>locale</code> is not null the values for that
     *            locale are compared else default language values
     */
    public synchronized void compareReturnChangedEntries(ResourceModel modelFrom,
            ArrayList indicesFrom, ArrayList indicesTo, Locale locale) {
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            MyEntry entryFrom = (MyEntry) keys.get(i);
            if (!isDescription(entryFrom.key) && !isEmptyLine(i)) {
                int ind = modelFrom.locate(entryFrom.key);
                if (ind >= 0) {
                    String valFrom, valTo;
                    if (locale == null) {
                        valFrom = entryFrom.value;
                        valTo = modelFrom.getValue(ind);
                    } else {
                        valFrom = entryFrom.getValue(locale);
                        valTo = modelFrom.getValue(ind, locale);
                    }
                    // Values count as changed when exactly one is null or the strings differ. Two
                    // nulls count as equal.
                    if ((valFrom == null && valTo != null)
                            || (valFrom != null && !valFrom.equals(valTo))) {
                        indicesFrom.add(new Integer(i));
                        indicesTo.add(new Integer(ind));
                    }
                }
            }
        }
    }

    /**
     * Builds "base_lang[_COUNTRY][_variant]", leaving out empty parts. For example, a German Swiss
     * locale gives "base_de_CH".
     */
    private String getFileName(Locale locale) {
        String fileName = base + "_" + locale.getLanguage(); //$NON-NLS-1$
        if (locale.getCountry() != null
                && locale.getCountry().trim().length() > 0) {
            fileName += "_" + locale.getCountry(); //$NON-NLS-1$
        }
        if (locale.getVariant() != null
                && locale.getVariant().trim().length() > 0) {
            fileName += "_" + locale.getVariant(); //$NON-NLS-1$
        }
        return fileName;
    }

    /**
     * Each piece keeps its trailing '\n'. "a\nb" gives ["a\n", "b"], and "a\n" gives only ["a\n"],
     * with no empty last piece.
     */
    private String[] splitAroundNewLineChar(String str) {
        ArrayList arrLines = new ArrayList();
        int lastPos = 0;
        int pos = str.indexOf('\n');
        while (pos >= 0) {
            arrLines.add(str.substring(lastPos, pos + 1));
            lastPos = pos + 1;
            pos = str.indexOf('\n', lastPos);
        }
        if (lastPos < str.length())
            arrLines.add(str.substring(lastPos, str.length()));
        return (String[]) arrLines.toArray(new String[arrLines.size()]);
    }

    private void printEntry(PrintWriter pw, String key, String value, boolean includeEmptyValue, boolean allowMultilineValues) {
        // Null or blank values are written only when includeEmptyValue is set. save sets it for
        // the base file and clears it for locale files, so untranslated keys are left out of
        // locale files.
        if (value != null && value.trim().length() != 0 || includeEmptyValue) {
            String unescapedKey = saveConvert(key, true);
            pw.print(unescapedKey);

            if (value != null && value.trim().length() > 0) {
                String[] values = (allowMultilineValues ? splitAroundNewLineChar(value) : new String[] { value });
                pw.print(" = "); //$NON-NLS-1$
                for (int i = 0; i < values.length; i++) {
                    String unescapedValue = saveConvert(values[i], false);
                    // This counts the columns already used on the physical line before the value
                    // text. On the first segment that is the key plus " = " (3 characters), so key
                    // "abc" gives 6. On later segments it is the single leading tab.
                    int firstLineTabs = (i == 0 ? unescapedKey.length() + 3 : 1);
                    if (i != 0) {
                        pw.print('\t');
                    }
                    if (maxCharsPerLine == 0
                            || firstLineTabs + unescapedValue.length() <= maxCharsPerLine) {
                        // first test if all fits into one line
                        pw.print(unescapedValue);
                    } else {
                        String snippet;
                        // The limit leaves one column free for the trailing continuation
                        // backslash. The result is clamped at 0 when the key alone already fills
                        // the line.
                        int subLength = Math
                                .max(0, getSafeCut(unescapedValue, maxCharsPerLine
                                        - firstLineTabs - 1));
                        pw.print(unescapedValue.substring(0, subLength));
                        snippet = unescapedValue.substring(subLength);
                        // Each further piece gets maxCharsPerLine - 1 characters plus the
                        // backslash. The last piece gets one below only when another segment
                        // follows.
                        while (snippet.length() > this.maxCharsPerLine) {
                            pw.println('\\');
                            subLength = getSafeCut(snippet, maxCharsPerLine - 1);
                            pw.print(snippet.substring(0, subLength));
                            snippet = snippet.substring(subLength);
                        }
                        pw.println('\\');
                        pw.print(snippet);
                    }
                    // When multiline values are allowed, every segment but the last keeps its
                    // own "\n", which saveConvert writes as "\n". A trailing backslash joins
                    // the segments back into one value on reload.
                    if (i < values.length - 1) {
                        pw.print('\\');
                    }
                    pw.println();
                }
            } else {
                pw.println();
            }
        }
    }

    /**
     * Returns an index at or left of num where the string is cut, stepping left past whitespace so
     * that the remaining piece starts with a non-whitespace character. The reader strips leading
     * whitespace from continuation lines, so a piece starting with a blank would lose it on
     * reload. For example, "abc de" with num 3 gives 2, splitting into "ab" and "c de". If only
     * whitespace lies between num and index 0, the cut moves right from num past the whitespace.
     * An escape such as \: or \u00E9 is never split: the cut steps back to its backslash, or past
     * its end and the whitespace after it when it starts the string.
     */
    private int getSafeCut(String s, int num) {
        int i = num;
        while (i > 0 && whiteSpaceChars.indexOf(s.charAt(i)) >= 0) {
            i--;
        }
        if (i == 0)
            i = num;
        for (int j = 0; j < i; j++) {
            if (s.charAt(j) == '\\') {
                int end = j + (s.charAt(j + 1) == 'u' ? 6 : 2);
                if (end > i) {
                    if (j > 0)
                        return j;
                    i = end;
                    break;
                }
                j = end - 1;
            }
        }
        // where the cut moved right or stayed on a blank, it moves past the blanks too
        while (i > 0 && i < s.length() && whiteSpaceChars.indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        return i;
    }

    /**
     * Returns the first row with this key, appending a new row with value "" when none exists.
     */
    private MyEntry getEntry(String key) {
        MyEntry entry = find(key);
        if (entry == null) {
            entry = new MyEntry(key, ""); //$NON-NLS-1$
            keys.add(entry);
        }
        return entry;
    }

    /**
     * Same search as locate but returns the entry itself. With duplicate keys, the first row wins.
     */
    private MyEntry find(String key) {
        for (int i = 0; i < keys.size(); i++) {
            MyEntry entry = (MyEntry) keys.get(i);
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Linear search. With duplicate keys, the first row wins.
     */
    public synchronized int locate(String key) {
        for (int i = 0; i < keys.size(); i++) {
            MyEntry entry = (MyEntry) keys.get(i);
            if (entry.key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every logical line of the master file becomes one row, in file order. This order is the row
     * order of the whole model and the layout save reproduces.
     */
    private void readMasterFile(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(fileName), encoding));
        try {
            String line = reader.readLine();
            while (line != null) {
                String outputLine;
                int len = line.length();
                // Key
                int keyStart = 0;
                for (; keyStart < len; keyStart++) {
                    if (whiteSpaceChars.indexOf(line.charAt(keyStart)) == -1) {
                        break;
                    }
                }
                char firstChar = ' ';
                if (keyStart != len) {
                    firstChar = line.charAt(keyStart);
                }
                // Comment lines are never joined with the next line, even when they end in a
                // backslash.
                if (commentsChars.indexOf(firstChar) == -1) {
                    while (continueLine(line)) {
                        String nextLine = reader.readLine();
                        if (nextLine == null) {
                            nextLine = ""; //$NON-NLS-1$
                        }
                        // This drops the single continuation backslash. The next line's leading
                        // whitespace is stripped before joining, and a continuation at end of file
                        // joins an empty string.
                        String loppedLine = line.substring(0, len - 1);
                        // Advance beyond whitespace on new line
                        int startIndex = 0;
                        while (startIndex < nextLine.length()) {
                            if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) != -1) {
                                startIndex++;
                            } else {
                                break;
                            }
                        }
                        nextLine = nextLine.substring(startIndex, nextLine
                                .length());
                        line = new String(loppedLine + nextLine);
                        len = line.length();
                    }
                }

                // Comments are kept as rows whose key is the comment text including its '#' or
                // '!', so save can write them back in place.
                if (commentsChars.indexOf(firstChar) != -1) {
                    // add the comment line
                    keys.add(new MyEntry(line.substring(keyStart), "")); //$NON-NLS-1$
                    line = reader.readLine();
                    continue;
                }

                if (keyStart < len) {
                    // Value
                    int separatorIndex = keyStart;
                    for (; separatorIndex < len; separatorIndex++) {
                        char currentChar = line.charAt(separatorIndex);
                        // A backslash skips the following character, so escaped separators stay
                        // inside the key.
                        if (currentChar == '\\') {
                            separatorIndex++;
                        } else if (keyValueSeparators.indexOf(currentChar) != -1) {
                            break;
                        }
                    }
                    // Skip over whitespace after key if any
                    int valueIndex = separatorIndex;
                    for (; valueIndex < len; valueIndex++) {
                        if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1) {
                            break;
                        }
                    }
                    // Skip over one non whitespace key value separators if any
                    if (valueIndex < len) {
                        if (strictKeyValueSeparators.indexOf(line
                                .charAt(valueIndex)) != -1) {
                            valueIndex++;
                        }
                    }
                    // Skip over white space after other separators if any
                    while (valueIndex < len) {
                        if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1) {
                            break;
                        }
                        valueIndex++;
                    }
                    String key = line.substring(keyStart, separatorIndex);
                    outputLine = loadConvert(key);
                    // A line with no separator has a key only, and its value is "".
                    String value = (separatorIndex < len) ? line.substring(valueIndex,
                            len) : ""; //$NON-NLS-1$
                    value = loadConvert(value);
                    keys.add(new MyEntry(outputLine, value));
                } else {
                    // A blank or whitespace-only line becomes a row with key "", which save writes
                    // back as an empty line.
                    keys.add(new MyEntry("", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Locale files only add values to rows. Consecutive comment lines are joined with "\n",
     * without their first character, into a description that attaches to the next key line. An
     * empty line keeps a pending description pending.
     */
    private void readFile(String fileName, Locale locale) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(fileName), encoding));
        try {
            String line = reader.readLine();
            String description = null;
            while (line != null) {
                String outputLine;
                int len = line.length();
                // Key
                int keyStart = 0;
                for (; keyStart < len; keyStart++) {
                    if (whiteSpaceChars.indexOf(line.charAt(keyStart)) != -1) {
                        continue;
                    } else {
                        break;
                    }
                }
                char firstChar = ' ';
                if (keyStart != len) {
                    firstChar = line.charAt(keyStart);
                }
                if (commentsChars.indexOf(firstChar) == -1) {
                    while (continueLine(line)) {
                        String nextLine = reader.readLine();
                        if (nextLine == null) {
                            nextLine = ""; //$NON-NLS-1$
                        }
                        String loppedLine = line.substring(0, len - 1);
                        // Advance beyond whitespace on new line
                        int startIndex = 0;
                        while (startIndex < nextLine.length()) {
                            if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) != -1) {
                                startIndex++;
                            } else {
                                break;
                            }
                        }
                        nextLine = nextLine.substring(startIndex, nextLine
                                .length());
                        line = new String(loppedLine + nextLine);
                        len = line.length();
                    }
                }

                if (commentsChars.indexOf(firstChar) != -1) {
                    // add the comment line
                    if (description == null) {
                        description = line.substring(1);
                    } else {
                        description += "\n" + line.substring(1); //$NON-NLS-1$
                    }
                } else {
                    // A blank or whitespace-only line has no key.
                    if (keyStart < len) {
                        // Value
                        int separatorIndex = keyStart;
                        for (; separatorIndex < len; separatorIndex++) {
                            char currentChar = line.charAt(separatorIndex);
                            if (currentChar == '\\') {
                                separatorIndex++;
                            } else if (keyValueSeparators.indexOf(currentChar) != -1) {
                                break;
                            }
                        }
                        // Skip over whitespace after key if any
                        int valueIndex = separatorIndex;
                        for (; valueIndex < len; valueIndex++) {
                            if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) != -1) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        // Skip over one non whitespace key value separators if
                        // any
                        if (valueIndex < len) {
                            if (strictKeyValueSeparators.indexOf(line
                                    .charAt(valueIndex)) != -1) {
                                valueIndex++;
                            }
                        }
                        // Skip over white space after other separators if any
                        while (valueIndex < len) {
                            if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) != -1) {
                                valueIndex++;
                            } else {
                                break;
                            }
                        }
                        String key = line.substring(keyStart, separatorIndex);
                        outputLine = loadConvert(key);
                        String value = (separatorIndex < len) ? line.substring(valueIndex,
                                len) : ""; //$NON-NLS-1$
                        value = loadConvert(value);
                        // A key not present in the master file is appended as a new row at the
                        // end.
                        MyEntry entry = getEntry(outputLine);
                        entry.setValue(locale, value);
                        if (description != null) {
                            entry.setDescription(locale, description);
                        }
                        // A description belongs to one key only and is reset after it is used.
                        description = null;
                    }
                }
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Returns true if the given line is a line that must be appended to the
     * next line
     */
    private boolean continueLine(String line) {
        // Only an odd number of trailing backslashes continues the line, because each pair is an
        // escaped backslash. For example, a line ending in two backslashes holds one literal
        // backslash, while one ending in three continues onto the next line.
        int slashCount = 0;
        int index = line.length() - 1;
        while (index >= 0) {
            if (line.charAt(index--) != '\\')
                break;
            slashCount++;
        }
        return (slashCount % 2 == 1);
    }

    /*
     * Converts encoded \\uxxxx to unicode chars and changes special saved chars
     * to their original forms.
     */
    private String loadConvert(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);

        for (int x = 0; x < len;) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Each hex digit shifts the value one nibble left. For "00e9" the
                            // steps are 0, 0, 0xE, then 0xE9 = 233.
                            value = (value << 4) + aChar - '0';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + aChar - 'a';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + aChar - 'A';
                            break;
                        default:
                            throw new IllegalArgumentException(
                                    "Malformed \\uxxxx encoding."); //$NON-NLS-1$
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    // Any other escaped character, such as "\=", "\:", "\#" or "\\", stands for
                    // itself.
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /*
     * Converts unicodes to encoded \\uxxxx and escapes special characters
     */
    private String saveConvert(String theString, boolean escapeSpace) {
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len * 2);

        for (int x = 0; x < len; x++) {
            char aChar = theString.charAt(x);
            switch (aChar) {
            case ' ':
                // A leading space is always escaped, because the reader skips whitespace after the
                // separator and would otherwise drop it. Keys pass escapeSpace so that every space
                // in them is escaped, since an unescaped space would end the key.
                if (x == 0 || escapeSpace)
                    outBuffer.append('\\');
                outBuffer.append(' ');
                break;
            case '\\':
                outBuffer.append('\\');
                outBuffer.append('\\');
                break;
            case '\t':
                outBuffer.append('\\');
                outBuffer.append('t');
                break;
            case '\n':
                outBuffer.append('\\');
                outBuffer.append('n');
                break;
            case '\r':
                outBuffer.append('\\');
                outBuffer.append('r');
                break;
            case '\f':
                outBuffer.append('\\');
                outBuffer.append('f');
                break;
            default:
                if ((aChar >= 0x0020 && (aChar <= 0x007e || !escapeChars))
                        || escCharsExceptions.indexOf(aChar) != -1) {
                    // printable ASCII, any printable char when escaping is off, or excepted char:
                    // only escape special chars
                    if (specialSaveChars.indexOf(aChar) != -1)
                        outBuffer.append('\\');
                    outBuffer.append(aChar);
                } else {
                    outBuffer.append('\\');
                    outBuffer.append('u');
                    // The shifts by 12, 8, 4 and 0 pick the four nibbles, highest first.
                    outBuffer.append(toHex((aChar >> 12) & 0xF));
                    outBuffer.append(toHex((aChar >> 8) & 0xF));
                    outBuffer.append(toHex((aChar >> 4) & 0xF));
                    outBuffer.append(toHex(aChar & 0xF));
                }
            }
        }
        return outBuffer.toString();
    }

    /**
     * Convert a number to its hex representation
     */
    private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static char toHex(int nibble) {
        return hexDigit[(nibble & 0xF)];
    }

    /**
     * Records which files save must rewrite. defaultChanged covers the base file, and
     * localeChanged lists the locales to rewrite.
     */
    private class ChangeTracker {
        private boolean defaultChanged;
        private ArrayList localeChanged = new ArrayList(); /* <Locale> */

        public boolean isDefaultChanged() {
            return defaultChanged;
        }

        public void setDefaultChanged(boolean changed) {
            defaultChanged = changed;
        }

        /**
         * The flag applies only to the base file. The locale list is always refilled with every
         * locale currently in the model.
         */
        public void setAllChanged(boolean changed) {
            defaultChanged = changed;
            localeChanged.clear();
            localeChanged.addAll(locales);
        }

        public boolean isLocaleChanged(Locale locale) {
            return localeChanged.contains(locale);
        }

        public void setLocaleChanged(Locale locale, boolean changed) {
            // Removing first keeps each locale in the list at most once.
            localeChanged.remove(locale);
            if (changed)
                localeChanged.add(locale);
        }

        public void reset() {
            defaultChanged = false;
            localeChanged.clear();
        }
    }

}
