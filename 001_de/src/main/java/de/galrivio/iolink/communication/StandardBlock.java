/*
 * Serves a fixed set of variable reads, one variable write and several method calls by mapping
 * them to device indices, constant values or a Login object, and encodes each result with
 * MiniSerializer. Strings read from the device are decoded as 64-character fixed strings and
 * trimmed of trailing spaces before being encoded again. A login configuration passed to method
 * 100 is stored in a static cache keyed by the connection's channel id, so a later StandardBlock
 * on the same channel starts with it. All calls on one instance share the same serializer and
 * deserializer fields, and no method is synchronized.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.login.Login;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardBlock {

    private static final Logger LOG = Logger.getLogger(StandardBlock.class.getName());

    /**
     * Formats vendor id and device id as whole numbers with no grouping; for example, 26 and 1234
     * give "26.1234".
     */
    private static final String DEVICEIDENT_VERSION_FORMAT = "{0,number,#}.{1,number,#}";

    /**
     * Reported unchanged as version 1, release 126, build 0 by variable 1.
     */
    private static final short SOPASVERSION_VERSION = 1;
    private static final short SOPASVERSION_RELEASE = 126;
    private static final int SOPASVERSION_BUILD = 0;

    /**
     * Device indices read for identification strings. A failed product-name read falls back to a
     * generated name; the other three fall back to an empty string.
     */
    private static final int M_IOLINK_PRODUCT_NAME = 0x12;
    private static final int O_IOLINK_SERIAL_NUMBER = 0x15;
    private static final int O_IOLINK_FIRMWARE_REVISION = 0x17;
    private static final int O_IOLINK_APPLICATION_SPECIFIC_NAME = 0x18;

    /**
     * A fixed 64-character type for device strings, and a variable-length type of up to 1024
     * characters for the login configuration.
     */
    private static final IStringType FIXED_STRING_64 = new StringType.Builder(64).fixedLength(true).build();
    private static final IStringType FLEX_STRING_1024 = new StringType.Builder(1024).fixedLength(false).build();


    /**
     * Static, so it is shared by every StandardBlock in the process and outlives each instance.
     */
    private static final LoginConfigCache LOGIN_CONFIG_CACHE = new LoginConfigCache();

    private final IIoLinkConnection m_connection;
    private final DirectParameters m_directParameters;

    private final MiniSerializer m_serializer;
    private final MiniDeserializer m_deserializer;

    private final Login m_login;


    /**
     * Creates the Login on the connection and reapplies any configuration cached for the same
     * channel id.
     */
    public StandardBlock(IIoLinkConnection connection, IByteArrayTransformer transformer,
            DirectParameters directParameters) {
        m_connection = connection;
        m_directParameters = directParameters;
        m_serializer = new MiniSerializer(transformer);
        m_deserializer = new MiniDeserializer(transformer);
        m_login = new Login(m_connection);

        // restore login settings if cached
        String l_config = LOGIN_CONFIG_CACHE.get(connection);
        if (l_config != null) {
            m_login.configure(l_config);
        }
    }

    public Login getLogin() {
        return m_login;
    }

    /**
     * Reads subindex 0 of the index; an IoLinkError reaches the caller.
     */
    private String readString(int index, IStringType fixedStringType)
            throws IoLinkError, IOException, InterruptedException {
        byte[] l_stringData = m_connection.read(index, 0);
        m_deserializer.init(new ByteBuffer().append(l_stringData));
        return trimRight(m_deserializer.getString(fixedStringType));
    }

    /**
     * Same as the form above, but an IoLinkError becomes a warning log and the default value;
     * IOException and InterruptedException still propagate.
     */
    private String readString(int index, IStringType fixedStringType, String defaultValue)
            throws IOException, InterruptedException {
        try {
            byte[] l_stringData = m_connection.read(index, 0);
            m_deserializer.init(new ByteBuffer().append(l_stringData));
            return trimRight(m_deserializer.getString(fixedStringType));
        } catch (IoLinkError e) {
            // use default value
            LOG.log(Level.WARNING, MessageFormat.format("Error reading optional index {0}", index));
            return defaultValue;
        }
    }

    /**
     * Removes trailing space characters only: "ABC  " becomes "ABC", leading spaces and other
     * whitespace stay, and a string of only spaces becomes empty.
     */
    private String trimRight(String string) {
        StringBuilder l_string = new StringBuilder(string);
        while (l_string.length() > 0 && l_string.charAt(l_string.length() - 1) == ' ') {
            l_string.deleteCharAt(l_string.length() - 1);
        }
        return l_string.toString();
    }

    /**
     * The index selects the variable; name appears only in the log for unsupported indices, which
     * include 7 and 8 and throw VARIABLE_UNKNOWNINDEX.
     */
    public ByteBuffer readVariable(int index, String name) throws IoLinkError, IOException, InterruptedException {
        final ByteBuffer l_data;
        switch (index) {
        case 0: {// IdentName
        	int l_deviceId = m_directParameters.getDeviceId();
            int l_vendorId = m_directParameters.getVendorId();
            String l_identVersion = MessageFormat.format(DEVICEIDENT_VERSION_FORMAT, l_vendorId, l_deviceId);

            String l_identName = "";
            // If the product name can't be read, the name becomes "IO-Link Device " followed by
            // the decimal device id.
            try {
                l_identName = readString(M_IOLINK_PRODUCT_NAME, FIXED_STRING_64);
            } catch (IoLinkError e) {
                l_identName = "IO-Link Device " + l_deviceId;
            }

            // Layout: the name as a flex string of up to 64, a zero USINT, then the ident version
            // string of up to 64.
            m_serializer.init()
                    .appendFlexString(l_identName, 64)
                    .appendUSInt((short) 0)
                    .appendFlexString(l_identVersion, 64);

            l_data = m_serializer.getData();
            break;
        }
        case 1:// SopasVersion: on the box it is fixed
            l_data = m_serializer.init()
                    .appendUSInt(SOPASVERSION_VERSION)
                    .appendUSInt(SOPASVERSION_RELEASE)
                    .appendUInt(SOPASVERSION_BUILD)
                    .getData();
            break;
        case 2: {// LocationName: O_IOLINK_Application_specific_name
            String l_locationName = readString(O_IOLINK_APPLICATION_SPECIFIC_NAME, FIXED_STRING_64, "");
            l_data = m_serializer.init().appendFlexString(l_locationName, 64).getData();
            break;
        }
        case 3: {// SerialNumber
            String l_serialNumber = readString(O_IOLINK_SERIAL_NUMBER, FIXED_STRING_64, "");
            // Read as a 64-character string but encoded with a limit of 16.
            l_data = m_serializer.init().appendFlexString(l_serialNumber, 16).getData();
            break;
        }
        case 4: {// FwVersion
            String l_firmwareVersion = readString(O_IOLINK_FIRMWARE_REVISION, FIXED_STRING_64, "");
            l_data = m_serializer.init().appendFlexString(l_firmwareVersion, 64).getData();
            break;
        }
        case 5:// MaxBufSize: UINT
            // Always reports 0.
            l_data = m_serializer.init().appendUInt(0).getData();
            break;
        case 6://DeviceSpecialFeatures as DWord
            // LedOverrideSupported = true
            // LedOverrideConfig = LocalIntensityControl
            l_data = m_serializer.init()
                    .beginXByte()
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(true)// LedOverrideSupported
                    .addEnumX(4, 0)// LedOverrideConfig -> LocalIntensityControl
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addEnumX(2, 0)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .addBoolX(false)
                    .appendXByteAsDWord()
                    .getData();
            break;
        case 9:// WhitelistState: USINT[16]
            // Sixteen USINT values, all zero.
            m_serializer.init();
            for (int i = 0; i < 16; i++) {
                m_serializer.appendUSInt((short) 0x00);
            }
            l_data = m_serializer.getData();
            break;
        default:
            String l_msg = MessageFormat.format("Reading variable {0} is unsupported.", name);
            LOG.log(Level.WARNING, l_msg);
            throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);

        }
        return l_data;
    }

    /**
     * Only index 2 can be written; its bytes go to the device's application-specific name index as
     * they are, without being decoded.
     */
    public void writeVariable(int index, String name, ByteBuffer value) throws IoLinkError, IOException, InterruptedException {
        switch (index) {
        case 2://LocationName
        		// Copies the whole buffer into a plain array, because the connection's write takes
        		// a byte[].
        		int l_dataSize = value.getSize();
        		byte[] l_buffer = new byte[l_dataSize];
        		value.copyInto(l_buffer, 0, 0, l_dataSize);
            m_connection.write(O_IOLINK_APPLICATION_SPECIFIC_NAME, 0, l_buffer);
            break;
        default:
            String l_msg = MessageFormat.format("Writing variable {0} is unsupported.", name);
            LOG.log(Level.WARNING, l_msg);
            throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
        }
    }

    /**
     * Decodes arguments from args where a method takes any and returns a newly serialized buffer;
     * index 4 and unknown indices throw METHODIN_UNKNOWNINDEX.
     */
    public ByteBuffer callMethod(int index, String name, ByteBuffer args) throws IoLinkError {
        ByteBuffer l_data;
        switch (index) {
        case 0: {
            // Arguments are a SINT access mode followed by a UDINT password hash; the Boolean
            // result of setAccessMode is returned.
            m_deserializer.init(args);
            byte l_accessMode = m_deserializer.getSInt();
            long l_passwordHash = m_deserializer.getUDInt();
            boolean l_result = m_login.setAccessMode(l_accessMode, l_passwordHash);
            l_data = m_serializer.init().appendBool(l_result).getData();
            break;
        }
        case 1: {
            byte l_accessMode = m_login.getAccessMode();
            l_data = m_serializer.init().appendSInt(l_accessMode).getData();
            break;
        }
        case 2: {
            boolean l_result = m_login.run();
            l_data = m_serializer.init().appendBool(l_result).getData();
            break;
        }
        case 4:
            // not supported
            throw new IoLinkError(NapiError.METHODIN_UNKNOWNINDEX);
        case 5: {
        	// Same argument layout as method 0, but only checks the password through
        	// checkPassword.
        	m_deserializer.init(args);
        	byte l_accessMode = m_deserializer.getSInt();
        	long l_passwordHash = m_deserializer.getUDInt();
            boolean l_result = m_login.checkPassword(l_accessMode, l_passwordHash);
            l_data = m_serializer.init().appendBool(l_result).getData();
            break;
        }
        case 100: {
            m_deserializer.init(args);
            // Applies the configuration to this block's Login and caches it for later blocks on
            // the same channel; the reply is an empty buffer.
            String l_config = m_deserializer.getString(FLEX_STRING_1024);
            m_login.configure(l_config);
            LOGIN_CONFIG_CACHE.put(m_connection, l_config);
            l_data = m_serializer.init().getData();
            break;
        }
        default:
            String l_msg = MessageFormat.format("Calling method {0} is unsupported.", name);
            LOG.log(Level.WARNING, l_msg);
            throw new IoLinkError(NapiError.METHODIN_UNKNOWNINDEX);
        }
        return l_data;
    }

    /**
     * Maps a channel id string to the last configuration stored for it; the map is not
     * synchronized.
     */
    private static class LoginConfigCache {

        private final Map<String, String> m_loginConfigCache = new HashMap<String, String>();

        private void put(IIoLinkConnection connection, String loginConfig) {
            String l_connectionId = connection.getConnectionId().toChannelIdString();
            m_loginConfigCache.put(l_connectionId, loginConfig);
        }

        private String get(IIoLinkConnection connection) {
            String l_connectionId = connection.getConnectionId().toChannelIdString();
            // Returns null when no configuration has been stored for the channel.
            if (m_loginConfigCache.containsKey(l_connectionId)) {
                return m_loginConfigCache.get(l_connectionId);
            }

            return null;
        }
    }
}
