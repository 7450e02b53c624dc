package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.device.api.IDAChoice;

/**
 * Listener interface to interact with model derived from Choice.
 *
 */
public interface IEnumModelListener
{
    /**
     * Method is triggered when the value of a enum model has changed so that the
     * UI can respond accordingly.
     *
     * @param value
     *            The new choice
     */
    public void choiceChanged(IDAChoice value);
    
    /**
     * Method is triggered when the set of available choices for a enum has changed 
     * (i.e. because of changes in the corresponding replacement labels variable)
     * so that the UI can respond accordingly.
     *
     * @param choices
     *            The new choices
     */
    public void availableChoicesChanged(IDAChoice[] choices);
}
