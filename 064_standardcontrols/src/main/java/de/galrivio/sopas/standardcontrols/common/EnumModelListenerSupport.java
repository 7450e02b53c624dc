package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Utility class for supporting listeners on models derived from EnumModel.
 * 
 */
public class EnumModelListenerSupport extends ListenerSupport<IEnumModelListener>
{
    /**
     * Add a listener for changes of the underlying data source.
     * 
     * @param listener
     *            The listener to be added
     */
    public void addEnumModelListener(IEnumModelListener listener)
    {
        addListener(listener);
    }

    /**
     * Remove a listener for changes of the underlying data source.
     * 
     * @param listener
     *            The listener to be removed
     */
    public void removeEnumModelListener(IEnumModelListener listener)
    {
        removeListener(listener);
    }

    /**
     * Notify all IEnumModelListener implementations of a change.
     *
     * @param choice
     *            the new choice value
     */
    public void fireChoiceChanged(IDAChoice choice)
    {
        // Listeners are called in array order. An exception thrown by one listener stops
        // notification of the remaining ones.
        for (int i = 0; i < getListenerArray().length; i++)
        {
            ((IEnumModelListener) getListenerArray()[i]).choiceChanged(choice);
        }
    }
    
    /**
     * Notify all IEnumModelListener implementations of a change in the set of available choices.
     *
     * @param choices
     *            the new set of choices
     */
    public void fireAvailableChoicesChanged(IDAChoice[] choices)
    {
        // Every listener receives the same array instance that the model holds. A change made by
        // one listener is therefore seen by the others and by the model.
        for (int i = 0; i < getListenerArray().length; i++)
        {
            ((IEnumModelListener) getListenerArray()[i]).availableChoicesChanged(choices);
        }
    }
}
