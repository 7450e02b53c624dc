/*
 * Manages one device's session on a communicator that several devices can share. initialize
 * obtains the shared SCLCommunicator from a repository keyed by settings and hub address and
 * registers this object with it, and terminate reverses both steps. goOnline moves the state from
 * GOING_ONLINE to ONLINE, optionally after matching the connected device against the core device's
 * ident, and then logs in and wires the refresh manager; goOffline logs out, unwires and releases
 * the device. reconnect restores a lost link through an IO-Link, hub-routed or direct path and
 * rewires the refresh managers of the devices that share the connection. State and match-type
 * changes go to registered listeners, while transfers, SDD and security queries are delegated to
 * the shared communicator.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.communication.sync.napi4.SocketException;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.CoreMethod;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.model.api.ISCLCommunicatorListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.communication.Connection;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nearly every method dereferences m_sharedCommunicator, so calls are only valid between
 * initialize and terminate; only getConnectionObserver tests it for null.
 */
class DeviceCommunicator implements IDeviceCommunicator {
    /**
     * Pause in milliseconds (500 ms) before the single retry of the compatibility check in
     * goOnlineInternal.
     */
    private static final int RETRY_WAIT_TICK = 500;

    private static final Logger LOG = Logger.getLogger(SCLCommunicator.class.getName());

    /**
     * Sends state and match-type events to the listeners added through addListener.
     */
    private final SCLCommunicatorListenerSupport m_listenerSupport;

    private final ISclRefreshManager m_refresh;

    /**
     * Together with m_settings, this is the key used with the repository; in reconnect an empty
     * list selects the direct-connection path and a non-empty one the hub path.
     */
    private final List<Integer> m_hubAddress;

    /**
     * Read once from the core device and only used as an argument to obtainCommunicator;
     * getAdditionalTimeout and setAdditionalTimeout work on the shared communicator's value
     * instead.
     */
    private int m_addtionalTimeout;

    private final Settings m_settings;

    /**
     * Assigned in initialize and set to null in terminate; other DeviceCommunicators with the same
     * settings and hub address can use the same instance.
     */
    private SCLCommunicator m_sharedCommunicator;

    /**
     * Changed only through setState, so every real transition reaches the listeners.
     */
    private CommState m_state = CommState.OFFLINE;

    /**
     * Starts as UNDEFINED; within this class it is only ever changed to NO_MATCH.
     */
    private DeviceMatchType m_matchType = DeviceMatchType.UNDEFINED;

    private final ICoreDevice m_coreDevice;

    private final IDeviceMatcher m_deviceMatcher;

    DeviceCommunicator(ICoreDevice coreDevice) {
        // Convenience constructor that looks up the matcher bean named DeviceMatcher in the
        // application context.
        this(coreDevice, AppContext.getBean("DeviceMatcher", IDeviceMatcher.class));
    }

    DeviceCommunicator(ICoreDevice coreDevice, IDeviceMatcher deviceMatcher) {
        m_coreDevice = coreDevice;
        m_deviceMatcher = deviceMatcher;
        // Settings, refresh manager, hub address and timeout are read from the core device once,
        // at construction.
        m_settings = coreDevice.getCommSettings();
        m_refresh = coreDevice.getRefreshManager();
        m_hubAddress = coreDevice.getHubAddress();
        m_addtionalTimeout = coreDevice.getAdditionalTimeout();
        m_listenerSupport = new SCLCommunicatorListenerSupport();
    }

    void initialize(CommunicatorRepository communicatorRepository, DescriptionProvider descriptionProvider) {

        // The repository receives the settings, hub address and timeout as the lookup data;
        // registering adds this object to the list that reconnect walks when it rewires the
        // devices sharing the connection.
        m_sharedCommunicator = communicatorRepository.obtainCommunicator(m_settings, m_hubAddress, descriptionProvider,
                m_addtionalTimeout);
        m_sharedCommunicator.registerDeviceCommunicator(this);
    }

    /**
     * If there are no more subscribers to the device then this method can be called to terminate the
     * subscription.
     * 
     * @param communicatorRepository
     *            Repository with all shared communicators
     * @param descriptionProvider
     *            The description provider
     */
    void terminate(CommunicatorRepository communicatorRepository, DescriptionProvider descriptionProvider) {
        // The communicator is unregistered before it is released, and the field is then cleared;
        // initialize must run again before any method that uses the shared communicator is called.
        m_sharedCommunicator.unregisterDeviceCommunicator(this);
        communicatorRepository.releaseCommunicator(m_settings, m_hubAddress, descriptionProvider);
        m_sharedCommunicator = null;
    }

