package draderel.model;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares a local version descriptor with a remote one; both are XML documents whose root element
 * carries the version attributes. current and downloaded stay null until they are loaded.
 */
public class VersionManager {
    private static final String MAJOR_ATTR = "major";
    private static final String MINOR_ATTR = "minor";
    private static final String UPDATE_ATTR = "update";
    private static final String RELEASE_DATE_ATTR = "rdate";
    private static final String NUMBER_ATTR = "number";
    private URL currentUrl;
    private URL downloadUrl;
    private VersionData current;
    private VersionData downloaded;

    /**
     * <p>Creates a new updates manager</p>
     *
     * @param currentUrl  the URL where the current version of the program can
     *                    be obtained
     * @param downloadUrl the URL where a new version of the program can be
     *                    downloaded
     */
    public VersionManager(URL currentUrl, URL downloadUrl) {
        this.currentUrl = currentUrl;
        this.downloadUrl = downloadUrl;
    }

    /**
     * <p>Returns the URL where the repository version can be read</p>
     */
    public URL getCurrentUrl() {
        return currentUrl;
    }

    /**
     * <p>Returns the URL where the available version can be downloaded</p>
     */
    public URL getAvailableUrl() {
        return downloadUrl;
    }

    /**
     * <p>Returns the current version data</p>
     */
    public VersionData getCurrentVersion() {
        return current;
    }

    /**
     * <p>Returns the downloaded version data</p>
     */
    public VersionData getAvailableVersion() {
        return downloaded;
    }

    /**
     * <p>Loads the repository version data</p>
     *
     * @throws UpdateCheckException if some error occurred while reading the
     *                              repository version data
     */
    public void loadCurrent() throws UpdateCheckException {
        current = readVersion(currentUrl);
    }

    /**
     * <p>Checks if an update is available.</p>
     *
     * @return true if exists a new version of the program available
     *
     * @throws UpdateCheckException if some error occurs while checking for
     *                              updates
     */
    public boolean checkVersions() throws UpdateCheckException {
        // The current version is read only once and reused afterwards. The available version is
        // read again on every check.
        if (current == null) {
            loadCurrent();
        }

        downloaded = readVersion(downloadUrl);

        // The fields are compared in order major, minor, update, number, and the first one that
        // differs decides. 1.2.3 against 1.3.0 is newer because minor 2 < 3. Four equal fields
        // give false.
        boolean newer = current.major < downloaded.major;

        if (!newer && (current.major == downloaded.major)) {
            newer = current.minor < downloaded.minor;

            if (!newer && (current.minor == downloaded.minor)) {
                newer = current.update < downloaded.update;

                if (!newer && (current.update == downloaded.update)) {
                    newer = current.number < downloaded.number;
                }
            }
        }

        return newer;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so blank is treated as
     * absent and replaced by def.
     */
    private String getAttribute(Element parent, String qname, String def) {
        String ret = parent.getAttribute(qname);

        if ((ret == null) || (ret.trim().length() == 0)) {
            ret = def;
        }

        return ret;
    }

    private VersionData readVersion(URL where) throws UpdateCheckException {
        try {
            InputStream in = where.openConnection().getInputStream();

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // the version data comes from a remote source; do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = factory.newDocumentBuilder()
                                      .parse(in);
                Element el = doc.getDocumentElement();
                VersionData vd = new VersionData();
                // major, minor, update and rdate are required. When one is missing, the empty
                // string fails to parse and the error ends up as an UpdateCheckException. Only
                // number defaults to 0.
                vd.major = Integer.parseInt(el.getAttribute(MAJOR_ATTR));
                vd.minor = Integer.parseInt(el.getAttribute(MINOR_ATTR));
                vd.update = Integer.parseInt(el.getAttribute(UPDATE_ATTR));
                // rdate must start with a yyyy-MM-dd date such as 2010-03-15; text after the date
                // is ignored by DateFormat.parse(String).
                vd.releaseDate = new SimpleDateFormat("yyyy-MM-dd").parse(el.getAttribute(
                            RELEASE_DATE_ATTR));
                vd.number = Integer.parseInt(getAttribute(el, NUMBER_ATTR, "0"));

                NodeList lst = el.getChildNodes();

                // Only the first CDATA section directly under the root becomes the notes. Plain
                // text nodes are skipped, and notes stays null when there is none.
                for (int i = 0; i < lst.getLength(); i++) {
                    Node n = lst.item(i);

                    if (n instanceof CDATASection) {
                        vd.notes = ((CDATASection) n).getData();
                        break;
                    }
                }

                return vd;
            } finally {
                in.close();
            }
        } catch (Throwable th) {
            throw new UpdateCheckException(th);
        }
    }

    /**
     * <p>Class that encapsulates version data</p>
     */
    public static class VersionData {
        private int major;
        private int minor;
        private int update;
        private Date releaseDate;
        private int number;
        private String notes;

        /**
         * <p>Returns the version major number</p>
         */
        public int getMajor() {
            return major;
        }

        /**
         * <p>Returns the version minor number</p>
         */
        public int getMinor() {
            return minor;
        }

        /**
         * <p>Returns the version update number</p>
         */
        public int getUpdate() {
            return update;
        }

        /**
         * <p>Returns the version release date</p>
         */
        public Date getReleaseDate() {
            return releaseDate;
        }

        /**
         * <p>Retuerns the version release number</p>
         */
        public int getNumber() {
            return number;
        }

        /**
         * <p>Returns the release notes</p>
         */
        public String getNotes() {
            return notes;
        }

        /**
         * <p>Formats the version data ising a pattern</p>
         *
         * <blockquote>{0} - Major<br/>{1} - Minor<br/>{2} -
         * Update<br/>{3} - Number<br/>{4} - Release date</blockquote>
         *
         * @param pattern the pattern to be used for formatting
         */
        public String format(String pattern) {
            return MessageFormat.format(pattern,
                new Object[] {
                    new Integer(major), new Integer(minor),
                    new Integer(update), new Integer(number), releaseDate
                });
        }
    }
}
