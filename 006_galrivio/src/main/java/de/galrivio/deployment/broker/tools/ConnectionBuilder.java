/*
 * Picks a Connection implementation. createConnection loads the named class by reflection and
 * calls its no-argument constructor; any of the caught failures leaves the result null, so a
 * PL5Connection is used instead. getConnectionByFilename returns null for names ending in "ssp",
 * ignoring case, and ignores cidFile.
 */
package de.galrivio.deployment.broker.tools;

import de.galrivio.deployment.abstraction.pl05.PL5Connection;
import de.galrivio.deployment.broker.Connection;

import java.io.File;

public class ConnectionBuilder {
	
	public static Connection getConnectionByFilename( String filename , File cidFile ){
		if( filename.toLowerCase().endsWith( "ssp" ) )
			return null;
		return new PL5Connection();
	}
	
	public static Connection createConnection( String connectionType ){
		Connection res = null;
		try{
			Class< ? > clazz = Class.forName( connectionType );
			res = (Connection) clazz.newInstance();
		}catch( ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | SecurityException e ){
		}
		if( res == null )
			res = new PL5Connection();
		return res;
	}
}
