package draderel.model;

/** An action that can be executed. */
public interface Command {
	/**
	 * Runs the action. It returns nothing and declares no checked exception.
	 */
	public void go();
}
