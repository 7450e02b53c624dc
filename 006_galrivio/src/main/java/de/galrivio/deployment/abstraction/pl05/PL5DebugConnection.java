/*
 * Implements `Connection` without any device. sopas queries are answered from a fixed key/value
 * set, config values are kept in a map, and transferred bytes are written to temporary files in
 * the user's home directory. `startLoader` opens the first file and `transferData` appends to it
 * while computing a percentage from `PROGRAM_MEMORY_SIZE`. `storeData` counts the status up to 100
 * on a background thread, and `finish` closes the file and opens the next one when its id is
 * positive. The sleep time slows both transfers and that count.
 */
package de.galrivio.deployment.abstraction.pl05;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Connection;
import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Status;
import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class PL5DebugConnection implements Connection {

    // key value
    public static final String[][] MOCKSET = { { "DItype", "MOCK100" }, { "FIFSLVer", "1.00" },
            { "FirmwareVersion", "V1.00" }, { "DeviceIdent", "MOCK100" }, { "FDSignature", "Standard" },
            { "GetAccessMode", "4" } };
    /**
     * Alternative answer set for the two-argument constructor, read by `executeCommand`.
     */
    public static final String[][] CLVSET = { { "DItype", "CLV620-0" }, { "FIFSLVer", "V 1.02" },
            { "FirmwareVersion", "V3.10" }, { "DeviceIdent", "CLV620" }, { "FDSignature", "Standard" },
            { "GetAccessMode", "4" } };

    private String _password = "";
    private String _user = "";
    private boolean _connected = false;
    private HashMap<String, String> _configMap = new HashMap<>();
    private HashMap<String, String> _sopasMap = new HashMap<>();
    /**
     * Bytes written since the last `startLoader` or `finish`; the basis of the progress
     * percentage.
     */
    private int _transfered = 0;
    private int _maxsize;
    private boolean _base64Coded;
    /**
     * Progress in percent, written by `transferData` and by the `storeData` thread and read by
     * `getStatus`.
     */
    private int _status;
    private int _sleepTime = 0;
    /**
     * Number used in the temp file name; `startLoader` resets it to 1 and each `finish` increments
     * it.
     */
    private int _id = 1;
    private OutputStream _stream = null;

    public PL5DebugConnection() {
        this(MOCKSET, 0);
    }

    /**
     * Pairs are put in order, so a repeated key keeps its last value.
     */
    public PL5DebugConnection(String[][] set, int sleepTime) {
        _sleepTime = sleepTime;
        for (String[] pair : set) {
            _sopasMap.put(pair[0], pair[1]);
        }
    }

    public boolean disconnect() {
        _connected = false;
        return _connected;
    }

    @Override
    public boolean disconnect(boolean withSopas) {
        return disconnect();
    }

    @Override
    public boolean startLoader(Session mode) {
        _transfered = 0;
        _id = 1;
        System.out.println("start loader");
        createTempStream();
        return true;
    }

    private void createTempStream() {
        try {
            // `createTempFile` inserts a random part between prefix and suffix, for example
            // `debugPL4(1)…dat`. On failure the trace is printed and `_stream` keeps its previous
            // value.
            Path tempFile = Files.createTempFile(Paths.get(System.getProperty("user.home")), "debugPL4(" + _id + ")",
                    ".dat");
            System.out.println("targetPath = " + tempFile.toString());
            _stream = Files.newOutputStream(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean setConfig(int id, String key, String value) {
        System.out.println("set config " + id + " " + key + "=" + value);
        _configMap.put(key, value);
        if ("PROGRAM_MEMORY_SIZE".equals(key)) {
            // `parseInt` throws `NumberFormatException` if the value is not a whole number.
            _maxsize = Integer.parseInt(value);
        }
        if ("DATA_TYPE".equals(key)) {
            // `DATA_TYPE`="FILE" sets the flag. Both branches of the factor in `transferData` are
            // 1, so the flag does not change the percentage.
            _base64Coded = value.equals("FILE");
        }
        return true;
    }

    @Override
    public boolean transferData(Datagram datagram) {
        _transfered += datagram.getLength();
        try {
            Thread.sleep(_sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            _stream.write(datagram.getData(), 0, datagram.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Multiplying by `100L` keeps the product in long range. For example, 1024 bytes sent
        // against a size of 2048 gives 1024*100/2048 = 50. An unset or zero size gives 0.
        _status = _maxsize > 0 ? (int) (_transfered * 100L / (_maxsize * (_base64Coded ? 1 : 1))) : 0;
        return true;
    }

    @Override
    public boolean storeData(int id) {
        // Returns at once while a thread raises the status by 1 every `_sleepTime` milliseconds,
        // so `getStatus` shows progress from 0 to 100.
        Thread thread = new Thread() {
            @Override
            public void run() {
                _status = 0;
                while (_status < 100) {
                    try {
                        Thread.sleep(_sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    _status++;
                }
                _status = 100;
            }
        };
        thread.start();
        return true;
    }

    @Override
    public Status getStatus(int id) {
        return new Status(_status);
    }

    @Override
    public boolean abort(int id) {
        return true;
    }

    @Override
    public boolean finish(int id) {
        // Closes the current file, then opens a new one for positive ids only, so after
        // `finish(0)` no stream is open.
        _transfered = 0;
        try {
            _stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _id++;
        if (id > 0) {
            createTempStream();
        }
        return true;
    }

    @Override
    public boolean finishLoader() {
        try {
            _stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean reboot(RebootMode mode) {
        return true;
    }

    @Override
    public boolean writeLog(String text) {
        System.out.println("PL LOG " + text);
        // Prints the text but always reports failure.
        return false;
    }

    @Override
    public String executeCommand(Command cmd) {
        String res = null;
        // Two query forms: an empty group with command "sopas" and the key in the "name" argument,
        // or group "sopas" with the key as the command name. An unknown key yields "".
        if (cmd.getCommandGroup().isEmpty() && "sopas".equals(cmd.getCommandName())) {
            res = _sopasMap.get(cmd.getArgument("name"));
        } else if ("sopas".equals(cmd.getCommandGroup())) {
            res = _sopasMap.get(cmd.getCommandName());
        }
        return res == null ? "" : res;
    }

    @Override
    public boolean isBootstrapDevice() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return _connected;
    }

    @Override
    public int getTransferSize() {
        return 1024;
    }

    @Override
    public boolean login() {
        // the password itself is never printed
        System.out.println("Login is:" + _user + " Password:" + (_password.isEmpty() ? "" : "****"));
        return true;
    }

    @Override
    public void setIdentification(String user, String password) {
        _user = user;
        _password = password;
    }

    @Override
    public boolean hasIdentification() {
        // Both user and password must be non-empty.
        if (!_user.isEmpty() && !_password.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The timeout is ignored; only `_sleepTime` controls delays here.
     */
    @Override
    public void setTimeout(int timeoutinMS) {
    }

    @Override
    public int getDefaultRebootTime() {
        return 1000;
    }

    @Override
    public boolean connect(SettingsScope settings) {
        // Every connect succeeds, and the settings are only printed.
        System.out.println("Connect " + ConnectionSettingsAccessor.with(settings).toString());
        _connected = true;
        return _connected;
    }

    @Override
    public boolean configure(Session session, boolean first) {
        return true;
    }
}
