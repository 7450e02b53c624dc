/*
 * Keeps the program's settings in one static Properties object tied to the file that was last
 * loaded. Call load first: until then save does nothing because no file name is known, and
 * getValue returns NOT_SET for every key.
 */
package de.galrivio.div05.firmwaredownload.gui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Keeps the settings of the PackageLoader (connection, last directories) in a properties file,
 * e.g. plconfig.properties in the working directory. load reads the file, save writes the
 * values back to the file last loaded.
 */
public class PropertiesProvider
{
	/** Returned by getValue for a key that has no value. */
	public static final String NOT_SET = "error";

	private static Properties _properties = new Properties();
	private static String _filename = null;

	/**
	 * A missing or unreadable file leaves no values, so every key reads as not set.
	 */
	public static void load(String filename)
	{
		// The name is stored before the read, so save creates the file later even if it did not
		// exist at load time.
		_filename = filename;
		// Each load starts from a new Properties object, so values set earlier are dropped even
		// when the file cannot be read.
		_properties = new Properties();
		try
		{
			FileInputStream in = new FileInputStream(filename);
			try
			{
				_properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// no file yet: start with no values
		}
	}

	public static String getValue(String key)
	{
		// Missing keys return the sentinel NOT_SET, so a key whose stored value equals it cannot
		// be told apart from one that was never set.
		return _properties.getProperty(key, NOT_SET);
	}

	public static void setValue(String key, String value)
	{
		_properties.setProperty(key, value);
	}

	public static void save()
	{
		if (_filename == null)
		{
			return;
		}
		try
		{
			FileOutputStream out = new FileOutputStream(_filename);
			try
			{
				_properties.store(out, "PackageLoader settings");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// A write error is only printed, and the caller gets no sign that saving failed.
			e.printStackTrace();
		}
	}
}
