package de.galrivio.sopas.framework.common;

/**
 * Adds the reasons to the loss and offline callbacks. Returning false from continueGoingOffline
 * asks to stop going offline; CommunicatorListenerAdapter always returns true.
 */
public interface ICommunicatorListener2 extends ICommunicatorListener
{
    /**
     * Is called when the connection to the comm server was lost.
     *
     * @param src       the originating communicating entity
     * @param exception the reason of the connection loss
     */
    public void connectionLost(Object src, NapiException exception);

    /**
     * Is called when the communicating entity is going offline.
     *
     * @param src    the originating communicating entity
     * @param reason the reason for going offline
     * @return <code>true</code> if going offline shall continue, otherwise <code>false</code>
     */
    public boolean continueGoingOffline(Object src, NapiException reason);
}
