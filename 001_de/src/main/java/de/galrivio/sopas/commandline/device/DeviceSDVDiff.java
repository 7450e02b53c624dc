/*
 * Compares the parameter values of a connected device with a saved SDV file and reports the
 * differences, both as an optional text file and as the process exit code. The constructor parses
 * the command line into fields and creates the output file early. process then reads the SDV's
 * ident and parameter list and picks a description source: a given SDD or XML file filtered by
 * that ident, or an SDD uploaded from the device. It then connects, checks the device's
 * DeviceIdent name and version against the SDV, and runs the comparison. DeviceDescriptionWrapper
 * narrows the variables and files the comparison is given when --sdv-mode is set. DeviceInfo
 * supplies the SDV ident to description providers before any connection exists.
 */
package de.galrivio.sopas.commandline.device;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.XMLConfigurationProvider;
import de.galrivio.sopas.scl.internal.communication.TalreviaDeviceInfo;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.zero.api.sdv.IZADiffResult;
import de.galrivio.sopas.zero.api.sdv.ZASDVUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Compares the parameters of a connected device with an sdv file
 */
public class DeviceSDVDiff extends DeviceTool {
    
    /**
     * Printed by --help and by printUsage before an argument error ends the run.
     */
    public static final String HELP = "Usage: DeviceSDVDiff [--help] [-v] [-i] [--ignore-ident]  [-o <diff file>] [--sdv-mode] [-s <sdd path>] -c <path> -b <sdv path>\r\n" +
        "\r\n" +
        "(c)2013 Example Company\r\n"+
        "\r\n"+
        "Tool to compare two sdv files \r\n"+
        "\r\n\t -h --help prints this help"+
        "\r\n\t -v --verbose               verbose output"+
        "\r\n\t -i --ignore-variant        ignore variant matching for SDD. WARNING!! can have strange side effects"+
        "\r\n\t --sdv-mode                 only compare variables which are stored in the sdv"+
        "\r\n\t --ignore-ident             disable strict mode, device and SDV ident can be different"+
        "\r\n\t -c --connection-settings   path to connection settings either properties file or XML"+
        "\r\n\t -o --out <out file>        Write diff file"+
        "\r\n\t -s --sdd <path>            path to sdd, if not set the sdd will be downloaded from the device" +
        "\r\n\t -b --sdv <path>            path to sdv"+
        "\r\n"+
        "\r\nReturn values" +
        "\r\n\t -1  Error" +
        "\r\n\t 0   files are identical" +
        "\r\n\t >0  Number of differences\r\n"+
        "\r\nSample: SDVDiff --out diff.txt --sdd device.sdd --sdv device.sdv --connection-settings ./conn.properties\r\n";
    
    
    /**
     * These option fields are set by the parser in the constructor and read by process; each keeps
     * its default when its option is absent.
     */
    private boolean m_verbose = false;
    private boolean m_ignoreVariantMatching = false;
    private boolean m_sdvMode = false;
    /**
     * Created, with its parent directories, while the arguments are parsed, so the file exists
     * even if the comparison fails later; null means no diff file is written.
     */
    private File m_outputFilePath = null;
    /**
     * When null, the SDD is uploaded from the device instead of being read from disk.
     */
    private File m_sddPath = null;
    /**
     * The only required option; the constructor exits with -1 when it is still null after parsing.
     */
    private File m_sdvPath = null;
    private boolean m_ignoreIdent = false;

    /**
     * Any IOException from parsing or processing prints only its message and ends the run with
     * exit code -1. A successful run never returns here, because process itself calls System.exit.
     */
    public static void main(String[] args) {
        try {
            new DeviceSDVDiff(args).process();
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            System.exit(-1);
        }
    }

