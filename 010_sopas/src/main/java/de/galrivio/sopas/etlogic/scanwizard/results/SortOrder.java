/*
 * Sort keys for scan results, plus a resource bundle loaded on first request from the path
 * matching this enum's class name.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import java.util.ResourceBundle;

public enum SortOrder
{
	LABEL, CONNECTIONID;

	private static ResourceBundle ms_resources = null;

	public static ResourceBundle getResourceBundle()
	{
		if (ms_resources == null) {
			ms_resources = ResourceBundle.getBundle(SortOrder.class.getName().replace(".", "/"));
		}
		return ms_resources;
	}
}
