/*
 * Maps user level names given as text to DAUserLevel constants through a fixed lookup table.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.HashMap;
import java.util.Map;

final class Util {

	private static final Map<String, DAUserLevel> STRING2USERLEVEL;
	static {
		STRING2USERLEVEL = new HashMap<>();
		STRING2USERLEVEL.put("RUN", DAUserLevel.RUN);
		STRING2USERLEVEL.put("OPERATOR", DAUserLevel.OPERATOR);
		STRING2USERLEVEL.put("MAINTENANCE", DAUserLevel.MAINTENANCE);
		STRING2USERLEVEL.put("AUTHORIZEDCLIENT", DAUserLevel.AUTHORIZEDCLIENT);
		STRING2USERLEVEL.put("SERVICE", DAUserLevel.SERVICE);
		STRING2USERLEVEL.put("SICKSERVICE", DAUserLevel.SICKSERVICE);
		STRING2USERLEVEL.put("PRODUCTION", DAUserLevel.PRODUCTION);
		STRING2USERLEVEL.put("DEVELOPER", DAUserLevel.DEVELOPER);
	}
	
	static DAUserLevel getUserLevelFromString(String s) {
		// Spaces are stripped and the text upper-cased, so "Authorized Client" finds
		// AUTHORIZEDCLIENT; unknown names return null and a null argument throws
		// NullPointerException.
		String noSpaceUpper = s.replace(" ", "").toUpperCase();
		return STRING2USERLEVEL.get(noSpaceUpper);
	}
	
}
