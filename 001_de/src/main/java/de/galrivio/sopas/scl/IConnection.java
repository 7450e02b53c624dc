package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;

/**
 * Both the observer and the interceptor are set singly, and passing null removes the current one.
 * Listeners are added and removed in pairs instead. Each is...Connection() check pairs with a
 * to...Connection() conversion, which is only meaningful when the check is true. Statistics can be
 * read with or without resetting the record. getAndResetStatistics() returns the record and clears
 * it, so two readers calling it each see only part of the traffic.
 */
public interface IConnection {

    /**
     * The state should be self explaining enumeration constants.
     * Pay attention to the {@link IOException}s discriptions in case of method calls.
     * 
     *  there are state transitions between {@link State#ONLINE} and {@link State}OFFLINE}.
     * The IConnectionStateListeners should be informed about this transitions.
     * The order of the transition ist:
     * {@link State#OFFLINE} -> {@link State#ONLINE} -> {@link State}OFFLINE} (positive sequence)
     * or {@link State#OFFLINE} -> {@link State#ONLINE} (negative sequence) no {@link State#OFFLINE} state should occure inside those sequences.
     * In case of positive sequence the observer should be informed like     
     * {@link IConnectionStateListener#connectionStateChanged(de.galrivio.sopas.scl.IConnection.State, de.galrivio.sopas.scl.IConnection.State)} fires:
     * <ol>
     *      <li>asynchronous calls <tt>GOING_OFFLINE -> ONLINE</tt></li>
     *      <li>asynchronous calls <tt>ONLINE -> ONLINE</tt></li>
     *      <li>asynchronous calls <tt>ONLINE -> GOING_OFFLINE</tt></li>
     *      <li>asynchronous calls <tt>GOING_OFFLINE -> OFFLINE</tt></li>
     * <ol>
     * If an exception occurs, the four <tt>calls</tt> can be replaced by two (positive or negative) sequences:
     * <ol>
     *      <li>asynchronous calls <tt>GOING_OFFLINE -> OFFLINE -> GOING_ONLINE -> ONLINE</tt> (the positive sequence)</li>
     *      <li>asynchronous calls <tt>GOING_OFFLINE -> OFFLINE</tt> (the negative sequence)</li>
     * <ol>
     */
    public static enum State {

        /**
         * This is both the start state and the final state after a full disconnect sequence.
         */
        OFFLINE,

        /**
         * connect() sets this state when hubs were discovered during connect.
         */
        GOING_ONLINE,

        /**
         * connect() sets this state directly when no hubs were discovered.
         */
        ONLINE,

        /**
         * disconnect() leaves the connection in this state. Listeners are told about each state
         * change through connectionStateChanged(old, new).
         */
        GOING_OFFLINE;

    }

    /**
     * Initialize connection to establish communication. One of {@link State#GOING_ONLINE},
     * {@link State#ONLINE}, {@link State#GOING_OFFLINE} is guaranteed to be set immediately.
     * It will be {@link State#GOING_ONLINE} if hubs have been discovered during connect()
     * or {@link State#ONLINE} otherwise.
     * {@link IConnectionStateListener}s will be informed about this state change.
     */
    public void connect() throws IOException;

    /**
     * Closes the connection in order to release internal ressources. The
     * connection object should be in (immutable) {@link State#GOING_OFFLINE} state
     * afterwards.
     */
    public void disconnect() throws IOException;

    /**
     * Returns the connection's state.
     * @return The state of the connection
     */
    public State getState();

    /**
     * Throws IOException, so reaching the root device may involve communication.
     */
    public IDADevice getRootDevice() throws IOException;

    /**
     * This method has to be available for streaming COLA-A devices. 
     * If you toggle the update mode which should be done automatically when
     * opening DataAccess on streaming devices, this method should be called,
     * so the DeviceDescriptions default polling interval should be used.
     */
    public void setEventPollingEnabled(IDADevice device, int pollInterval);

    /**
     * This method has to be available for streaming COLA-A devices. 
     * If you toggle the update mode which should be done automatically when
     * opening DataAccess on streaming devices, this method should be called,
     * so the DeviceDescriptions default polling interval should be used.
     */
    public void setEventPollingDisabled(final IDADevice device);

