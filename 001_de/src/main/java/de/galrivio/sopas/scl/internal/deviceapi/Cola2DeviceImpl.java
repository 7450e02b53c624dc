/*
 * Gives CoLa-2 devices user-level login, password change and recovery, user-level enabling and a
 * few raw network transactions, on top of AbstractDeviceImpl. Device features are named methods
 * from the device description: each call looks one up with getMethod, fills the arguments from
 * createArgs, invokes it and reads the result nodes, mostly rewrapping DAException as
 * Cola2AuthException. Login picks the legacy SetAccessMode path or the challenge/response path
 * from the cached challenge-response version. Both paths go through the login provider and store
 * the level and password in inherited fields. The scan and network helpers instead execute
 * transactions taken from the context's transaction pool.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.communication.StandardLoginProvider;
import de.galrivio.sopas.scl.internal.deviceapi.smartcard.Cola2SecurityHelper;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Acts both as the device object and as its own ICola2SecurityEnhancements provider, since
 * getCola2SecurityEnhancements returns this.
 */
public class Cola2DeviceImpl extends AbstractDeviceImpl implements
		ICola2SecurityEnhancements
{

	/**
	 * The four device methods that make up password recovery; isPasswordRecoverySupported requires
	 * all four to be present in the device description.
	 */
	private static final String START_PASSWORD_RECOVERY_METHOD = "StartPasswordRecovery";
	private static final String COMPLETE_PASSWORD_RECOVERY_METHOD = "CompletePasswordRecovery";
	private static final String CANCEL_PASSWORD_RECOVERY_METHOD = "CancelPasswordRecovery";
	private static final String GET_PASSWORD_RECOVERY_STATUS_METHOD = "GetPasswordRecoveryStatus";

	/**
	 * Its presence, together with challenge-response version 0, selects the legacy login path in
	 * login.
	 */
	private static final String SET_ACCESS_MODE_METHOD = "SetAccessMode";

	/**
	 * Its presence allows the challenge/response login when the legacy path is not chosen.
	 */
	private static final String GET_CHALLENGE_METHOD = "GetChallenge";

	/**
	 * Only EnableUserLevel is part of isEnableUserlevelSupported; the two methods below are
	 * checked one by one in invokeUserlevelMethod.
	 */
	private static final String ENABLE_USERLEVEL_METHOD = "EnableUserLevel";
	private static final String GET_USERLEVEL_INFORMATION_METHOD = "GetUserLevelInformation";
	private static final String GET_USERLEVEL_PASSWORD_STATE_METHOD = "GetUserLevelPasswordState";
	private static final String SWITCH_CHANGE_DEFAULT_PASSWORD_DIALOG_STATE_METHOD = "SwitchChangeDefaultPasswordDialogState";

	/**
	 * Argument child of NotifyMode that holds the enum choice for the new device mode.
	 */
	private static final String NOTIFY_MODE_CHILDNAME = "NewMode";

	private static final Logger LOG = Logger.getLogger(Cola2DeviceImpl.class
			.getName());

	private static final String NOTIFY_MODE_METHOD = "NotifyMode";

	/**
	 * Only assigned in getChallengeResponseVersion, so the first non-null value read from the
	 * device info is kept for the life of this object.
	 */
	private ChallengeResponseVersion m_authVersion;

	/**
	 * Installs a StandardLoginProvider bound to this device; the login, logout and password paths
	 * below call through m_loginProvider.
	 */
	public Cola2DeviceImpl(IDeviceContext context)
	{
		super(context);
		setLoginProvider(new StandardLoginProvider(this));
	}

	/**
	 * Package-private variant that takes an item factory and otherwise sets up the same login
	 * provider.
	 */
	Cola2DeviceImpl(IDeviceContext context, IDAItemFactory itemFactory)
	{
		super(context, itemFactory);
		setLoginProvider(new StandardLoginProvider(this));
	}

	/**
	 * Reads the version lazily from the context's CoLa-2 device info and caches it; a null answer
	 * is not cached, so the lookup repeats on the next call.
	 */
	@Override
	public ChallengeResponseVersion getChallengeResponseVersion()
	{

		if (m_authVersion == null)
		{
			m_authVersion = getContext().getDeviceInfo().toCola2DeviceInfo()
					.getChallengeResponseVersion();
		}
		return m_authVersion;
	}

	/**
	 * Invokes GetUserLevelInformation and turns each entry of its userLevels array into a
	 * Cola2UserlevelInformation, using the array index as the user level: entry 0 becomes
	 * DAUserLevel.fromInteger(0), entry 1 becomes fromInteger(1), and so on. An empty array gives
	 * an empty list, and a DAException from the invoke or a child lookup becomes a
	 * Cola2AuthException with the same message.
	 */
	@Override
	public List<Cola2UserlevelInformation> getUserlevelInformation()
			throws Cola2AuthException
	{

		if (!isEnableUserlevelSupported())
		{
			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_getUserlevelMethod = getMethod(GET_USERLEVEL_INFORMATION_METHOD);
		IDANode l_getUserlevelMethodArgs = l_getUserlevelMethod.createArgs();

		List<Cola2UserlevelInformation> l_ret = new ArrayList<Cola2UserlevelInformation>();

		try
		{
			IDANode l_getUserlevelResult = l_getUserlevelMethod
					.invoke(l_getUserlevelMethodArgs);

			IDANode l_result = l_getUserlevelResult.getChild("userLevels");

			int l_arrayLength = l_result.getArrayLength();

			for (int i = 0; i < l_arrayLength; ++i)
			{

				// Array elements are addressed as children named by their decimal index, such as
				// "0" or "1".
				IDANode l_arrayItem = l_result.getChild("" + i);

				// The list keeps the array order, so list index and user level number coincide.
				l_ret.add(new Cola2UserlevelInformation(DAUserLevel
						.fromInteger(i), l_arrayItem.getChild("isDefeatable")
						.getBoolean(), l_arrayItem.getChild("isEnabled")
						.getBoolean()));
			}

			return l_ret;

		}
		catch (DAException e)
		{
			throw new Cola2AuthException(e.getMessage());
		}
	}

	/**
	 * Version 0 devices count as unsupported even if they describe EnableUserLevel, and the
	 * short-circuit skips the method lookup for them; otherwise support depends only on the method
	 * being present.
	 */
	@Override
	public boolean isEnableUserlevelSupported()
	{

		if (ChallengeResponseVersion.VERSION_0 == getChallengeResponseVersion()
				|| getMethod(ENABLE_USERLEVEL_METHOD) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Sets userLevel as its integer value and isEnabled, invokes EnableUserLevel and maps the
	 * result enum to a boolean. A non-zero result is reported as false rather than thrown, while a
	 * DAException becomes a Cola2AuthException.
	 */
	@Override
	public boolean enableUserlevel(DAUserLevel userlevel, boolean enabled)
			throws Cola2AuthException
	{

		if (!isEnableUserlevelSupported())
		{
			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_enableUserlevelMethod = getMethod(ENABLE_USERLEVEL_METHOD);
		IDANode l_enableUserlevelMethodArgs = l_enableUserlevelMethod
				.createArgs();

		try
		{
			l_enableUserlevelMethodArgs.getChild("userLevel").setNumber(
					userlevel.intValue());
			l_enableUserlevelMethodArgs.getChild("isEnabled").setBoolean(
					enabled);

			IDANode l_enableUserlevelResult = l_enableUserlevelMethod
					.invoke(l_enableUserlevelMethodArgs);

			IDANode l_result = l_enableUserlevelResult.getChild("result");
			int l_resultEnumValue = l_result.getChoice().getValue();

			// only result value 0 means success
			switch (l_resultEnumValue)
			{
				case 0:
				{
					return true;
				}
				default:
				{
					return false;
				}

			}

		}
		catch (DAException e)
		{
			throw new Cola2AuthException(e.getMessage());
		}

	}

	/**
	 * Passes a null flag so only userLevel is set; the raw result enum value is mapped by
	 * Cola2UserLevelPasswordState.fromValue.
	 */
	@Override
	public Cola2UserLevelPasswordState getUserLevelPasswordState(DAUserLevel userlevel)
			throws Cola2AuthException
	{
		return Cola2UserLevelPasswordState.fromValue(invokeUserlevelMethod(
				GET_USERLEVEL_PASSWORD_STATE_METHOD, userlevel, null));
	}

	/**
	 * Uses the same helper with the flag boxed, so isEnabled is set to enableChangePasswordDialog
	 * before the invoke.
	 */
	@Override
	public Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse switchChangeDefaultPasswordDialogState(
			DAUserLevel userlevel, boolean enableChangePasswordDialog) throws Cola2AuthException
	{
		return Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse.fromValue(invokeUserlevelMethod(
				SWITCH_CHANGE_DEFAULT_PASSWORD_DIALOG_STATE_METHOD, userlevel, Boolean.valueOf(enableChangePasswordDialog)));
	}

	/**
	 * Invokes a user level method laid out like EnableUserLevel: the arguments are "userLevel" and,
	 * if given, the flag "isEnabled"; the answer is the enum "result", whose value is returned.
	 */
	private int invokeUserlevelMethod(String methodName, DAUserLevel userlevel, Boolean enabled)
			throws Cola2AuthException
	{
		// Checks the requested method rather than EnableUserLevel, and throws instead of returning
		// false when the feature is missing.
		IDAMethod l_method = getMethod(methodName);
		if (ChallengeResponseVersion.VERSION_0 == getChallengeResponseVersion() || l_method == null)
		{
			// The message is the REASON_FEATURE_NOT_SUPPORTED constant, not the literal text the
			// public checks use.
			throw new Cola2AuthException(Cola2AuthException.REASON_FEATURE_NOT_SUPPORTED);
		}
		try
		{
			IDANode l_args = l_method.createArgs();
			l_args.getChild("userLevel").setNumber(userlevel.intValue());
			// A null flag leaves the isEnabled child unset, so the helper also serves methods that
			// take only userLevel.
			if (enabled != null)
			{
				l_args.getChild("isEnabled").setBoolean(enabled.booleanValue());
			}
			// The enum value is returned unmapped; each caller converts it to its own response
			// type.
			return l_method.invoke(l_args).getChild("result").getChoice().getValue();
		}
		catch (DAException e)
		{
			throw new Cola2AuthException(e.getMessage());
		}
	}

	/**
	 * Runs a DX transaction on the given interface and returns the data of the first result only.
	 * A null pool means disconnected; an empty result list and an error result both become
	 * DAException, and results after the first are ignored.
	 */
	public ByteBuffer performDXScan(int interfaceNumber, int timeoutInMS) throws DAException
	{
		ITransactionPool l_transactionPool = getContext()
				.getTransactionPool();
		if (l_transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}

		int l_timeout = timeoutInMS;
		ITransaction l_transaction = l_transactionPool.getDXTransaction(
				l_timeout, interfaceNumber);

		// Guarded so the log text is only built when FINEST is enabled.
		if (LOG.isLoggable(Level.FINEST))
		{
			StringBuffer l_buf = new StringBuffer("Execute DX transaction");
			LOG.log(Level.FINEST, l_buf.toString());
		}

		List<? extends TransactionResult> l_results = l_transaction.execute();

		// Starts empty and receives only the first result's data, so the returned buffer holds
		// exactly those bytes.
		ByteBuffer l_res = new ByteBuffer();
		if (l_results.size() == 0)
		{
			throw new DAException("No answer to DX scan");
		}
		else
		{
			ByteBuffer l_bytes = new ByteBuffer();
			if(l_results.get(0) instanceof RegularResult) {
				((RegularResult) l_results.get(0)).getDataInto(l_bytes);
				l_res.append(l_bytes);
			} else {
				// A first result that is not regular is treated as an ErrorResult, and its cause
				// is passed on in the DAException.
				throw new DAException(((ErrorResult) l_results.get(0)).getCause());
			}

		}

		return l_res;

	}

	/**
	 * Runs a remote-scan transaction and collects the data of every regular result in order. Error
	 * results are only logged at INFO and left out, so the list may be shorter than the result
	 * count or empty; a missing pool is the only case that throws.
	 */
	public List<ByteBuffer> performHScan(int interfaceNumber, int timeoutInMS) throws DAConnectionException
	{
		ITransactionPool l_transactionPool = getContext()
				.getTransactionPool();
		if (l_transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}

		int l_timeout = timeoutInMS;
		ITransaction l_transaction = l_transactionPool
				.getRemoteScanTransaction(l_timeout, interfaceNumber);

		if (LOG.isLoggable(Level.FINEST))
		{
			StringBuffer l_buf = new StringBuffer(
					"Execute Remote Scan transaction");
			LOG.log(Level.FINEST, l_buf.toString());
		}

		List<? extends TransactionResult> l_results = l_transaction.execute();

		List<ByteBuffer> l_res = new ArrayList<ByteBuffer>();
		for (int i = 0; i < l_results.size(); i++)
		{
			// A fresh buffer for each result keeps each answer as its own list entry.
			ByteBuffer l_bytes = new ByteBuffer();
			if (l_results.get(i) instanceof RegularResult)
			{
				((RegularResult) l_results.get(i)).getDataInto(l_bytes);
				l_res.add(l_bytes);
			}
			else
			{
				LOG.info("Error result during Remote Scan: "
						+ ((ErrorResult) l_results.get(i)).getCause());
			}
		}

		return l_res;
	}

	/*
	 * Executes a remote FindMe transaction and passes back the raw data of
	 * all regular results.
	 */

	public List<ByteBuffer> performFindMeRemotely(int interfaceNumber,
			byte[] remoteAddress, int duration, int timeout)
	throws DAException
	{
		// Follows the performHScan pattern with a FindMe transaction built from the target address
		// and duration; error results are printed to standard output instead of the log and
		// dropped from the returned list.
		ITransactionPool l_transactionPool = getContext()
				.getTransactionPool();
		if (l_transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}

		int l_duration = duration;
		int l_timeout = timeout;
		ITransaction l_transaction = l_transactionPool.getRemoteFindMeTransaction(
				l_timeout, interfaceNumber, remoteAddress, l_duration);

		if (LOG.isLoggable(Level.FINEST))
		{
			StringBuffer l_buf = new StringBuffer(
					"Execute Remote FindMe transaction");
			LOG.log(Level.FINEST, l_buf.toString());
		}

		List<? extends TransactionResult> l_results = l_transaction.execute();

		List<ByteBuffer> l_res = new ArrayList<ByteBuffer>();
		for (int i = 0; i < l_results.size(); i++)
		{
			ByteBuffer l_bytes = new ByteBuffer();
			if (l_results.get(i) instanceof RegularResult)
			{
				((RegularResult) l_results.get(i)).getDataInto(l_bytes);
				l_res.add(l_bytes);
			}
			else
			{
				System.out.println("Error result " + l_results.get(i));
			}
		}

		return l_res;
	}

	/**
	 * Sends new network address parameters (IP address, subnet mask, gateway,
	 * DHCP flag) to a remote device and passes back the raw data of all
	 * regular results.
	 */
	public List<ByteBuffer> performSetNetworkAddressRemotely(int interfaceNumber,
			byte[] remoteAddress, byte[] newIPAddress,
			byte[] newSubnetMask, byte[] newGateway, boolean useDHCP,
			int timeout) throws DAException
	{
		// A null pool, meaning no connection, is the only case that throws before the transaction
		// runs.
		ITransactionPool l_transactionPool = getContext().getTransactionPool();
		if (l_transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}

		ITransaction l_transaction = l_transactionPool
				.getRemoteSetNetworkAddressTransaction(timeout,
						interfaceNumber, remoteAddress, newIPAddress,
						newSubnetMask, newGateway, useDHCP);

		if (LOG.isLoggable(Level.FINEST))
		{
			StringBuffer l_buf = new StringBuffer(
					"Execute RemoteSetNetworkAddress transaction");
			LOG.log(Level.FINEST, l_buf.toString());
		}

		List<? extends TransactionResult> l_results = l_transaction.execute();

		// Error results are printed and skipped, so callers see only successful answers, possibly
		// none.
		List<ByteBuffer> l_res = new ArrayList<ByteBuffer>();
		for (int i = 0; i < l_results.size(); i++)
		{
			ByteBuffer l_bytes = new ByteBuffer();
			if (l_results.get(i) instanceof RegularResult)
			{
				((RegularResult) l_results.get(i)).getDataInto(l_bytes);
				l_res.add(l_bytes);
			}
			else
			{
				System.out.println("Error result " + l_results.get(i));
			}
		}

		return l_res;
	}

	/**
	 * Executes a join network transaction and passes back the raw data of its
	 * single result.
	 */
	public ByteBuffer joinNetwork(ByteBuffer internalID,int timeout)
	throws DAConnectionException
	{
		// Same disconnected check as the other transaction helpers.
		ITransactionPool l_transactionPool = getContext().getTransactionPool();

		if (l_transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}

		ITransaction l_transaction = l_transactionPool
				.getJoinNetworkTransaction(internalID,timeout);

		if (LOG.isLoggable(Level.FINEST))
		{
			StringBuffer l_buf = new StringBuffer(
					"Execute Join Network transaction");
			LOG.log(Level.FINEST, l_buf.toString());
		}

		List<? extends TransactionResult> l_results = l_transaction.execute();

		// The code expects exactly one result and reads index 0 below.
		Assert.evalAssertion(l_results.size() == 1);

		// On an error result this buffer is returned empty after printing, so an empty buffer is
		// how a failed join reaches the caller.
		ByteBuffer l_bytes = new ByteBuffer();
		if (l_results.get(0) instanceof RegularResult)
		{
			((RegularResult) l_results.get(0)).getDataInto(l_bytes);
		}
		else
		{
			System.out.println("Error result " + l_results.get(0));
		}

		return l_bytes;
	}

	/**
	 * A null level throws NullPointerException before anything else, and asking for the level
	 * already held returns true with no device traffic.
	 */
	@Override
	public boolean login(DAUserLevel userlevel, String password)
	throws DAException
	{
		if (userlevel == null)
		{
			throw new NullPointerException();
		}

		// avoid unnecessary checks
		if (m_currentUserLevel == userlevel)
		{
			LOG.info("Already logged in with: " + userlevel);
			return true;
		}

		// To determine if we should use the new or the old login method we
		// check if getChallengeResponseVersion() is VERSION_0. If it is, and
		// we have the legacy method, we use the legacy login method. If there
		// is no "SetAccessMode" method in the device description we have to
		// use the new login method.

		ChallengeResponseVersion l_challengeResponseVersion = getChallengeResponseVersion();

		if (l_challengeResponseVersion == ChallengeResponseVersion.VERSION_0
				&& getMethod(SET_ACCESS_MODE_METHOD) != null)
		{
			LOG.info("Using legacy login method");
			try
			{
				return legacyLogin(userlevel, password);
			}
			catch (DASRTException e)
			{
				// Error number 2 from the legacy call switches to secureLogin; any other device
				// error retries legacyLogin once, and a DASRTException from that retry propagates.
				if (e.getErrorNumber() == 2)
				{
					// on error number 2 try the challenge/response login
					return secureLogin(userlevel, password);
				}
				return legacyLogin(userlevel, password);
			}
		}
		else if (getMethod(GET_CHALLENGE_METHOD) != null)
		{
			// The device has a GetChallenge method, so we can use
			// secureLogin
			return secureLogin(userlevel, password);
		}
		else
		{

			throw new DAException(
					"Neither SetAccessMode nor GetChallenge method found. Cannot login.");
		}
	}

	/**
	 * Dispatches on the cached version: version 1 uses challengeResponseVersion1, while version 0
	 * and any unknown version use challengeResponseVersion0. From login, the version 0 case is
	 * reached after error number 2, or when SetAccessMode is missing but GetChallenge exists.
	 */
	private boolean secureLogin(DAUserLevel userlevel, String password)
	throws DAException, Cola2AuthException
	{

		LOG.info("Using new challenge/response login method");

		ChallengeResponseVersion l_authVersion = getChallengeResponseVersion();

		if (l_authVersion == ChallengeResponseVersion.VERSION_0)
		{
			return challengeResponseVersion0(userlevel, password);
		}
		else if (l_authVersion == ChallengeResponseVersion.VERSION_1)
		{
			return challengeResponseVersion1(userlevel, password);
		}
		else
		{
			LOG.severe("Unknown Auth Version: " + l_authVersion
					+ ". Will use Version 0.");
			return challengeResponseVersion0(userlevel, password);
		}
	}

	/**
	 * All four recovery methods must exist; with any one missing, every recovery call below throws
	 * Cola2AuthException.
	 */
	@Override
	public boolean isPasswordRecoverySupported()
	{

		if ((getMethod(GET_PASSWORD_RECOVERY_STATUS_METHOD) == null)
				|| (getMethod(START_PASSWORD_RECOVERY_METHOD) == null)
				|| (getMethod(COMPLETE_PASSWORD_RECOVERY_METHOD) == null)
				|| (getMethod(CANCEL_PASSWORD_RECOVERY_METHOD) == null))
		{

			return false;
		}
		else
		{

			return true;
		}
	}

	/**
	 * Reads the status enum. Inactive returns at once with -1 attempts and no challenge; any other
	 * value is reported as Active, with the challenge bytes and the remaining login attempts, or
	 * -1 when the device gives none. Unlike the user level methods, a DAException from the invoke
	 * is not rewrapped.
	 */
	@Override
	public PasswordRecoveryStatus getPasswordRecoveryStatus()
	throws DAException
	{
		if (!isPasswordRecoverySupported())
		{

			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_getPasswordRecoveryStatusMethod = getMethod(GET_PASSWORD_RECOVERY_STATUS_METHOD);
		IDANode l_getPasswordRecoveryStatusMethodArgs = l_getPasswordRecoveryStatusMethod
				.createArgs();

		IDANode l_pwRecoveryStatusResult = l_getPasswordRecoveryStatusMethod
				.invoke(l_getPasswordRecoveryStatusMethodArgs);

		int l_ordinalValue = l_pwRecoveryStatusResult.getChild("status")
				.getChoice().getValue();

		// check whether password recovery is started or not
		if (PasswordRecoveryStatus.RecoveryStatus.Inactive.getOrdinal() == l_ordinalValue)
		{
			return new PasswordRecoveryStatus(PasswordRecoveryStatus.RecoveryStatus.Inactive, -1, null);
		}

		int l_challengeLength = l_pwRecoveryStatusResult
				.getChild("challenge").getArrayLength();

		// Sized to the challenge array length and then filled from the node through the array
		// helper.
		byte[] l_challBuf = new byte[l_challengeLength];

		getArrayHelper().getArrayValue(
				l_pwRecoveryStatusResult.getChild("challenge"), l_challBuf,
				0, l_challengeLength);

		// -1 stays when the child is absent; a DAInvalidPathException from getChild marks that
		// absence.
		int l_remainingLoginAttempts = -1;
		try
		{
			// not every device provides the remaining login attempts
			IDANode l_nodeRemainingLoginAttempts = l_pwRecoveryStatusResult
					.getChild("remainingLoginAttempts");

			l_remainingLoginAttempts = l_nodeRemainingLoginAttempts
					.getNumber().intValue();
		}
		catch (DAInvalidPathException e)
		{
			LOG.warning("Device doesn't provide remainingLoginAttempts during password recovery");
		}

		return new PasswordRecoveryStatus(PasswordRecoveryStatus.RecoveryStatus.Active,
				l_remainingLoginAttempts, l_challBuf);
	}



	/**
	 * Invokes CancelPasswordRecovery with default arguments; the returned node is not read, so the
	 * device's answer is not checked here.
	 */
	@Override
	public void cancelPasswordRecovery() throws DAException
	{

		if (!isPasswordRecoverySupported())
		{

			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_cancelPasswordRecoveryMethod = getMethod(CANCEL_PASSWORD_RECOVERY_METHOD);
		IDANode l_cancelPasswordRecoveryMethodArgs = l_cancelPasswordRecoveryMethod
				.createArgs();

		l_cancelPasswordRecoveryMethod
				.invoke(l_cancelPasswordRecoveryMethodArgs);
	}

	/**
	 * Converts the response bytes with Cola2SecurityHelper, writes recoveryResponse.length
	 * elements into the response argument, then maps the result enum. 0 returns true, and every
	 * other value throws Cola2AuthException, with their own messages for 3 and 5, so the method
	 * never returns false.
	 */
	@Override
	public boolean completePasswordRecovery(byte[] recoveryResponse)
	throws DAException
	{

		if (!isPasswordRecoverySupported())
		{
			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_completePasswordRecoveryMethod = getMethod(COMPLETE_PASSWORD_RECOVERY_METHOD);
		IDANode l_completePasswordRecoveryMethodArgs = l_completePasswordRecoveryMethod.createArgs();

		getArrayHelper().setArrayValue(
				Cola2SecurityHelper.convertByteToShort(recoveryResponse),
				l_completePasswordRecoveryMethodArgs.getChild("response"),
				0, recoveryResponse.length);

		IDANode l_passwordRecoveryResult = l_completePasswordRecoveryMethod.invoke(l_completePasswordRecoveryMethodArgs);

		int l_resultOrdinal = l_passwordRecoveryResult.getChild("result").getChoice().getValue();

		switch (l_resultOrdinal)
		{
			case 0:
			{
				return true;
			}
			case 3:
			{
				throw new Cola2AuthException("The getChallenge request was not accepted");
			}
			case 5:
			{
				throw new Cola2AuthException("The timelock is currently active. Try again later.");
			}
			default:
			{
				throw new Cola2AuthException("Not accepted");
			}
		}
	}

	/**
	 * Only result 0 returns, handing back a copy of the challenge array; 5 and any other value
	 * throw Cola2AuthException.
	 */
	@Override
	public byte[] startPasswordRecovery() throws DAException
	{

		if (!isPasswordRecoverySupported())
		{
			throw new Cola2AuthException("Feature not supported by this device.");
		}

		IDAMethod l_startPasswordRecoveryMethod = getMethod(START_PASSWORD_RECOVERY_METHOD);
		IDANode l_startPasswordRecoveryMethodArgs = l_startPasswordRecoveryMethod.createArgs();

		IDANode l_startPWRecoveryResult = l_startPasswordRecoveryMethod.invoke(l_startPasswordRecoveryMethodArgs);

		int l_ordinalResult = l_startPWRecoveryResult.getChild("result").getChoice().getValue();

		switch (l_ordinalResult)
		{
			case 0:
			{
				IDANode l_challenge = l_startPWRecoveryResult.getChild("challenge");
				byte[] l_challBuf = new byte[l_challenge.getArrayLength()];
				getArrayHelper().getArrayValue(l_challenge, l_challBuf, 0, l_challenge.getArrayLength());
				return l_challBuf;
			}
			case 5:
			{
				throw new Cola2AuthException("The timelock is currently active. Try again later.");
			}
			default:
			{
				throw new Cola2AuthException("Not accepted");
			}
		}
	}

	/**
	 * Fetches a version 0 challenge for the target level, computes the response from the UTF-8
	 * password bytes and hands it to the provider's setUserLevel. The level and password are
	 * stored only on success, and unlike legacyLogin no user level event is fired here.
	 */
	private boolean challengeResponseVersion0(DAUserLevel userlevel, String password)
	throws DAException, Cola2AuthException
	{
		LOG.info("Auth version for CoLa-2 is 0.0.1.0R");

		// get challenge for the requested user level.
		IChallengeResult l_challenge = getChallenge(userlevel, ChallengeResponseVersion.VERSION_0);

		try
		{
			short[] l_response = Cola2SecurityHelper.response(l_challenge,
					userlevel, password.getBytes("UTF-8"),
					ChallengeResponseVersion.VERSION_0);

			boolean l_success = m_loginProvider.setUserLevel(userlevel, l_response);
			if (l_success)
			{
				m_currentUserLevel = userlevel;
				m_password = password;
			}
			return l_success;

		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Cola2AuthException(
					"No suitable algorithm for challenge/response found");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Cola2AuthException(
					"No suitable encoding for challenge/response found");
		}
	}

	/**
	 * Same steps as the version 0 path, except that version 1 is passed to both getChallenge and
	 * the response computation.
	 */
	private boolean challengeResponseVersion1(DAUserLevel userlevel, String password)
	throws DAException, Cola2AuthException
	{
		LOG.info("Auth version for CoLa-2 is 1.0.0.0R");

		// get challenge for the requested user level.
		IChallengeResult l_challenge = getChallenge(userlevel, ChallengeResponseVersion.VERSION_1);

		try
		{
			short[] l_response = Cola2SecurityHelper.response(l_challenge,
					userlevel, password.getBytes("UTF-8"),
					ChallengeResponseVersion.VERSION_1);

			boolean l_success = m_loginProvider.setUserLevel(userlevel, l_response);
			if (l_success)
			{
				m_currentUserLevel = userlevel;
				m_password = password;
			}
			return l_success;

		}
		catch (NoSuchAlgorithmException e)
		{
			throw new Cola2AuthException(
					"No suitable algorithm for challenge/response found");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Cola2AuthException(
					"No suitable encoding for challenge/response found");
		}
	}

	/**
	 * Looks up ChangePassword by a literal name and, unlike the other feature checks, ignores the
	 * challenge-response version.
	 */
	private boolean isChangePasswordSupported() throws DAException
	{
		if (getMethod("ChangePassword") != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks run in this order, each throwing on failure: ChangePassword present, no null
	 * argument, device online, current level not below the target. The login provider then sends
	 * the derived request, and its boolean is returned.
	 */
	@Override
	public boolean changePassword(DAUserLevel userlevel, String invokerUserlevelPassword, String newPassword)
	throws DAException
	{

		//check if method is available first
		if (!isChangePasswordSupported())
		{
			throw new Cola2AuthException("No changePassword method found in device description");
		}

		if (userlevel == null || invokerUserlevelPassword == null || newPassword == null)
		{
			throw new NullPointerException();
		}

		if (!isOnline())
		{
			throw new DAException("Device must be online to change password");
		}

		// A negative compareTo means the current level ranks below the target and is rejected;
		// equal levels pass.
		if (m_currentUserLevel.compareTo(userlevel) < 0)
		{
			LOG.info("Current userlevel to low to change password for: "
					+ userlevel);
			throw new DAException(
					"Current userlevel too low to change password");
		}

		ChallengeResponseVersion l_authVersion = getChallengeResponseVersion();

		if (l_authVersion == ChallengeResponseVersion.VERSION_0)
		{

			try
			{
				// The realm is an empty byte array, and this branch requests no challenge.
				short[] l_response = Cola2SecurityHelper.changePasswordWithRealm(
						userlevel, new byte[] {}, invokerUserlevelPassword.getBytes("UTF-8"),
						newPassword.getBytes("UTF-8"));

				return m_loginProvider.changePassword(userlevel, l_response);

			}
			catch (NoSuchAlgorithmException e)
			{
				throw new Cola2AuthException(
						"No suitable algorithm for challenge/response found");
			}
			catch (UnsupportedEncodingException e)
			{
				throw new Cola2AuthException(
						"No suitable encoding for challenge/response found");
			}
			catch (InvalidKeyException e)
			{
				throw new Cola2AuthException("The key for AES is invalid");
			}
			catch (NoSuchPaddingException e)
			{
				throw new Cola2AuthException(
						"The padding defined for AES is not available");
			}
			catch (IllegalBlockSizeException e)
			{
				throw new Cola2AuthException("Illegal block size for AES");
			}
			catch (BadPaddingException e)
			{
				throw new Cola2AuthException("Bad padding for AES");
			}
			catch (InvalidAlgorithmParameterException e)
			{
				throw new Cola2AuthException(
						"The algorithm parametes are incorrect. Mostly this is based on a faulty IV");
			}

		}
		else
		{

			try
			{
				// get challenge for the current user level
				IChallengeResult l_challenge = getChallenge(m_currentUserLevel, ChallengeResponseVersion.VERSION_1);

				short[] l_response = Cola2SecurityHelper.changePasswordWithSalt(
						m_currentUserLevel, userlevel,
						l_challenge.getSalt(),
						invokerUserlevelPassword.getBytes("UTF-8"),
						newPassword.getBytes("UTF-8"));

				return m_loginProvider.changePassword(userlevel, l_response);

			}
			catch (InvalidKeyException e)
			{
				// In this branch each crypto failure is logged at SEVERE before it is rewrapped;
				// the version 0 branch rewraps without logging.
				LOG.severe("Invalid Key: " + e.getMessage());
				throw new Cola2AuthException("The key for AES is invalid");
			}
			catch (InvalidAlgorithmParameterException e)
			{
				LOG.severe("Invalid Algorithm parameter: " + e.getMessage());
				throw new Cola2AuthException(
						"The algorithm parametes are incorrect. Mostly this is based on a faulty IV");
			}
			catch (BadPaddingException e)
			{
				LOG.severe("Bad padding: " + e.getMessage());
				throw new Cola2AuthException("Bad padding for AES");
			}
			catch (IllegalBlockSizeException e)
			{
				LOG.severe("Illegal block size: " + e.getMessage());
				throw new Cola2AuthException("Illegal block size for AES");
			}
			catch (NoSuchPaddingException e)
			{
				LOG.severe("No such padding: " + e.getMessage());
				throw new Cola2AuthException(
						"The padding defined for AES is not available");
			}
			catch (NoSuchAlgorithmException e)
			{
				LOG.severe("No such algorithm: " + e.getMessage());
				throw new Cola2AuthException(
						"The crypto algorithm that was requested is not available.");
			}
			catch (UnsupportedEncodingException e)
			{
				LOG.severe("unsupported encoding exception: " + e.getMessage());
				throw new Cola2AuthException(
						"The requested encoding is not available.");
			}

		}

	}

	/**
	 * RUN goes through the provider's run call without the password; any other level goes through
	 * setAccessMode with it. On success the change event fires only if the level actually differs,
	 * then the level and password are stored; on failure the state is left as it was.
	 */
	private boolean legacyLogin(DAUserLevel userlevel, String password)
	throws DAException
	{
		Boolean l_result = false;

		if (DAUserLevel.RUN.equals(userlevel))
		{
			l_result = m_loginProvider.run();
		}
		else
		{
			l_result = m_loginProvider.setAccessMode(userlevel, password);
		}

		if (l_result)
		{
			if (!userlevel.equals(m_currentUserLevel))
			{
				fireUserLevelChanged(userlevel);
			}

			m_currentUserLevel = userlevel;
			m_password = password;
		}

		return l_result;
	}

	/**
	 * Switches the device back to RUN and fires the event only when a level other than RUN is
	 * held, then resets the local state to RUN with no password and no exclusive access. If run
	 * throws, the exception is printed and the reset is skipped, so the previous level stays
	 * recorded.
	 */
	@Override
	public void logout()
	{
		try
		{
			if (m_currentUserLevel != null
					&& !DAUserLevel.RUN.equals(m_currentUserLevel))
			{
				m_loginProvider.run();
				fireUserLevelChanged(DAUserLevel.RUN);

			}

			m_currentUserLevel = DAUserLevel.RUN;
			m_password = null;
			m_hasExclusiveAccess = false;
		}
		catch (DAException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the login provider; a DAInvalidPathException is logged and turned into
	 * Cola2AuthException, while other DAExceptions pass through unchanged.
	 */
	private IChallengeResult getChallenge(DAUserLevel userlevel, ChallengeResponseVersion challengeResponseVersion) throws Cola2AuthException, DAException
	{
		try
		{
			return m_loginProvider.getChallenge(userlevel, challengeResponseVersion);
		}
		catch (DAInvalidPathException e)
		{
			LOG
					.log(
							Level.WARNING,
							"Can't read result of getChallenge(). Possible reason: Mismatch between physical device and device description");
			throw new Cola2AuthException(
					"Invalid challenge obtained from device or device description");
		}
	}

	/**
	 * Ignores reports with no actual change. Going offline clears the login state the way logout
	 * does, but without contacting the device or firing a user level event, then announces
	 * offline; going online only announces online, and other states change nothing.
	 */
	@Override
	public void connectionStateChanged(IConnection.State oldState, IConnection.State newState)
	{
		if (oldState != newState)
		{
			if (newState == IConnection.State.OFFLINE)
			{
				m_currentUserLevel = DAUserLevel.RUN;
				m_password = null;
				m_hasExclusiveAccess = false;
				fireOnlineChanged(false);
			}
			else if (newState == IConnection.State.ONLINE)
			{
				fireOnlineChanged(true);
			}
		}

	}

	/**
	 * Resolves the mode to the enum choice named mode.getChoiceName() in the NewMode argument's
	 * own enum attributes, sets it and invokes NotifyMode; the device's answer is not read.
	 */
	@Override
	public void setDeviceMode(DADeviceMode mode) throws DAException
	{
		IDAMethod l_notifyModeMethod = getMethod(NOTIFY_MODE_METHOD);

		if (l_notifyModeMethod == null)
		{
			// a missing method is only logged, no exception is thrown
			LOG.info("Notify mode method not found, although it is a CoLa-2 standard method.");
			return;
		}

		IDANode l_notifyModeArgs = l_notifyModeMethod.createArgs();

		l_notifyModeArgs
				.getChild(NOTIFY_MODE_CHILDNAME)
				.setChoice(
						l_notifyModeArgs.getChild(NOTIFY_MODE_CHILDNAME)
								.getChoiceAttributes()
								.getEnum()
								.getChoice(mode.getChoiceName()));

		l_notifyModeMethod.invoke(l_notifyModeArgs);
	}

	/**
	 * Type queries for callers holding the general device type: this class always reports CoLa-2,
	 * returns itself from toCola2Device and returns null from toColaABDevice.
	 */
	@Override
	public boolean isColaABDevice()
	{
		return false;
	}

	@Override
	public boolean isCola2Device()
	{
		return true;
	}

	@Override
	public DeviceImpl toColaABDevice()
	{
		return null;
	}

	@Override
	public Cola2DeviceImpl toCola2Device()
	{
		return this;
	}

	/**
	 * Final, so subclasses cannot override it; the enhancements are always reported as supported
	 * and are served by this same object.
	 */
	@Override
	public final boolean isCola2SecurityEnhancementsSupported()
	{
		return true;
	}

	@Override
	public final ICola2SecurityEnhancements getCola2SecurityEnhancements()
	{
		return this;
	}

}
