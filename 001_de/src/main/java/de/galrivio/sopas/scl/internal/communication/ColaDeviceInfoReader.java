/*
 * Builds an IDeviceInfo for a connected device by reading its standard variables through the
 * IDADevice API and feeding the values into a DeviceInfo or IOLinkDeviceInfo builder. Each public
 * reader first reads DeviceIdent. A version of "No Program" sends the read down a short path with
 * no SOPAS interface; otherwise SOPASVersion, SerialNumber and FirmwareVersion follow. The three
 * SOPAS version numbers and the SopasInfo flags, parsed by uploadSopasInfo, then decide which
 * optional variables are read: LocationName, FirmwareDownloadAlgorithm, one of three sub-device
 * lists, and AdditionalTimeout. The class holds only constants, so each call reads the device
 * afresh, and any DAException from a read reaches the caller as an IOException.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.FirmwareDownloadIdent;
import de.galrivio.sopas.scl.internal.ScanDataInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Reads several base info nodes in once.<p>
 * 
 * Handles:<br>
 * {@code FirmwareVersion}<br>
 * {@code SerialNumber}<br>
 * {@code DeviceIdent}<br>
 * {@code SOPASVersion}<br>
 * {@code SopasInfo}<br>
 * {@code LocationName}<br>
 * {@code SubDevices}<br>
 * {@code SubDevicesMax}<br>
 * {@code SubDevicesExt}<br>
 * {@code FirmwareDownloadAlgorithm}<br>
 * {@code AdditionalTimeout}
 * 
 */
public class ColaDeviceInfoReader {

    /**
     * Names of device variables and of children inside their structures. Top-level names go to
     * IDADevice.getVariable and nested ones to IDANode.getChild, so each must match the name the
     * device uses.
     */
    protected static final String DEVICEIDENT = "DeviceIdent";
    protected static final String DEVICEIDENT_NAME = "Name";
    protected static final String DEVICEIDENT_VERSION = "Version";
    /**
     * Compared case-insensitively with the DeviceIdent version by isNoProgramDevice; a match sends
     * the readers down their no-SOPAS-interface branch.
     */
    protected static final String DEVICEIDENT_VERSION_NO_PROGRAM = "No Program";
    protected static final String SOPASVERSION = "SOPASVersion";
    protected static final String SOPASVERSION_VERSION = "Version";
    protected static final String SOPASVERSION_RELEASE = "Release";
    protected static final String SOPASVERSION_BUILD = "Build";
    protected static final String SERIAL_NUMBER = "SerialNumber";
    protected static final String FIRMWAREVERSION = "FirmwareVersion";
    protected static final String LOCATIONNAME = "LocationName";

    /**
     * Keys inside the SopasInfo structure. uploadSopasInfo reads every flag by these child names,
     * and only isSystemCapable may be absent.
     */
    static final String SOPASINFO = "SopasInfo";
    static final String SOPASINFO_CIDUPLOAD = "CIDUploadSupported";
    static final String SOPASINFO_SHORT_CIDUPLOAD = "ShortUDDUploadSupported";
    static final String SOPASINFO_PMD_UPLOAD = "PMDUploadSupported";
    static final String SOPASINFO_SEGMENTSIZE = "SegmentSize";
    static final String SOPASINFO_SUPPORTS_EVENT_POLLING = "SupportsEventPolling";
    static final String SOPASINFO_HAS_PROCINDEX = "hasProcIndex";
    static final String SOPASINFO_CIDCHECKSUM_PROVIDED = "CIDChecksumProvided";
    static final String SOPASINFO_LOCATIONNAME_EXISTS = "LocationNameExists";
    static final String SOPASINFO_CHECKPASSWORD_PROVIDED = "CheckPasswordProvided";
    static final String SOPASINFO_JAR_UPLOAD_SUPPORTED = "JarUploadSupported";
    static final String SOPASINFO_HAS_FIRMWARE_DOWNLOAD_ALGORITHM = "hasFirmwareDownloadAlgorithm";
    static final String SOPASINFO_SIMULTANEOUS_METHOD_SUPPORT = "SimultaneousMethodsSupport";
    static final String SOPASINFO_HASH_VALUE_SUPPORT = "HashValueSupport";
    static final String SOPASINFO_HAS_ADDITIONAL_TIMEOUT = "HasAdditionalTimeout";
    static final String SOPASINFO_BULKTRANSFER_SUPPORTED = "BulkTransferSupported";
    static final String SOPASINFO_IS_SYSTEM_CAPABLE = "isSystemCapable";
    /**
     * hubFunctionality is a choice node. uploadSopasInfo stores its numeric value, while the
     * sub-device step compares its label against the three labels below.
     */
    static final String SOPASINFO_HUB_FUNCTIONALITY = "hubFunctionality";
    static final String SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_DETAILS = "subDevicesWithDetails"; // Methode über SubDevices
    static final String SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_MAXADDR = "subDevicesWithMaxAddr"; // Methode über SubDevicesMax
    static final String SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_EXTENDED = "subDevicesExtended"; // Methode über SubDevicesExt