    /**
     * Connection state changes will be indicated by the connection.
     */
    public void addStateChangedListener(IConnectionStateListener listener);

    /**
     * Connection state listener will be removed.
     */
    public void removeStateChangedListener(IConnectionStateListener listener);

    /**
     * Communication messages on Layer 2, Layer 7 or Layer 5 of the SOPAS stack will be indicated by the connection.
     * getContent() can be used to get the data which was transfered.
     */
    public void addCommunicationObserver(ICommunicationObserver listener);
    
    /**
     * Unlike removeStateChangedListener(), this returns a flag.
     */
    public boolean removeCommunicationObserver(final ICommunicationObserver listener);

    /**
     * Transmit the content of the given data aka buffer over the according connection.
     * @param data The data to be send.
     * @throws IOException in case of communication failures.
     */
    public void sendRawData(final ByteBuffer data) throws IOException;

    /**
     * Returns the settings valid for this connection.
     */
    public Settings getSettings();

    /**
     * Registers an instance of {@link ConnectionObserver} to the connection in order to
     * observe all operations on the connection. Adding <b>null</b> as parameter will
     * remove the current observer instance again.
     * 
     * @param connectionObserver The connection observer to be added
     */
    void setConnectionObserver(ConnectionObserver connectionObserver);

    /**
     * Return the Connection Observer, which reacts on specific events.
     * @return The current connection observer
     */
    ConnectionObserver getConnectionObserver();

    /**
     * Registers an instance of {@link ConnectionInterceptor} to the connection in order to
     * intercept operations on the connection. Adding <b>null</b> as parameter will
     * remove the current interceptor instance again.
     * 
     * @param connectionInterceptor The connection interceptor to be added
     */
    void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor);

    /**
     * Return the Connection Interceptor, which reacts on specific events.
     * If no interceptor has been explicitly set, a pass through connection interceptor is set.
     * Returns null if this fails.
     * @return The current connection interceptor
     */
    ConnectionInterceptor getConnectionInterceptor();

    /**
     * Registers an instance of {@link TimeoutProvider} to the connection, in order to
     * calculate custom timeout values depending on the variable or message. By setting
     * custom timeout values using the timeoutProvider the max. communication timeout
     * can be exceeded.
     * 
     * @param timeoutProvider The timeout provider instance to be added
     */
    void setTimeoutProvider(TimeoutProvider timeoutProvider);

    void setCacheFactory(CacheFactory cacheFactory);

    /**
     * @return True if the connection is of type "IColaConnection"
     */
    public boolean isColaConnection();

    /**
     * @return True if the connection is of type "ICola2Connection"
     */
    public boolean isCola2Connection();

    /**
     * @return An instance of ICola2Connection if type of Cola2Connection
     */
    public ICola2Connection toCola2Connection();

    /**
     * @return An instance of IColaConnection if type of ColaConnection
     */
    public IColaConnection toColaConnection();

    /**
     * Triggers a network scan to get the IdentInfo of this device without
     * creating the device locally.
     * 
     * @param hub The hub to be scanned
     * @return The IdentInfo
     * @throws IOException in case of failures
     */
    public DeviceIdent checkConnection(HubAddress hub) throws IOException;
    
    /**
     * @return Returns project's connection information
     */
    public String createDisplayInfo();

    /**
     * Request statistics for this connection.
     * Statistics record will be reset.
     */
    IConnectionStatistics getAndResetStatistics();

    /**
     * Request statistics for this connection.
     * Statistics record will not be reset.
     */
    IConnectionStatistics getStatistics();

    /**
     * 
     * Reset statistics for this connection.
     * Statistics record will be cleared.
     */
    void resetStatistics();
    
    /**
     * @param device The device to be checked
     * @return If cola2 security challenge response is supported
     */
    public boolean isCola2SecurityEnhancementsSupported(IDADevice device);
    
    /**
     * @param device The device to be checked
     * @return Create an instance of ICola2SecurityEnhancements on the given device
     */
    public ICola2SecurityEnhancements getCola2SecurityEnhancements(IDADevice device);
}
