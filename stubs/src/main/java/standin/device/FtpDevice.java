/*
 * Stand-in for the FTP server of a device that takes its firmware over FTP (the DIV03 firmware
 * download, part 035; a device is not rebuilt here): hands on to Apache FtpServer (ftpserver-core)
 * on 127.0.0.1 with one user whose home is a folder. The plug-in logs in with the user and password
 * that the device gives in its variable FTPCredentials (the CoLa device stand-in's table), so the
 * same two are given here: "-user NAME -password PW". "-port N" is the control port (21, or 2115
 * as the plug-in's second choice), "-passive N" the data port of passive mode (2114 beside 2115),
 * "-root DIR" the folder the files are stored in (made if missing).
 */
package standin.device;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** FTP server of a device on 127.0.0.1. */
public final class FtpDevice {

    private final FtpServer m_server;
    private final ListenerFactory m_listener = new ListenerFactory();

    /**
     * @param port the control port on 127.0.0.1
     * @param passivePort the data port of passive mode, 0 for any
     * @param root the folder of the user's files
     * @param user the user name the device gives
     * @param password the password the device gives
     */
    public FtpDevice(int port, int passivePort, File root, String user, String password) throws FtpException {
        FtpServerFactory l_factory = new FtpServerFactory();
        m_listener.setServerAddress("127.0.0.1");
        m_listener.setPort(port);
        DataConnectionConfigurationFactory l_data = new DataConnectionConfigurationFactory();
        l_data.setPassiveAddress("127.0.0.1");
        l_data.setPassivePorts(Integer.toString(passivePort));
        m_listener.setDataConnectionConfiguration(l_data.createDataConnectionConfiguration());
        l_factory.addListener("default", m_listener.createListener());
        UserManager l_users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser l_user = new BaseUser();
        l_user.setName(user);
        l_user.setPassword(password);
        l_user.setHomeDirectory(root.getAbsolutePath());
        l_user.setAuthorities(Collections.singletonList(new WritePermission()));
        l_users.save(l_user);
        l_factory.setUserManager(l_users);
        root.mkdirs();
        m_server = l_factory.createServer();
    }

    public static void main(String[] args) throws FtpException {
        int l_port = 21;
        int l_passivePort = 2114;
        File l_root = new File("ftproot");
        String l_user = null;
        String l_password = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-port".equals(args[i])) {
                l_port = Integer.parseInt(args[i + 1]);
            } else if ("-passive".equals(args[i])) {
                l_passivePort = Integer.parseInt(args[i + 1]);
            } else if ("-root".equals(args[i])) {
                l_root = new File(args[i + 1]);
            } else if ("-user".equals(args[i])) {
                l_user = args[i + 1];
            } else if ("-password".equals(args[i])) {
                l_password = args[i + 1];
            }
        }
        if (l_user == null || l_password == null) {
            System.err.println("usage: FtpDevice -user NAME -password PW [-port 21] [-passive 2114] [-root DIR]");
            System.exit(1);
        }
        FtpDevice l_device = new FtpDevice(l_port, l_passivePort, l_root, l_user, l_password).start();
        System.out.println("FTP device stand-in on 127.0.0.1:" + l_device.getPort() + ", files in " + l_root.getAbsolutePath());
    }

    /** Serves on the server's own threads. */
    public FtpDevice start() throws FtpException {
        m_server.start();
        return this;
    }

    public int getPort() {
        return m_listener.getPort();
    }
}
