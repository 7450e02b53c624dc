package de.galrivio.sopas.scl;

/**
 * 
 * <code>IUserLevel</code> provides configuration information of level.<br>
 * This information is essential for handling device.<br>
 * level information:<br>
 * <br>
 * Top data layer of product which contains user access data as well as user
 * properties like name, ID, password and role:
 * <ul>
 * <li>name (string)</li>
 * <li>value (int)</li>
 * <li>changeable (boolean)</li>
 * <li>storeInProject (boolean)</li>
 * </ul>
 * 
 */
public interface IUserLevel
{
	/**
	 * 
	 * Access to Name value. Identification string of the access level
	 * <p>
	 * 
	 * <i> <b>EXAMPLES:</b><br>
	 * <br>
	 * OPERATOR,<br>
	 * MAINTENANCE,<br>
	 * AUTHORIZEDCLIENT,<br>
	 * SERVICE,<br>
	 * VISEDJA</i>,<br>
	 * USERDEFINE,<br>
	 * OEM<br>
	 * </p>
	 * 
	 * @return Name (string)
	 */
	String getName();
	
	/**
	 * 
	 * Access to {@code value} value that specifies user authorization level from point 0 to 7
	 * <p>
	 * 
	 * <i><b>EXAMPLES:</b><br>
	 * <br>
	 * 1 (operator),<br>
	 * 2 (maintenance),<br>
	 * 3 (authorizedclient),<br>
	 * 4 (service),<br>
	 * 5 (viseja),<br>
	 * 6 (userdefine),<br>
	 * 7 (oem),<br>
	 * 0 (invalid)</i>
	 * </p>
	 * 
	 * @return value (integer)
	 */
	
	int getValue();
	
	/**
	 * 
	 * Access to {@code changeable} bool value. <br>
	 * <p>
	 * 
	 * <i><b>EXAMPLES:</b><br>
	 * <br>
	 * 0 (not changeable),<br>
	 * 1 (changeable)<br>
	 * </i>
	 * </p>
	 * 
	 * @return changeable (boolean)
	 */
	boolean isChangeable();
	
	/**
	 * 
	 * Access to {@code storeInProject} bool value. <br>
	 * <p>
	 * 
	 * <i><b>EXAMPLES:</b><br>
	 * <br>
	 * 0 (not storeinproject),<br>
	 * 1 (storeinproject)<br>
	 * </i>
	 * </p>
	 * 
	 * @return storeInProject (boolean)
	 */
	boolean isStoreInProject();
}
