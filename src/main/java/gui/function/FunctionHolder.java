/*
 * Lets Function block a component and restore its focus owner.
 */
package gui.function;

import java.awt.Component;

public interface FunctionHolder {
	
	public abstract boolean isBlocked();
	
	public abstract void setBlocked( boolean block);
	
	public abstract Component getFocusOwner();
}
