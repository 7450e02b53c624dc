/*
 * Sends a unit's data stream unchanged, without Base64, through LegacyUpdater, so the raw size is
 * the progress total. Only the seamless path is supported. A partial request throws, and the
 * exception passes out of transmit without finish or abort.
 */
package de.galrivio.deployment.broker.update.transmitters;

import de.galrivio.deployment.broker.Session;

import java.io.IOException;
import java.io.InputStream;

public class SRECUpdater extends LegacyUpdater {
	@Override
	public boolean updatePartial(int id, Session session) {
		throw new RuntimeException("Partial SREC download is not supported");
	}

	@Override
	public boolean updateSeemless( int id, Session session )
	{
		boolean res = false;
		
		String state = "( "+session.getUnitProgress()+
					  " / "+session.getUnitCount()+" )";
		
		session.report("#transfer_data;;STATE="+state);
		
		InputStream instream = session.getDataStream(id);

		// A -1 result means a send failed, and then nothing is stored.
		if (sendProgramData(id,
				session,
				instream,
				getSize(id, session),
				true) != -1) 
		{	
			session.report("#store_data;;STATE="+state);
			res = storeData(id, session, false);
		}
		
		try {
			instream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}
}
