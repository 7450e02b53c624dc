/*
 * Maps an HTTP status code to text from the package's textResources bundle, keyed as
 * httpstatus.<code>, and returns null when no entry exists.
 */
package de.galrivio.sopas.one.cloudservices.provider;

import java.util.ResourceBundle;

public class HttpStatusCodeTranslator {
	
	private static final ResourceBundle RES = ResourceBundle.getBundle((HttpStatusCodeTranslator.class.getPackage().getName() + ".textResources").replace(".", "/"));	

	
	public static String getTextForStatusCode(int httpCode) {
		if (RES.containsKey("httpstatus." + httpCode)) {
			return RES.getString("httpstatus." + httpCode);
		}
		return null;
	}
}
