/*
 * Wraps a device-access device so the firmware-update model can read identity values and drive the
 * device's update methods by name. Each call method fetches the method node, fills its argument
 * tree, runs it through invokeSafely and maps the result's status choice to a Status with
 * resolveStatus. invokeSafely retries connection failures, and error statuses when asked, up to
 * three times. Inside it, checkAndRepeat re-invokes while the device asks for a repeat, and the
 * chosen policy decides when progAbort runs. Online, offline and fallback connect info go to the
 * separate IConnection, and results come back as small immutable value classes.
 */
package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IBoard;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IComponent;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device adapter provides access to a device using
 * the device access interface.
 */
public class DeviceAdapter implements IDeviceAdapter {

    /**
     * Decides when invokeSafely calls progAbort: NEVER not at all, FINALLY once after all attempts
     * end, CYCLIC after every attempt. progAbort itself only sends an abort when that attempt
     * ended in an error status or a connection exception.
     */
    private static enum ProgAbortPolicy {
        NEVER, FINALLY, CYCLIC
    };

    private static final Logger LOG = Logger.getLogger(DeviceAdapter.class.getName());
    
    /**
     * Pause in milliseconds before checkAndRepeat re-invokes a method whose status asks for a
     * repeat.
     */
    private static final int REPEAT_DELAY = 50;
    /**
     * Number of attempts in invokeSafely; a connection exception, or an error status when error
     * retry is on, uses one attempt, while repeats inside checkAndRepeat do not count.
     */
    private static final int INVOKE_SAFELY_MAX_LOOP_COUNT = 3;

    // variables
    private static final String VAR_DEVICEIDENT = "DeviceIdent";
    /**
     * Child of the DeviceIdent structure whose string readDeviceIdent returns.
     */
    private static final String VAR_DEVICEIDENT_NAME = "Name";
    private static final String VAR_SERIALNUMBER = "SerialNumber";

    // general method status structure
    private static final String MTH_GENERAL_STATUS = "status/value";

    // method "reqDevStatus"
    private static final String MTH_REQDEVSTATUS = "reqDevStatus";
    private static final String MTH_REQDEVSTATUS_PRODCODE = "prodCode";
    private static final String MTH_REQDEVSTATUS_SERIALNUMBER = "serialNumber";
    private static final String MTH_REQDEVSTATUS_HWUPDATENUMBER = "hwUpdateNumber";
    private static final String MTH_REQDEVSTATUS_CONSISTENTEXT = "consistentExt";
    private static final String MTH_REQDEVSTATUS_CONSISTENTINT = "consistentInt";
    private static final String MTH_REQDEVSTATUS_FWSTORED = "fwStored";
    /**
     * Field names inside each element of the fwStored array, read once per element in
     * callReqDevStatus.
     */
    private static final String MTH_REQDEVSTATUS_FWSTORED_IBOARD = "iBoard";
    private static final String MTH_REQDEVSTATUS_FWSTORED_ICOMP = "iComp";
    private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONINT = "versionInt";
    private static final String MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT = "versionExt";
    private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT = "checksumOKExt";
    private static final String MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT = "checksumOKInt";

    // method "progStart"
    private static final String MTH_PROGSTART = "progStart";
    private static final String MTH_PROGSTART_REQPRODCODE = "reqProdCode";
    private static final String MTH_PROGSTART_FWNEW = "fwNew";
    /**
     * Field names of each fwNew array element, filled once per board component in callProgStart.
     */
    private static final String MTH_PROGSTART_FWNEW_N_IBOARD = "iBoard";
    private static final String MTH_PROGSTART_FWNEW_N_ICOMP = "iComp";
    private static final String MTH_PROGSTART_FWNEW_N_VERSION = "version";
    private static final String MTH_PROGSTART_FWNEW_N_IMGLENGTH = "imgLength";

    // method "reqProgress"
    private static final String MTH_REQPROGRESS = "reqProgress";
    private static final String MTH_REQPROGRESS_CURRTIME = "currTime";
    private static final String MTH_REQPROGRESS_PERCENT = "percent";

