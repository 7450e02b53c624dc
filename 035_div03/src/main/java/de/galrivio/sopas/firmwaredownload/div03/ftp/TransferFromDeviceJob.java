/*
 * Downloads a list of files from a device's FTP server into a local directory and reports each
 * step to a progress listener. Before connecting, execute asks the device to gather the selected
 * files. It then connects on the configured control port, saves each remote path to a local file
 * named after its last path segment, and always disconnects at the end. The local directory is
 * restored from and saved to the configurable entity under LastUsedFilePath, so the choice carries
 * over between jobs.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.FtpDeviceException;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IProgressListener;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.framework.common.repository.IConfigurableEntity;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class TransferFromDeviceJob implements ITransferJob {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TransferFromDeviceJob.class);
    private String m_filename;
    private File m_localDir;
    /**
     * Is 0 by default, which makes the FTP client probe for the control port.
     */
    private int m_ftpPort;
    /**
     * Remote paths to download, held as a private copy; setSelectedList and getSelectedList both
     * clone it, so no outside array is ever shared with it.
     */
    private String m_selectedList[];
    private IFTPClient m_ftpClient;
    private IFTPConfiguration m_ftpConfiguration;
    private IFtpDevice m_ftpDevice;
    private IConfigurableEntity m_configuration;

    public TransferFromDeviceJob(IFTPClient ftpClient, IFTPConfiguration ftpConfiguration, IFtpDevice ftpDevice,
            IConfigurableEntity configuration) {
        m_ftpClient = ftpClient;
        m_ftpConfiguration = ftpConfiguration;
        m_ftpDevice = ftpDevice;
        m_configuration = configuration;
        m_ftpPort = 0;
        m_selectedList = null;

        Map<?, ?> l_config = m_configuration.getConfig();
        if (l_config != null) {
            String l_lastPath = (String) l_config.get("LastUsedFilePath");
            // An empty saved path leaves m_localDir null, matching the empty string that
            // saveConfigurationSettings writes when there is no directory.
            if (l_lastPath.length() > 0) {
                m_localDir = new File(l_lastPath);
            }
        }
    }

    @Override
    public void execute(IProgressListener progressListener) throws IOException {
        Assert.evalAssertion(progressListener != null);

        if (m_selectedList != null) {
            // Tell the device to gather the files that it has to bundle...
            try {
                progressListener.displayMessage("Selecting files...", true);
                // The device is told which files to bundle before the FTP session opens; a device
                // failure is rethrown as an IOException with the original as its cause.
                m_ftpDevice.ftpSelect(m_selectedList);
            } catch (FtpDeviceException e) {
                throw new IOException(e);
            }
        }

        // Connect to the FTP server on the device
        progressListener.displayMessage(RES.getString("progress.connectingToFtpServer"), true);
        // The port is written into the shared configuration on every run, so a change made through
        // setFtpControlPort takes effect on the next execute.
        m_ftpConfiguration.setProperty("FtpControlPort", Integer.toString(m_ftpPort));
        m_ftpClient.connect(m_ftpConfiguration);
        progressListener.displayMessage(RES.getString("progress.connectToFtpServer"), true);

        try {
            // Read the file instances to download...
            File l_localDir = getLocalDir();
            Object[] l_args = {l_localDir.getAbsolutePath()};
            progressListener.displayMessage(RES.getMessage("progress.retrieveFile", l_args), true);
            for (int i = 0; i < m_selectedList.length; i++) {
                // Determine the filename: Fragment between the last "\" or "/"
                // character...
                int l_posLastSepChar = m_selectedList[i].lastIndexOf("\\");
                // A backslash wins over a slash when both occur: "C:\logs/x.txt" gives
                // "logs/x.txt", while "/var/log/app.txt" gives "app.txt"; with no separator, -1 +
                // 1 keeps the whole string.
                if (l_posLastSepChar == -1) {
                    l_posLastSepChar = m_selectedList[i].lastIndexOf("/");
                }
                String l_fileName = m_selectedList[i].substring(l_posLastSepChar + 1);
                Object[] l_progressArgs = new Object[2];
                l_progressArgs[0] = m_selectedList[i];
                l_progressArgs[1] = l_fileName;
                progressListener.displayMessage(RES.getMessage("progress.retrieveFile.prepare", l_progressArgs), true);

                // Generate the file...
                File l_file = new File(l_localDir.getAbsolutePath() + File.separatorChar + l_fileName);
                // FileOutputStream creates the file or truncates an existing one of the same name,
                // so repeated downloads overwrite earlier copies.
                OutputStream l_stream = new FileOutputStream(l_file);
                l_progressArgs = new Object[3];
                // Counts are one-based for display, so the first of three files reports "1" and
                // "3".
                l_progressArgs[0] = String.valueOf(i + 1);
                l_progressArgs[1] = String.valueOf(m_selectedList.length);
                l_progressArgs[2] = m_selectedList[i];
                progressListener.displayMessage(RES.getMessage("progress.retrieveFile.begin", l_progressArgs), true);

                try {
                    // Finally download the file
                    m_ftpClient.retrieveFile(m_selectedList[i], l_stream);
                    l_stream.flush();
                } catch (IOException e) {
                    // A failed transfer closes the session here and rethrows the error; any
                    // failure of that disconnect is swallowed so it cannot hide the transfer
                    // error.
                    progressListener.displayMessage(RES.getString("progress.retrieveFile.exception"), true);
                    try {
                        m_ftpClient.disconnect();
                        progressListener.displayMessage(RES.getString("progress.disconnectedFromFtpServer"), true);
                    } catch (Throwable ignore) {
                        // ignore
                    }
                    throw e;
                } finally {
                    // The stream is closed whether or not the transfer succeeded, so a failed
                    // transfer leaves a partial file on disk.
                    Safely.close(l_stream);
                    progressListener.displayMessage(RES.getString("progress.retrieveFile.end"), true);
                }
            }
        } finally {
            // Runs when the loop ends or when an exception leaves it, so the session opened above
            // is always closed.
            m_ftpClient.disconnect();
            progressListener.displayMessage(RES.getString("progress.disconnectedFromFtpServer"), true);
        }
    }

    @Override
    public String getExtension() {
        return null;
    }

    @Override
    public String getFilename() {
        return m_filename;
    }

    @Override
    public int getFtpControlPort() {
        return m_ftpPort;
    }

    @Override
    public File getLocalDir() {
        return m_localDir;
    }

    @Override
    public File getLocalFile() {
        return null;
    }

    @Override
    public String[] getSelectedList() {
        String[] l_retVal = null;

        if (m_selectedList != null) {
            l_retVal = m_selectedList.clone();
        }

        return l_retVal;
    }

    @Override
    public void setExtension(String extension) {
    }

    @Override
    public void setFilename(String filename) {
        m_filename = filename;
    }

    @Override
    public void setFtpControlPort(int ports) {
        m_ftpPort = ports;
    }

    @Override
    public void setLocalDir(File localDir) {
        // Only null or an existing directory is accepted, and each change is saved to the
        // configuration at once.
        Assert.evalAssertion((localDir == null) || localDir.isDirectory());

        m_localDir = localDir;

        saveConfigurationSettings();
    }

    @Override
    public void setLocalFile(File newFile) {
    }

    @Override
    public void setSelectedList(String[] selectedList) {
        // A null argument is ignored and the previous list is kept.
        if (selectedList != null) {
            m_selectedList = selectedList.clone();
        }
    }

    private void saveConfigurationSettings() {
        if (m_configuration != null) {
            // Each call hands setConfig a new map that holds only LastUsedFilePath.
            Map<String, String> l_config = new HashMap<String, String>();
            if (m_localDir != null) {
                l_config.put("LastUsedFilePath", m_localDir.getPath());
            } else {
                l_config.put("LastUsedFilePath", "");
            }
            m_configuration.setConfig(l_config);
        }
    }
}
