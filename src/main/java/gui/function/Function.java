/*
 * Runs a Swing action's work either on the calling thread or on a new background thread, as chosen
 * by isThreaded. Subclasses supply go(), which may return a Runnable to run once the work is done.
 * In threaded mode an attached FunctionHolder is marked blocked under its own lock before the
 * thread starts, so a second trigger while it is blocked returns at once. When go() ends, the
 * thread posts one task to the event thread that unblocks the holder, restores the saved focus
 * owner and runs the follow-up Runnable.
 */
package gui.function;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class Function extends AbstractAction {
	FunctionHolder theFunctionHolder;

	
	public Function( String text) {
		super( text);
	}
	
	public Function( String text, FunctionHolder theFunctionHolder) {
		super( text);
		this.theFunctionHolder = theFunctionHolder;
	}
	
	public Function( String text, Icon icon) {
		super( text, icon);
	}
	
	public Function( String text, Icon icon, FunctionHolder theFunctionHolder) {
		super( text, icon);
		this.theFunctionHolder = theFunctionHolder;
	}
	
	public FunctionHolder getFunctionHolder() {
		return theFunctionHolder;
	}
	
	public void setFunctionHolder( FunctionHolder theFunctionHolder) {
		this.theFunctionHolder = theFunctionHolder;
	}
	
	public void actionPerformed( ActionEvent event) {
		
		// Check if action is enabled
		if( !this.isEnabled()) {
			// A disabled action ignores the event in both modes.
			return;
		}
		
		// isThreaded returns true unless a subclass overrides it.
		if( this.isThreaded()) {
			
			Component theFocus = null;
		
			// If the FunctionHolder is available, check the block
			if( theFunctionHolder != null) {
			
				// The focus owner is saved before blocking, so it can be given focus again after
				// the work ends.
				theFocus = theFunctionHolder.getFocusOwner();
			
				// Holding the holder's lock makes the check and the set one step against other
				// callers that lock the same holder.
				synchronized( theFunctionHolder) {
				
					// Check the block
					if( theFunctionHolder.isBlocked()) {
					
						return;
					}
					
					// If not blocked, block
					theFunctionHolder.setBlocked( true);
				}
			}
			
			(new ActionThread( this, theFocus)).start();
		
		} else {
			
			try {
				// In this mode go() and its follow-up both run on the caller's thread, and a
				// Throwable from either one goes to unhandledException.
				Runnable consequence = go();
		
				if( consequence != null) {
					consequence.run();
				}
					
			} catch( Throwable exception) {
				unhandledException( exception);
			}
		}
	}
	
	protected abstract Runnable go() throws Throwable;
	
	protected void unhandledException( Throwable exception) {
		
		exception.printStackTrace();
	}
	
	protected boolean isThreaded() {
		
		return true;
	}
	
	private static class ActionThread extends Thread {
		final Function function;
		Component theFocus;
		
		public ActionThread( Function function, Component theFocus) {
			
			this.function = function;
			this.theFocus = theFocus;
		}
		
		public void run() {
			
			Runnable toRun = null;
			
			try {
				// Run the action
				toRun = function.go();
				
			} catch( Throwable exception) {
				function.unhandledException( exception);
				// The finally block still runs after this return, so the holder is unblocked and
				// focus restored even when go() fails, with no follow-up to run.
				return;
				
			} finally {
				
				// Post the post-run 
				final Runnable lastToRun = toRun;
				final Component lastFocus = theFocus;
				
				// Unblocking, focus changes and the follow-up are Swing work, so they are queued
				// to the event dispatch thread.
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						// The task should be done by event dispatcher thread
						// Unlock the target panel
						if( function.theFunctionHolder != null) {
						
							// This reads the holder field when the task runs, not when the action
							// started.
							function.theFunctionHolder.setBlocked( false);
						}
						
						// Restore the focus
						if( lastFocus != null) {
							lastFocus.requestFocus();
							
							if( !lastFocus.isEnabled()) {
								// A component that is disabled by now cannot keep focus, so focus
								// moves to the next component.
								lastFocus.transferFocus();
							}
						}
						
						// last post run
						if( lastToRun != null) {
							lastToRun.run();
						}
					}
				});
			}
		}
	}
}
