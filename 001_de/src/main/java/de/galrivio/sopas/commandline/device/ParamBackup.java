/*
 * Reads the parameters of one connected device and writes them into a new backup file, through a
 * DeviceDocument and DeviceWriter by default or through an ISpcWriter when -sopas is given. The
 * constructor parses the arguments into fields shared with DeviceTool and ends the JVM with a
 * negative code for missing or bad options. process runs the superclass step, logs in at service
 * level, runs one writer, disconnects and reports. Parameters that could not be read come back as
 * a name-to-reason map, and a non-empty map sets the exit code to its size.
 */
package de.galrivio.sopas.commandline.device;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceWriter;
import de.galrivio.sopas.zero.apiimpl.spc.SpcAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Program that creates a backup of the parameters of a 
 * SICK device into a SDV- or SOPAS-file.
 *
 */
public class ParamBackup extends DeviceTool {

  private static final Logger LOG = Logger.getLogger(ParamBackup.class.getName());
  /**
   * Printed by -? or -help; the listed codes match the System.exit values used in this class, with
   * -12 coming from the catch-all in main.
   */
  private static final String HELP_INFO =
      "Usage: ParamBackup -s <sdd-file> -c <XML-connection-settings-file> -b <sdv-file>\n"//$NON-NLS-1$
          + "more options:\n" + "  -version\t\tprint version info\n" //$NON-NLS-1$
          + "  -ignoreIdent\t\tignores the ident for sdd matching (esp. for IOLink devices)\n" //$NON-NLS-1$
          + "  -h\t<hubaddress> If given, the HubAddress will be used for communication\n" //$NON-NLS-1$
          + "  -sopas\t\tuse SOPAS file\n" //$NON-NLS-1$
          + "  -? -help\t\tprint this help message\n" //$NON-NLS-1$
          + "\nmeaning of Return-Values:\n"
          + "0=success\nnegative=Error Codes:\n" + "  -1  = SDD-file does not exist at specified location.\n" //$NON-NLS-1$
          + "  -2  = XML-connection-settings-file does not exist at specified location.\n" //$NON-NLS-1$
          + "  -3  = Backup file does already exist at given location.\n" //$NON-NLS-1$
          + "  -4  = Backup file not given. Please use -b option.\n" //$NON-NLS-1$
          + "  -5  = XML-connection-settings-file not given. Please use -c option.\n" //$NON-NLS-1$
          + "  -9  = Could not connect to device.\n" //$NON-NLS-1$
          + "  -12 = Parameter-Backup could not be created.\n" //$NON-NLS-1$
          + "  -15 = Cannot load XML-connection-settings-file.\n" //$NON-NLS-1$
          + "  -16 = SDD-file and sensor do not match.\n" //$NON-NLS-1$
          + "  -17 = Device has not been properly disconnected.\n"; //$NON-NLS-1$

  /**
   * Set only by -sopas; true selects processSopasFile in process and the matching success message
   * in printResult, false (the default) selects the SDV path.
   */
  private boolean m_sopas;

  /**
   * Invokes ParamBackup with exit codes.
   *
   */
  public static void main(String[] args) {

    // An ExitException carries its own status to the exit code, and any other exception becomes
    // -12; the System.exit calls made inside the methods end the JVM directly and never reach
    // these handlers.
    try {
      ParamBackup l_pb = new ParamBackup(args);
      l_pb.process();
    } catch (ExitException e) {
      System.exit(e.m_status);
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Parameter-Backup could not be created due to: " + e.getMessage() + ". Return with code '-12'."); //$NON-NLS-1$ //$NON-NLS-2$
      System.exit(-12);
    }

  }

  /**
   * Constructor for ParamBackup.
   * 
   * @param  args   commandline arguments for ParamBackup.
   */
  public ParamBackup(String[] args) {
    // Parsing runs here, so with no -b or no -c the JVM exits before the object is ever used.
    validateCmdOpts(args);
  }

