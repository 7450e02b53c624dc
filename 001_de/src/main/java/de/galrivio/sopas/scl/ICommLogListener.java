package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Listener classes which implement this interface can be registered with 
 * a {@link ISOPASConnection} to get notifications.
 */
public interface ICommLogListener {

    /**
     * Receives communication data from the logger.
     * 
     * @param source Where did this data come from, e.g. hub address or TCP connection description
     * @param direction Is the data incoming or outgoing?
     * @param data Communicated data
     */
    void logCommData(final String source, final CommDirection direction, final ByteBuffer data);

}
