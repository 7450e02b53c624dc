/*
 * Reads and programs encoder settings over a Hiperface connection, using raw EEPROM ranges,
 * scaling parameters or dedicated device commands depending on encoder family and firmware. The
 * encoder type, firmware/serial data, zero pulse width type and programmable flag are read once
 * and cached. Most feature operations first call a matching has... method and throw
 * UnsupportedOperationException when the family lacks the feature; writes also require
 * isProgrammable. On firmware below 7, settings are written as raw EEPROM bytes and the affected
 * checksums are then recomputed with updateChecksum, while newer firmware gets single commands;
 * most writes end with quickReset and many read the data back to verify it.
 */
package de.galrivio.sopas.scl.hiperface;

import static de.galrivio.sopas.scl.hiperface.EEPROMCheckSum.*;
import static de.galrivio.sopas.scl.hiperface.EEPROMPosition.*;

import de.galrivio.hiperface.types.CountingDirection;
import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.types.EncoderType;
import de.galrivio.hiperface.types.FirmwareAndSerial;
import de.galrivio.hiperface.types.Type;
import de.galrivio.hiperface.types.ZeroPulsWidthType;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.sopas.scl.internal.communication.HiperfaceConnection;
import de.galrivio.sopas.serializer.trafo.PackedAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cached fields are never cleared, so an instance keeps reporting the encoder that was
 * attached when each value was first read; reconnecting a different encoder needs a new instance.
 */
public class EEPROM
{

    private static final Logger LOG = Logger.getLogger(EEPROM.class.getName());
    /**
     * Every text range read from the EEPROM and the firmware/serial block is decoded with this
     * charset, one character per byte.
     */
    private static final Charset ENCODER_CHARSET = Charset.forName("US-ASCII");
    /**
     * Every read, write and reset in this class goes through this connection.
     */
    private final HiperfaceConnection<HiperfaceSettings> m_connection;
    /**
     * Null until getType first runs; every has... method reads it through getType, so the first
     * capability query costs a device round trip.
     */
    private Type m_type;
    /**
     * Filled lazily by getFirmwareAndSerial; the firmware version checks for firmware 7 and 10
     * parse it each time, but the device is read only once.
     */
    private FirmwareAndSerial m_firmwareAndSerial;
    /**
     * Derived from the encoder family and firmware version by readZeroPulseWidthType; read and
     * write of the zero pulse width both branch on it.
     */
    private ZeroPulsWidthType m_zeroPulseWidthType;
    public EEPROM(HiperfaceConnection<HiperfaceSettings> connection)
    {
        m_connection = connection;
    }

    /**
     * Lazy read: the first call queries the device and later calls return the same object without
     * contacting it.
     */
    public FirmwareAndSerial getFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException
    {
        if (m_firmwareAndSerial == null)
            m_firmwareAndSerial = readFirmwareAndSerial();
        return m_firmwareAndSerial;
    }

    private FirmwareAndSerial readFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException
    {
        // The raw reply is handed unparsed to FirmwareAndSerial, which splits it using the ASCII
        // charset.
        byte[] l_data = m_connection.readFirmwareAndSerial();
        return new FirmwareAndSerial(l_data, ENCODER_CHARSET);
    }

    /**
     * Firmware thresholds elsewhere in this class, such as below 7 and at least 10, compare
     * against this number, so a string without a version yields 0 and selects the old-firmware
     * paths.
     */
    public int getFirmwareVersion() throws ConnectionProblemException, ErrorResponseException
    {
        String l_firmwareVersion = getFirmwareAndSerial().getFirmwareVersion();
        return extractVersionNumber(l_firmwareVersion);
    }

    /**
     * Returns the digits that follow a V in the string; because the leading .* is greedy, the last
     * V in the string is the one used. Example: "V10" yields group "10" and returns 10.
     */
    public int extractVersionNumber(String versionString)
    {
        // The pattern is compiled anew on each call; it is not kept in a static field.
        Pattern l_pattern = Pattern.compile("^.*V(\\d*).*$");
        Matcher l_matcher = l_pattern.matcher(versionString);
        // matches() must cover the whole string, which the .* on both sides allows for any string
        // that contains a V.
        if (l_matcher.matches())
        {
            String l_strVal = l_matcher.group(1);
            return Integer.parseInt(l_strVal);
        }
        // Strings without any V return 0, which callers treat as firmware older than 7.
        return 0;
    }

    public ZeroPulsWidthType getZeroPulseWidthType() throws ConnectionProblemException, ErrorResponseException
    {
        if (m_zeroPulseWidthType == null)
            m_zeroPulseWidthType = readZeroPulseWidthType();
        return m_zeroPulseWidthType;
    }

