/*
 * Connects a firmware-update flow to a device through the device access API: it reads identity
 * values, queries update status and drives a block-wise firmware download by calling named device
 * methods. Each call method looks up its device method by name, fills the argument node tree,
 * invokes it and turns the "status/value" choice label of the result into a Status through
 * resolveStatus. The download calls are expected in the order start (callStartDownload or
 * callProgStart), then callProgFwBlk for each block, then callProgFinish; callProgAbort and
 * callProgReset sit outside that order. Several calls go through invokeSafely, which invokes the
 * method up to three times. Results are copied into the small holder classes at the end of the
 * file, and connection handling and login are passed on to the connectable and the device.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IBoard;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state beyond the device, the connectable and an array helper, so every call builds a
 * fresh argument node from the device method.
 */
public final class DeviceAdapter implements IDeviceAdapter
{
	private static final Logger LOG = Logger.getLogger(DeviceAdapter.class.getName());

	/**
	 * Names of device variables read directly; Name is read as a child of the DeviceIdent
	 * structure.
	 */
	private static final String VAR_DEVICEIDENT = "DeviceIdent";
	private static final String VAR_DEVICEIDENT_NAME = "Name";
	private static final String VAR_SERIALNUMBER = "SerialNumber";

	// MethodNames

	private static final String MTH_GENERAL_STATUS="status/value";
	private static final String MTH_GETACCESSMODE = "GetAccessMode";
	
	/**
	 * The result of getHWRev carries the revision in its hwrev child next to the usual status
	 * child.
	 */
	private static final String MTH_GETHWREV = "getHWRev";
	private static final String MTH_GETHWREV_HWREV = "hwrev";
	
	/**
	 * Field names of the reqDevStatus result; fwStored is an array whose elements each carry
	 * iBoard, iComp, the two version strings and the two checksum flags.
	 */
	private static final String MTH_REQDEVSTATUS = "reqDevStatus";
	private static final String MTH_REQDEVSTATUS_DEVTYPE = "prodCode";
	private static final String MTH_REQDEVSTATUS_SERIALNUMBER = "serialNumber";
	private static final String MTH_REQDEVSTATUS_HWUPDATENUMBER = "hwUpdateNumber";
	private static final String MTH_REQDEVSTATUS_CONSISTENTEXT = "consistentExt";
	private static final String MTH_REQDEVSTATUS_CONSISTENTINT = "consistentInt";
	private static final String MTH_REQDEVSTATUS_FWSTORED = "fwStored";
	private static final String MTH_REQDEVSTATUS_FWSTORED_IBOARD = "iBoard";
	private static final String MTH_REQDEVSTATUS_FWSTORED_ICOMP = "iComp";
	private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONINT = "versionInt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT = "versionExt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT = "checksumOKExt";
	private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT = "checksumOKInt";
	
	/**
	 * Argument names of progStart; fwNew is an array with one element per board component to be
	 * written.
	 */
	private static final String MTH_STARTDOWNLOAD = "progStart";
	private static final String MTH_STARTDOWNLOAD_REQDEVTYPE = "reqProdCode";
	private static final String MTH_STARTDOWNLOAD_FWNEW = "fwNew";
	private static final String MTH_STARTDOWNLOAD_FWNEW_N_IBOARD = "iBoard";
	private static final String MTH_STARTDOWNLOAD_FWNEW_N_ICOMP = "iComp";
	private static final String MTH_STARTDOWNLOAD_FWNEW_N_VERSION = "version";
	private static final String MTH_STARTDOWNLOAD_FWNEW_N_IMGLENGTH = "imgLength";
	
	/**
	 * Argument names of progFwBlk, which carries one data block together with its board,
	 * component, sequence number and final flag.
	 */
	private static final String MTH_PROGFWBLK = "progFwBlk";
	private static final String MTH_PROGFWBLK_IBOARD = "iBoard";
	private static final String MTH_PROGFWBLK_ICOMP = "iComp";
	private static final String MTH_PROGFWBLK_SEQNUMBER = "seqNumber";
	private static final String MTH_PROGFWBLK_DATA = "data";
	private static final String MTH_PROGFWBLK_FINAL="final";
	
