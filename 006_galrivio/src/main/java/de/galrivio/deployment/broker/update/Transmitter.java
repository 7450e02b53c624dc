/*
 * Base for transmitters; getSize reads the command's PROGRAM_MEMORY_SIZE value from the session
 * and parses it as a decimal int.
 */
package de.galrivio.deployment.broker.update;

import de.galrivio.deployment.broker.Session;

public abstract class Transmitter {

	public abstract boolean transmit( int command , Session session );
	
	public long getSize(int command , Session session ){
		String sizeString = session.getConfig(command, "PROGRAM_MEMORY_SIZE" );
		return Integer.parseInt( sizeString );
	}
	
}
