/*
 * Serves NAPI4 client requests from a Talrevia integrator rather than a device: each read, write,
 * method call or event registration goes to the integrator, and the matching response is pushed
 * straight back to the client. CoLa2 telegrams arriving on the slave connection are decoded by
 * command and forwarded to the same client. Each forwarded telegram is checked against the session
 * ID that an OA telegram stores and a CA telegram clears. A scheduled heartbeat reads the
 * "LocationName" value and writes it back every half timeout, and every successful request
 * restarts that schedule. connect must run first, because it stores the client and creates the
 * heartbeat executor that the request handlers and disconnect rely on.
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
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ICola2Services;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.SessionException;
import de.galrivio.sopas.device.api.DACola2SessionException;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SCLCoLa2TalreViaServices implements ISCLNapiServer, ICola2Services {

	private static final Logger LOG = Logger.getLogger(SCLCoLa2TalreViaServices.class.getName());
	private String									m_clientID	= "SCLTalreVia";
	/**
	 * Also bounds the latch wait in rescheduleHeartbeat and sets the heartbeat period through
	 * m_heartbeatIntervall.
	 */
	private int										m_timeoutInSeconds	= 1;
	private final ColaAddressingMode	m_addressingMode;
	private ITelegramConnection								m_slaveConnection;
	/**
	 * Count of one, released by startHeartbeat and never reset, so once the heartbeat has started,
	 * rescheduleHeartbeat no longer waits.
	 */
	private CountDownLatch										m_heartbeatLatch	= new CountDownLatch(1);
	/**
	 * Heartbeat period in milliseconds, half the timeout.
	 */
	private int																m_heartbeatIntervall;
	private Runnable													m_heartbeatCommand;
	private final TelegramListenerImpl				m_telegramListenerImpl	= new TelegramListenerImpl();
	private INapi4Client											m_napi4Client					= null;
	/**
	 * Zero means no session. An OA telegram sets it, a CA telegram resets it, and checkSessionID
	 * compares incoming telegrams against it.
	 */
	private long															m_sessionID						= 0;
	private ScheduledExecutorService 					m_executor;
	private SessionObserver 									m_sessionObserver; 
	/**
	 * Set only after openSession and startHeartbeat both succeed in connect; disconnect uses it to
	 * skip closing a session that was never opened.
	 */
	private boolean 													m_connected;
	private TalreviaIntegrator.ITalreviaIntegrator 								m_colaTalreviaIntegrator;
	/**
	 * Handle of the current fixed-rate heartbeat; rescheduleHeartbeat cancels it and replaces it
	 * with a new one.
	 */
	private ScheduledFuture<?> 								m_scheduledHeartbeat;
	
	public SCLCoLa2TalreViaServices(TalreviaIntegrator.ITalreviaIntegrator connection, ColaAddressingMode colaAddressingMode, String clientID, int timeoutInSeconds, SessionObserver sessionObserver) {
		// A null or blank client ID keeps the default "SCLTalreVia".
		if ((clientID != null) && (!clientID.trim().isEmpty())) {
			m_clientID = clientID;
		}
		// A zero or negative timeout keeps the default of one second.
		if (timeoutInSeconds > 0) {
			m_timeoutInSeconds = timeoutInSeconds;
		}

		// Example: a 1 second timeout gives 1 * 1000 / 2 = 500 ms; a 5 second timeout gives 2500
		// ms.
		m_heartbeatIntervall		= m_timeoutInSeconds * 1000 / 2;
		m_addressingMode				= colaAddressingMode;
		m_slaveConnection				= null; 
		m_sessionObserver 			= sessionObserver;
		m_colaTalreviaIntegrator = connection;
	}

	/**
	 * Moves the listener from any previous connection to the new one, so telegrams from the old
	 * connection stop reaching the client. m_connected becomes true only when the session opens
	 * and the heartbeat starts. A Napi4Exception is rethrown as an IOException carrying only its
	 * message, and the listener then stays registered on the new connection.
	 */
	@Override
	public void connect(ITelegramConnection slaveConnection, INapi4Client client) throws IOException {
		if (m_slaveConnection != null) {
			m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		}
		
		m_slaveConnection = slaveConnection;
		m_slaveConnection.addTelegramConnectionListener(m_telegramListenerImpl);
		
		m_napi4Client	= client;
		try {
			openSession();
			startHeartbeat();
			m_connected = true;
		}
		catch (Napi4Exception e) {
			LOG.severe("Error opening a session: " + e.getMessage());
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * When not connected, this only stops any heartbeat executor and returns. Otherwise it closes
	 * the session if asked to wait, or else terminates it. A Napi4Exception there is logged, not
	 * thrown. The executor is shut down in every case before the listener is detached and the
	 * state cleared.
	 */
	@Override
	public void disconnect(boolean waitForSessionClose) {
		if(!m_connected){
			if(m_executor != null){
				m_executor.shutdownNow();
			}
			LOG.warning("Already disconnected!");
			return;		
		}
		try {
			if (waitForSessionClose) {
				closeSession();
			}
			else {
				terminateSession();
			}
		
		}
		catch (Napi4Exception e) {
			LOG.severe("Error closing the session: " + e.getMessage());
		}finally{
			if(m_executor != null){
				LOG.fine("shutdown exec");
				m_executor.shutdownNow();
			}
		}
		
		if (m_slaveConnection != null) {
			m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		}
		m_slaveConnection = null;
		m_connected = false;
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * A null value from the integrator becomes a ConnectException naming the item and its index.
	 * In that case no response is sent and the heartbeat keeps its old schedule.
	 */
	@Override
	public void readVariableRequest(ItemIdentifier itemID) throws Napi4Exception {
			ByteBuffer l_readValue = m_colaTalreviaIntegrator.readValue(itemID.getName());
			if(l_readValue == null){
				throw new ConnectException("The variable " + itemID.getName() + "[" + itemID.getIndex() + "] could not be read.");
			}
			m_napi4Client.readVariableResponse(itemID, l_readValue);
			rescheduleHeartbeat();
	}

	/**
	 * Runs the named command first, then acknowledges the invocation and at once sends a method
	 * result with an empty buffer, so the acknowledgement always precedes the result.
	 */
	@Override
	public void methodInvocationRequest(ItemIdentifier itemID, ByteBuffer data) throws Napi4Exception {
		m_colaTalreviaIntegrator.executeCommand(itemID.getName(), data, m_napi4Client);
		m_napi4Client.methodInvocationResponse(itemID);
		m_napi4Client.methodResultRequest(itemID, new ByteBuffer());	
		rescheduleHeartbeat();
	}

	@Override
	public void setEventStateRequest(ItemIdentifier itemID, ByteBuffer data) throws Napi4Exception {
		// Registers the client with the integrator for the named event, then echoes the request
		// data back as the event state.
		m_colaTalreviaIntegrator.registerEventCallback(itemID.getName(), m_napi4Client);
		m_napi4Client.setEventStateResponse(itemID, data);
		rescheduleHeartbeat();
	}

	/**
	 * Any Throwable from the integrator or from the response call is logged and replaced by a
	 * ConnectException, so callers see only a Napi4Exception. The heartbeat is rescheduled only
	 * after a successful write.
	 */
	@Override
	public void writeVariableRequest(ItemIdentifier itemID, ByteBuffer data) throws Napi4Exception {
		try{
			m_colaTalreviaIntegrator.setValue(itemID.getName(), data);
			m_napi4Client.writeVariableResponse(itemID);
		}catch (Throwable t) {
			LOG.severe("Writing variable [Name: " + itemID.getName() + " / Data:" + data + "] to Talrevia failed: " + t.getMessage());
			throw new ConnectException("The variable " + itemID.getName() + "[" + itemID.getIndex() + "] could not be written.");
		}
		rescheduleHeartbeat();
	}

	/**
	 * Forwards CoLa2 telegrams from the slave connection to the NAPI4 client, picking the client
	 * callback by command. Telegrams that are not CoLa2, or that arrive before a client is set,
	 * are dropped. Replies are cast to the telegram class that matches their command and must
	 * carry the current session ID; PX, FA, OA and CA skip that check.
	 */
	private final class TelegramListenerImpl extends TelegramConnectionListener {
		@Override
		public void receivingTelegram(Telegram telegram) {
			if(!telegram.isCola2()){
				return;
			}
			if ((m_napi4Client != null) && (telegram.isCola2())) 
			{
				if (telegram.toCola2().m_command == Command.RA) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.readVariableResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
				} else if (telegram.toCola2().m_command == Command.WA) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.writeVariableResponse(resolveIdentifier(l_dataTelegram));
				} else if (telegram.toCola2().m_command == Command.MA) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.methodInvocationResponse(resolveIdentifier(l_dataTelegram));
				} else if (telegram.toCola2().m_command == Command.AI || telegram.toCola2().m_command == Command.AN) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.methodResultRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
				} else if (telegram.toCola2().m_command == Command.EA) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.setEventStateResponse(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);
				} else if (telegram.toCola2().m_command == Command.SI || telegram.toCola2().m_command == Command.SN) {
					Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.setEventRequest(resolveIdentifier(l_dataTelegram), l_dataTelegram.m_data);

				} else if (telegram.toCola2().m_command == Command.PX) {
					m_napi4Client.pollAsyncNegativeResponse();

				} else if (telegram.toCola2().m_command == Command.FA) {
					Cola2ErrorTelegram l_errorTelegram = (Cola2ErrorTelegram) telegram;
					m_napi4Client.errorResponse(l_errorTelegram.m_errorNumber);

				} else if (telegram.toCola2().m_command == Command.OA) {
					// Stores the session ID the sensor granted and reports it to the observer, if
					// one is set, with an empty item list.
					Cola2SessionTelegram l_dataTelegram = (Cola2SessionTelegram) telegram;
					m_sessionID = l_dataTelegram.getSessionID();
					if(m_sessionObserver != null){
						m_sessionObserver.reportSessionAquired(Collections.<Integer>emptyList(), m_clientID, m_sessionID, null);
					}
				} else if (telegram.toCola2().m_command == Command.CA) {
					LOG.fine("Sensor answered to session closed.");
					// Back to zero, so later telegrams pass checkSessionID only if they carry
					// session ID zero.
					m_sessionID					= 0;
			
				} else if (telegram.toCola2().m_command == Command.HA) {
					LOG.fine("Sensor answered toRemotescan.");
					Cola2RemoteScanTelegram l_dataTelegram = (Cola2RemoteScanTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteScanAck();
				} else if (telegram.toCola2().m_command == Command.HR) {
					LOG.fine("Sensor answered toRemotescan.");
					Cola2RemoteScanTelegram l_dataTelegram 	= (Cola2RemoteScanTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteScanResponse(l_dataTelegram.m_data);
					
				} else if (telegram.toCola2().m_command == Command.JA) {
					LOG.fine("Sensor answered to Join Network.");
					Cola2JoinNetworkTelegram l_dataTelegram = (Cola2JoinNetworkTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.joinNetworkResponse(l_dataTelegram.m_data);
				} else if (telegram.toCola2().m_command == Command.BA) {
					LOG.fine("Sensor acknowledged to Remote FindMe.");
					Cola2RemoteFindMeTelegram l_dataTelegram = (Cola2RemoteFindMeTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteFindMeAck();
				} else if (telegram.toCola2().m_command == Command.BR) {
					LOG.fine("Remote Sensor answered to Remote FindMe.");
					Cola2RemoteFindMeTelegram l_dataTelegram = (Cola2RemoteFindMeTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteFindMeResponse(l_dataTelegram.m_data);
					
				} else if (telegram.toCola2().m_command == Command.NA) {
					LOG.fine("Sensor acknowledged to Remote SetNetworkAddress.");
					Cola2RemoteSetNetworkAddressTelegram l_dataTelegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteSetNetworkAddressAck();
				} else if (telegram.toCola2().m_command == Command.NR) {
					LOG.fine("Remote Sensor answered to Remote SetNetworkAddress.");
					Cola2RemoteSetNetworkAddressTelegram l_dataTelegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.remoteSetNetworkAddressResponse(l_dataTelegram.m_data);
	
				} else if (telegram.toCola2().m_command == Command.DA) {
					LOG.fine("Sensor answered to DX or DP.");
					Cola2DeviceInfoScanTelegram l_dataTelegram = (Cola2DeviceInfoScanTelegram) telegram;
					checkSessionID(l_dataTelegram);
					m_napi4Client.deviceInfoResponse(l_dataTelegram.m_data);
				} else {
					// Commands without a branch are printed and logged, and nothing reaches the
					// client.
					System.out.println("H\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?");
					LOG.log(Level.FINE, "Unknown telegram: " + telegram);
				}
			}
		}
		
    /**
     * Throws IllegalArgumentException when the telegram's session ID differs from the stored one.
     * The exception escapes receivingTelegram, so the client callback never runs. Example: with no
     * session (0), a telegram carrying 7 gives the "don't have a sessionID" message; with 7 stored
     * and 8 received, it reads "Expected: 7. Actual: 8". Equal IDs, including both zero, pass.
     */
    private void checkSessionID(CoLa2Telegram dataTelegram) {
      if (dataTelegram.m_sessionID != m_sessionID) {
      	IllegalArgumentException l_exception;
        if (m_sessionID == 0) {
          l_exception = new IllegalArgumentException(" Got telegram with sessionID: " + dataTelegram.m_sessionID + " But I don't have a sessionID");
        }
        else {
          l_exception = new IllegalArgumentException(" Wrong session ID. Expected: " + m_sessionID + ". Actual: " + dataTelegram.m_sessionID);
        }
        throw l_exception;
      }
    }
    
		/**
		 * Builds the client's item identifier from the telegram's name or index, following the
		 * addressing mode given to the constructor. Any other mode raises IllegalStateException.
		 */
		private ItemIdentifier resolveIdentifier(Cola2DataTelegram dataTelegram) {
			switch (m_addressingMode) {
				case BY_NAME:
					return ItemIdentifier.createInstance(dataTelegram.m_sopasName);
				case BY_INDEX:
					return ItemIdentifier.createInstance(dataTelegram.m_sopasIndex);
				default:
					throw new IllegalStateException();
			}
		}
	}

	/**
	 * Only logs; no session telegram is sent, so m_sessionID is left as it was.
	 */
	@Override
	public void openSession() throws Napi4Exception {
			LOG.fine("Trying to open a session (normal CoLa2 behaviour). Sessions are not needed in the moment for Talrevia.");
	}

	/**
	 * Stops the heartbeat executor and logs; no CA reply is awaited. It relies on startHeartbeat
	 * having created m_executor.
	 */
	@Override
	public void closeSession() throws Napi4Exception {
		m_executor.shutdownNow();
		LOG.fine("Trying to close a session (normal CoLa2 behaviour). Sessions are not needed in the moment for Talrevia.");

	}

	/**
	 * Only logs; disconnect stops the executor afterwards.
	 */
	@Override
	public void terminateSession() {
		LOG.fine("Trying to terminate a session (normal CoLa2 behaviour). Sessions are not needed in the moment for Talrevia.");
	}
	
	/**
	 * Remote scan, DX scan, find-me and set-network-address requests are accepted and ignored
	 * here; none of them sends anything to the client.
	 */
	@Override
	public void scanRemote(ByteBuffer interfaceNumber) throws Napi4Exception {
	}

	@Override
	public void scanDX(ByteBuffer interfaceNumber) throws Napi4Exception {
	}

	@Override
	public void findMeRemote(ByteBuffer data) throws Napi4Exception {
	}

	@Override
	public void setNetworkAddresRemote(ByteBuffer data) throws Napi4Exception {
	}

	/**
	 * Callers get UnsupportedOperationException, which is unchecked and not a Napi4Exception.
	 */
	@Override
	public void streamData() throws Napi4Exception {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Creates a fresh single-thread scheduler on each call and runs the heartbeat at a fixed rate,
	 * first one interval after start. The latch is released only after the future is stored.
	 * Because of the latch's memory guarantees, rescheduleHeartbeat on another thread then sees
	 * that future.
	 */
	public void startHeartbeat() {
		LOG.fine("Heartbeat started....(session ID is " + m_sessionID + ")");
		
		m_executor = Executors.newSingleThreadScheduledExecutor();
		m_heartbeatCommand  = new Runnable() {
			
			@Override
			public void run() {
				// Both addressing modes read the variable by the name "LocationName".
				final ItemIdentifier l_heartbeatIdentifier;
				if(m_addressingMode == ColaAddressingMode.BY_INDEX){
					l_heartbeatIdentifier = ItemIdentifier.createInstance("LocationName");
				}
				else{
					l_heartbeatIdentifier = ItemIdentifier.createInstance("LocationName");
				}
				try {
					LOG.fine("Sending heartbeat....(session ID is " + m_sessionID + ")");
					sendHeartbeat(l_heartbeatIdentifier);
				}
				catch (Napi4Exception e) {
					// A failed heartbeat stops the executor, which ends all later heartbeats. It
					// also reports a session exception with the current session ID to the
					// observer, if one is set.
					m_executor.shutdownNow();
					LOG.log(Level.SEVERE, e.toString());					
					if(m_sessionObserver != null){
						m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DACola2SessionException(e));
					}
					
				}
				catch (IOException e) {
					m_executor.shutdownNow();
					LOG.log(Level.SEVERE, e.toString());					
					if(m_sessionObserver != null){
						m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DACola2SessionException(e));
					}
				}
			}
		};

		// Delay and period are both m_heartbeatIntervall. With 500 ms, runs fall at 500, 1000,
		// 1500 ms and so on while no request arrives.
		m_scheduledHeartbeat = m_executor.scheduleAtFixedRate(m_heartbeatCommand, m_heartbeatIntervall, m_heartbeatIntervall, TimeUnit.MILLISECONDS);
		m_heartbeatLatch.countDown();
	}


	/**
	 * Pushes the next heartbeat a full interval past the latest request, so heartbeats run only
	 * while the client is idle. Example: with a 500 ms interval, a request at 300 ms moves the
	 * next heartbeat from 500 ms to 800 ms. It first waits up to the timeout for the
	 * startHeartbeat latch. On interrupt, or when no heartbeat is scheduled, it logs and leaves
	 * the schedule untouched.
	 */
	private void rescheduleHeartbeat() {
		try {
			m_heartbeatLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOG.severe(e.getMessage());
			return;	
		}
		
		if(this.m_scheduledHeartbeat == null) {
			LOG.severe("Cannot reschedule heartbeat when its not started, yet");
			return;
		}
		
		LOG.finest("Rescheduling heartbeat....(session ID is " + m_sessionID+")"+"Timout is "+m_heartbeatIntervall);
		
		// Cancelling with interrupt may break off a heartbeat that is running at that moment.
		// cancel returns false only if the task had already completed or been cancelled, and the
		// assertion checks that it was still live.
		boolean l_cancel = this.m_scheduledHeartbeat.cancel(true);
		Assert.evalAssertion(l_cancel);
		
		this.m_scheduledHeartbeat = m_executor.scheduleAtFixedRate(this.m_heartbeatCommand, this.m_heartbeatIntervall, this.m_heartbeatIntervall, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void joinNetwork( ByteBuffer internalID) throws Napi4Exception {
	}

	/**
	 * Any Throwable from the read or the write, runtime errors included, becomes a
	 * SessionException that carries only its message. The heartbeat task catches it, logs it and
	 * reports it.
	 */
	public void sendHeartbeat(final ItemIdentifier heartbeatIdentifier) throws IOException, SessionException {
		try{
			// keep-alive: read the value and write it back unchanged
			final ByteBuffer l_data = m_colaTalreviaIntegrator.readValue(heartbeatIdentifier.getName());
			m_colaTalreviaIntegrator.setValue(heartbeatIdentifier.getName(), l_data);
		}catch (Throwable e) {
			throw new SessionException("Heartbeat went wrong: " + e.getMessage());
		}
	}

}