	private static final String MTH_PROGABORT = "progAbort";
	private static final String MTH_PROGFINISH = "progFinish";
	private static final String MTH_PROGRESET = "progReset";

	// end MethodNames

	private final IDADevice m_device;
	/**
	 * Receives the online, offline and connect-info requests that this adapter passes on.
	 */
	private final IConnec m_connectable;

	/**
	 * Copies byte blocks into the data array node of progFwBlk arguments; it is bound to the
	 * device given to the constructor.
	 */
	private final IDAArrayHelper m_arrayHelper;

	public DeviceAdapter(IDADevice device,	IConnec	connectable)
	{
		m_device = device;
		m_connectable = connectable;
		m_arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(m_device);
	}

	/**
	 * Returns only the Name child of the DeviceIdent structure; the whole structure is logged at
	 * FINE level.
	 */
	public String readDeviceIdent() throws DAException
	{
		IDANode l_result = m_device.getVariable(VAR_DEVICEIDENT).read();
		LOG.log(Level.FINE, "read "	+ VAR_DEVICEIDENT + ": " + l_result);
		return l_result.getChild(VAR_DEVICEIDENT_NAME).getString();
	}

	public String readSerialNumber() throws DAException
	{
		IDANode l_result = m_device.getVariable(VAR_SERIALNUMBER).read();
		LOG.log(Level.FINE, "read "+ VAR_SERIALNUMBER + ": " + l_result);
		return l_result.getString();
	}

	/**
	 * Passes straight through to the connectable; the log message is all this method adds.
	 */
	public String getConnectInfo() throws DAException
	{
		LOG.log(Level.FINE, "getConnectInfo(): TODO");
		return m_connectable.getConnectInfo();
	}

	/**
	 * Invokes once without arguments and without retry; the opmode number is narrowed to short and
	 * mapped with DAUserLevel.fromInteger.
	 */
	public DAUserLevel callGetAccessMode() throws DAException {

		IDAMethod l_method = m_device.getMethod(MTH_GETACCESSMODE);
		IDANode l_args = l_method.createArgs();
		IDANode l_result = l_method.invoke(l_args);
		return DAUserLevel.fromInteger(l_result.getChild("opmode").getNumber()
				.shortValue());
	}

	/**
	 * Single invocation without retry; the returned HwRev pairs the narrowed revision with the
	 * status resolved from the same result.
	 */
	public HwRev callGetHWRev() throws DAException {
		IDAMethod l_method = m_device.getMethod(MTH_GETHWREV);
		IDANode l_args = l_method.createArgs();
		IDANode l_result = l_method.invoke(l_args);
		return (new HwRev(l_result.getChild(MTH_GETHWREV_HWREV).getNumber()
				.shortValue(),resolveStatus(l_result)));
	}

