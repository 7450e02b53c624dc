/*
 * Carries a client's variable, method, event, scan and network requests over a CoLa2 telegram
 * connection inside a session, and routes the device's replies back to a NAPI4 client. connect
 * attaches an inner listener to the connection and sends a session-open telegram (OX). When the
 * listener sees the OA reply, it stores the session ID, releases the requests waiting for a
 * session and starts a periodic heartbeat read. Each request waits for that session, sends one
 * telegram built for the configured addressing mode and route, and then pushes the heartbeat back
 * by a full interval. Three latches order session open, heartbeat start and close, and disconnect
 * sends CX and waits for CA before it detaches the listener.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.CoLa2Telegram;
import de.galrivio.sopas.communication.cola.Cola2DataTelegram;
import de.galrivio.sopas.communication.cola.Cola2DeviceInfoScanTelegram;
import de.galrivio.sopas.communication.cola.Cola2ErrorTelegram;
import de.galrivio.sopas.communication.cola.Cola2JoinNetworkTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteFindMeTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteScanTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteSetNetworkAddressTelegram;
import de.galrivio.sopas.communication.cola.Cola2SessionTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.ITelegramListener;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ICola2Services;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.SessionException;
import de.galrivio.sopas.device.api.DACola2SessionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.usb.USBException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves one route to one device. The session ID, the latches and the heartbeat
 * scheduler are shared between caller threads, the heartbeat thread and whichever thread delivers
 * telegrams to the inner listener.
 */
final class SCLCoLa2Services implements ISCLNapiServer, ICola2Services
{
    private final static Logger LOG = Logger.getLogger(SCLCoLa2Services.class.getName());

    /**
     * TODO temporary hard code client ID
     */
    private       String    m_clientID       = "SCL";
    /**
     * In seconds. It is the open telegram's timeout field and the bound on most latch waits, and
     * the heartbeat interval is derived from it.
     */
    private       int       m_timeoutInSeconds = 1;

    /**
     * Decides the form of data telegrams in both directions. By-name telegrams carry the item's
     * name with the by-name commands, and by-index telegrams carry its index with the commands as
     * given.
     */
    private final ColaAddressingMode  m_addressingMode;
    /**
     * Null until connect and again after disconnect; every telegram is sent through it.
     */
    private       ITelegramConnection m_slaveConnection;
    /**
     * A single listener instance, so the one added in connect is the same object that is removed
     * later.
     */
    private final TelegramListenerImpl m_telegramListenerImpl = new TelegramListenerImpl();

    /**
     * Receives every decoded reply. While it is null, the listener dispatches nothing.
     */
    private       INapi4Client m_napi4Client = null;

    /**
     * Zero means no session. It is set from OA, cleared by CA, and compared by checkSessionID
     * against the replies that carry one.
     */
    private           long m_sessionID = 0;
    /**
     * Released by OA. closeSession and terminateSession replace it with a fresh latch, so requests
     * made after a close block until the next OA arrives.
     */
    private           CountDownLatch m_sessionOpenedLatch = new CountDownLatch(1);
    /**
     * Released by CA. openSession waits on it before reopening while a session ID is still stored,
     * then replaces it with a fresh latch for the new session.
     */
    private           CountDownLatch m_sessionClosingLatch = new CountDownLatch(1);

    /**
     * Released by startHeartbeat once the schedule exists. In the shown code it is assigned only
     * here, so once released it stays open for later sessions.
     */
    private           CountDownLatch m_heartbeatLatch = new CountDownLatch(1);

    /**
     * Milliseconds between heartbeats, half of the timeout.
     */
    private int m_heartbeatIntervall;
    /**
     * Kept so that rescheduleHeartbeat can schedule the same task again after cancelling it.
     */
    private Runnable           m_heartbeatCommand;
    /**
     * Handle of the current periodic heartbeat; every reschedule replaces it.
     */
    private ScheduledFuture<?> m_scheduledHeartbeat;
    /**
     * Each startHeartbeat creates a new one. shutdownNow on it also interrupts a heartbeat that is
     * still waiting for its reply.
     */
    private ScheduledExecutorService m_executor;

    /**
     * Receives reports on session acquire, session close and session errors.
     */
    private SessionObserver m_sessionObserver;

    /**
     * True only between a successful connect and a later disconnect. It stops disconnect from
     * running a second close.
     */
    private	boolean	m_connected;

    /**
     * Hub addresses sent in every telegram. Its size becomes the cascade count, so it must not be
     * null.
     */
    private List<Long> m_remoteRoute;

