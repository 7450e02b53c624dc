package de.galrivio.sopas.commandline.device;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.XMLConfigurationProvider;
import de.galrivio.sopas.scl.XMLConfigurationSettings;
import de.galrivio.sopas.scl.cola2.SettingsFactory;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.utils.HubAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for command line tools that connect to a device.
 */
public abstract class DeviceTool {

    protected static enum CmdlineOption {
        NOOPTION, SDDFILE, 
        CONNECTIONPROPERTIESFILE, 
        BACKUPFILE, HUBADRESS, 
        USERCREDENTIALS, 
        SAVEPERMANENT_METHOD;
    };

    private static final Logger LOG = Logger.getLogger(DeviceTool.class.getName());

    protected static final String VERSION_INFO = "4.0.0";

    /**
     * Files for process parameters
     */
    protected IDeviceDescription m_deviceDescription = null;
    protected File m_deviceDescriptionFile;
    protected File m_conprops;
    protected File m_bak;

    /**
     * Interface for accessing the device via scl core
     */
    protected IDADevice m_device;
    protected IConnection m_connection;

    /**
     * ignore name and version in ident
     */
    protected boolean m_ignoreIdent;
    
    protected HubAddress m_hubAddress;

    /**
     * Name and version of the device as read from the device
     */
    private String m_name;
    private String m_version;

    /**
     * Opens two connections. The first uses the standard block description only to read the name
     * and version from DeviceIdent. The second uses the description from the given file, or from
     * an SDD uploaded from the device. Afterwards m_connection and m_device refer to the second
     * connection. m_conprops must be set before this is called.
     */
    protected void process() throws Exception {
        /* *************************************
         * read in the device description from an SDD, cj.xml or cj.sdd
         * ************************************ */
        DescriptionProvider l_descriptionProvider = null;

        // build settings from arguments and given type
        Settings l_settings = createSettings();

        // provide the standard block description for the first connection -> to read the device ident
        l_descriptionProvider = new DescriptionProvider() {
            @Override
            public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
                return StandardBlockDescription.getInstance();
            }
        };

        // create connection to generic device to get the name+version
        m_connection = new ConnectionFactory(l_descriptionProvider).createConnection(l_settings);
        m_connection.connect();

        // hub address given and no CoLa2 connection?
        if (m_hubAddress != null && !(m_connection.isCola2Connection())) {
            int[] l_subAddresses = m_hubAddress.getSubAddresses();
            List<Integer> l_collect = new ArrayList<Integer>();

            // Create list of the subaddresses
            for (Integer l_integer : l_subAddresses) {
                l_collect.add(l_integer);
            }
            m_connection.getRootDevice();
            m_device = m_connection.toColaConnection().getDevice(l_collect);
        } else {
            if (m_hubAddress != null) {
                LOG.warning("No hub adress for Cola2 supported. Will fallback to root device.");
            }
            m_device = m_connection.getRootDevice();
        }

        // read the name and version of the current device
        IDAVariable l_variable = m_device.getVariable("DeviceIdent");
        IDANode l_nodeIdent = l_variable.read();

        // save name and version
        m_name = l_nodeIdent.getChild("Name").getString();
        m_version = l_nodeIdent.getChild("Version").getString();

        // device is no longer needed; close connection
        disconnectDevice();

