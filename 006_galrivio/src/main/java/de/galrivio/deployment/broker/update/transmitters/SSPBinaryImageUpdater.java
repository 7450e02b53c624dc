/*
 * Sends a binary image as numbered 512-byte datagrams. Each datagram carries the board and
 * component numbers from the unit's config and a final flag on the last block. Each block gets a
 * fresh Datagram and the method stops at the first failed transfer. It has no store, finish or
 * abort step of its own.
 */
package de.galrivio.deployment.broker.update.transmitters;

import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.update.Transmitter;

import java.io.IOException;
import java.io.InputStream;

public class SSPBinaryImageUpdater extends Transmitter {
	
	private static final int BLOCKSIZE = 512;
	
	@Override
	public boolean transmit(int id, Session session) {
		boolean res = false;
		
		String state = "( "+session.getUnitProgress()+
		  " / "+session.getUnitCount()+" )";
		
		InputStream instream = session.getDataStream(id);
		
		// parseInt throws NumberFormatException if BOARD or COMPONENT is missing or not a decimal
		// number.
		int board = Integer.parseInt(session
				.getConfig(id, "BOARD"));
		
		int component = Integer.parseInt(session
				.getConfig(id, "COMPONENT"));
		
		int totalsize = (int) getSize(id, session);
		
		// TODO: Fix magic numbers
		totalsize += 28;
		
		session.report("#transfer_data;;STATE="+state);
				
		int accu = 0;

		// For example, a size of 1000 becomes 1028 and gives blocks at 0, 512 and 1024 of 512, 512
		// and 4 bytes, with sequence numbers 0, 1 and 2.
		for (int l_pos = 0; l_pos < totalsize; l_pos += BLOCKSIZE) { 
			int size = Math.min(BLOCKSIZE, totalsize - l_pos);
			
			try {
				Datagram datagram = new Datagram();
				
				datagram.allocate(size);
						
				// One read only, so refSize is whatever this read returned, which may be less than
				// size.
				int refSize  = instream.read(datagram.getData(), 0, size);
				
				datagram.setLength(refSize);
				datagram.setId(board);
				datagram.setSubId(component);
				datagram.setSequence(l_pos/BLOCKSIZE);
				// Set when the block reaches totalsize, as in the 4-byte block at 1024 reaching
				// 1028.
				datagram.setFinal((l_pos+refSize) >= totalsize);
				
				res = session.transferData(datagram);
				
				if ( true != res )
					return res;
				
				accu+=refSize;
				// Integer arithmetic truncates, so 512 of 1028 bytes reports 49.
				session.updateProgress((100*accu/totalsize), id, UserInterface.Purpose.Download);
			} catch( IOException e )
			{
				e.printStackTrace();
				return false;
			}
		}
		return res;
	}
	
	
}