    /**
     * Only stores the configuration; nothing is sent until connect.
     */
    public SCLCoLa2Services(final ColaAddressingMode colaAddressingMode,
                            final String clientID,
                            final int timeoutInSeconds,
                            final SessionObserver sessionObserver,
                            final List<Long> remoteRoute)
    {
        // an empty client ID or a timeout <= 0 keeps the defaults
        if (clientID != null && !clientID.trim().isEmpty())
        {
            m_clientID = clientID;
        }
        
        // Example: a timeout of 3 gives a heartbeat every 1500 ms, and the default of 1 gives one
        // every 500 ms.
        if(timeoutInSeconds > 0) {
            m_timeoutInSeconds = timeoutInSeconds;
        }
       
        //heartbeat message is sent more than once
        //within the timeout period to avoid 
        //a cola2SessionException
        m_heartbeatIntervall = ( m_timeoutInSeconds * 1000 ) / 2;
        m_addressingMode = colaAddressingMode;
        this.m_slaveConnection = null;
        this.m_sessionObserver = sessionObserver;
        this.m_remoteRoute = remoteRoute;
    }

    /**
     * 
     * @see de.galrivio.sopas.communication.sync.napi4.ICola2Services#connect(de.galrivio.sopas.communication.cola.ITelegramConnection,
     *      de.galrivio.sopas.communication.sync.napi4.INapi4Client)
     * @param slaveConnection
     * @param client
     * @throws IOException
     */
    @Override
    public void connect(final ITelegramConnection slaveConnection, final INapi4Client client) throws IOException
    {
        // Detaches from any previous connection first, otherwise its telegrams would keep changing
        // this session's state.
        if(this.m_slaveConnection != null) {
            this.m_slaveConnection.removeTelegramConnectionListener(this.m_telegramListenerImpl);
        }

        this.m_slaveConnection = slaveConnection;
        // The listener must be in place before OX is sent, or an early OA reply could be missed.
        this.m_slaveConnection.addTelegramConnectionListener(this.m_telegramListenerImpl);

        this.m_napi4Client = client;
        
        try { 	
        	// Returns once OX is sent, not once OA arrives; later requests wait for OA themselves
        	// through checkForAvailableSession.
        	openSession();
        	// Reached only if openSession threw no Napi4Exception.
        	this.m_connected = true;
        }
        catch (Napi4Exception e) {
        	final String errorMessage = "Error opening a session: " + e.getMessage();
			LOG.severe(errorMessage);
			// Only the message of the Napi4Exception is carried into the IOException, not the
			// exception itself.
			throw new java.io.IOException(e.getMessage());
		}
    }

    /**
     * @see de.galrivio.sopas.communication.sync.napi4.ICola2Services#disconnect()
     * 
     * @param waitForSessionClose if true - the session is closed with the
     *        regular timeout while waiting for the reception confirmation (CA),
     *        otherwise it is terminated with short waiting times
     * 
     */
    @Override
    public void disconnect(boolean waitForSessionClose)
    {
    	// don't run another session close procedure when
    	// another one is still running
    	if(!m_connected){
            // A leftover heartbeat scheduler is still shut down even when no close procedure runs.
            if(m_executor != null) {
                this.m_executor.shutdownNow();
            }

    		LOG.warning("Already disconnected!");
    		return;
    	}
    	
    	try{
            // Close waits up to the configured timeout for OA, heartbeat start and CA. Terminate
            // waits the same for OA but only 500 ms for the heartbeat and for CA.
            if (waitForSessionClose){
                this.closeSession();
            } else {
                this.terminateSession();
            }
		}
    	catch (Napi4Exception e) {			
    		final String errorMessage = "Error closing the session: " + e.getMessage();
			LOG.severe(errorMessage);
		}
    	finally{
            // Runs even if the close failed, so no heartbeat outlives the disconnect.
            if(m_executor != null) {
                this.m_executor.shutdownNow();
            }
    	}
    	
        // The listener is detached only after the close, so the CA reply can still reach it while
        // closing.
        if(this.m_slaveConnection != null) {
            this.m_slaveConnection.removeTelegramConnectionListener(this.m_telegramListenerImpl);
        }

        this.m_slaveConnection = null;
        
        // Cleared even when the close failed, so a later disconnect only shuts the scheduler.
        this.m_connected = false;
    }

