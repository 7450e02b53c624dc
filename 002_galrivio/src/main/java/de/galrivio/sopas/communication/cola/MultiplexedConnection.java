/*
 * Presents one hub address on top of a physical telegram connection as its own
 * ITelegramConnection. Outgoing telegrams are tagged with the hub address unless it is the root.
 * The listeners it installs on the physical connection pass on only received and sent telegrams
 * that belong to this address, with the address removed from sent ones. connect and disconnect go
 * through the IConnectOperator and attach or detach those listeners, while the local connected
 * flag gates sending and forwarding. Every public method except isConnected asserts that
 * setRegistered(true) was called first.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Cache;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Multiplexes the given {@link CokeMachine} through the given {@link HubAddress}.
 * 
 */ 
class MultiplexedConnection implements ITelegramConnection {

	/**
	 * Capacity handed to the Cache of converted request telegrams.
	 */
	private static final int CACHE_SIZE = 10;
	
	private static final Logger LOG = Logger.getLogger(MultiplexedConnection.class.getName());

	private final ITelegramConnection m_physicalConnection;
	private final HubAddress m_hubAddress;
	private final IConnectOperator m_connectOperator;

	private final MyTelegramReceiveListener m_telegramReceiveListener;
	private final MyTelegramSendListener m_telegramSendListener;
  private final TelegramReceiveListenerSupport m_telegramReceiveListenerSupport;
  private final TelegramSendListenerSupport m_telegramSendListenerSupport;
  private final MyErrorListener m_errorListener;
  private final ErrorListenerSupport m_errorListenerSupport;
  private final TelegramConnectionListenerSupport m_connectionListenerSupport = new TelegramConnectionListenerSupport();
  
  /**
   * Maps an original data-less DataTelegram to its copy carrying m_hubAddress, so sending the same
   * request object again reuses that copy.
   */
  private final Cache m_txCache;
  
  /**
   * Changed only through setRegistered; the public methods assert it before acting.
   */
  private boolean m_registered;
  /**
   * Changed only by connect and disconnect, independently of the physical connection's own state.
   */
  private boolean m_connected;
	
  /**
   * constructs an instance.
   * @param physicalConnection
   * @param hubAddress
   * @param connectOperator
   */
	MultiplexedConnection(ITelegramConnection physicalConnection,
												HubAddress hubAddress, 
												IConnectOperator connectOperator) {
	
    Assert.evalAssertion(physicalConnection != null);
    Assert.evalAssertion(hubAddress != null);
		Assert.evalAssertion(connectOperator != null);
		
		m_physicalConnection = physicalConnection;
		m_hubAddress = hubAddress;
		m_connectOperator = connectOperator;
		
		m_telegramReceiveListener = new MyTelegramReceiveListener();
    m_telegramReceiveListenerSupport = new TelegramReceiveListenerSupport();
		m_telegramSendListener = new MyTelegramSendListener();
    m_telegramSendListenerSupport = new TelegramSendListenerSupport();
    m_errorListener = new MyErrorListener();
    m_errorListenerSupport = new ErrorListenerSupport();
    
    m_txCache = new Cache(CACHE_SIZE);
    
		m_registered = false;
		m_connected = false;
	}

  public void addTelegramListener(ITelegramListener telegramListener) {
  
	  Assert.evalAssertion(isRegistered());
		m_telegramReceiveListenerSupport.addListener(telegramListener);
  }

  public void removeTelegramListener(ITelegramListener telegramListener) {

	  Assert.evalAssertion(isRegistered());
    m_telegramReceiveListenerSupport.removeListener(telegramListener);
  }

  public void addTelegramSendListener(ITelegramSendListener telegramSendListener) {

	  Assert.evalAssertion(isRegistered());
    m_telegramSendListenerSupport.addListener(telegramSendListener);
  }

  public void removeTelegramSendListener(ITelegramSendListener telegramSendListener) {

	  Assert.evalAssertion(isRegistered());
    m_telegramSendListenerSupport.removeListener(telegramSendListener);
  }

  public void addTelegramConnectionListener(TelegramConnectionListener listener) {

	  Assert.evalAssertion(isRegistered());
    m_connectionListenerSupport.addListener(listener);
  }

  public void removeTelegramConnectionListener(TelegramConnectionListener listener) {

	  Assert.evalAssertion(isRegistered());
    m_connectionListenerSupport.removeListener(listener);
  }

  public void sendTelegram(Telegram telegram) throws IOException {

    CoLaTelegram telegramToSend = (CoLaTelegram) telegram;
	  Assert.evalAssertion(isRegistered());
	  Assert.evalAssertion(telegramToSend != null);
		// Only DataTelegrams can be re-addressed, so other telegram types are accepted only on the
		// root address.
		Assert.evalAssertion(m_hubAddress == HubAddress.ROOT_ADDRESS ||
												 telegramToSend instanceof DataTelegram);
    // Callers pass unaddressed telegrams; the hub address is added here.
    Assert.evalAssertion(telegramToSend.m_hubAddress == null);
    
		// While not connected, the telegram is dropped without an exception.
		if (this.isConnected()) {
			
			// On the root address the telegram goes out unchanged, without a hub address.
			if (m_hubAddress == HubAddress.ROOT_ADDRESS) {
				
				m_physicalConnection.sendTelegram(telegramToSend);
			}
			else {
			  
			  DataTelegram converted;

			  // Only requests without payload are looked up in m_txCache, keyed by the original
			  // telegram object.
			  if ( ((DataTelegram)telegramToSend).m_data == null) {

			    if (!m_txCache.containsKey(telegramToSend)) {
			  
			      // no hit=>we need a fresh instance 
			      converted = new DataTelegram((DataTelegram)telegramToSend, m_hubAddress);
			      Assert.evalAssertion(m_txCache.put(telegramToSend, converted) != converted);
			    }
			    else {

			      // it's a hit => we return the cached instance
			      converted = (DataTelegram)m_txCache.get(telegramToSend);
			    }
			  }
			  else {
			    
			    // there are data in the source => we can't cache
	        converted = new DataTelegram((DataTelegram)telegramToSend, m_hubAddress);
			  }
        // Logged after conversion, so the message shows the hub address.
        if (LOG.isLoggable(Level.INFO))
          LOG.log(Level.INFO, "Sending: " + converted);
				m_physicalConnection.sendTelegram(converted);
			}
		}
  }
  
