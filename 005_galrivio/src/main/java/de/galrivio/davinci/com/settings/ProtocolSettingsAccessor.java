/*
 * Gives named access to protocol settings held in a scope: dialect, addressing mode, hub address
 * and the choice of description file. The rank name stored under DESCRIPTIONRANK picks, by its
 * position in RANKS, one entry of the semicolon-separated DESCRIPTIONLIST. If that entry is
 * missing or empty, the DESCRIPTION path is used instead.
 */
package de.galrivio.davinci.com.settings;

import de.galrivio.davinci.core.settings.SettingsScope;

import java.io.File;

public class ProtocolSettingsAccessor {
	
	/**
	 * Order matters here: position 0 is "primary", which the builder uses as the default rank.
	 */
	static final String[] RANKS = new String[]{"primary","secondary","tertiary","quaternary","quinary","senary","septenary","octonary","nonary","denary"};

	private SettingsScope _settings;
	
	public static ProtocolSettingsAccessor with(SettingsScope settings) {
		return new ProtocolSettingsAccessor(settings);
	}
	
	public ProtocolSettingsAccessor(SettingsScope settings) {
		this._settings = settings;		
	}

	public String toString() {

		// The keys printed here are the short names DIALECT, ADDRMODE and HUB, not the keys the
		// values are stored under.
		return "?" + "DIALECT" + "=" + getProtocol()
		+ "&" + "ADDRMODE" + "=" +getAddressingMode()
		+ "&" + "HUB" + "=" +getHubAddress()
		;
	}

	private String get(String name) {
		return this._settings.get(name);
	}
	
	private void set(String name, String value) {
		this._settings.set(name, value);
	}

	public String getProtocol() { return get("SERIALIZATION_DIALECT"); }
	public void setProtocol(String dialect) { set("SERIALIZATION_DIALECT",dialect); }

	public String getAddressingMode() { return get("ADDRESSINGMODE"); }
	public void setAddressingMode(String addrmode) { set("ADDRESSINGMODE" , addrmode); }

	public void setHubAddress(String hubaddr) { set("HUBADDRESS" , hubaddr); }
	public String getHubAddress() { return get("HUBADDRESS"); }

	/**
	 * Indices outside 0–9 are ignored, leaving the stored rank unchanged.
	 */
	public void setDescriptionIndex(int value) {
		// value shall point to an element in RANKS
		if ( value < RANKS.length && value >= 0 ) {
			set("DESCRIPTIONRANK", RANKS[value]);
		}
	}
	
	private int getDescriptionIndex() {
		// return the index to an element in ranks
		int res = 0;
		String value = get("DESCRIPTIONRANK");
		int count = 0;
		// Matching ignores case, and a rank name not found in RANKS gives index 0.
		for ( String rank : RANKS ) {
			if ( value.equalsIgnoreCase(rank ) ) {
				res = count;
				break;
			}
			count++;
		}
		return res;
	}

	
	public File getCurrentDescriptionFile() {
		File res = null;
		String[] split = get("DESCRIPTIONLIST").split(";");
		
		int i = getDescriptionIndex();
		
		// For example, the list "a.xml;;c.xml" with rank "secondary" (index 1) hits the empty
		// middle entry and falls back to DESCRIPTION.
		if ( i < split.length && !split[i].isEmpty()) {
			res = new File(split[i]);
		} else {
			// fall back to 'just' description file
			res = new File(get("DESCRIPTION"));
		}

		// return null if file does not exists...
		res = res.exists() ? res : null;
		
		return res;
	}
	

	public void setDescriptionList(String val) {
		set("DESCRIPTIONLIST", val);
	}
	public String getDescriptionList() {
		return get("DESCRIPTIONLIST");
	}

}