    // method "progFwBlk"
    private static final String MTH_PROGFWBLK = "progFwBlk";
    private static final String MTH_PROGFWBLK_IBOARD = "iBoard";
    private static final String MTH_PROGFWBLK_ICOMP = "iComp";
    private static final String MTH_PROGFWBLK_SEQNUMBER = "seqNumber";
    private static final String MTH_PROGFWBLK_DATA = "data";
    private static final String MTH_PROGFWBLK_FINAL = "final";

    // method "progAbort"
    private static final String MTH_PROGABORT = "progAbort";

    // method "progFinish"
    private static final String MTH_PROGFINISH = "progFinish";

    // method "progReset"
    private static final String MTH_PROGRESET = "progReset";

    //
    // members
    //
    protected final IDADevice m_device;
    /**
     * Used for going online and offline, and for the connect info when no device was given.
     */
    private final IConnection m_connectable;
    /**
     * Copies byte arrays into array nodes of this device; used for the data argument of progFwBlk.
     */
    private final IDAArrayHelper m_arrayHelper;

    /**
     * Creates a new device adapter encapsulating a device access interface device. 
     *
     * @param device the device access interface device node.
     */
    public DeviceAdapter(IDADevice device, IConnection connectable) {
        m_device = device;
        m_connectable = connectable;
        // Created once per adapter and bound to this device.
        m_arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(m_device);
    }

    /**
     * Reads the whole DeviceIdent structure and returns only its Name child as a string.
     */
    @Override
    public String readDeviceIdent() throws DAException {
        final IDANode l_result = m_device.getVariable(VAR_DEVICEIDENT).read();
        LOG.log(Level.FINE, "read "+VAR_DEVICEIDENT+": "+ l_result);
        return l_result.getChild(VAR_DEVICEIDENT_NAME).getString();
    }

    @Override
    public String readSerialNumber() throws DAException {
        final IDANode l_result = m_device.getVariable(VAR_SERIALNUMBER).read();
        LOG.log(Level.FINE, "read "+VAR_SERIALNUMBER+": "+ l_result);
        return l_result.getString();
    }
    
    /**
     * Prefers the device channel's display text; the connection's info is only asked for when the
     * device is null.
     */
    @Override
    public String getConnectInfo() throws DAException {
        LOG.log(Level.FINE, "getConnectInfo(): TODO");
        if (m_device != null) {
            // checking this will do!!
            return m_device.getChannelInfo().getDisplayInfo();
        }
        return m_connectable.getConnectInfo();
    }

