package draderel.actions;

import gui.function.Function;
import gui.function.FunctionHolder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Spolocny predok akcii aplikacie, ktory akciu spaja s danym drzitelom funkcie
 * a nastavuje jej vlastnosti z resource dat.
 */
public abstract class DradeRelAction extends Function {
	/**
	 * Resource key of the action; stays null when the holder-only constructor is used.
	 */
	private String id;
	/**
	 * Vytvori akciu spojenu s danou komponentou.
	 * K tejto komponente by sa malo pristupovat cez metodu {@link #getFunctionHolder()}.
	 */
	public DradeRelAction(FunctionHolder functionHolder){
		// Without an id, the title is empty and no icon, description or accelerator is configured.
		super("", functionHolder);
	}
	/**
	 * Vytvori akciu spojenu s danou komponentou.
	 * K tejto komponente by sa malo pristupovat cez metodu {@link #getFunctionHolder()}.
	 */
	public DradeRelAction(String id, FunctionHolder functionHolder){
		// The id is looked up as the title, and configure then reads the ".icon", ".shortDesc" and
		// ".accel" keys built from it.
		super(JPRManagerLauncher.getResourceData().getText(id), functionHolder);
		this.id = id;
		configure(this.id);
	}

	/**
	 * Pred vykonanim akcie zrusi pripadnu editaciu tabulky.
	 */
	public void actionPerformed(ActionEvent e) {
		// Runs before the function itself, so a table cell still being edited is cancelled before
		// the action acts on the data.
		if(shouldCancelTableEdit())
			getFrame().cancelEditing();
		super.actionPerformed(e);
	}
	
	/**
	 * Vrati identifikator tejto akcie. 
	 * Tento identifikator sa pouziva k zistovaniu dalsich vlastnosti tejto akcie v resource datach aplikacie.
	 * 
	 * @return Identifikator akcie. 
	 */
	public String getId() {
		return id;
	}
	/**
	 * Nastavi id tejto akcie. 
	 * 
	 * @param string Retazec ktory pokial mozno zacina na <code>action.</code>.
	 */
	protected void setId(String string) {
		id = string;
	}
	
	public DradeRelFrame getFrame(){
		// The cast fails unless the holder is a DradeRelFrame.
		return (DradeRelFrame)getFunctionHolder();
	}
	protected boolean shouldCancelTableEdit(){
		return true;
	}
	/**
	 * Each optional key is handled on its own: a missing key or a blank value just leaves that
	 * property unset.
	 */
	protected void configure(String id){
		try{
			// Pridame akcii kratku ikonu, ak je nejaka.
			String str = JPRManagerLauncher.getResourceData().getText(id + ".icon");
			if(str != null && str.trim().length() > 0)
				 this.putValue(SMALL_ICON, new ImageIcon(this.getClass().getClassLoader().getResource(str)));
		}
		// Ak taku nema, ignorujeme to
		catch(MissingResourceException x){}
		try{
			// Pridame akcii kratky description, ak je nejaky.
			String str = JPRManagerLauncher.getResourceData().getText(id + ".shortDesc");
			if(str != null && str.trim().length() > 0)
				this.putValue(SHORT_DESCRIPTION, str);
		}
		// Ak taky nema, ignorujeme to
		catch(MissingResourceException x){}
		try{
			// Pridame akcii jej accelerator, ak je nejaky.
			String str = JPRManagerLauncher.getResourceData().getText(id + ".accel");
			// An accelerator string that Swing cannot parse yields a null key stroke.
			if(str != null && str.trim().length() > 0)
				this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(str));
		}
		// Ak taky nema, ignorujeme to
		catch(MissingResourceException x){}
	}
	/**
	 * The message argument may be null when the throwable carries no message; the cast requires
	 * the holder to be a Component.
	 */
	protected void unhandledException(Throwable t) {
		JPRManagerLauncher.getMessageHandler().showMessage(
			(Component)getFunctionHolder(), "mess.error.unknown", 
			new Object[]{t.getMessage()}, t
		);
	}
}
