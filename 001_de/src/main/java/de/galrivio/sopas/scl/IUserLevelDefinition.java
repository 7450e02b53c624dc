package de.galrivio.sopas.scl;

import java.util.Collection;

/**
 * 
 * <code>IUserLevelDefinition</code> provides access to up to 7 available level for logging in to the device.
 * The access to information is only possible after logon.
 * list userlevel from 1 to 7 (Operator = 1, ... Oem = 7)<br>
 * 
 *
 */
public interface IUserLevelDefinition
{
	/**
	 * Level numbers run from 1 (operator) to 7 (oem) per the type comment; they are only available
	 * after logon.
	 */
	IUserLevel getUserLevel(int userLevel);
	
	/**
	 * The numbers that getUserLevel accepts for this device, at most seven of them.
	 */
	Collection<Integer> listUserLevels();
	
	/**
	 * returns {@code userLevel} element that specifies the information for highest level that does not need to connect online for displaying parameters<br>
	 * <p>
	 * <i><b>INFO:</b><br>
	 * <br>
	 * user levels are only available after a successful logon.<br>
	 * <i>
	 * </p>
	 * @return
	 */
	IUserLevel getHighestOfflineLevel();
	
	/**
	 * returns {@code userLevel} element that specifies the minimum information of the level that is required to start a download in the device<br>
	 * <p>
	 * <i><b>INFO:</b><br>
	 * <br>
	 * user levels are only available after a successful logon.<br>
	 * The minimum download level is only available after a download to can and nand until it changes. This information can not be used until a download from device <br>
	 * has been successfully carried out once (DownloadToDevice)<i>
	 * </p>
	 * @return
	 */
	IUserLevel getMinDownloadUserLevel();
	
	/**
	 * returns Password {@code string} element that specifies the minimum information of the minimum required password for the minimum download level<br>
	 * <p>
	 * <i><b>INFO:</b><br>
	 * <br>
	 * user levels are only available after a successful logon.<br>
	 * The minimum download level is only available after a download to can and nand until it changes. This information can not be used until a DownloadToDevice has been successfully carried out once<i>
	 * <p>
	 * @return
	 */
	String getMinDownloadPassword();

	/**
	 * @return the user level that administrates the other user levels, null if the description
	 *         names none
	 */
	IUserLevel getUserLevelAdministrator();

	/**
	 * @return the user level whose password can be recovered, null if the description names none
	 */
	IUserLevel getRecoverableUserLevel();
}