    /**
     * Read as a variable of its own, not as a SopasInfo child; its Name and Version children
     * become a FirmwareDownloadIdent.
     */
    static final String SOPASINFO_FIRMWAREDOWNLOADALGORITHM = "FirmwareDownloadAlgorithm";
    static final String SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME = "Name";
    static final String SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION = "Version";

    /**
     * Variable whose number is read as a long and handed to the builder as the additional timeout.
     */
    static final String SOPASINFO_ADDITIONAL_TIMEOUT = "AdditionalTimeout";

    /**
     * Array variable used for the subDevicesWithDetails label; each element holds an address plus
     * enabled and visible flags.
     */
    static final String SUBDEVICES = "SubDevices";
    static final String SUBDEVICES_ADDRESS = "uiAddress";
    static final String SUBDEVICES_ENABLED = "bEnabled";
    static final String SUBDEVICES_VISIBLE = "bVisible";

    /**
     * Structure whose Addresses array lists sub-devices, each with a sub-address and an
     * xProperties structure that holds the visibility flag.
     */
    static final String SUBDEVICES_EXT = "SubDevicesExt";
    static final String SUBDEVICES_EXT_ADDRESSES = "Addresses";
    static final String SUBDEVICES_EXT_XPROPERTIES = "xProperties";
    static final String SUBDEVICES_EXT_BVISIBLE = "bVisible";
    static final String SUBDEVICES_EXT_USISUBADDRESS = "usiSubAddress";

    /**
     * Structure holding the highest sub-address; its visibility flag is read under the
     * SUBDEVICES_VISIBLE child name.
     */
    static final String SUBDEVICES_MAX = "SubDevicesMax";
    static final String SUBDEVICES_MAX_ADDRESS = "usiMaxAddress";


    /**
     * Reads an {@link IDeviceInfo} instance from the standard variables of the device.
     * 
     * @param device - device to read the standard items from
     * @param hubAddress - hub address of the device, the root address if {@code null}
     * @return - the read device info
     * @throws IOException if a standard item can't be read
     */
    public IDeviceInfo readDeviceInfo(IDADevice device, HubAddress hubAddress) throws IOException {
        // Delegates with a null addressing mode, so the built info carries none.
        return readDeviceInfo(device, hubAddress, null);
    }

    /**
     * Reads an OD series {@link IDeviceInfo}; their standard block differs only in the SopasInfo,
     * which {@link #uploadSopasInfo(IDANode)} reads for both.
     * 
     * @param device - device to read the standard items from
     * @param hubAddress - hub address of the device, the root address if {@code null}
     * @param addressingMode - the addressing mode the device was connected with, may be {@code null}
     * @return - the read device info
     * @throws IOException if a standard item can't be read
     */
    public IDeviceInfo readODSeriesDeviceInfo(IDADevice device, HubAddress hubAddress, AddressingMode addressingMode) throws IOException {
        // Same read path as the plain reader; the addressing mode is passed through unchanged.
        return readDeviceInfo(device, hubAddress, addressingMode);
    }