    /**
     * Maps the encoder family to the kind of zero pulse width it offers: the AFX, AFM
     * SSI/incremental and AHX36 families have none, and the DFS, DFV and VFS families have an
     * electrical width, plus a mechanical one from firmware 7 on.
     */
    private ZeroPulsWidthType readZeroPulseWidthType() throws ConnectionProblemException, ErrorResponseException
    {
        // getType may read the type from the device on first use, so this switch can throw
        // connection exceptions.
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
            case AHX36:

                // The empty case labels above all fall through to this return.
                return ZeroPulsWidthType.NONE;

            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFS2X:
            case DFV:
            case VFS60A:
                // Firmware 6 or anything unparseable (version 0) gives ELECTRICAL; firmware 7 and
                // later gives ELECTRICAL_OR_MECHANICAL.
                if (getFirmwareVersion() < 7)
                    return ZeroPulsWidthType.ELECTRICAL;

                else
                    return ZeroPulsWidthType.ELECTRICAL_OR_MECHANICAL;

        }
        // Any encoder family not listed above is treated as having no zero pulse width.
        return ZeroPulsWidthType.NONE;
    }

    /**
     * Not cached: each call reads the PART_NUMBER range again and trims padding spaces from both
     * ends.
     */
    public String readPartNumber() throws ConnectionProblemException, ErrorResponseException
    {
        byte[] l_eePromRange = m_connection.readEEPromRange(PART_NUMBER);
        return new String(l_eePromRange, ENCODER_CHARSET).trim();
    }

    /**
     * Cached wrapper around readType; the first successful read is kept for the life of this
     * object.
     */
    public Type getType() throws ConnectionProblemException, ErrorResponseException
    {
        if (m_type == null)
        {
            // Only a successful read is stored; if readType throws, m_type stays null and the next
            // call tries again.
            m_type = readType();
        }
        return m_type;
    }

    /**
     * Calls readType directly instead of getType, so it always talks to the device even when the
     * type is cached; the result is discarded and only the exceptions matter to the caller.
     */
    public void checkConnection() throws ConnectionProblemException, ErrorResponseException
    {
        readType();
    }

    /**
     * Builds the full type string from the fixed TYPE range plus, for some families, an optional
     * suffix range. Example: a type starting with "AHM" gets the trimmed TYPE_OPTIONAL_1CHAR
     * appended, and a blank suffix adds nothing.
     */
    private Type readType() throws ConnectionProblemException, ErrorResponseException
    {
        StringBuilder l_type = new StringBuilder();
        l_type.append(new String(m_connection.readEEPromRange(TYPE), ENCODER_CHARSET));

        // The TYPE range must decode to at least three characters here, and at least four in the
        // else branch, or substring throws StringIndexOutOfBoundsException.
        String l_typePrefix = l_type.substring(0, 3);

        // Only these four three-letter prefixes take the one-character suffix; every other prefix
        // goes on to the DFS2 check.
        if (l_typePrefix.equals("AFM") || l_typePrefix.equals("AFS") || l_typePrefix.equals("AHS") || l_typePrefix.equals("AHM"))
        {
            byte[] l_suffixData = m_connection.readEEPromRange(TYPE_OPTIONAL_1CHAR);
            String l_suffix = new String(l_suffixData, ENCODER_CHARSET);
            l_type.append(l_suffix.trim());
        }
        else
        {
            String l_longTypePrefix = l_type.substring(0, 4);
            // DFS2 types read a two-character suffix instead; types matching neither rule use the
            // TYPE range as it is.
            if (l_longTypePrefix.equals("DFS2"))
            {
                byte[] l_suffixData = m_connection.readEEPromRange(TYPE_OPTIONAL_2CHAR);
                String l_suffix = new String(l_suffixData, ENCODER_CHARSET);
                l_type.append(l_suffix.trim());
            }
        }


        // The TYPE part is not trimmed, only the suffix is, so padding in the TYPE range stays in
        // the string that isProgrammable later matches against.
        return new Type(l_type.toString());
    }

    /**
     * True for the AFX, AFM SSI/incremental, AHX36, DFS and DFV families; VFS60A is absent here
     * and reports its date code through readSerialNumberAndDateCode instead.
     */
    public boolean hasDateCode() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
            case AHX36:

            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFS2X:
            case DFV:
                return true;
        }
        return false;
    }

    /**
     * Joins two trimmed ranges as SERIAL_NUMBER_B, then "-", then SERIAL_NUMBER_A_SHORT; families
     * without date-code support are logged and rejected before any EEPROM read.
     */
    public String readDateCode() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasDateCode())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support DateCode.", getType());
            throw new UnsupportedOperationException();
        }
        StringBuilder l_result = new StringBuilder();

        l_result.append(new String(m_connection.readEEPromRange(SERIAL_NUMBER_B), ENCODER_CHARSET).trim());
        l_result.append("-");
        l_result.append(new String(m_connection.readEEPromRange(SERIAL_NUMBER_A_SHORT), ENCODER_CHARSET).trim());
        return l_result.toString();
    }

    /**
     * Only the AFX and AFM SSI/incremental families store the one-character programmable flag read
     * by getProgrammableFlag.
     */
    public boolean hasProgrammableFlag() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
                return true;
        }
        return false;
    }
    /**
     * Boxed Character so that null can mean the flag has not been read yet.
     */
    private Character m_programmableFlag;

    /**
     * Returns the first character of the PROGRAMMABLE_FLAG range and caches it; the range must
     * decode to at least one character or charAt(0) throws.
     */
    public char getProgrammableFlag() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasProgrammableFlag())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SerialNumberAndDateCode.", getType());
            throw new UnsupportedOperationException();
        }
        if (m_programmableFlag == null)
        {
            m_programmableFlag = new String(m_connection.readEEPromRange(PROGRAMMABLE_FLAG), ENCODER_CHARSET).charAt(0);
        }

        return m_programmableFlag;
    }

    /**
     * Decides programmability from the full type string: each pattern must match the entire
     * string, as String.matches requires. Example: "DFS60B-xxPyyyyyy" matches the DFS pattern,
     * which needs P, M or Z after two characters and then exactly six more.
     */
    public boolean isProgrammable() throws ConnectionProblemException, ErrorResponseException
    {

        Type l_type = getType();
        String l_typeString = l_type.getTypeString();
        String[] l_programmablePatterns =
        {
            "AF[MS]60[ABIR]-.{2}P.{7}",
            "AFM60[ABIR]-.{2}[RS].{7}",
            "AH[MS]36A-.{2}P.{7}",
            "DFS[56][05][ABIR]-.{2}[PMZ].{6}",
            "DFS2.A-.{2}P.{8}",
            "DFV60[AIR]-.{2}[PMZ].{6}",
            "VFS60A-.{2}P.{6}",
        };
        // The loop returns on the first matching pattern; the order of patterns does not change
        // the result.
        for (String l_pattern : l_programmablePatterns)
        {
            if (l_typeString.matches(l_pattern))
                return true;
        }

        // The && short-circuit means the EEPROM flag is read only for AFM/AFS 60A/B types with Z
        // at that position, and only the character 'P' makes them programmable.
        if (l_typeString.matches("AF[MS]60[AB]-.{2}Z.{7}") && getProgrammableFlag() == 'P')
            return true;

        // Not cached: the patterns are re-evaluated on every call, though getType and
        // getProgrammableFlag are cached.
        return false;
    }

    /**
     * Only VFS60A stores the long serial number and date code read below.
     */
    public boolean hasSerialNumberAndDateCode() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case VFS60A:
                return true;
        }
        return false;
    }

    /**
     * Joins two trimmed ranges as SERIAL_NUMBER_A_LONG, then "/", then SERIAL_NUMBER_B; this is
     * the reverse of readDateCode's order and uses a different separator.
     */
    public String readSerialNumberAndDateCode() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasSerialNumberAndDateCode())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SerialNumberAndDateCode.", getType());
            throw new UnsupportedOperationException();
        }

        StringBuilder l_result = new StringBuilder();

        l_result.append(new String(m_connection.readEEPromRange(SERIAL_NUMBER_A_LONG), ENCODER_CHARSET).trim());
        l_result.append("/");
        l_result.append(new String(m_connection.readEEPromRange(SERIAL_NUMBER_B), ENCODER_CHARSET).trim());
        return l_result.toString();
    }

    /**
     * Line count is offered by the DFS, DFV and VFS families; the AFX/AFM families use steps per
     * revolution instead.
     */
    public boolean hasNumberOfLines() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFS2X:
            case DFV:
            case VFS60A:
                return true;
        }
        return false;
    }

    /**
     * The EEPROM holds the step count minus one for four steps per line, so the result is (raw +
     * 1) / 4 with integer division. Example: raw 4095 gives 4096 / 4 = 1024 lines.
     */
    public int readNumberOfLines() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasNumberOfLines())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
            throw new UnsupportedOperationException();
        }
        byte[] l_data = m_connection.readEEPromRange(NUMBER_OF_LINES);
        // The range is read through PackedAccess.initReversed, and the same accessor is used to
        // build the steps-per-revolution value when it is written.
        PackedAccess l_access = PackedAccess.initReversed(l_data, false);
        return (l_access.getUInt(0, 18) + 1) / 4;
    }

    /**
     * Old firmware (below 7) is programmed by rewriting several raw EEPROM ranges and their
     * checksums; newer firmware gets a single writeResolution command. Both paths end with
     * quickReset.
     */
    public void writeNumberOfLines(int numberOfLines) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasNumberOfLines())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
            throw new UnsupportedOperationException();
        }
        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        if (getFirmwareVersion() < 7)
        {
            // Hysteresis falls as the line count grows. Example: 1000 lines is below 1024, so
            // hysteresis is 6; 65536 lines exactly gives 2.
            int l_hysteresis = 0;
            if (numberOfLines < 64)
                l_hysteresis = 8;
            else if (numberOfLines < 256)
                l_hysteresis = 7;
            else if (numberOfLines < 1024)
                l_hysteresis = 6;
            else if (numberOfLines < 4096)
                l_hysteresis = 5;
            else if (numberOfLines < 16384)
                l_hysteresis = 4;
            else if (numberOfLines < 65536)
                l_hysteresis = 3;
            else if (numberOfLines == 65536)
                l_hysteresis = 2;

            // The first byte of ENVTS_BIT is passed into ICLYConfig together with the step count,
            // which is four times the line count, and the hysteresis.
            byte l_envtsBit = m_connection.readEEPromRange(ENVTS_BIT)[0];
            byte[] l_iCLYConfig = new ICLYConfig(numberOfLines * 4, l_hysteresis, l_envtsBit).getConfigData();

            // Written before the checksum updates below, which read the EEPROM back and so must
            // see the new bytes.
            m_connection.writeEEPromRange(STEPS_0X0C, l_iCLYConfig);

            // the upper three bits of the zero pulse width byte hold the hysteresis
            byte[] l_data = m_connection.readEEPromRange(ZERO_PULSE_WIDTH);
            // Read-modify-write keeps bits 0 to 4 and replaces only bits 5 to 7. Example:
            // hysteresis 6 stores 5 there, so 5 << 5 = 0xA0 is ORed into the cleared byte.
            l_data[0] &= ~(7 << 5);
            l_data[0] |= (l_hysteresis - 1) << 5;
            m_connection.writeEEPromRange(ZERO_PULSE_WIDTH, l_data);

            // The multi-turn resolution byte is always set to 12, whatever the line count.
            byte l_bits = 12;
            m_connection.writeEEPromRange(SSI_CLOCK_MULTIBITRES, new byte[]
            {
                l_bits
            });

            // Single-turn resolution is ceil(log2(lines)) computed by ICLYConfig. Example: 1024
            // lines gives 10.
            l_bits = (byte)ICLYConfig.ceil(ICLYConfig.log2(numberOfLines));
            m_connection.writeEEPromRange(SSI_CLOCK_SINGLEBITRES, new byte[]
            {
                l_bits
            });

            // Checksums are recomputed only after every raw write above; running them earlier
            // would store checksums of the old contents.
            updateChecksum(CS_01_IC_LY);
            updateChecksum(CS_12);
        }
        else
        {
            m_connection.writeResolution(numberOfLines);
        }
        // Both firmware paths reset the encoder here.
        m_connection.quickReset();
    }

    /**
     * Steps per revolution is offered only by the AFX and AFM SSI/incremental families.
     */
    public boolean hasStepsPerRevolution() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
                return true;
        }
        return false;
    }

    /**
     * The stored 18-bit value is steps minus one, so 1 is added back. Example: raw 4095 gives 4096
     * steps, and the 18-bit maximum 262143 gives 262144.
     */
    public int readStepsPerRevolution() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasStepsPerRevolution())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
            throw new UnsupportedOperationException();
        }
        byte[] l_data = m_connection.readEEPromRange(NUMBER_OF_STEPS_PER_REVOLUTION);
        PackedAccess l_access = PackedAccess.initReversed(l_data, false);
        return (int)l_access.getValue(0, 18, false) + 1;
    }

    /**
     * Rewrites the ICLY configuration, SSI clock, filter bit, number set and offset, updates four
     * checksums, and only then stores the step count itself with verification before resetting the
     * encoder.
     */
    public void writeStepsPerRevolution(int numberOfSteps) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasStepsPerRevolution())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
            throw new UnsupportedOperationException();
        }
        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        // Thresholds run from the top down, the reverse of writeNumberOfLines. Example: 5000 steps
        // is at least 4096, so hysteresis is 5; exactly 262144 gives 2, and anything below 256
        // gives 8.
        int l_hysteresis = 0;
        if (numberOfSteps == 262144)
            l_hysteresis = 2;
        else if (numberOfSteps >= 65536)
            l_hysteresis = 3;
        else if (numberOfSteps >= 16384)
            l_hysteresis = 4;
        else if (numberOfSteps >= 4096)
            l_hysteresis = 5;
        else if (numberOfSteps >= 1024)
            l_hysteresis = 6;
        else if (numberOfSteps >= 256)
            l_hysteresis = 7;
        else
            l_hysteresis = 8;

        byte l_envtsBit = m_connection.readEEPromRange(ENVTS_BIT)[0];
        byte[] l_iCLYConfig = new ICLYConfig(numberOfSteps, l_hysteresis, l_envtsBit).getConfigData();
        m_connection.writeEEPromRange(STEPS_0X0C, l_iCLYConfig);

        byte[] l_ssiClock = new byte[4];
        l_ssiClock[0] = (byte)(numberOfSteps >> 16);
        l_ssiClock[1] = (byte)(numberOfSteps >> 8);
        l_ssiClock[2] = (byte)numberOfSteps;
        // Byte 3 carries the single-turn bit count, ceil(log2(steps)). Example: 5000 steps gives
        // 13.
        l_ssiClock[3] = (byte)ICLYConfig.ceil(ICLYConfig.log2(numberOfSteps));

        // Bytes 0 to 2 end up holding 2 to the power of that bit count as a big-endian 24-bit
        // value. Example: 13 bits gives 8192 = 0x002000, so the bytes written are 00 20 00 0D.
        long l_binary = 1L << l_ssiClock[3];
        l_ssiClock[0] = (byte)(l_binary >> 16);
        l_ssiClock[1] = (byte)(l_binary >> 8);
        l_ssiClock[2] = (byte)l_binary;
        m_connection.writeEEPromRange(SSI_CLOCK, l_ssiClock);

        // If bit 0x40 of the first SINGLE_MULTI byte is set, the filter byte is the fixed 0x21;
        // otherwise it is the bit count plus 3, so 5000 steps gives 16.
        byte[] l_singleMulti = m_connection.readEEPromRange(SINGLE_MULTI);
        byte[] l_filterBit = new byte[1];
        if ((l_singleMulti[0] & 0x40) != 0)
        {
            l_filterBit[0] = 0x21;
        }
        else
        {
            l_filterBit[0] = (byte)(ICLYConfig.ceil(ICLYConfig.log2(numberOfSteps)) + 3);
        }
        m_connection.writeEEPromRange(FILTER_BIT, l_filterBit);

        // All eight bytes start at zero; only byte 6, copied from SI_OFF_SYNC, and byte 7, holding
        // bits 1 and 2 of FLAG_REGISTER, carry data.
        byte[] l_numberSet = new byte[8];
        byte[] l_siOffSync = m_connection.readEEPromRange(SI_OFF_SYNC);
        l_numberSet[6] = l_siOffSync[0];
        byte[] l_flagRegister = m_connection.readEEPromRange(FLAG_REGISTER);
        l_numberSet[7] = (byte)(l_flagRegister[0] & 0x6);
        m_connection.writeEEPromRange(NUMBER_SET, l_numberSet);

        // The offset position is reset to four zero bytes whenever the step count changes.
        m_connection.writeEEPromRange(OFFSET_POSITION, new byte[4]);

        // All four checksums are recomputed after the raw writes above, so each one covers the new
        // contents.
        updateChecksum(CS_01_IC_LY);
        updateChecksum(CS_07_POS_OFFSET);
        updateChecksum(CS_12);
        updateChecksum(CS_14_NUMBER_SET);

        // The final value is steps minus one in an 18-bit field, matching readStepsPerRevolution.
        // Example: 4096 steps is stored as 4095. It is written after the checksum updates and is
        // verified by reading it back.
        PackedAccess l_access = PackedAccess.initReversed(new byte[3], false);
        l_access.setValue(0, 18, numberOfSteps - 1, false);
        writeAndVerifyEEPromRange(NUMBER_OF_STEPS_PER_REVOLUTION, l_access.getBuffer());
        m_connection.quickReset();
    }

    /**
     * Single and multi steps through scaling parameters exist only for AHX36.
     */
    public boolean hasSingleSteps() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AHX36:
                return true;
        }
        return false;
    }

    /**
     * Reads scaling parameter 2 and takes the unsigned 32-bit field at bit offset 8; the cast to
     * int turns values above Integer.MAX_VALUE negative.
     */
    public int readSingleSteps() throws ConnectionProblemException, ErrorResponseException
    {
        int l_iSingleSteps = 0;

        if (!hasSingleSteps())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
            throw new UnsupportedOperationException();
        }

        byte[] l_data = m_connection.readScalingParameters((byte)2);
        PackedAccess l_access = PackedAccess.init(l_data, false);
        l_iSingleSteps = (int)l_access.getValue(8, 32, false);
        return l_iSingleSteps;
    }

    /**
     * Sends the step count as four big-endian bytes to scaling parameter 2. Example: 4096 becomes
     * 00 00 10 00. No range check is made here.
     */
    public void writeSingleSteps(int iStepsPerRevolution) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasSingleSteps())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
            throw new UnsupportedOperationException();
        }

        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        byte[] l_singleResolution = new byte[4];
        l_singleResolution[3] = (byte)(iStepsPerRevolution >> 0);
        l_singleResolution[2] = (byte)(iStepsPerRevolution >> 8);
        l_singleResolution[1] = (byte)(iStepsPerRevolution >> 16);
        l_singleResolution[0] = (byte)(iStepsPerRevolution >> 24);

        m_connection.writeScalingParameters((byte)2, l_singleResolution);

    }


    public boolean hasMultiSteps() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AHX36:
                return true;
        }
        return false;
    }

    /**
     * Multi steps are derived as the total count (scaling parameter 3, read signed) divided by the
     * single steps (parameter 2), using integer division. Example: 16777216 / 4096 = 4096
     * revolutions. A stored single-step value of 0 makes the division throw ArithmeticException.
     */
    public int readMultiSteps() throws ConnectionProblemException, ErrorResponseException
    {
        int l_cmr = 0;
        if (!hasMultiSteps())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
            throw new UnsupportedOperationException();
        }
        byte[] l_dataCPR = m_connection.readScalingParameters((byte)2);
        PackedAccess l_accessCPR = PackedAccess.init(l_dataCPR, false);
        int l_iSingleSteps = (int)l_accessCPR.getValue(8, 32, false);

        byte[] l_dataCMR = m_connection.readScalingParameters((byte)3);
        PackedAccess l_accessCMR = PackedAccess.init(l_dataCMR, false);
        l_cmr = (int)l_accessCMR.getValue(8, 32, true);

        int l_iMultiSteps = l_cmr / l_iSingleSteps;
        return l_iMultiSteps;
    }

    /**
     * Stores revolutions multiplied by the single steps currently on the device, so single steps
     * must be written before this call for the product to be right.
     */
    public void writeMultiSteps(int iNumOfRevolutions) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasMultiSteps())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
            throw new UnsupportedOperationException();
        }
        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        byte[] l_dataCPR = m_connection.readScalingParameters((byte)2);
        PackedAccess l_accessCPR = PackedAccess.init(l_dataCPR, false);
        int l_iSingleSteps = (int)l_accessCPR.getValue(8, 32, false);

        // The int multiplication wraps silently on overflow. Example: 4096 revolutions times 4096
        // steps = 16777216 fits and is sent as 01 00 00 00.
        iNumOfRevolutions *= l_iSingleSteps;

        byte[] l_multiResolution = new byte[4];
        l_multiResolution[3] = (byte)(iNumOfRevolutions >> 0);
        l_multiResolution[2] = (byte)(iNumOfRevolutions >> 8);
        l_multiResolution[1] = (byte)(iNumOfRevolutions >> 16);
        l_multiResolution[0] = (byte)(iNumOfRevolutions >> 24);

        m_connection.writeScalingParameters((byte)3, l_multiResolution);
    }

    /**
     * Electrical interface is offered by the AFM SSI/incremental, DFS, DFS2X, DFV and VFS
     * families, but not by AFX or AHX36.
     */
    public boolean hasElectricalInterface() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:

            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:

            case DFS2X:
            case DFV:
            case VFS60A:
                return true;
        }
        return false;
    }

    /**
     * Only bit 0 of the first byte is read: set means HTL push-pull and clear means TTL/RS422, so
     * any other bits are ignored.
     */
    public ElectricalInterface readElectricalInterface() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasElectricalInterface())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support ElectricalInterface.", getType());
            throw new UnsupportedOperationException();
        }

        byte[] l_data = m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE);
        boolean l_bit0Set = PackedAccess.init(l_data, false).getBool(0);
        if (l_bit0Set)
        {
            return ElectricalInterface.HTL_PUSH_PULL;
        }
        return ElectricalInterface.TTL_RS422;
    }

    /**
     * Firmware below 7 changes bit 0 in the EEPROM, verifies it and updates checksum
     * CS_05_ENCODER_DATA; newer firmware takes a single connection command. Both paths reset the
     * encoder.
     */
    public void writeElectricalInterface(ElectricalInterface electricalInterface) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasElectricalInterface())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support ElectricalInterface.", getType());
            throw new UnsupportedOperationException();
        }
        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        if (getFirmwareVersion() < 7)
        {
            // Read-modify-write keeps every bit of the range except bit 0 as the device holds it.
            byte[] l_electricalInterface = m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE);
            PackedAccess l_access = PackedAccess.init(l_electricalInterface, false);
            switch (electricalInterface)
            {
                case TTL_RS422:
                    l_access.setBool(0, false);
                    break;
                case HTL_PUSH_PULL:
                    l_access.setBool(0, true);
                    break;
                // Reached for any other ElectricalInterface value; it is logged and rejected
                // before anything is written.
                default:
                    String l_msg = "Invalid value for ElectricalInterface.";
                    LOG.log(Level.WARNING, l_msg);
                    throw new ErrorResponseException(l_msg, ErrorCode.INVALID_DATA);
            }
            writeAndVerifyEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE, l_electricalInterface);
            updateChecksum(CS_05_ENCODER_DATA);
        }
        else
        {
            m_connection.writeElectricalInterface(electricalInterface);
        }
        m_connection.quickReset();
    }

    /**
     * Returns the width in the encoding that writeZeroPulseWidth accepts: 0x200 plus a two-bit
     * code for electrical widths. Example: a stored code of 2 gives 0x202 = 514.
     * ELECTRICAL_OR_MECHANICAL values come straight from a device command, and NONE gives 0.
     */
    public int readZeroPulseWidth() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getZeroPulseWidthType())
        {
            case ELECTRICAL:
            {
                byte[] l_zeroPulseWidth = m_connection.readEEPromRange(ELECTRICAL_ZERO_PULSE_WIDTH);
                int l_value = (int)PackedAccess.init(l_zeroPulseWidth, false).getValue(0, 2, false);
                return 0x200 | l_value;
            }
            case ELECTRICAL_OR_MECHANICAL:
            {
                return m_connection.readZeroPulseWidthElectricalMechanical();
            }
            case NONE:
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Programmability is checked first, even for encoders whose type is NONE, which then return
     * without writing anything or raising an error.
     */
    public void writeZeroPulseWidth(int value) throws ConnectionProblemException, ErrorResponseException
    {
        if (! isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
        
        switch (getZeroPulseWidthType())
        {
            case ELECTRICAL:
            {
                // Only 0x200 to 0x203 are accepted; the low two bits are stored and checksum
                // CS_01_IC_LY is recomputed afterward. Example: 0x203 stores 3.
                if (value >= 0x200 && value <= 0x203)
                {
                    byte[] l_zeroPulseWidth = m_connection.readEEPromRange(ELECTRICAL_ZERO_PULSE_WIDTH);
                    PackedAccess l_access = PackedAccess.init(l_zeroPulseWidth, false);
                    l_access.setValue(0, 2, value & 3, false);
                    writeAndVerifyEEPromRange(ELECTRICAL_ZERO_PULSE_WIDTH, l_access.getBuffer());
                    updateChecksum(CS_01_IC_LY);
                }
                else
                {
                    String l_msg = "Invalid electrical zero pulse width.";
                    LOG.log(Level.INFO, l_msg);
                    throw new ErrorResponseException(l_msg, ErrorCode.UNKNOWN_ERROR);
                }
                break;
            }
            case ELECTRICAL_OR_MECHANICAL:
            {
                // bit 0x200 marks an electrical width, otherwise the value is a mechanical width
                if ((value & 0x200) == 0x200)
                {
                    // The flag test above already sends values like 0x600 here, where this range
                    // check rejects them; accepted values pass only their low two bits to the
                    // device.
                    if (value >= 0x200 && value <= 0x203)
                    {
                        m_connection.writeElectricalZeroPulseWidth(value & 3);
                        m_connection.quickReset();
                        // The read-back compares the full encoded value after the reset, so it
                        // passes only if the device reports the electrical width with the 0x200
                        // flag set.
                        int l_deviceVal = readZeroPulseWidth();
                        if (value != l_deviceVal)
                        {
                            System.err.println("Error: " + value + " != " + l_deviceVal);
                            throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
                        }
                    }
                    else
                    {
                        String l_msg = "Invalid electrical zero pulse width.";
                        LOG.log(Level.INFO, l_msg);
                        throw new ErrorResponseException(l_msg, ErrorCode.UNKNOWN_ERROR);
                    }
                }
                else
                {
                    // Mechanical widths must be 1 to 359; 0 and 360 are rejected. Example: 90 is
                    // sent unchanged and then read back after the reset.
                    if (value >= 1 && value <= 359)
                    {
                        m_connection.writeMechanicalZeroPulseWidth(value);
                        m_connection.quickReset();
                        int l_deviceVal = readZeroPulseWidth();
                        if (value != l_deviceVal)
                        {
                            System.err.println("Error: " + value + " != " + l_deviceVal);
                            throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
                        }
                    }
                    else
                    {
                        String l_msg = "Invalid mechanical zero pulse width.";
                        LOG.log(Level.INFO, l_msg);
                        throw new ErrorResponseException(l_msg, ErrorCode.UNKNOWN_ERROR);
                    }
                }
                break;
            }
            case NONE:
            {
                // NONE leaves the encoder untouched and skips the reset.
                return;
            }
        }
    }

    /**
     * The DFS60 and DFV families support a counting direction only from firmware 10 on; AHX36 and
     * any unlisted family never do.
     */
    public boolean hasCountingDirection() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
            case DFS2X:
                return true;

            case AHX36:
                return false;

            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFV:
                if (getFirmwareVersion() >= 10)
                    return true;
                else
                    return false;
        }

        return false;
    }

    /**
     * DFS60 and DFV read bit 0 of the CW/CCW command reply, and DFS2X reads bit 7 of the LY
     * register; both are inverted so that a set bit becomes 0, meaning CCW. Other families read
     * the two-bit field at bit 1, whose value 0 to 3 maps directly onto the four directions below.
     */
    public CountingDirection readCountingDirection() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasCountingDirection())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support CountingDirection.", getType());
            throw new UnsupportedOperationException();
        }

        int l_countingDirection;
        switch (getType().getEncoder())
        {
            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFV:
            {
                // Inversion matches the writer, which sends 0x01 for CCW and 0x00 for CW.
                byte[] l_data = m_connection.readCwCCw();
                l_countingDirection = (int)PackedAccess.init(l_data, false).getValue(0, 1, false);
                if (l_countingDirection == 1)
                {
                    l_countingDirection = 0;
                }
                else
                {
                    l_countingDirection = 1;
                }
                break;
            }
            case DFS2X:
            {
                byte[] l_data = m_connection.readEEPromRange(COUNTING_DIRECTION_LY_REGISTER);
                // Bit 7 set means CCW, matching writeCountingDirection, which sets it for both CCW
                // cases.
                l_countingDirection = (int)PackedAccess.init(l_data, false).getValue(7, 1, false);
                if (l_countingDirection == 1)
                {
                    l_countingDirection = 0;
                }
                else
                {
                    l_countingDirection = 1;
                }
                break;
            }
            default:
            {
                byte[] l_data = m_connection.readEEPromRange(COUNTING_DIRECTION);
                // Bit 1 of this field selects CW and bit 2 selects external-wire control, so 3
                // means external wire active with CW.
                l_countingDirection = (int)PackedAccess.init(l_data, false).getValue(1, 2, false);
                break;
            }
        }
        switch (l_countingDirection)
        {
            case 0:
                return CountingDirection.CCW_EXTERNAL_WIRE_INACTIVE;
            case 1:
                return CountingDirection.CW_EXTERNAL_WIRE_INACTIVE;
            case 2:
                return CountingDirection.EXTERNAL_WIRE_ACTIVE_CCW;
            case 3:
                return CountingDirection.EXTERNAL_WIRE_ACTIVE_CW;
            default:
            {
                String l_msg = "Read an invalid value for CountingDirection.";
                LOG.log(Level.SEVERE, l_msg);
                throw new ErrorResponseException(l_msg, ErrorCode.INTERNAL);
            }
        }
    }

    /**
     * Writes the direction by family: DFS60/DFV use the CW/CCW command, DFS2X uses bit 7 of the LY
     * register, and the rest set the two-bit direction field and LY bit 7 together, then update
     * checksums.
     */
    public void writeCountingDirection(CountingDirection countingDirection) throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasCountingDirection())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support CountingDirection.", getType());
            throw new UnsupportedOperationException();
        }

        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);


        // DFS2X rejects EXTERNAL_WIRE_ACTIVE_CW with its own message; the DFS2X case below rejects
        // the other external-wire value as well.
        if (getType().getEncoder() == EncoderType.DFS2X && countingDirection == CountingDirection.EXTERNAL_WIRE_ACTIVE_CW)
        {
            String l_msg = MessageFormat.format("Invalid CountingDirection for DFS2x: {0}", countingDirection);
            LOG.log(Level.WARNING, l_msg);
            throw new ErrorResponseException(l_msg, ErrorCode.INVALID_DATA);
        }
        switch (getType().getEncoder())
        {
            case DFS60A:
            case DFS60B:
            case DFS60I:
            case DFS60R:
            case DFV:
            {
                // Only the two external-wire-inactive directions exist here; each sends its byte,
                // resets and returns at once, so the shared reset at the end is not reached.
                switch (countingDirection)
                {
                    case CCW_EXTERNAL_WIRE_INACTIVE:
                        m_connection.writeCwCCw((byte)0x01);
                        m_connection.quickReset();
                        return;
                    case CW_EXTERNAL_WIRE_INACTIVE:
                        m_connection.writeCwCCw((byte)0x00);
                        m_connection.quickReset();
                        return;
                    default:
                    {
                        String l_msg = "Invalid value for counting direction";
                        LOG.log(Level.INFO, l_msg);
                        throw new ErrorResponseException(l_msg, ErrorCode.INVALID_DATA);
                    }
                }
            }
            case DFS2X:
            {
                // Read-modify-write of the LY register changes only bit 7; it is verified and
                // checksum CS_01_IC_LY is recomputed.
                byte[] l_countingDirectionLY = m_connection.readEEPromRange(COUNTING_DIRECTION_LY_REGISTER);
                PackedAccess l_accessLY = PackedAccess.init(l_countingDirectionLY, false);
                switch (countingDirection)
                {
                    case CCW_EXTERNAL_WIRE_INACTIVE:
                        l_accessLY.setBool(7, true);
                        break;
                    case CW_EXTERNAL_WIRE_INACTIVE:
                        l_accessLY.setBool(7, false);
                        break;
                    default:
                    {
                        String l_msg = "Invalid value for counting direction";
                        LOG.log(Level.INFO, l_msg);
                        throw new ErrorResponseException(l_msg, ErrorCode.INVALID_DATA);
                    }
                }
                writeAndVerifyEEPromRange(COUNTING_DIRECTION_LY_REGISTER, l_accessLY.getBuffer());
                updateChecksum(CS_01_IC_LY);
                break;
            }
            default:
            {
                // Both ranges are read before either is changed, so the direction field and LY bit
                // 7 are written as a matched pair.
                byte[] l_countingDirection = m_connection.readEEPromRange(COUNTING_DIRECTION);
                PackedAccess l_access = PackedAccess.init(l_countingDirection, false);
                byte[] l_countingDirectionLY = m_connection.readEEPromRange(COUNTING_DIRECTION_LY_REGISTER);
                PackedAccess l_accessLY = PackedAccess.init(l_countingDirectionLY, false);
                switch (countingDirection)
                {
                    case CCW_EXTERNAL_WIRE_INACTIVE:
                    {
                        // setValue(1, 2, 0) clears both the direction bit and the external-wire
                        // bit; value 1 sets only the direction bit.
                        l_access.setValue(1, 2, 0, false);
                        l_accessLY.setBool(7, true);
                        break;
                    }
                    case CW_EXTERNAL_WIRE_INACTIVE:
                    {
                        l_access.setValue(1, 2, 1, false);
                        l_accessLY.setBool(7, false);
                        break;
                    }
                    case EXTERNAL_WIRE_ACTIVE_CW:
                    {
                        l_access.setBool(1, true);
                        l_access.setBool(2, true);
                        l_accessLY.setBool(7, false);
                        break;
                    }
                    case EXTERNAL_WIRE_ACTIVE_CCW:
                    {
                        l_access.setBool(1, false);
                        l_access.setBool(2, true);
                        l_accessLY.setBool(7, true);
                        break;
                    }
                    default:
                    {
                        String l_msg = "Invalid value for counting direction";
                        LOG.log(Level.INFO, l_msg);
                        throw new ErrorResponseException(l_msg, ErrorCode.INVALID_DATA);
                    }
                }
                // Both ranges are written and verified before checksums CS_01_IC_LY and
                // CS_14_NUMBER_SET are recomputed, since updateChecksum reads the stored bytes.
                writeAndVerifyEEPromRange(COUNTING_DIRECTION, l_access.getBuffer());
                writeAndVerifyEEPromRange(COUNTING_DIRECTION_LY_REGISTER, l_accessLY.getBuffer());
                updateChecksum(CS_01_IC_LY);
                updateChecksum(CS_14_NUMBER_SET);
                break;
            }
        }
        // Shared reset for the DFS2X and EEPROM-field paths.
        m_connection.quickReset();
    }

    /**
     * Offset position exists for the AFX and AFM SSI/incremental families and for AHX36.
     */
    public boolean hasOffsetPosition() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
                return true;

            case AHX36:
                return true;
        }

        return false;
    }

    /**
     * AHX36 reads scaling parameter 4 and casts it to int, so a value with bit 31 set comes back
     * as a negative long. Other families read the unsigned 32-bit OFFSET_POSITION range.
     */
    public long readOffsetPosition() throws ConnectionProblemException, ErrorResponseException
    {
        if (!hasOffsetPosition())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support OffsetPosition.", getType());
            throw new UnsupportedOperationException();
        }

        PackedAccess l_access = null;
        byte[] l_data = null;
        long l_retValue = 0;

        switch (getType().getEncoder())
        {
            case AHX36:

                l_data = m_connection.readScalingParameters((byte)4);
                l_access = PackedAccess.init(l_data, false);
                l_retValue = (int)l_access.getValue(8, 32, false);
                break;
            default:

                l_data = m_connection.readEEPromRange(OFFSET_POSITION);
                l_access = PackedAccess.init(l_data, false);
                l_retValue = l_access.getValue(0, 32, false);
        }
        return l_retValue;
    }

    /**
     * Writes the offset and then reads it back, throwing if the value read differs from the one
     * requested. AHX36 sends four big-endian bytes to scaling parameter 4; other families use the
     * writePosition command.
     */
    public void writeOffsetPosition(long offsetPosition) throws ConnectionProblemException, ErrorResponseException
    {
        long l_writtenOffset = 0;
        if (!hasOffsetPosition())
        {
            LOG.log(Level.SEVERE, "EncoderType {0} does not support OffsetPosition.", getType());
            throw new UnsupportedOperationException();
        }

        if (!isProgrammable())
            throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);

        switch (getType().getEncoder())
        {
            case AHX36:
            {
                byte[] l_offsetPosition = new byte[4];
                // Only the low 32 bits of the long are sent; higher bits are dropped by the shifts
                // and byte casts.
                l_offsetPosition[3] = (byte)(offsetPosition >> 0);
                l_offsetPosition[2] = (byte)(offsetPosition >> 8);
                l_offsetPosition[1] = (byte)(offsetPosition >> 16);
                l_offsetPosition[0] = (byte)(offsetPosition >> 24);
                m_connection.writeScalingParameters((byte)4, l_offsetPosition);

                byte[] l_data = m_connection.readScalingParameters((byte)4);
                PackedAccess l_access = PackedAccess.init(l_data, false);
                // The read-back here is not cast to int, unlike readOffsetPosition, and is
                // compared with the requested long below.
                l_writtenOffset = l_access.getValue(8, 32, false);
                break;
            }
            default:
            {

                // The checksum diagnostics run only when FINE logging is on, around the
                // writePosition command, to log whether the four checksums are valid before and
                // after it.
                if (LOG.isLoggable(Level.FINE))
                    validateCheckSums(String.format("before W_Pos (%d)", offsetPosition), new EEPROMCheckSum[]
                    {
                        CS_01_IC_LY, CS_07_POS_OFFSET, CS_10_OFFSET_AND_AMPLITUDE, CS_11_SYNCHRONISATION
                    });
                m_connection.writePosition(offsetPosition);
                if (LOG.isLoggable(Level.FINE))
                    validateCheckSums(String.format("after W_Pos (%d)", offsetPosition), new EEPROMCheckSum[]
                    {
                        CS_01_IC_LY, CS_07_POS_OFFSET, CS_10_OFFSET_AND_AMPLITUDE, CS_11_SYNCHRONISATION
                    });
                // Reads back through the OFFSET_POSITION range, so the value compared below is
                // what the command stored in the EEPROM.
                l_writtenOffset = readOffsetPosition();
                break;
            }
        }
        if (l_writtenOffset != offsetPosition)
            throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
    }

    /**
     * Diagnostic only: results are logged at FINE and never thrown. A connection or error response
     * ends the whole loop, so checksums after the failing one are not checked.
     */
    public void validateCheckSums(String msg, EEPROMCheckSum... checkSums)
    {
        LOG.log(Level.FINE, "Validating checkSums: {0}", msg);
        try
        {
            for (EEPROMCheckSum cs : checkSums)
            {
                byte[] l_rangeData = m_connection.readEEPromRange(cs.getCheckedRange());
                byte[] l_eepromCheckSum = m_connection.readEEPromRange(cs.getCheckSumPosition());
                byte l_actualCheckSum = l_eepromCheckSum[0];
                // The checksum is computed by UsbUtils over the whole checked range and compared
                // with the first byte stored at the checksum position.
                byte l_calculatedChecksum = UsbUtils.calculateChecksum(l_rangeData, 0, l_rangeData.length);
                // Only the checksum offset is formatted, as two-digit hex, for the log message.
                String l_checksumPosition = String.format("0x%02x", cs.getCheckSumPosition().getOffset());
                if (l_actualCheckSum == l_calculatedChecksum)
                {
                    LOG.log(Level.FINE, "Checksum {0} at {1} is valid.", new Object[]
                    {
                        cs.name(), l_checksumPosition
                    });
                }
                else
                {
                    String l_actualCsString = String.format("0x%02x", l_actualCheckSum);
                    String l_calculatedCsString = String.format("0x%02x", l_calculatedChecksum);
                    LOG.log(Level.FINE, "Checksum {0} at {1} is invalid: should be {2} but is {3}.", new Object[]
                    {
                        cs.name(), l_checksumPosition, l_calculatedCsString, l_actualCsString
                    });
                }
            }
        }
        catch (ConnectionProblemException e)
        {
            LOG.log(Level.FINE, "Error validating checksums", e);
        }
        catch (ErrorResponseException e)
        {
            LOG.log(Level.FINE, "Error validating checksums", e);
        }
    }

    /**
     * Lists the same families as hasOffsetPosition.
     */
    public boolean hasPosition() throws ConnectionProblemException, ErrorResponseException
    {
        switch (getType().getEncoder())
        {
            case AFX60A:
            case AFX60B:
            case AFM60A_SSI_INC:
            case AFM60B_SSI_INC:
                return true;

            case AHX36:
                return true;
        }

        return false;
    }

    public boolean hasICLY() throws ConnectionProblemException, ErrorResponseException
    {
        // True for every family outside the hasPosition list, including any encoder family not
        // named anywhere in this class.
        return !hasPosition();
    }

    /**
     * Returns one 256-byte page by reading two 128-byte slices at offsets 0x00 and 0x80; the loop
     * stops once the offset passes 0xFF.
     */
    public byte[] readCompleteEEPROM(byte pageNo) throws ConnectionProblemException, ErrorResponseException
    {
        String l_msg = new StringBuilder().append("Write to EEPROM page number").append(pageNo).toString();
        LOG.log(Level.WARNING, l_msg);

        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        try
        {
            for (int l_offset = 0; l_offset <= 0xFF; l_offset += 0x80)
            {
                EEPROMPosition l_position = EEPROMPosition.create(l_offset, 0x80);
                byte[] l_slice = m_connection.readEEPromRangePage(pageNo, l_position);
                l_out.write(l_slice);
            }
        }
        catch (IOException e)
        {
            throw new ErrorResponseException("Error processing received data.", ErrorCode.FLEX_OUT_OF_BOUNDS);
        }
        return l_out.toByteArray();
    }

    /**
     * Overwrites one whole 256-byte page in four verified 64-byte blocks, at offsets 0x00, 0x40,
     * 0x80 and 0xC0, then resets the encoder. No checksum is recomputed, so the bytes are stored
     * exactly as supplied.
     */
    public void writeCompleteEEPROM(byte pageNo, byte[] data) throws ConnectionProblemException, ErrorResponseException
    {
        // Null or any length other than 256 is rejected before anything is written.
        if (data == null || data.length != 256)
        {
            String l_msg = "The eeprom data must be 256 bytes long.";
            LOG.log(Level.WARNING, l_msg);
            throw new ErrorResponseException(l_msg, ErrorCode.FLEX_OUT_OF_BOUNDS);
        }

        int l_blockSize = 64;
        byte[] l_writeBuffer = new byte[l_blockSize];
        for (int l_offset = 0; l_offset <= 0xFF; l_offset += l_blockSize)
        {
            System.out.println("Write " + l_offset);
            // The single buffer is reused, but each copy fills all 64 bytes, so no data from the
            // previous block remains in it.
            System.arraycopy(data, l_offset, l_writeBuffer, 0, l_blockSize);
            EEPROMPosition l_position = EEPROMPosition.create(l_offset, l_blockSize);
            // A failed verification throws at once, leaving earlier blocks written and later
            // blocks untouched, and the reset is skipped.
            writeAndVerifyEEPromRangePage(pageNo, l_position, l_writeBuffer);
        }
        m_connection.quickReset();
    }

    /**
     * Writes the range, reads the same range back and compares byte by byte; on a mismatch the new
     * data stays in the EEPROM and the exception only reports it.
     */
    private void writeAndVerifyEEPromRange(EEPROMPosition position, byte[] data) throws ConnectionProblemException, ErrorResponseException
    {
        m_connection.writeEEPromRange(position, data);
        byte[] l_readEEPromRange = m_connection.readEEPromRange(position);
        if (!Arrays.equals(data, l_readEEPromRange))
            throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
    }

    /**
     * Same write-then-compare as writeAndVerifyEEPromRange, but addressed within the given EEPROM
     * page.
     */
    private void writeAndVerifyEEPromRangePage(byte pageNo, EEPROMPosition position, byte[] data)
            throws ConnectionProblemException, ErrorResponseException
    {
        m_connection.writeEEPromRangePage(pageNo, position, data);
        byte[] l_readEEPromRange = m_connection.readEEPromRangePage(pageNo, position);
        if (!Arrays.equals(data, l_readEEPromRange))
            throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
    }

    /**
     * Recomputes the checksum from the range as it is currently stored on the device, so it must
     * run after the data writes it covers; the single checksum byte is written without read-back.
     */
    public void updateChecksum(EEPROMCheckSum checkSum) throws ConnectionProblemException, ErrorResponseException
    {
        byte[] l_rangeData = m_connection.readEEPromRange(checkSum.getCheckedRange());
        byte l_checksum = UsbUtils.calculateChecksum(l_rangeData, 0, l_rangeData.length);
        m_connection.writeEEPromRange(checkSum.getCheckSumPosition(), new byte[]
        {
            l_checksum
        });
    }

    /**
     * Same comparison as validateCheckSums for one checksum, but the result is returned and errors
     * propagate to the caller.
     */
    public boolean validateChecksum(EEPROMCheckSum checkSum) throws ConnectionProblemException, ErrorResponseException
    {
        byte[] l_rangeData = m_connection.readEEPromRange(checkSum.getCheckedRange());
        byte[] l_eepromCheckSum = m_connection.readEEPromRange(checkSum.getCheckSumPosition());
        byte l_checksum = UsbUtils.calculateChecksum(l_rangeData, 0, l_rangeData.length);
        if (l_eepromCheckSum[0] == l_checksum)
            return true;
        else
            return false;
    }

    /**
     * Only AHX36 keeps its single steps, multi steps and offset in scaling parameters.
     */
    public boolean hasScalingParameters() throws ConnectionProblemException, ErrorResponseException
    {
        if (EncoderType.AHX36 == getType().getEncoder())
        {
            return true;
        }
        else
            return false;
    }

}
