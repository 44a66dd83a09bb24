/*
 * Shows the preferences form filled with the current settings and, when the user confirms with OK,
 * writes the edited values back. go builds five configurator panes, loads each from the
 * application configuration and the frame's managers, and hands them all to one ConfiguratorForm.
 * On OK the values go to the application configuration, to the frame's autocomplete, translator,
 * spell checker, HTML converter, line settings and cell editor managers, and to the open model if
 * there is one. The spell checker, line settings, cell editor and HTML converter settings are then
 * written to their XML files, and a failed write is logged without stopping the other writes.
 */
package draderel.actions;

import gui.OkCancelDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import draderel.JPRManagerLauncher;
import draderel.model.CellEditorConfigManager;
import draderel.model.DefaultLineSettings;
import draderel.model.HtmlConverterManager;
import draderel.model.LineSettings;
import draderel.model.LineSettingsManager;
import draderel.model.ResourceModel;
import draderel.model.SpellCheckManager;
import draderel.model.Util;
import draderel.view.DradeRelFrame;
import draderel.view.prefs.Configurator;
import draderel.view.prefs.ConfiguratorForm;
import draderel.view.prefs.EditorConfPane;
import draderel.view.prefs.FontColorSettingsConfPane;
import draderel.view.prefs.GeneralConfPane;
import draderel.view.prefs.HtmlConversionConfPane;
import draderel.view.prefs.SpellCheckerConfPane;

public class PreferencesAction extends DradeRelAction {
    public final static String ID = "action.preferences";
    
	public PreferencesAction(DradeRelFrame frame){
        super(ID, frame);
	}
	
    protected Runnable go(){
        ConfiguratorForm configForm = new ConfiguratorForm(getFrame());
        
        //Poskladame jednotlive konfigurovatelne panely a pre istotu si nastavime zaroven predvolene hodnoty
        GeneralConfPane generalPane = new GeneralConfPane(getFrame());
        // The stored default language string is turned into a Locale by Util.parseLocale, and on
        // OK it is written back with Locale.toString(), so the two formats must stay compatible.
        generalPane.setAppLocale(Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage()));
        generalPane.setCharset(JPRManagerLauncher.getAppConf().getEncoding());
        generalPane.setEscapeChars(JPRManagerLauncher.getAppConf().isEscapeChars());
        generalPane.setEscapeCharsExceptions(JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());
        generalPane.setMaxCharsPerLine(JPRManagerLauncher.getAppConf().getMaxCharsPerLine());
        generalPane.setShowWelcomeForm(JPRManagerLauncher.isShowWelcomeForm());
        // Autocompletion and translator state are read from the frame's live managers rather than
        // from the configuration, and on OK they are written back to the same managers.
        generalPane.setEnableAutocompletion(getFrame().getAutoComplete().isEnabled());
        generalPane.setEnableTranslator(getFrame().getTranslatorManager().isEnabled());
        generalPane.setSaveNewLineCharacter(JPRManagerLauncher.getAppConf().isSaveNewLineCharacters());
        
        SpellCheckerConfPane spellCheckerPane = new SpellCheckerConfPane(getFrame());
        spellCheckerPane.setScMatches(getFrame().getSpellChecker().getMatchPatterns());
        spellCheckerPane.setScNoMatches(getFrame().getSpellChecker().getNoMatchPatterns());
        spellCheckerPane.setSpellCheckingEnabled(getFrame().getSpellChecker().isEnabled());
        
        // The lineSettings variable first holds the default settings and is then reassigned to the
        // description settings below, so the default font and colors must be copied into the pane
        // before that reassignment.
        LineSettingsManager lineSettingsManager = getFrame().getLineSettingsManager();
        LineSettings lineSettings = lineSettingsManager.getDefaultLineSettings();
        FontColorSettingsConfPane fontColorPane = new FontColorSettingsConfPane(getFrame());
        fontColorPane.setDefaultFont(lineSettings.getFont());
        fontColorPane.setDefaultFgColor(lineSettings.getForeground());
        fontColorPane.setDefaultBgColor(lineSettings.getBackground());
        lineSettings = lineSettingsManager.getDescriptionLineSettings();
        fontColorPane.setDescriptionFont(lineSettings.getFont());
        fontColorPane.setDescriptionFgColor(lineSettings.getForeground());
        fontColorPane.setDescriptionBgColor(lineSettings.getBackground());
        fontColorPane.setLineSettings(lineSettingsManager.getLineSettings());
        fontColorPane.setSpellMistakeColor(lineSettingsManager.getSpellMistakeBorderColor());
        