    /**
     * As {@link #readDeviceInfo(IDADevice, HubAddress)}; the device info also keeps the addressing
     * mode the device was connected with.
     * 
     * @param addressingMode - the addressing mode, may be {@code null}
     */
    public IDeviceInfo readDeviceInfo(IDADevice device, HubAddress hubAddress, AddressingMode addressingMode) throws IOException {
        IFirmwareDownloadIdent l_firmwareDownloadIdent = null;
        long l_additionalTimeout = 0;
        // Any device read below can throw DAException. The catch at the end turns it into a single
        // IOException and drops the half-filled builder, so no partial info is returned.
        try {
            DeviceInfo.Builder l_builder = new DeviceInfo.Builder();

            // DeviceIdent is read first on every path because its version decides, through
            // isNoProgramDevice, whether any SOPAS variables are read at all.
            IDANode l_deviceIdent = device.getVariable(DEVICEIDENT).read();
            l_builder.deviceIdent(new DeviceIdent(l_deviceIdent.getChild(DEVICEIDENT_NAME).getString(),
                    l_deviceIdent.getChild(DEVICEIDENT_VERSION).getString()));

            // A null hub address falls back to HubAddress.ROOT_ADDRESS, so the builder is always
            // given a hub address.
            l_builder.hubAddress(hubAddress == null ? HubAddress.ROOT_ADDRESS : hubAddress);
            // Stored as given, null included.
            l_builder.addressingMode(addressingMode);

            // no sopas interface
            if (isNoProgramDevice(l_deviceIdent)) {
                // read the firmware download algorithm anyway
                IDAVariable l_firmwareDownloadAlgorithm = device.getVariable(SOPASINFO_FIRMWAREDOWNLOADALGORITHM);
                // Even a device with no program is asked for its firmware download algorithm;
                // serial number, firmware version and SOPAS data are never read on this branch.
                IDANode l_read = l_firmwareDownloadAlgorithm.read();
                // A null read ends the call with only the ident, hub address and addressing mode
                // set.
                if (l_read == null) {
                    return l_builder.build();
                }
                // Name and version are taken as strings from the structure's children to build the
                // ident stored in the info.
                String l_fwName = l_read.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME).getString();
                String l_fwVersion = l_read.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION).getString();
                l_firmwareDownloadIdent = new FirmwareDownloadIdent(l_fwName, l_fwVersion);
                l_builder.firmwareDownloadIdent(l_firmwareDownloadIdent);
            }

            // sopas interface
            else {
                // SOPASVersion is stored whole in the builder and also split into version, release
                // and build below; those three numbers gate every optional read that follows.
                IDANode l_idanodeSopasVersion = device.getVariable(SOPASVERSION).read();
                l_builder.sopasVersion(l_idanodeSopasVersion);

                // Serial number and firmware version are required plain strings, so a device that
                // lacks either fails the whole read.
                IDANode l_serialNumber = device.getVariable(SERIAL_NUMBER).read();
                l_builder.serialNumber(l_serialNumber.getString());

                IDANode l_firmwareVersion = device.getVariable(FIRMWAREVERSION).read();
                l_builder.firmwareVersion(l_firmwareVersion.getString());

                // Version and release are narrowed to short and build to int for the ScanDataInfo
                // checks; for example, a node holding 2, 10, 5 gives the triple (2, 10, 5).
                short l_svVersion = l_idanodeSopasVersion.getChild(SOPASVERSION_VERSION).getNumber().shortValue();
                short l_svRelease = l_idanodeSopasVersion.getChild(SOPASVERSION_RELEASE).getNumber().shortValue();
                int l_svBuild = l_idanodeSopasVersion.getChild(SOPASVERSION_BUILD).getNumber().intValue();

                // Without SopasInfo none of the optional variables below are read. The info then
                // keeps only ident, hub address, addressing mode, SOPAS version, serial number and
                // firmware version.
                if (ScanDataInfo.hasSopasInfo(l_svVersion, l_svRelease, l_svBuild)) {
                    IDANode l_sopasInfo = device.getVariable(SOPASINFO).read();
                    // Parsed before the later checks, because hasLocationName,
                    // isFirmwareDownloadIdentProvided and isAdditionalTimeoutProvided all take the
                    // parsed flags.
                    SopasInfo l_uploadedSopasInfo = uploadSopasInfo(l_sopasInfo);
                    l_builder.sopasInfo(l_uploadedSopasInfo);

                    // LocationName depends on both the version triple and the parsed flags, so its
                    // variable is read only when both checks allow it.
                    if (ScanDataInfo.hasLocationName(l_svVersion, l_svRelease, l_svBuild, l_uploadedSopasInfo)) {
                        IDANode l_locationName = device.getVariable(LOCATIONNAME).read();
                        l_builder.locationName(l_locationName.getString());
                    }

                    // Here the download algorithm is read only when the parsed SopasInfo says it
                    // is provided, unlike the no-program branch, which always reads it.
                    if (ScanDataInfo.isFirmwareDownloadIdentProvided(l_uploadedSopasInfo)) {
                        IDANode l_idaNodeDownloadAlgorithm = device.getVariable(SOPASINFO_FIRMWAREDOWNLOADALGORITHM).read();
                        String l_fwName = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME).getString();
                        String l_fwVersion = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION).getString();
                        l_firmwareDownloadIdent = new FirmwareDownloadIdent(l_fwName, l_fwVersion);
                        l_builder.firmwareDownloadIdent(l_firmwareDownloadIdent);
                    }

