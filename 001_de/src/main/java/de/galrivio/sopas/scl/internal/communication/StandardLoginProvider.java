package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.ChallengeResult;
import de.galrivio.sopas.scl.internal.deviceapi.ChallengeResultVersion0;
import de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult;
import de.galrivio.sopas.scl.internal.deviceapi.ILoginProvider;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Basic LoginProvider implementation, which is used if no other specific LoginProvider
 * implementation is used. The LoginProvider can be used for login and authentication related
 * operations.</p>
 */
public class StandardLoginProvider implements ILoginProvider {

	/** Logger */
	private static final Logger LOG = Logger.getLogger(StandardLoginProvider.class.getName());

	/** checkPassword method name */
	private static final String CHECK_PASSWORD = "CheckPassword";

	/** checkPassword argument name for user level */
	private static final String CHECK_PASSWORD_ARG_USERLEVEL = "siUserLevel";

	/** checkPassword argument name for password */
	private static final String CHECK_PASSWORD_ARG_PASSWORD = "udiPassword";

	/** checkPassword return code */
	private static final String CHECK_PASSWORD_RET_SUCCESS = "bSuccess";

	/** setAccessMode method name */
	protected static final String SET_ACCESSMODE = "SetAccessMode";

	/** setAccessMode argument name for user level */
	public static final String SET_ACCESSMODE_ARG_USERLEVEL = "NewMode";

	/** setAccessMode argument name for password hash */
	public static final String SET_ACCESSMODE_ARG_PASSWORD = "Password";

	/** setAccessMode return code */
	protected static final String SET_ACCESSMODE_RET_SUCCESS = "success";

	/** getChallenge Method name */
	private static final String GET_CHALLENGE = "GetChallenge";

	/** getChallenge argument name for user level */
	private static final String GET_CHALLENGE_ARG_USERLEVEL = "userLevel";

	/** getChallenge return code */
	protected static final String GET_CHALLENGE_RET_RESULT = "result";

	/** getChallenge return name for challenge */
	protected static final String GET_CHALLENGE_RET_CHALLENGE = "challenge";

	/** setUserlevel method name */
	private static final String SET_USERLEVEL = "SetUserLevel";

	/** setUserlevel argument name for user level */
	private static final String SET_USERLEVEL_ARG_USERLEVEL = "userLevel";

	/** setUserlevel argument name for response to a challenge */
	private static final String SET_USERLEVEL_ARG_RESPONSE = "challengeResponse";

	/** setUserlevel return code */
	protected static final String SET_USERLEVEL_RET = "result";


	/** changePassword method name */
	private static final String CHANGE_PASSWORD = "ChangePassword";

	/** changePassword argument name for user level */
	private static final String CHANGE_PASSWORD_ARG_USERLEVEL = "userLevel";

	/** changePassword argument name for encrypted password hash */
	private static final String CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH =
		"encryptedMessage";

	/** changePassword return code */
	protected static final String CHANGE_PASSWORD_RET = "result";

	/** Run method name */
	private static final String RUN = "Run";

	/** Run return code */
	private static final String RUN_RET_SUCCESS = "success";

	/** Device */
	protected final AbstractDeviceImpl m_device;

	/**
	 * Every operation looks up its device method by name on this device.
	 */
	public StandardLoginProvider(AbstractDeviceImpl device) {
		m_device = device;
	}

