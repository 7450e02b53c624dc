/*
 * Receives frames from a device over a BlobClient connection, decodes them into an IData and
 * pushes each result to registered AbstractDataListener instances. startListening builds and
 * connects the client and attaches an SVSBlobListener that calls back into receiveBlob;
 * stopListening detaches both listeners and disconnects. Each blob splits into a metadata segment
 * (index 0, XML text) and a binary segment (index 1). The XML is parsed into a new IBlobData only
 * for the first blob or when the segment's change counter moves. Later blobs take their data from
 * that same parser and refresh only the binary channels. Blob counts and processing-time sums are
 * kept until reset.
 */
package de.galrivio.svs.api.internal;

import de.galrivio.sopas.communication.blob.BlobClient;
import de.galrivio.sopas.communication.blob.BlobClientConfig;
import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.internal.ag.CartesianData;
import de.galrivio.svs.api.internal.ag.Polar2DData;
import de.galrivio.svs.api.internal.blobformat.BlobDataAG;
import de.galrivio.svs.api.internal.blobformat.BlobDataCX;
import de.galrivio.svs.api.internal.blobformat.BlobSegment;
import de.galrivio.svs.api.internal.blobformat.BlobSegmentParserException;
import de.galrivio.svs.api.internal.blobformat.CommonSegmentParser;
import de.galrivio.svs.api.internal.blobformat.IBlobData;
import de.galrivio.svs.api.internal.blobformat.IParsedSegments;
import de.galrivio.svs.api.internal.blobreceiver.IBlobReceiver;
import de.galrivio.svs.api.internal.connection.SVSBlobListener;
import de.galrivio.svs.api.internal.connection.SVSHeartBeatListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataReceiver implements IDataReceiver, IBlobReceiver {
	private static final Logger LOGGER = Logger.getLogger(DataReceiver.class.getName());
	
	/**
	 * Used when the single-argument constructor is given only an address.
	 */
	private static final int DEFAULT_TCP_PORT_BLOBSERVER = 2114;
	private static final String COMM_SERVER_VARIANT = "TCP";
	private static final int UDP_LOCAL_PORT = 2121;
	private static final int UDP_PEER_PORT = 2122;
	private static final int FRAGMENT_SIZE = 1024;
	private static final int BLOB_ID = 1;
	
	private String m_ipAddress;
	private int m_blobServerTcpPort;
	private BlobClient m_blobClient;
	private SVSBlobListener m_blobListener;
	private SVSHeartBeatListener m_heartBeatListener;
	/**
	 * Together with m_metaCounter, this decides whether handleBlob must rebuild m_blobData from
	 * the XML; it stays true after the first parsed blob, and reset does not clear it.
	 */
	private boolean m_firstBlobHandled = false;
	private IBlobData m_blobData;
	private ByteBuffer m_blob;
	private AtomicInteger m_numBlobsReceived = new AtomicInteger(0);
	private long m_sumBlobProcessTime;
	
	private IData m_data;
	private String m_lastMetaData;
	private List<AbstractDataListener> m_listeners = Collections.synchronizedList(new ArrayList<AbstractDataListener>());
	
	private boolean m_isListening = false;
	/**
	 * Last seen change counter from the metadata segment; it starts at 0, so a first blob whose
	 * counter is also 0 is still parsed because of m_firstBlobHandled.
	 */
	private long m_metaCounter = 0L;
	
	public DataReceiver(String ipAddress) {
		this(ipAddress, DEFAULT_TCP_PORT_BLOBSERVER);
	}
	
	public DataReceiver(String ipAddress, int blobServerTcpPort) {
		m_ipAddress = ipAddress;
		m_blobServerTcpPort = blobServerTcpPort;
	}
	
	@Override
	public void addListener(AbstractDataListener toAdd) {
		m_listeners.add(toAdd);
	}
	
	@Override
	public void removeListener(AbstractDataListener toRemove) {
		if(!m_listeners.remove(toRemove)) {
			LOGGER.warning("Could not remove listener, not in list");
		}
	}
		
	@Override
	public void startListening() {
		if (m_listeners.isEmpty()) {
			LOGGER.log(Level.WARNING, "No listener added. Assuming that listener is initialized from Matlab.");
		}
		LOGGER.log(Level.INFO, "Creating blob listener.");
		m_blobListener = new SVSBlobListener(this, false);
		LOGGER.log(Level.INFO, "Creating heart beat listener.");
		m_heartBeatListener = new SVSHeartBeatListener();
		BlobClientConfig l_config = new BlobClientConfig(COMM_SERVER_VARIANT, m_ipAddress, UDP_LOCAL_PORT, UDP_PEER_PORT, FRAGMENT_SIZE, m_blobServerTcpPort);
		LOGGER.log(Level.INFO, "Initializing blob client.");
		m_blobClient = new BlobClient(l_config);
		try {
			LOGGER.log(Level.INFO, "Connecting blob client.");
			m_blobClient.connect();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Connecting BLOB client failed. Reason: " + e.getMessage());
			return;
		}
		LOGGER.log(Level.INFO, "Adding heart beat listener.");
		m_blobClient.addHeartBeatListener(m_heartBeatListener);
		LOGGER.log(Level.INFO, "Adding blob listener.");
		m_blobClient.addBlobListener(m_blobListener);
		m_isListening  = true;
	}
	
	@Override
	public void stopListening() {
		if (m_blobClient != null) {
			if (m_blobListener != null) {
				LOGGER.log(Level.INFO, "Removing blob listener.");
				m_blobClient.removeBlobListener(m_blobListener);
				m_blobListener = null;				
			}
			if (m_heartBeatListener != null) {
				LOGGER.log(Level.INFO, "Removing heart beat listener.");
				m_blobClient.removeHeartBeatListener(m_heartBeatListener);
				m_heartBeatListener = null;
			}
			LOGGER.log(Level.INFO, "Terminating blob client.");
			try {
				m_blobClient.disconnect();
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Could not disconnect blob client");
				e.printStackTrace();
			}
			m_blobClient = null;
			LOGGER.log(Level.INFO, "Stopped listening.");
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up the stack can still see the
			// interrupt.
			Thread.currentThread().interrupt();
			LOGGER.log(Level.SEVERE, "Fail to wait for disconnect");
		}
		m_isListening = false;
	}
	
	@Override
	public boolean isListening() {
		return m_isListening;
	}

	@Override
	public void receiveBlob(ByteBuffer blob) throws Exception {
		if(blob != null)
			m_blob = blob;
		
		if(blob.hasRemaining()) {
			synchronized(this) {
				m_numBlobsReceived.incrementAndGet();
				handleBlob(blob);
			}		
		}else {
			LOGGER.log(Level.SEVERE, "Blob does not contain any data");
			throw new Exception("Blob does not contain any data");
		}				
	}
	
	@Override
	public void receiveBlob(ByteBuffer blob, long start) throws Exception {
		LOGGER.log(Level.INFO, "BLOB RECEIVED WITH STATISTICS");
		
		if(blob != null)
			m_blob = blob;
		
		if(blob.hasRemaining()) {
			synchronized(this) {		   		
				m_numBlobsReceived.incrementAndGet();
				handleBlob(blob);
				long stop = System.nanoTime();		
				m_sumBlobProcessTime += (stop - start);
				LOGGER.log(Level.INFO, "Blob processing duration:" + ((stop - start) / 1000000) + " ms");
			}		
		}else {
			LOGGER.log(Level.SEVERE, "Blob does not contain any data");
			throw new Exception("Blob does not contain any data");
		}				
	}
	
	/**
	 * Segment parser errors are logged and swallowed, so a malformed blob is counted but produces
	 * no listener call; any other exception propagates to receiveBlob's caller.
	 */
	private synchronized void handleBlob(ByteBuffer blob) throws Exception {
		LOGGER.fine("handleBlob start in thread: " + Thread.currentThread().getName());
		IParsedSegments segments = null;
		try {
			segments = new CommonSegmentParser(BLOB_ID).parse(blob);
			LOGGER.log(Level.FINEST, "Got segments");
			BlobSegment l_blobSegmentWithMetadata = segments.getBlobSegment(0);
			long metaChangeCounter = l_blobSegmentWithMetadata.getChangedCounter();
			boolean metaChanged = (m_metaCounter != metaChangeCounter);
			BlobSegment l_blobSegmentWithBinaryData = segments.getBlobSegment(1);
			// checkVersion advances the binary buffer's position past the header fields and
			// switches it to little-endian. The rewind below resets the position but keeps the
			// byte order, so extraction starts at offset 0 in little-endian.
			short l_version = checkVersion(l_blobSegmentWithBinaryData.getBlob());
			boolean containsDepthMap = containsDepthMap(l_blobSegmentWithMetadata);
			l_blobSegmentWithBinaryData.getBlob().rewind();
			// Example: change counters 7, 7, 8 across three blobs parse the XML on the first blob
			// (first one seen) and on the third (counter changed) only.
			boolean parseXML = (metaChanged || !m_firstBlobHandled);
			if (parseXML) {
				LOGGER.log(Level.FINE, "handleBlob(): metaChangeCounter = " + metaChangeCounter);
				m_firstBlobHandled = true;
				m_metaCounter = metaChangeCounter;
				
				// Version 1 picks the CX parser when the metadata mentions DataSetDepthMap;
				// version 2 and every other value use the AG parser.
				switch(l_version) {
					case 1:
						if(containsDepthMap)
							m_blobData = new BlobDataCX();
						else
							m_blobData = new BlobDataAG();
						break;
					case 2:
						m_blobData = new BlobDataAG();
						break;
					default:
						m_blobData = new BlobDataAG();
						break;
				}
				
				// Decodes the same segment again, after containsDepthMap already decoded it.
				m_lastMetaData = l_blobSegmentWithMetadata.decodeString();
				
				m_blobData.parse(m_lastMetaData);
				m_data = m_blobData.getData();
				((Data)m_data).setMetaDataParsed(true);
				((Data)m_data).setMetaData(m_lastMetaData);
				LOGGER.log(Level.FINEST, "Parsed the xml string");
			} else {
				// Keeps the parser chosen earlier; the false flag tells listeners that the
				// metadata string was not re-parsed for this frame.
				m_lastMetaData = l_blobSegmentWithMetadata.decodeString();
				m_data = m_blobData.getData();
				((Data)m_data).setMetaDataParsed(false);
				((Data)m_data).setMetaData(m_lastMetaData);
			}
			
			// Each present channel reads its values from the whole binary segment; the casts
			// assume the parser filled Data with these concrete classes.
			ByteBuffer wholeBinaryData = l_blobSegmentWithBinaryData.getBlob();

			if(m_data.getAvailableChannels().contains("DepthMap")) {
				((DepthMapData)m_data.getDepthMapData()).extractDataFromBinarySegment(wholeBinaryData, l_version);
				LOGGER.fine("Read blob with frameNumber: " + m_data.getDepthMapData().getFrameNumber());
			}
			
			if(m_data.getAvailableChannels().contains("Polar2D")) {
				((Polar2DData)m_data.getPolar2DData()).extractDataFromBinarySegment(wholeBinaryData);
			}
			
			if(m_data.getAvailableChannels().contains("Cartesian")) {
				((CartesianData)m_data.getCartesianData()).extractDataFromBinarySegment(wholeBinaryData);
			}
			LOGGER.log(Level.FINEST, "extracted binary data");

			// Listeners run on the receiving thread while the lock is held, so a slow listener
			// delays the next blob.
			for (AbstractDataListener hl : m_listeners) {
				LOGGER.log(Level.FINE,"Notified a listener");
				hl.handleIncomingData(m_data);
			}				
		} catch (BlobSegmentParserException e) {
			LOGGER.log(Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
		} 
	}
	
	private boolean containsDepthMap(BlobSegment blobSegmentWithMetadata)
			throws BlobSegmentParserException {
		try {
			// Check if the xml metadata contains the tag "DataSetDepthMap"
			String xmlMetadata = blobSegmentWithMetadata.decodeString();
			// A plain substring test on the whole XML text, not an element lookup.
			return xmlMetadata.contains("DataSetDepthMap");
		} catch (BlobSegmentParserException e) {
			e.printStackTrace();
			throw e;
		}		
	}

	/**
	 * Reads a 4-byte header-size field in the buffer's current order, then an 8-byte timestamp and
	 * a 2-byte version in little-endian. Example: bytes 02 00 at offset 12 give version 2.
	 */
	private short checkVersion(ByteBuffer binarySegment) {
		// Size of header info
		binarySegment.getInt();
		// time stamp
		binarySegment.order(ByteOrder.LITTLE_ENDIAN).getLong();
		short version = binarySegment.getShort();
		return version;
	}

	@Override
	public ByteBuffer getLastBlob() {
		return m_blob;
	}

	@Override
	public void reset() {
		// Clears the statistics and the last blob and resets each listener, but keeps the chosen
		// parser and metadata counter, so the next blob is re-parsed only if its counter differs.
		m_blob = null;
		m_numBlobsReceived.set(0);
		m_sumBlobProcessTime = 0;
		for(AbstractDataListener hl : m_listeners) {
			hl.reset();
		}
	}

	@Override
	public long getNumBlobsReceived() {
		return m_numBlobsReceived.longValue();
	}

	@Override
	public double getMeanBlobProcessTime() {
		// Example: three timed blobs of 4, 6 and 8 ms sum to 18,000,000 ns, giving 6,000,000 ns.
		// The result is in nanoseconds, and -1.0 marks that nothing was received. Blobs from the
		// one-argument receiveBlob raise the divisor without adding time.
		if(m_numBlobsReceived.intValue() > 0)
			return (double)m_sumBlobProcessTime/(double)m_numBlobsReceived.intValue();
		else
			return -1.0;
	}
}
