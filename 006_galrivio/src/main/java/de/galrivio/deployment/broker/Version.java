/*
 * Holds the program version as string constants and derives integer parts and display strings from
 * them; placeholders that start with '@' are replaced by fallbacks.
 */
package de.galrivio.deployment.broker;

public class Version {
	//-----------------------------------------------------------------------
	// Software Major Version-Number.
	//-----------------------------------------------------------------------
	public static final String MAJOR = "04";
	//-----------------------------------------------------------------------
	// Software Minor Version-Number.
	//-----------------------------------------------------------------------
	public static final String MINOR = "02";
	//-----------------------------------------------------------------------
	// Software Revision-Number.
	//-----------------------------------------------------------------------
	public static final String REVISION = "14";
	//-----------------------------------------------------------------------
	// Software Build date.
	//-----------------------------------------------------------------------
	public static final String BUILT_DATE = "2023-01-31";

	public static final String ADDON = "";

	public static String getTitelSuffix() {
		// With an empty add-on this gives '4 ', including the trailing space.
		return getMajor() + " " + getAddOn();
	}

	public static String getSoftwareVersionString() {
		String addon = getAddOn().trim().replaceAll("\\s+", "_");
		return getMajor() + "." + getMinor() + ".0." + getRev() + ((addon.isEmpty() ? "" : "_"
				+ getAddOn().replaceAll("\\s+", "_")));
	}

	/**
	 * Unlike the software string, this separates the add-on with a space, keeps it unchanged, and
	 * can add the build date in parentheses.
	 */
	public static String getPrintableVersionString(boolean printdate) {
		return getMajor() + "." + getMinor() + ".0." + getRev() + " " + getAddOn()
				+ ((printdate ? (" (" + getBuildDate() + ")") : ""));
	}

	public static String getPrintableVersionString() {
		return getPrintableVersionString(true);
	}

	public static int getMajor() {
		// If MAJOR is not a valid integer, 4 is returned instead of throwing an exception.
		int res = 4;
		try {
			res = Integer.parseInt(MAJOR);
		} catch (NumberFormatException e) {
		}
		return res;
	}

	public static int getMinor() {
		// An unparsable MINOR yields 0, and the same holds for REVISION in getRev.
		int res = 0;
		try {
			res = Integer.parseInt(MINOR);
		} catch (NumberFormatException e) {
		}
		return res;
	}

	public static int getRev() {
		int res = 0;
		try {
			res = Integer.parseInt(REVISION);
		} catch (NumberFormatException e) {
		}
		return res;
	}

	public static String getBuildDate() {
		// an unreplaced "@" placeholder yields a fallback date
		if (BUILT_DATE.startsWith("@"))
			return "1946-09-26";
		return BUILT_DATE;
	}

	public static String getAddOn() {
		// An unreplaced '@' placeholder yields a marker text in place of the add-on.
		if (ADDON.startsWith("@"))
			return " IDEBuild (dont use it)";
		return ADDON;
	}

}
