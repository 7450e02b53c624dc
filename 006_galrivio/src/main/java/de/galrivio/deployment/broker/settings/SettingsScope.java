/*
 * Contract for a named group of string settings. The group can be loaded from and stored to
 * Properties, cloned, copied, and read or set by key.
 */
package de.galrivio.deployment.broker.settings;

import java.util.Properties;
import java.util.Set;

public interface SettingsScope {

	public String getGroupName();

	public void fromProperties( Properties props );
	
	public void toProperties( Properties props );
	
	public SettingsScope clone();
	
	public void copyTo( SettingsScope settings );
	
	public boolean set( String key , String val );

	public String get( String key );

	public boolean has( String key );

	public Set<String> getKeySet();
	
}
