/*
 * Keeps an undo stack and a redo stack of commands. Undo pops the last command and runs it. Every
 * command that run registers through addCommand is gathered in compCom, and the result is pushed
 * onto the redo stack. Redo works the same way in the other direction. Listeners are notified
 * after each change.
 */
package draderel.model;

import java.util.ArrayList;
import java.util.LinkedList;

public class UndoRedoManager {
  
  private LinkedList    undos      = new LinkedList();
  private LinkedList    redos      = new LinkedList();
  private ArrayList     listeners  = new ArrayList();
  private boolean       undoing;
  private boolean       redoing;
  private ComposedCommand compCom;


  public int getUndoSize() {
    return (undos.size());
  }
  
  
  public int getRedoSize() {
    return (redos.size());
  }
  
  
  /**
   * Outside an undo or redo, a new command clears the redo stack. During one, it goes to index 0
   * of compCom, so the last one registered comes first.
   */
  public void addCommand(Command com) {
    if (!undoing && !redoing) {
      undos.add(com);
      redos.clear();
      fireValueChanged();
    } else {
      compCom.insertCommand(0, com);
    }
  }
  
  
  public void removeAll() {
    undos.clear();
    redos.clear();
    fireValueChanged();
  }
  
  
  public void undo() {
    if (undos.size() > 0) {
      undoing = true;
      compCom = new ComposedCommand();
      try {
        Command com = (Command)undos.removeLast();
        com.go();
      } finally {
        undoing = false;
        // A single gathered command is stored unwrapped. If go throws or registers nothing, the
        // popped command is not pushed onto either stack.
        if (compCom != null && compCom.getCommandCount() > 0) {
          if (compCom.getCommandCount() == 1) {
            redos.add(compCom.getCommands().get(0));
          } else {
            redos.add(compCom);
          }
        }
        fireValueChanged();
      }
    }
  }
  
  
  public void redo() {
    if (redos.size() > 0) {
      redoing = true;
      compCom = new ComposedCommand();
      try {
        Command com = (Command)redos.removeLast();
        com.go();
      } finally {
        redoing = false;
        if (compCom != null && compCom.getCommandCount() > 0) {
          if (compCom.getCommandCount() == 1) {
            undos.add(compCom.getCommands().get(0));
          } else {
            undos.add(compCom);
          }
        }
        fireValueChanged();
      }
    }
  }
  
  
  public void addUndoRedoListener(UndoRedoListener l) {
    listeners.add(l);
  }
  
  
  public void removeUndoRedoListener(UndoRedoListener l) {
    listeners.remove(l);
  }
  
  
  protected void fireValueChanged() {
    // Iterates over a copy, so listeners may add or remove listeners while being notified.
    Object[] list = listeners.toArray();
    for (int i = 0; i < list.length; i++) {
      ((UndoRedoListener)list[i]).valueChanged();
    }
  }
  
}
