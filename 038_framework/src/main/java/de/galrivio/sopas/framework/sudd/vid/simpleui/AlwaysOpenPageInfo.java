package de.galrivio.sopas.framework.sudd.vid.simpleui;

import de.galrivio.sopas.device.api.DAUserLevel;

/** The data for SUDD AlwaysOpenPages entry. */
public final class AlwaysOpenPageInfo {

    /**
     * Both fields are set once in the constructor and not checked for null.
     */
    private final String      m_devicePageName;
    private final DAUserLevel m_minUserLevel;

    /**
     * Creates an immutable {@link AlwaysOpenPageInfo} data object.
     * 
     * @param devicePageName the device page name.
     * @param minUserLevel the minimum user level to view the page.
     */
    public AlwaysOpenPageInfo(final String devicePageName, final DAUserLevel minUserLevel) {
        m_devicePageName = devicePageName;
        m_minUserLevel = minUserLevel;
    }

    public String getDevicePageName() {
        return m_devicePageName;
    }

    /**
     * When the XML leaves out ViewMinUserLevel, the parser passes the level converted from "Run".
     */
    public DAUserLevel getMinUserLevel() {
        return m_minUserLevel;
    }
}
