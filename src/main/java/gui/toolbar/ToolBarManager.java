/*
 * Keeps named toolbar layouts and builds Swing toolbars from them. Saved layouts are serialized;
 * defaults are transient and used only when no saved layout has the name. Every layout entry is
 * resolved against the shared action map, so its actions must be registered before createToolBar,
 * and again after deserialization, since readObject leaves both transient maps empty.
 */
package gui.toolbar;

import gui.PullDownButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ToolBarManager implements Serializable {
  public static final String SELECTED_KEY = "selectedKey";
  
  private HashMap              toolBars;
  private transient HashMap    defaultToolBars;
  private transient ActionMap  actionMap;
  
  public ToolBarManager() {
    actionMap = new ActionMap();
    toolBars = new HashMap();
    defaultToolBars = new HashMap();
  }
  
  public void putToolBar(String aName, ToolBarModel aToolBar) {
    toolBars.put(aName, aToolBar);
  }
  
  /**
   * Removes by name only; the given model is not compared.
   */
  public void removeToolBar(String aName, ToolBarModel aToolBar) {
    toolBars.remove(aName);
  }
  
  /**
   * A saved layout shadows a default of the same name, so removing the saved one brings the
   * default back; null when neither exists.
   */
  public ToolBarModel getToolBar(String aToolBarName) {
    ToolBarModel     tmpToolBar = 
      (ToolBarModel) toolBars.get(aToolBarName);
    
    if (tmpToolBar == null) {
      tmpToolBar = (ToolBarModel) defaultToolBars.get(aToolBarName);
    }
    return tmpToolBar;
  }
  
  /**
   * Keys of the saved layouts only, as the map's live key view.
   */
  public Set getToolBarKeys() {
    return toolBars.keySet();
  }
  
  public void putDefaultToolBar(String aName, ToolBarModel aToolBar) {
    defaultToolBars.put(aName, aToolBar);
  }
  
  public void removeDefaultToolBar(String aName, ToolBarModel aToolBar) {
    defaultToolBars.remove(aName);
  }
  
  public ToolBarModel getDefaultToolBar(String aToolBarName) {
    return (ToolBarModel) defaultToolBars.get(aToolBarName);
  }
  
  public Set getDefaultToolBarKeys() {
    return defaultToolBars.keySet();
  }
  
  public ActionMap getActionMap() {
    return actionMap;
  }
  
  /**
   * True when some registered action's ACCELERATOR_KEY equals the stroke; actions without an
   * accelerator give null, which never matches.
   */
  public boolean isAccelerator(KeyStroke aKeyStroke) {
    Object[]  tmpKeys = actionMap.keys();
    
    // An empty map has no keys array at all.
    for(int i = 0; tmpKeys != null && i < tmpKeys.length; i++) {
      if (aKeyStroke.equals(
        (KeyStroke) actionMap.get(tmpKeys[i]).getValue(
                                               Action.ACCELERATOR_KEY
                                               ))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The name must resolve to a layout and each key in it to a registered action, or the lookups
   * below fail on null.
   */
  public JToolBar createToolBar(String aToolBarName) {
    JToolBar         tmpToolBar = new JToolBar();
    
    tmpToolBar.setRollover(true);
    
    ToolBarModel     tmpModel = getToolBar(aToolBarName);
    
    for(int i = 0; i < tmpModel.size(); i++) {
      Object         tmpContent = tmpModel.getContent(i);
      
      if (tmpContent instanceof ToolBarModel.Separator) {
        tmpToolBar.addSeparator();
      } else if (tmpContent instanceof String) {
        Action       tmpAction = actionMap.get(tmpContent);
        
        // Any non-null SELECTED_KEY value makes a toggle button, and that value must be a Boolean
        // because it is cast when the button is added.
        if (tmpAction.getValue(SELECTED_KEY) != null) {
          final JToggleButton
                     tmpToggle = 
            new JToggleButton(tmpAction);
          
          // The toggle follows the action: each later SELECTED_KEY change is copied onto the
          // button, and an unchanged state is skipped.
          tmpAction.addPropertyChangeListener(
            new PropertyChangeListener() {
              public void propertyChange(
                PropertyChangeEvent aEvent
                                          ) {
                if (aEvent.getPropertyName().equals(
                  SELECTED_KEY)
                    ) {
                  boolean tmpSelected = 
                    ((Boolean) aEvent.getNewValue()).booleanValue();
                  if (tmpSelected != tmpToggle.isSelected()) {
                    tmpToggle.setSelected(tmpSelected);
                  }
                }
              }
            });
          tmpToggle.setText(null);
          tmpToggle.setRolloverEnabled(true);
          
          tmpToolBar.add(tmpToggle);
          // Set after the listener is attached, so the button starts with the action's current
          // state.
          tmpToggle.setSelected(((Boolean) tmpAction.getValue(
            SELECTED_KEY)).booleanValue());
        } else {
          tmpToolBar.add(tmpAction).setRolloverEnabled(true);
        }
      } else if (tmpContent instanceof List) {
        // The first key is the main action and the rest form the pull-down list, so keys a, b, c
        // give main a and list [b, c]; an empty group fails on the unchecked next().
        ListIterator
                     tmpKeys = 
          ((List)tmpContent).listIterator();
        
        Action       tmpMain = actionMap.get(tmpKeys.next());
        ArrayList    tmpSubActions = new ArrayList();
        
        while(tmpKeys.hasNext()) {
          tmpSubActions.add(
            actionMap.get(tmpKeys.next()));
        }
        PullDownButton
                     tmpButton =  new PullDownButton(tmpMain);
        
        tmpButton.setText("");
        tmpButton.setActionList(tmpSubActions);
        tmpButton.setRolloverEnabled(true);
        tmpToolBar.add(tmpButton);
      }
    }
    return tmpToolBar;
  }
  
  /**
   * Restores the saved layouts, then makes fresh empty default and action maps, since transient
   * fields come back null.
   */
  private void readObject(ObjectInputStream aInput)
    throws IOException, ClassNotFoundException {
      aInput.defaultReadObject();
      actionMap = new ActionMap();
      defaultToolBars = new HashMap();
    }
}