  /**
   * Hands the single device to the writer, which collects read failures into l_conflicts, and
   * converts each conflict into an entry keyed by item name; if two conflicts share a name, the
   * later cause replaces the earlier one.
   */
  private Map<String, String> processSopasFile() throws Exception {

    ISpcWriter l_spcWriter =
        new SpcAccess().createSpcWriter(m_bak, "SOPAS Command Line Tools [4.0.0]"); //$NON-NLS-1$
    List<ISpcReadingConflict> l_conflicts = new ArrayList<ISpcReadingConflict>();
    SpcProgressListener l_progressListener = new SpcProgressListener() {

      @Override
      public void progess(IDADevice device, IDACidItem variable, int numRead, int numTotal) {
         // Adding one to both counts avoids a division by zero when numTotal is 0; e.g. numRead 4
         // and numTotal 9 give 5*100/10 = 50%, and integer division truncates the result.
         LOG.info("Backup for " + device.toString() + " finished " + (numRead + 1) * 100 / (numTotal + 1) + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    };
    SpcCancelCallback l_cancelCallback = new SpcCancelCallback() {

      @Override
      public boolean isCancelled() {
        // Always returns false, so a backup is never stopped partway.
        return false;
      }
    };
    l_spcWriter.addDevice(this.m_device, this.m_deviceDescription, l_conflicts,
        l_progressListener, l_cancelCallback);
    l_spcWriter.close();
    Map<String, String> l_map = new HashMap<String, String>();
    for (ISpcReadingConflict l_iSpcReadingConflict : l_conflicts) {
      l_map.put(l_iSpcReadingConflict.getItemName(),
          "Deserialisation went wrong: " + l_iSpcReadingConflict.getConflictCause()); //$NON-NLS-1$
    }
    return l_map;
  }

  @Override
  public void process() throws Exception {

    try {
      // An IOException from the superclass step is reported as a failed connection with exit code
      // -9.
      super.process();
    } catch (IOException e) {
      LOG.log(Level.SEVERE, "Could not connect to device. Return with code '-9'. Detailed reason: " + e.getMessage()); //$NON-NLS-1$
      System.exit(-9);
    }
    // Login happens before either writer reads from the device.
    m_device.login(DAUserLevel.SERVICE, "service");
    // Both branches below replace this empty map, so it is only a starting value.
    Map<String, String> l_map = Collections.<String, String> emptyMap();
    if (m_sopas) {
      l_map = processSopasFile();
    } else {
      l_map = processSDVFile();
    }
    // Disconnect must come before printResult, because printResult can call System.exit with the
    // failure count and nothing after it would run.
    disconnectDevice();
    printResult(l_map);

  }

  private Map<String, String> processSDVFile() throws DAException, FileNotFoundException,
      IOException, CryptException {

    DeviceDocument l_document = new DeviceDocument(null);
    DeviceWriter l_writer = new DeviceWriter(l_document, m_deviceDescription);
    // The whole device is read into the in-memory document first; the output file is only created
    // afterwards, so an exception here leaves no file at m_bak.
    l_writer.writeDevice(this.m_device, null);
    OutputStream l_out = new FileOutputStream(m_bak);
    l_document.writeToStream(l_out);
    l_out.close();
    // The writer's invalid parameters, keyed by name, become the failure map used by printResult.
    return l_writer.getInvalidParameters();
  }

  private void printResult(Map<String, String> map) {

    // A non-empty map still means the file was written; the exit code is the count, e.g. three
    // unreadable parameters give exit code 3. An empty map returns normally, so main ends with 0.
    if (!map.isEmpty()) {
      LOG.log(Level.INFO, "Successfully created a backup of the device into the file " + m_bak.getAbsolutePath() + " except following parameters:"); //$NON-NLS-1$ //$NON-NLS-2$

      for (Map.Entry<String, String> l_entry : map.entrySet()) {
        LOG.log(Level.INFO, l_entry.getKey() + "=" + l_entry.getValue()); //$NON-NLS-1$
      }
      int l_num = map.size();
      LOG.log(Level.SEVERE, "Following return code indicates the number of parameters that could not be read. Return with code '" + l_num + "'."); //$NON-NLS-1$ //$NON-NLS-2$
      System.exit(map.size());
    } else {
      if (m_sopas) {
        LOG.log(Level.INFO, "SOPAS file successfully written to " + m_bak.getAbsolutePath()); //$NON-NLS-1$
        return;
      }
      LOG.log(Level.INFO, "SDV file successfully written to " + m_bak.getAbsolutePath()); //$NON-NLS-1$
    }

  }

  /**
   * One pass over the arguments: -s, -c, -b and -h set l_cmdMode so that the next argument is
   * taken as their value.
   */
  private void validateCmdOpts(String args[]) {

    CmdlineOption l_cmdMode = CmdlineOption.NOOPTION;
    for (String s : args) {
      // search for filepath
      if (l_cmdMode == CmdlineOption.SDDFILE) {
        // A path that does not exist on disk is looked up as a class resource; a name without a
        // leading slash resolves relative to the package of ParamBackup.
        m_deviceDescriptionFile = new File(s);
        if (!m_deviceDescriptionFile.exists()) {
          URL l_url = ParamBackup.class.getResource(s);
          if (l_url != null) {
            m_deviceDescriptionFile = new File(l_url.getFile());
          } else {
            LOG.log(Level.SEVERE, "SDD-file does not exist at specified location: " + s + ". Return with code '-1'."); //$NON-NLS-1$ //$NON-NLS-2$
            System.exit(-1);
          }
        }
      } else if (l_cmdMode == CmdlineOption.CONNECTIONPROPERTIESFILE) {
        m_conprops = new File(s);
        if (!m_conprops.exists()) {
          URL l_url = ParamBackup.class.getResource(s);
          if (l_url != null) {
            m_conprops = new File(l_url.getFile());
          } else {
            LOG.log(Level.SEVERE, "XML-connection-settings-file does not exist at specified location: " + s + ". Return with code '-2'."); //$NON-NLS-1$ //$NON-NLS-2$
            System.exit(-2);
          }
        }
      } else if (l_cmdMode == CmdlineOption.BACKUPFILE) {
        // The backup file must not exist yet; an existing file is never overwritten and ends the
        // run with -3.
        m_bak = new File(s);
        if (m_bak.exists()) {
          LOG.log(Level.SEVERE, "Backfile does already exist at given location: " + s + ". Return with code '-3'."); //$NON-NLS-1$ //$NON-NLS-2$
          System.exit(-3);
        }
      } else if (l_cmdMode == CmdlineOption.HUBADRESS) {
        try {
          // Any Throwable thrown while parsing the hub address ends the run instead of going on
          // without it.
          m_hubAddress = HubAddress.deserialize(s);
        } catch (Throwable e) {
          LOG.log(Level.SEVERE, "Cannot parse hubadress: " + s + ". Return with code '-4'."); //$NON-NLS-1$ //$NON-NLS-2$
          System.exit(-3);
        }
      }
      // Reset after each argument, so a value is used only once; the same token is then still
      // compared against the flags below.
      l_cmdMode = CmdlineOption.NOOPTION;

      // cmd options
      if ("-?".equals(s) || "-help".equals(s)) { //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println(HELP_INFO);
        System.exit(0);
      } else if ("-version".equals(s)) { //$NON-NLS-1$
        System.out.println("ParamBackup 4.0.0"); //$NON-NLS-1$
        System.exit(0);
      } else if ("-sopas".equals(s)) { //$NON-NLS-1$
        m_sopas = true;
      } else if ("-ignoreIdent".equals(s) || "--ignore-ident".equals(s)) { //$NON-NLS-1$ //$NON-NLS-2$
        m_ignoreIdent = true;
      } else if ("-s".equals(s)) { //$NON-NLS-1$
        l_cmdMode = CmdlineOption.SDDFILE;
      } else if ("-c".equals(s)) { //$NON-NLS-1$
        l_cmdMode = CmdlineOption.CONNECTIONPROPERTIESFILE;
      } else if ("-b".equals(s)) { //$NON-NLS-1$
        l_cmdMode = CmdlineOption.BACKUPFILE;
      } else if ("-h".equals(s)) { //$NON-NLS-1$
        l_cmdMode = CmdlineOption.HUBADRESS;
      }
    }
    // if mandatory argument is missing
    if (m_bak == null) {
      LOG.log(Level.SEVERE, "Backup file not given. Please use -b option. Return with code '-4'."); //$NON-NLS-1$
      System.exit(-4);
    } else if (m_conprops == null) {
      LOG.log(Level.SEVERE, "XML-connection-settings-file not given. Please use -c option. Return with code '-5'."); //$NON-NLS-1$
      System.exit(-5);
    }

  }

}
