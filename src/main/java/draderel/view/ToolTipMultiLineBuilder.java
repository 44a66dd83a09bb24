package draderel.view;

import javax.swing.JToolTip;

/**
 * A tool tip that shows each line of a multi-line text on a line of its own.
 */
public class ToolTipMultiLineBuilder extends JToolTip {

  /**
   * Text with line breaks is shown as HTML, its own markup escaped.
   */
  public void setTipText(String tipText) {
    if (tipText != null && tipText.indexOf('\n') >= 0 && !tipText.toLowerCase().startsWith("<html>"))
      tipText = "<html>" + tipText.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\n", "<br>") + "</html>";
    super.setTipText(tipText);
  }

}
