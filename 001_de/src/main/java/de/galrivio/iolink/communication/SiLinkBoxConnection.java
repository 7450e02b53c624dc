/*
 * Connects to an IO-Link device through a box found by D2XX serial number, and turns reads,
 * writes, process data and events into frame-handler calls. The constructor only looks up the
 * driver. open() opens the driver and builds a frame handler sized from parameters read from the
 * device, and close() detaches and drops that handler. Communication listeners are wrapped as
 * driver listeners and kept in a map, so the same wrapper can be removed later. The inner listener
 * gets the frame handler's callbacks, copies process input to the connection listener, and turns
 * diagnosis bytes into EventInfo objects. read, write and the process-data methods use
 * m_frameHandler without a null check, so they need open() first.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.common.EventInstance;
import de.galrivio.iolink.communication.common.EventMode;
import de.galrivio.iolink.communication.common.EventType;
import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.D2xxDriver;
import de.galrivio.iolink.communication.silink.driver.D2xxIdentifier;
import de.galrivio.iolink.communication.silink.driver.DriverException;
import de.galrivio.iolink.communication.silink.driver.DriverFactory;
import de.galrivio.iolink.communication.silink.driver.IDriver;
import de.galrivio.iolink.communication.silink.driver.IDriverCommunicationListener;
import de.galrivio.iolink.communication.silink.framehandler.FrameHandlerException;
import de.galrivio.iolink.communication.silink.framehandler.FrameHandlerFactory;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandler;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandlerListener;

import java.io.IOException;
import java.text.MessageFormat;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SiLinkBoxConnection implements IIoLinkConnection {
	
	/**
	 * Builds one SILINK_BOX connection id per serial number reported by
	 * D2xxIdentifier.findD2xxBoxes(), in that order; if no boxes are found, the list is empty.
	 */
	public static List<ConnectionId> findConnectionIds() {
		List<ConnectionId> l_connectionIds = new ArrayList<ConnectionId>();
		for (String l_serialNumber : D2xxIdentifier.findD2xxBoxes()) {
			l_connectionIds.add(new ConnectionId(ConnectionType.SILINK_BOX, l_serialNumber));
		}
		return l_connectionIds;
	}
	
    private static final Logger LOG = Logger.getLogger(SiLinkBoxConnection.class.getName());
    
    private final ConnectionId m_connectionId;
    private final IDriver m_driver;

    /**
     * A single instance, so close() removes exactly the object that open() registered.
     */
    private final MyFrameHandlerListener m_frameHandlerListener;

    /**
     * Null before open() and after close(); only open() assigns it.
     */
    private IFrameHandler m_frameHandler;
    private IIoLinkConnectionListener m_connectionListener;
    /**
     * Cycle delay in milliseconds, kept here so that a value set while the connection is closed is
     * applied when open() creates the frame handler; defaults to 100.
     */
    private int m_pollDelay = 100;
    private String m_boxVersion;
    /** The driver listener registered for each communication listener. */
    private final Map<IIoLinkCommunicationListener, IDriverCommunicationListener> m_communicationListeners =
            new HashMap<IIoLinkCommunicationListener, IDriverCommunicationListener>();
	
	/**
	 * Only resolves the driver for the connection string; no device traffic happens until open().
	 */
	public SiLinkBoxConnection(ConnectionId connectionId,
			String boxVersion) {
		m_connectionId = connectionId;
		m_boxVersion = boxVersion;
        D2xxIdentifier l_d2xxIdentifier = new D2xxIdentifier(connectionId.getConnectionString());
        m_driver = DriverFactory.getInstance().getD2xxDriver(l_d2xxIdentifier);
        m_frameHandlerListener = new MyFrameHandlerListener();
	}

    /**
     * The listener is told of the data the driver exchanges with the box.
     */
    @Override
    public synchronized void addCommunicationListener(final IIoLinkCommunicationListener listener) {
        // Adding the same listener twice does nothing, so the driver holds at most one adapter per
        // listener.
        if (!m_communicationListeners.containsKey(listener)) {
            // The adapter forwards both received and sent traffic unchanged to the caller's
            // listener.
            IDriverCommunicationListener l_adapter = new IDriverCommunicationListener() {
                @Override
                public void dataReceived(ContentType ct, ByteBuffer data) {
                    listener.dataReceived(ct, data);
                }

                @Override
                public void dataSent(ContentType ct, ByteBuffer data) {
                    listener.dataSent(ct, data);
                }
            };
            m_communicationListeners.put(listener, l_adapter);
            m_driver.addCommunicationListener(l_adapter);
        }
    }

    @Override
    public synchronized boolean removeCommunicationListener(IIoLinkCommunicationListener listener) {
        IDriverCommunicationListener l_adapter = m_communicationListeners.remove(listener);
        // Removing the map entry first means that a listener that was never added returns false
        // without touching the driver; otherwise the driver's answer decides the result.
        return l_adapter != null && m_driver.removeCommunicationListener(l_adapter);
    }

    @Override
    public String getBoxVersion() {
        return m_boxVersion;
    }

    @Override
    public ConnectionId getConnectionId() {
        return m_connectionId;
    }

    @Override
    public void checkConnection() throws IOException {
    	// read must give back a correct answer in case of a real connection
		if (!isDeviceConnected()) {
			LOG.warning("Sensor was disconnected from Box.");
			throw new IOException("Disconnected!");
		}
	}


    @Override
    public void open() throws IOException {
        // Each of the three checked failures is wrapped in an IOException, so callers handle one
        // exception type.
        try {
            m_driver.open();

            // The driver must already be open, because building the frame handler reads parameters
            // from the device.
            m_frameHandler = createFrameHandler(m_driver);
            m_frameHandler.setCycleDelay(m_pollDelay);
            // Registers the inner listener so that cycle, process-data and event callbacks reach
            // this connection.
            m_frameHandler.addListener(m_frameHandlerListener);
        } catch (DriverException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Skipped when open() failed before the handler existed, so close() still closes the
            // driver.
            if (m_frameHandler != null) {
                m_frameHandler.removeListener(m_frameHandlerListener);
                m_frameHandler = null;
            }

            m_driver.close();
        } catch (DriverException e) {
            throw new IOException(e);
        }
    }

    @Override
    public byte[] read(int index, int subIndex) throws IoLinkError, IOException, InterruptedException {
        // The request carries service 9 and the index; the service code of the reply decides the
        // outcome below.
        ServicePDU l_request = new ServicePDU(9, index, 0);

        try {
            ServicePDU l_response = m_frameHandler.transferSPDU(l_request);
            // 13 returns the payload, 12 turns the first two data bytes into an IoLinkError, and
            // any other code becomes IOL_READ_INVALID_SERVICE_RESPONSE.
            switch (l_response.getService()) {
            case 13: // read response
                return l_response.getDataBytes();
                
            case 12: // read error response
	            byte[] l_dataBytes = l_response.getDataBytes();
	            String l_msg = MessageFormat.format("Error reading index {0} subindex {1} from device.", index, subIndex);
	            // Reads bytes 0 and 1 of the error response and passes them to IoLinkError as its
	            // two byte arguments.
	            throw new IoLinkError(l_msg, l_dataBytes[0], l_dataBytes[1]);
            	
            default:
            	throw new IoLinkError(NapiError.IOL_READ_INVALID_SERVICE_RESPONSE);
            }
            
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(int index, int subIndex, byte[] data) throws IoLinkError, IOException, InterruptedException {
        try {
            // Same pattern as read(): service 1 carries the payload, 5 means success, 4 carries
            // two error bytes, and anything else becomes IOL_WRITE_INVALID_SERVICE_RESPONSE.
            ServicePDU l_request = new ServicePDU(1, index, 0, data);
            ServicePDU l_response = m_frameHandler.transferSPDU(l_request);
            switch (l_response.getService()) {
            case 5: // write response
            	return;

            case 4: // write error response
	            byte[] l_dataBytes = l_response.getDataBytes();
	            String l_msg = MessageFormat.format("Error writing index {0} subindex {1} to device.", index, subIndex);
	            throw new IoLinkError(l_msg, l_dataBytes[0], l_dataBytes[1]);
            	
            default:
            	throw new IoLinkError(NapiError.IOL_WRITE_INVALID_SERVICE_RESPONSE);
            }
        } catch (FrameHandlerException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean isProcessDataEnabled() {
        // Process data counts as enabled exactly while the frame handler's cycle is running.
        return m_frameHandler.isCycleRunning();
    }

    @Override
    public void setProcessDataEnabled(boolean enabled) {
        // When the state already matches, no call reaches the frame handler.
        if (enabled == isProcessDataEnabled()) {
            return;
        }

        try {
            if (enabled) {
                m_frameHandler.startCycle();
            } else {
                m_frameHandler.stopCycle();
            }
        } catch (FrameHandlerException e) {
            // A failure to start or stop the cycle is logged at FINE and not rethrown; callers can
            // check isProcessDataEnabled() afterwards to see the real state.
            LOG.log(Level.FINE, "Waiting for cycle worker to join was interrupted.", e);
        }
    }

    @Override
    public int getProcessDataPollDelay() {
        return m_frameHandler.getCycleDelay();
    }

    @Override 
    public void setProcessDataPollDelay(int delayInMillis) {
        // Stores the value first so that a later open() uses it, then applies it to the current
        // handler if there is one. The local copy keeps the null check and the call on the same
        // object, even if close() clears the field in between.
        m_pollDelay = delayInMillis;
        IFrameHandler l_fh = m_frameHandler;
        if (l_fh != null) {
            l_fh.setCycleDelay(delayInMillis);
        }
    }

    @Override
	public boolean isDeviceConnected() {
		try {
			// Any exception from the probe read, including IoLinkError and InterruptedException,
			// makes the result false.
			read(0, 0);
			return true;
		} catch (Exception e) {// ignore any exception
			return false;
		}
	}

    @Override
    public void setListener(IIoLinkConnectionListener listener) {
        m_connectionListener = listener;
    }

    @Override
    public IIoLinkConnectionListener getListener() {
        return m_connectionListener;
    }


    /**
     * Null until open() succeeds and again after close().
     */
    public IFrameHandler getFrameHandler() {
        return m_frameHandler;
    }


    // Driver stats
    public void setStatsEnabled(boolean enabled) {
        // Stats exist only on D2xxDriver; with any other driver the two mutators throw, while
        // getStats() returns a placeholder text.
        if (m_driver instanceof D2xxDriver) {
            ((D2xxDriver) m_driver).getStats().setEnabled(enabled);
        } else {
            throw new UnsupportedOperationException("current driver doesn't support stats.");
        }
    }

    public void resetStats() {
        if (m_driver instanceof D2xxDriver) {
            ((D2xxDriver) m_driver).getStats().reset();
        } else {
            throw new UnsupportedOperationException("current driver doesn't support stats.");
        }
    }

    public String getStats() {
        if (m_driver instanceof D2xxDriver) {
            return ((D2xxDriver) m_driver).getStats().toString();
        } else {
            return "No stats.";
        }
    }

    private IFrameHandler createFrameHandler(IDriver driver)
            throws DriverException, InterruptedException, FrameHandlerException {
        // First builds a provisional handler with process-in and process-out sizes of zero, used
        // only to read and write device parameters.
        FrameHandlerFactory l_fhf = FrameHandlerFactory.getInstance();

        /* first check connection and get frame handler parameters */
        IFrameHandler l_fh0 = l_fhf.getFrameHandler(driver, 0, 0);
        // Resets port 1 on the driver before the parameter reads.
        driver.resetPort(1);
        byte[] l_parameters = new byte[7];
        // Reads parameters 0 to 6 in order into a seven-byte array.
        for (byte i = 0; i < l_parameters.length; i++) {
            l_parameters[i] = l_fh0.readParameter(i);
        }
        
        // Parameters 5 and 6 give the process-in and process-out frame sizes, masked to 0..255;
        // for example, the signed byte -2 (0xFE) becomes 254.
        int l_pInFrameSize  = 0xFF & l_parameters[5];
        int l_pOutFrameSize = 0xFF & l_parameters[6];

        /* create frame handler with real pdi and pdo */
        IFrameHandler l_frameHandler = l_fhf.getFrameHandler(driver, l_pInFrameSize, l_pOutFrameSize);

        /* write parameter 0 */
        l_fh0.writeParameter((byte) 0, (byte) 0x99);
        // After the real handler exists, the provisional one writes 0x99 to parameter 0; only the
        // real handler is returned.
        return l_frameHandler;
    }

    /**
     * Runs on the frame handler's callbacks and reads the outer m_frameHandler and
     * m_connectionListener fields, which can change at any time.
     */
    private class MyFrameHandlerListener implements IFrameHandlerListener {

        @Override
        public void onCycleStateChanged() {

        }

        /**
         * One 256-byte buffer reused for every process-in copy; the listener receives this same
         * array with the valid length, and the next cycle overwrites it.
         */
        private final byte[] m_processDataBuffer = new byte[256];

        @Override
        public void onNewProcessIn() {
            // Local snapshots keep the null check meaningful when close() or setListener() change
            // the fields during the callback.
            final IFrameHandler l_frameHandler = m_frameHandler;
            final IIoLinkConnectionListener l_listener = m_connectionListener;

            if (l_frameHandler != null && l_listener != null) {
                try {
                    final int l_processInLength = m_frameHandler.getProcessInLength();
                    m_frameHandler.getProcessIn(m_processDataBuffer);

					// Delivery is suppressed while the last diagnosis status had bit 0x40 set; the
					// data is still read from the handler.
					if (m_processDataValid) {
						l_listener.onProcessData(m_processDataBuffer, l_processInLength);
	                }
                } catch (FrameHandlerException e) {
                    LOG.log(Level.WARNING, "Error obtaining process data", e);
                }
            }
        }

        /**
         * Makes overlapping event triggers return early; cleared in finally, even when handling
         * throws.
         */
        private volatile boolean m_handlingEvent = false;
        /**
         * Written by handleEvent() and read in onNewProcessIn(); starts true, so data flows before
         * any diagnosis has been read.
         */
        private boolean m_processDataValid = true;

        @Override
        public synchronized void onEventAvailable() {
            // The method is synchronized, so a trigger from another thread waits for the lock and
            // then finds the flag cleared; the check therefore only stops re-entry from the same
            // thread during handling.
            if (m_handlingEvent) {
                // ignore a second trigger while an event is being handled
                return;
            } else {
                m_handlingEvent = true;
            }

            // Frame-handler failures and interrupts are printed and not passed back to the caller.
            try {
                handleEvent();
            } catch (FrameHandlerException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                m_handlingEvent = false;
            }
        }

        /**
         * Reads the status byte at diagnosis offset 0, decodes it in either detailed or summary
         * mode, and reports the results to the connection listener.
         */
        private void handleEvent() throws FrameHandlerException, InterruptedException {
			final IIoLinkConnectionListener l_listener = m_connectionListener;

			byte l_eventStatus = m_frameHandler.readDiagnosis((byte) 0)[0];

			try {
				// Bit 0x80 chooses detailed mode; bit 0x40 marks process data invalid and is
				// stored before any event is reported.
				boolean l_eventWithDetails = ((l_eventStatus & 0x80) != 0);
				boolean l_pdInvalid = ((l_eventStatus & 0x40) != 0);
				m_processDataValid = !l_pdInvalid;

				if (l_eventWithDetails) {
					// In detailed mode, bits 0 to 4 each flag one slot of three diagnosis bytes:
					// qualifier, code high byte and code low byte.
					for (int i = 0; i < 5; i++) {
						boolean l_eventAvailable = (l_eventStatus & (1 << i)) != 0;
						if (l_eventAvailable) {
							// Slot i starts at offset 1 + 3i; for example, i = 2 reads offsets 7,
							// 8 and 9.
							byte l_readOffset = (byte) (1 + (i * 3));

							byte l_eventQualifier = m_frameHandler.readDiagnosis(l_readOffset++)[0];

							byte l_eventCodeH = m_frameHandler.readDiagnosis(l_readOffset++)[0];
							byte l_eventCodeL = m_frameHandler.readDiagnosis(l_readOffset++)[0];
							// Masking stops sign extension; a high byte of 0x12 and a low byte of
							// 0x34 give 0x1234, and 0xFF, 0xFF gives 65535 rather than a negative
							// value.
							int l_eventCode = ((l_eventCodeH & 0xFF) << 8) | (l_eventCodeL & 0xFF);

							EventInfo l_eventInfo = new EventInfo(l_eventQualifier, l_eventCode);
							l_listener.onEvent(l_eventInfo);
						}
					}
				} else {
					boolean l_communicationError = ((l_eventStatus & 0x10) != 0);
					boolean l_deviceError = ((l_eventStatus & 0x08) != 0);
					boolean l_parameterError = ((l_eventStatus & 0x04) != 0);
					boolean l_deviceWarning = ((l_eventStatus & 0x02) != 0);
					boolean l_deviceMessage = ((l_eventStatus & 0x01) != 0);

					// In summary mode, the low five status bits themselves become the event code.
					byte l_eventCode = (byte) (l_eventStatus & 0x1F);
					EventInfo l_eventInfo = null;

					// Only one event is raised, checked in the order 0x01, 0x08, 0x04, 0x02, 0x10.
					// For example, status 0x0A sets 0x08 and 0x02 and yields a single ERROR event
					// with code 0x0A. Only 0x10 uses instance UNKNOWN; the others use APPLICATION.
					if (l_deviceMessage) {
						l_eventInfo = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.INFORMATION,
								EventInstance.APPLICATION, l_eventCode);
					} else if (l_deviceError) {
						l_eventInfo = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR,
								EventInstance.APPLICATION, l_eventCode);
					} else if (l_parameterError) {
						l_eventInfo = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR,
								EventInstance.APPLICATION, l_eventCode);
					} else if (l_deviceWarning) {
						l_eventInfo = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.WARNING,
								EventInstance.APPLICATION, l_eventCode);
					} else if (l_communicationError) {
						l_eventInfo = new EventInfo(EventMode.EVENT_SINGLE_SHOT, EventType.ERROR, EventInstance.UNKNOWN,
								l_eventCode);
					}

					// A status with none of the five low bits set raises no event.
					if (l_eventInfo != null) {

						l_listener.onEvent(l_eventInfo);
					}
				}
			} finally {
				// Writes the status byte read at the start back to offset 0, whether decoding and
				// the listener calls succeed or throw.
				m_frameHandler.writeDiagnosis((byte) 0, l_eventStatus);
			}
		}
    }
}
