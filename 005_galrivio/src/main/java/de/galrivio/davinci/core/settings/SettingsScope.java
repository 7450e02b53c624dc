/*
 * A named group of string settings that can be read and written by key, moved to and from
 * Properties, cloned and copied into another scope.
 */
package de.galrivio.davinci.core.settings;

import java.util.Properties;
import java.util.Set;

public interface SettingsScope
{

	String getGroupName();
	void fromProperties(Properties props);
	void toProperties(Properties props);
	SettingsScope clone();
	void copyTo(SettingsScope settings);
	boolean set(String key, String val);
	String get(String key);
	boolean has(String key);
	Set<String> getKeySet();
	boolean isInvalid();

}
