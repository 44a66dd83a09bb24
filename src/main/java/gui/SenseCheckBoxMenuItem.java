package gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * JCheckBoxMenuItem that always updates the selected status from the associated Action, whenever it changes
 *
 */
public class SenseCheckBoxMenuItem extends JCheckBoxMenuItem {

    /** Set it to Boolean.TRUE to select this button; set it to Boolean.FALSE to clear it */
    public static final String ACTION_SELECTED = "selected";

    // -- Constructors ------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param action The action associated to this CheckBoxMenuItem
     */
    public SenseCheckBoxMenuItem(Action action) {
        super(action);
    }

    // -- Protected methods -----------------------------------------------------------------------

    /**
     * Updates the state of the button.
     */
    protected void configurePropertiesFromAction(Action a) {
        // Runs when the Action is set. A missing value means unselected; a value that is not a
        // Boolean throws ClassCastException.
        super.configurePropertiesFromAction(a);

        // A null action, as when it is cleared, leaves the item unselected.
        Boolean selected = a == null ? null : (Boolean) a.getValue(ACTION_SELECTED);
        setSelected(selected != null && selected.booleanValue());
    }

    /**
     * Returns an instance of a {@link PropertyChangeListener} which is
     * added to the Action when it is set on this button.
     */
    protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
        // Wraps the standard listener: "selected" changes are handled here and every other
        // property is passed on to it.
        final PropertyChangeListener parent = super.createActionPropertyChangeListener(a);

        return new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // The new value must be a non-null Boolean, since it is unboxed for setSelected.
                if (ACTION_SELECTED.equals(e.getPropertyName()))
                    setSelected((Boolean) e.getNewValue());
                else
                    parent.propertyChange(e);
            }
        };
    }
}
