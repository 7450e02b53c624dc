package de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

/**
 * The interface definition for eventable elements. All elements that may fire
 * events should implement this interface.
 */
public interface IEventable extends ICIDElement {

    /**
     * Returns the index used for Event selection.
     *
     * @return index for event selection
     */
    int getEventIndex();

    /**
     * Returns the reliability of the event.
     *
     * @return true if this event is reliable
     */
    boolean isReliableEvent();

    /**
     * Sets the data for this event. Reads the data and sets the value of this
     * variable, fires new Events, removes Marks (if listeners were notified and
     * set and the value is a different one) and fires Events.
     * <p/>
     * This differs from setUploadData() that setUploadData() will not fire
     * events.
     *
     * @param data the raw data for this event.
     * @param offset buffer offset for this event
     * @return offset of event after fetching this
     */
    int setEventData(byte[] data, int offset, ILegacyTransformer transformer) throws TypeCheckException;

    /**
     * Fires any bached up events. Invoked after all data is set and the walker
     * has walked through. Not needed to be called through IWalker interface.
     * Intelligent parameter impmentations may use this to notify their listeners
     * in a more application specific way.
     */
    void commitData();

    /**
     * Gets a Core-Layer representation of this item.
     *
     * @return the core layer representation of this item
     */
    ICoreEvent getCoreEvent();
}