        if (m_deviceDescriptionFile != null) {

            // extend description provider here
            l_descriptionProvider = new DescriptionProvider() {

                @Override
                public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
                    // build identify filter to be able to parse the xml- or sdd-file
                    DeviceDescriptionFilter l_filter = new DeviceDescriptionFilter() {
                        public boolean accept(IDeviceIdent ident) {

                            // can be deactivated
                            if (m_ignoreIdent) {
                                return true;
                            }

                            // evaluate given file descriptor and device information
                            // SDD / CJ.SDD file doesn't match detected sensor?
                            if (!(m_name.equals(ident.getName())) || !(m_version.equals(ident.getVersion()))) {
                                return false;
                            }
                            return true;
                        }
                    };

                    // convert the description file to a URL for the factory methods
                    URL l_url = m_deviceDescriptionFile.toURI().toURL();

                    // The extension check is case-sensitive. Any other extension leaves
                    // m_deviceDescription unchanged, and that value is returned.
                    if (l_url.getFile().endsWith(".sdd") || l_url.getFile().endsWith(".jar")) {

                        // load a SDD or CJ.SDD file, filter out sensors which does not match
                        List<IDeviceDescription> l_deviceDescriptions = createFromSDD(l_url, l_filter);

                        // Exit if there is an error
                        if (l_deviceDescriptions.isEmpty()) {
                            LOG.log(Level.SEVERE, "SDD-file and sensor do not match. Return with code '-16'.");
                            // The exit happens inside the provider callback, so the process ends
                            // while the second connection is being created.
                            System.exit(-16);
                        }
                        // use the first matching description
                        m_deviceDescription = l_deviceDescriptions.get(0);

                    } else if (l_url.getFile().endsWith(".xml")) {
                        // XML descriptions skip the ident filter, and the first result is used.
                        m_deviceDescription = createFromCID(l_url, false).get(0);
                    }
                    return m_deviceDescription;
                }
            };

        } else {
            l_descriptionProvider = new DescriptionProvider() {
                @Override
                public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
                    // create temporary file
                    File l_tmp = File.createTempFile("SDDUpload", null);
                    // The temporary file is kept until the JVM exits so that the description can
                    // still be built from it.
                    l_tmp.deleteOnExit();

                    // get temporary file's output stream
                    OutputStream l_os = new FileOutputStream(l_tmp);

                    // retrieve SDD file from device
                    LOG.log(Level.INFO, "No SDD given. Therefore trying to upload SDD from device ...");
                    sddReader.readSDD(l_os);
                    LOG.log(Level.INFO, ".... successfully uploaded.");
                    l_os.close();

                    // extract device description from SDD file
                    m_deviceDescription = createFromSDD(l_tmp.toURI().toURL()).get(0);

                    return m_deviceDescription;
                }
            };
        }

        /* *************************************
         * establish special connection to device with determined device description (either from scl core or given from arguments)
         * ************************************ */
        m_connection = new ConnectionFactory(l_descriptionProvider).createConnection(l_settings);
        m_connection.connect();

        if (m_hubAddress != null && !(m_connection.isCola2Connection())) {
            int[] l_subAddresses = m_hubAddress.getSubAddresses();
            List<Integer> l_collect = new ArrayList<Integer>();

            // Create list of the subaddresses
            for (Integer l_integer : l_subAddresses) {
                l_collect.add(l_integer);
            }
            m_device = m_connection.toColaConnection().getDevice(l_collect);
        } else {
            if (m_hubAddress != null) {
                LOG.warning("No hub adress for Cola2 supported. Will fallback to root device.");
            }
            m_device = m_connection.getRootDevice();
        }
    }

    /**
     * Tries to disconnect the device.
     */
    protected void disconnectDevice() {

        // A failed disconnect ends the process with code -17 instead of letting the exception
        // reach the caller.
        try {
            m_connection.disconnect();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Device has not been properly disconnected. Return with code '-17'.");
            System.exit(-17);
        }
    }

    /**
     * Tries to create settings out of the connecten-properties-file
     */
    protected Settings createSettings() {

        // it could be a XML Settings file
        if (m_conprops.getName().endsWith(".xml")) {
            try {
                XMLConfigurationSettings l_xmlConfigProvider = XMLConfigurationProvider.settingsFromFile(m_conprops);
                return l_xmlConfigProvider.getConnectionSettings();
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Cannot load XML-connection-settings-file: " + m_conprops.getAbsolutePath() + ". Return with code '-15'.");
                System.exit(-15);
            }
        }

        /* Read all needed properties */
        FileInputStream l_fstream = null;
        Properties l_prop = new Properties();

        // load connection-properties-file
        try {
            l_fstream = new FileInputStream(m_conprops);
            l_prop.load(l_fstream);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Cannot load XML-connection-settings-file: " + m_conprops.getAbsolutePath() + ". Return with code '-15'.");
            System.exit(-15);
        }

        String l_variant = l_prop.getProperty("COMMSERVER_VARIANT");
        String l_ip = l_prop.getProperty("IP_ADDRESS");
        String l_port = l_prop.getProperty("TCP_PORT");
        String l_devicePath = l_prop.getProperty("USB_DEVICEPATH");
        String l_inputPipeShortPacketTerminate = l_prop.getProperty("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE");
        String l_outputPipeShortPacketTerminate = l_prop.getProperty("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE");
        String l_inputPipeTransferTimeout = l_prop.getProperty("USB_INPUT_PIPE_TRANSFER_TIMEOUT");
        String l_outputPipeTransferTimeout = l_prop.getProperty("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT");
        String l_byteOrder = l_prop.getProperty("BYTE_ORDER");
        String l_framing = l_prop.getProperty("FRAMING_DIALECT");
        String l_serialization = l_prop.getProperty("SERIALIZATION_DIALECT");
        String l_addMode = l_prop.getProperty("ADDRESSING_MODE");
        String l_timeout = l_prop.getProperty("CONNECT_TIMEOUT");
        String l_colaProtocol = l_prop.getProperty("COLA_PROTOCOL");

        Map<String, String> l_channelMap = new HashMap<String, String>();

        // Variant names must match exactly. Other variants get only the common keys below. TCP
        // values are passed through even when they are missing.
        if ("TCP".equals(l_variant)) {
            l_channelMap.put("IP_ADDRESS", l_ip);
            l_channelMap.put("TCP_PORT", l_port);
        } else if ("USB".equals(l_variant)) { // USB defaults
            // USB defaults: empty device path, no short-packet termination, input timeout -1,
            // output timeout 10000.
            l_channelMap.put("USB_DEVICEPATH", (null == l_devicePath) ? "" : l_devicePath);
            l_channelMap.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", (null == l_inputPipeShortPacketTerminate) ? "FALSE" : l_inputPipeShortPacketTerminate);
            l_channelMap.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", (null == l_outputPipeShortPacketTerminate) ? "FALSE" : l_outputPipeShortPacketTerminate);
            l_channelMap.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT", (null == l_inputPipeTransferTimeout) ? "-1" : l_inputPipeTransferTimeout);
            l_channelMap.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT", (null == l_outputPipeTransferTimeout) ? "10000" : l_outputPipeTransferTimeout);

        }
        // The remaining keys are put even when null, and HashMap accepts null values.
        l_channelMap.put("BYTE_ORDER", (null == l_byteOrder) ? "Big_Endian" : l_byteOrder);
        l_channelMap.put("FRAMING_DIALECT", l_framing);
        l_channelMap.put("SERIALIZATION_DIALECT", l_serialization);
        l_channelMap.put("ADDRESSING_MODE", l_addMode);
        l_channelMap.put("COMMSERVER_VARIANT", l_variant);
        l_channelMap.put("CONNECT_TIMEOUT", l_timeout);
        l_channelMap.put("COLA_PROTOCOL", (null == l_colaProtocol) ? CoLaProtocol.COLA_AB.toString() : l_colaProtocol);

        Settings l_settings = null;
        // This compares the raw property, so a missing COLA_PROTOCOL selects the non-CoLa2
        // factory, consistent with the COLA_AB default written to the map.
        if (CoLaProtocol.COLA_2.toString().equals(l_colaProtocol)) {
            l_settings = SettingsFactory.createSettings(l_channelMap);
        } else {
            // Fully qualified because the CoLa2 SettingsFactory, imported above, has the same
            // simple name.
            l_settings = de.galrivio.sopas.scl.SettingsFactory.createSettings(l_channelMap);
        }
        return l_settings;
    }

}
