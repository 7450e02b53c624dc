/*
 * Forwards each blob from the communication layer to an IBlobReceiver as a java.nio.ByteBuffer
 * that wraps a fresh byte copy. The statistics flag fixed in the constructor decides two things:
 * whether blobs are counted, and which receiveBlob overload is used (with or without a receive
 * timestamp). Exceptions thrown by the receiver are logged and swallowed, so they never reach the
 * caller of onReceive.
 */
package de.galrivio.svs.api.internal.connection;

import de.galrivio.sopas.communication.blob.IBlobListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.svs.api.internal.blobreceiver.IBlobReceiver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSBlobListener implements IBlobListener {

	private static final Logger LOGGER = Logger.getLogger(SVSBlobListener.class.getName());

	private final IBlobReceiver m_blobReceiver;

	/**
	 * Blob count while statistics are on; it starts at -1 when statistics are off and stays there,
	 * since only the statistics branch increments it.
	 */
	private int m_numListenedBlobs;
	private boolean m_doStatistics;

	/**
	 * Constructor
	 * 
	 * @param blobReceiver
	 */
	public SVSBlobListener( IBlobReceiver blobReceiver, boolean doStatistics) {
		LOGGER.log(Level.INFO, "BlobListener has been created.");

		m_blobReceiver = blobReceiver;

		m_doStatistics = doStatistics;
		if (doStatistics) {
			m_numListenedBlobs = 0;
		} else {
			m_numListenedBlobs = -1;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.communication.blob.IBlobListener#onError(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void onError( String message, Throwable t ) {
		LOGGER.log(Level.SEVERE, "SVSBlobListener has an error: " + message);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.communication.blob.IBlobListener#onReceive(de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	public void onReceive( ByteBuffer blob ) {
		
		if( m_doStatistics ) {
			// Taken before the copy and the logging, so the time handed to the receiver includes
			// both.
			long l_start = System.nanoTime();
			// handle and prepare data to be sent the provided receiving endpoint.
			m_numListenedBlobs++;
			// The copy detaches the forwarded data from the library's buffer; wrap then gives
			// position 0 and a limit equal to the blob size.
			byte[] l_dataArray = new byte[blob.getSize()];
			blob.copyInto(l_dataArray, 0, 0, l_dataArray.length);

			LOGGER.log(Level.FINE, "Received blob of size: " + blob.getSize());

			sendReceivedBlob(java.nio.ByteBuffer.wrap(l_dataArray), l_start);
		} else {
			byte[] l_dataArray = new byte[blob.getSize()];
			blob.copyInto(l_dataArray, 0, 0, l_dataArray.length);

			LOGGER.log(Level.FINE, "Received blob of size: " + blob.getSize());

			sendReceivedBlob(java.nio.ByteBuffer.wrap(l_dataArray));
		}
	}

	private void sendReceivedBlob( java.nio.ByteBuffer blob, long start ) {
		try {
			m_blobReceiver.receiveBlob(blob, start);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Blob receiver has thrown an error.");
			e.printStackTrace();			
		}
	}

	private void sendReceivedBlob( java.nio.ByteBuffer blob ) {
		try {
			m_blobReceiver.receiveBlob(blob);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Blob receiver has thrown an error. Reason: " + e.getMessage());
			e.printStackTrace();			
		}
	}

	/**
	 * Returns the count, or -1 with a warning logged when statistics were disabled, whatever
	 * number of blobs arrived.
	 */
	public int getNumListenedBlobs() {
		if( !m_doStatistics ) {
			LOGGER.log(Level.WARNING, "No statistics available.");
		} 
		return m_numListenedBlobs;
	}
}
