package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.communication.ChannelInfo;

/**
 * Every callback does nothing, so a subclass overrides only the events it needs.
 */
public class CommunicatorListenerAdapter implements ICommunicatorListener2 {


    @Override
    public void onlineStateChanged(Object src, boolean isOnline) {
//nothing to do
    }

    @Override
    public void channelInfoChanged(Object src, ChannelInfo channelInfo) {
//nothing to do

    }

    @Override
    public void goingOffline(Object src) {
//nothing to do

    }

    @Override
    public void connectionLost(Object src) {
//nothing to do

    }

    /**
     * Returning true lets going offline proceed unless an override vetoes it.
     */
    @Override
    public boolean continueGoingOffline(Object src, NapiException reason) {
//nothing to do
        return true;
    }

    @Override
    public void connectionLost(Object src, NapiException reason) {
//nothing to do

    }
}