  public void addErrorListener(IErrorListener errorListener) {
    
	  Assert.evalAssertion(isRegistered());
    m_errorListenerSupport.addListener(errorListener);
  }
  
  public void removeErrorListener(IErrorListener errorListener) {
    
	  Assert.evalAssertion(isRegistered());
    m_errorListenerSupport.removeListener(errorListener);
  }
  
  /**
   * The operator is asked first, and the listeners are attached before m_connected turns true. If
   * requestConnect throws, nothing is attached and the flag stays false.
   */
  public void connect() throws IOException {
   
	  Assert.evalAssertion(isRegistered());
		m_connectOperator.requestConnect();
		m_physicalConnection.addTelegramListener(m_telegramReceiveListener);
		m_physicalConnection.addTelegramSendListener(m_telegramSendListener);
		m_physicalConnection.addErrorListener(m_errorListener);
		m_connected = true;
  }

  public void disconnect() throws IOException {
   
	  Assert.evalAssertion(isRegistered());
		// Clearing the flag first makes the receive and error listeners ignore anything still
		// arriving while they are being removed.
		m_connected = false;
		m_physicalConnection.removeErrorListener(m_errorListener);
		m_physicalConnection.removeTelegramSendListener(m_telegramSendListener);
		m_physicalConnection.removeTelegramListener(m_telegramReceiveListener);
		m_connectOperator.requestDisconnect();
  }

  public boolean isConnected() {
   
    return m_connected;
  }
 
  ITelegramConnection getPhysicalConnection() {
		
	  return m_physicalConnection;
	}
  
  boolean isRegistered() {
		
		return m_registered;
	}
	
	/**
	 * Registration may only change while disconnected.
	 */
	void setRegistered(boolean value) {
		
	  Assert.evalAssertion(!isConnected());
		m_registered = value;
	}

  final private class MyTelegramReceiveListener implements ITelegramListener {

    public void onReceive(Telegram telegram) {

      CoLaTelegram newTelegramAvailable = telegram.toCola();
								
      // Accepts a telegram addressed to this hub, or an unaddressed one when this instance is the
      // root. For a non-root instance, unaddressed telegrams belong to the root and are skipped.
      if (isConnected() && 
      		((newTelegramAvailable.m_hubAddress != null && newTelegramAvailable.m_hubAddress.equals(m_hubAddress)) ||
         (newTelegramAvailable.m_hubAddress == null && m_hubAddress.equals(HubAddress.ROOT_ADDRESS)) ) 
         ) {
      
        if (LOG.isLoggable(Level.FINE))
          LOG.log(Level.FINE, "Received: " + newTelegramAvailable);
        m_telegramReceiveListenerSupport.onReceive(newTelegramAvailable);
        m_connectionListenerSupport.receivingTelegram(newTelegramAvailable);
	    }
  	}
  }
  
  final private class MyTelegramSendListener implements ITelegramSendListener {

		public void onSend(Telegram telegramSent) {
			
      CoLaTelegram sentTelegram = telegramSent.toCola();
      CoLaTelegram telegram;
			// Uses the same address test as the receive filter, but a sent telegram addressed to
			// this hub is reported as a copy without the address, matching the form that was
			// passed to sendTelegram.
			if (sentTelegram.m_hubAddress != null && sentTelegram.m_hubAddress.equals(m_hubAddress)) {
				
				// create a copy with address information removed
				telegram = convertTelegram(sentTelegram, null);
			}
			else if (sentTelegram.m_hubAddress == null && m_hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
				
				// the copy is identical to the original
				telegram = sentTelegram;
			}
			else {
				
				telegram = null;
			}
			if (telegram != null) {
				
        if (LOG.isLoggable(Level.FINE))
          LOG.log(Level.FINE, "Sent: " + telegram);
				m_telegramSendListenerSupport.onSend(telegram);
				m_connectionListenerSupport.sendingTelegram(telegram);
			}
		}
  }

  final private class MyErrorListener implements IErrorListener {
    
    public void onError(String code, Throwable throwable) {
  
      // Errors from the physical connection reach this instance's listeners only while it is
      // connected.
      if (isConnected())
        m_errorListenerSupport.onError(code, throwable);
    }
  }
  
	/**
	 * Copies a data or error telegram with newAddress; any other type fails the assertion and
	 * yields null.
	 */
	private static CoLaTelegram convertTelegram(CoLaTelegram original, HubAddress newAddress) {
		
		CoLaTelegram result;
		if (original instanceof DataTelegram) {
			
			result = new DataTelegram( (DataTelegram) original, newAddress);
		}
		else if (original instanceof ErrorTelegram) {
			
			result = new ErrorTelegram( (ErrorTelegram) original, newAddress);
		}
		else {
			
			result = null;
			Assert.evalAssertion(false, "Unknown telegram type.");
		}
		return result;
	}
}
