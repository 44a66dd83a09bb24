/*
 * Starts a Swing editor application and carries its settings from one run to the next. main
 * configures logging, builds the single launcher, and calls launch; the constructor's init steps
 * run in a fixed order because later steps read fields set by earlier ones. Persistent user
 * settings live in one static Data object stored in the ConfigurationManager under a single key.
 * createMainFrame copies those settings onto the frame at startup, and exit copies the frame's
 * state back, saves, and ends the process. The static getters dereference the launcher, so they
 * are usable only after main has assigned it.
 */
package draderel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import message.DefaultMessage;
import message.DefaultResponse;
import message.MessageHandler;
import message.Response;

import draderel.actions.ActionUtil;
import draderel.actions.InsertCharAction;
import draderel.actions.OpenAction;
import draderel.actions.SetDescriptionPaneVisibleAction;
import draderel.actions.SetSamplePaneVisibleAction;
import draderel.model.Filter;
import draderel.model.FilterDataManager;
import draderel.model.FlagManager;
import draderel.model.InsCharData;
import draderel.model.InsCharDataManager;
import draderel.model.TableViewData;
import draderel.model.VersionManager;
import draderel.model.trans.InternalTranslationDb;
import draderel.model.trans.Translator;
import draderel.view.LicenseForm;
import draderel.view.DradeRelFrame;
import draderel.view.SplashScreen;
import draderel.view.StartForm;
import draderel.view.ViewUtil;

import util.ConfigurationManager;
import util.ResourceData;

public class JPRManagerLauncher {
  /**
   * Key for the Data object in the configuration manager; initConfiguration reads it and exit
   * writes it, so both must use the same key.
   */
  private static final String CONF_DATA_KEY = "launcher";

  // resources
  public static final String USERSINSCHAR_XML = "usersInsChar.xml";
  /**
   * Plain file names are resolved against the working directory wherever the code below wraps them
   * in java.io.File.
   */
  public static final String LINESETTINGS_XML = "lineSettings.xml";
  public static final String SPELLCHECKER_XML = "spellCheck.xml";
  public static final String HTML_CONV_XML = "htmlConvConf.xml";
  public static final String FILTERS_XML = "filters.xml";
  public static final String STATS_XML = "stats.xml";
  public static final String CELL_EDITORS_XML = "cellEditors.xml";
  public static final String HTML_CHARS_XML = "draderel/model/htmlSpecialChars.xml";
  public static final String TRANSLATOR_XML = "translators.xml";
  /**
   * Base name passed to ResourceBundle.getBundle, so locale variants are looked up as
   * locales/resources_xx.properties on the classpath.
   */
  public static final String LOCALES = "locales/resources";
  /**
   * A prefix without extension: readSpellCheckerData accepts every working-directory file that
   * starts with it and ends with .xml, e.g. wordsToIgnore.xml or wordsToIgnore_de.xml.
   */
  public static final String IGNORED_WORDS_XML = "wordsToIgnore";

  /**
   * initLookAndFeel puts this font in place of every UIManager default whose value is a
   * FontUIResource, so all standard components share it.
   */
  public static Font DEFAULT_FONT = new FontUIResource("Dialog",
      Font.PLAIN, 11);

  private MessageHandler messHand;
  private ConfigurationManager confMan;
  private VersionManager versionMan;
  private ResourceData resMan;
  private AppConf appConf;
  private Locale locale;
  /**
   * Locale to persist for the next run. It starts equal to locale, and changing it never reloads
   * the current resource bundle.
   */
  private Locale locToSave;
  private FlagManager flagManager;
  private static SplashScreen splashScreen;
  private static DradeRelFrame frame;
  /**
   * Null until initConfiguration finds a saved Data; launch creates a default instance if none was
   * found, so code running after launch can rely on it.
   */
  private static Data toSave;
  /**
   * Set once by main; every static getter below reads through it.
   */
  private static JPRManagerLauncher launcher;

