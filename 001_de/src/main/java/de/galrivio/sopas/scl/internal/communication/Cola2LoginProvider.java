/*
 * Drives login and password operations on a device by calling device methods looked up by name on
 * the wrapped AbstractDeviceImpl. Each public method follows the same steps: resolve the method,
 * build its argument node with createArgs, fill named children, invoke it, and read a named result
 * child. Challenge-based login takes two calls: getChallenge returns the device's challenge as a
 * short array, and the caller turns it into a response passed to setUserLevel. The only state is
 * the device reference, and methods are resolved again on every call.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2AuthException;
import de.galrivio.sopas.scl.internal.deviceapi.ICola2LoginProvider;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.util.logging.Logger;

/**
 * Login provider for cola2 devices, supporting password and challenge based login.
 *
 */
public class Cola2LoginProvider implements ICola2LoginProvider {

	private static final Logger LOG = Logger.getLogger(Cola2LoginProvider.class.getName());

	/**
	 * These strings are the method, argument and result names the device description must use;
	 * argument names differ per method, for example CheckPassword takes siUserLevel and
	 * udiPassword while SetAccessMode takes NewMode and Password.
	 */
	private static final String GET_CHALLENGE = "GetChallenge";
	protected static final String GET_CHALLENGE_RET_RESULT = "result";
	protected static final String GET_CHALLENGE_RET_CHALLENGE = "challenge";

	private static final String SET_USERLEVEL = "SetUserLevel";
	private static final String SET_USERLEVEL_ARG_USERLEVEL = "userLevel";
	private static final String SET_USERLEVEL_ARG_RESPONSE = "challengeResponse";
	protected static final String SET_USERLEVEL_RET = "result";
	
	private static final String CHANGE_PASSWORD = "ChangePassword";
	private static final String CHANGE_PASSWORD_ARG_USERLEVEL = "userLevel";
	private static final String CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH = "encryptedMessage";
	protected static final String CHANGE_PASSWORD_RET = "result";


	private static final String CHECK_PASSWORD = "CheckPassword";
	private static final String CHECK_PASSWORD_ARG_USERLEVEL = "siUserLevel";
	private static final String CHECK_PASSWORD_ARG_PASSWORD = "udiPassword";
	private static final String CHECK_PASSWORD_RET_SUCCESS = "bSuccess";

	protected static final String SET_ACCESSMODE = "SetAccessMode";
	public static final String SET_ACCESSMODE_ARG_USERLEVEL = "NewMode";
	public static final String SET_ACCESSMODE_ARG_PASSWORD = "Password";
	protected static final String SET_ACCESSMODE_RET_SUCCESS = "success";

	private static final String RUN = "Run";
	private static final String RUN_RET_SUCCESS = "success";

	/**
	 * Every operation resolves its device method through this reference at call time, so nothing
	 * is cached between calls.
	 */
	protected final AbstractDeviceImpl m_device;

	public Cola2LoginProvider(AbstractDeviceImpl device){
		m_device = device;
	}

