/*
 * Runs a list of commands as one, calling go on each in the order they were added or inserted.
 */
package draderel.model;

import java.util.ArrayList;
import java.util.List;

public class ComposedCommand implements Command {

	private ArrayList cmds;

	public ComposedCommand() {
		cmds = new ArrayList();
	}

	public void addCommand(Command c) {
		cmds.add(c);
	}

	public void addCommand(int idx, Command c) {
		cmds.add(idx, c);
	}

	public void insertCommand(int idx, Command c) {
		cmds.add(idx, c);
	}

	/**
	 * Shallow copy: the list is new but the commands are shared.
	 */
	public List getCommands() {
		return (List)cmds.clone();
	}

	public int getCommandCount() {
		return cmds.size();
	}

	public void go() {
		for (int i = 0; i < cmds.size(); i++)
			((Command)cmds.get(i)).go();
	}

}
