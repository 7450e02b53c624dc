/*
 * Drives a firmware update through named device methods. startLoader sends progStart with one
 * entry per session unit and then polls reqProgress until the erase ends. transferData sends each
 * block through progFwBlk, and finishLoader closes the run with progFinish. Most device calls go
 * through invokeSafely, which retries and, depending on a ProgAbortPolicy, calls progAbort;
 * resolveStatus maps each result's status label to a Status6. A separate "divSix" command group
 * covers device mode, serial transparent mode and box version, using the settings cached by
 * configure or connect; connect must run before transferData, because it creates the array helper.
 */
package de.galrivio.deployment.abstraction.fwupdate06;

import de.galrivio.deployment.abstraction.SOPASConnection;
import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Connection;
import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Status;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.ConnectionSettingsBuilder;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FWUPDConnection extends SOPASConnection {

	private static final Logger LOG = Logger.getLogger(FWUPDConnection.class.getName());

	/**
	 * Number of attempts invokeSafely makes before it gives up and throws or returns the last
	 * result.
	 */
	private static final int INVOKE_SAFELY_MAX_LOOP_COUNT = 3;

	/**
	 * Path inside every method result whose choice label resolveStatus reads.
	 */
	private static final String MTH_GENERAL_STATUS                               = "status/value";

	/**
	 * Argument and result child names of the reqDevStatus method, read by getStatus.
	 */
	private static final String MTH_REQDEVSTATUS                                 = "reqDevStatus";
	private static final String MTH_REQDEVSTATUS_PRODCODE                        = "prodCode";
	private static final String MTH_REQDEVSTATUS_SERIALNUMBER                    = "serialNumber";
	private static final String MTH_REQDEVSTATUS_HWUPDATENUMBER                  = "hwUpdateNumber";
	private static final String MTH_REQDEVSTATUS_CONSISTENTEXT                   = "consistentExt";
	private static final String MTH_REQDEVSTATUS_CONSISTENTINT                   = "consistentInt";
	private static final String MTH_REQDEVSTATUS_FWSTORED                        = "fwStored";
	private static final String MTH_REQDEVSTATUS_FWSTORED_IBOARD                 = "iBoard";
	private static final String MTH_REQDEVSTATUS_FWSTORED_ICOMP                  = "iComp";
	private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONINT             = "versionInt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT             = "versionExt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT          = "checksumOKExt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT          = "checksumOKInt";

	/**
	 * Argument child names of progStart; fwNew is an array with one element per firmware unit.
	 */
	private static final String MTH_PROGSTART                                    = "progStart";
	private static final String MTH_PROGSTART_REQPRODCODE                        = "reqProdCode";
	private static final String MTH_PROGSTART_FWNEW                              = "fwNew";
	private static final String MTH_PROGSTART_FWNEW_N_IBOARD                     = "iBoard";
	private static final String MTH_PROGSTART_FWNEW_N_ICOMP                      = "iComp";
	private static final String MTH_PROGSTART_FWNEW_N_VERSION                    = "version";
	private static final String MTH_PROGSTART_FWNEW_N_IMGLENGTH                  = "imgLength";

	private static final String MTH_REQPROGRESS                                  = "reqProgress";
	private static final String MTH_REQPROGRESS_CURRTIME                         = "currTime";
	private static final String MTH_REQPROGRESS_PERCENT                          = "percent";

	private static final String MTH_PROGFWBLK                                    = "progFwBlk";
	private static final String MTH_PROGFWBLK_IBOARD                             = "iBoard";
	private static final String MTH_PROGFWBLK_ICOMP                              = "iComp";
	private static final String MTH_PROGFWBLK_SEQNUMBER                          = "seqNumber";
	private static final String MTH_PROGFWBLK_DATA                               = "data";
	private static final String MTH_PROGFWBLK_FINAL                              = "final";

	private static final String MTH_PROGABORT                                    = "progAbort";

	private static final String MTH_PROGFINISH                                   = "progFinish";

	/**
	 * Method name used by reboot; its first argument is a choice between cold start and warm
	 * start.
	 */
	private static final String MTH_PROGRESET = "RestartDevice";

	/**
	 * Controls when invokeSafely calls progAbort: NEVER skips it, FINALLY checks once after the
	 * last attempt, and CYCLIC checks after each attempt, so an error can abort before the retry.
	 */
	private static enum ProgAbortPolicy {
		NEVER,
		FINALLY,
		CYCLIC
	}

	/**
	 * Stays null until connect runs; transferData uses it to copy block bytes into the data array
	 * argument.
	 */
	private IDAArrayHelper _arrayHelper = null;

	/**
	 * Filled by configure or connect; the transparent mode, baud rate, flag and box version code
	 * read the COM port, data bits, parity and baud rate from it.
	 */
	private SettingsScope _communicationSettings;

	/**
	 * Milliseconds waitForErase sleeps before each reqProgress poll.
	 */
	private static final long SLEEP_TICK = 500;

	/**
	 * Sends the "divSix" group to executeDiv06Command and hands every other command to the base
	 * class.
	 */
	@Override
	public Object executeCommand(Command cmd) {

		if ( "divSix".equals(cmd.getCommandGroup()))
			return executeDiv06Command(cmd);

		return super.executeCommand(cmd);
	}

	/**
	 * Returns null for any command name in the group that it does not recognise.
	 */
	private Object executeDiv06Command(Command cmd) {

		if ( "setMode".equals(cmd.getCommandName()) ) {
			String mode = (String) cmd.getArgument("mode");
			String varName = (String) cmd.getArgument("varName");
			return setMode(mode,varName);
		}
		else if ( "setTransparent".equals(cmd.getCommandName()) ) {
			Boolean transparent = (Boolean) cmd.getArgument("enable");
			Boolean reset = (Boolean) cmd.getArgument("reset");
			// A missing "reset" argument counts as true, so transparent mode is switched with the
			// power cycle timings unless false is passed.
			reset=reset==null || reset ? true : false;
			return transparent ? enableTransparentMode(reset) : disableTransparentMode(reset);
		} else if ("getBoxVersion".equals(cmd.getCommandName())){
			String boxType = (String) cmd.getArgument("type");

			return getBoxVersion(boxType);
		}

		return null;
	}

	/**
	 * Returns "" for any other box type. The version is read over the COM port while the
	 * connection is down, and the finally block reconnects and refreshes device, even if the read
	 * failed.
	 */
	private String getBoxVersion(String boxType) {
		String res = "";
		if (boxType.equals("SiLink2")){		
			// the connection is closed while the box version is read and reopened afterwards
			try {
				if (_connection != null) {					
					_connection.disconnect();
				}			
				try {
					res = IOLinkUtils.getBoxVersion(ConnectionSettingsAccessor.with(_communicationSettings).getCOMPort()).getVersion();
				} finally {
					if (_connection !=null){
						_connection.connect();
						device = _connection.getRootDevice();
					}
				}

			} catch (TmgException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Writes 0 for "COLA_EN" or 1 for "IOL_EN" into the named variable after reading its current
	 * node. Any other mode, or a read or write DAException, gives false.
	 */
	private boolean setMode(String mode, String varName) {

		boolean res = true;
		try {
			IDAVariable l_variable = device.getVariable(varName);
			IDANode l_rootNode = l_variable.read();
			if ( mode.equals("COLA_EN")) {
				l_rootNode.setNumber(0);
			} else
			if ( mode.equals("IOL_EN")) {
				l_rootNode.setNumber(1);
			} else {
				res=false;
			}
			l_variable.write(l_rootNode);
		} catch (DAException e) {
			res = false;
		}
		return res;
	}




	/**
	 * Succeeds only when the library call returns code 0; a nonzero code or a TmgException gives
	 * false.
	 */
	private boolean enableTransparentMode(Boolean reset) {
		LOG.info("Enable Transparent Mode");
		TransparentModeParameters transparentModeParameters = getTransModeParams(reset);
		try  {
			long l_enableTransparentMode =  IOLinkUtils.enableTransparentMode(ConnectionSettingsAccessor.with(_communicationSettings).getCOMPort(), transparentModeParameters);
			LOG.info("TransparentMode return code is: " + l_enableTransparentMode);
			if (l_enableTransparentMode != 0) {
				return false;
			}
		} catch (TmgException e) {
			LOG.info("TransparentMode return failed: " + e.getMessage());
			return false;
		}
		return true;
	}



	/**
	 * Builds the settings shared by enabling and disabling transparent mode. The return pattern is
	 * the string's bytes together with their byte count, and the baud rate and flags come from the
	 * cached settings.
	 */
	private TransparentModeParameters getTransModeParams(Boolean reset) {
		TransparentModeParameters transparentModeParameters = new TransparentModeParameters();
		transparentModeParameters.setReturnPattern("Elternzeit rockt!".getBytes());
		transparentModeParameters.setReturnPatternLength("Elternzeit rockt!".getBytes().length);
		transparentModeParameters.setBaudrate(getTMBaudrate());
		transparentModeParameters.setTransmissionFlags(getTMParameters());
		// With reset set, the three power timings are 1000, 2000 and 5000; without it, all three
		// are 0. Wakeup is always started, with reaction time 4000 and activation time 500.
		transparentModeParameters.setPowerDownAfterReturnTime(reset ? 1000 : 0);
		transparentModeParameters.setPowerUpRecoveryTime(reset ? 2000 : 0);
		transparentModeParameters.setPowerDownTime(reset ? 5000 : 0);
		transparentModeParameters.setInitiateWakeup(true);
		transparentModeParameters.setWakeupReactionTime(4000);
		transparentModeParameters.setReturnPatternRecognitionActivationTime(500);
		return transparentModeParameters;
	}

	/**
	 * @return The transmission flags: data bit flag, parity flag and stop bit flag combined.
	 */
	private int getTMParameters() {

		// Data bit flag: 0 only when the setting is exactly "7"; any other value gives 1.
		int bit = 0;
		if (ConnectionSettingsAccessor.with(_communicationSettings).getDatabits().equals("7")){
			bit = 0;
		} else {
			bit = 1;
		}
		// Parity flag: none gives 0, odd 2, even 6, and any other text keeps 6.
		int parity = 6;
		String parityString = ConnectionSettingsAccessor.with(_communicationSettings).getParity();
		switch (parityString.toLowerCase()){
		case "none": parity = 0; break;
		case "even": parity = 6; break;
		case "odd": parity = 2; break;
		}
		System.out.println("Transparentmode bitflag = " + bit + " parityflag = " + parity);
		// Ors in a constant 8. Example: 8 data bits with even parity gives 1|6|8 = 15; 7 data bits
		// with no parity gives 0|0|8 = 8.
		return bit | parity | 8;
	}

	private TransparentModeBaudrates getTMBaudrate() {
		// Integer.parseInt throws NumberFormatException if the cached baud rate is not numeric.
		int baudrate = Integer.parseInt(ConnectionSettingsAccessor.with(_communicationSettings).getBaudRate());
		TransparentModeBaudrates res = TransparentModeBaudrates._38400BAUD;
		// Scans every enum value, so the last one whose rate matches wins; if none matches, 38400
		// is kept.
		for (TransparentModeBaudrates rate : TransparentModeBaudrates.values()) {
			if (rate.getBaudrate() == baudrate)
				res = rate;
		}
		System.out.println("Transparentmode baudrate = " + res);
		return res;
	}

	/**
	 * Builds settings from a fixed "port:baud:databits:stopbits:parity" string and prints the
	 * chosen baud rate and transmission flags, without opening a device connection.
	 */
	public static void main(String[] args){
		FWUPDConnection conn = new FWUPDConnection();
		conn._communicationSettings = ConnectionSettingsBuilder.createFromString("COM1:230400:8:1:E");
		TransparentModeBaudrates baudrate = conn.getTMBaudrate();
		System.out.println(baudrate.toString());
		System.out.println(baudrate.getBaudrate() + " " + conn.getTMParameters());
	}


	/**
	 * Uses the same parameters as enabling, so the reset flag also controls the power timings
	 * here. A false result from the library or an IOException gives false.
	 */
	private boolean disableTransparentMode(Boolean reset) {
		try {
			LOG.info("Disabling transparent mode.....");
			boolean l_disableTransparentMode = IOLinkUtils.disableTransparentMode(ConnectionSettingsAccessor.with(_communicationSettings).getCOMPort(), getTransModeParams(reset));
			LOG.info("Disabled transparent mode. Success: "  + l_disableTransparentMode);
			if (!l_disableTransparentMode) {
				return false;
			}
		} catch (IOException e) {
			LOG.info(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Only caches the session's current settings; always returns true.
	 */
	@Override
	public boolean configure(Session session, boolean first) {
		setCommunicationSettingsCache(session.getCurrentSettings());
		return true;

	}

	/**
	 * Connect with communication settings. The settings are cached and after
	 * the connection is established the arrayHelper object is created.
	 */

	@Override
	public boolean connect(SettingsScope settings) {

		// The settings are cached and the array helper is built from device whether or not the
		// base connect succeeded; res only reports that result.
		boolean res = super.connect(settings);
		// Cache settings for later use
		setCommunicationSettingsCache(settings);
		_arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(device);
		return res;
	}

	private void setCommunicationSettingsCache(SettingsScope settings) {
		System.out.println("Cached settings : " + ConnectionSettingsAccessor.with(settings).toString());
		// Stores whatever clone() returns, so later reads do not use the caller's scope object.
		_communicationSettings = settings.clone();
	}

	@Override
	public boolean startLoader(Session session){
		// Reports progress -1 for the erase phase before anything is sent to the device.
		session.updateProgress(-1, session.getCurrentUnitID(), UserInterface.Purpose.Erase);
		boolean res = false;
		try {
			// getStatus catches its own DAException and then carries a null object, so devstatus
			// can be null here.
			Status status = getStatus(0);
			DeviceStatus devstatus = (DeviceStatus)status.getObject();

			// Taken before the arguments are built and before the optional pause, so the elapsed
			// time sent with reqProgress includes both.
			long timeStart = System.currentTimeMillis();
			IDAMethod l_method = device.getMethod("progStart");
			IDANode l_args = l_method.createArgs();
			String pcode ="";
			if (devstatus == null){
				// Without a device status, the product code is "<devicename>-<productcode>" from
				// the general config; for example "A" and "B" give "A-B".
				pcode = session.getGeneralConfig("devicename")+"-"+session.getGeneralConfig("productcode");
			} else {
				pcode = devstatus.getDevType();
			}
			l_args.getChild(MTH_PROGSTART_REQPRODCODE).setString(pcode);
			// Rewinds the session's units so that loadNextUnitID visits each one from the start,
			// filling fwNew elements 0, 1, 2 and so on.
			session.resetSource();

			int size = session.getUnitCount();
			l_args.getChild(MTH_PROGSTART_FWNEW).setArrayLength(size);
			int l_arrayIndex = 0;
			while(session.loadNextUnitID()){
				int id = session.getCurrentUnitID();
				IDANode l_newElement = l_args.getChild(MTH_PROGSTART_FWNEW).getChild(Integer.toString(l_arrayIndex++));
				// BOARD and COMPONENT are parsed as int and narrowed to short, so 70000 would
				// become 4464. A non-numeric value throws NumberFormatException, which the
				// DAException catch does not handle.
				l_newElement.getChild(MTH_PROGSTART_FWNEW_N_IBOARD).setNumber((short) Integer.parseInt(session.getConfig(id, "BOARD")));
				l_newElement.getChild(MTH_PROGSTART_FWNEW_N_ICOMP).setNumber((short) Integer.parseInt(session.getConfig(id, "COMPONENT")));
				l_newElement.getChild(MTH_PROGSTART_FWNEW_N_VERSION).setString(session.getConfig(id, "VERSION"));
				// PROGRAM_MEMORY_SIZE must fit in an int; it is widened to long only after
				// parsing.
				l_newElement.getChild(MTH_PROGSTART_FWNEW_N_IMGLENGTH).setNumber((long) Integer.parseInt(session.getConfig(id, "PROGRAM_MEMORY_SIZE")));
			}
			
			// The pause happens when the device name matches and the firmware test returns false:
			// the version starts with V001 or V002.000.001, or DeviceIdent could not be read.
			if(checkDeviceInfo("DX50-2") && !isFirmwareGreaterThanV201()){
				
				// DX50-2 devices with older firmware get a pause of 4 seconds before progStart
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// CYCLIC makes every attempt that ends in an error status or a connection exception
			// call progAbort before the next retry.
			IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.CYCLIC, true);;
			LOG.log(Level.FINE, "call " + MTH_PROGSTART + "(" + l_args + "): " + l_result);
			res = !( resolveStatus(l_result).isError());
			// The erase wait starts only when progStart reported a non-error status.
			if ( res)
				res = waitForErase(session,timeStart);
		} catch (DAException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns true for any version that does not start with V001 or V002.000.001; a failed read of
	 * DeviceIdent returns false.
	 */
	private boolean isFirmwareGreaterThanV201() {
		IDAVariable l_variable = device.getVariable("DeviceIdent");
		IDANode l_rootNode = null;
		try {
			l_rootNode = l_variable.read();
		} catch (DAException e) {
			e.printStackTrace();
			return false;
		}
		String l_version = null;
		try {
			l_version = l_rootNode.getChild("Version").getString();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
		
		//Wenn die Version NICHT mit V001 oder V002.000.001 beginnt
		return false == l_version.startsWith("V001") && false == l_version.startsWith("V002.000.001");
	}

	/**
	 * Compares the DeviceIdent "Name" with the given name by equals; a failed read returns false,
	 * and a name that could not be read compares unequal.
	 */
	private boolean checkDeviceInfo(String deviceName) {
		IDAVariable l_variable = device.getVariable("DeviceIdent");
		IDANode l_rootNode = null;
		try {
			l_rootNode = l_variable.read();
		} catch (DAException e1) {
			e1.printStackTrace();
			return false;
		}
		String l_deviceName = null;
		try {
			l_deviceName = l_rootNode.getChild("Name").getString();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
		if(deviceName.equals(l_deviceName)){
			return true;
		}
		return false;
	}

	/**
	 * Polls without a time limit. An error status returns false and FU_OK returns true;
	 * FU_NOK_RUNNING also updates erase progress. Any other non-error status just polls again.
	 */
	private boolean waitForErase(Session session, long l_start) throws DAException {
		IEraseProgress l_progress = null;
		do {
			try {
				Thread.sleep(SLEEP_TICK); // pause between progress requests
			} catch (InterruptedException e) {
				// Restores the interrupt flag and continues polling rather than leaving the loop.
				Thread.currentThread().interrupt();
			}
			l_progress = callReqProgress(System.currentTimeMillis() - l_start);
			if ( l_progress.getStatus().isError()) {
				System.out.println("erase/reqProgress failed: " + l_progress.getStatus());
				return false;
			} else if ( l_progress.getStatus() == Status6.FU_OK )
				return true;
			else if ( l_progress.getStatus() == Status6.FU_NOK_RUNNING)
				session.updateProgress(l_progress.getPercent(), session.getCurrentUnitID(), UserInterface.Purpose.Erase);
		} while( true );
	}

	/**
	 * Sends the elapsed milliseconds since startLoader began. A FINALLY abort is possible, and a
	 * percent outside 0..100 makes EraseProgress throw IllegalArgumentException.
	 */
	private IEraseProgress callReqProgress(long time) throws DAException {
		IDAMethod l_method = device.getMethod(MTH_REQPROGRESS);
		IDANode l_args = l_method.createArgs();
		l_args.getChild(MTH_REQPROGRESS_CURRTIME).setNumber(time);
		IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
		LOG.log(Level.FINE, "call " + MTH_REQPROGRESS + "(" + l_args + "): " + l_result);
		return new EraseProgress(l_result.getChild(MTH_REQPROGRESS_PERCENT).getNumber().intValue(),
				resolveStatus(l_result));
			

	}

	/**
	 * Returns the first result when repeatOnErrorStatus is false or the status is not an error.
	 * Otherwise an error status or DAConnectionException leads to another attempt, up to
	 * INVOKE_SAFELY_MAX_LOOP_COUNT. Other DAExceptions propagate at once, and since both holders
	 * are null then, no abort is made.
	 */
	private IDANode invokeSafely(IDAMethod method, IDANode args,
			ProgAbortPolicy progAbortPolicy, boolean repeatOnErrorStatus)
					throws DAException {

		IDANode l_ret = null;
		DAConnectionException l_ex = null;
		try {
			for( int i=0; i<INVOKE_SAFELY_MAX_LOOP_COUNT; i++) {
				// Both holders are cleared each attempt, so the abort checks and the final throw
				// or return refer only to the last attempt.
				l_ret = null;
				l_ex = null;
				try {
					l_ret = method.invoke(args);
					if ( ! repeatOnErrorStatus || ! (resolveStatus(l_ret).isError())) {
						return l_ret;
					}
				} catch (DAConnectionException e) {
					LOG.log(Level.FINER, e.toString());
					l_ex = e;
				} finally {
					// Also runs on the successful return, but progAbort does nothing there because
					// the status is not an error.
					if ( ProgAbortPolicy.CYCLIC.equals(progAbortPolicy)) {
						progAbort(l_ret, l_ex);
					}
				}
			}
		} finally {
			if ( ProgAbortPolicy.FINALLY.equals(progAbortPolicy)) {
				progAbort(l_ret, l_ex);
			}
		}
		// After three failed attempts, a connection exception on the last attempt is rethrown;
		// otherwise the last error status result is returned to the caller to resolve.
		if ( l_ex != null)
			throw l_ex;
		if ( l_ret != null)
			return l_ret;
		throw new IllegalStateException();
	}

	/**
	 * Calls abort(0) when the result carries an error status or an exception is present. abort
	 * uses the NEVER policy, so this cannot call itself again.
	 */
	private void progAbort(IDANode ret, DAConnectionException ex) throws DAException {
		if (   (ret != null && resolveStatus(ret).isError())
				|| ex != null) {
			abort(0);
		}
	}

	/**
	 * Immutable progress snapshot; the constructor rejects a percent below 0 or above 100 and a
	 * null status.
	 */
	private final static class EraseProgress implements IEraseProgress {

		private final int m_percent;

		private final Status6 m_status;

		private EraseProgress(int percent, Status6 status) {
			if (      ((percent <  0) || (percent > 100))) {
				throw new IllegalArgumentException();
			}
			if ( status == null) {
				throw new NullPointerException();
			}
			m_percent = percent;
			m_status = status;
		}

		@Override
		public int getPercent() {
			return m_percent;
		}

		@Override
		public Status6 getStatus() {
			return m_status;
		}
		@Override
		public String toString() {
			return ( getStatus() + " / " + getPercent() + "%");
		}
	}

	/**
	 * Maps the status label by prefix. Device type and product code incompatibility both map to
	 * FU_NOK_INCOMPATIBLE_PRODUCT_CODE, and a null or unknown label gives FU_NOK_UNDEFINED_ERROR.
	 */
	private static Status6 resolveStatus(IDANode methodResult) throws DAException {
		String l_label = methodResult.getChild(MTH_GENERAL_STATUS).getChoice().getLabel();
		if ( l_label != null) {
			if (      l_label.startsWith("FU_OK"))
				return Status6.FU_OK;
			else if ( l_label.startsWith("FU_NOK_Invalid_update_state"))
				return Status6.FU_NOK_INVALID_UPDATE_STATE;
			else if ( l_label.startsWith("FU_NOK_Incompatible_device_type")
					||  l_label.startsWith("FU_NOK_Incompatible_product_code"))
				return Status6.FU_NOK_INCOMPATIBLE_PRODUCT_CODE;
			else if ( l_label.startsWith("FU_NOK_Checksum_error"))
				return Status6.FU_NOK_CHECKSUM_ERROR;
			else if ( l_label.startsWith("FU_NOK_Inconsistent_firmware"))
				return Status6.FU_NOK_INCONSISTENT_FIRMWARE;
			else if ( l_label.startsWith("FU_NOK_Flash_memory_error"))
				return Status6.FU_NOK_FLASH_MEMORY_ERROR;
			else if ( l_label.startsWith("FU_NOK_Aborted"))
				return Status6.FU_NOK_ABORTED;
			else if ( l_label.startsWith("FU_NOK_Running"))
				return Status6.FU_NOK_RUNNING;
			else if ( l_label.startsWith("FU_NOK_Invalid_version_string"))
				return Status6.FU_NOK_INVALID_VERSION_STRING;
			else if ( l_label.startsWith("FU_NOK_Invalid_board_index"))
				return Status6.FU_NOK_INVALID_BOARD_INDEX;
			else if ( l_label.startsWith("FU_NOK_Invalid_component_index"))
				return Status6.FU_NOK_INVALID_COMPONENT_INDEX;
			else if ( l_label.startsWith("FU_NOK_Image_too_large"))
				return Status6.FU_NOK_IMAGE_TOO_LARGE;
			else if ( l_label.startsWith("FU_NOK_Invalid_block_length"))
				return Status6.FU_NOK_INVALID_BLOCK_LENGTH;
			else if ( l_label.startsWith("FU_NOK_Sequence_number_too_small"))
				return Status6.FU_NOK_SEQUENCE_NUMBER_TOO_SMALL;
			else if ( l_label.startsWith("FU_NOK_Sequence_number_too_large"))
				return Status6.FU_NOK_SEQUENCE_NUMBER_TOO_LARGE;
			else if ( l_label.startsWith("FU_NOK_Fw_write_error"))
				return Status6.FU_NOK_FW_WRITE_ERROR;
			else if ( l_label.startsWith("FU_NOK_MIXED_FW_BLOCKS"))
				return Status6.FU_NOK_MIXED_FW_BLOCKS;
			else if ( l_label.startsWith("FU_NOK_ERASING_NOT_SUCCESSFUL"))
				return Status6.FU_NOK_ERASING_NOT_SUCCESSFUL;
		}
		return Status6.FU_NOK_UNDEFINED_ERROR;
	}

	@Override
	public boolean setConfig(int id, String key, String value){
		return false;
	}

	@Override
	public boolean transferData(Datagram datagram){
		boolean res = false;
		try {
			IDAMethod l_method = device.getMethod(MTH_PROGFWBLK);
			IDANode l_args = l_method.createArgs();
			l_args.getChild(MTH_PROGFWBLK_IBOARD).setNumber(datagram.getId());
			l_args.getChild(MTH_PROGFWBLK_ICOMP).setNumber(datagram.getSubId());
			l_args.getChild(MTH_PROGFWBLK_SEQNUMBER).setNumber(datagram.getSequence());
			l_args.getChild(MTH_PROGFWBLK_DATA).setArrayLength(datagram.getLength());
			_arrayHelper.setArrayValue(datagram.getData(), l_args.getChild(MTH_PROGFWBLK_DATA), 0, datagram.getLength());
			l_args.getChild(MTH_PROGFWBLK_FINAL).setBoolean(datagram.isFinal());
			// FINALLY aborts the update at most once, and only when the last of up to three
			// attempts still failed.
			IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
			LOG.log(Level.FINE, "call " + MTH_PROGFWBLK + "(" + l_args + "): " + l_result);
			res = !( resolveStatus(l_result).isError());
		} catch (DAException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean storeData(int id){
		return false;
	}

	@Override
	public Status getStatus(int id){
		Object obj = null;
		try {
			IDAMethod l_method = device.getMethod(MTH_REQDEVSTATUS);
			IDANode l_result = invokeSafely(l_method, l_method.createArgs(), ProgAbortPolicy.NEVER, false);
			LOG.log(Level.FINE, "call " + MTH_REQDEVSTATUS + "(): " + l_result);
			ArrayList<FwStored> l_fwStored = new ArrayList<FwStored>();
			// One FwStored per child of the fwStored array, in device order; an empty array gives
			// an empty list.
			for ( IDANode l_fwStoredNode: l_result.getChild(MTH_REQDEVSTATUS_FWSTORED).getChildren()) {
				l_fwStored.add(new FwStored(l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_IBOARD).getNumber().shortValue(),
						l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_ICOMP).getNumber().shortValue(),
						l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT).getString(),
						l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONINT).getString(),
						l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT).getBoolean(),
						l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT).getBoolean()));
			}

			obj = new DeviceStatus(l_result.getChild(MTH_REQDEVSTATUS_PRODCODE).getString(),
					l_result.getChild(MTH_REQDEVSTATUS_SERIALNUMBER).getString(),
					l_result.getChild(MTH_REQDEVSTATUS_HWUPDATENUMBER).getString(),
					Collections.unmodifiableList(l_fwStored),
					l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTEXT).getBoolean(),
					l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTINT).getBoolean(),
					resolveStatus(l_result));
		} catch (DAException e) {
			e.printStackTrace();
		}
		return new Status(0, obj);
	}

	@Override
	public boolean abort(int id){
		// getMethod and createArgs run outside the try, so only the invocation and status check
		// are turned into false on DAException.
		IDAMethod l_method = device.getMethod(MTH_PROGABORT);
		IDANode l_args = l_method.createArgs();
		try {
			IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.NEVER, false);
			LOG.log(Level.FINE, "call " + MTH_PROGABORT + "(" + l_args + "): " + l_result);
			return !( resolveStatus(l_result).isError());
		} catch (DAException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean finish(int id){
		return true;
	}

	@Override
	public boolean finishLoader(){
		boolean res = false;
		try {
			IDAMethod l_method = device.getMethod(MTH_PROGFINISH);
			IDANode l_args = l_method.createArgs();
			// Error statuses are retried, and a final failure triggers one progAbort through the
			// FINALLY policy.
			IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
			LOG.log(Level.FINE, "call " + MTH_PROGFINISH + "(" + l_args + "): " + l_result);
			res = !( resolveStatus(l_result).isError());
		} catch (DAException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean reboot(Connection.RebootMode mode){
		boolean res = true;
		IDAMethod l_mthRestart = device.getMethod(MTH_PROGRESET);
		IDANode l_args = l_mthRestart.createArgs();
		try {
			// COLD selects the cold start choice; any other mode, including null, selects warm
			// start.
			String choiceStr = mode == Connection.RebootMode.COLD ? "RESTART_COLDSTART" : "RESTART_WARMSTART";
			IDAChoice choice = l_args.getChildren().get(0).getChoiceAttributes().getEnum().getChoice(choiceStr);
			l_args.getChildren().get(0).setChoice(choice);
			// Invoked directly without invokeSafely, so there is no retry and the result status is
			// not checked; only a DAException gives false.
			l_mthRestart.invoke(l_args);
		} catch (DAException e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean writeLog(String text){
		return false;
	}

	@Override
	public boolean login(){
		// Returns true whatever the base login reports.
		if(!super.login()){		
		}
		return true;
	}

	@Override
	public boolean isBootstrapDevice(){
		return false;
	}

	/**
	 * Immutable record of one stored firmware entry from reqDevStatus, keyed by board and
	 * component index, with external and internal versions and checksum flags.
	 */
	public final static class FwStored {

		public short getIBoard(){
			return m_iBoard;
		}
		public short getIComponent(){
			return m_iComponent;
		}
		public String getVersionExt(){
			return m_versionExt;
		}
		public String getVersionInt(){
			return m_versionInt;
		}
		public boolean getChecksumOKExt(){
			return m_checksumOKExt;
		}
		public boolean getChecksumOKInt(){
			return m_checksumOKInt;
		}

		private final short m_iBoard;
		private final short m_iComponent;
		private final String m_versionExt;
		private final String m_versionInt;
		private final boolean m_checksumOKExt;
		private final boolean m_checksumOKInt;

		FwStored(short iBoard, short iComponent, String versionExt, String versionInt, boolean checksumOKExt, boolean checksumOKInt){
			m_iBoard = iBoard;
			m_iComponent = iComponent;
			m_versionExt = versionExt;
			m_versionInt = versionInt;
			m_checksumOKExt = checksumOKExt;
			m_checksumOKInt = checksumOKInt;
		}
		@Override
		public String toString() {
			return ("iBoard=" + getIBoard() + " / iComponent=" + getIComponent() + " / versionExt=" + getVersionExt() + " / versionInt=" + getVersionInt() + " / checksumOKExt=" + getChecksumOKExt() + " / checksumOKInt=" + getChecksumOKInt());
		}
	}

	/**
	 * Snapshot of a reqDevStatus result. devType holds the device's prodCode, which startLoader
	 * sends as reqProdCode.
	 */
	public final static class DeviceStatus {
		private String m_devType;
		private String m_serialNumber;
		private String m_hwUpdateNumber;
		private List<FwStored> m_fwStored;
		private boolean m_consistentExt;
		private boolean m_consistentInt;
		private Status6 m_status;

		DeviceStatus(String devType, String serialNumber, String hwUpdateNumber, List<FwStored> fwStored, boolean consistentExt, boolean consistentInt, Status6 status){
			m_devType = devType;
			m_serialNumber = serialNumber;
			m_hwUpdateNumber = hwUpdateNumber;
			// Copies the given list into a new unmodifiable list, so getFwStored cannot be used to
			// change the snapshot.
			m_fwStored = Collections.unmodifiableList(new ArrayList<FwStored>(fwStored));
			m_consistentExt = consistentExt;
			m_consistentInt = consistentInt;
			m_status = status;
		}

		public String getDevType(){
			return m_devType;
		}
		public String getSerialNumber(){
			return m_serialNumber;
		}
		public String getHwUpdateNumber(){
			return m_hwUpdateNumber;
		}
		public boolean getConsistentExt(){
			return m_consistentExt;
		}
		public boolean getConsistentInt(){
			return m_consistentInt;
		}
		public Status6 getStatus(){
			return m_status;
		}
		public List<FwStored> getFwStored(){
			return m_fwStored;
		}
		@Override
		public String toString() {
			return (new StringBuilder()
					.append("devType=")
					.append(getDevType())
					.append(" / serialNumber=")
					.append(getSerialNumber())
					.append(" / hwUpdateNumber=")
					.append(getHwUpdateNumber())
					.append(" / consistentExt=")
					.append(getConsistentExt())
					.append(" / consistentInt=")
					.append(getConsistentInt())
					.append(" / fwStored={")
					.append(getFwStored())
					.append("}")
					.append(" / status=")
					.append(getStatus())
					.toString());
		}
	}	

	@Override
	public int getDefaultRebootTime() {
		return 5000;
	}
	@Override
	public int getTransferSize(){
		return 0;
	}

}
