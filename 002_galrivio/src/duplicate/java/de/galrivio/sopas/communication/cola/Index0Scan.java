/*
 * Probes one device by connecting, sending a read request for index 0 and waiting a fixed time for
 * the inner listener to record a matching reply. The result maps to a ScanResult code: 0 when the
 * reply came, 1 when it did not, and 2 when any exception was thrown.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that implements the default scanning procedure. 
 * 
 */
class Index0Scan implements IScanProcedure {

  private static final Logger LOG = Logger.getLogger(Index0Scan.class.getName());
  
  /**
   * One request instance is reused by every scan; its RI command with index 0 is what the RA,
   * index 0 answer checked in MyTelegramListener replies to.
   */
  private static final CoLaTelegram TX_TELEGRAM =
			new DataTelegram(Command.RI, 0, null);
	/**
	 * Wait in milliseconds when connectInfo has no CONNECT_TIMEOUT entry.
	 */
	private static final long DEFAULT_SCAN_TIMEOUT = 1000;
  
	private final IInternalConnectionFactory m_connectionFactory;
	
	/**
   * Constructor for {@link Index0Scan}.
   * 
   * @param connectionFactory
   */
	Index0Scan(IInternalConnectionFactory connectionFactory) {
		
		m_connectionFactory = connectionFactory;
	}
	
	public ScanResult scan(ConnectInfo connectInfo) {
		
		ITelegramConnection physicalConnection = m_connectionFactory.createTelegramConnection(connectInfo);
		Assert.evalAssertion(physicalConnection != null);
		// The connection must start unconnected because scan connects it and disconnects it
		// itself.
		Assert.evalAssertion(!physicalConnection.isConnected());
		
		MyTelegramListener myTelegramListener = new MyTelegramListener();
		
		try {
			LOG.log(Level.FINE, "Sending scan telegram to commInfo " + connectInfo);
			
			physicalConnection.connect();
			// The listener is attached before the request goes out, so a fast reply cannot arrive
			// unobserved.
			physicalConnection.addTelegramListener(myTelegramListener);
			physicalConnection.sendTelegram(TX_TELEGRAM);
			
			// CONNECT_TIMEOUT must be a decimal string: "500" gives a 500 ms wait. A non-numeric
			// value throws NumberFormatException, which ends in the generic catch with code 2.
			long timeout = connectInfo.containsKey("CONNECT_TIMEOUT") ?
					Integer.parseInt((String)connectInfo.get("CONNECT_TIMEOUT")) : 
						DEFAULT_SCAN_TIMEOUT;
			// The whole timeout is waited even when the reply arrives early.
			Thread.sleep(timeout);
			physicalConnection.removeTelegramListener(myTelegramListener);
			if ( myTelegramListener.hasReceivedResponse()) {
			  
	      LOG.log(Level.FINE, "Device found for scanInfo " + connectInfo);
			  return new ScanResult(connectInfo, 0);
			}
			else {
			  
	      LOG.log(Level.FINE, "No device found for scanInfo " + connectInfo);
				return new ScanResult(connectInfo, 1);
			}
		} 
		catch (IOException e) {
			
			LOG.log(Level.FINE, "IOException: " + e + "for scanInfo " + connectInfo);
			return new ScanResult(connectInfo, 2);
		} 
		catch (Exception e) {
      LOG.log(Level.SEVERE, "Exception: " + e + "for scanInfo " + connectInfo);
			return new ScanResult(connectInfo, 2);
    } 
		finally {
			
			// Runs for every outcome, so no probe connection outlives the call.
			Safely.disconnect(physicalConnection);
		}
	}
  
	protected final static class MyTelegramListener implements ITelegramListener {
		
		private boolean receivedResponse;
		
		private MyTelegramListener() {
			
			reset();
		}

    public void onReceive(CoLaTelegram newTelegramAvailable) {
			
      // Only an RA telegram whose sopasIndex is 0 sets the flag; any other reply leaves it
      // unchanged.
      if (newTelegramAvailable.command == Command.RA) {
      	int index = ((DataTelegram) newTelegramAvailable).sopasIndex;
      	if (index == 0) {
      		
        	receivedResponse = true;
      	}
      }
    }
    
    void reset() {
    	
    	receivedResponse = false;
    }
    
    boolean hasReceivedResponse() {
    	
    	return receivedResponse;
    }
  }
}