	@Override
	public boolean setAccessMode(DAUserLevel userlevel, String password) throws DAException {
		IDAMethod l_mthSetAccessMode = m_device.getMethod(SET_ACCESSMODE);
		// When the device has no SetAccessMode method, OPERATOR counts as accepted without
		// contacting the device, and every other level returns false.
		if(l_mthSetAccessMode == null){
			if(userlevel.equals(DAUserLevel.OPERATOR)){
				// if no method Login is available and we want to login to 
				// operator userlevel this is considered accepted
				return true;
			}
			return false;
		}
		IDANode l_args = l_mthSetAccessMode.createArgs();
		// The level is narrowed to a byte, so values above 127 would wrap to negative numbers.
		l_args.getChild(SET_ACCESSMODE_ARG_USERLEVEL).setNumber((byte) userlevel.intValue());
		// A null password leaves the Password child as createArgs built it, an empty string sends
		// 0, and any other string sends the value Util.calcMD5 computes for it.
		if (password != null) {
			if (password.length() < 1){
				l_args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(0);
			}
			else{
				l_args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}

		IDANode l_ret = l_mthSetAccessMode.invoke(l_args);
		return l_ret.getChild(SET_ACCESSMODE_RET_SUCCESS).getBoolean();
	}

	@Override
	public boolean run() throws DAException {
		IDAMethod l_mthRun = m_device.getMethod(RUN);
		// A device without a Run method is treated as if Run succeeded.
		if (l_mthRun == null) {
			return true;
		}
		IDANode l_ret = l_mthRun.invoke(l_mthRun.createArgs());
		return l_ret.getChild(RUN_RET_SUCCESS).getBoolean();
	}   

	@Override
	public boolean hasCheckPassword() {
		// checkPassword uses the CheckPassword method without testing it for null, so callers
		// check its presence here first.
		return m_device.getMethod(CHECK_PASSWORD) != null;
	}

	@Override
	public boolean checkPassword(DAUserLevel userlevel, String password) throws DAException {
		IDAMethod l_mthCheckPassword = m_device.getMethod(CHECK_PASSWORD);        
		IDANode l_args = l_mthCheckPassword.createArgs();
		l_args.getChild(CHECK_PASSWORD_ARG_USERLEVEL).setNumber((byte) userlevel.intValue());

		// Same password encoding as setAccessMode: null leaves the child untouched, empty sends 0,
		// otherwise the calcMD5 value.
		if (password != null) {
			if (password.length() < 1){
				l_args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(0);
			}
			else{

				l_args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}

		IDANode l_result = l_mthCheckPassword.invoke(l_args);

		// On a null result, the DeviceIdent variable is read once, with any DAException only
		// logged, and the same argument node is invoked a second time.
		if (l_result == null) {
			// read the DeviceIdent once and retry the login
			LOG.warning("Login resulted in null. Will try to read the DeviceIdent and try again.");
			try {
				m_device.getVariable("DeviceIdent").read();
			} catch (DAException e) {
				LOG.severe("Exception while trying to read DeviceIdent during login. Will throw the exception away: " + e.getMessage());
			}
			l_result = l_mthCheckPassword.invoke(l_args);
		}

		// The boolean comes from the bSuccess child of whichever invocation result is current.
		return l_result.getChild(CHECK_PASSWORD_RET_SUCCESS).getBoolean();
	}

	@Override
	public short[] getChallenge(DAUserLevel userlevel) throws DAException {
		IDAMethod l_methChallenge = m_device.getMethod(GET_CHALLENGE);
		if(l_methChallenge == null)
			throw new Cola2AuthException("No getChallenge method found in device description");
		IDANode l_challengeArgs = l_methChallenge.createArgs();
		IDANode l_challenge = l_methChallenge.invoke(l_challengeArgs);
		// The reply carries two children: a result choice and the challenge array.
		IDANode l_result = l_challenge.getChild(GET_CHALLENGE_RET_RESULT);
		IDANode l_challengeResult = l_challenge.getChild(GET_CHALLENGE_RET_CHALLENGE);
		// now read in the result
		IDAChoice l_resChoice = l_result.getChoice();
		int l_resChoiceValue = l_resChoice.getValue();
		// Only choice values 1 and 2 raise a Cola2AuthException; every other value, 0 included,
		// goes on to read the challenge.
		if(l_resChoiceValue == 1){
			System.out.println(l_resChoice.getLabel());
			throw new Cola2AuthException("This client is invalid for getChallenge");
		}
		if(l_resChoiceValue == 2){
			throw new Cola2AuthException("The getChallenge request was not accepted");
		}

		// now get the bytes of the response
		short[] l_challengeAsBytes = new short[l_challengeResult.getArrayLength()];
		new ArrayHelper().getArrayValue(l_challengeResult,l_challengeAsBytes, 0, l_challengeAsBytes.length);

		return l_challengeAsBytes;
	}

	@Override
	public boolean setUserLevel(DAUserLevel userlevel, short[] response) throws DAException {

		IDAMethod l_methChallenge = m_device.getMethod(SET_USERLEVEL);
		if(l_methChallenge == null){
			throw new Cola2AuthException("No setUserlevel method found in device description");
		}

		IDANode l_setUserlevelArgs = l_methChallenge.createArgs();
		// The userLevel argument wraps a choice node as its first child; the level's int value
		// selects the matching choice from that node's enum, for example intValue 3 picks the
		// choice numbered 3.
		IDANode l_userLevelNode = (IDANode) l_setUserlevelArgs.getChild(SET_USERLEVEL_ARG_USERLEVEL).getChildren().get(0);
		IDAEnum l_enum = l_userLevelNode.getChoiceAttributes().getEnum();
		l_userLevelNode.setChoice(l_enum.getChoice(userlevel.intValue()));
		// The response is copied into the array node without changing its length, so its length
		// should fit the node as createArgs sized it; changePassword sets the length first
		// instead.
		new ArrayHelper().setArrayValue(response, l_setUserlevelArgs.getChild(SET_USERLEVEL_ARG_RESPONSE), 0, response.length);

		// now invoke it and read the result
		IDANode l_resultNode = l_methChallenge.invoke(l_setUserlevelArgs).getChild(SET_USERLEVEL_RET);
		int l_resValue = l_resultNode.getChoice().getValue(); 
		// Result 0 returns true, values 1, 2 and 3 each throw a Cola2AuthException, and any other
		// value returns false.
		if(l_resValue == 0)
			return true;
		if(l_resValue == 1){
			throw new Cola2AuthException("This client is invalid for setUserLevel");
		}
		if(l_resValue == 2){
			throw new Cola2AuthException("The setUserlevel request was not accepted");
		}
		if(l_resValue == 3){
			throw new Cola2AuthException("The setUserlevel returned that the challenge is unknown");
		}

		return false;
	}
	
	@Override
	public boolean changePassword(DAUserLevel userlevel, short[] encryptedPasswordHash) throws DAException {

		IDAMethod l_methChallenge = m_device.getMethod(CHANGE_PASSWORD);
		if(l_methChallenge == null){
			throw new Cola2AuthException("No changePassword method found in device description");
		}

		IDANode l_setUserlevelArgs = l_methChallenge.createArgs();
		// The level is encoded the same way as in setUserLevel, through the first child's choice
		// enum.
		IDANode l_userLevelNode = (IDANode) l_setUserlevelArgs.getChild(CHANGE_PASSWORD_ARG_USERLEVEL).getChildren().get(0);
		IDAEnum l_enum = l_userLevelNode.getChoiceAttributes().getEnum();
		l_userLevelNode.setChoice(l_enum.getChoice(userlevel.intValue()));
		IDANode l_encMsg = l_setUserlevelArgs.getChild(CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH);
		// The array length is set to the input's length before copying, so a hash of any size fits
		// the node.
		l_encMsg.setArrayLength(encryptedPasswordHash.length);
		new ArrayHelper().setArrayValue(encryptedPasswordHash, l_encMsg, 0, encryptedPasswordHash.length);

		// now invoke it and read the result
		IDANode l_resultNode = l_methChallenge.invoke(l_setUserlevelArgs).getChild(CHANGE_PASSWORD_RET);
		int l_resValue = l_resultNode.getChoice().getValue(); 
		// Result 0 returns true, values 1, 2 and 4 throw; 3 and any other value return false.
		if(l_resValue == 0)
			return true;
		if(l_resValue == 1){
			throw new Cola2AuthException("This client is invalid for setUserLevel");
		}
		if(l_resValue == 2){
			throw new Cola2AuthException("The setUserlevel request was not accepted");
		}
		if(l_resValue == 4){
			throw new Cola2AuthException("The password is not changeable for the given password");
		}

		return false;
	}

}
