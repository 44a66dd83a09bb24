/*
 * Shows an about form whose title and content come from resource texts, with the content passed
 * through the current version's format.
 */
package draderel.view;

import draderel.JPRManagerLauncher;

public class AboutForm extends HtmlForm {
    
    public AboutForm(DradeRelFrame frame) {
        super(frame, JPRManagerLauncher.getResourceData().getText("form.about.title"), true);
        String content = JPRManagerLauncher.getResourceData().getText("form.about.content");
        setContent(JPRManagerLauncher.getVersionManager().getCurrentVersion().format(content));
    }
}
