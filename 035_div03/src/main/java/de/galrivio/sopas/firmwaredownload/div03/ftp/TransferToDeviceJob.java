/*
 * Installs a package on a device. The selected local file is opened as a zip archive and its
 * Install.sh and Data.tgz entries are uploaded over FTP. The connection is then closed and the
 * device is told to install them, while its feedback is forwarded to the progress listener.
 * Afterwards, Package.properties in the archive decides whether the device is reset, a reset is
 * only recommended, or nothing more happens. The chosen file and last extension are restored from
 * and saved to the configurable entity.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.FtpDeviceException;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFeedbackListener;
import de.galrivio.sopas.firmwaredownload.div03.common.IProgressListener;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.framework.common.repository.IConfigurableEntity;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.net.ftp.FTP;

public final class TransferToDeviceJob implements ITransferJob {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TransferToDeviceJob.class);
    private File m_localFile;
    /**
     * Last extension the user picked; it only passes to and from the configuration and is not used
     * by execute.
     */
    private String m_lastExtension;
    private int m_ftpPort;
    private IFTPClient m_ftpClient;
    private IFTPConfiguration m_ftpConfiguration;
    private IFtpDevice m_ftpDevice;
    private IConfigurableEntity m_configuration;

    public TransferToDeviceJob(IFTPClient ftpClient, IFTPConfiguration ftpConfiguration, IFtpDevice ftpDevice,
            IConfigurableEntity configuration) {
        m_ftpClient = ftpClient;
        m_ftpConfiguration = ftpConfiguration;
        m_ftpDevice = ftpDevice;
        m_configuration = configuration;
        m_lastExtension = "";
        m_ftpPort = 0;

        Map<?, ?> l_config = m_configuration.getConfig();
        if (l_config != null) {
            String l_lastPath = (String) l_config.get("LastUsedFilePath");
            // Empty saved values count as unset: the file stays null and the extension stays the
            // empty string set above.
            if (l_lastPath.length() > 0) {
                m_localFile = new File(l_lastPath);
            }
            String l_extension = (String) l_config.get("LastExtensionUsed");
            if (l_extension.length() > 0) {
                m_lastExtension = l_extension;
            }
        }
    }

    @Override
    public void execute(IProgressListener progressListener) throws IOException {
        Assert.evalAssertion(progressListener != null);

        // Checked before connecting, so no FTP session is opened without a file.
        if (m_localFile == null) {
            throw new IOException(RES.getString("error.noDownloadFileSelected"));
        }

        String l_msg = "";

        // Connect to the FTP server
        progressListener.displayMessage(RES.getString("progress.connectingToFtpServer"), true);
        // Stays 0 unless setFtpControlPort was called, which lets the FTP client probe for the
        // port.
        m_ftpConfiguration.setProperty("FtpControlPort", Integer.toString(m_ftpPort));
        m_ftpClient.connect(m_ftpConfiguration);
        progressListener.displayMessage(RES.getString("progress.connectToFtpServer"), true);

        // Store installation script to device...
        l_msg = RES.getString("progress.storingFile");
        l_msg += " Install.sh";
        progressListener.displayMessage(l_msg, true);
        final String FILENAME_INSTALLSCRIPT = "Install.sh";
        // try-with-resources closes the archive on every path, including the exceptions thrown
        // below.
        try (ZipFile l_zipArchive = new ZipFile(m_localFile)) {
            ZipEntry l_entry = l_zipArchive.getEntry(FILENAME_INSTALLSCRIPT);
            if (l_entry == null) {
                l_msg = RES.getString("error.fileNotFoundInArchive");
                l_msg += " " + FILENAME_INSTALLSCRIPT;
                throw new IOException(l_msg);
            }
            InputStream l_stream = l_zipArchive.getInputStream(l_entry);
            try {
                // The install script goes up in ASCII mode, so the FTP transfer may convert its
                // line endings; Data.tgz below uses binary mode to keep its bytes exact.
                m_ftpClient.storeFile(l_stream, FILENAME_INSTALLSCRIPT, FTP.ASCII_FILE_TYPE);
            } catch (IOException e) {
                // Disconnect if an exception is thrown while writing data to
                // the device
                m_ftpClient.disconnect();
                throw e;
            } finally {
                // Each entry stream is closed after its upload, whether the upload succeeded or
                // not.
                Safely.close(l_stream);
            }
            l_msg = RES.getString("progress.successStoredFile");
            l_msg += " " + FILENAME_INSTALLSCRIPT;
            progressListener.displayMessage(l_msg, true);

            // Store package to device...
            l_msg = RES.getString("progress.storingFile");
            l_msg += " Data.tgz";
            progressListener.displayMessage(l_msg, true);
            final String FILENAME_PACKAGE = "Data.tgz";
            l_entry = l_zipArchive.getEntry(FILENAME_PACKAGE);
            if (l_entry == null) {
                l_msg = RES.getString("error.fileNotFoundInArchive");
                l_msg += " " + FILENAME_PACKAGE;
                throw new IOException(l_msg);
            }
            l_stream = l_zipArchive.getInputStream(l_entry);
            try {
                m_ftpClient.storeFile(l_stream, FILENAME_PACKAGE, FTP.BINARY_FILE_TYPE);
            } catch (IOException e) {
                // Disconnect if storing the package fails
                m_ftpClient.disconnect();
                throw e;
            } finally {
                Safely.close(l_stream);
            }
            l_msg = RES.getString("progress.successStoredFile");
            l_msg += " " + FILENAME_PACKAGE;
            progressListener.displayMessage(l_msg, true);

            // Tell device to install the files...
            m_ftpClient.disconnect();
            progressListener.displayMessage(RES.getString("progress.connectingToFtpServer"), true);
            // By now both uploads are done and the FTP session is closed; the listener is added
            // around ftpInstall so the device's progress text reaches the user while it installs.
            FedbackListener l_listener = new FedbackListener(progressListener);
            try {
                m_ftpDevice.addFtpFeedbackListener(l_listener);
                m_ftpDevice.ftpInstall();
                m_ftpDevice.removeFTPFeedbackListener(l_listener);
            } catch (FtpDeviceException e) {
                progressListener.displayMessage(RES.getString("progress.failedDeviceInstallation"), true);
                // Only the localized message of the device failure is kept in the IOException.
                throw new IOException(e.getLocalizedMessage());
            }
            progressListener.displayMessage(RES.getString("progress.succeededDeviceInstallation"), true);

            // Read the instructions from the property file...
            l_entry = l_zipArchive.getEntry("Package.properties");
            // A missing Package.properties leaves the Properties empty, which then fails the
            // ResetDevice lookup below.
            InputStream l_stream2 = (l_entry != null) ? l_zipArchive.getInputStream(l_entry) : null;
            Properties l_props = new Properties();
            if (l_stream2 != null) {
                l_props.load(l_stream2);
            }
            String l_value = l_props.getProperty("ResetDevice");
            // ResetDevice must be present: its absence raises an IOException even though the
            // installation has already succeeded.
            if (l_value == null) {
                l_msg = RES.getString("error.propertyNotFound");
                l_msg += " ResetDevice";
                throw new IOException(l_msg);
            } else if (l_value.compareTo("required") == 0) {
                try {
                    m_ftpDevice.resetDevice();
                    // The user is told of the reset only after resetDevice returns without error.
                    progressListener.showUserMessage(RES.getString("message.resetDevicePerformed"));
                } catch (FtpDeviceException e) {
                    progressListener.displayMessage(RES.getString("progress.failedResettingDevice"), true);
                    throw new IOException(e.getLocalizedMessage());
                }
            } else if (l_value.compareTo("recommended") == 0) {
                progressListener.showUserMessage(RES.getString("message.resetDeviceRecommended"));
            }
        }
    }

    @Override
    public String getExtension() {
        return m_lastExtension;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public int getFtpControlPort() {
        return m_ftpPort;
    }

    @Override
    public File getLocalDir() {
        return null;
    }

    @Override
    public File getLocalFile() {
        return m_localFile;
    }

    @Override
    public String[] getSelectedList() {
        return null;
    }

    @Override
    public void setExtension(String extension) {
        // Each setter saves at once, so the choice is remembered even if execute is never run.
        m_lastExtension = extension;

        saveConfigurationSettings();
    }

    @Override
    public void setFilename(String filename) {
    }

    @Override
    public void setFtpControlPort(int ports) {
        m_ftpPort = ports;
    }

    @Override
    public void setLocalDir(File localDir) {
    }

    @Override
    public void setLocalFile(File localFile) {
        m_localFile = localFile;

        saveConfigurationSettings();
    }

    @Override
    public void setSelectedList(String[] selectedList) {
    }

    private void saveConfigurationSettings() {
        if (m_configuration != null) {
            // Both keys are always written; a null file is saved as an empty path, which the
            // constructor reads back as no file.
            Map<String, String> l_config = new HashMap<String, String>();
            if (m_localFile != null) {
                l_config.put("LastUsedFilePath", m_localFile.getPath());
            } else {
                l_config.put("LastUsedFilePath", "");
            }
            l_config.put("LastExtensionUsed", m_lastExtension);
            m_configuration.setConfig(l_config);
        }
    }

    /**
     * Passes device feedback on to the progress listener with false as the second argument, unlike
     * the job's own messages, which pass true.
     */
    private static class FedbackListener implements IFtpFeedbackListener {

        private IProgressListener m_progressListener;

        public FedbackListener(IProgressListener progressListener) {
            m_progressListener = progressListener;
        }

        @Override
        public void feedbackMessage(String message) {
            // A null progress listener is tolerated, and the feedback is then dropped.
            if (m_progressListener != null) {
                m_progressListener.displayMessage(message, false);
            }
        }
    }
}
