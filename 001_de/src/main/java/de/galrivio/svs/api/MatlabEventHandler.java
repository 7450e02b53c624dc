package de.galrivio.svs.api;

import java.util.EventListener;
import java.util.EventObject;
import java.util.logging.Logger;

/**
 * Matlab event handler. 
 */
public class MatlabEventHandler {
	
	private final static Logger LOGGER = Logger.getLogger(MatlabEventHandler.class.getName());
	
	/**
	 * Matlab event listener.
	 */
	public interface IMatlabEventListener extends EventListener {
		void triggerEvent(MatlabEvent evt);
	}

	public class MatlabEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		MatlabEvent(Object source, IData data) {
			super(source);
			m_data = data;
		}
		
		public IData m_data = null;
	}
	
	public IMatlabEventListener meListener;
	public AbstractDataListener adListener;
	private IDataReceiver m_mdReceiver;
	private IData m_data;
	
	
	/**
	 * Creates a MatlabEventHandler.
	 * @param ipAddress IP address to connect to
	 * @param blobServerTcpPort blob server TCP port
	 */
	public MatlabEventHandler(String ipAddress, int blobServerTcpPort) {
		// The receiver is created here, but listening only starts once addListener is called.
		m_mdReceiver = DataReceiverFactory.obtainDataReceiver(ipAddress, blobServerTcpPort);
	}

	public void addListener(IMatlabEventListener listener) {
		// Only one Matlab listener is kept, and adding another replaces the previous one. The
		// internal listener is registered on the receiver once, and each call starts listening again.
		this.meListener = listener;
		LOGGER.info("Listener has been added.");
		
		// internal listener on the data receiver that forwards data to the Matlab listener
		if (adListener == null) {
		adListener = new AbstractDataListener() {
			int m_dataCount = 0;
			IData m_lastData = null;
			
			public void reset() {
				m_dataCount = 0;
				m_lastData = null;
			}

			public void handleIncomingData(IData data) {
				LOGGER.info("handleIncomingData");
				m_lastData = data;
				m_data = data;
				m_dataCount++;
				// Each packet is counted and stored before it is forwarded to the Matlab listener.
				trigger(data);
			}
				
			public int getDataCount() {
				return m_dataCount;
			}

			public IData getData() {
				return m_lastData;
			}

		};
		
		m_mdReceiver.addListener(adListener);
		}
		
		// Begin receiving
		m_mdReceiver.startListening();
		LOGGER.info("Listening has been started.");
	}

	public void removeListener(IMatlabEventListener listener) {
		LOGGER.info("Listener will be removed.");
		if(meListener!=null)
		{
			meListener = null;
		}
		// Only listening is stopped here. The internal adListener stays registered on the
		// receiver.
		m_mdReceiver.stopListening();
		LOGGER.info("Listening has been stopped");
	}

	/**
	 * Notifies the Matlab listener of received data.
	 * @param blob received data
	 */
	public void trigger(IData blob) {
		// A new MatlabEvent, with this handler as its source, is created for every packet.
		meListener.triggerEvent(new MatlabEvent(this, blob));
		LOGGER.info("Listener have been notified");
	}
	
	public IData getData() {
		return m_data;
	}
}