        EditorConfPane editorsPane = new EditorConfPane(getFrame());
        // String concatenation turns whatever getKeyWordCharSeparator returns into its text form;
        // a ';' separator, for example, becomes the string ";".
        editorsPane.setKeyWordCharSeparator("" + JPRManagerLauncher.getAppConf().getKeyWordCharSeparator());
        // Both editors and bindings are shown to the user, but on OK only the bindings are written
        // back to the cell editor manager.
        editorsPane.setEditors(getFrame().getCellEditConfManager().getEditors());
        editorsPane.setBindings(getFrame().getCellEditConfManager().getBindings());
        
        HtmlConversionConfPane htmlConvPane = new HtmlConversionConfPane(getFrame());
        htmlConvPane.setScMatches(getFrame().getHtmlConverter().getMatchPatterns());
        htmlConvPane.setScNoMatches(getFrame().getHtmlConverter().getNoMatchPatterns());
        htmlConvPane.setHtmlConverterEnabled(getFrame().getHtmlConverter().isEnabled());
        htmlConvPane.setShowSpecialChars(getFrame().getHtmlConverter().isShowSpecialChars());
        
        //Vlozime tieto konfiguratory do formulara
        configForm.setConfigurators(new Configurator[] {
            generalPane,
            fontColorPane,
            spellCheckerPane,
            editorsPane,
            htmlConvPane
        });
            
        //Ukazeme formular vycentrovany podla okna frame.
		configForm.pack();
		configForm.setLocationRelativeTo(getFrame());

