/*
 * Typed view over a protocol settings scope that maps its getters and setters to keys such as
 * COLA_PROTOCOL and HUBADDRESS. Its main logic chooses a description file. DESCRIPTIONRANK holds
 * an ordinal word from RANKS, and that word's position indexes into the semicolon-separated
 * DESCRIPTIONLIST, with DESCRIPTION as the fallback path.
 */
package de.galrivio.deployment.broker.settings;

import java.io.File;

public class ProtocolSettingsAccessor
{

	/**
	 * These ordinal words stand for rank indexes 0 to 9, in array order.
	 */
	static final String[] RANKS =
		{ "primary", "secondary", "tertiary", "quaternary",
				"quinary", "senary", "septenary", "octonary", "nonary",
				"denary" };

	private SettingsScope _settings;
	
	public static ProtocolSettingsAccessor with(SettingsScope settings)
	{
		return new ProtocolSettingsAccessor(settings);
	}

	public ProtocolSettingsAccessor(SettingsScope settings)
	{
		_settings = settings;
	}

	@Override
	public String toString()
	{
		return "?DIALECT=" + getProtocol()  
			+ "&ADDRMODE=" + getAddressingMode() 
			+ "&HUB=" + getHubAddress();
	}

	private String get(String name)
	{
		return _settings.get(name);
	}
	
	private void set(String name, String value)
	{
		_settings.set(name, value);
	}
	
	public String getColaProtocol()
	{
		return get("COLA_PROTOCOL");
	}

	public void setColaProtocol(String cola_protocol)
	{
		set("COLA_PROTOCOL", cola_protocol);
	}
	
	public String getProtocol()
	{
		return get("SERIALIZATION_DIALECT");
	}

	public void setProtocol(String dialect)
	{
		set("SERIALIZATION_DIALECT", dialect);
	}
	public String getAddressingMode()
	{
		return get("ADDRESSINGMODE");
	}

	public void setAddressingMode(String addrmode)
	{
		set("ADDRESSINGMODE", addrmode);
	}
	
	public void setHubAddress(String hubaddr)
	{
		set("HUBADDRESS", hubaddr);
	}

	public String getHubAddress()
	{
		return get("HUBADDRESS");
	}

	/**
	 * Indexes outside 0 to 9 are ignored, and the stored rank stays as it was.
	 */
	public void setDescriptionIndex(int value)
	{
		if (value < RANKS.length && value >= 0)
		{
			set("DESCRIPTIONRANK", RANKS[value]);
		}
	}

	/**
	 * Case-insensitive reverse lookup in RANKS; an unknown or empty rank gives index 0.
	 */
	private int getDescriptionIndex()
	{
		int res = 0;
		String value = get("DESCRIPTIONRANK");
		int count = 0;
		for (String rank : RANKS)
		{
			if (value.equalsIgnoreCase(rank))
			{
				res = count;
				break;
			}
			count++;
		}
		return res;
	}

	/**
	 * With rank secondary and list a.xml;b.xml, the method picks b.xml. With rank tertiary, or an
	 * empty entry at the chosen index, it uses the DESCRIPTION path instead. It returns null when
	 * the chosen file does not exist.
	 */
	public File getCurrentDescriptionFile()
	{
		File res = null;
		String[] split = get("DESCRIPTIONLIST").split(";");
		int i = getDescriptionIndex();
		if (i < (split.length) && !split[i].isEmpty())
		{
			res = new File(split[i]);
		}
		else 
		{
			res = new File(get("DESCRIPTION"));
		}
		res = res.exists() ? res : null;
		return res;
	}
	
	public boolean isDTREnabled()
	{
		return get("DTR_ENABLED").equalsIgnoreCase("true");
	}
	
	/**
	 * DTR counts as configured whenever its value is non-empty, while isDTREnabled is true only
	 * for the word true, in any case.
	 */
	public boolean hasDTREnabled()
	{
		return !get("DTR_ENABLED").isEmpty();
	}


	public void setDescriptionList(String val) {
		set("DESCRIPTIONLIST", val);
	}
	
	public String getDescriptionList() {
		return get("DESCRIPTIONLIST");
	}

}