    ICoreDevice getCoreDevice() {
        return m_coreDevice;
    }

    List<Integer> getHubAddress() {
        return m_hubAddress;
    }

    SCLCommunicator getSharedCommunicator() {
        return m_sharedCommunicator;
    }

    @Override
    public void addListener(ISCLCommunicatorListener listener) {
        m_listenerSupport.addListener(listener);
    }

    @Override
    public void removeListener(ISCLCommunicatorListener listener) {
        m_listenerSupport.removeListener(listener);
    }

    /**
     * This call marks the communicator as "online" if the connection could be established. A check
     * for compatibility will also be executed.
     * 
     * @throws IOException
     *             -If the connection or login did not function.
     * @throws CompatibilityException
     *             -If the compatibility of the user device and the connected device is not given.
     */
    @Override
    public void goOnline() throws IOException, CompatibilityException {
        goOnline(true);
    }

    /**
     * This call marks the communicator as "online" if the connection could be established, the check
     * for compatibility can be executed.
     * 
     * @param checkCompatibility
     *            If this flag is set, the compatibility will be checked.
     * @throws IOException
     *             -If the connection or login did not function.
     * @throws CompatibilityException
     *             -If the compatibility of the user device and the connected device is not given.
     */
    @Override
    public void goOnline(boolean checkCompatibility) throws IOException, CompatibilityException {

        // When already online, the call returns before changing the reconnect flag, resuming jobs
        // or firing an event.
        if (getState() == CommState.ONLINE) {
            return;
        }

        // Clears the flag that beforeDeviceResetMethod sets, so the shared communicator may
        // reconnect again.
        m_sharedCommunicator.setReconnectDisabled(false);

        try {
            // Cyclic jobs are resumed before the connection attempt; a DAInvalidTypeException is
            // only logged and does not stop going online.
            m_refresh.resumeCyclicJobs();
        } catch (DAInvalidTypeException e) {
            LOG.severe("Error on resuming of the device cyclic jobs: " + e.getMessage());
        }

        setState(CommState.GOING_ONLINE);

        try {
            goOnlineInternal(checkCompatibility);
            setState(CommState.ONLINE);

            // The authenticator is optional; when present, its user levels are updated once the
            // state is ONLINE.
            if (m_coreDevice.getAuthenticator() != null) {
                m_coreDevice.getAuthenticator().updateUserlevels();
            }

        } catch (IOException e) {
            // On an IOException, goOffline rolls the session back if the state is still
            // GOING_ONLINE. The login and wiring failure paths have already set OFFLINE, so
            // goOffline returns at once there. A CompatibilityException is not caught here and
            // propagates with the state already OFFLINE.
            goOffline();
            throw e;
        }
    }

    @Override
    public int getAdditionalTimeout() {
        // Reads and writes go to the shared communicator, so they act on the value it holds for
        // all devices registered with it.
        return m_sharedCommunicator.getAdditionalTimeout();
    }

    @Override
    public void setAdditionalTimeout(int timeout) {
        m_sharedCommunicator.setAdditionalTimeout(timeout);
    }

