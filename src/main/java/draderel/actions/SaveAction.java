package draderel.actions;

import message.MessageHandler;

import java.awt.Component;
import java.io.IOException;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Akcia na ulozenie (upraveneho) modelu do aktualneho suboru. 
 * Ak boli subory medzicasom zmenene mimo aplikacie, najprv sa vyziada potvrdenie.
 */
public class SaveAction extends DradeRelAction {
    public final static String ID = "action.save";
	
	public SaveAction(DradeRelFrame frame){
        super(ID, frame);
	}

	
    protected Runnable go() {
        // Saves when the files are unchanged on disk, or when the user answers Yes to
        // overwrite the outside changes; any other answer skips the save.
        if(!getFrame().getModel().checkFilesModified() || MessageHandler.YES_OPTION == JPRManagerLauncher.getMessageHandler().showMessage(
              (Component)getFunctionHolder(), "mess.warning.saveExtChange")){
        	try{
        	    getFrame().save();
        	}
        	catch(IOException t){
        		JPRManagerLauncher.getMessageHandler().showMessage(
                	(Component)getFunctionHolder(), "mess.error.save", t);
        		t.printStackTrace();
        	}		
        }
        return null;
    }
}
