/*
 * Parses command-line tokens into a string map and answers lookups by option name. Tokens starting
 * with a dash become options split at the first equals sign, a bare option maps to "true", and the
 * first token without a dash becomes the command under -command. get returns an empty string for
 * any absent key.
 */
package de.galrivio.deployment.packageloader;

import java.util.HashMap;

public class CLArgs
{
	public static final String COMMAND = "-command";

	public static final String ARG_FILE = "-file"; // filename
	public static final String ARG_DIR = "-dir"; // directoryname, ...
	public static final String ARG_TARGET = "-target";
	public static final String ARG_KEY = "-key";
	public static final String ARG_DESCRIPTIONS = "-descriptions";
	public static final String ARG_IF = "-if";
	public static final String ARG_OUTFILE = "-out";
	public static final String ARG_GLOBALS = "-globals";
	public static final String ARG_NAME = "-name";
	public static final String ARG_SECUREDESC = "-secure";
	public static final String ARG_MODEL = "-model";

	public static final String ARG_VERBOSE = "-verbose";

	public static final String ARG_USBPATH = "-usbpath";

	public static final String ARG_RETRYLIST = "-retrylist";
	public static final String ARG_NORETRY = "-noretry";

	public static final String ARG_ONLY = "-only";
	public static final String ARG_EXCEPT = "-except";

	public static final String ARG_LOGFILE = "-logfile";



	/**
	 * Holds each option name with its last given value, so a repeated option keeps the later one.
	 */
	private HashMap<String, String> _map = new HashMap<String, String>();

	public CLArgs(String[] args)
	{
		parseArgs(args);
	}

	private void parseArgs(String[] args)
	{
		for (String arg : args)
		{
			if (arg.startsWith("-"))
			{
				// The limit of 2 keeps any later equals signs in the value: -out=a=b gives key
				// -out and value a=b, while -x= gives an empty value that get cannot tell apart
				// from an absent option.
				String[] pair = arg.split("=", 2);
				if (pair.length == 1)
				{
					_map.put(pair[0], "true");
				}
				else if (pair.length == 2)
				{
					_map.put(pair[0], pair[1]);
				}
			}
			else if (!_map.containsKey(COMMAND))
				_map.put(COMMAND, arg);
		}
	}

	public String get(String key)
	{
		String res = "";
		if (_map.containsKey(key))
			res = _map.get(key);
		return res;
	}
}