    private void goOnlineInternal(boolean checkCompatibility) throws IOException, CompatibilityException {

        // Opens or joins the shared connection and returns the device handle that the login and
        // wiring below use.
        IDADevice l_device = m_sharedCommunicator.goOnline(this);

        if (checkCompatibility) {
            // If the matcher returns null, the branch chain below treats the result as not
            // compatible.
            DeviceMatcher.MatchType l_matchType = null;
            try {
                IDeviceIdent l_uploadedIdent = m_sharedCommunicator.getDeviceInfo(this);
                // For the bootstrap device, the firmware version and the serial number is not
                // available.
                String l_uploadedFirmwareVersion = null;
                String l_uploadedSerialNumber = null;

                // For a bootstrap ident, FirmwareVersion and SerialNumber are not read, and the
                // matcher receives null for both.
                if (!BootStrapUtils.isBootstrapDevice(m_coreDevice.getIdent())) {
                    l_uploadedFirmwareVersion = m_sharedCommunicator.getSclDevice(this).getVariable("FirmwareVersion").read()
                            .getString();
                    l_uploadedSerialNumber = m_sharedCommunicator.getSclDevice(this).getVariable("SerialNumber").read().getString();
                }
                // The core device's ident is compared with the name and version the device
                // reports, plus the firmware version and serial number when they were read.
                l_matchType = m_deviceMatcher.findMatchType(m_coreDevice.getIdent(), l_uploadedIdent.getName(),
                        l_uploadedIdent.getVersion(), l_uploadedFirmwareVersion, l_uploadedSerialNumber);

            } catch (DAConnectionException e) {

                // Only a DAConnectionException caused by a SocketException gets one retry; any
                // other connection error is rethrown as an IOException.
                if (e.getCause() != null && e.getCause() instanceof SocketException) {
                    LOG.warning("SocketException while going online, retry one time");

                    // reconnect switches the state to CHECK_CONNECTION; if it returns false, the
                    // original exception is wrapped in an IOException.
                    boolean l_reconnect = reconnect();

                    if (!l_reconnect) {
                        throw new IOException(e);
                    }

                    try {
                        // After reconnecting, the code waits 500 ms. If interrupted, it restores
                        // the interrupt flag and aborts with the original error.
                        Thread.sleep(RETRY_WAIT_TICK);
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        throw new IOException(e);
                    }

                    // retry one time
                    try {
                        // The retry matches on name and version only, without firmware version and
                        // serial number; a DAException here becomes an IOException, not a
                        // CompatibilityException.
                        IDeviceIdent l_uploadedIdent = m_sharedCommunicator.getDeviceInfo(this);
                        String l_version = l_uploadedIdent.getVersion();
                        l_matchType = m_deviceMatcher.findMatchType(m_coreDevice.getIdent(), l_uploadedIdent.getName(), l_version);
                        LOG.fine("Retry success....");
                    } catch (DAException e1) {
                        throw new IOException(e1);
                    }
                } else {
                    throw new IOException(e);
                }

            } catch (DAException ex) {
                // Any other DAException while reading the ident or variables counts as
                // incompatible: the match type becomes NO_MATCH, the state becomes OFFLINE and a
                // CompatibilityException is thrown.
                LOG.log(Level.FINE, "The compatibility check failed, the connected device is not compatible.", ex);
                setDeviceMatchType(DeviceMatchType.NO_MATCH);
                setState(CommState.OFFLINE);
                throw new CompatibilityException(ex);
            }

            // Only COMPATIBILITY_MATCH and PERFECT_MATCH continue to the login; every other
            // result, including null, ends in a disconnect and a CompatibilityException.
            if (l_matchType == DeviceMatcher.MatchType.COMPATIBILITY_MATCH) {
                LOG.log(Level.FINE, "The connected device matches with a compatibility match.");
            } else if (l_matchType == DeviceMatcher.MatchType.PERFECT_MATCH) {
                LOG.log(Level.FINE, "The connected device matches with a perfect match.");
            } else {
                LOG.log(Level.FINE, "The connected device is not compatible.");
                setDeviceMatchType(DeviceMatchType.NO_MATCH);
                // The disconnect depends on the connection kind: a Cola connection detaches only
                // this device handle, a Cola2 connection disconnects itself, and any other
                // connection calls disconnect. Without a communicator or connection, the case is
                // only logged.
                if (m_sharedCommunicator != null && m_sharedCommunicator.getConnection() != null
                        && m_sharedCommunicator.getConnection().isColaConnection()) {
                    m_sharedCommunicator.getConnection().toColaConnection().disconnectDevice(l_device);
                } else if (m_sharedCommunicator != null && m_sharedCommunicator.getConnection() != null
                        && m_sharedCommunicator.getConnection().isCola2Connection()) {
                    m_sharedCommunicator.getConnection().toCola2Connection().disconnect();
                } else if (m_sharedCommunicator != null && m_sharedCommunicator.getConnection() != null) {
                    m_sharedCommunicator.getConnection().disconnect();
                } else {
                    LOG.severe("Something went wrong: Either the shared communicator is null or the connection is null.");
                }
                setState(CommState.OFFLINE);
                throw new CompatibilityException("The connected device is not compatible.");
            }
        }

        try {
            // Runs on every path that gets past the check, and also when checkCompatibility is
            // false: the device logs in at operator level and the refresh manager is wired to the
            // handle.
            l_device.login(DAUserLevel.OPERATOR, "");
            m_refresh.wire(l_device);
        } catch (DAInvalidTypeException e) {
            // Both failure branches set OFFLINE and tell the shared communicator to drop this
            // device before rethrowing as an IOException.
            LOG.severe("Error on wiring of the device refresh manager: " + e.getMessage());
            setState(CommState.OFFLINE);
            m_sharedCommunicator.goOffline(this);
            throw new IOException(e);
        } catch (DAException e) {
            LOG.severe("Error on logging in as Operator: " + e.getMessage());
            setState(CommState.OFFLINE);
            m_sharedCommunicator.goOffline(this);
            throw new IOException(e);
        }
    }

