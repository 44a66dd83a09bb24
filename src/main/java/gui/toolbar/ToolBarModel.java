/*
 * Ordered toolbar entries for ToolBarManager.createToolBar: action-key strings, lists of keys for
 * pull-down groups, and separators.
 */
package gui.toolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ToolBar model that holds the actions names, that will be used by the
 * persistent toolbar manager class.
 */
public class ToolBarModel implements Serializable {
  private ArrayList tools;
  public static final Separator SEPARATOR = new Separator();

  public ToolBarModel() {
    tools = new ArrayList();
  }

  public void addAction(String aAction) {
    tools.add(aAction);
  }

  public void removeAction(String aAction) {
    tools.remove(aAction);
  }

  /**
   * Copies the list, so later changes to the caller's list do not alter this model.
   */
  public void addActionGroup(List aActions) {
    tools.add(new ArrayList(aActions));
  }

  public void addSeparator() {
    tools.add(SEPARATOR);
  }

  public void remove(int aPos) {
    tools.remove(aPos);
  }

  public Object getContent(int aPos) {
    return tools.get(aPos);
  }

  public int size() {
    return tools.size();
  }

  /**
   * Replaces these entries with the other's; group lists are shared, not copied.
   */
  public void set(ToolBarModel aOther) {
    tools.clear();
    tools.addAll(aOther.tools);
  }

  public static class Separator implements Serializable {
    private Separator() {
    }
  }
}
