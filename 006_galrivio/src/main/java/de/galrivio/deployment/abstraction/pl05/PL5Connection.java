/*
 * Runs a firmware download on a SOPAS device by calling named device methods through the inherited
 * `device`. `connect` reads `DeviceIdent` to decide whether the device is in bootstrap mode.
 * `startLoader` then obtains a handle, or uses 0 in bootstrap mode. `setConfig`, `transferData`,
 * `storeData`, `getStatus`, `finish`, `abort` and `writeLog` pass that handle to the matching
 * device method, and all but `writeLog` also pass a device id. Negative device results are looked
 * up in `ErrorDescriptionMap`, kept as the last error text and logged. Commands in the "file"
 * group go to `SOPASFileAccess`, and all other commands go to the superclass.
 */
package de.galrivio.deployment.abstraction.pl05;

import de.galrivio.deployment.abstraction.SOPASConnection;
import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Connection;
import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Status;
import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.tools.Gen;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PL5Connection extends SOPASConnection {
    static final Logger LOG = Logger.getLogger(PL5Connection.class.getName());
    
    /**
     * Bit flags for the `Start2ndStageLoader` `Parameter`: when `appspace` is "true" the value
     * sent is `NORMAL | NO_RUNLEVELCHANGE` = 3, otherwise 0.
     */
    private static final int NORMAL = 1;
    private static final int NO_RUNLEVELCHANGE = 2;
    
    /**
     * Handle from `Start2ndStageLoader`, sent with every later download call. It is 0 in bootstrap
     * mode and keeps a negative value if the loader start failed.
     */
    private int _handle;
    /**
     * Set only by `detectDeviceModus`, so it reflects the last successful connect. `startLoader`
     * and `setConfig` change their behaviour on it.
     */
    boolean _bootsTrap;
    private String _lastErrorText = "";
    /**
     * One instance reused by every `getStatus` call, so callers holding an earlier result see it
     * change.
     */
    private Status _status = new Status(0);
    
    
    /**
     * Only negative codes count as errors; zero and positive results leave `_lastErrorText` as it
     * was.
     */
    private void tryDeviceError(int err) {
        if (err < 0) {
            _lastErrorText = ErrorDescriptionMap.getMessageForDeviceError(err);
            LOG.log(Level.SEVERE, _lastErrorText, "DEVERROR");
        }
    }

    @Override
    public boolean configure(Session session, boolean first) {
        return true;
    }

    @Override
    public boolean connect(SettingsScope settings) {
        // The `&&` means `detectDeviceModus` runs only after the base connect succeeds. A device
        // whose name cannot be read fails the connect.
        return super.connect(settings) && detectDeviceModus();
    }

    @Override
    public boolean login() {
        // The result comes only from the base login. If exclusive access cannot be obtained, the
        // trace is printed but the login still counts as successful.
        boolean res = super.login();
        try {
            device.obtainExclusiveAccess();
        } catch (DAException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * If reading `DeviceIdent` throws, `version` and `sDev` stay empty, so bootstrap mode is
     * cleared and the method returns false. When not connected, `_bootsTrap` keeps its previous
     * value.
     */
    private boolean detectDeviceModus() {
        String sDev = "";
        if (isConnected()) {
            String version = "";
            IDANode node;
            try {
                node = device.getVariable("DeviceIdent").read();
                version = node.getChild("Version").getString();
                sDev = node.getChild("Name").getString();
            } catch (DAInvalidTypeException e) {
                e.printStackTrace();
            } catch (DAException e) {
                e.printStackTrace();
            }

            // The match ignores case, so "No Program" also selects bootstrap mode.
            _bootsTrap = version.equalsIgnoreCase("no program");
            LOG.info("detect :" + version);
        }
        return !sDev.isEmpty();
    }

    @Override
    public int getTransferSize() {
        // Returns 0 when not connected, when the variable does not exist, or when reading it
        // fails.
        Long transferSize = 0L;
        if (isConnected()) {
            try {
                // A one-second timeout applies to this single read and is reset to the default
                // afterwards.
                setManagedTimeout(1000);
                IDAVariable var = device.getVariable("ProgramDataTransferSize");
                if (var != null) {
                    IDANode node;
                    node = var.read();
                    transferSize = (Long) node.getNumber();
                }
            } catch (DAInvalidTypeException e) {
                transferSize = 0L;
            } catch (DAException e) {
                transferSize = 0L;
            }
            setManagedTimeout();
        }
        return transferSize.intValue();
    }

    @Override
    public boolean startLoader(Session session) {
        // For example, `appspace`="TRUE" gives mode 3 and any other value gives 0.
        int mode = session.getGeneralConfig("appspace").equalsIgnoreCase("true") ? 
                NORMAL | NO_RUNLEVELCHANGE : 0;

        boolean res = false;
        // A device already in bootstrap mode needs no second-stage loader, so the handle is fixed
        // at 0 and the start counts as successful.
        if (isBootstrapDevice()) {
            _handle = 0;
            res = true;
        }
        else {
            LOG.info("Start2ndStageLoader");
            setManagedTimeout(30000);
            IDAMethod methode = device.getMethod("Start2ndStageLoader");
            IDANode args = methode.createArgs();
            IDANode returnsVal = null;
            
            try {
                args.getChild("Parameter").setNumber(new Integer(mode));
                returnsVal = methode.invoke(args);
                _handle = returnsVal.getChild("Handle").getNumber().intValue();
                // A negative handle is an error code from the device; it is both the failure
                // signal and the key for the logged message.
                res = _handle >= 0;
                tryDeviceError(_handle);
            } catch (DAException e) {
                e.printStackTrace();
            }
            setManagedTimeout();
        }
        return res;
    }

    @Override
    public Object executeCommand(Command cmd) {
        if ("file".equals(cmd.getCommandGroup())) {
            return SOPASFileAccess.execute(cmd, device);
        } else {
            return super.executeCommand(cmd);
        }
    }

    @Override
    public boolean setConfig(int id, String key, String value) {
        // In bootstrap mode only these three keys reach the device, and every other key reports
        // success without any device call.
        if (isBootstrapDevice() && !(key.equals("ADDRESS_RANGE") 
                || key.equals("TARGET_FFS_FILENAME")
                || key.equals("IGNORE_FILECHECK"))) {
            //Bootstrap devices ignore all other configuration keys.
            return true;
        }
        boolean ret = true;
        LOG.info("ProgramConfigData:" + id + " " + key + "=" + value);
        // Config calls allow up to 60 seconds.
        setManagedTimeout(60000);
        IDAMethod methode = device.getMethod("ProgramConfigData");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        try {
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(id));
            args.getChild("Identifier").setString(key);
            args.getChild("Data").setString(value);
            returnsVal = methode.invoke(args);
            int result = returnsVal.getChild("Result").getNumber().intValue();
            // Only 0 is success; a positive result also returns false but is not logged, since
            // `tryDeviceError` ignores values of 0 and above.
            ret = result == 0;
            tryDeviceError(result);
        } catch (DAException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean transferData(Datagram datagram) {
        int ret = 0;
        LOG.info("ProgramData len: " + datagram.getLength());
        IDAMethod methode = device.getMethod("ProgramData");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        try {
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(datagram.getId()));
            args.getChild("BlockSize").setNumber(new Integer(datagram.getLength()));
            // The bytes become a String in the charset the argument is sent in, so each byte goes out
            // as it was. Only the first getLength() bytes of the buffer are used.
            args.getChild("Data").setString(new String(datagram.getData(), 0, datagram.getLength(), args.getChild("Data").getStringAttributes().getCharset()));
            returnsVal = methode.invoke(args);
            ret = returnsVal.getChild("Result").getNumber().intValue();
            tryDeviceError(ret);
        } catch (DAException e) {
            e.printStackTrace();
            // A failed call is turned into a negative code so that `tryDeviceError` logs a message
            // from the same map as device-reported errors.
            ret = -150;
            LOG.severe("DAException:" + e.getMessage());
            tryDeviceError(ret);
        }
        return ret == 0;
    }
    
    @Override
    public boolean storeData(int id) {
        LOG.info("execute download");
        // Writing the transferred image can take long, so up to two minutes are allowed before the
        // default timeout is restored.
        setManagedTimeout(120000);
        
        boolean result = false;
        
        IDAMethod methode = device.getMethod("ExecuteDownload");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        
        try{
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(id));
            returnsVal = methode.invoke(args);
            int ret = returnsVal.getChild("Result").getNumber().intValue();
            tryDeviceError(ret);
            result = ret == 0;
        } catch (DAException e) {
            e.printStackTrace();
        }
        setManagedTimeout();
        return result;
    }

    
    @Override
    public Status getStatus(int id) {
        // The flag is preset to -1 so that a failed call returns a negative status. For example,
        // if the call throws, callers see -1; if the device answers 42, they see 42.
        _status.setFlag(-1);
        setManagedTimeout(30000);
        
        IDAMethod methode = device.getMethod("StatusDownload");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        try {
            LOG.info("StatusDownload");
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(id));
            returnsVal = methode.invoke(args);
            _status.setFlag(returnsVal.getChild("Status").getNumber().intValue());
            tryDeviceError(_status.getFlag());
        } catch (DAException e) {
            e.printStackTrace();
        }
        setManagedTimeout();
        return _status;
    }

    @Override
    public boolean abort(int id) {
        LOG.info("abort download");
        boolean result = false;
        
        // Unlike the other download calls, abort keeps the current timeout.
        IDAMethod methode = device.getMethod("AbortDownload");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        
        try {
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(id));
            returnsVal = methode.invoke(args);
            int ret = returnsVal.getChild("Result").getNumber().intValue();
            tryDeviceError(ret);
            result = ret == 0;
        } catch (DAException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean finish(int id) {
        LOG.info("finish download " + id);
        // Finishing is given two minutes, the same as `storeData`.
        super.setManagedTimeout(120000);
        boolean result = false;
        IDAMethod methode = device.getMethod("FinishDownload");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        
        try {
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("Device").setNumber(new Integer(id));
            returnsVal = methode.invoke(args);
            int ret = returnsVal.getChild("Result").getNumber().intValue();
            tryDeviceError(ret);
            result = ret == 0;
        } catch (DAException e) {
            e.printStackTrace();
        }
        super.setManagedTimeout();
        return result;
    }

    @Override
    public boolean finishLoader() {
        // Ending the loader is a finish for device id 0 with the current handle.
        return finish(0);
    }

    @Override
    public boolean reboot(RebootMode mode) {
        // The mode is not used: every reboot is a soft reset of processor 0. Success means only
        // that the call did not throw, because any returned value is not read.
        boolean res = true;
        LOG.info("Reboot");
        IDAMethod methode = device.getMethod("mSCsoftreset");
        IDANode args = methode.createArgs();
        try {
            args.getChild("ProcessorNbr").setNumber(new Integer(0));
            methode.invoke(args);
        } catch (DAException e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean writeLog(String text) {
        boolean ret = true;
        // The log text goes to the device together with the loader handle, so it belongs after
        // `startLoader`.
        IDAMethod methode = device.getMethod("LogWrite");
        IDANode args = methode.createArgs();
        IDANode returnsVal = null;
        try {
            args.getChild("Handle").setNumber(new Integer(_handle));
            args.getChild("LogData").setString(text);
            returnsVal = methode.invoke(args);
            int result = returnsVal.getChild("Result").getNumber().intValue();
            ret = result == 0;
            tryDeviceError(result);
        } catch (DAException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean isBootstrapDevice() {
        return _bootsTrap;
    }
    
    //For Test
    public static void main(String[] args) {
        // Manual check: connects to a local address, runs the file group's "count" command on a
        // path with `filesonly` false, prints the result and disconnects.
        Connection connection = new PL5Connection();
        SettingsScope settings = CommunicationSettingsBuilder.createFromString("127.0.0.1");
        connection.connect(settings);
        Command c = Command.BuildMethode("file", "count", Gen.args("path", "file:///h:/Testing").and("filesonly", false).get());
        String res = connection.executeCommand(c).toString();
        
        System.out.println(res);
        
        connection.disconnect(true);
        
    }

    @Override
    public int getDefaultRebootTime() {
        // Fixed value handed to callers of `getDefaultRebootTime`, larger than the debug
        // connection's 1000.
        return 15000;
    }
}
