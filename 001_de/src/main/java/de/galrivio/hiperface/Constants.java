package de.galrivio.hiperface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Constants
{
	/**
	 * Configuration key: whether the component is enabled. Default is "true".
	 */
	public static final String CFG_ENABLED = "ENABLED";

	/**
	 * Wrapped read-only, so put or remove on this map throws UnsupportedOperationException.
	 */
	public static final Map<String, String> DEFAULT_CONFIG;

	static {
		Map<String, String> config = new HashMap<String, String>();
		config.put(CFG_ENABLED, "true");
		DEFAULT_CONFIG = Collections.unmodifiableMap(config);
	}

	private Constants()
	{
	}

}