    public DeviceSDVDiff(String[] args) throws IOException {

        // Each option that takes a value reads args[i+1] and then advances i once more, so the
        // value is not parsed as an option. Unknown arguments print the usage and exit with -1.
        for (int i=0;i < args.length;i++) {

            if ("--help".equals(args[i])) {
                System.out.println(HELP);
                System.exit(0);
            } else if ("-v".equals(args[i]) || "--verbose".equals(args[i])) {
                m_verbose = true;
            } else if ("-i".equals(args[i]) || "--ignore-variant".equals(args[i])) { 
                m_ignoreVariantMatching = true;
            } else if ("--out".equals(args[i]) || "-o".equals(args[i])) { 
                // When the flag is the last argument there is no value to read, so the tool exits
                // instead of indexing past the array.
                if (i >= args.length-1 ) {
                    System.err.println("Missing output file path");
                    printUsage();
                    System.exit(-1);
                } else {

                    String l_path = args[i+1];
                    // make plain relative paths explicit so the file has a parent directory
                    if (!l_path.contains(":") && !l_path.startsWith(".") && !l_path.startsWith("..") && !new File(l_path).isAbsolute()) {
                        l_path = "./"+l_path;
                    }

                    // Example: "out/diff.txt" becomes "./out/diff.txt"; a missing "./out" is
                    // created by mkdirs and an empty diff.txt by createNewFile.
                    m_outputFilePath = new File(l_path);
                    if (!m_outputFilePath.getParentFile().exists()) {
                        if (!m_outputFilePath.getParentFile().mkdirs()) {
                            throw new IOException("Couldn't create dir "+m_outputFilePath.getParent());
                        }
                    }
                    if (!m_outputFilePath.exists()) {
                        if (!m_outputFilePath.createNewFile()) {
                            throw new IOException("Couldn't create file "+m_outputFilePath.getPath());
                        }
                    }

                    i++;
                }
            } else if ("--sdd".equals(args[i]) || "-s".equals(args[i])) {
                if (i >= args.length-1 ) {
                    System.err.println("Missing sdd1 file path");
                    printUsage();
                    System.exit(-1);
                } else {
                    m_sddPath = new File(args[i+1]);
                    // Input paths are checked for existence right away, so a wrong path fails as
                    // an IOException before any connection is made.
                    if (!m_sddPath.exists()) {
                        throw new IOException("sdd1 file doesn't exists "+m_sddPath.getPath());
                    }

                    i++;
                }
            } else if ("--sdv".equals(args[i]) || "-b".equals(args[i])) {
                if (i >= args.length-1 ) {
                    System.err.println("Missing sdv1 file path");
                    printUsage();
                    System.exit(-1);
                } else {
                    m_sdvPath = new File(args[i+1]);
                    if (!m_sdvPath.exists()) {
                        throw new IOException("sdv1 file doesn't exists "+m_sdvPath.getPath());
                    }

                    i++;
                }
            } else if ("--sdv-mode".equals(args[i])) {
                m_sdvMode = true;
            } else if ("--connection-settings".equals(args[i]) || "-c".equals(args[i])) {
                if (i >= args.length-1 ) {
                    System.err.println("Missing connection settings path");
                    printUsage();
                    System.exit(-1);
                } else {
                    // m_conprops is inherited from DeviceTool; process chooses how to read the
                    // settings by this file's name.
                    m_conprops = new File(args[i+1]);
                    if (!m_conprops.exists()) {
                        throw new IOException("connection settings doesn't exists "+m_conprops.getPath());
                    }

                    i++;
                }
            } else if ("--ignore-ident".equals(args[i])) {
                m_ignoreIdent = true;
            } else {
                System.err.println("Unrecognized command "+args[i]);
                printUsage();
                System.exit(-1);
            }
        }

        // Checked only after the loop, so the SDV option may appear anywhere in the argument list.
        if (m_sdvPath == null) {
            System.err.println("Missing sdv path");
            printUsage();
            System.exit(-1);
        }
    }

    /**
     * Runs the whole comparison and ends the JVM through System.exit with the difference count.
     * The description provider must exist before the connection is created, and the ident check
     * needs the connected device, so the steps must keep this order.
     */
    @Override
    public void process() throws IOException {

        printVerbose("Reading DeviceIdent from SDV");
        // The SDV supplies the device ident used to pick a description and the list of parameter
        // names it stores, which --sdv-mode uses as a filter.
        ZASDVUtils.SDVInformation l_sdvInfo = ZASDVUtils.getSDVInformation(m_sdvPath);

        printVerbose("Creating Description Provider");
        DescriptionProvider l_descriptionProvider = null;

        if (m_sddPath != null) {
            // A given SDD is filtered by the SDV's ident, so a file holding several descriptions
            // yields the one matching the SDV's name and version.
            l_descriptionProvider = new DeviceIdentDescriptionProvider(
                    l_sdvInfo.getDeviceIdent(), m_ignoreVariantMatching);
        } else {
            // Upload variant: nothing is known until an SDD reader is passed in, so a call without
            // a reader before that returns null.
            l_descriptionProvider = new DescriptionProvider() {

                // The description uploaded while the device was got; null until then.
                private IDeviceDescription m_uploaded = null;

                @Override
                public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
                    // Without a reader (no connection) the description uploaded before is returned.
                    if (sddReader == null) {
                        return m_uploaded;
                    }
                    // The SDD is buffered in a temporary file, deleted when the JVM exits, because
                    // createFromSDD reads from a URL; the first description parsed from it is
                    // used.
                    File l_tmp = File.createTempFile("SDDUpload", null);
                    l_tmp.deleteOnExit();
                    OutputStream l_os = new FileOutputStream(l_tmp);
                    printVerbose("No SDD given. Therefore trying to upload SDD from device ...");
                    sddReader.readSDD(l_os);
                    printVerbose(".... successfully uploaded.");
                    l_os.close();
                    m_uploaded = createFromSDD(l_tmp.toURI().toURL()).get(0);
                    return m_uploaded;
                }
            };
        }