                    // Sub-device discovery runs only when ScanDataInfo.checkVersion accepts the
                    // triple against 2, 10, 0. The raw SopasInfo node, not the parsed copy,
                    // supplies the hubFunctionality label.
                    if (ScanDataInfo.checkVersion(l_svVersion, l_svRelease, l_svBuild, 2, 10, 0)) {
                        // The label, not the numeric value stored by uploadSopasInfo, picks one of
                        // three listing methods; any other label adds no sub-devices.
                        String l_subDevices = l_sopasInfo.getChild(SOPASINFO_HUB_FUNCTIONALITY).getChoice().getLabel();
                        if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_DETAILS.equals(l_subDevices)) {
                            IDANode l_array = device.getVariable(SUBDEVICES).read();
                            // Array elements are looked up by their index as a decimal child name:
                            // "0", "1" and so on up to length minus one.
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                // An element is added only if it is both enabled and visible, and
                                // the && skips reading bVisible when bEnabled is false. For
                                // example, the elements (1, on, visible), (2, off, visible) and
                                // (3, on, hidden) add only address 1.
                                if (l_arrayElement.getChild(SUBDEVICES_ENABLED).getBoolean()
                                    && l_arrayElement.getChild(SUBDEVICES_VISIBLE).getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_ADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_MAXADDR.equals(l_subDevices)) {
                            IDANode l_maxElement = device.getVariable(SUBDEVICES_MAX).read();
                            IDANode l_maxA = l_maxElement.getChild(SUBDEVICES_MAX_ADDRESS);
                            // The maximum is narrowed to a signed byte. A value of 3 makes the
                            // loop below add addresses 0, 1, 2 and 3; values above 127 narrow to
                            // negatives, and the loop then adds none.
                            byte l_maxAddress = l_maxA.getNumber().byteValue();

                            // One visibility flag covers the whole range: when it is false, no
                            // sub-device is added at all.
                            boolean l_visible = l_maxElement.getChild(SUBDEVICES_VISIBLE).getBoolean();
                            if (l_visible) {
                                for (int l_address = 0; l_address <= l_maxAddress; l_address++)
                                    l_builder.subDevice(l_address);
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_EXTENDED.equals(l_subDevices)) {
                            // Only the Addresses child of SubDevicesExt is kept. This form has no
                            // enabled flag, so visibility alone decides which elements are added.
                            IDANode l_array = device.getVariable(SUBDEVICES_EXT).read().getChild(SUBDEVICES_EXT_ADDRESSES);
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                // Here visibility sits one level deeper, under xProperties, rather
                                // than directly on the element.
                                if (l_arrayElement.getChild(SUBDEVICES_EXT_XPROPERTIES).getChild(SUBDEVICES_EXT_BVISIBLE)
                                        .getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_EXT_USISUBADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        }
                    }

                    // When no timeout is provided, additionalTimeout is never called on the
                    // builder, so the info keeps whatever default the builder has.
                    if (ScanDataInfo.isAdditionalTimeoutProvided(l_svVersion, l_svRelease, l_svBuild, 
                            l_uploadedSopasInfo)) {
                        IDANode l_idaNodeTimeout = device.getVariable(SOPASINFO_ADDITIONAL_TIMEOUT).read();
                        // The number is widened to long whatever its stored width on the device.
                        l_additionalTimeout = l_idaNodeTimeout.getNumber().longValue();
                        l_builder.additionalTimeout(l_additionalTimeout);
                    }
                }
            }