    /**
     * @see de.galrivio.sopas.communication.sync.napi4.ICola2Services#disconnect()
     */
    @Override
    public void disconnect()
    {
    	// Defaults to the full close with the regular timeout.
    	disconnect(true);
    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     * @see de.galrivio.sopas.communication.sync.napi4.ICola2Services#readVariableRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier)
     */
    @Override
    public void readVariableRequest(ItemIdentifier identifier) throws Napi4Exception
    {
        // The call only sends. The RA reply arrives later through the listener and reaches the
        // client as readVariableResponse.
        try {
            checkForAvailableSession();
            // Each telegram gets a new random request ID. The hub counter is 0 and the cascade
            // count is the route size.
            this.m_slaveConnection.sendTelegram(createTelegram(identifier, (short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, getRandomTeleID(), Command.RI, null));

			// Any sent request counts as traffic, so the next heartbeat is moved a full interval
			// away.
			rescheduleHeartbeat();
		}
        catch (IOException e) {
			// Only socket-level failures reach the caller; any other IOException stops here after
			// it is logged.
			LOG.log(Level.SEVERE, e.toString());

            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}
    }

    /**
     * Sends a read request of a system variable, which is implemented
     * on all devices, and waits for the answer.
     * @throws SessionException if the hub answers with an error or
     *             no response from hub
     * @throws Napi4Exception if a problem occurs when checking session status
     *
     */
    private void sendHeartbeat(ItemIdentifier identifier) throws IOException, SessionException
    {
        // A heartbeat is sent only inside an open session, so it also waits for OA.
        checkForAvailableSession();
        final CountDownLatch l_latch = new CountDownLatch(1);
        final AtomicReference<SessionException> l_excHolder = new AtomicReference<SessionException>();
        // The reply is matched only by this request ID, so this listener ignores replies to other
        // requests.
        final int l_randomTeleID = getRandomTeleID();

        // Runs on the thread that delivers telegrams. A matching FA reply stores a
        // SessionException and is logged, and any other matching reply releases the latch.
        final ITelegramListener l_iTelegramListener = new ITelegramListener() {
                    @Override
                    public void onReceive(Telegram telegram) {

                        if (telegram.isCola2()
                                && telegram.toCola2().m_requestID == l_randomTeleID) {
                            LOG.finest("Got answer from hub to heartbeat: " + telegram);
                            if (telegram.toCola2().m_command == Command.FA) {
                                //TODO the error code is lost, maybe use the structure used in IScannerProxy
                                l_excHolder.set(new SessionException("sFA to Heartbeat"));
                                LOG.severe("sFA to heartbeat: " + telegram);
                            } else {
                                l_latch.countDown();
                            }
                        }
                    }
                };
        // Registered before the send, so a fast reply cannot arrive unseen.
        this.m_slaveConnection.addTelegramListener(l_iTelegramListener);

        m_slaveConnection.sendTelegram(createTelegram(identifier, (short) 0, (short) m_remoteRoute.size(), m_remoteRoute, m_sessionID, l_randomTeleID, Command.RI, null));
        boolean l_await;
        try {
            // A fixed 3 s wait that does not depend on the configured timeout.
            l_await = l_latch.await(3000, TimeUnit.MILLISECONDS);
            if(! l_await) {

                // The heartbeat task catches this and reports it to the session observer.
                throw new SessionException("No answer to hub heartbeat");
            } else if (l_excHolder.get() != null) {

                throw l_excHolder.get();
            }
        } catch (InterruptedException e) {

            // shutdownNow and cancel(true) interrupt this wait, so an interrupt ends the heartbeat
            // with only an info log.
            LOG.info("Interrupted during heartbeat. " +
                    "This is due to a disconnect or terminate of the connection");
        } finally {
            // Always removed, so listeners do not pile up at one per heartbeat.
            this.m_slaveConnection.removeTelegramListener(l_iTelegramListener);
        }
    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     */
    @Override
    public void methodInvocationRequest(ItemIdentifier identifier, ByteBuffer data) throws Napi4Exception
    {
        try {
            checkForAvailableSession();
            // The device answers with MA, passed to methodInvocationResponse. The result comes
            // later as AI, AN or MN, passed to methodResultRequest.
            m_slaveConnection.sendTelegram(createTelegram(identifier, (short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, getRandomTeleID(), Command.MI, data));

			rescheduleHeartbeat();
        }
        catch (IOException e) {
			LOG.log(Level.SEVERE,e.toString());

            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}

    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     */
    @Override
    public void setEventStateRequest(ItemIdentifier identifier, ByteBuffer data) throws Napi4Exception
    {
        try {
            checkForAvailableSession();
            // The reply EA goes to setEventStateResponse. The events themselves arrive as SI or SN
            // and go to setEventRequest.
            this.m_slaveConnection.sendTelegram(createTelegram(identifier, (short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, getRandomTeleID(), Command.EI, data));

			rescheduleHeartbeat();
        }
        catch (IOException e) {
			LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}
    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     */
    @Override
    public void writeVariableRequest(ItemIdentifier identifier, ByteBuffer data) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
			// The WA reply, or WN, becomes a writeVariableResponse without payload.
			m_slaveConnection.sendTelegram(createTelegram(identifier, (short) 0, (short) m_remoteRoute.size(), m_remoteRoute,this.m_sessionID,getRandomTeleID(),Command.WI, data));

			rescheduleHeartbeat();
		}
        catch (IOException e) {
			LOG.log(Level.SEVERE, e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }

		}
    }
    
    /**
     * 
     * @param identifier
     * @param command
     * @param data data used to write as Payload, may be <code>null</code> on read command
     */
    private Cola2DataTelegram createTelegram(ItemIdentifier identifier, short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID,Command command, ByteBuffer data)
    {
    	// In by-name mode, for example, WI becomes WN and the telegram carries the item name; in
    	// by-index mode WI stays as it is and the telegram carries the index. A null addressing
    	// mode makes this switch throw NullPointerException.
    	switch (m_addressingMode) {
		case BY_NAME:
			return new Cola2DataTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, replaceByName(command), identifier.getName(), data);

		case BY_INDEX:
			return new Cola2DataTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command, identifier.getIndex(), data);
		}
    	
    	// Reached only for an addressing mode that the cases above do not handle.
    	throw new IllegalStateException();
    }

    /**
     * Session telegrams carry no item. Here they are used for OX with the timeout and client-ID
     * payload, and for CX with no payload.
     */
    private Cola2SessionTelegram createSessionTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID,Command command, ByteBuffer data)
    {
        return new Cola2SessionTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command,data);

    }

    private Cola2RemoteScanTelegram createRemoteScanTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID, ByteBuffer data)
    {
        return new Cola2RemoteScanTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.HX, data);
    }

    private Cola2DeviceInfoScanTelegram createDeviceInfoScanTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID, ByteBuffer data)
    {
        // A non-empty payload sends DP with that payload, and an empty one sends DX without one; a
        // one-byte buffer, for example, gives DP. A null buffer throws here.
        if(data.getSize() > 0){
            return new Cola2DeviceInfoScanTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.DP, data);
        }
        return new Cola2DeviceInfoScanTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.DX);
    }

    private Cola2RemoteFindMeTelegram createRemoteFindMeTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID, ByteBuffer data)
    {
        return new Cola2RemoteFindMeTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.BX, data);
    }

    private Cola2RemoteSetNetworkAddressTelegram createRemoteSetNetworkAddressTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID, ByteBuffer data)
    {
        return new Cola2RemoteSetNetworkAddressTelegram(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.NE, data);
    }

    private Telegram createJoinNetworkTelegram(short hubcounter, short numberOfCascades, List<Long> remoteAddresses, long sessionID, int requestID, ByteBuffer data)
    {
        return new Cola2JoinNetworkTelegram(hubcounter, numberOfCascades, remoteAddresses, sessionID, requestID, Command.JX, data);
    }



    /**
     * Only for ByName-Addressing. Replaces the by-index command with the
     * corresponding by-name command. For example RI is replaced by the
     * name command RN.
     * 
     * @param command command sent by the client
     * @return command the changed command
     */
    private static Command replaceByName(Command command) 
    {
        // Only the four by-index request commands have a by-name match here, and every other
        // command throws. Every caller in this class passes one of these four.
        if (Command.RI.equals(command)) {
            return Command.RN;

		}
        else if (Command.WI.equals(command)) {
            return Command.WN;

		}
		else if (Command.MI.equals(command)) {
            return Command.MN;

		}
		else if (Command.EI.equals(command)) {
            return Command.EN;
		}

        throw new IllegalStateException();

        
    }

    /**
     * Opens a new session between client and device.
     * 
     * @throws Napi4Exception if a problem occurs when tested response status of
     *             session
     * 
     */
    @Override
    public void openSession() throws Napi4Exception
    {
        LOG.fine("Open Session");
        final ByteBuffer l_buffer;

        try {
            // A non-zero ID means an earlier session has not yet seen its CA, so this waits up to
            // the timeout for it.
            if(this.m_sessionID != 0){
                boolean l_await = this.m_sessionClosingLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);

                if(! l_await) {
                    m_sessionObserver.reportSessionException(
                            Collections.<Integer>emptyList(),
                            this.m_clientID, this.m_sessionID,
                            new DAException("Session not closed properly "+this.m_sessionID));
                    throw new SessionException("Cannot open a session when another is not closed");
                }
            }
            // A fresh closing latch for the session being opened; its CA will release it.
            this.m_sessionClosingLatch = new CountDownLatch(1);

            l_buffer = new ByteBuffer();

            //setting timeout field
            l_buffer.append(Integer.valueOf(m_timeoutInSeconds).byteValue());
            

            //set clientID field
            l_buffer.append(ByteArrayUtil.longToArray(m_clientID.length(), 2));
            // Preceded by a two-byte length field that holds the client ID's character count, 3
            // for the default ID, and followed by the ID's bytes in the platform's default
            // charset.
            l_buffer.append(m_clientID.getBytes());

            // Only sends. The listener handles OA asynchronously, storing the session ID and
            // starting the heartbeat.
            this.m_slaveConnection.sendTelegram(createSessionTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, this.getRandomTeleID(), Command.OX, l_buffer));
            if(m_sessionObserver != null){
                ArrayList<Integer> l_arrayList = new ArrayList<Integer>();
                // The route is converted for the observer: each Long is narrowed with intValue and
                // nulls are kept, so 7L becomes 7.
                for( Long l_long : this.m_remoteRoute){
                    l_arrayList.add(l_long == null ? null : Integer.valueOf(l_long.intValue()));
                }
                // A null error argument reports that the acquire request was sent successfully.
                this.m_sessionObserver.reportAquireSession(l_arrayList, m_clientID, null);
            }
        }
        catch (IOException e) {
			LOG.log(Level.SEVERE,e.toString());

            final de.galrivio.sopas.communication.sync.napi4.SocketException l_socketException =
                    new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            if(m_sessionObserver != null){

                m_sessionObserver.reportAquireSession(Collections.<Integer>emptyList(),
                        m_clientID, new DAException(e));
            }

            // Only these three cases are rethrown as a NAPI4 SocketException. Any other
            // IOException is logged and reported to the observer but not thrown.
            if(e instanceof SocketException
                    || e.getCause() instanceof USBException
                    || "ERR_NO_CONNECTION".equals(e.getMessage())) {
                throw l_socketException;
            }

        }
        catch (InterruptedException e) {

            // Interrupted while waiting for the previous session's CA.
            throw new SessionException(e.getMessage());
        }
    }

    // random request ID in the range 0..30000
    private int getRandomTeleID(){
        return 0 + (int) ( Math.random() * 30001);
    }
    

    /**
     * @throws Napi4Exception if a problem occurs when tested response status of
     *             session
     */
    @Override
    public void closeSession() throws Napi4Exception
    {
        LOG.fine("Close session");

        try {
            //wait until the session is opened...
            try {
                // The result of the wait is ignored; after a timeout the ID check below decides.
                this.m_sessionOpenedLatch.await(this.m_timeoutInSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                //the calling thread cares about the session status
                LOG.severe(e.getMessage());
                return;
            }

            // No OA has arrived, or CA has already reset the ID, so there is no session to close.
            if(this.m_sessionID == 0){
                LOG.info("Cannot close non-existent session!");
                return;
            }

            // A new latch makes later requests block instead of using the session that is closing.
            this.m_sessionOpenedLatch = new CountDownLatch(1);

            //...and the heartbeat is started
            try {
                // Makes sure m_executor exists before it is shut down below.
                this.m_heartbeatLatch.await(this.m_timeoutInSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

                //the calling thread cares about the session status
                LOG.severe(e.getMessage());
                return;
            }
            // Stops heartbeats before CX is sent, and also interrupts one that is still waiting
            // for its reply.
            m_executor.shutdownNow();

            // The listener handles the CA reply: it zeroes the session ID and releases the closing
            // latch.
            m_slaveConnection.sendTelegram(createSessionTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID,this.getRandomTeleID(),Command.CX, null));
			
            try {
				m_sessionClosingLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
                if(m_sessionObserver != null) {
                    m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID,
                            new DAException("No response command (CA) to session closed command (CX) received."));
                    return;
                }
			}

            // A null error argument reports the close as successful.
            if(m_sessionObserver != null){
            	m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID,m_sessionID,null);
            }
            
			

		}
        catch (IOException e) {
			// A failed CX send is reported to the observer as the close error, and only a
			// SocketException is rethrown.
			LOG.log(Level.WARNING,e.toString());
            if(m_sessionObserver != null){
            	m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID,new DAException(e));
            }

            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}
    }

    /**
     * Follows the same steps as closeSession but with 500 ms waits. Send failures are reported to
     * the observer and never thrown.
     */
    @Override
    public void terminateSession()
    {
        //wait until the session is opened...
        try {
            this.m_sessionOpenedLatch.await(this.m_timeoutInSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

            //the calling thread cares about the session status
            LOG.severe(e.getMessage());
            return;
        }

        if(this.m_sessionID == 0){
            LOG.severe("Cannot close non-existent session!");
            return;
        }

        this.m_sessionOpenedLatch = new CountDownLatch(1);

        //...and the heartbeat is started
        try {
            // Waits 500 ms here instead of the full timeout.
            this.m_heartbeatLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {

            //the calling thread cares about the session status
            LOG.severe(e.getMessage());
            return;
        }
        m_executor.shutdownNow();

        try {
            m_slaveConnection.sendTelegram(createSessionTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID,this.getRandomTeleID(),Command.CX, null));

            try {
                // The same 500 ms bound applies to the CA reply.
                m_sessionClosingLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if(m_sessionObserver != null) {
                    m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID,
                            new DAException("No response command (CA) to session closed command (CX) received."));
                    return;
                }
            }

            if(m_sessionObserver != null){
                m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID,m_sessionID,null);
            }
        }
        catch (IOException e) {
            LOG.log(Level.WARNING,e.toString());
            if(m_sessionObserver != null){
                m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID,new DAException(e));
            }

        }
    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     */
    @Override
    public void scanRemote(ByteBuffer interfaceNumber) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
            // The listener dispatches the replies HA, as an acknowledgement, and HR, with the scan
            // data.
            m_slaveConnection.sendTelegram(createRemoteScanTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID,this.getRandomTeleID(), interfaceNumber));

			rescheduleHeartbeat();

		}
        catch (IOException e) {

			LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}
    }

    /**
     * @throws SessionException if a problem occurs when checking session status
     */
    @Override
    public void scanDX(ByteBuffer interfaceNumber) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
            // Answered by DA, which reaches the client as deviceInfoResponse.
            m_slaveConnection.sendTelegram(createDeviceInfoScanTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, this.getRandomTeleID(), interfaceNumber));

            rescheduleHeartbeat();
        }
        catch (IOException e) {

            LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void findMeRemote(ByteBuffer data) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
            // Answered first by BA as an acknowledgement, then by BR with the remote device's
            // data.
            m_slaveConnection.sendTelegram(createRemoteFindMeTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID,this.getRandomTeleID(),data));

			rescheduleHeartbeat();

		}
        catch (IOException e) {

			LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
		}
    }

    @Override
    public void setNetworkAddresRemote(ByteBuffer data) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
            // Answered first by NA as an acknowledgement, then by NR with the remote device's
            // data.
            m_slaveConnection.sendTelegram(createRemoteSetNetworkAddressTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID,this.getRandomTeleID(),data));

            rescheduleHeartbeat();

        }
        catch (IOException e) {

            LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
        }
    }


    @Override
    public void streamData() throws Napi4Exception
    {
        // Always throws, whatever the session state.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Started on session opening response 
     */
    public void startHeartbeat(){
        // Called by the listener on OA, so it runs on the thread that delivers telegrams.
        LOG.fine("Heartbeat started....(session ID is " +this.m_sessionID + ")");
        // Each session gets its own single-thread scheduler, so heartbeats never run in parallel
        // with each other.
        m_executor = Executors.newSingleThreadScheduledExecutor();
        m_heartbeatCommand = new Runnable(){
            @Override
            public void run() {

                final ItemIdentifier l_heartbeatIdentifier;

                // The heartbeat reads item index 0 or the item named DeviceIdent, depending on the
                // addressing mode.
                if(m_addressingMode == ColaAddressingMode.BY_INDEX){
                    l_heartbeatIdentifier = ItemIdentifier.createInstance(0);

                }
                else{
                    l_heartbeatIdentifier = ItemIdentifier.createInstance("DeviceIdent");
                }
                try {

                    LOG.fine("Sending heartbeat....(session ID is "+m_sessionID + ")");

                    // Calls sendHeartbeat rather than readVariableRequest, so a heartbeat does not
                    // reschedule itself.
                    sendHeartbeat(l_heartbeatIdentifier);
                } catch (Napi4Exception e) {

                    LOG.log(Level.INFO, e.toString());
                    if(m_sessionObserver != null){

                        final DACola2SessionException l_exception = new DACola2SessionException(e);
                        m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID,m_sessionID, l_exception);

                    }
                } catch (IOException e) {

                    LOG.log(Level.INFO, e.toString());
                    if(m_sessionObserver != null){

                        final DACola2SessionException l_exception = new DACola2SessionException(e);
                        m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID,m_sessionID, l_exception);
                    }
                }
            }
        };

        // The first heartbeat runs after one interval, then one runs every interval.
        m_scheduledHeartbeat = m_executor.scheduleAtFixedRate( m_heartbeatCommand , this.m_heartbeatIntervall, this.m_heartbeatIntervall, TimeUnit.MILLISECONDS);
        // Released only after m_scheduledHeartbeat is set, so threads waiting in
        // rescheduleHeartbeat and the close methods find a usable schedule.
        this.m_heartbeatLatch.countDown();
    }

    private void rescheduleHeartbeat()
    {
        try {
            // The result of the wait is ignored. After a timeout the method carries on, and the
            // null check below covers a heartbeat that never started.
            this.m_heartbeatLatch.await(this.m_timeoutInSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            //the calling thread cares about the session status
            LOG.severe(e.getMessage());
            return;
        }

        if(this.m_scheduledHeartbeat == null){
            LOG.severe("Cannot reschedule heartbeat when its not started, yet");
            return;
        }
        LOG.fine("Rescheduling heartbeat....(session ID is " +this.m_sessionID + ")");
        // cancel(true) also interrupts a heartbeat that is waiting in sendHeartbeat.
        boolean l_cancel  = this.m_scheduledHeartbeat.cancel(true);
        Assert.evalAssertion(l_cancel);
        // Example: with a 500 ms interval, a request at time t moves the next heartbeat to t plus
        // 500 ms, so a client that keeps sending requests causes no heartbeats.
        this.m_scheduledHeartbeat = this.m_executor.scheduleAtFixedRate(this.m_heartbeatCommand, this.m_heartbeatIntervall, this.m_heartbeatIntervall, TimeUnit.MILLISECONDS);
    }

    private void checkForAvailableSession()
        throws SessionException
    {
        try {
            // Blocks the caller for up to the timeout until OA arrives.
            boolean l_sessionInfosReceived = this.m_sessionOpenedLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
            if(! l_sessionInfosReceived){

                throw new SessionException("No answer (OA) to session open command (OX) received");
            } else if (this.m_sessionID == 0) {

                // OA arrived but carried session ID 0.
                throw new SessionException("No session is established");
            }
        } catch (InterruptedException e) {
            throw new SessionException("No session is established, interrupt");
        }
    }

    @Override
    public void joinNetwork(ByteBuffer internalID) throws Napi4Exception
    {
        try{
            checkForAvailableSession();
            m_slaveConnection.sendTelegram(createJoinNetworkTelegram((short) 0, (short) m_remoteRoute.size(), m_remoteRoute, this.m_sessionID, this.getRandomTeleID(), internalID));

            rescheduleHeartbeat();

        }
        catch (IOException e) {

            LOG.log(Level.SEVERE,e.toString());
            if(e instanceof SocketException) {
                throw new de.galrivio.sopas.communication.sync.napi4.SocketException(e.getMessage(), e);
            }
        }
    }

    /**
     * Receives every telegram from the connection and dispatches it by command to the NAPI4
     * client. Most replies pass checkSessionID first, while OA and CA drive the session fields and
     * latches.
     */
    private final class TelegramListenerImpl extends TelegramConnectionListener
    {

        /**
         * Dispatches the received CoLa2 telegrams to the NAPI4 client
         * and handles the session telegrams.
         * 
         * @see de.galrivio.sopas.communication.cola.TelegramConnectionListener#receivingTelegram(de.galrivio.sopas.communication.cola.Telegram)
         */
        @Override
        public void receivingTelegram(Telegram telegram)
        {
        	
        	if (! telegram.isCola2()) {
				return;
			}
        	
        	// With no client attached, even OA and CA are dropped, so no session opens and none
        	// closes.
        	if(SCLCoLa2Services.this.m_napi4Client != null && telegram.isCola2() ) {
                if(telegram.toCola2().m_command == Command.RA){
                    //TODO implement registering and unregistering of listeners
                    final Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    // A mismatched session ID throws IllegalArgumentException out of this method,
                    // so the client is not called for that telegram.
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.readVariableResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.WA
                        //CoLa2-Proxy problem
                        || telegram.toCola2().m_command == Command.WN) {

                    // CoLa2-Proxy bug:
                    // For ByIndex Addressing, the CoLa2-proxy replaces
                    // WN by WA, therefore only in the byName case the
                    // bug comes into action
                    if(telegram.toCola2().m_command == Command.WN)
                    {
                        System.out.println("CoLa-2 Proxy Problem: WN instead AI or WA");
                    }


                    Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    checkSessionID(l_dataTelegram);


                    SCLCoLa2Services.this.m_napi4Client.writeVariableResponse(resolveIdentifier(l_dataTelegram));
                }
                else if (telegram.toCola2().m_command == Command.MA){
                    final Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    checkSessionID(l_dataTelegram);


                    SCLCoLa2Services.this.m_napi4Client.methodInvocationResponse(resolveIdentifier(l_dataTelegram));
                }
                else if (telegram.toCola2().m_command == Command.AI
                        //CoLa2-Proxy problem
                        || telegram.toCola2().m_command == Command.AN
                        || telegram.toCola2().m_command == Command.MN) {

                    // CoLa2-Proxy bug:
                    // For ByIndex Addressing, the CoLa2-proxy replaces
                    // MN by AI, therefore only in the byName case the
                    // bug comes into action
                    if(telegram.toCola2().m_command == Command.MN)
                    {
                        System.out.println("CoLa-2 Proxy Problem: MN instead AI or AN");
                    }

                    Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    checkSessionID(l_dataTelegram);


                    SCLCoLa2Services.this.m_napi4Client.methodResultRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.EA){
                    final Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    checkSessionID(l_dataTelegram);


                    SCLCoLa2Services.this.m_napi4Client.setEventStateResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.SI
                        || telegram.toCola2().m_command == Command.SN){

                    Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;

                    checkSessionID(l_dataTelegram);


                    SCLCoLa2Services.this.m_napi4Client.setEventRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.PX){
                    // PX carries no item and is passed on without a session check.
                    SCLCoLa2Services.this.m_napi4Client.pollAsyncNegativeResponse();
                }
                else if (telegram.toCola2().m_command == Command.FA){
                    // FA goes to the client as an error number without a session check. A
                    // heartbeat's own listener also sees the same telegram.
                    final Cola2ErrorTelegram l_errorTelegram = (Cola2ErrorTelegram) telegram;

                    //TODO start heartbeat again if not running anymore.

                    SCLCoLa2Services.this.m_napi4Client.errorResponse(l_errorTelegram.m_errorNumber);

                }
                else if (telegram.toCola2().m_command == Command.OA){
                    final Cola2SessionTelegram l_dataTelegram = (Cola2SessionTelegram) telegram;

                    // No session check here, because this is where the ID is learned.
                    SCLCoLa2Services.this.m_sessionID = l_dataTelegram.getSessionID();
                    if(m_sessionObserver != null)         {
                        m_sessionObserver.reportSessionAquired(Collections.<Integer>emptyList(), m_clientID, m_sessionID, null);
                    }
                    // The ID is stored before the latch opens, so released requests see it; the
                    // heartbeat starts after that.
                    SCLCoLa2Services.this.m_sessionOpenedLatch.countDown();
                    SCLCoLa2Services.this.startHeartbeat();
                }
                else if (telegram.toCola2().m_command == Command.CA){
                    LOG.fine("Sensor answered to session closed.");
                    // Zeroed before the release, so a waiting openSession finds no pending
                    // session.
                    SCLCoLa2Services.this.m_sessionID = 0;
                    SCLCoLa2Services.this.m_sessionClosingLatch.countDown();
                }
                else if (telegram.toCola2().m_command == Command.HA){
                    LOG.fine("Sensor answered toRemotescan.");
                    Cola2RemoteScanTelegram l_dataTelegram = (Cola2RemoteScanTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteScanAck();
                }
                else if (telegram.toCola2().m_command == Command.HR){
                    LOG.fine("Sensor answered toRemotescan.");
                    Cola2RemoteScanTelegram l_dataTelegram = (Cola2RemoteScanTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteScanResponse(l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.JA){
                    LOG.fine("Sensor answered to Join Network.");

                    Cola2JoinNetworkTelegram l_dataTelegram = (Cola2JoinNetworkTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.joinNetworkResponse(l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.BA){
                    LOG.fine("Sensor acknowledged to Remote FindMe.");

                    Cola2RemoteFindMeTelegram l_dataTelegram = (Cola2RemoteFindMeTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteFindMeAck();
                }
                else if (telegram.toCola2().m_command == Command.BR){
                    LOG.fine("Remote Sensor answered to Remote FindMe.");

                    Cola2RemoteFindMeTelegram l_dataTelegram = (Cola2RemoteFindMeTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteFindMeResponse(l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.NA){
                    LOG.fine("Sensor acknowledged to Remote SetNetworkAddress.");

                    Cola2RemoteSetNetworkAddressTelegram l_dataTelegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteSetNetworkAddressAck();
                }
                else if (telegram.toCola2().m_command == Command.NR){
                    LOG.fine("Remote Sensor answered to Remote SetNetworkAddress.");

                    Cola2RemoteSetNetworkAddressTelegram l_dataTelegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.remoteSetNetworkAddressResponse(l_dataTelegram.m_data);
                }
                else if (telegram.toCola2().m_command == Command.DA){
                    LOG.fine("Sensor answered to DX or DP.");

                    Cola2DeviceInfoScanTelegram l_dataTelegram = (Cola2DeviceInfoScanTelegram) telegram;
                    checkSessionID(l_dataTelegram);

                    SCLCoLa2Services.this.m_napi4Client.deviceInfoResponse(l_dataTelegram.m_data);
                }
                else{
                    // Unknown commands are only logged.
                    LOG.severe("Command not known: "+telegram.toCola2().m_command);
                    LOG.fine("Unknown telegram: " + telegram);
                }
			}

        }

        /**
         * Equal IDs pass silently. If 12 is expected and 13 arrives, it throws the wrong-session
         * message; any ID that arrives while the stored ID is 0 throws the no-session message.
         */
        private void checkSessionID(final CoLa2Telegram dataTelegram)
        {
            if (dataTelegram.m_sessionID != SCLCoLa2Services.this.m_sessionID) {
                final IllegalArgumentException l_exception;

                if (SCLCoLa2Services.this.m_sessionID == 0) {
                    l_exception = new IllegalArgumentException(" Got telegram with sessionID: " + dataTelegram.m_sessionID + " But I don't have a sessionID");

                } else {
                    l_exception = new IllegalArgumentException(" Wrong session ID. Expected: "
                            + SCLCoLa2Services.this.m_sessionID + ". Actual: " + dataTelegram.m_sessionID);

                }

                throw l_exception;
            }
        }

        /**
         * The reverse of createTelegram: by-name mode takes the name and by-index mode takes the
         * index from the reply.
         */
        private ItemIdentifier resolveIdentifier(final Cola2DataTelegram dataTelegram)
        {
            switch (SCLCoLa2Services.this.m_addressingMode) {
			case BY_NAME:
				return ItemIdentifier.createInstance(dataTelegram.m_sopasName);

			case BY_INDEX:
				return ItemIdentifier.createInstance(dataTelegram.m_sopasIndex);
			}

            throw new IllegalStateException();

        }

    }
}