        //pocka na stlacenie OK a vrati akcny prikaz
        if(configForm.showNowOrLater() == OkCancelDialog.OK){
            //ulozime settingy
            JPRManagerLauncher.getAppConf().setProperty("defaultLanguage", generalPane.getAppLocale().toString());
            // Encoding, default language and key word separator are stored as generic properties,
            // while the other general settings go through typed setters of the configuration.
            JPRManagerLauncher.getAppConf().setProperty("encoding", generalPane.getCharset());
            JPRManagerLauncher.getAppConf().setEscapeChars(generalPane.isEscapeChars());
            JPRManagerLauncher.getAppConf().setEscapeCharsExceptions(generalPane.getEscapeCharsExceptions());
            JPRManagerLauncher.getAppConf().setMaxCharsPerLine(generalPane.getMaxCharsPerLine());
            JPRManagerLauncher.getAppConf().setSaveNewLineCharacter(generalPane.isSaveNewLineCharacter());
            JPRManagerLauncher.getAppConf().setProperty("keyWordCharSeparator", editorsPane.getKeyWordCharSeparator());
            // The interface locale is handed to setNextRunLocale and is not applied to the current
            // frame here.
            JPRManagerLauncher.setNextRunLocale(generalPane.getInterfaceLocale());
            JPRManagerLauncher.setShowWelcomeForm(generalPane.isShowWelcomeForm());
            getFrame().getAutoComplete().setEnabled(generalPane.isEnableAutocompletion());
            getFrame().getTranslatorManager().setEnabled(generalPane.isEnableTranslator());
            // When the frame has a model, it gets the same encoding, escaping and line length
            // values as the configuration; with no model, this step is skipped and only the
            // configuration is updated.
            final ResourceModel model = getFrame().getModel();
            if(model != null){
                model.setEncoding(generalPane.getCharset());
                model.setEscapeChars(generalPane.isEscapeChars());
                model.setEscapeCharsExceptions(generalPane.getEscapeCharsExceptions());
                model.setMaxCharsPerLine(generalPane.getMaxCharsPerLine());
            }
            
            SpellCheckManager spellChecker = getFrame().getSpellChecker();
            spellChecker.setMatchPatterns(spellCheckerPane.getScMatches());
            spellChecker.setNoMatchPatterns(spellCheckerPane.getScNoMatches());
            spellChecker.setEnabled(spellCheckerPane.isSpellCheckingEnabled());
            
            HtmlConverterManager htmlConverter = getFrame().getHtmlConverter();
            htmlConverter.setMatchPatterns(htmlConvPane.getScMatches());
            htmlConverter.setNoMatchPatterns(htmlConvPane.getScNoMatches());
            htmlConverter.setEnabled(htmlConvPane.isHtmlConverterEnabled());
            htmlConverter.setShowSpecialChars(htmlConvPane.isShowSpecialChars());
            
            // The save comes after the three setters above, so the file holds the new patterns and
            // the new enabled flag.
            saveSpellCheckerConfiguration(spellChecker);
         
            // New DefaultLineSettings objects are built from the pane's fonts and colors instead
            // of changing the ones read when the form was filled.
            lineSettingsManager.setDefaultLineSettings(new DefaultLineSettings(
                fontColorPane.getDefaultFont(), fontColorPane.getDefaultFgColor(),
                fontColorPane.getDefaultBgColor()));
            lineSettingsManager.setDescriptionLineSettings(new DefaultLineSettings(
                fontColorPane.getDescriptionFont(), fontColorPane.getDescriptionFgColor(),
                fontColorPane.getDescriptionBgColor()));
            lineSettingsManager.setLineSettings(fontColorPane.getLineSettings());
            lineSettingsManager.setSpellMistakeBorderColor(fontColorPane.getSpellMistakeColor());
            try{
                // The stream is closed in finally even when save throws; an IOException from
                // opening, saving or closing is logged at SEVERE, and the cell editor and HTML
                // converter saves below still run.
                FileOutputStream fos = new FileOutputStream(new File(JPRManagerLauncher.LINESETTINGS_XML));
                try{
                    lineSettingsManager.save(fos);
                }
                finally{
                    fos.close();
                }
            }
            catch(IOException e){
                Logger.getLogger(getClass().getName()).log(
                    Level.SEVERE, 
                    "Unable to save line settings",
                    e
                );
            }   

            // The bindings must be set before the save call that follows, or the written file
            // would hold the old bindings.
            getFrame().getCellEditConfManager().setBindings(editorsPane.getBindings());
            saveCellEditorManagerConfiguration(getFrame().getCellEditConfManager());
            saveHtmlConverterConfiguration(htmlConverter);
        }
        // go returns null whether the form was confirmed or not.
        return null;
	}

	/**
	 * Writes the manager's configuration to the file named by JPRManagerLauncher.CELL_EDITORS_XML,
	 * and FileOutputStream truncates any earlier content. An IOException is logged and not
	 * rethrown, so the caller cannot tell from the call whether the write succeeded.
	 */
	public static void saveCellEditorManagerConfiguration(
	    CellEditorConfigManager configManager) {
        try{
            FileOutputStream fos = new FileOutputStream(new File(JPRManagerLauncher.CELL_EDITORS_XML));
            try{
            	configManager.save(fos);
            }
            finally{
                fos.close();
            }
        }
        catch(IOException e){
            Logger.getLogger(PreferencesAction.class.getName()).log(
                Level.SEVERE, 
                "Unable to save cell editor settings",
                e
            );
        }   		
	}

	/**
	 * Uses the same open, save and close-in-finally steps as the other save helpers, targets
	 * JPRManagerLauncher.HTML_CONV_XML, and logs an IOException instead of rethrowing it.
	 */
	public static void saveHtmlConverterConfiguration(HtmlConverterManager htmlConvManager) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(JPRManagerLauncher.HTML_CONV_XML));
            try{
                htmlConvManager.save(fos);
            }
            finally{
                fos.close();
            }
        }
        catch (IOException e) {
            Logger.getLogger(PreferencesAction.class.getName()).log(
                Level.SEVERE, 
                "Unable to save HTML converter settings",
                e
            );
        }
    }

    /**
     * Writes the spell checker's configuration to JPRManagerLauncher.SPELLCHECKER_XML; the stream
     * is closed in finally, and an IOException is only logged.
     */
    public static void saveSpellCheckerConfiguration(SpellCheckManager spellChecker) {
        try{
            FileOutputStream fos = new FileOutputStream(new File(JPRManagerLauncher.SPELLCHECKER_XML));
            try{
                spellChecker.save(fos);
            }
            finally{
                fos.close();
            }
        }
        catch(IOException e){
            Logger.getLogger(PreferencesAction.class.getName()).log(
                Level.SEVERE, 
                "Unable to save spell checker settings",
                e
            );
        }
    }
}
