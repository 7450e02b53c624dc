/*
 * Holds the settings one firmware download run needs: connection target, file paths, protocol
 * choice, credentials and a progress listener. Connection values are fixed at construction and
 * only read through getters. The logger switch, password and user level can be changed later
 * through setters.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.ColaDialect;

public class FWDownloaderArguments {

    private String m_ipAddress;
    private int m_port;
    private String m_sspLocation;
    private String m_sddLocation;
    private CoLaProtocol m_protocol;
    private ColaDialect m_dialect;
    private IHeadlessFirmwareProgressListener m_downloadListener;
    /**
     * Null until setPassword is called; the parser always sets it, with the empty string as its
     * default.
     */
    private String m_password;
    /**
     * Null until setUserLevel is called; the updater logs in directly only when this is not null.
     */
    private DAUserLevel m_userLevel;
    /**
     * Starts true in the constructor; false makes the updater set each registered logger to
     * Level.OFF before connecting.
     */
    private boolean m_loggerEnabled;

    public FWDownloaderArguments(String ipAddress, int port, String sspLocation, String sddLocation,
            CoLaProtocol protocol, ColaDialect dialect, IHeadlessFirmwareProgressListener listener) {
        this.m_ipAddress = ipAddress;
        this.m_port = port;
        this.m_sspLocation = sspLocation;
        this.m_sddLocation = sddLocation;
        this.m_protocol = protocol;
        this.m_dialect = dialect;
        this.m_downloadListener = listener;

        // By default logger is active. Can be overridden by setInternalLoggerEnabled(boolean)
        this.m_loggerEnabled = true;
    }

    public void setInternalLoggerEnabled(boolean isLoggerEnabled) {
        this.m_loggerEnabled = isLoggerEnabled;
    }

    public boolean isInternalLoggerEnabled() {
        return this.m_loggerEnabled;
    }

    public String getIpAddress() {
        return this.m_ipAddress;
    }

    public int getPort() {
        return this.m_port;
    }

    public String getSddLocation() {
        return this.m_sddLocation;
    }

    public String getSspLocation() {
        return this.m_sspLocation;
    }

    public ColaDialect getColaDialect() {
        return this.m_dialect;
    }

    public CoLaProtocol getProtocol() {
        return this.m_protocol;
    }

    public IHeadlessFirmwareProgressListener getProgressListener() {
        return this.m_downloadListener;
    }

    public void setPassword(String password) {
        this.m_password = password;
    }

    public String getPassword() {
        return this.m_password;
    }

    public void setUserLevel(DAUserLevel userLevel) {
        this.m_userLevel = userLevel;
    }

    public DAUserLevel getUserLevel() {
        return this.m_userLevel;
    }
}
