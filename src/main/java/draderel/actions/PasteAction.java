package draderel.actions;

import java.awt.event.ActionEvent;

import draderel.view.DradeRelFrame;

/**
 * Vlozi obsah schranky do aktualneho pohladu.
 */
public class PasteAction extends DradeRelAction{
    public static final String ID = "action.paste";
    
	public PasteAction(DradeRelFrame frame){
        super(ID, frame);
	}

	/**
	 * Replaces the base handling completely, so no table edit is cancelled here and every failure
	 * is reported to the user.
	 */
	public void actionPerformed(ActionEvent ae) {
	    try {
	        getFrame().paste();
	    }
	    catch (Throwable t) {
	        unhandledException(t);
	    }
	}

	
	protected Runnable go() {
	    // akcia sa vykonava priamo v actionPerformed
	    return null;
	}
}
