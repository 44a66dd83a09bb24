package draderel.view.prefs;

/**
 * groups together UI panels used for configuring a specific aspect of 
 * the application
 */
public interface Configurator {
  /**
   * @return the name of this Configurator to be shown in the general configuration UI
   */
  public String getConfName();

  /**
   * @return the panel containing this Configurator's settings. Must not be
   *         <code>null</code>
   */
  public javax.swing.JComponent getConfPanel();

  /**
   * Gets called when the configuration form gets closed. 
   * All information entered in this Configurator's panel <em>must</em> have been saved
   * to the JPRManager object when returning
   */
  public void closed();
}