            // Both branches end here; the no-program branch gets here only after a non-null
            // firmware download algorithm read.
            return l_builder.build();
        } catch (DAException e) {
            // The DAException is kept as the cause so the failing read can still be traced from
            // the IOException.
            throw new IOException("Can't read standard item", e);
        }
    }
    
    /**
     * Variant that records a list of remote paths instead of a hub address and addressing mode. It
     * follows the same SOPAS read sequence, but for a no-program device it returns right after
     * DeviceIdent without reading FirmwareDownloadAlgorithm.
     */
    public IDeviceInfo readDeviceInfo(IDADevice device, List<RemotePath> remotePath) throws IOException{
        IFirmwareDownloadIdent l_firmwareDownloadIdent = null;
        long l_additionalTimeout = 0;
        try {
            DeviceInfo.Builder l_builder = new DeviceInfo.Builder();

            IDANode l_deviceIdent = device.getVariable(DEVICEIDENT).read();
            l_builder.deviceIdent(new DeviceIdent(l_deviceIdent.getChild(DEVICEIDENT_NAME).getString(),
                    l_deviceIdent.getChild(DEVICEIDENT_VERSION).getString()));

            // A null list is replaced with an empty list, so the builder never receives null for
            // the remote path.
            l_builder.remotePath(remotePath == null ? Collections.<RemotePath>emptyList() : remotePath);

            // no sopas interface
            if (isNoProgramDevice(l_deviceIdent)) {
                // Only the ident and remote path are set on this return.
                return l_builder.build();
            }

            // sopas interface
            else {
                // The version node is read before serial number and firmware version, and its
                // triple is needed for every gate below.
                IDANode l_idanodeSopasVersion = device.getVariable(SOPASVERSION).read();
                l_builder.sopasVersion(l_idanodeSopasVersion);

                IDANode l_serialNumber = device.getVariable(SERIAL_NUMBER).read();
                l_builder.serialNumber(l_serialNumber.getString());

                IDANode l_firmwareVersion = device.getVariable(FIRMWAREVERSION).read();
                l_builder.firmwareVersion(l_firmwareVersion.getString());

                short l_svVersion = l_idanodeSopasVersion.getChild(SOPASVERSION_VERSION).getNumber().shortValue();
                short l_svRelease = l_idanodeSopasVersion.getChild(SOPASVERSION_RELEASE).getNumber().shortValue();
                int l_svBuild = l_idanodeSopasVersion.getChild(SOPASVERSION_BUILD).getNumber().intValue();

                // No SopasInfo means the SOPAS version, serial number and firmware version are the
                // last values read.
                if (ScanDataInfo.hasSopasInfo(l_svVersion, l_svRelease, l_svBuild)) {
                    IDANode l_sopasInfo = device.getVariable(SOPASINFO).read();
                    // The parsed flags must exist before the location name, download algorithm and
                    // timeout checks that take them as arguments.
                    SopasInfo l_uploadedSopasInfo = uploadSopasInfo(l_sopasInfo);
                    l_builder.sopasInfo(l_uploadedSopasInfo);

                    if (ScanDataInfo.hasLocationName(l_svVersion, l_svRelease, l_svBuild, l_uploadedSopasInfo)) {
                        IDANode l_locationName = device.getVariable(LOCATIONNAME).read();
                        l_builder.locationName(l_locationName.getString());
                    }

                    if (ScanDataInfo.isFirmwareDownloadIdentProvided(l_uploadedSopasInfo)) {
                        IDANode l_idaNodeDownloadAlgorithm = device.getVariable(SOPASINFO_FIRMWAREDOWNLOADALGORITHM).read();
                        String l_fwName = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME).getString();
                        String l_fwVersion = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION).getString();
                        l_firmwareDownloadIdent = new FirmwareDownloadIdent(l_fwName, l_fwVersion);
                        l_builder.firmwareDownloadIdent(l_firmwareDownloadIdent);
                    }

                    // The hub listing follows the same three labels as the hub-address reader, and
                    // each found address goes to builder.subDevice.
                    if (ScanDataInfo.checkVersion(l_svVersion, l_svRelease, l_svBuild, 2, 10, 0)) {
                        String l_subDevices = l_sopasInfo.getChild(SOPASINFO_HUB_FUNCTIONALITY).getChoice().getLabel();
                        if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_DETAILS.equals(l_subDevices)) {
                            IDANode l_array = device.getVariable(SUBDEVICES).read();
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                // bVisible is read only for enabled elements, because of the
                                // short-circuit &&.
                                if (l_arrayElement.getChild(SUBDEVICES_ENABLED).getBoolean()
                                    && l_arrayElement.getChild(SUBDEVICES_VISIBLE).getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_ADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_MAXADDR.equals(l_subDevices)) {
                            IDANode l_maxElement = device.getVariable(SUBDEVICES_MAX).read();
                            IDANode l_maxA = l_maxElement.getChild(SUBDEVICES_MAX_ADDRESS);
                            // Same signed-byte narrowing as in the hub-address reader: only maxima
                            // 0 to 127 produce addresses, from 0 to the maximum inclusive.
                            byte l_maxAddress = l_maxA.getNumber().byteValue();

                            boolean l_visible = l_maxElement.getChild(SUBDEVICES_VISIBLE).getBoolean();
                            if (l_visible) {
                                for (int l_address = 0; l_address <= l_maxAddress; l_address++)
                                    l_builder.subDevice(l_address);
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_EXTENDED.equals(l_subDevices)) {
                            IDANode l_array = device.getVariable(SUBDEVICES_EXT).read().getChild(SUBDEVICES_EXT_ADDRESSES);
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                // Elements whose nested xProperties flag is false are skipped,
                                // whatever their sub-address.
                                if (l_arrayElement.getChild(SUBDEVICES_EXT_XPROPERTIES).getChild(SUBDEVICES_EXT_BVISIBLE)
                                        .getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_EXT_USISUBADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        }
                    }

                    if (ScanDataInfo.isAdditionalTimeoutProvided(l_svVersion, l_svRelease, l_svBuild, 
                            l_uploadedSopasInfo)) {
                        IDANode l_idaNodeTimeout = device.getVariable(SOPASINFO_ADDITIONAL_TIMEOUT).read();
                        // The widened value is passed straight to the builder; the local copy is
                        // not read again afterwards.
                        l_additionalTimeout = l_idaNodeTimeout.getNumber().longValue();
                        l_builder.additionalTimeout(l_additionalTimeout);
                    }
                }
            }

            return l_builder.build();
        } catch (DAException e) {
            throw new IOException("Can't read standard item", e);
        }
    }

    
    /**
     * The comparison ignores case, so "no program" or "NO PROGRAM" also match; a null version
     * string gives false, and a missing Version child makes getChild throw instead.
     */
    protected boolean isNoProgramDevice(IDANode deviceIdent) throws DAException {
        return DEVICEIDENT_VERSION_NO_PROGRAM.equalsIgnoreCase(deviceIdent.getChild(DEVICEIDENT_VERSION).getString());
    }

    /**
     * Static and package-private, so it needs no reader instance; it turns the raw SopasInfo
     * structure node into a SopasInfo value.
     */
    static SopasInfo uploadSopasInfo(IDANode sopasInfo) throws DAInvalidTypeException, DAInvalidPathException {

        boolean l_isSystemCapable = false;
        try {
            // isSystemCapable is the one optional flag: if the child is missing, getChild throws
            // DAInvalidPathException and the flag stays false instead of failing the read.
            IDANode l_isSystemCapableNode = sopasInfo.getChild(SOPASINFO_IS_SYSTEM_CAPABLE);
            l_isSystemCapable = l_isSystemCapableNode.getBoolean();
        } catch (DAInvalidPathException e) {
            l_isSystemCapable = false;
        }

        // Every other child is required, and the values go to the constructor by position, so a
        // new flag has to be placed at its matching parameter. SegmentSize and hubFunctionality
        // are choice nodes and pass their numeric value rather than their label.
        SopasInfo l_sopasInfo = new SopasInfo(sopasInfo.getChild(SOPASINFO_CIDUPLOAD).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_SHORT_CIDUPLOAD).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_PMD_UPLOAD).getBoolean(),
                sopasInfo.getChild(SOPASINFO_LOCATIONNAME_EXISTS).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_SEGMENTSIZE).getChoice().getValue(), 
                sopasInfo.getChild(SOPASINFO_SUPPORTS_EVENT_POLLING).getBoolean(),
                sopasInfo.getChild(SOPASINFO_HAS_PROCINDEX).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_CIDCHECKSUM_PROVIDED).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_CHECKPASSWORD_PROVIDED).getBoolean(),
                sopasInfo.getChild(SOPASINFO_HUB_FUNCTIONALITY).getChoice().getValue(), 
                sopasInfo.getChild(SOPASINFO_JAR_UPLOAD_SUPPORTED).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_HAS_FIRMWARE_DOWNLOAD_ALGORITHM).getBoolean(),
                sopasInfo.getChild(SOPASINFO_SIMULTANEOUS_METHOD_SUPPORT).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_HASH_VALUE_SUPPORT).getBoolean(), 
                sopasInfo.getChild(SOPASINFO_HAS_ADDITIONAL_TIMEOUT).getBoolean(),
                sopasInfo.getChild(SOPASINFO_BULKTRANSFER_SUPPORTED).getBoolean(),
                l_isSystemCapable,
                // The SopasInfo structure has no flag for the system SDD upload, so it counts as
                // not supported.
                false);
        return l_sopasInfo;
    }

    /**
     * Reads an IO-Link {@link IDeviceInfo} instance from the standard variables of the device.
     * 
     * @param device - device to read the standard items from
     * @param hubAddress - hub address of the device, the root address if {@code null}
     * @param boxVersion - box version to store in the device info
     * @return - the read device info
     * @throws IOException if a standard item can't be read
     */
    public IDeviceInfo readIOLinkDeviceInfo(IDADevice device, HubAddress hubAddress, String boxVersion) throws IOException {
        IFirmwareDownloadIdent l_firmwareDownloadIdent = null;
        long l_additionalTimeout = 0;
        try {
            // Uses the IO-Link builder. No addressing mode is recorded, and the box version is
            // added just before building.
            IOLinkDeviceInfo.Builder l_builder = new IOLinkDeviceInfo.Builder();

            IDANode l_deviceIdent = device.getVariable(DEVICEIDENT).read();
            l_builder.deviceIdent(new DeviceIdent(l_deviceIdent.getChild(DEVICEIDENT_NAME).getString(),
                    l_deviceIdent.getChild(DEVICEIDENT_VERSION).getString()));

            // A null hub address falls back to the root address, as in the plain reader.
            l_builder.hubAddress(hubAddress == null ? HubAddress.ROOT_ADDRESS : hubAddress);

            // no sopas interface
            if (isNoProgramDevice(l_deviceIdent)) {
                // read the firmware download algorithm anyway
                IDAVariable l_firmwareDownloadAlgorithm = device.getVariable(SOPASINFO_FIRMWAREDOWNLOADALGORITHM);
                // Even without a SOPAS interface the firmware download algorithm is requested.
                IDANode l_read = l_firmwareDownloadAlgorithm.read();
                // Returning here also skips the boxVersion step at the end, so an info built on
                // this path has only the ident and hub address set.
                if (l_read == null) {
                    return l_builder.build();
                }
                String l_fwName = l_read.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME).getString();
                String l_fwVersion = l_read.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION).getString();
                l_firmwareDownloadIdent = new FirmwareDownloadIdent(l_fwName, l_fwVersion);
                l_builder.firmwareDownloadIdent(l_firmwareDownloadIdent);
            }

            // sopas interface
            else {
                // On the SOPAS path, the version node comes first because its three numbers decide
                // every optional read that follows.
                IDANode l_idanodeSopasVersion = device.getVariable(SOPASVERSION).read();
                l_builder.sopasVersion(l_idanodeSopasVersion);

                IDANode l_serialNumber = device.getVariable(SERIAL_NUMBER).read();
                l_builder.serialNumber(l_serialNumber.getString());

                IDANode l_firmwareVersion = device.getVariable(FIRMWAREVERSION).read();
                l_builder.firmwareVersion(l_firmwareVersion.getString());

                short l_svVersion = l_idanodeSopasVersion.getChild(SOPASVERSION_VERSION).getNumber().shortValue();
                short l_svRelease = l_idanodeSopasVersion.getChild(SOPASVERSION_RELEASE).getNumber().shortValue();
                int l_svBuild = l_idanodeSopasVersion.getChild(SOPASVERSION_BUILD).getNumber().intValue();

                // The same gating as the other readers applies: SopasInfo and everything after it
                // is read only when hasSopasInfo accepts the version triple.
                if (ScanDataInfo.hasSopasInfo(l_svVersion, l_svRelease, l_svBuild)) {
                    IDANode l_sopasInfo = device.getVariable(SOPASINFO).read();
                    // The flags are parsed once, and the same SopasInfo object feeds the location
                    // name, download algorithm and timeout checks.
                    SopasInfo l_uploadedSopasInfo = uploadSopasInfo(l_sopasInfo);
                    l_builder.sopasInfo(l_uploadedSopasInfo);

                    if (ScanDataInfo.hasLocationName(l_svVersion, l_svRelease, l_svBuild, l_uploadedSopasInfo)) {
                        IDANode l_locationName = device.getVariable(LOCATIONNAME).read();
                        l_builder.locationName(l_locationName.getString());
                    }

                    if (ScanDataInfo.isFirmwareDownloadIdentProvided(l_uploadedSopasInfo)) {
                        IDANode l_idaNodeDownloadAlgorithm = device.getVariable(SOPASINFO_FIRMWAREDOWNLOADALGORITHM).read();
                        String l_fwName = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_NAME).getString();
                        String l_fwVersion = l_idaNodeDownloadAlgorithm.getChild(SOPASINFO_FIRMWAREDOWNLOADALGORITHM_VERSION).getString();
                        l_firmwareDownloadIdent = new FirmwareDownloadIdent(l_fwName, l_fwVersion);
                        l_builder.firmwareDownloadIdent(l_firmwareDownloadIdent);
                    }

                    // The hub listing runs only when checkVersion accepts the triple against 2,
                    // 10, 0; its label is read from the raw SopasInfo node.
                    if (ScanDataInfo.checkVersion(l_svVersion, l_svRelease, l_svBuild, 2, 10, 0)) {
                        String l_subDevices = l_sopasInfo.getChild(SOPASINFO_HUB_FUNCTIONALITY).getChoice().getLabel();
                        if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_DETAILS.equals(l_subDevices)) {
                            IDANode l_array = device.getVariable(SUBDEVICES).read();
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                // Both enabled and visible must be true; for example, an enabled
                                // but hidden element at address 4 is not added.
                                if (l_arrayElement.getChild(SUBDEVICES_ENABLED).getBoolean()
                                    && l_arrayElement.getChild(SUBDEVICES_VISIBLE).getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_ADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_WITH_MAXADDR.equals(l_subDevices)) {
                            IDANode l_maxElement = device.getVariable(SUBDEVICES_MAX).read();
                            IDANode l_maxA = l_maxElement.getChild(SUBDEVICES_MAX_ADDRESS);
                            // Narrowed to a signed byte; for example, a maximum of 0 still adds
                            // the single address 0 when the range is visible.
                            byte l_maxAddress = l_maxA.getNumber().byteValue();

                            boolean l_visible = l_maxElement.getChild(SUBDEVICES_VISIBLE).getBoolean();
                            if (l_visible) {
                                for (int l_address = 0; l_address <= l_maxAddress; l_address++)
                                    l_builder.subDevice(l_address);
                            }
                        } else if (SOPASINFO_HUB_FUNCTIONALITY_SUBDEVICES_EXTENDED.equals(l_subDevices)) {
                            // Visibility under xProperties is the only filter for this form.
                            IDANode l_array = device.getVariable(SUBDEVICES_EXT).read().getChild(SUBDEVICES_EXT_ADDRESSES);
                            for (int i = 0; i < l_array.getArrayLength(); i++) {
                                IDANode l_arrayElement = l_array.getChild(Integer.toString(i));
                                if (l_arrayElement.getChild(SUBDEVICES_EXT_XPROPERTIES).getChild(SUBDEVICES_EXT_BVISIBLE)
                                        .getBoolean()) {
                                    int l_subAddress = l_arrayElement.getChild(SUBDEVICES_EXT_USISUBADDRESS).getNumber().intValue();
                                    l_builder.subDevice(l_subAddress);
                                }
                            }
                        }
                    }

                    if (ScanDataInfo.isAdditionalTimeoutProvided(l_svVersion, l_svRelease, l_svBuild, 
                            l_uploadedSopasInfo)) {
                        // Read only when isAdditionalTimeoutProvided accepts both the version
                        // triple and the parsed flags.
                        IDANode l_idaNodeTimeout = device.getVariable(SOPASINFO_ADDITIONAL_TIMEOUT).read();
                        l_additionalTimeout = l_idaNodeTimeout.getNumber().longValue();
                        l_builder.additionalTimeout(l_additionalTimeout);
                    }
                }
            }
            // Set after both branches, so every path that reaches here passes the given box
            // version to the builder as is.
            l_builder.boxVersion(boxVersion);
            return l_builder.build();
        } catch (DAException e) {
            // Wrapped the same way as the other readers, keeping the DAException as the cause.
            throw new IOException("Can't read standard item", e);
        }
    }
}