        // The SDV's ident stands in for the device's own info, because with --sdd the description
        // is resolved before any connection exists.
        IDeviceInfo l_deviceInfo = new DeviceInfo(l_sdvInfo.getDeviceIdent());

        printVerbose("Creating Device Description");
        // Without --sdd the provider has uploaded nothing yet, so this wrapper wraps null and is
        // replaced once the device has been got.
        DeviceDescriptionWrapper l_deviceDescription = new DeviceDescriptionWrapper(
                                                           l_descriptionProvider.getDescription(l_deviceInfo, null)
                                                         , m_sdvMode
                                                         , l_sdvInfo);

        // In verbose mode, lists the names the comparison will be limited to.
        if (m_sdvMode) {
            printVerbose("SDV Strict mode Enabled only comparing the following variables:");
            for (String l_var : l_sdvInfo.getAvailableParameter()) {
                printVerbose(l_var);
            }
        }

        // DeviceIdentDescriptionProvider returns null when the SDD path ends in none of .sdd, .jar
        // or .xml. This check stops the run before a connection is opened. Without --sdd the
        // description is uploaded only when the device is got, and the wrapper is built again then.
        if (m_sddPath != null && l_deviceDescription.getWrappedDescription() == null) {
            throw new IOException("No matching Device Description found for SDV");
        }

        Settings l_connSettings = null;
        // A settings file whose name ends in .xml is parsed as an XML configuration, and a
        // SAXException becomes an IOException; any other name is handed to createSettings from
        // DeviceTool.
        if (m_conprops.getName().endsWith(".xml")) {
            try {
                l_connSettings = XMLConfigurationProvider.settingsFromFile(m_conprops).getConnectionSettings();
            } catch (SAXException ex) {
                throw new IOException("Error reading xml configuration", ex);
            }
        } else {
            l_connSettings = createSettings();
        }

        printVerbose("Creating Device Connection");
        // The factory is given the same provider that produced the wrapper's description, so both
        // draw on the same description source.
        IConnection l_connection = new ConnectionFactory(l_descriptionProvider).createConnection(l_connSettings);

        printVerbose("Connection to Device");
        l_connection.connect();

        printVerbose("Get Device");
        IDADevice l_device = l_connection.getRootDevice();
        // Rebuilt here because the upload provider only now holds the description read from the
        // device; with --sdd the first wrapper is kept.
        if (m_sddPath == null) {
            l_deviceDescription = new DeviceDescriptionWrapper(l_descriptionProvider.getDescription(l_deviceInfo, null), m_sdvMode, l_sdvInfo);
        }
        printVerbose("Get Device Ident");

        try {
            // Reads DeviceIdent from the device and compares its Name and Version children with
            // the SDV ident by exact string equality. A mismatch always prints a warning, and it
            // stops the run with an IOException unless --ignore-ident was given.
            IDANode l_deviceIdentDevice = l_device.getVariable("DeviceIdent").read();
            if (!l_deviceInfo.getDeviceIdent().getName().equals(l_deviceIdentDevice.getChild("Name").getString())) {
                System.out.println("Warning, SDV DeviceIdent/Name doesn't match Device (Device="+l_deviceIdentDevice.getChild("Name").getString()+", SDV="+ l_deviceInfo.getDeviceIdent().getName() +")");
                if (!m_ignoreIdent) {
                    throw new IOException("Device Name differs from SDV Device Name");
                }
            }
            if (!l_deviceInfo.getDeviceIdent().getVersion().equals(l_deviceIdentDevice.getChild("Version").getString())) {
                System.out.println("Warning, SDV DeviceIdent/Version doesn't match Device (Device="+l_deviceIdentDevice.getChild("Version").getString()+", SDV="+ l_deviceInfo.getDeviceIdent().getVersion() +")");
                if (!m_ignoreIdent) {
                    throw new IOException("Device Version differs from SDV Device Version");
                }
            }
        } catch (DAException ex) {
            // Errors reading the device ident become an IOException, so main reports them with
            // exit code -1.
            throw new IOException("Error reading device ident", ex);
        }
        
