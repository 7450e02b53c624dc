/*
 * Declares a receiver that takes blobs as byte buffers, optionally timestamped, and reports count,
 * last blob and mean processing time.
 */
package de.galrivio.svs.api.internal.blobreceiver;

import java.nio.ByteBuffer;

public interface IBlobReceiver {

	void receiveBlob(ByteBuffer blob) throws Exception;
	void receiveBlob(ByteBuffer blob, long timestamp) throws Exception;
	ByteBuffer getLastBlob();
	void reset();
	long getNumBlobsReceived();
	double getMeanBlobProcessTime();
	
}