    private boolean isBootstrapDevice(Ident targetIdent, String version) {

        if (new Ident("BootStrap Device", "1.0").equals(targetIdent) && "no program".equalsIgnoreCase(version)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkCompatibility() throws DAException {
        // Performs the same name-and-version match as the retry in goOnlineInternal, but changes
        // no state, match type or connection; a null or non-matching result gives false.
        IDeviceIdent l_uploadedIdent = m_sharedCommunicator.getDeviceInfo(this);
        DeviceMatcher.MatchType l_matchType = m_deviceMatcher.findMatchType(m_coreDevice.getIdent(), l_uploadedIdent.getName(),
                l_uploadedIdent.getVersion());

        if (l_matchType != null) {
            if (l_matchType == DeviceMatcher.MatchType.PERFECT_MATCH || l_matchType == DeviceMatcher.MatchType.COMPATIBILITY_MATCH) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void goOffline() {
        // Already offline: nothing is done and no listener is notified.
        if (getState() == CommState.OFFLINE) {
            return;
        }
        // GOING_OFFLINE is announced before the logout and unwiring, and goOfflineInternal then
        // sets OFFLINE.
        setState(CommState.GOING_OFFLINE);

        goOfflineInternal();

        if (m_coreDevice.getAuthenticator() != null) {
            m_coreDevice.getAuthenticator().updateUserlevels();
        }
    }

    /**
     * This method handles flags and methods which must be set/executed before the device is restarted.
     */
    @Override
    public void beforeDeviceResetMethod() {
        // Does nothing when offline. Otherwise it disables reconnects and enters GOING_OFFLINE
        // without logging out, and afterDeviceResetMethod finishes with OFFLINE.
        if (getState() == CommState.OFFLINE) {
            return;
        }

        m_sharedCommunicator.setReconnectDisabled(true);
        setState(CommState.GOING_OFFLINE);

        // suspend the cyclic variables
        if (getSclDevice() != null) {
            try {
                m_refresh.suspendCyclicJobs();
            } catch (DAInvalidTypeException e) {
                LOG.severe("Error on suspending the device cyclic jobs: " + e.getMessage());
            }
        }
    }

    /**
     * This methods handles flags and methods which must be set/executed after a device reset command was
     * executed.
     */
    @Override
    public void afterDeviceResetMethod() {
        // The state becomes OFFLINE before the shared communicator drops this device; unlike
        // goOffline, there is no logout, no unwiring and no user-level update.
        setState(CommState.OFFLINE);

        m_sharedCommunicator.goOffline(this);
    }

    private void goOfflineInternal() {
        // Logout and unwiring are skipped when there is no device handle; an unwiring failure is
        // logged and going offline continues.
        if (getSclDevice() != null) {
            try {
                getSclDevice().logout();
                m_refresh.unwire(getSclDevice());
            } catch (DAInvalidTypeException e) {
                LOG.severe("Error on unwiring of the device refresh manager: " + e.getMessage());
            }
        }
        setState(CommState.OFFLINE);

        // Runs even when there was no device handle, so the shared communicator always hears that
        // this device left.
        m_sharedCommunicator.goOffline(this);
    }

    /**
     * Reconnect the connection for this deviceCommunicator to the same underlying connection type as
     * existing before.
     * 
     * @return true when a reconnect was successfully finished.
     * 
     * @throws CompatibilityException
     */
    synchronized boolean reconnect() throws CompatibilityException {

        // For IOLink devices, the IO-Link connection reconnects the device.
        if (m_settings instanceof IOLinkSettings) {
            // IO-Link settings reconnect only this device: it is unwired, reconnected through the
            // IOLinkConnection and rewired even if that reconnect returned false. A wiring error
            // returns false.
            IOLinkConnection<?> l_connection = (IOLinkConnection<?>) getSharedCommunicator().getConnection();
            setState(CommState.CHECK_CONNECTION);

            boolean l_reconnect = false;
            try {

                getRefreshManager().unwire(getSclDevice());
                l_reconnect = l_connection.reconnect(getSclDevice());
                getRefreshManager().wire(getSclDevice());

                return l_reconnect;
            } catch (DAInvalidTypeException e) {
                return false;
            }
        }

        // Enters CHECK_CONNECTION; this method never sets another state, and cleanupReconnect sets
        // ONLINE afterwards.
        setState(CommState.CHECK_CONNECTION);

        // A Cola2 variant with a non-empty remote path counts as a hub route, so it takes the
        // direct-connection branch below even when a hub address is set.
        boolean l_isCola2Hub = false;
        if (m_settings.isCola2Variant() && m_settings.toCola2Variant().getRemotePath() != null
                && !m_settings.toCola2Variant().getRemotePath().isEmpty()) {
            l_isCola2Hub = true;
        }

        // Hub branch: the root device is probed first. If that probe fails, the whole shared
        // connection is reconnected and all sharing devices are rewired; then this device alone is
        // disconnected and connected again.
        if (!getHubAddress().isEmpty() && !l_isCola2Hub) {
            // check if the device can be reconnected by the root device
            IConnection l_connection = getSharedCommunicator().getConnection();

            try {
                if (l_connection.isColaConnection()) {
                    // For a Cola connection, the probe asks for the device info at
                    // HubAddress.ROOT_ADDRESS rather than at this device's own hub address.
                    IDeviceInfo l_deviceInfo = l_connection.toColaConnection().getDeviceInfo(HubAddress.ROOT_ADDRESS);
                    LOG.fine("Root Connection seems to be ok. Root-Device: " + l_deviceInfo.getDeviceIdent().getName());
                } else if (l_connection.isCola2Connection()) {
                    l_connection.toCola2Connection().getDeviceInfo(m_settings.toCola2Variant().getRemotePath());
                }
            } catch (IOException e) {
                // root device not available, reconnect the shared connection
                boolean l_reconnect = m_sharedCommunicator.reconnect();

                if (l_reconnect) {
                    try {
                        if (getSharedCommunicator().getConnection().isColaConnection()) {
                            IDeviceInfo l_deviceInfo = getSharedCommunicator().getConnection().toColaConnection()
                                    .getDeviceInfo(HubAddress.ROOT_ADDRESS);
                            LOG.fine("Connection for " + l_deviceInfo.getDeviceIdent().getName() + " seems to be ok.");
                        } else if (getSharedCommunicator().getConnection().isCola2Connection()) {
                            getSharedCommunicator().getConnection().toCola2Connection()
                                    .getDeviceInfo(m_settings.toCola2Variant().getRemotePath());
                        }
                    } catch (IOException e1) {
                        return false;
                    }

                    // refresh all...if we reach this,the first device is at least working...
                    List<DeviceCommunicator> l_deviceCommunicators = m_sharedCommunicator.getDeviceCommunicators();

                    for (DeviceCommunicator l_deviceCommunicator : l_deviceCommunicators) {
                        try {
                            IDADevice l_sclDevice = l_deviceCommunicator.getSclDevice();
                            if (l_sclDevice != null) {
                                l_deviceCommunicator.getRefreshManager().unwire(l_sclDevice);
                                l_deviceCommunicator.getRefreshManager().wire(l_sclDevice);
                            } else {
                                LOG.warning("Wiring/unwiring for " + l_deviceCommunicator
                                        + " not possible: No SCL device in communicator");
                            }
                        } catch (DAInvalidTypeException e1) {
                            LOG.severe("Wiring/unwiring went wrong: " + e1.getMessage());
                            return false;
                        }
                    }

                }
            }

            // The per-device reconnect depends on the connection kind; a hub address on a
            // connection that is neither Cola nor Cola2 returns false.
            if (l_connection.isColaConnection()) {
                // now really reconnect...
                l_connection.toColaConnection().disconnectDevice(getSclDevice());

                try {
                    // Reading DeviceIdent at this hub address confirms that the device answers;
                    // any IOException or DAException returns false.
                    l_connection.toColaConnection().connectDevice(getSclDevice());
                    l_connection.toColaConnection().getDevice(m_hubAddress).getVariable("DeviceIdent").read();
                } catch (IOException | DAException e) {
                    return false;
                }
            } else if (l_connection.isCola2Connection()) {
                try {
                    // The Cola2 path casts the device handle to AbstractDeviceImpl for disconnect
                    // and connect, then fetches the device at the remote path; an IOException
                    // returns false.
                    l_connection.toCola2Connection().disconnectDevice((AbstractDeviceImpl) getSclDevice());
                    l_connection.toCola2Connection().connectDevice((AbstractDeviceImpl) getSclDevice());
                    l_connection.toCola2Connection().getDevice(m_settings.toCola2Variant().getRemotePath());
                } catch (IOException e) {
                    return false;
                }
            } else {
                LOG.severe("Not a CoLa connection and a HUB Address?!?");
                return false;
            }

            // This device is rewired last, after its own reconnect; a wiring error returns false.
            try {
                getRefreshManager().unwire(getSclDevice());
                getRefreshManager().wire(getSclDevice());
            } catch (DAInvalidTypeException e) {
                LOG.severe("Wiring/unwiring went wrong: " + e.getMessage());
                return false;
            }

            return true;
        }

        // unwire all device if we have a direct connection...
        for (DeviceCommunicator l_deviceCommunicator : m_sharedCommunicator.getDeviceCommunicators()) {
            // Direct branch: every device sharing the connection is unwired before the reconnect.
            // Unlike the hub branch, wiring errors here are only logged and do not end the method.
            try {
                IDADevice l_sclDevice = l_deviceCommunicator.getSclDevice();
                if (l_sclDevice != null) {
                    l_deviceCommunicator.getRefreshManager().unwire(l_deviceCommunicator.getSclDevice());
                } else {
                    LOG.warning("Wiring/unwiring for " + l_deviceCommunicator + " not possible: No SCL device in communicator");
                }
            } catch (DAInvalidTypeException e1) {
                LOG.severe("Wiring/unwiring for " + l_deviceCommunicator + " went wrong: " + e1.getMessage());
            }
        }

        // if we have a direct connection, lets reconnect on the underlying
        // comm-mechanism...
        boolean l_reconnect = m_sharedCommunicator.reconnect();

        // When the shared reconnect returns false, nothing is rewired and all devices stay
        // unwired; that false is returned.
        if (l_reconnect) {

            try {
                if (getSharedCommunicator().getConnection().isColaConnection()) {
                    IDeviceInfo l_deviceInfo = getSharedCommunicator().getConnection().toColaConnection()
                            .getDeviceInfo(HubAddress.ROOT_ADDRESS);
                    LOG.fine("Connection for " + l_deviceInfo.getDeviceIdent().getName() + " seems to be ok.");

                } else if (getSharedCommunicator().getConnection().isCola2Connection()) {
                    // in this CoLa2 case we will try to reconnect the connection
                    if (getSclDevice() == null) {
                        // A missing device handle leads, through the IOException catch below, to a
                        // false result before the connection is probed.
                        throw new IOException("SCL device is null");
                    }
                    // Probes the Cola2 connection with an empty path, then reconnects this
                    // device's handle on that connection.
                    IDeviceInfo l_deviceInfo = getSharedCommunicator().getConnection().toCola2Connection()
                            .getDeviceInfo(Collections.emptyList());
                    getSharedCommunicator().getConnection().toCola2Connection().reconnect(getSclDevice());
                    LOG.fine("Cola2 Connection for " + l_deviceInfo.getDeviceIdent().getName() + " seems to be ok.");
                }

            } catch (IOException e) {
                // A failing probe returns false before the rewiring loop, so the devices stay
                // unwired.
                return false;
            }

            // now wire all device...again
            List<DeviceCommunicator> l_deviceCommunicators = m_sharedCommunicator.getDeviceCommunicators();
            // The probe succeeded, so every sharing device is unwired and wired again; errors and
            // missing handles are only logged.
            for (DeviceCommunicator l_deviceCommunicator : l_deviceCommunicators) {
                try {
                    IDADevice l_sclDevice = l_deviceCommunicator.getSclDevice();
                    if (l_sclDevice != null) {
                        l_deviceCommunicator.getRefreshManager().unwire(l_deviceCommunicator.getSclDevice());
                        l_deviceCommunicator.getRefreshManager().wire(l_deviceCommunicator.getSclDevice());
                    } else {
                        LOG.warning("Wiring/unwiring for " + l_deviceCommunicator + " not possible: No SCL device in communicator");
                    }
                } catch (DAInvalidTypeException e1) {
                    LOG.severe("Wiring/unwiring for " + l_deviceCommunicator + " went wrong: " + e1.getMessage());
                }
            }
        }

        return l_reconnect;
    }

    ISclRefreshManager getRefreshManager() {
        return m_refresh;
    }

    /**
     * Sets ONLINE after a reconnect. If the current user level is not OPERATOR, the authenticator
     * re-authenticates; a failure is only logged and the state stays ONLINE. A missing core device
     * or authenticator skips that step.
     */
    void cleanupReconnect() {
        setState(CommState.ONLINE);

        if (m_coreDevice == null || m_coreDevice.getAuthenticator() == null) {
            LOG.fine("Core device or authenticator is null, cannot reauthenticate...maybe a SDD Upload?");
            return;
        }

        if (!m_coreDevice.getAuthenticator().getCurrentUserLevel().equals(DAUserLevel.OPERATOR)) {
            try {
                m_coreDevice.getAuthenticator().reAuthenticate();
                LOG.finest("Reauthenticated successfully with Userlevel: " + m_coreDevice.getAuthenticator().getCurrentUserLevel());
            } catch (DAAccessException e) {
                LOG.severe("Reauthenticate failed: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isOnline() {
        return getState() == CommState.ONLINE ? true : false;
    }

    @Override
    public IDADevice getSclDevice() {
        // The handle is looked up from the shared communicator on every call rather than stored;
        // several callers above test it for null.
        return m_sharedCommunicator.getSclDevice(this);
    }

    @Override
    public boolean hasSDDUpload() {
        // Only a connection that is an instance of Connection is asked, at this device's hub
        // address. An IOException or any other connection type gives false.
        IConnection l_connection = m_sharedCommunicator.getConnection();
        if (l_connection instanceof Connection) {
            try {
                IDeviceInfo l_di = ((Connection) l_connection).getDeviceInfo(HubAddress.create(getHubAddress()));
                return l_di.hasSDDUploadSupport();
            } catch (IOException e) {
                // device does not support this
            }
        }
        return false;
    }

    @Override
    public CommState getState() {
        return m_state;
    }

    @Override
    public void setIOLinkProcessDataPollDelay(int delayInMillis) {
        IConnection l_connection = m_sharedCommunicator.getConnection();

        // The poll delay is applied only when online, with a positive delay, on a connection that
        // is both a Cola connection and an IOLinkConnection; otherwise, for example with 0 or -5,
        // the call does nothing.
        if (l_connection != null && isOnline() && delayInMillis > 0 && l_connection.isColaConnection()
                && l_connection instanceof IOLinkConnection) {

            IOLinkConnection<?> l_ioLinkConnection = (IOLinkConnection<?>) l_connection;
            l_ioLinkConnection.setPollDelay(delayInMillis);
        }
    }

    @Override
    public boolean hasCola2SecurityEnhancements() {
        IConnection l_connection = m_sharedCommunicator.getConnection();
        // Both security methods ask the connection about this device's handle; without a
        // connection the answer is false or null.
        if (l_connection != null && l_connection.isCola2SecurityEnhancementsSupported(m_sharedCommunicator.getSclDevice(this))) {
            return true;
        }
        return false;
    }

    @Override
    public ICola2SecurityEnhancements getCola2SecurityEnhancements() {
        IConnection l_connection = m_sharedCommunicator.getConnection();
        if (l_connection != null) {
            return l_connection.getCola2SecurityEnhancements(m_sharedCommunicator.getSclDevice(this));
        }
        return null;
    }

    private void setState(CommState newState) {
        // The log entry is written even for an unchanged state, but listeners get only real
        // transitions, with the old state first and then the new one.
        LOG.log(Level.FINE, "Old state: " + m_state + " / new state: " + newState);
        CommState l_oldState = m_state;

        if (newState != m_state) {
            m_state = newState;
            m_listenerSupport.fireStateChanged(l_oldState, newState);
        }
    }

    private void setDeviceMatchType(DeviceMatchType newMatchType) {
        // Same rule as setState: the entry is always logged, and listeners are notified only when
        // the match type actually changes.
        LOG.log(Level.FINE, "Old state: " + m_matchType + " / new state: " + newMatchType);

        DeviceMatchType l_oldState = m_matchType;

        if (newMatchType != m_matchType) {
            m_matchType = newMatchType;
            m_listenerSupport.fireDeviceMatchTypeChanged(l_oldState, newMatchType);
        }
    }

    @Override
    public Map<IDACidItem, Exception> downloadVariables(Collection<ICoreVariable> variables, DAProgressListener progressListener)
            throws DAException {
        // The variable-only and file-only variants pass an empty collection for the other kind and
        // no cancel callback.
        return download(variables, Collections.<ICoreFile>emptyList(), progressListener, null);
    }

    @Override
    public Map<IDACidItem, Exception> downloadFiles(Collection<ICoreFile> files, DAProgressListener progressListener)
            throws DAException {
        return download(Collections.<ICoreVariable>emptyList(), files, progressListener, null);
    }

    @Override
    public Map<IDACidItem, Exception> download(Collection<ICoreVariable> variables, Collection<ICoreFile> files,
            DAProgressListener progressListener, CancelCallback cancelCallback) throws DAException {
        // Transfers run on the shared communicator against this device's current handle; the
        // returned map pairs CID items with the exceptions reported for them.
        return m_sharedCommunicator.download(getSclDevice(), variables, files, progressListener, cancelCallback);
    }

    @Override
    public Map<IDACidItem, Exception> uploadVariables(Collection<ICoreVariable> variables, DAProgressListener progressListener)
            throws DAException {
        return upload(variables, Collections.<ICoreFile>emptyList(), progressListener, null);
    }

    @Override
    public Map<IDACidItem, Exception> uploadFiles(Collection<ICoreFile> files, DAProgressListener progressListener)
            throws DAException {
        return upload(Collections.<ICoreVariable>emptyList(), files, progressListener, null);
    }

    @Override
    public Map<IDACidItem, Exception> upload(Collection<ICoreVariable> variables, Collection<ICoreFile> files,
            DAProgressListener progressListener, CancelCallback cancelCallback) throws DAException {
        // Uploads follow the same path as download, on the shared communicator with this device's
        // handle.
        return m_sharedCommunicator.upload(getSclDevice(), variables, files, progressListener, cancelCallback);
    }

    /**
     * Set the password for the given {@link DAUserLevel}.
     * 
     * @param level
     *            The {@link DAUserLevel}.
     * @param password
     *            The password.
     * @return {@code true} if the password is changed.
     * @throws DAException
     *             General DA exception.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public boolean setPassword(DAUserLevel level, String password) throws DAException {
        // The method named SetPassword is looked up on the core device and cast to CoreMethod. Its
        // siUserLevel and udiNewPassword arguments are filled from the level and the password
        // hash, and the bSuccess field of the result is returned.
        CoreMethod l_setPWMethod = (CoreMethod) getCoreDevice().getMethod("SetPassword");
        IDANode l_createArgs = l_setPWMethod.createArgs();
        long l_hashValue = calculatePasswordHash(password);

        // The cast to byte keeps the low eight bits of the level's int value; for example, a level
        // value of 4 is sent as 4.
        l_createArgs.getChild("siUserLevel").setNumber((byte) level.intValue());
        l_createArgs.getChild("udiNewPassword").setNumber(l_hashValue);

        IDANode l_result = l_setPWMethod.invoke(l_createArgs);
        return l_result.getChild("bSuccess").getBoolean();
    }

    /**
     * A null or empty password gives 0 without hashing. Otherwise Util.calcMD5 produces the long
     * value, and an IllegalStateException from it is logged and rethrown as a DAException.
     */
    private long calculatePasswordHash(String password) throws DAException {
        long l_hashValue = 0L;

        if (password != null && password.length() > 0) {
            try {
                l_hashValue = Util.calcMD5(password);
            } catch (IllegalStateException e) {
                LOG.log(Level.SEVERE, "Error calculating password hash:", e);
                throw new DAException(e.getMessage(), e);
            }
        }

        return l_hashValue;
    }

    /**
     * A delegator for all communicator listeners.
     */
    private static final class SCLCommunicatorListenerSupport extends ListenerSupport<ISCLCommunicatorListener> {

        /**
         * Listeners are called one after another on the calling thread, in the order getListeners
         * returns them.
         */
        private void fireStateChanged(CommState oldState, CommState newState) {
            for (ISCLCommunicatorListener l_listener : getListeners()) {
                l_listener.stateChanged(oldState, newState);
            }
        }

        public void fireDeviceMatchTypeChanged(DeviceMatchType oldMatchType, DeviceMatchType newMatchType) {
            for (ISCLCommunicatorListener l_listener : getListeners()) {
                l_listener.deviceMatchTypeChanged(oldMatchType, newMatchType);
            }
        }
    }

    @Override
    public ConnectionObserver getConnectionObserver() {
        // Returns null before initialize and after terminate, when there is no shared
        // communicator.
        if (m_sharedCommunicator != null) {
            return m_sharedCommunicator.getConnectionObserver();
        }
        return null;
    }

}