	@Override
	public boolean setAccessMode(DAUserLevel userlevel, String password) throws DAException {
		// Returns true without contacting the device when SetAccessMode is absent and the level is
		// OPERATOR.
		IDAMethod l_mthSetAccessMode = m_device.getMethod(SET_ACCESSMODE);

		// Login to OPERATOR userlevel succeeds even if the method does not exist in the device description.
		// Without the method no other level can be reached, so any other login fails.
		if (l_mthSetAccessMode == null) {
			return userlevel.equals(DAUserLevel.OPERATOR);
		}

		IDANode l_args = l_mthSetAccessMode.createArgs();
		// The level is narrowed to a byte, so intValue outside -128..127 wraps.
		l_args.getChild(SET_ACCESSMODE_ARG_USERLEVEL).setNumber((byte) userlevel.intValue());

		// A null password leaves the argument at its createArgs default. An empty one sends 0, and
		// anything else sends Util.calcMD5. changePassword(String), by contrast, sends 0 for null
		// too.
		if (password != null) {
			if (password.length() < 1) {
				l_args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(0);
			} else {
				l_args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}

		// A refusal by the device comes back as false. Device call errors surface as DAException.
		return l_mthSetAccessMode.invoke(l_args).getChild(SET_ACCESSMODE_RET_SUCCESS).getBoolean();
	}

	@Override
	public boolean run() throws DAException {
		IDAMethod l_mthRun = m_device.getMethod(RUN);

		// If no RUN protocol exists, we cannot run the device, thus we are running already
		if (l_mthRun == null) {
			// A missing Run method counts as success.
			return true;
		}

		IDANode l_args = l_mthRun.createArgs();
		return l_mthRun.invoke(l_args).getChild(RUN_RET_SUCCESS).getBoolean();
	}

	@Override
	public boolean hasCheckPassword() {
		IDAMethod l_mthCheckPassword = m_device.getMethod(CHECK_PASSWORD);

		if (l_mthCheckPassword != null) {
			return true;
		}

		return false;
	}

	/**
	 * Check the password for a given user level.
	 *
	 * @param userlevel The user level.
	 * @param password The password.
	 * @return True, if the login was successful.
	 * @throws DAException If an error occurred.
	 */
	@Override
	public boolean checkPassword(DAUserLevel userlevel, String password) throws DAException {
		// Requires CheckPassword to exist; hasCheckPassword tells whether it does.
		IDAMethod l_mthCheckPassword = m_device.getMethod(CHECK_PASSWORD);

		IDANode l_args = l_mthCheckPassword.createArgs();
		l_args.getChild(CHECK_PASSWORD_ARG_USERLEVEL).setNumber((byte) userlevel.intValue());
		if (password != null) {
			if (password.length() < 1) {
				l_args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(0);
			} else {
				l_args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}
		IDANode l_result = l_mthCheckPassword.invoke(l_args);
		
		// A null result gets exactly one retry with the same arguments, after a DeviceIdent read.
		// A second null is not retried.
		if(l_result == null)
		{
			// Read the DeviceIdent to "trigger" the device and retry invoking CheckPassword once
			LOG.warning("Login resulted in null. Will try to read the DeviceIdent and try again.");
			try
			{
				m_device.getVariable("DeviceIdent").read();
			}
			catch(DAException e)
			{
				// A failure of the DeviceIdent read is only logged. The retry happens regardless.
				LOG.severe("Exception while trying to read DeviceIdent during login. Will throw the exception away: " + e.getMessage());
			}
			l_result = l_mthCheckPassword.invoke(l_args);
		}
		
		return l_result.getChild(CHECK_PASSWORD_RET_SUCCESS).getBoolean();
	}

	/**
	 * Get a challenge from the device. It is necessary to get a challenge to use the
	 * ChallengeResponse method.
	 * @param userlevel the user level, for which the challenge is requested.
	 * @param version the version to use
	 * @return the challenge from the device.
	 * @throws DAException if the device doesn't support the authentication protocol, if the
	 * request was not accepted, if the timelock is active or if the result is unknown.
	 */
	@Override
	public IChallengeResult getChallenge(DAUserLevel userlevel, ChallengeResponseVersion version) throws DAException {
		IDAMethod l_methChallenge = m_device.getMethod(GET_CHALLENGE);

		if (l_methChallenge == null) {
			throw new Cola2AuthException("No getChallenge method found in device description");
		}

		IChallengeResult l_challengeResult = null;

		// VERSION_0 sends the arguments unchanged, so the user level is not passed to the device.
		if (version == ChallengeResponseVersion.VERSION_0) {
			IDANode l_challengeArgs = l_methChallenge.createArgs();
			IDANode l_challenge = l_methChallenge.invoke(l_challengeArgs);
			l_challengeResult = new ChallengeResultVersion0(l_challenge);
		} else {
			IDANode l_challengeArgs = l_methChallenge.createArgs();
			// The user level is chosen from the argument's own enum via userlevel.intValue().
			IDAChoice l_userLevelChoice =
				l_challengeArgs.getChild(GET_CHALLENGE_ARG_USERLEVEL).getChoiceAttributes().getEnum().
				getChoice(userlevel.intValue());
			l_challengeArgs.getChild(GET_CHALLENGE_ARG_USERLEVEL).setChoice(l_userLevelChoice);

			IDANode l_challenge = l_methChallenge.invoke(l_challengeArgs);
			l_challengeResult = new ChallengeResult(l_challenge);
		}

		// Only SUCCESS returns a result. Every other outcome becomes Cola2AuthException.
		switch(l_challengeResult.getResult()) {
			case SUCCESS:
				break;
			case NOT_ACCEPTED:
				throw new Cola2AuthException("The getChallenge request was not accepted");
			case TIMELOCK_ACTIVE:
				throw new Cola2AuthException("The timelock is currently active. Try again later.");
			default:
				throw new Cola2AuthException("The status for the Challenge/Response is unknown");
		}

		return l_challengeResult;
	}

	/**
	 * Set the current user level to the given one. A challenge response must be done before, so
	 * that the client has the corresponding access rights.<br>
	 * See {@link #getChallenge(DAUserLevel, ChallengeResponseVersion)}.
	 * @param userlevel the user level to set.
	 * @param response the response to a challenge.
	 * @return true for success, false otherwise.
	 * @throws DAException if the device doesn't support the authentication protocol, if the
	 * request was not accepted or the client is invalid for this request.
	 */
	@Override
	public boolean setUserLevel(DAUserLevel userlevel, short[] response) throws DAException
	{
		IDAMethod l_mthSetUserLevel = m_device.getMethod(
			SET_USERLEVEL);

		if(l_mthSetUserLevel == null)
		{
			throw new Cola2AuthException("No setUserlevel method found in device description");
		}

		IDANode l_setUserlevelArgs = l_mthSetUserLevel.createArgs();

		IDANode l_child2 = l_setUserlevelArgs.getChild(SET_USERLEVEL_ARG_USERLEVEL);
		IDAEnum l_enum = l_child2.getChoiceAttributes().getEnum();
	    // The level is set as an enum choice, not as a number as in setAccessMode.
	    l_child2.setChoice( l_enum.getChoice( userlevel.intValue() ) );

		ArrayHelper l_arrayHelper = new ArrayHelper();
	 	// The whole response array is copied, starting at element 0.
	 	l_arrayHelper.setArrayValue( response, l_setUserlevelArgs.getChild( SET_USERLEVEL_ARG_RESPONSE ), 0, response.length );

		IDANode l_setUserLevelResult = l_mthSetUserLevel.invoke(l_setUserlevelArgs);

		IDANode l_child = l_setUserLevelResult.getChild( SET_USERLEVEL_RET );
		// 0 means success and 1 to 4 throw. Any other value returns false.
		int l_resValue = l_child.getChoice().getValue();

		if (l_resValue == 0)
		{
			return true;
		} 
		else if (l_resValue == 1)
		{
			throw new Cola2AuthException("This client is invalid for setUserLevel");
		} 
		else if (l_resValue == 2)
		{
			throw new Cola2AuthException("The setUserlevel request was not accepted");
		} 
		else if (l_resValue == 3)
		{
			throw new Cola2AuthException("The setUserlevel returned that the challenge is unknown");
		}
		else if (l_resValue == 4)
		{
			throw new Cola2AuthException("The timelock is currently active. Try again later.");
		}

		return false;
	}

	/**
	 * Change the password of the device. A challenge response must be done before, so that the 
	 * client has the corresponding access rights.<br>
	 * See {@link #getChallenge(DAUserLevel, ChallengeResponseVersion)}.
	 * @param userlevel the user level for which the password is to be changed.
	 * @param encryptedPasswordHash the encrypted password hash.
	 * @return true for success, false otherwise.
	 * @throws DAException if the device doesn't support the authentication protocol, if the
	 * request was not accepted or the client is invalid for this request.
	 */
	@Override
	public boolean changePassword(DAUserLevel userlevel, short[] encryptedPasswordHash) throws DAException
	{
		IDAMethod l_methChallenge = m_device.getMethod(
			CHANGE_PASSWORD);

		if(l_methChallenge == null)
		{
			throw new Cola2AuthException("No changePassword method found in device description");
		}

		IDANode l_setUserlevelArgs = l_methChallenge.createArgs();

		IDANode l_child2 = l_setUserlevelArgs.getChild(CHANGE_PASSWORD_ARG_USERLEVEL);
		IDAEnum l_enum = l_child2.getChoiceAttributes().getEnum();
	    l_child2.setChoice( l_enum.getChoice( userlevel.intValue() ) );

	    IDANode l_encMsg = l_setUserlevelArgs.getChild( CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH );
	    // The argument array is sized to the hash first, so it holds exactly those elements.
	    l_encMsg.setArrayLength( encryptedPasswordHash.length );

		ArrayHelper l_arrayHelper = new ArrayHelper();
		l_arrayHelper.setArrayValue( encryptedPasswordHash, l_encMsg, 0, encryptedPasswordHash.length );

		IDANode l_setPasswordResult = l_methChallenge.invoke(l_setUserlevelArgs);

		IDANode l_child = l_setPasswordResult.getChild( CHANGE_PASSWORD_RET );
		// 0 means success, and 1, 2 and 4 throw. Values without a branch, such as 3, return false.
		int l_resValue = l_child.getChoice().getValue();

		if (l_resValue == 0)
		{
			return true;
		} 
		else if (l_resValue == 1)
		{
			throw new Cola2AuthException("This client is invalid for setUserLevel");
		} 
		else if (l_resValue == 2)
		{
			throw new Cola2AuthException("The setUserlevel request was not accepted");
		} 
		else if (l_resValue == 4)
		{
			throw new Cola2AuthException("The password is not changeable for the given password");
		}
		return false;
	}

	/**
	 * Change the password of the device.
	 * @param level User level.
	 * @param password New password.
	 * @return True on success.
	 * @throws DAException if the password hash can't be calculated or the device call fails
	 */
	@Override
	public boolean changePassword(DAUserLevel level, String password) throws DAException
	{
		// Uses SetPassword with its own argument names, separate from the ChangePassword challenge
		// flow.
		IDAMethod l_mthSetPassword = m_device.getMethod(
			"SetPassword");
		IDANode l_createArgs = l_mthSetPassword.createArgs();

		// A null or empty password is sent as 0.
		long l_hashValue = calculatePasswordHash(password);

		l_createArgs.getChild("siUserLevel").setNumber((byte)level.intValue());
		l_createArgs.getChild("udiNewPassword").setNumber(l_hashValue);

		IDANode l_result = l_mthSetPassword.invoke(l_createArgs);

		return l_result.getChild("bSuccess").getBoolean();

	}

	/**
	 * This method computes MD5 password hashes from the given passwords.
	 *
	 * @param password Given password
	 * @return MD5 hash of password, 0 if password is null or of length 0
	 * @throws DAException if calculating the password hash fails
	 */
	private long calculatePasswordHash(String password) throws DAException
	{

		// Calculate MD5 hash value of password...
		long l_hashValue = 0;
		// Null and empty both give 0, without calling Util.calcMD5.
		if (null != password && password.length() > 0)
		{
			// Compute MD5 hash of password
			try
			{
				l_hashValue = Util.calcMD5(password);
			}
			catch (IllegalStateException e)
			{
				LOG.log(Level.SEVERE, "Error calculating password hash:", e);
				// An IllegalStateException from hashing is logged, then rethrown as the checked
				// DAException.
				throw new DAException(e.getMessage(), e);
			}
		}
		return l_hashValue;
	}

}
