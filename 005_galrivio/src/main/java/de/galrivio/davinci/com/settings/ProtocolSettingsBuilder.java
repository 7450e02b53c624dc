/*
 * Builds the "cola" protocol settings scope from an ampersand-separated list of KEY=value pairs,
 * starting from the defaults in the entity table. Each pair is passed to the scope's set with its
 * key exactly as written, and pieces without "=" are skipped.
 */
package de.galrivio.davinci.com.settings;

import de.galrivio.davinci.core.settings.SettingsScope;
import de.galrivio.davinci.core.settings.SingleSettingsScope;

public class ProtocolSettingsBuilder {
	public static final String NAME = "cola"; 
	
	
	/* **************************************************************************
	 * entities for cola dialect
	 *  */
	private static SingleSettingsScope.Entity[] entities = {
		new SingleSettingsScope.Entity("SERIALIZATION_DIALECT", "DIALECT", "Dialect", true, "Cola A"),
		new SingleSettingsScope.Entity("ADDRESSINGMODE", "ADDRMODE", "AddrMode", false, "BY_NAME"),

		new SingleSettingsScope.Entity("HUBADDRESS", "HUB", "SOPAS-Hub", false, ""),

		new SingleSettingsScope.Entity("DESCRIPTIONRANK", "DESCRIPTIONRANK", "DescriptionRank", true, ProtocolSettingsAccessor.RANKS[0], true),
		new SingleSettingsScope.Entity("DESCRIPTIONLIST", "DESCRIPTIONLIST", "DescriptionList", false, ""),
		
		new SingleSettingsScope.Entity("DESCRIPTION", "DESCRIPTION", "Description", false, "", true),
		new SingleSettingsScope.Entity("USER", "USER", "user", false, "", true),
		new SingleSettingsScope.Entity("PASS", "PASS", "pass", false, "", true),
		new SingleSettingsScope.Entity("DTR_ENABLED", "DTRENABLED", "DTREnabled", false, "true", true),
	};


	public static SettingsScope createFromString(String protocol_string) {

		SettingsScope settings = new SingleSettingsScope(NAME, entities);
		
		// An empty string yields one empty piece, which has no "=" and is skipped, so every
		// default stays in place.
		String[] split = protocol_string.split("\\&");// separate protocol string
		for ( String s : split ) {
			// Limit 2 keeps any "=" inside the value, so "PASS=a=b" sets PASS to "a=b".
			String[] pair = s.split("=", 2);// take it by key - value pairs
			if ( pair.length == 2 ) {
				settings.set(pair[0], pair[1]);// and set protocol params
			}
		}

		return settings;
	}
}
