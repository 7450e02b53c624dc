/*
 * Simulates a device connection in memory. Sopas queries are answered from a fixed name-to-value
 * table, and configuration keys are recorded. Transfer and store progress become a percentage that
 * getStatus reports. transferData and setConfig share the byte counter and the memory size that
 * drive this percentage. storeData starts a background thread that counts the same status field up
 * to 100. An optional sleep per step slows transfers and stores down so that progress is visible.
 */
package de.galrivio.deployment.broker;

import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;

import java.util.HashMap;

public class MockConnection implements Connection {

    /**
     * Answers for a generic mock device, keyed by sopas variable name.
     */
    public static final String[][] MOCKSET = {
            {"DItype", "MOCK100"},
            {"FIFSLVer", "1.00"},
            {"FirmwareVersion", "V1.00"},
            {"DeviceIdent", "MOCK100"},
            {"FDSignature", "Standard"},
            {"GetAccessMode", "4"}};

    /**
     * Default answer table, used by the no-argument constructor; its DItype value matches the
     * CLV62.* pattern used in CommandTest.
     */
    public static final String[][] CLVSET = {
            {"DItype", "CLV620-0"},
            {"FIFSLVer", "V 1.02"},
            {"FirmwareVersion", "V3.10"},
            {"DeviceIdent", "CLV620"},
            {"FDSignature", "Standard"},
            {"GetAccessMode", "4"}};

    private String _password = "";
    private String _user = "";
    private boolean _connected = false;
    private HashMap<String, String> _configMap = new HashMap<String, String>();
    private HashMap<String, String> _sopasMap = new HashMap<String, String>();
    /**
     * Bytes counted since the last startLoader or finish, both of which reset it.
     */
    private int _transfered = 0;
    private int _maxsize;
    private boolean _base64Coded;
    /**
     * Progress percentage shared by transferData, the storeData thread and getStatus.
     */
    private int _status;
    private int _sleepTime = 0;

    public MockConnection() {
        this(CLVSET, 0);
    }

    public MockConnection(String[][] set, int sleepTime) {
        _sleepTime = sleepTime;
        // Each pair is a name followed by its value; a later duplicate name overwrites the earlier
        // one.
        for (String[] pair : set) {
            _sopasMap.put(pair[0], pair[1]);
        }
    }

    public boolean disconnect() {
        _connected = false;
        // Always returns false, which is the new connection state.
        return _connected;
    }

    @Override
    public boolean disconnect(boolean withSopas) {
        return disconnect();
    }

    @Override
    public boolean startLoader(Session session) {
        _transfered = 0;
        // Resets the transfer counter but reports false.
        return false;
    }

    @Override
    public boolean setConfig(int id, String key, String value) {
        System.out.println("set config " + id + " " + key + "=" + value);
        _configMap.put(key, value);
        // A non-numeric size makes Integer.parseInt throw NumberFormatException after the key has
        // already been recorded.
        if ("PROGRAM_MEMORY_SIZE".equals(key)) {
            _maxsize = Integer.parseInt(value);
        }
        if ("DATA_TYPE".equals(key)) {
            _base64Coded = value.equals("FILE");
        }
        return true;
    }

    @Override
    public boolean transferData(Datagram src) {
        _transfered += src.getLength();
        try {
            Thread.sleep(_sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Percent of the configured memory size sent so far, multiplied in long so the factor 100
        // cannot overflow int: 1024 bytes of 2048 gives 102400/2048 = 50. A size of zero, meaning
        // not configured, keeps the status at 0.
        _status = (_maxsize == 0) ? 0 : (int) ((long) _transfered * 100 / (_maxsize * ((_base64Coded) ? 1 : 1)));
        return true;
    }

    @Override
    public boolean storeData(int id) {
        // simulates the store progress in a background thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Counts from 0 to 100 with one step per sleep, so with a 10 ms sleep a store
                // takes about one second.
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
        // The thread runs on its own and true is returned at once, so callers poll getStatus until
        // it reaches 100.
        thread.start();
        return true;
    }

    @Override
    public Status getStatus(int id) {
        // Wraps the current percentage; the id is ignored.
        return new Status(_status);
    }

    @Override
    public boolean abort(int id) {
        return true;
    }

    @Override
    public boolean finish(int id) {
        // Clears the byte count so the next unit's percentage starts from zero.
        _transfered = 0;
        return true;
    }

    @Override
    public boolean finishLoader() {
        return true;
    }

    @Override
    public boolean reboot(RebootMode mode) {
        return true;
    }

    @Override
    public boolean writeLog(String text) {
        System.out.println("PL LOG " + text);
        // Prints the text but reports false.
        return false;
    }

    @Override
    public String executeCommand(Command cmd) {
        String res = null;
        // Two query forms are answered: a bare 'sopas' command whose 'name' argument holds the
        // key, and any command in group 'sopas' whose name is the key; sopas.DItype returns
        // 'CLV620-0' with the default table. Anything else, and any unknown key, yields the empty
        // string.
        if (cmd.getCommandGroup().isEmpty() && "sopas".equals(cmd.getCommandName())) {
            res = _sopasMap.get(cmd.getArgument("name"));
        } else if ("sopas".equals(cmd.getCommandGroup())) {
            res = _sopasMap.get(cmd.getCommandName());
        }
        return (res == null) ? "" : res;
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
        // Fixed transfer block size.
        return 1024;
    }

    @Override
    public boolean login() {
        System.out.println("Login is:" + _user + " Password:" + _password);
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

    @Override
    public void setTimeout(int timeoutInMS) {

    }

    @Override
    public int getDefaultRebootTime() {
        return 1000;
    }

    @Override
    public boolean connect(SettingsScope settings) {
        System.out.println("Connect " + ConnectionSettingsAccessor.with(settings).toString());
        _connected = true;
        return _connected;
    }

    @Override
    public boolean configure(Session session, boolean ASAP) {
        return true;
    }

}
