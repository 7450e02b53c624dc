/*
 * Holds a licence permission as string properties loaded from a UTF-8 file, with getters and
 * setters for the company ID, the key pair and the licence key. A getter returns "" for a missing
 * entry. calcMessage builds the canonical byte message from every entry except the licence key,
 * and checkKey passes that message with the stored key to SecurityTools.verifySignature. write
 * stores the entries back. Any change to an entry other than the key changes the message, so the
 * key has to be set after all other entries are final.
 */
package de.galrivio.deployment.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A licence permission: a properties file with the company's ID and RSA key pair, any further
 * permission entries, and the licence key "Key" = "hex(signature);hex(public key)" over all
 * other entries (see {@link #calcMessage()}).
 */
public class Permission
{
	private static final String COMPANYID = "CompanyID";
	private static final String PRIVATECOMPANYKEY = "PrivateCompanyKey";
	private static final String PUBLICCOMPANYKEY = "PublicCompanyKey";
	private static final String KEY = "Key";

	private final Properties _entries = new Properties();

	/**
	 * Reads the permission file; a file that can't be read is reported and gives an empty
	 * permission.
	 */
	public Permission(File file)
	{
		// With try-with-resources the file stream is closed even when load fails. Entries read
		// before a failure stay in _entries.
		try (InputStream in = new FileInputStream(file))
		{
			_entries.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static Permission buildWithFile(File file)
	{
		return new Permission(file);
	}

	public String getCompanyID()
	{
		return _entries.getProperty(COMPANYID, "");
	}

	public String getPrivateCompanyKey()
	{
		return _entries.getProperty(PRIVATECOMPANYKEY, "");
	}

	public void setPrivateCompanyKey(String hexKey)
	{
		_entries.setProperty(PRIVATECOMPANYKEY, hexKey);
	}

	public String getPublicCompanyKey()
	{
		return _entries.getProperty(PUBLICCOMPANYKEY, "");
	}

	public void setPublicCompanyKey(String hexKey)
	{
		_entries.setProperty(PUBLICCOMPANYKEY, hexKey);
	}

	public String getKey()
	{
		return _entries.getProperty(KEY, "");
	}

	public void setKey(String key)
	{
		_entries.setProperty(KEY, key);
	}

	/**
	 * The signed message: every entry but the key as "name=value\n", sorted by name, in UTF-8.
	 */
	public byte[] calcMessage()
	{
		StringBuilder message = new StringBuilder();
		// A TreeMap fixes the order by name, because Properties has no stable iteration order.
		// Without it, the same entries could give different message bytes.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (String name : _entries.stringPropertyNames())
			sorted.put(name, _entries.getProperty(name));
		// The key is removed because it holds the signature of this very message and can't be part
		// of what it signs.
		sorted.remove(KEY);
		for (String name : sorted.keySet())
			message.append(name).append('=').append(sorted.get(name)).append('\n');
		return message.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * True if the key is a valid signature of the other entries.
	 */
	public boolean checkKey()
	{
		return SecurityTools.verifySignature(calcMessage(), getKey());
	}

	/**
	 * Stores all entries as a properties file and closes the writer.
	 */
	public void write(Writer out) throws IOException
	{
		// The writer is closed when storing ends, even on an IOException, so the caller must not
		// use it afterwards.
		try (Writer writer = out)
		{
			_entries.store(writer, "permission");
		}
	}
}