        printVerbose("Starting Compare");
        FileInputStream l_sdvInStream = new FileInputStream(m_sdvPath);
        
        // The wrapper, not the raw description, is passed in, so in --sdv-mode the variable and
        // file lists the comparison gets from it are narrowed to the SDV's parameters.
        List<IZADiffResult> l_results = ZASDVUtils.compareDeviceWithSDV(
                                       l_deviceDescription
                                      ,l_device
                                      ,l_sdvInStream
                                      ,null);
        
        l_sdvInStream.close();
        
        // The device is disconnected before the diff file is written, so writing the file does not
        // keep the connection open.
        l_connection.disconnect();

        if (m_outputFilePath != null) {
            printVerbose("Writing output file");
            writeOutputFile(l_results);
        }
        
        printVerbose("Calculate differences");
        // Every result whose type is not SAME counts once. For example, two DIFFERENT_VALUE
        // results and one ACCESS_EXCEPTION give exit code 3, and a device matching the SDV gives
        // 0.
        int l_numberDiff = 0;
        for (IZADiffResult l_diffResult : l_results) {
            switch (l_diffResult.getType()) {
                case SAME:
                    break;
                default:
                    l_numberDiff++;
            }
        }
        
        printVerbose("finished");
        
        // the exit code is the number of differences
        System.exit(l_numberDiff);
    }

    /**
     * Progress messages go to standard output only with -v or --verbose.
     */
    private void printVerbose(String message) {
        if (m_verbose) {
            System.out.println(message);
        }
    }
    
    /**
     * Overwrites the file created during parsing. Each result becomes a block: an '@' line with
     * its path, then value lines, then a blank line. The value lines are '!' with the access error
     * message, '-' for the first value and '+' for the second, only the present one for
     * MISSING_IN_ONE or MISSING_IN_TWO, or two '=' lines when the values are the same.
     */
    public void writeOutputFile(List<IZADiffResult> results) throws IOException {
        PrintWriter l_print = new PrintWriter(m_outputFilePath);
        l_print.println("#Created with SDVDIFF");
        l_print.println("#"+results.size()+" Entries");
        l_print.println("#==============");
        l_print.println();
        
        // Counts the blocks written for the footer; it ends equal to results.size(), which the
        // header already prints.
        int i = 0;
        
        // Example: a DIFFERENT_VALUE result at path P with values 1 and 2 is written as "@P",
        // "-1", "+2" and an empty line.
        for (IZADiffResult l_diffResult : results) {
            l_print.println("@"+l_diffResult.getPath());
            
            switch (l_diffResult.getType()) {
                case ACCESS_EXCEPTION:
                    l_print.println("!"+l_diffResult.getException().getMessage());
                    break;
                case DIFFERENT_VALUE:
                    l_print.println("-"+l_diffResult.getDevice1Value());
                    l_print.println("+"+l_diffResult.getDevice2Value());
                    break;
                case MISSING_IN_ONE:
                    l_print.println("+"+l_diffResult.getDevice2Value());
                    break;
                case MISSING_IN_TWO:
                    l_print.println("-"+l_diffResult.getDevice1Value());
                    break;
                case SAME:
                    l_print.println("="+l_diffResult.getDevice1Value());
                    l_print.println("="+l_diffResult.getDevice2Value());
                    break;
            }
            
            l_print.println();
            
            i++;
        }

        l_print.println("#==============");
        l_print.println("#"+i+"Entries processed");
        // close flushes the PrintWriter; until then the written lines may not have reached the
        // file.
        l_print.close();
    }

    /**
     * Description source used with --sdd. It ignores both arguments of getDescription, reads
     * m_sddPath of the enclosing tool and chooses the parser by the file's ending.
     */
    private class DeviceIdentDescriptionProvider extends DescriptionProvider {

        private final IDeviceIdent m_deviceIdent;
        private final boolean m_ignoreVarMatching;

        public DeviceIdentDescriptionProvider(IDeviceIdent deviceIdent, boolean ignoreVariantMatching) {
            m_deviceIdent = deviceIdent;
            m_ignoreVarMatching = ignoreVariantMatching;
        }

        @Override
        public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {

            URL l_url = m_sddPath.toURI().toURL();

            // Endings are matched case-sensitively on the URL's path. .sdd and .jar go to the SDD
            // parser with an ident filter, and .xml goes to createFromCID. Any other ending, such
            // as .SDD, leads to the null return below.
            if (l_url.getFile().endsWith(".sdd") || l_url.getFile().endsWith(".jar")) {
                List<IDeviceDescription> l_deviceDescriptions = createFromSDD(l_url, new DeviceDescriptionFilter() {

                    @Override
                    public boolean accept(IDeviceIdent ident) {
                        // The filter accepts every description when the SDV ident's name and
                        // version are both "*", or when variant matching is ignored; otherwise
                        // only an exact name and version match passes. Example: an SDV ident A,
                        // version 1 accepts A/1 but rejects A/2.
                        if ((m_deviceIdent.getName().equals("*") && m_deviceIdent.getVersion().equals("*"))
                                || (m_ignoreVarMatching)) {
                            return true;
                        }

                        if (m_deviceIdent.getName().equals(ident.getName()) && m_deviceIdent.getVersion().equals(ident.getVersion())) {
                            return true;
                        }

                        return false;
                    }
                });
                // An empty match list is an error; among several matches the first one returned
                // wins.
                if (l_deviceDescriptions.isEmpty()) {
                    throw new IOException("No matching Device Description found for SDV1");
                }
                return l_deviceDescriptions.get(0);
            } else {
                if (l_url.getFile().endsWith(".xml")) {
                    // Takes the first description from the XML file without filtering it by the
                    // SDV ident.
                    return createFromCID(l_url, false).get(0);
                }
            }

            // Reached only for an unrecognised ending; process turns this null into "No matching
            // Device Description found for SDV".
            return null;
        }
    }

    /**
     * Device info that carries only the SDV's ident. Every other query answers null, false or 0,
     * except getAddressingMode, which answers BY_INDEX, so no optional feature is reported as
     * supported.
     */
    private class DeviceInfo implements IDeviceInfo {
        private final IDeviceIdent m_deviceIdent;

        public DeviceInfo(IDeviceIdent deviceIdent) {
            m_deviceIdent = deviceIdent;
        }

        @Override
        public IDeviceIdent getDeviceIdent() {
            return m_deviceIdent;
        }

        @Override
        public String getLocationName() {
            return null;
        }

        @Override
        public String getSerialNumber() {
            return null;
        }

        @Override
        public IDANode getSopasVersion() {
            return null;
        }

        @Override
        public String getFirmwareVersion() {
            return null;
        }

        @Override
        public List<Integer> getHubAddress() {
            return null;
        }

        @Override
        public List<Integer> getSubDevices() {
            return null;
        }

        @Override
        public IFirmwareDownloadIdent getFirmwareDownloadIdent() {
            return null;
        }

        @Override
        public boolean hasCidUploadSupport() {
            return false;
        }

        @Override
        public boolean hasShortCidUploadSupport() {
            return false;
        }

        @Override
        public boolean hasPmdUploadSupport() {
            return false;
        }

        @Override
        public SegmentSize getSegmentSize() {
            return null;
        }

        @Override
        public boolean hasEventPollingSupport() {
            return false;
        }

        @Override
        public boolean hasProcIndexSupport() {
            return false;
        }

        @Override
        public boolean hasCidChecksumSupport() {
            return false;
        }

        @Override
        public boolean hasCheckPasswordMethodSupport() {
            return false;
        }

        @Override
        public HubFunctionality getHubFunctionality() {
            return null;
        }

        @Override
        public boolean hasSDDUploadSupport() {
            return false;
        }

        @Override
        public boolean hasSSDUploadSupport() {
            return false;
        }

        @Override
        public boolean hasSimultaneousMethodsSupport() {
            return false;
        }

        @Override
        public boolean hasHashValueSupport() {
            return false;
        }

        @Override
        public long getAdditionalTimeout() {
            return 0;
        }

        @Override
        public boolean hasBulkTransferSupport() {
            return false;
        }

        @Override
        public boolean isSystem() {
            return false;
        }

        @Override
        public boolean isCola2DeviceInfo() {
            return false;
        }

        @Override
        public ICola2DeviceInfo toCola2DeviceInfo() {
            return null;
        }

        @Override
        public boolean isIOLinkDeviceInfo() {
            return false;
        }

        @Override
        public IIOLinkDeviceInfo toIOLinkDeviceInfo() {
            return null;
        }
        
        @Override
        public AddressingMode getAddressingMode() {
            return AddressingMode.BY_INDEX;
        }
        
        @Override
        public boolean isTalrevia() {
            return false;
        }
        
        @Override
        public TalreviaDeviceInfo toTalreviaDeviceInfo() {
            return null;
        }
        
        @Override
        public boolean isHttpDeviceInfo() {
            return false;
        }
        
        @Override
        public IHttpDeviceInfo toHttpDeviceInfo() {
            return null;
        }
    }

    /**
     * Prints the same help text as --help, to standard output.
     */
    public void printUsage() {
        System.out.println(DeviceSDVDiff.HELP);
    }

    /**
     * Wraps a description so that, with --sdv-mode, listVariables and listFiles return only names
     * also found in the SDV's parameter list, in the description's order. Lookups by name and all
     * other lists pass straight through, so a variable that was filtered out can still be fetched
     * with getVariable.
     */
    private class DeviceDescriptionWrapper implements IDeviceDescription {

        private final IDeviceDescription m_devDescription;
        private final List<String> m_sdvParameter;
        private final boolean m_mode;

        public DeviceDescriptionWrapper(IDeviceDescription deviceDescription
                , boolean sdvMode
                , ZASDVUtils.SDVInformation sdvInformation) {
            m_devDescription = deviceDescription;
            m_mode = sdvMode;
            // The parameter list is read once here; in --sdv-mode each listed name is looked up in
            // it with List.contains, a linear search per name.
            m_sdvParameter = sdvInformation.getAvailableParameter();
        }

        /**
         * Returned as Object only for the null check in process. Every other method here
         * dereferences the wrapped description and so needs it to be non-null.
         */
        public Object getWrappedDescription() {
            return m_devDescription;
        }

        @Override
        public IDeviceIdent getDeviceIdent() {
            return m_devDescription.getDeviceIdent();
        }

        @Override
        public IVariableType getVariable(String name) {
            return m_devDescription.getVariable(name);
        }

        @Override
        public Collection<String> listVariables() {
            // Example: description variables [A, B, C] and SDV parameters [C, A] give [A, C] in
            // --sdv-mode and [A, B, C] otherwise. A new list is built on each call.
            if (m_mode) {
                List<String> l_parameter = new ArrayList<String>();
                for (String l_param : m_devDescription.listVariables()) {
                    if (m_sdvParameter.contains(l_param)) {
                        l_parameter.add(l_param);
                    }
                }
                return l_parameter;
            }
            return m_devDescription.listVariables();
        }

        @Override
        public IFileType getFile(String name) {
            return m_devDescription.getFile(name);
        }

        @Override
        public Collection<String> listFiles() {
            // Files are filtered against the same SDV parameter list as variables.
            if (m_mode) {
                List<String> l_parameter = new ArrayList<String>();
                for (String l_param : m_devDescription.listFiles()) {
                    if (m_sdvParameter.contains(l_param)) {
                        l_parameter.add(l_param);
                    }
                }
                return l_parameter;
            }
            return m_devDescription.listFiles();
        }

        @Override
        public IMethodInType getMethod(String name) {
            return m_devDescription.getMethod(name);
        }

        /**
         * Methods, events and conditions are never filtered, even in --sdv-mode.
         */
        @Override
        public Collection<String> listMethods() {
            return m_devDescription.listMethods();
        }

        @Override
        public IEventOutType getEvent(String name) {
            return m_devDescription.getEvent(name);
        }

        @Override
        public Collection<String> listEvents() {
            return m_devDescription.listEvents();
        }

        @Override
        public ConditionDescription getCondition(String name) {
            return m_devDescription.getCondition(name);
        }

        @Override
        public Collection<String> listConditions() {
            return m_devDescription.listConditions();
        }

        @Override
        public IUserLevelDefinition getUserLevelDefinition() {
            return m_devDescription.getUserLevelDefinition();
        }

        @Override
        public IUserLevelDefinition getUserLevelDefinition(LoginProcedure preferredLoginProcedure) {
            return m_devDescription.getUserLevelDefinition(preferredLoginProcedure);
        }

        @Override
        public IVariantFilter getVariantFilter() {
            return m_devDescription.getVariantFilter();
        }
    }
}