  /**
   * Order matters: initVersionManager reads appConf, and initLookAndFeel and initMessageHandler
   * both read resMan, which initConfiguration creates.
   */
  private JPRManagerLauncher() throws IOException, ClassNotFoundException {
    initAppConf();
    initVersionManager();
    initConfiguration();
    initLookAndFeel();
    initMessageHandler();
    initFlagManager();
  }

  /**
   * Throws NullPointerException if called before main has assigned launcher; the same holds for
   * the other static getters.
   */
  public static AppConf getAppConf() {
    return launcher.appConf;
  }

  public static MessageHandler getMessageHandler() {
    return launcher.messHand;
  }

  public static ConfigurationManager getConfigurationManager() {
    return launcher.confMan;
  }

  public static ResourceData getResourceData() {
    return launcher.resMan;
  }

  public static VersionManager getVersionManager() {
    return launcher.versionMan;
  }

  public static java.util.Locale getLocale() {
    return launcher.locale;
  }

  public static java.util.Locale getNextRunLocale() {
    return launcher.locToSave;
  }

  public static void setNextRunLocale(java.util.Locale loc) {
    launcher.locToSave = loc;
  }

  /**
   * Reads toSave, so it is valid only after initConfiguration or launch has provided a Data
   * instance.
   */
  public static boolean isShowWelcomeForm() {
    return toSave.showStartForm;
  }

  public static void setShowWelcomeForm(boolean b) {
    toSave.showStartForm = b;
  }

  public static FlagManager getFlagManager() {
    return launcher.flagManager;
  }

  /**
   * Copies the frame state into toSave, saves the configuration and then the application
   * configuration, and terminates with status 0. Panes, the file tree, auto-complete and the
   * translator are stored negated ("hidden", "disabled"), so a fresh Data, whose booleans start
   * false, means everything is shown and enabled.
   */
  public static void exit() {
    JPRManagerLauncher.getConfigurationManager().putData(
        JPRManagerLauncher.CONF_DATA_KEY, JPRManagerLauncher.toSave);
    JPRManagerLauncher.toSave.frameLoc = frame.getLocation();
    JPRManagerLauncher.toSave.frameSize = frame.getSize();
    JPRManagerLauncher.toSave.labelFont = frame.getSampleFont();
    JPRManagerLauncher.toSave.labelFg = frame.getSampleForeground();
    JPRManagerLauncher.toSave.labelBg = frame.getSampleBackground();
    JPRManagerLauncher.toSave.lastOpened = frame.getLastOpened();
    JPRManagerLauncher.toSave.lastLocalesShown = frame
        .getLastLocalesShown();
    JPRManagerLauncher.toSave.viewData = frame.getTableViewData();
    // The locale chosen for the next run is saved, not the one currently in use, so a language
    // change takes effect on restart.
    JPRManagerLauncher.toSave.locale = JPRManagerLauncher
        .getNextRunLocale();
    JPRManagerLauncher.toSave.isDescrPnHidden = !frame
        .isDescriptionPaneVisible();
    JPRManagerLauncher.toSave.isSamplePnHidden = !frame
        .isSamplePaneVisible();

    JPRManagerLauncher.toSave.autocompleteDisabled = !frame
        .getAutoComplete().isEnabled();

    JPRManagerLauncher.toSave.translatorDisabled = !frame
        .getTranslatorManager().isEnabled();

    java.io.File currentBaseFolder = ((OpenAction) frame
        .getAction("action.open")).getCurrentBaseFolder();
    // Only overwritten when the open action has a folder, so a path saved earlier survives a
    // session in which no folder was chosen.
    if (currentBaseFolder != null)
      JPRManagerLauncher.toSave.baseFolder = currentBaseFolder
          .getAbsolutePath();
    JPRManagerLauncher.toSave.foldersHide = !frame.isFileTreeVisible();
    JPRManagerLauncher.toSave.dividerLocation = frame
        .getDividerLocation();
    java.io.File fileTreeBaseFolder = frame.getFileTreeBaseFolder();
    if (fileTreeBaseFolder != null)
      JPRManagerLauncher.toSave.treeViewBase = fileTreeBaseFolder
          .getAbsolutePath();

    // Each save is in its own try block, so a failure to write one file still lets the other be
    // written before the process exits.
    try {
      JPRManagerLauncher.getConfigurationManager().save();
    } catch (java.io.IOException io) {
      JPRManagerLauncher.getMessageHandler().showMessage(frame,
          "mess.error.saveData", io);
    }

    try {
      JPRManagerLauncher.getAppConf().save();
    } catch (java.io.IOException io) {
      JPRManagerLauncher.getMessageHandler().showMessage(frame,
          "mess.error.saveData", io);
    }
    System.exit(0);
  }

