/*
 * Sends STAG data in one of two ways through LegacyUpdater. The partial path splits the container
 * with STAGIn and Base64-encodes each part. It sends each part in 1024-byte pieces and stores it
 * before reading the next part. The seamless path encodes the whole stream while reading it, sends
 * it with progress, and stores it once.
 */
package de.galrivio.deployment.broker.update.transmitters;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.packformat.tools.Base64;
import de.galrivio.deployment.packformat.tools.STAGIn;

import java.io.IOException;
import java.io.InputStream;

public class STAGUpdater extends LegacyUpdater {
	@Override
	public boolean updatePartial(int id, Session session ) 
	{
		boolean res = true;
		InputStream inStream = null;
		
		inStream = session.getDataStream(id);
		
		STAGIn stagin = new STAGIn(inStream);
		
		byte part[] = stagin.readPart();
		
		// The loop ends at the first empty part or the first failed send or store.
		while (part.length>0&&res){
			String b64 = Base64.encodeBytes(part, 8);
			
			// Uses the byte-array overload, whose parameter order is session first and id second.
			res = res && sendProgramData(session, id, b64.getBytes(), false);
			res = res && storeData(id, session, true);
			
			part = stagin.readPart();
		}
		
		try {
			if ( inStream!= null )
				inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	@Override
	public boolean updateSeemless(int id, Session session ) {
		boolean res = false;
		
		String state = "( "+session.getUnitProgress()+
				  " / "+session.getUnitCount()+" )";

        InputStream instream = session.getDataStream(id);
        
        InputStream reader =  new Base64.InputStream(instream, 1);
        
        
		session.report("#transfer_data;;STATE="+state);
		
		// The progress total is the expected encoded length, four thirds of the raw size.
		if (sendProgramData(id, session, reader, (getSize(id, session) * 4)/3, true) != -1) {
			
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
