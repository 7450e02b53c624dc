/*
 * Adds to the fallback login dialog the two values the download needs: a level index resolved from
 * a level name or number, and a password hash kept in _hashKey. getHashKey returns null until
 * createHashKey has succeeded.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import de.galrivio.deployment.packageloader.fallback.Levels;
import de.galrivio.deployment.packageloader.fallback.MD5Helper;

import java.awt.Frame;

/**
 * Login dialog of the PackageLoader (user level and password), the dialog of the fallback
 * package loader plus what the download needs from it: the level index for a level given on the
 * command line and the hash of the password that goes to the device.
 */
public class LoginBox extends de.galrivio.deployment.packageloader.fallback.LoginBox
{
	private static final long serialVersionUID = 1L;

	private String _hashKey = null;

	public LoginBox(Frame parent)
	{
		super(parent);
	}

	/**
	 * The index ("2" to "7") of the given level name, e.g. "Service" gives "4"; a level given as
	 * that number is taken as it is. With null, the level chosen in the dialog counts. "0" means
	 * no such level.
	 */
	public String getLevelIndex(String level)
	{
		// With no level argument, the level chosen in the dialog is used; otherwise the name is
		// looked up, and an empty result counts as not found.
		String index = (level == null) ? getLevelIndex() : Levels.getRealLevelIndex(level);
		// If the lookup found nothing, the level is accepted as a number only when it is a single
		// digit from 2 to 7; anything else ends up as "0".
		if (index.length() == 0 && level != null && level.matches("[2-7]"))
		{
			index = level;
		}
		return (index.length() == 0) ? "0" : index;
	}

	/** Builds the hash of the password as the device expects it (MD5 folded to 32 bits). */
	public void createHashKey(String password)
	{
		try
		{
			// The long from calcMD5 is stored as its decimal text.
			_hashKey = Long.toString(MD5Helper.calcMD5(password));
		}
		catch (CryptException e)
		{
			e.printStackTrace();
			// On failure the hash is cleared, so an earlier hash is never sent with a new
			// password.
			_hashKey = null;
		}
	}

	/** The hash built by createHashKey, null if there is none. */
	public String getHashKey()
	{
		return _hashKey;
	}
}
