/*
 * Wraps an Apache Commons Net FTPClient to connect and log in to a device's FTP server, list its
 * directory and move files in either direction. connect must run before dir, retrieveFile or
 * storeFile, which all act on the one shared m_client, and disconnect logs out and closes it. A
 * configured control port of 0 starts a probe of port 21 and then port 2115. Port 2115 also
 * switches the client to passive mode. A failed reply closes the connection and raises an
 * IOException that carries the reply code.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

public class DownloadFtpClient implements IFTPClient {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadFtpClient.class);
    private FTPClient m_client = new FTPClient();

    @Override
    public void connect(IFTPConfiguration ftpConfiguration) throws IOException {
        String l_userName;
        String l_password;

        // The FtpControlPort property must hold a decimal integer; a missing or non-numeric value
        // makes parseInt throw NumberFormatException before any connection is tried.
        int l_propertyValue = Integer.parseInt(ftpConfiguration.getProperty("FtpControlPort"));
        int l_ftpControlPort;

        int l_reply;

        if (l_propertyValue == 0) {
            // The probe always leaves the client disconnected, even after a successful try, so
            // connect0 below opens a fresh connection on the detected port.
            l_ftpControlPort = autoDetectControlPort(ftpConfiguration);
        } else {
            l_ftpControlPort = l_propertyValue;
        }

        connect0(ftpConfiguration, l_ftpControlPort);

        l_reply = m_client.getReplyCode();
        // Checks the reply to the connection; a reply of 421, for example, closes the socket and
        // throws with the message followed by "[421]".
        evaluateReply(l_reply, RES.getString("error.failedConnectFtpServer"));

        l_userName = ftpConfiguration.getProperty("UserName");
        l_password = ftpConfiguration.getProperty("Password");

        if (!m_client.login(l_userName, l_password)) {
            throw new IOException(RES.getString("error.failedLoginFtpServer"));
        }

        // Port 2115 is used in passive mode
        if (l_ftpControlPort == 2115) {
            // Passive mode is chosen only for port 2115, whether that port was configured directly
            // or found by the probe; port 21 stays in active mode.
            m_client.enterLocalPassiveMode();
            evaluateReply(l_reply, RES.getString("error.failedConnectFtpServer"));
        }
    }

    private void evaluateReply(int reply, String errorMessage)
        throws IOException {
        // Positive completion means a 2xx code; any other code disconnects first, so no open
        // socket is left behind when the exception is thrown.
        if (!FTPReply.isPositiveCompletion(reply)) {
            m_client.disconnect();
            throw new IOException(errorMessage + "[" + reply + "]");
        }
    }

    /**
     * Primitive method to determine the control port of the ftp-server.
     *
     * @return the control port of the ftp-server.
     * @throws IOException
     */
    private int autoDetectControlPort(IFTPConfiguration ftpConfiguration) throws IOException {
        //1)check with default port 21
        try {
            connect0(ftpConfiguration, 21);
            return 21;
        } catch (IOException ignore) {
            // we do not bother in this stage and simply try another port,
            // and finally throw an Exception.
            // but we disconnect before proceed with any other strategy...
            disconnect0();
        } finally {
            // disconnect0 checks isConnected, so running it again after the catch block has
            // already run it does nothing; it also runs after the return above.
            disconnect0(); //always disconnect, where appropriate...
        }

        //2)check with default port 2115
        try {
            connect0(ftpConfiguration, 2115);
            return 2115;
        } catch (IOException ignore) {
            // we do not bother in this stage and simply throw an Exception
        } finally {
            disconnect0(); //always disconnect, where appropriate...
        }

        //3)do not know the port
        throw new IOException(RES.getString("error.failedConnectFtpServer"));
    }

    private void connect0(IFTPConfiguration ftpConfiguration, int controlPort) throws IOException {
        String l_hostAddress;
        l_hostAddress = ftpConfiguration.getProperty("IpAddress");
        m_client.connect(l_hostAddress, controlPort);
    }

    @Override
    public void disconnect() throws IOException {
        // Logs out first, then disconnect0 closes the socket only if it is still connected.
        m_client.logout();
        disconnect0();
    }

    private void disconnect0() throws IOException {
        if (m_client.isConnected()) {
            m_client.disconnect();
        }
    }

    @Override
    public String[] dir() throws IOException {
        FTPFile[] l_files;
        String[] l_allFiles = null;

        l_files = m_client.listFiles();

        // An empty listing yields null rather than an empty array, so callers must check for null.
        if (l_files.length > 0) {
            l_allFiles = new String[l_files.length];
            for (int i = 0; i < l_files.length; i++) {
                l_allFiles[i] = l_files[i].getName();
            }
            return l_allFiles;
        } else {
            return l_allFiles;
        }
    }

    @Override
    public void retrieveFile(String name, OutputStream fileStream) throws IOException {
        // Binary mode is set on every retrieval, so file bytes are copied unchanged whatever mode
        // an earlier storeFile left behind.
        m_client.setFileType(FTP.BINARY_FILE_TYPE);
        if (!m_client.retrieveFile(name, fileStream)) {
            throw new IOException("FTP retrieve failed");
        }

        int l_reply = m_client.getReplyCode();
        evaluateReply(l_reply, RES.getString("error.failedReadFileFromServer"));
    }

    @Override
    public void storeFile(InputStream fileStream, String name, int fileType) throws IOException {
        try {
            m_client.setFileType(fileType);
            if (!m_client.storeFile(name, fileStream)) {
                String l_msg = RES.getString("error.failedStoreFileToServer");
                l_msg = l_msg + " " + name;
                throw new IOException(l_msg);
            }
        } catch (FileNotFoundException e) {
            throw new IOException(e.getLocalizedMessage());
        } catch (FTPConnectionClosedException e) {
            throw new IOException(e.getLocalizedMessage());
        } catch (CopyStreamException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }
}
