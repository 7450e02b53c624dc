/*
 * Encodes a unit's data stream to Base64 while reading it and passes it to the inherited
 * LegacyUpdater send and store steps. updatePartial sends one chunk of the configured transfer
 * size at a time and stores each chunk before reading the next. updateSeemless sends the whole
 * stream with download progress, then stores it once and waits for the store to finish. Both
 * estimate the encoded length as four thirds of the raw size.
 */
package de.galrivio.deployment.broker.update.transmitters;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.packformat.tools.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUpdater extends LegacyUpdater {
	@Override
	public boolean updatePartial(int id, Session session)
	{
		boolean res = true;
		
		InputStream reader = null;
		
		try
		{
			InputStream instream = session.getDataStream(id);
			
			reader = new Base64.InputStream(instream, 1);
			
			// Starts at Integer.MAX_VALUE only so that the loop is entered; after that it holds
			// the size of the last chunk, 0 at end of stream and -1 on a failed send.
			int sendedBytes = Integer.MAX_VALUE;
						
			long totalsize = (getSize(id, session) * 4)/3;
			
			while ( res && sendedBytes > 0)
			{
				sendedBytes = sendProgramData(id, session, reader, totalsize, false);
				// A negative count ends the loop, and the && on the next line then skips the
				// store.
				res = (sendedBytes >= 0);				                                   
				
				res = res && storeData(id, session, true);
			}

			reader.close();
			instream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null )
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		
		return res;
	}

	@Override
	public boolean updateSeemless(int id, Session session) {
		boolean res = false;
		
		String state = "( "+session.getUnitProgress()+
					  " / "+session.getUnitCount()+" )";

		InputStream instream = session.getDataStream(id);
		
		InputStream reader =  new Base64.InputStream(instream, 1);
		
		// Progress total for the encoded stream, for example 300 raw bytes give 400 expected
		// bytes.
		long totalsize = (getSize(id, session) * 4)/3;
		
		session.report("#transfer_data;;STATE="+state);

		
		// The store runs only when every chunk was sent; -1 means a send failed or the read threw
		// an IOException.
		if ( sendProgramData(id, session, reader, totalsize, true) != -1 )
		{
			session.report("#store_data;;STATE="+state);
			res = storeData(id, session, false);
		}
		
		try {
			instream.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
}