  /**
   * Runs on the calling thread. It shows the license on first use, shows the splash screen,
   * ensures defaults exist, and builds the frame. It then queues the showing of the frame, and
   * optionally opening a file or the start form, on the event dispatch thread.
   */
  public void launch(final String file) throws java.io.IOException {
    if (getConfigurationManager().isNew())
      acceptRejectLicense();

    splashScreen = new SplashScreen(100);
    splashScreen.pack();
    splashScreen.setLocationRelativeTo(null);
    splashScreen.showLater();

    if (JPRManagerLauncher.toSave == null)
      JPRManagerLauncher.toSave = new Data();

    createMainFrame();
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        frame.getAutoComplete().setEnabled(
            !JPRManagerLauncher.toSave.autocompleteDisabled);
        frame.getTranslatorManager().setEnabled(
            !JPRManagerLauncher.toSave.translatorDisabled);
        frame.show();
        // Queued as a separate event so the divider is positioned after the current runnable,
        // which has just shown the frame, has finished.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            frame.setDividerLocation(JPRManagerLauncher.toSave.dividerLocation);
          }
        });

        // A file given on the command line takes precedence over the start form. It is opened with
        // the saved locale list, or with an empty list when none was saved.
        if (file != null)
          javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              List lastLocalesShown = JPRManagerLauncher.toSave.lastLocalesShown;
              if (lastLocalesShown == null)
                lastLocalesShown = java.util.Collections.EMPTY_LIST;
              ((OpenAction) frame.getAction("action.open"))
                  .openFile(file, lastLocalesShown);
            }
          });
        else if (JPRManagerLauncher.toSave.showStartForm)
          startForm();
      }
    });

    // Called right after queueing, without waiting for the queued frame work to run.
    splashScreen.hideLater();
  }

  /**
   * Shows the start form modally through saveInvokeAndWait, records the "show again" choice, then
   * runs the chosen action later on the event thread with a null event.
   */
  private void startForm() {
    final StartForm form = new StartForm(frame);
    // LAST is enabled only when at least one recent file exists and the locale list is non-null,
    // which guarantees lastOpened.get(0) below has an element.
    form.setLastOptionEnabled((JPRManagerLauncher.toSave.lastOpened != null
        && JPRManagerLauncher.toSave.lastOpened.size() > 0 && JPRManagerLauncher.toSave.lastLocalesShown != null));

    ViewUtil.saveInvokeAndWait(new Runnable() {
      public void run() {
        form.pack();
        form.setLocationRelativeTo(frame);
        form.show();
      }
    });

    JPRManagerLauncher.toSave.showStartForm = form.isShowAgain();
    final int opt = form.getSelectedOption();

    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (opt == StartForm.OPEN)
          frame.getAction("action.open").actionPerformed(null);
        else if (opt == StartForm.NEW)
          frame.getAction("action.new").actionPerformed(null);
        else if (opt == StartForm.LAST)
          ((OpenAction) frame.getAction("action.open"))
              .openFile(
                  (String) JPRManagerLauncher.toSave.lastOpened.get(0),
                  JPRManagerLauncher.toSave.lastLocalesShown);
      }
    });

  }

  /**
   * Creates the frame, starts the translator, loads line settings, the spell checker and
   * insert-char actions, then applies each saved setting. The splash screen reaches step 100 once
   * the action loading is done.
   */
  private void createMainFrame() {
    frame = new DradeRelFrame();

    Translator currentTranslator = frame.getCurrentTranslator();

    // The internal database reports progress into the splash screen, and the fractional percentage
    // is truncated, e.g. 42.7 shows as step 42. Other translators are initialized synchronously.
    if (currentTranslator instanceof InternalTranslationDb) {
      final InternalTranslationDb intdb = (InternalTranslationDb) currentTranslator;
      intdb.init(new InternalTranslationDb.Progress() {
        public void progress(double d) {
          splashScreen.setStep((int) d);
        }
      });
      // The database loads in the background; auto-complete takes its words once it has loaded.
      Thread autoCompleteInit = new Thread() {
        public void run() {
          try {
            // Polls every 100 ms. An interrupt ends the thread without initializing auto-complete.
            while (!intdb.isInited())
              Thread.sleep(100);
          } catch (InterruptedException ex) {
            return;
          }
          frame.initAutoComplete();
        }
      };
      // A daemon thread, so a database that never finishes loading does not keep the JVM alive
      // after exit.
      autoCompleteInit.setDaemon(true);
      autoCompleteInit.start();
    } else {
      currentTranslator.init();
    }

    readLineSettingsData(frame);
    readSpellCheckerData(frame);
    // Each entry becomes an action that inserts its characters, with the entry's key stroke as
    // accelerator and an icon drawn from the same characters. An empty array leaves the frame with
    // no insert-char actions.
    InsCharData[] datas = readInsCharData();
    InsertCharAction[] actions = new InsertCharAction[datas.length];
    for (int i = 0; i < datas.length; i++) {
      InsertCharAction action = new InsertCharAction(frame, datas[i]
          .getChars());
      action.putValue(Action.ACCELERATOR_KEY, datas[i].getKeyStroke());
      action.putValue(Action.SMALL_ICON, ActionUtil.createImage(datas[i]
          .getChars()));
      actions[i] = action;
    }

    frame.setInsCharActions(actions);
    splashScreen.setStep(100);

    frame.setSampleBackground(JPRManagerLauncher.toSave.labelBg);
    frame.setSampleForeground(JPRManagerLauncher.toSave.labelFg);
    frame.setSampleFont(JPRManagerLauncher.toSave.labelFont);

    ((SetDescriptionPaneVisibleAction) frame
        .getAction("action.setDescriptionPaneVisible"))
        .setDescriptionPaneVisible(!toSave.isDescrPnHidden);
    ((SetSamplePaneVisibleAction) frame
        .getAction("action.setSamplePaneVisible"))
        .setSamplePaneVisible(!toSave.isSamplePnHidden);

    // Runs unconditionally here; for an internal database, the background thread above calls it
    // again once loading finishes.
    frame.initAutoComplete();

    if (JPRManagerLauncher.toSave.lastOpened != null)
      frame.setLastOpened(JPRManagerLauncher.toSave.lastOpened);

    // A missing saved size or location, as on a first run, falls back to the packed size and a
    // centered position.
    if (JPRManagerLauncher.toSave.frameSize == null)
      frame.pack();
    else
      frame.setSize(JPRManagerLauncher.toSave.frameSize);

    if (JPRManagerLauncher.toSave.frameLoc == null)
      frame.setLocationRelativeTo(null);
    else
      frame.setLocation(JPRManagerLauncher.toSave.frameLoc);

    if (JPRManagerLauncher.toSave.viewData != null)
      frame.setTableViewData(JPRManagerLauncher.toSave.viewData);
    if (JPRManagerLauncher.toSave.baseFolder != null) {
      ((OpenAction) frame.getAction("action.open"))
          .setCurrentBaseFolder(new java.io.File(
              JPRManagerLauncher.toSave.baseFolder));
      // The entry at index 0 is treated as the most recently opened file and pre-selected in the
      // open dialog.
      if (JPRManagerLauncher.toSave.lastOpened != null
          && JPRManagerLauncher.toSave.lastOpened.size() > 0)
        ((OpenAction) frame.getAction("action.open")).setSelectedFile(new java.io.File(
            (String) JPRManagerLauncher.toSave.lastOpened
                .get(0)));
    }

    if (JPRManagerLauncher.toSave.treeViewBase != null)
      frame.setFileTreeBaseFolder(new java.io.File(
          JPRManagerLauncher.toSave.treeViewBase));
    frame.setFileTreeVisible(!JPRManagerLauncher.toSave.foldersHide);
  }

  /**
   * Shows the license dialog modally; a result of 0 terminates the process with status 0 before
   * the splash screen or frame appear.
   */
  private void acceptRejectLicense() throws java.io.IOException {
    final LicenseForm form = new LicenseForm();
    ViewUtil.saveInvokeAndWait(new Runnable() {
      public void run() {
        form.pack();
        form.setLocationRelativeTo(null);
        form.show();
      }
    });
    if (form.getResult() == 0)
      System.exit(0);
  }

  /**
   * The line settings file is optional: if it is absent nothing is loaded, and any error is logged
   * so startup continues.
   */
  private void readLineSettingsData(DradeRelFrame frame) {
    try {
      java.io.File file = new java.io.File(LINESETTINGS_XML);
      if (file.exists()) {
        java.io.InputStream stream = new java.io.BufferedInputStream(
            new java.io.FileInputStream(file));
        try {
          frame.getLineSettingsManager().load(stream);
        } finally {
          stream.close();
        }
      }
    } catch (Throwable ex) {
      java.util.logging.Logger
          .getLogger(getClass().getName())
          .log(
              java.util.logging.Level.SEVERE,
              "Unable to read line settings", ex);
    }
  }

  /**
   * Loads optional spell checker settings, then the words-to-ignore lists. When no matching list
   * exists in the working directory, the bundled default is loaded and also copied to
   * wordsToIgnore.xml there, so the next run finds it through the filename filter.
   */
  private void readSpellCheckerData(DradeRelFrame frame) {
    try {
      java.io.File file = new java.io.File(SPELLCHECKER_XML);
      if (file.exists()) {
        java.io.InputStream stream = new java.io.BufferedInputStream(
            new java.io.FileInputStream(file));
        try {
          frame.getSpellChecker().load(stream);
        } finally {
          stream.close();
        }
      }

      java.io.File[] files = new java.io.File(".")
          .listFiles(new java.io.FilenameFilter() {
            public boolean accept(java.io.File dir,
                String name) {
              return name
                  .startsWith(IGNORED_WORDS_XML)
                  && name.endsWith(".xml");
            }
          });
      // listFiles returns null when the directory cannot be listed, which is treated like finding
      // no files.
      if (files == null || files.length == 0) {
        java.io.InputStream stream = getClass().getClassLoader()
            .getResourceAsStream(
                "draderel/model/"
                    + IGNORED_WORDS_XML
                    + ".xml");

        try {
          frame.getSpellChecker().loadWordsToIgnore(stream);
        } finally {
          stream.close();
        }

        // The resource is opened a second time because the first stream was consumed by
        // loadWordsToIgnore.
        stream = getClass().getClassLoader().getResourceAsStream(
            "draderel/model/" + IGNORED_WORDS_XML + ".xml");

        try {
          java.io.FileOutputStream fos = new java.io.FileOutputStream(
              new java.io.File(IGNORED_WORDS_XML + ".xml"));
          try {
            // Copies byte by byte until read returns -1 at end of stream.
            int read = stream.read();
            while (read != -1) {
              fos.write(read);
              read = stream.read();
            }
          } finally {
            fos.close();
          }
        } finally {
          stream.close();
        }
      } else {
        // Every matching file is loaded into the same spell checker, so the ignored words from all
        // of them are combined.
        for (int i = 0; i < files.length; i++) {
          java.io.InputStream stream = new java.io.FileInputStream(
              files[i]);
          try {
            frame.getSpellChecker().loadWordsToIgnore(stream);
          } finally {
            stream.close();
          }
        }
      }
    } catch (Throwable ex) {
      java.util.logging.Logger
          .getLogger(getClass().getName())
          .log(
              java.util.logging.Level.SEVERE,
              "Unable to read spell checker settings", ex);
    }
  }

  /**
   * Reads insert-char definitions from the user's usersInsChar.xml if present, else from the
   * bundled insChar.xml. Any failure is logged and yields an empty array, never null.
   */
  private InsCharData[] readInsCharData() {
    try {
      InsCharDataManager manager = new InsCharDataManager();
      java.io.InputStream stream = null;
      java.io.File file = new java.io.File(USERSINSCHAR_XML);
      if (file.exists())
        stream = new java.io.BufferedInputStream(
            new java.io.FileInputStream(file));
      else
        stream = getClass().getClassLoader().getResourceAsStream(
            "insChar.xml");
      try {
        return manager.loadData(stream);
      } finally {
        stream.close();
      }
    } catch (Throwable ex) {
      java.util.logging.Logger.getLogger(getClass().getName()).log(
          java.util.logging.Level.SEVERE,
          "Unable to read default [insert char actions]", ex);
    }
    return new InsCharData[0];
  }

  /**
   * Unlike the startup readers, these filter methods do not catch errors; exceptions reach the
   * caller.
   */
  public static Filter[] readFilters() throws java.io.IOException {
    return readFilters(FILTERS_XML);
  }

  /**
   * A missing file yields an empty array rather than an exception.
   */
  public static Filter[] readFilters(String filename)
      throws java.io.IOException {
    FilterDataManager manager = new FilterDataManager();
    java.io.InputStream stream = null;
    java.io.File file = new java.io.File(filename);
    if (file.exists()) {
      stream = new java.io.BufferedInputStream(
          new java.io.FileInputStream(file));
      try {
        return manager.loadData(stream);
      } finally {
        stream.close();
      }
    }
    return new Filter[0];
  }

  public static void writeFilters(Filter[] filters)
      throws java.io.IOException {
    writeFilters(FILTERS_XML, filters);
  }

  /**
   * Creates the file or overwrites it completely with the given filters.
   */
  public static void writeFilters(String filename, Filter[] filters)
      throws java.io.IOException {
    FilterDataManager manager = new FilterDataManager();
    java.io.OutputStream stream = null;
    java.io.File file = new java.io.File(filename);
    stream = new java.io.BufferedOutputStream(new java.io.FileOutputStream(
        file));
    try {
      manager.saveData(stream, filters);
    } finally {
      stream.close();
    }
  }

  /**
   * Loads the serialized configuration from prbeditor_conf.ser in the working directory; any
   * failure replaces it with a new, empty manager. The saved locale, or the platform default when
   * no Data or no locale was saved, selects the resource bundle and becomes both the current and
   * the next-run locale.
   */
  private void initConfiguration() {
    try {
      this.confMan = ConfigurationManager.load(new java.io.File("."),
          "prbeditor_conf.ser");
    } catch (Throwable ex) {
      java.util.logging.Logger.getLogger(getClass().getName()).log(
          java.util.logging.Level.WARNING,
          "Unable to load old configuration. Proceeding with defaults",
          ex);
      confMan = new ConfigurationManager(new java.io.File("."),
          "prbeditor_conf.ser");
    }

    // The cast throws ClassCastException if something other than Data was stored under the key.
    JPRManagerLauncher.toSave = (Data) confMan
        .getData(JPRManagerLauncher.CONF_DATA_KEY);

    if (JPRManagerLauncher.toSave == null
        || JPRManagerLauncher.toSave.locale == null) {
      java.util.ResourceBundle resources = PropertyResourceBundle
          .getBundle(JPRManagerLauncher.LOCALES, Locale
              .getDefault());
      resMan = new ResourceData(resources);
      this.locale = java.util.Locale.getDefault();
    } else {
      java.util.ResourceBundle resources = PropertyResourceBundle
          .getBundle(JPRManagerLauncher.LOCALES,
              JPRManagerLauncher.toSave.locale);
      resMan = new ResourceData(resources);
      this.locale = JPRManagerLauncher.toSave.locale;
    }
    this.locToSave = locale;
  }

  /**
   * Reads version.xml from the classpath root and the update URL from the updateUrl property. Any
   * failure, including a missing property or a malformed URL, logs and exits with status -5, so
   * the application never runs without version data.
   */
  private void initVersionManager() {
    try {
      this.versionMan = new VersionManager(this.getClass().getResource(
          "/version.xml"), new java.net.URL(this.appConf
          .getProperty("updateUrl")));
      this.versionMan.loadCurrent();
    } catch (Throwable ex) {
      java.util.logging.Logger
          .getLogger(getClass().getName())
          .log(
              java.util.logging.Level.SEVERE,
              "Unable to read version information. Unable to proceed. Exiting ...",
              ex);
      System.exit(-5);
    }
  }

  private void initFlagManager() {
    this.flagManager = new FlagManager();
  }

  /**
   * Registers each message by key prefix; its title, body and optional details come from the
   * resource bundle, and the last argument is the index of the default response.
   */
  private void initMessageHandler() {
    this.messHand = new MessageHandler();
    this.messHand.addMessage(createMessage("mess.error.unknown",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.save",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage(
        "mess.warning.saveExtChange",
        MessageHandler.WARNING_MESSAGE, MessageHandler.YES_NO, 1));

    this.messHand.addMessage(createMessage("mess.unsaved.prompt",
        MessageHandler.WARNING_MESSAGE, MessageHandler.YES_NO, 0));
    this.messHand.addMessage(createMessage("mess.warning.extChange",
        MessageHandler.WARNING_MESSAGE, MessageHandler.YES_NO, 1));

    this.messHand.addMessage(createMessage("mess.error.open",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.newLoc.exists",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.warning.deleteLocale",
        MessageHandler.WARNING_MESSAGE, MessageHandler.YES_NO, 0));
    this.messHand.addMessage(createMessage("mess.error.deleteLocale",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage(
        "mess.error.fileNotExists", MessageHandler.ERROR_MESSAGE,
        MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.fileExists",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.saveData",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.openUrl",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.filterRead",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.filterWrite",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.loadSpellDict",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.info.noUpdate",
        MessageHandler.INFORMATION_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.spellCheck",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.checkUpdate",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.checkDictios",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.spellCheck.end",
        MessageHandler.INFORMATION_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage(
        "mess.spellCheck.saveError", MessageHandler.ERROR_MESSAGE,
        MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.spellCheck.noDictio",
        MessageHandler.INFORMATION_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.error.noprinters",
        MessageHandler.ERROR_MESSAGE, MessageHandler.OK_RESP, 0));
    this.messHand.addMessage(createMessage("mess.warning.cancel",
        MessageHandler.WARNING_MESSAGE, MessageHandler.OK_RESP, 0));

    // Custom responses use ids 100 to 103 with fixed English labels; save and cancel are shared by
    // both prompts below.
    DefaultResponse save = new DefaultResponse(100,
        "Save");
    DefaultResponse discard = new DefaultResponse(
        101, "Discard");
    DefaultResponse cancel = new DefaultResponse(
        102, "Cancel");
    this.messHand.addMessage(createMessage("mess.unsaved.askSave",
        MessageHandler.WARNING_MESSAGE, new Response[] { save, discard, cancel },
        0));

    DefaultResponse dontSave = new DefaultResponse(
        103, "Don't Save");
    this.messHand.addMessage(createMessage("mess.warning.undoableOperation",
        MessageHandler.WARNING_MESSAGE, new Response[] { save, dontSave, cancel },
        0));
  }

  /**
   * A missing ".details" text is tolerated and leaves details null, while the title and body
   * lookups are not guarded, so a missing one propagates out of the constructor.
   */
  private DefaultMessage createMessage(String prefix, int type,
      Response[] responses, int defaultResp) {
    String details = null;
    try {
      details = this.resMan.getText(prefix + ".details");
    } catch (java.util.MissingResourceException ex) {
    }

    return new DefaultMessage(prefix, type, this.resMan.getText(prefix
        + ".title"), this.resMan.getText(prefix + ".body"), details,
        responses, defaultResp);
  }

  /**
   * Needs resMan for the two localized strings, so it must run after initConfiguration. Exceptions
   * are printed and startup continues with whatever defaults were already replaced.
   */
  private void initLookAndFeel() {
    try {
      for (java.util.Enumeration en = UIManager.getDefaults().keys(); en
          .hasMoreElements();) {
        Object key = en.nextElement();
        if (UIManager.get(key) instanceof FontUIResource)
          UIManager.put(key, DEFAULT_FONT);
      }

      // The two context menu labels are stored in UIManager under these keys.
      UIManager.put("labelTextField.copy", this.resMan
          .getText("labelTextField.copy"));
      UIManager.put("labelTextField.selectAll", this.resMan
          .getText("labelTextField.selectAll"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * If loading fails, the error is logged and appConf keeps whatever the constructor produced.
   * initVersionManager then reads its updateUrl property.
   */
  private void initAppConf() {
    try {
      this.appConf = new AppConf();
      this.appConf.load();
    } catch (Throwable ex) {
      java.util.logging.Logger
          .getLogger(getClass().getName())
          .log(
              java.util.logging.Level.WARNING,
              "Unable to load old application configuration. Proceeding with defaults",
              ex);
    }
  }

  /**
   * Starts the application.
   */
  public static void main(String[] args) throws Exception {
    // Configured first so that logging done by the launcher's constructor uses this configuration.
    configureLogger();
    launcher = new JPRManagerLauncher();
    // Only the first argument is used, as a file to open; any further arguments are ignored.
    String file = null;
    if (args.length > 0)
      file = args[0];

    launcher.launch(file);
  }

  /**
   * Reads logging.properties from the classpath root. On any failure it prints to standard output,
   * and logging keeps its defaults.
   */
  private static void configureLogger() {
    try {
      java.io.InputStream stream = JPRManagerLauncher.class
          .getResourceAsStream("/logging.properties");
      try {
        java.util.logging.LogManager.getLogManager().readConfiguration(
            stream);
      } finally {
        stream.close();
      }
    } catch (Throwable ex) {
      System.out.println("Error reading logging configuration file ...");
      ex.printStackTrace();
    }
  }

  /**
   * Persisted settings held by the configuration manager between runs. The fixed serialVersionUID
   * lets files written by earlier runs deserialize as long as the fields stay compatible.
   */
  private static class Data implements Serializable {
    static final long serialVersionUID = 3152274242891496834L;
    public Point frameLoc;
    public Dimension frameSize;
    /**
     * True by default, so the start form appears until the user turns it off.
     */
    public boolean showStartForm = true;
    public Font labelFont;
    public Color labelFg;
    public Color labelBg;
    /**
     * Index 0 is the entry that startForm and createMainFrame use as the file to reopen.
     */
    public List lastOpened;
    public List lastLocalesShown;
    public TableViewData[] viewData;
    public String baseFolder;
    public Locale locale;
    public boolean autocompleteDisabled;
    public boolean translatorDisabled;
    public boolean foldersHide;
    /**
     * Default divider position used when no setting was saved; launch applies it after the frame
     * is shown.
     */
    public int dividerLocation;
    public String treeViewBase;
    public boolean isDescrPnHidden;
    public boolean isSamplePnHidden;
    {
      this.foldersHide = false;
      this.dividerLocation = 100;
      this.isDescrPnHidden = false;
      this.isSamplePnHidden = false;
    }
  }
}
