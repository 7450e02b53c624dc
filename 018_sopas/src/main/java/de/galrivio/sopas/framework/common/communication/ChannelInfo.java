/*
 * Map of channel properties that copies the given entries once and inherits HashMap's equals and
 * hashCode. Infos with the same entries therefore act as the same key, even when they are
 * different objects.
 */
package de.galrivio.sopas.framework.common.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of a device's communication channel (keys as in
 * {@link de.galrivio.sopas.framework.common.IChannel}, e.g. DisplayInfo, HubAddress, PORTNAME).
 * Two infos with equal properties are equal, so one serves as key of an open connection.
 */
public class ChannelInfo extends HashMap<String, Object>
{
    /**
     * @param properties the channel properties; null gives an empty info
     */
    public ChannelInfo(Map<String, ?> properties)
    {
        if (properties != null)
        {
            putAll(properties);
        }
    }

    /**
     * @return the DisplayInfo property, or null if there is none
     */
    public String getDisplayInfo()
    {
        // A DisplayInfo value of a type other than String fails here with a ClassCastException.
        return (String) get("DisplayInfo");
    }
}
