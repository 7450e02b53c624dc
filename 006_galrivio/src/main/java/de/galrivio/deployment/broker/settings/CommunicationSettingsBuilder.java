/*
 * Splits a full communication string into its connection and protocol parts and returns both
 * combined under the name communication. An optional user:pass@ prefix is removed and added back
 * as USER and PASS query parameters. A ? separates connection from protocol settings, except for
 * the usb?cola2 interface, whose protocol is part of the interface name.
 */
package de.galrivio.deployment.broker.settings;

public class CommunicationSettingsBuilder
{
	
	public static SettingsScope createFromString(String communicationStringIn)
	{
		String[] list = communicationStringIn.split("@", 2);
		String communicationString = communicationStringIn;
		String interfaceString;
		String[] tmpSplit = null;
		
		String user = "";
		String pass = "";
		if (list.length == 2)
		{
			// we got user and password...
			String[] pair = list[0].split(":");
			user = pair[0];
			pass = pair.length > 1 ? pair[1] : "";
			
			communicationString = list[1] 
			                    + (list[1].contains("?") ? "&" : "?")
			                    + "USER=" + user
								+ "&PASS=" + pass;	
			
			tmpSplit = list[1].split("/", 2);
			
		}
		else if (list.length == 1)
		{
			// User and/or password are not defined
			communicationString = list[0];
			tmpSplit = communicationString.split("/", 2);			
		}
		interfaceString = tmpSplit[0];
		
		String protocolString = "";
		String connectionString = "";
		
		// For usb?cola2/x, the protocol becomes COLA_PROTOCOL=cola2 and the connection becomes
		// usb/x, built from usb/ and the text after the first slash that follows the ?.
		if (interfaceString.equalsIgnoreCase("usb?cola2"))
		{
			// special interface with embedded protocol, its string contains "?"
			String[] split = communicationString.split("\\?", 2);
			String[]  usbCola2ConnectionString;
			if (split.length > 1)
			{
				usbCola2ConnectionString = split[1].split("/", 2);
				
				protocolString = "COLA_PROTOCOL=" + interfaceString.split("\\?", 2)[1];
				
				connectionString = split[0] + "/";
				
				if (usbCola2ConnectionString.length > 1)
				{
					connectionString += usbCola2ConnectionString[1];
				}
			}
		}
		else 
		{
			if (!interfaceString.equalsIgnoreCase("usb"))
			{
				// check if communication settings contain protocol settings
				// (seperated by "?")
				String[] split = communicationString.split("\\?", 2);
				if (split.length > 1)
				{
					protocolString = split[1];
				}
				connectionString = split[0];								
			}
			else 
			{
				// A plain usb interface keeps the whole string as the connection, so nothing after
				// a ? is read as protocol settings.
				connectionString = communicationString;								
			}
		}
		
		SettingsScope protocolSettings = ProtocolSettingsBuilder.createFromString(protocolString);
		// USER and PASS are written directly to the protocol scope as well, but only when both are
		// non-empty.
		if (!user.isEmpty() && !pass.isEmpty())
		{
			protocolSettings.set("USER", user);
			protocolSettings.set("PASS", pass);
			
		}
		return new CombinedSettingsScope("communication",
				ConnectionSettingsBuilder.createFromString(connectionString),
				protocolSettings);
	}

}
