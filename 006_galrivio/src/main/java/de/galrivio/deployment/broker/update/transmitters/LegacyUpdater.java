/*
 * Shared base for transmitters that send a stream as length-tagged datagrams and then ask the
 * session to store it. transmit chooses the partial or the seamless subclass path and then calls
 * finish or abort. Both sendProgramData overloads reuse the single _datagram buffer, so calls on
 * one instance must not overlap. storeData polls the session's status flag to follow the store.
 */
package de.galrivio.deployment.broker.update.transmitters;

import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.update.Transmitter;

import java.io.IOException;
import java.io.InputStream;

public abstract class LegacyUpdater extends Transmitter {
	protected static final int TRANSFER_SIZE_DEFAULT = 1024;

	/**
	 * Reallocated and given a new id at the start of each sendProgramData call.
	 */
	private Datagram _datagram = new Datagram();
	
	public abstract boolean updatePartial(int id, Session session );

	public abstract boolean updateSeemless(int id, Session session );

	/**
	 * Starts the store, then reads the status flag every 100 ms until it reaches 100 or goes
	 * negative. A negative flag makes the result false. In partial mode the flag is read once and
	 * the method does not wait.
	 */
	protected boolean storeData(int id, Session session, boolean partial)
	{
		boolean res = false;
		int progress = 0;
		
		res = session.storeData(id);
			
		if ( res ) {
			while( progress >= 0 ){
				progress = session
						.getStatus(id)
						.getFlag();
				
				if ( progress < 0 )
					res = false;
				
				session.updateProgress(progress, id, UserInterface.Purpose.Store);
				
				if ( progress >= 100 || partial )
					break;
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	
	/**
	 * Keeps reading until the buffer holds transfersize bytes or the stream ends, so 600 + 424
	 * bytes give a full 1024. Only an end of stream on the first read returns -1. A later end
	 * returns the short count.
	 */
	private int readAndFill(InputStream stream, byte[] data, int transfersize) throws IOException
	{
		int readed  = stream.read(data, 0, transfersize);
		
		int size = readed;
		
		while( readed != -1 && transfersize > size)
		{
			readed  = stream.read(data, size, transfersize-size);
			if ( readed > 0 )
				size+=readed;
		}
		return size;
	}
	
	/**
	 * Returns the number of bytes sent, or -1 on a failed transfer or an IOException. Without
	 * transferAll only one chunk is sent. With it the loop ends at the first chunk shorter than
	 * transfersize, which readAndFill only returns at end of stream.
	 */
	protected int sendProgramData(int id, Session session, InputStream stream, long totalsize, boolean transferAll)
	{ 
		SettingsScope cs = session.getCurrentSettings();
		int transfersize = ConnectionSettingsAccessor.with(	cs).getTransferSize();
		
		int wholeSize = 0;

		boolean noerror = true;

		_datagram.allocate(transfersize);
		_datagram.setId(id);
		
		try {
			int refSize = 0;
			
			do {
				refSize  = readAndFill(stream, _datagram.getData(), transfersize);
				
				if ( refSize > 0 ){
					_datagram.setLength(refSize);
					wholeSize+=refSize;
					noerror = session.transferData(_datagram);
				}
				
				if ( transferAll ) {
					// Uses 100L so the product cannot overflow int. For example, 512 of an
					// estimated 2048 bytes gives 25. The cap keeps an estimate below the true size
					// from exceeding 100. totalsize must be non-zero here.
					int percentage = Math.min((int)(wholeSize*100L/ totalsize), 100);
					session.updateProgress(percentage, id, UserInterface.Purpose.Download);
				}
			} while(transferAll && noerror && refSize == transfersize);

			if ( !noerror )
				wholeSize = -1;
		} catch (IOException e) {
			wholeSize = -1;
			e.printStackTrace();
		}
				
		return wholeSize;
	}
	
	/**
	 * Sends a whole byte array in pieces of 1024 bytes and stops at the first failed transfer. For
	 * example, 2500 bytes go as 1024, 1024 and 452.
	 */
	protected boolean sendProgramData( Session devInterface, int device, byte[] data, boolean status )
	{
		boolean res = true;
		final int DESTSIZE = 1024; 

		_datagram.allocate(DESTSIZE);
		_datagram.setId(device);
		
		int i=0;
		int len = data.length;
	
		while (res && len > 0 )
		{
			int realsize = len>=DESTSIZE?DESTSIZE:len;
			
			System.arraycopy(data, i, _datagram.getData(), 0, realsize);
			_datagram.setLength(realsize);
			
			res = res && devInterface.transferData(_datagram);
			
			// On the last piece len drops to zero or below, which ends the loop.
			len-=DESTSIZE;i+=DESTSIZE;
		}

		return res;
	}
	
	/**
	 * Takes the partial path when the unit's PARTIAL_DOWNLOAD config is "true" in any case, or
	 * when the session has a bootstrap device.
	 */
	@Override
	public boolean transmit(int id, Session session) {

		boolean res = true;
		
		String partialDL = session
				.getConfig(id, "PARTIAL_DOWNLOAD");
		
		if ( (partialDL != null && partialDL.equalsIgnoreCase("true")) ||
				session.isBootstrapDevice() ) {
			
			res  = updatePartial(id, session);
		} else {
			res = updateSeemless(id, session);
		}
		
		// finish is only called after a successful update, and its result becomes the return
		// value.
		if( res )
			res = session.finish(id);
		else
			session.abort(0);
		
		return res;
	}
}