    /**
     * Invokes reqDevStatus with default arguments under NEVER and without error retry, so an error
     * status comes back inside the DeviceStatus instead of causing an abort. Connection failures
     * are still retried up to three times.
     */
    @Override
    public IDeviceStatus callReqDevStatus() throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_REQDEVSTATUS);
        final IDANode l_args = l_method.createArgs();
        //invoke
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.NEVER, false);
        LOG.log(Level.FINE, "call " + MTH_REQDEVSTATUS + "(): " + l_result);
        //build return value - based on raw data (IDANode)
        final ArrayList<FwStored> l_tmpFwStored = new ArrayList<FwStored>();
        // One FwStored per element of the fwStored array, in array order; board and component
        // numbers are narrowed with shortValue, so values outside the short range wrap.
        for (final IDANode l_n : l_result.getChild(MTH_REQDEVSTATUS_FWSTORED).getChildren()) {
            l_tmpFwStored.add(//
                    new FwStored(l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_IBOARD).getNumber().shortValue(),//
                            l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_ICOMP).getNumber().shortValue(),//
                            l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONEXT).getString(),//
                            l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_VERSIONINT).getString(),//
                            l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKEXT).getBoolean(),//
                            l_n.getChild(MTH_REQDEVSTATUS_FWSTORED_CHECKSUMOKINT).getBoolean())//
                    );
        }
        
        // The aggregate status comes from the same result; the list is copied again by the
        // DeviceStatus constructor.
        return new DeviceStatus(//
                l_result.getChild(MTH_REQDEVSTATUS_PRODCODE).getString(), //
                l_result.getChild(MTH_REQDEVSTATUS_SERIALNUMBER).getString(),//
                l_result.getChild(MTH_REQDEVSTATUS_HWUPDATENUMBER).getString(),//
                Collections.unmodifiableList(l_tmpFwStored),//
                l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTEXT).getBoolean(),//
                l_result.getChild(MTH_REQDEVSTATUS_CONSISTENTINT).getBoolean(),//
                resolveStatus(l_result)//
        );
    }

    /**
     * Announces the update: the required product code plus one fwNew entry for every component of
     * every board in the service pack header, with its version and the image length of the
     * matching firmware. Under CYCLIC, every failed attempt is followed by progAbort before the
     * next one.
     */
    @Override
    public Status callProgStart(final ISickServicePack servicePack, final String deviceType) throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_PROGSTART);
        final IDANode l_args = l_method.createArgs();
        l_args.getChild(MTH_PROGSTART_REQPRODCODE).setString(deviceType);
        // Start from an empty array so the loop below can append, using the current length as the
        // next index.
        l_args.getChild(MTH_PROGSTART_FWNEW).setArrayLength(0);
        for (final IBoard l_board : servicePack.getHeader().getBoards()) {
            for (final IComponent l_component : l_board.getComponents()) {
                // Append step: after two entries the length is 2, the array grows to 3 and the new
                // element is the child named "2".
                final int l_arrayIndex = l_args.getChild(MTH_PROGSTART_FWNEW).getArrayLength();
                l_args.getChild(MTH_PROGSTART_FWNEW).setArrayLength(l_arrayIndex + 1);
                final IDANode l_newElement = l_args.getChild(MTH_PROGSTART_FWNEW).getChild(Integer.toString(l_arrayIndex));
                l_newElement.getChild(MTH_PROGSTART_FWNEW_N_IBOARD).setNumber((short) l_board.getIndex());
                l_newElement.getChild(MTH_PROGSTART_FWNEW_N_ICOMP).setNumber((short) l_component.getIndex());
                l_newElement.getChild(MTH_PROGSTART_FWNEW_N_VERSION).setString(l_component.getVersion().toLongString());
                // The image length comes from the firmware whose header has the same board and
                // component index; lookup returns null when none matches.
                l_newElement.getChild(MTH_PROGSTART_FWNEW_N_IMGLENGTH).setNumber(//
                        (long) lookup(servicePack.getFirmware(), l_board.getIndex(), l_component.getIndex()).getHeader().getImageLength()//
                        );
            }
        }
        // Error statuses are retried, so up to three progStart attempts may be sent.
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.CYCLIC, true);
        LOG.log(Level.FINE, "call " + MTH_PROGSTART + "(" + l_args + "): " + l_result);
        return resolveStatus(l_result);
    }

    /**
     * Asks the device for erase progress at the given time value. Error statuses are retried, and
     * if the last attempt still failed, one progAbort follows (FINALLY).
     */
    @Override
    public IEraseProgress callReqProgress(final long time) throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_REQPROGRESS);
        final IDANode l_args = l_method.createArgs();
        l_args.getChild(MTH_REQPROGRESS_CURRTIME).setNumber(time);
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
        LOG.log(Level.FINE, "call " + MTH_REQPROGRESS + "(" + l_args + "): " + l_result);
        // EraseProgress throws IllegalArgumentException when the device reports a percent outside
        // 0..100.
        return new EraseProgress(l_result.getChild(MTH_REQPROGRESS_PERCENT).getNumber().intValue(), resolveStatus(l_result));
    }

    /**
     * Sends one firmware block for a board and component; the sequence number and the final flag
     * pass through unchanged. Under FINALLY, an error status or connection failure left after up
     * to three attempts is followed by one progAbort.
     */
    @Override
    public Status callProgFwBlk(final short board, final short component, final long sequenceNumber, final byte[] data, final boolean finalBlock) throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_PROGFWBLK);
        final IDANode l_args = l_method.createArgs();
        l_args.getChild(MTH_PROGFWBLK_IBOARD).setNumber(board);
        l_args.getChild(MTH_PROGFWBLK_ICOMP).setNumber(component);
        l_args.getChild(MTH_PROGFWBLK_SEQNUMBER).setNumber(sequenceNumber);
        // Size the array node to the block first, then copy all bytes from index 0; an empty block
        // gives an empty array.
        l_args.getChild(MTH_PROGFWBLK_DATA).setArrayLength(data.length);
        m_arrayHelper.setArrayValue(data, l_args.getChild(MTH_PROGFWBLK_DATA), 0, data.length);
        l_args.getChild(MTH_PROGFWBLK_FINAL).setBoolean(finalBlock);
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
        LOG.log(Level.FINE, "call " + MTH_PROGFWBLK + "(" + l_args + "): " + l_result);
        return resolveStatus(l_result);
    }

    /**
     * Completes the update with the same retry and FINALLY abort handling as progFwBlk.
     */
    @Override
    public Status callProgFinish() throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_PROGFINISH);
        final IDANode l_args = l_method.createArgs();
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.FINALLY, true);
        LOG.log(Level.FINE, "call " + MTH_PROGFINISH + "(" + l_args + "): " + l_result);
        return resolveStatus(l_result);
    }

    /**
     * Invoked directly, not through invokeSafely: one attempt, no repeat and no abort. The result
     * and its status are discarded, and exceptions reach the caller.
     */
    @Override
    public void callProgReset() throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_PROGRESET);
        final IDANode l_args = l_method.createArgs();
        l_method.invoke(l_args);
    }

    /**
     * Runs under NEVER with no error retry, so when progAbort calls this method no further abort
     * can start; only connection failures are retried.
     */
    @Override
    public Status callProgAbort() throws DAException {
        final IDAMethod l_method = m_device.getMethod(MTH_PROGABORT);
        final IDANode l_args = l_method.createArgs();
        final IDANode l_result = invokeSafely(l_method, l_args, ProgAbortPolicy.NEVER, false);
        LOG.log(Level.FINE, "call " + MTH_PROGABORT + "(" + l_args + "): " + l_result);
        return resolveStatus(l_result);
    }

    /**
     * Re-invokes with the same args every REPEAT_DELAY ms while the latest result is an error that
     * asks for a repeat. Returns the first result that does not ask for one, which may still be
     * another error.
     */
    private IDANode checkAndRepeat(final IDANode res, final IDAMethod method, final IDANode args) throws DAException {
        IDANode l_invoke = res;
        while (shouldRepeat(l_invoke)) {
            try {
                LOG.info("FW Downloader: Method not ready, will wait repeat.");
                Thread.sleep(REPEAT_DELAY);
            } catch (InterruptedException l_e) {
                // Restores the interrupt flag and goes on with the repeat; while the flag stays
                // set, later sleeps throw at once, so further repeats run without the delay.
                Thread.currentThread().interrupt();
            }
            l_invoke = method.invoke(args);
        }
        return l_invoke;
    }

    /**
     * True only when the status is an error and that Status reports it should be repeated.
     */
    private boolean shouldRepeat(final IDANode res) throws DAException {
        if (resolveStatus(res).isError() && resolveStatus(res).shouldRepeat()) {
            return true;
        }
        return false;
    }

    /**
     * Example with error retry on: attempt 1 returns FU_NOK_CHECKSUM_ERROR, attempt 2 throws a
     * connection exception and attempt 3 returns FU_OK, so attempt 3's result is returned. Under
     * CYCLIC, progAbort runs after attempts 1 and 2. DAExceptions that are not connection
     * exceptions are not caught and leave at once.
     */
    private IDANode invokeSafely(final IDAMethod method, final IDANode args, final ProgAbortPolicy progAbortPolicy, final boolean repeatOnErrorStatus) throws DAException {
        IDANode l_ret = null;
        DAConnectionException l_ex = null;
        try {
            for (int l_i = 0; l_i < INVOKE_SAFELY_MAX_LOOP_COUNT; ++l_i) {
                // Cleared per attempt so the finally blocks and the checks after the loop see only
                // the latest attempt.
                l_ret = null;
                l_ex = null;
                try {
                    l_ret = method.invoke(args);
                    // If a repeat throws a connection exception, l_ret keeps the first result of
                    // this attempt and l_ex is set as well.
                    l_ret = checkAndRepeat(l_ret, method, args);
                    if (!resolveStatus(l_ret).isError()) {
                        return l_ret;
                    }
                    // An error status without error retry is handed back at once, with no further
                    // attempts.
                    if (!repeatOnErrorStatus) {
                        return l_ret;
                    }
                } catch (DAConnectionException l_e) {
                    LOG.log(Level.FINER, l_e.toString());
                    l_ex = l_e;
                } finally {
                    // Runs after every attempt, including one that returns; progAbort decides from
                    // ret and ex whether to abort.
                    if (ProgAbortPolicy.CYCLIC.equals(progAbortPolicy)) {
                        progAbort(l_ret, l_ex);
                    }
                }
            }
        } finally {
            // Runs once, after the loop or an early return, with the last attempt's outcome.
            if (ProgAbortPolicy.FINALLY.equals(progAbortPolicy)) {
                progAbort(l_ret, l_ex);
            }
        }
        // Attempts used up: a connection failure on the last attempt wins over a result, otherwise
        // the last error result is returned.
        if (l_ex != null) {
            throw l_ex;
        } else if (l_ret != null) {
            return l_ret;
        } else {
            // Reached only if the last attempt left neither a result nor a connection exception.
            throw new IllegalStateException();
        }
    }

    /**
     * Sends progAbort when the attempt ended in an error status or a connection failure. A
     * connection failure during the abort itself is swallowed, while other DAExceptions propagate.
     */
    private void progAbort(final IDANode ret, final DAConnectionException ex) throws DAException {
        if (((ret != null) && resolveStatus(ret).isError()) || (ex != null)) {
            try {
                callProgAbort();
            } catch (DAConnectionException l_e) {
                //finally block # communication from the DADevice went bad. There is nothing else to do...
            }
        }
    }
    
    /**
     * IOException from the connection is rethrown as DAConnectionException, so callers only handle
     * DAException.
     */
    @Override
    public void goOffline() throws DAException {
        try {
            m_connectable.goOffline();
        } catch (IOException l_ex) {
            throw new DAConnectionException(l_ex);
        }
    }

    @Override
    public void goOnline() throws DAException {
        try {
            m_connectable.goOnline();
        } catch (IOException l_ex) {
            throw new DAConnectionException(l_ex);
        }
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_device.getUserLevel();
    }

    /**
     * Logs in at the given user level, passing null as the second argument.
     */
    @Override
    public void login(final DAUserLevel userLevel) throws DAException {
        m_device.login(userLevel, null);
    }

    //HELPERS
    private static IFirmware lookup(final List<IFirmware> firmware, final int board, final int component) {
        // Returns the first firmware whose header matches both indices, or null when none matches
        // or the list is empty.
        for (final IFirmware l_firmware : firmware) {
            if ((l_firmware.getHeader().getBoardIndex() == board) && (l_firmware.getHeader().getComponentIndex() == component)) {
                return l_firmware;
            }
        }
        return null;
    }

    /**
     * Maps the label of the status choice by prefix, testing in the order below and taking the
     * first match. The incompatible device type and incompatible product code labels both map to
     * FU_NOK_INCOMPATIBLE_PRODUCT_CODE. A null or unmatched label gives FU_NOK_UNDEFINED_ERROR.
     */
    private static Status resolveStatus(final IDANode methodResult) throws DAException {
        final String l_label = methodResult.getChild(MTH_GENERAL_STATUS).getChoice().getLabel();
        if (l_label != null) {
            // Prefix test, so a label that only starts with one of these texts still maps to that
            // status.
            if (l_label.startsWith("FU_OK")) {
                return Status.FU_OK;
            } else if (l_label.startsWith("FU_NOK_Invalid_update_state")) {
                return Status.FU_NOK_INVALID_UPDATE_STATE;
            } else if (l_label.startsWith("FU_NOK_Incompatible_device_type")) {
                return Status.FU_NOK_INCOMPATIBLE_PRODUCT_CODE;
            } else if (l_label.startsWith("FU_NOK_Incompatible_product_code")) {
                return Status.FU_NOK_INCOMPATIBLE_PRODUCT_CODE;
            } else if (l_label.startsWith("FU_NOK_Checksum_error")) {
                return Status.FU_NOK_CHECKSUM_ERROR;
            } else if (l_label.startsWith("FU_NOK_Inconsistent_firmware")) {
                return Status.FU_NOK_INCONSISTENT_FIRMWARE;
            } else if (l_label.startsWith("FU_NOK_Flash_memory_error")) {
                return Status.FU_NOK_FLASH_MEMORY_ERROR;
            } else if (l_label.startsWith("FU_NOK_Aborted")) {
                return Status.FU_NOK_ABORTED;
            } else if (l_label.startsWith("FU_NOK_Running")) {
                return Status.FU_NOK_RUNNING;
            } else if (l_label.startsWith("FU_NOK_Invalid_version_string")) {
                return Status.FU_NOK_INVALID_VERSION_STRING;
            } else if (l_label.startsWith("FU_NOK_Invalid_board_index")) {
                return Status.FU_NOK_INVALID_BOARD_INDEX;
            } else if (l_label.startsWith("FU_NOK_Invalid_component_index")) {
                return Status.FU_NOK_INVALID_COMPONENT_INDEX;
            } else if (l_label.startsWith("FU_NOK_Image_too_large")) {
                return Status.FU_NOK_IMAGE_TOO_LARGE;
            } else if (l_label.startsWith("FU_NOK_Invalid_block_length")) {
                return Status.FU_NOK_INVALID_BLOCK_LENGTH;
            } else if (l_label.startsWith("FU_NOK_Sequence_number_too_small")) {
                return Status.FU_NOK_SEQUENCE_NUMBER_TOO_SMALL;
            } else if (l_label.startsWith("FU_NOK_Sequence_number_too_large")) {
                return Status.FU_NOK_SEQUENCE_NUMBER_TOO_LARGE;
            } else if (l_label.startsWith("FU_NOK_Fw_write_error")) {
                return Status.FU_NOK_FW_WRITE_ERROR;
            } else if (l_label.startsWith("FU_NOK_MIXED_FW_BLOCKS")) {
                return Status.FU_NOK_MIXED_FW_BLOCKS;
            } else if (l_label.startsWith("FU_NOK_ERASING_NOT_SUCCESSFUL")) {
                return Status.FU_NOK_ERASING_NOT_SUCCESSFUL;
            } else if (l_label.startsWith("FU_NOK_Repeat")) {
                return Status.FU_NOK_REPEAT;
            }
        }
        return Status.FU_NOK_UNDEFINED_ERROR;//default
    }
    
    //RETURN TYPES
    
    private static final class EraseProgress implements IEraseProgress {

        private final int m_percent;
        private final Status m_status;

        /**
         * Rejects a percent outside 0..100 and a null status, so every instance holds a valid
         * percentage and status.
         */
        private EraseProgress(final int percent, final Status status) {
            if ((percent < 0) || (percent > 100)) {
                throw new IllegalArgumentException();
            }
            if (status == null) {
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
        public Status getStatus() {
            return m_status;
        }

        @Override
        public String toString() {
            // Formats as status, then percent, e.g. "FU_OK / 40%".
            return this.getStatus() + " / " + this.getPercent() + "%";
        }
    }

    /**
     * Holds one fwStored element as read from reqDevStatus: board and component index, two version
     * strings and two checksum flags.
     */
    private static final class FwStored implements IFwStored {

        private final short m_iBoard;
        private final short m_iComponent;
        private final String m_versionExt;
        private final String m_versionInt;
        private final boolean m_checksumOKExt;
        private final boolean m_checksumOKInt;

        FwStored(short iBoard, short iComponent, String versionExt, String versionInt, boolean checksumOKExt, boolean checksumOKInt) {
            this.m_iBoard = iBoard;
            this.m_iComponent = iComponent;
            this.m_versionExt = versionExt;
            this.m_versionInt = versionInt;
            this.m_checksumOKExt = checksumOKExt;
            this.m_checksumOKInt = checksumOKInt;
        }

        @Override
        public short getIBoard() {
            return m_iBoard;
        }

        @Override
        public short getIComponent() {
            return m_iComponent;
        }

        @Override
        public String getVersionExt() {
            return m_versionExt;
        }

        @Override
        public String getVersionInt() {
            return m_versionInt;
        }

        @Override
        public boolean getChecksumOKExt() {
            return m_checksumOKExt;
        }

        @Override
        public boolean getChecksumOKInt() {
            return m_checksumOKInt;
        }

        @Override
        public String toString() {
            return "iBoard=" + getIBoard() + " / iComponent=" + getIComponent() + " / versionExt=" + getVersionExt() + " / versionInt=" + getVersionInt() + " / checksumOKExt=" + getChecksumOKExt() + " / checksumOKInt=" + getChecksumOKInt();
        }
    }

    /**
     * Snapshot of one reqDevStatus result; the fields are set only in the constructor.
     */
    private static final class DeviceStatus implements IDeviceStatus {

        private String m_devType;
        private String m_serialNumber;
        private String m_hwUpdateNumber;
        private List<IFwStored> m_fwStored;
        private boolean m_consistentExt;
        private boolean m_consistentInt;
        private Status m_status;

        DeviceStatus(final String devType, final String serialNumber, final String hwUpdateNumber, final List<FwStored> fwStored, final boolean consistentExt, final boolean consistentInt, final Status status) {
            this.m_devType = devType;
            this.m_serialNumber = serialNumber;
            this.m_hwUpdateNumber = hwUpdateNumber;
            // Copies into a new list of the interface type, so later changes to the caller's list
            // do not show, and getFwStored returns a read-only view.
            this.m_fwStored = Collections.unmodifiableList(new ArrayList<IFwStored>(fwStored));
            this.m_consistentExt = consistentExt;
            this.m_consistentInt = consistentInt;
            this.m_status = status;
        }

        @Override
        public String getDevType() {
            return m_devType;
        }

        @Override
        public String getSerialNumber() {
            return m_serialNumber;
        }

        @Override
        public String getHwUpdateNumber() {
            return m_hwUpdateNumber;
        }

        @Override
        public boolean getConsistentExt() {
            return m_consistentExt;
        }

        @Override
        public boolean getConsistentInt() {
            return m_consistentInt;
        }

        @Override
        public Status getStatus() {
            return m_status;
        }


        @Override
        public List<IFwStored> getFwStored() {
            return m_fwStored;
        }

        @Override
        public String toString() {

            // The fwStored list prints through each FwStored toString, wrapped in braces.
            return "devType=" + getDevType()
                    + " / serialNumber=" + getSerialNumber()
                    + " / hwUpdateNumber=" + getHwUpdateNumber()
                    + " / consistentExt=" + getConsistentExt()
                    + " / consistentInt=" + getConsistentInt()
                    + " / fwStored={" + getFwStored() + "}"
                    + " / status=" + getStatus();
        }
    }
}