	public IDeviceStatus callReqDevStatus() throws DAException {
		IDAMethod l_method = m_device.getMethod(MTH_REQDEVSTATUS);
		IDANode l_args = l_method.createArgs();

		// Retried through invokeSafely; only a DAException on the third attempt reaches the
		// caller.
		IDANode l_result = invokeSafely(l_method, l_args);

		LOG.log(Level.FINE, "call " + MTH_REQDEVSTATUS + "(): " + l_result);

		// One FwStored per child of the fwStored array, in device order; an empty array gives an
		// empty list.
		final ArrayList<FwStored> l_fwStored = new ArrayList<FwStored>();
		for (final IDANode l_fwStoredNode : l_result.getChild(MTH_REQDEVSTATUS_FWSTORED).getChildren()) {
			l_fwStored.add(new FwStored(l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_IBOARD).getNumber().shortValue(), l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_ICOMP).getNumber().shortValue(),
					l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT).getString(), l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONINT).getString(), l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT).getBoolean(),
					l_fwStoredNode.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT).getBoolean()));
		}

		return new DeviceStatus(l_result.getChild(MTH_REQDEVSTATUS_DEVTYPE).getString(), l_result.getChild(MTH_REQDEVSTATUS_SERIALNUMBER).getString(), l_result.getChild(MTH_REQDEVSTATUS_HWUPDATENUMBER).getString(),
				Collections.unmodifiableList(l_fwStored), l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTEXT).getBoolean(), l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTINT).getBoolean(),resolveStatus(l_result));
	}

	/**
	 * Announces every component listed in the service pack header boards as one fwNew array, so
	 * the device can check product code, versions and image sizes before blocks are sent.
	 */
	public Status callStartDownload(ISickServicePack servicePack) throws DAException {
		final IDAMethod l_method = m_device.getMethod(MTH_STARTDOWNLOAD);
		final IDANode l_args = l_method.createArgs();

		l_args.getChild(MTH_STARTDOWNLOAD_REQDEVTYPE).setString(servicePack.getHeader().getDeviceType());
		// Starts from length zero so the loop can append; each pass reads the current length as
		// the next index, e.g. a board with two components then a board with one gives elements 0,
		// 1 and 2.
		l_args.getChild(MTH_STARTDOWNLOAD_FWNEW).setArrayLength(0);
		for (final IBoard l_board : servicePack.getHeader().getBoards()) {
			for (final IComponent l_component : l_board.getComponents()) {
				final int l_arrayIndex = l_args.getChild(MTH_STARTDOWNLOAD_FWNEW).getArrayLength();
				l_args.getChild(MTH_STARTDOWNLOAD_FWNEW).setArrayLength(l_arrayIndex + 1);
				// Array elements are addressed as children named by their index in decimal.
				final IDANode l_newElement = l_args.getChild(MTH_STARTDOWNLOAD_FWNEW).getChild(Integer.toString(l_arrayIndex));
				l_newElement.getChild(MTH_STARTDOWNLOAD_FWNEW_N_IBOARD).setNumber((short) l_board.getIndex());
				l_newElement.getChild(MTH_STARTDOWNLOAD_FWNEW_N_ICOMP).setNumber((short) l_component.getIndex());
				l_newElement.getChild(MTH_STARTDOWNLOAD_FWNEW_N_VERSION).setString(l_component.getVersion().toLongString());
				// The image length comes from the firmware entry whose header board and component
				// indices match; lookup returns null when none matches.
				l_newElement.getChild(MTH_STARTDOWNLOAD_FWNEW_N_IMGLENGTH).setNumber((long) lookup(servicePack.getFirmware(), l_board.getIndex(), l_component.getIndex()).getHeader().getImageLength());
			}
		}

		final IDANode l_result = invokeSafely(l_method, l_args);

		LOG.log(Level.FINE, "call " + MTH_STARTDOWNLOAD + "(" + l_args + "): " + l_result);
		return resolveStatus(l_result);
	}

	/**
	 * Announces a single component with the given length, board and component; the product code
	 * and version arguments are filled with fixed strings here.
	 */
	public Status callProgStart(long imagelength, short boardindex, short compindex) throws DAException {

		final IDAMethod l_method = m_device.getMethod("progStart");
		final IDANode l_args = l_method.createArgs();
		l_args.getChild("reqProdCode").setString("123456");
		l_args.getChild("fwNew").setArrayLength(1);

		final IDANode l_newElement = l_args.getChild("fwNew").getChild(Integer.toString(0));
		l_newElement.getChild("iBoard").setNumber(boardindex);
		l_newElement.getChild("iComp").setNumber(compindex);
		l_newElement.getChild("version").setString("0123456789123456789");
		l_newElement.getChild("imgLength").setNumber(imagelength);
		IDANode l_result;
		// A DAException left over after the retries becomes ERR_COMMUNICATION instead of being
		// thrown.
		try {
			l_result = invokeSafely(l_method, l_args);
		} catch (DAException e) {
			return Status.ERR_COMMUNICATION;
		}

		return resolveStatus(l_result);
	}

	/**
	 * Sends one firmware block; sequenceNumber and finalBlock are passed to the device unchanged,
	 * and the device answers with a status such as a sequence-number or block-length error.
	 */
	public Status callProgFwBlk(short boardindex, short compindex,long sequenceNumber, byte[] data, boolean finalBlock) throws DAException {
		final IDAMethod l_method = m_device.getMethod(MTH_PROGFWBLK);
		final IDANode l_args = l_method.createArgs();

		l_args.getChild(MTH_PROGFWBLK_IBOARD).setNumber(boardindex);
		l_args.getChild(MTH_PROGFWBLK_ICOMP).setNumber(compindex);
		l_args.getChild(MTH_PROGFWBLK_SEQNUMBER).setNumber(sequenceNumber);

		// The array length must be set before the copy so the helper finds data.length elements to
		// fill, starting at offset 0.
		l_args.getChild(MTH_PROGFWBLK_DATA).setArrayLength(data.length);
		m_arrayHelper.setArrayValue(data, l_args.getChild(MTH_PROGFWBLK_DATA), 0, data.length);

		l_args.getChild(MTH_PROGFWBLK_FINAL).setBoolean(finalBlock);
		IDANode l_result = null;
		// Blocks for board 1, component 1 are invoked once, without retry or logging; all other
		// blocks go through invokeSafely and are logged. Either way a DAException becomes
		// ERR_COMMUNICATION.
		if (boardindex == 1 && compindex == 1) {

			try {
				l_result = l_method.invoke(l_args);
			} catch (DAException e) {
				return Status.ERR_COMMUNICATION;
			}

			return resolveStatus(l_result);
		} else {
			try {
				l_result = invokeSafely(l_method, l_args);
				LOG.log(Level.FINE, "call " + MTH_PROGFWBLK + "(" + l_args + "): " + l_result);
			} catch (DAException e) {
				return Status.ERR_COMMUNICATION;
			}

			return resolveStatus(l_result);
		}
	}

	/**
	 * Completes the download through the retry loop; a DAException left over becomes
	 * ERR_COMMUNICATION.
	 */
	public Status callProgFinish() throws DAException {
		final IDAMethod l_method = m_device.getMethod(MTH_PROGFINISH);
		final IDANode l_args = l_method.createArgs();
		IDANode l_result = null;
		try {
			l_result = invokeSafely(l_method, l_args);
		} catch (DAException e) {
			return Status.ERR_COMMUNICATION;
		}

		LOG.log(Level.FINE, "call " + MTH_PROGFINISH + "(" + l_args + "): " + l_result);
		return resolveStatus(l_result);
	}

	/**
	 * Single invocation; the result is not inspected and a DAException reaches the caller.
	 */
	public void callProgReset() throws DAException {
		final IDAMethod l_method = m_device.getMethod(MTH_PROGRESET);
		final IDANode l_args = l_method.createArgs();
		l_method.invoke(l_args);
	}

	/**
	 * Single invocation without retry, so a DAException reaches the caller at once.
	 */
	public Status callProgAbort() throws DAException {
		final IDAMethod l_method = m_device.getMethod(MTH_PROGABORT);
		final IDANode l_args = l_method.createArgs();
		final IDANode l_result = l_method.invoke(l_args);

		LOG.log(Level.FINE, "call " + MTH_PROGABORT + "(" + l_args + "): " + l_result);
		return resolveStatus(l_result);
	}

	/*
	 * do 3 runs if something failed
	 */
	private IDANode invokeSafely(IDAMethod method, IDANode args) throws DAException {
		// Up to three invocations with the same argument node: the first and second count as done
		// only when they return without exception and with a non-error status. The third result is
		// returned whatever its status, and its DAException is rethrown.
		IDANode l_ret = null;
		boolean done = false;
		try {
			l_ret = method.invoke(args);
			if (!resolveStatus(l_ret).isError()) {
				done = true;
			}
		} catch (DAException e) {
			LOG.log(Level.FINER, e.toString());
			System.out.println("Error Occured try again");
		}

		// Runs when the first attempt threw or returned an error status; l_ret may still hold that
		// first result.
		if (!done) {
			try {
				l_ret = method.invoke(args);
				if (!resolveStatus(l_ret).isError()) {
					done = true;
				}
			} catch (DAException e) {
				System.out.println("Error Occured again (2nd try)");
			}

			// The third attempt has no status check, so an error status from it reaches the
			// caller's resolveStatus.
			if (!done) {
				try {
					l_ret = method.invoke(args);
				} catch (DAException e) {
					System.out.println("Error Occured again (3rd try)");
					System.out.println("tried 3 times- Sorry! no chance!");
					throw e;
				}
			}
		}

		return l_ret;
	}

	/**
	 * Connection state is owned by the connectable; these methods only pass the request on.
	 */
	public void goOffline() throws IOException {
		m_connectable.goOffline();
	}

	@Override
	public void goOnline() throws DAException, IOException {
		m_connectable.goOnline();		
	}

	/**
	 * User level and login are handled by the device itself.
	 */
	public DAUserLevel getUserLevel() {
		return m_device.getUserLevel();
	}

	public void login(DAUserLevel userLevel, String l_password) throws DAException {
		m_device.login(userLevel, l_password);	
	}	

	/**
	 * Linear scan in list order; the first entry whose header matches both board and component
	 * wins, and null is returned for no match or an empty list.
	 */
	private static IFirmware lookup(List<IFirmware> firmware, int board, int component) {
		for (final IFirmware l_firmware : firmware) {
			if (l_firmware.getHeader().getBoardIndex() == board && l_firmware.getHeader().getComponentIndex() == component) {
				return l_firmware;
			}
		}
		return null;
	}

	private static Status resolveStatus(IDANode methodResult) throws DAException {
		// The label of the status choice is matched by prefix, e.g. "FU_NOK_Checksum_error" gives
		// FU_NOK_CHECKSUM_ERROR and any label starting with "FU_OK" gives FU_OK. The device label
		// for an incompatible device type maps to FU_NOK_INCOMPATIBLE_PRODUCT_CODE.
		final String l_label = methodResult.getChild(MTH_GENERAL_STATUS).getChoice().getLabel();
		if (l_label != null) {
			if (l_label.startsWith("FU_OK"))
				return Status.FU_OK;
			else if (l_label.startsWith("FU_NOK_Invalid_update_state"))
				return Status.FU_NOK_INVALID_UPDATE_STATE;
			else if (l_label.startsWith("FU_NOK_Incompatible_device_type"))
				return Status.FU_NOK_INCOMPATIBLE_PRODUCT_CODE;
			else if (l_label.startsWith("FU_NOK_Checksum_error"))
				return Status.FU_NOK_CHECKSUM_ERROR;
			else if (l_label.startsWith("FU_NOK_Inconsistent_firmware"))
				return Status.FU_NOK_INCONSISTENT_FIRMWARE;
			else if (l_label.startsWith("FU_NOK_Flash_memory_error"))
				return Status.FU_NOK_FLASH_MEMORY_ERROR;
			else if (l_label.startsWith("FU_NOK_Aborted"))
				return Status.FU_NOK_ABORTED;
			else if (l_label.startsWith("FU_NOK_Running"))
				return Status.FU_NOK_RUNNING;
			else if (l_label.startsWith("FU_NOK_Invalid_version_string"))
				return Status.FU_NOK_INVALID_VERSION_STRING;
			else if (l_label.startsWith("FU_NOK_Invalid_board_index"))
				return Status.FU_NOK_INVALID_BOARD_INDEX;
			else if (l_label.startsWith("FU_NOK_Invalid_component_index"))
				return Status.FU_NOK_INVALID_COMPONENT_INDEX;
			else if (l_label.startsWith("FU_NOK_Image_too_large"))
				return Status.FU_NOK_IMAGE_TOO_LARGE;
			else if (l_label.startsWith("FU_NOK_Invalid_block_length"))
				return Status.FU_NOK_INVALID_BLOCK_LENGTH;
			else if (l_label.startsWith("FU_NOK_Sequence_number_too_small"))
				return Status.FU_NOK_SEQUENCE_NUMBER_TOO_SMALL;
			else if (l_label.startsWith("FU_NOK_Sequence_number_too_large"))
				return Status.FU_NOK_SEQUENCE_NUMBER_TOO_LARGE;
			else if (l_label.startsWith("FU_NOK_Fw_write_error"))
				return Status.FU_NOK_FW_WRITE_ERROR;
			else if (l_label.startsWith("FU_NOK_MIXED_FW_BLOCKS"))
				return Status.FU_NOK_MIXED_FW_BLOCKS;
			else if (l_label.startsWith("FU_NOK_ERASING_NOT_SUCCESSFUL"))
				return Status.FU_NOK_ERASING_NOT_SUCCESSFUL;
		}
		// A null label or one matching no prefix gives this status.
		return Status.FU_NOK_UNDEFINED_ERROR;
	}

	/**
	 * Values of one reqDevStatus fwStored element, fixed at construction.
	 */
	private static final class FwStored implements IFwStored {

		private final short m_iBoard;
		private final short m_iComponent;
		private final String m_versionExt;
		private final String m_versionInt;
		private final boolean m_checksumOKExt;
		private final boolean m_checksumOKInt;

		FwStored(short iBoard, short iComponent, String versionExt, String versionInt, boolean checksumOKExt, boolean checksumOKInt) {

			m_iBoard = iBoard;
			m_iComponent = iComponent;
			m_versionExt = versionExt;
			m_versionInt = versionInt;
			m_checksumOKExt = checksumOKExt;
			m_checksumOKInt = checksumOKInt;
		}

		public short getIBoard() {
			return m_iBoard;
		}

		public short getIComponent() {
			return m_iComponent;
		}

		public String getVersionExt() {
			return m_versionExt;
		}

		public String getVersionInt() {
			return m_versionInt;
		}

		public boolean getChecksumOKExt() {
			return m_checksumOKExt;
		}

		public boolean getChecksumOKInt() {
			return m_checksumOKInt;
		}

		@Override
		public String toString() {
			// Joins all six fields as name=value pairs separated by " / "; DeviceStatus.toString
			// embeds this text through the list.
			return new StringBuilder().append("iBoard=").append(getIBoard()).append(" / ").append("iComponent=").append(getIComponent())
					.append(" / ").append("versionExt=").append(getVersionExt())
					.append(" / ").append("versionInt=").append(getVersionInt())
					.append(" / ").append("checksumOKExt=").append(getChecksumOKExt())
					.append(" / ").append("checksumOKInt=").append(getChecksumOKInt()).toString();
		}
	}

	/**
	 * Pairs the hardware revision read from getHWRev with the status of that same call.
	 */
	public final class HwRev implements IHwRev {

		private short m_hwRev;

		private Status m_status;

		
		HwRev(short hwrev, Status status) {
			m_hwRev = hwrev;
			m_status =status;
		}

		public short getHwRev() {
			return m_hwRev;
		}
		public Status getStatus() {
			return m_status;
		}

	}

	/**
	 * Values of one reqDevStatus result: identity strings, consistency flags, stored firmware
	 * entries and the resolved status.
	 */
	private static final class DeviceStatus implements IDeviceStatus {

		private String m_devType;
		private String m_serialNumber;
		private String m_hwUpdateNumber;
		private List<IFwStored> m_fwStored;
		private boolean m_consistentExt;
		private boolean m_consistentInt;
		private Status m_status;

		DeviceStatus(String devType, String serialNumber, String hwUpdateNumber, List<FwStored> fwStored, boolean consistentExt, boolean consistentInt, Status status) {

			m_devType = devType;
			m_serialNumber = serialNumber;
			m_hwUpdateNumber = hwUpdateNumber;
			// Copies the list and wraps the copy, so getFwStored hands out a list that cannot be
			// changed.
			m_fwStored = Collections.unmodifiableList(new ArrayList<FwStored>(fwStored));
			m_consistentExt = consistentExt;
			m_consistentInt = consistentInt;
			m_status = status;
		}

		public String getDevType() {
			return m_devType;
		}

		public String getSerialNumber() {
			return m_serialNumber;
		}

		public String getHwUpdateNumber() {
			return m_hwUpdateNumber;
		}

		public boolean getConsistentExt() {
			return m_consistentExt;
		}

		public boolean getConsistentInt() {
			return m_consistentInt;
		}

		public Status getStatus() {
			return m_status;
		}

		public List<IFwStored> getFwStored() {
			return m_fwStored;
		}

		@Override
		public String toString() {
			// Joins all fields as name=value pairs separated by " / ", with the stored firmware
			// list in braces.
			return new StringBuilder().append("devType=").append(getDevType()).append(" / ").append("serialNumber=").append(getSerialNumber()).append(" / ").append("hwUpdateNumber=").append(getHwUpdateNumber())
					.append(" / ").append("consistentExt=").append(getConsistentExt()).append(" / ").append("consistentInt=").append(getConsistentInt()).append(" / ").append("fwStored={").append(getFwStored()).append("}")
					.append(" / ").append("status=").append(getStatus()).toString();
		}
	}
}
