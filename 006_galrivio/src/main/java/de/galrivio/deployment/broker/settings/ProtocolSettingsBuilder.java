/*
 * Builds a protocol settings scope named cola from an &-separated key=value string, passing each
 * pair to the scope's set method.
 */
package de.galrivio.deployment.broker.settings;

public class ProtocolSettingsBuilder
{
	public static final String NAME = "cola";
	
	private static SingleSettingsScope.Entity[] entities = {
			new SingleSettingsScope.Entity("COLA_PROTOCOL", "PROTOCOL", "Protocol", true, "COLA1"),
			new SingleSettingsScope.Entity("SERIALIZATION_DIALECT", "DIALECT", "Dialect", true,
					"Cola A"),
			new SingleSettingsScope.Entity("ADDRESSINGMODE", "ADDRMODE", "AddrMode", false,
					"BY_NAME"),
			new SingleSettingsScope.Entity("HUBADDRESS", "HUB", "SOPAS-Hub", false, ""),
			new SingleSettingsScope.Entity("DESCRIPTIONRANK", "DESCRIPTIONRANK", "DescriptionRank",
					true, ProtocolSettingsAccessor.RANKS[0], true),
			new SingleSettingsScope.Entity("DESCRIPTIONLIST", "DESCRIPTIONLIST",
					"DescriptionList",
					false, ""),
			new SingleSettingsScope.Entity("DESCRIPTION", "DESCRIPTION", "Description",
					false, "", true),
			new SingleSettingsScope.Entity("USER", "USER", "user", false, "", true),
			new SingleSettingsScope.Entity("PASS", "PASS", "pass", false, "", true),
			new SingleSettingsScope.Entity("DTR_ENABLED", "DTRENABLED", "DTREnabled",
						false, "", true)
			};

	/**
	 * Pairs without an = are skipped, and only the first = splits a pair, so A=b=c sets A to b=c.
	 * An empty string leaves the scope as built, and the scope itself decides whether a key is
	 * accepted.
	 */
	public static SettingsScope createFromString(String protocolString)
	{
		SettingsScope settings = new SingleSettingsScope(NAME, entities);
		String[] split = protocolString.split("\\&");
		for (String s : split)
		{
			String[] pair = s.split("=", 2);
			if (pair.length == 2)
			{
				settings.set(pair[0], pair[1]);
			}
		}
		return settings;
	}
}
