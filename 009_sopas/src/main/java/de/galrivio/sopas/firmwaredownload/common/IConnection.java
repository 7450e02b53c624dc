package de.galrivio.sopas.firmwaredownload.common;

import java.io.IOException;

/**
 * Representation of connect information.
 *
 */
public interface IConnection
{    
    /**
     * Tries to enable connection between firmware download tool and device.
     * <p>
     * If successful, {@link IConnection#isOnline} will return <code>true</code>.
     *
     * @throws IOException
     *             if connection cannot be established
     */
    public void goOnline()
    throws IOException;

    /**
     * Terminates connection between firmware download tool and device.
     * <p>
     * After this operation, {@link IConnection#isOnline} will
     * always return <code>false</code>.
     *
     * @throws IOException
     *             if some I/O error occur during line disconnect
     */
    public void goOffline()
    throws IOException;

    /**
     * State of connection.
     *
     * @return <code>true</code> if explicit connection between device and host have been made, <code>false</code> otherwise
     *
     * @see IConnection#goOnline()
     */
    public boolean isOnline();

    /**
     * Returns a description of connect information.
     *
     * @return string format of performed connection
     */
    public String getConnectInfo();
}
