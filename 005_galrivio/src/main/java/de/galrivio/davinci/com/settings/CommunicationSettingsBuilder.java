package de.galrivio.davinci.com.settings;

import de.galrivio.davinci.core.settings.CombinedSettingsScope;
import de.galrivio.davinci.core.settings.SettingsScope;

public class CommunicationSettingsBuilder {
	public static SettingsScope createFromString(String communicationStringIn) {

		// communicationStringIn can be a bare connectionString.
		// but it also can contain user:pass@ credentials
		// and it can also contain a URL params list after the connection string with '?'

		String communicationString = communicationStringIn;

		// Limit 2 splits only at the first '@', so later '@' stay in the connection part.
		String[] list = communicationStringIn.split("@",2);
		if (list.length == 2) {
			// we have user name
			String[] pair = list[0].split(":");
			communicationString = list[1] + ( list[1].contains("?") ? "&" : "?" ) + "USER=" + pair[0] + "&PASS=" + ( pair.length > 1 ? pair[1] : "" );

		} else if (list.length == 1){
			communicationString = list[0];
		}


		// The text after the first '?' holds the protocol parameters. It is empty when there is
		// none, which leaves the protocol defaults.
		String[] split = communicationString.split("\\?",2);

		String protocolString = "";
		if ( split.length > 1 ) {
			protocolString = split[1];
		}

		String connectionString = split[0];

		SettingsScope protocolSettings = ProtocolSettingsBuilder.createFromString(protocolString);
		return new CombinedSettingsScope("communication", ConnectionSettingsBuilder.createFromString(connectionString), protocolSettings);
	}
}
