/*
 * Runs a complete firmware download from the console, driven by a FWDownloaderArguments object.
 * startFWDownload may silence logging, then opens a connection of the chosen protocol using the
 * device description file and logs into the root device. It wraps that device in a FwUpdateModel,
 * prints the device status, and loads and checks the service pack file. It then runs a
 * DownloadProcedure with the progress listener and prints the status again. Once the connection
 * exists it is disconnected on each exit path, quietly after a failure and with errors reported
 * after success.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.div06.firmwareupdate.et.Div06FirmwareUpdate;
import de.galrivio.sopas.div06.firmwareupdate.model.DeviceAdapter;
import de.galrivio.sopas.div06.firmwareupdate.model.DownloadProcedure;
import de.galrivio.sopas.div06.firmwareupdate.model.FwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.model.IDeviceStatus;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwStored;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.div06.firmwareupdate.ssp.SickServicePack;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.SDDDescriptionProvider;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class HeadlessFWUpdaterDIV06 {

    /**
     * Creates and runs the download in console mode for the arguments specified in the
     * {@link FWDownloaderArguments} instance.
     *
     * @param downloaderArguments
     *            {@link FWDownloaderArguments} instance needed for firmware download
     * @throws HeadLessFirmwareException
     *             exception when anywhere in the download process an error occured
     */
    public void startFWDownload(FWDownloaderArguments downloaderArguments) throws HeadLessFirmwareException {

        // In case logger is disabled
        if (!downloaderArguments.isInternalLoggerEnabled()) {
            // Disable all possible loggers
            Enumeration<String> l_loggerNames = LogManager.getLogManager().getLoggerNames();
            // Each logger registered with the LogManager at this moment is set to Level.OFF;
            // loggers created later are not visited by this loop.
            while (l_loggerNames.hasMoreElements()) {
                String l_logger = l_loggerNames.nextElement();

                LogManager.getLogManager().getLogger(l_logger).setLevel(Level.OFF);
            }
        }

        String l_ipAddress = downloaderArguments.getIpAddress();
        int l_port = downloaderArguments.getPort();
        String l_sddLocation = downloaderArguments.getSddLocation();
        String l_sspLocation = downloaderArguments.getSspLocation();
        ColaDialect l_dialect = downloaderArguments.getColaDialect();
        CoLaProtocol l_protocol = downloaderArguments.getProtocol();
        IHeadlessFirmwareProgressListener l_downloadListener = downloaderArguments.getProgressListener();

        IConnection l_connection = null;
        // Determine behavior for cola ab or cola 2
        if (l_protocol == CoLaProtocol.COLA_AB) {
            l_connection = createColaABConnectionForFWDownload(l_ipAddress, l_port, l_sddLocation, l_dialect);
        }
        else if (l_protocol == CoLaProtocol.COLA_2) {
            l_connection = createCola2ConnectionForFWDownload(l_ipAddress, l_port, l_sddLocation);
        }
        else {
            throw new IllegalArgumentException("Cannot create connection for protocol: " + l_protocol);
        }

        // Set only as the last step of the try block; the finally block uses it to tell a failed
        // run, which it closes quietly, from a completed one, which is closed below with errors
        // reported.
        boolean l_completed = false;
        try {
        // Connects here, so from this point any exception must reach the finally block to
        // disconnect.
        IDADevice l_createDevice = createDevice(l_connection);

        // Login for FW-Download procedure
        if (downloaderArguments.getUserLevel() != null) {
            try {
                l_createDevice.login(downloaderArguments.getUserLevel(), downloaderArguments.getPassword());
            } catch (DAException e) {
                throw new HeadLessFirmwareException("Login failed", e);
            }
        }

        // The user level and password passed here are captured by the adapter's goOnline for later
        // reconnects.
        FwUpdateModel l_fwUpdateModel = createHeadlessDownloader(l_createDevice, l_connection, downloaderArguments.getUserLevel(), downloaderArguments.getPassword());

        l_downloadListener.message("Start retrieving device status");
        IDeviceStatus l_callReqDevStatus;
        try {
            // Read through the model's device before the download, then printed and stored in the
            // model with setDeviceStatus.
            l_callReqDevStatus = l_fwUpdateModel.getDevice().callReqDevStatus();
        } catch (DAException e1) {
            throw new HeadLessFirmwareException("Retrieving device status failed", e1);
        }

        printDeviceStatus(l_downloadListener, l_callReqDevStatus);

        l_fwUpdateModel.setDeviceStatus(l_callReqDevStatus);

        // The path is used as given, so a relative path resolves against the working directory.
        File l_sspFile = new File(l_sspLocation);
        // The SSP file must exist. Otherwise the run aborts, and the finally block below closes the
        // connection.
        if (l_sspFile != null && l_sspFile.exists()) {
            InputStream l_is = null;
            try {
                l_is = new FileInputStream(l_sspFile);
                // The pack is built from the open stream, and the finally below closes the stream
                // whether building succeeds or fails.
                ISickServicePack l_ssp = new SickServicePack.Builder(l_is).build();

                // Check for SSP version
                AbstractVersion l_sspVersion = l_ssp.getHeader().getDownloaderVersion();
                // The downloader version from the pack header is compared with the tool version; a
                // result of zero or more rejects the pack before the model is given the file, so
                // nothing is downloaded.
                if (l_sspVersion.compareTo(Div06FirmwareUpdate.TOOL_VERSION, Div06FirmwareUpdate.TOOL_VERSION) >= 0) {
                    throw new HeadLessFirmwareException("Version invalid: " + l_sspVersion);
                }

                l_fwUpdateModel.setSelectedFile(l_sspFile);
                l_fwUpdateModel.setServicePack(l_ssp);
            } catch (IOException e) {
                // An IOException from opening or parsing the pack is wrapped with its cause.
                throw new HeadLessFirmwareException(e);
            } finally {
                Safely.close(l_is);
            }
        }
        else {
            throw new HeadLessFirmwareException("No SSP given or SSP does not exist at: " + l_sspFile);
        }

        // A new procedure for each run, with the arguments' listener registered to receive its
        // progress reports.
        DownloadProcedure l_downloadProcedure = new DownloadProcedure();
        l_downloadProcedure.addListener(l_downloadListener);
        l_downloadProcedure.run(l_fwUpdateModel);

        try {
            // Read again after the download, so the printed list shows the firmware stored on the
            // device afterwards.
            l_callReqDevStatus = l_fwUpdateModel.getDevice().callReqDevStatus();
        } catch (DAException e1) {
            throw new HeadLessFirmwareException("Retrieving device status failed", e1);
        }

        printDeviceStatus(l_downloadListener, l_callReqDevStatus);
        l_completed = true;
        } finally {
            // True only when an exception is leaving the try block.
            if (!l_completed) {
                try {
                    l_connection.disconnect();
                } catch (IOException e) {
                    // The original failure is reported instead.
                }
            }
        }

        // Reached only after a completed run; a disconnect failure here becomes a
        // HeadLessFirmwareException carrying only a message.
        try {
            l_connection.disconnect();
        } catch (IOException e) {
            throw new HeadLessFirmwareException("Error while disconnecting");
        }
    }

    /**
     * Writes the status fields, then one dash-framed block per stored firmware entry, all through
     * the listener's message callback; an empty list prints just the header line.
     */
    private void printDeviceStatus(IHeadlessFirmwareProgressListener downloadListener, IDeviceStatus deviceStatus) {
        downloadListener.message("Finished retrieving device status: ");
        downloadListener.message("DeviceType: " + deviceStatus.getDevType());
        downloadListener.message("HW Update Number: " + deviceStatus.getHwUpdateNumber());
        downloadListener.message("SerialNumber: " + deviceStatus.getSerialNumber());
        downloadListener.message("Is consistent external: " + deviceStatus.getConsistentExt());
        downloadListener.message("Is consistent internal: " + deviceStatus.getConsistentInt());
        downloadListener.message("Status: " + deviceStatus.getStatus());

        downloadListener.message("Currenly stored Firmware: ");
        for (IFwStored l_fwStored : deviceStatus.getFwStored()) {
            downloadListener.message("----------------------------------------------------------");
            downloadListener.message("\tBoard: " + l_fwStored.getIBoard());
            downloadListener.message("\tComponent: " + l_fwStored.getIComponent());
            downloadListener.message("\tExternal Version: " + l_fwStored.getVersionExt());
            downloadListener.message("\tInternal Version: " + l_fwStored.getVersionInt());
            downloadListener.message("\tExternal checksum OK: " + l_fwStored.getChecksumOKExt());
            downloadListener.message("\tInternal checksum OK: " + l_fwStored.getChecksumOKInt());
            downloadListener.message("----------------------------------------------------------");
        }

    }

    private FwUpdateModel createHeadlessDownloader(IDADevice device, IConnection connection, DAUserLevel level,
            final String password) {
        // Connection given to the model. Going online reconnects and logs in again with the
        // captured level and password, and a login failure is turned into IOException because
        // goOnline may only throw that. Going offline only disconnects.
        DeviceAdapter l_deviceAdapter = new DeviceAdapter(device, new de.galrivio.sopas.div06.firmwareupdate.model.IConnection() {

            @Override
            public void goOnline() throws IOException {
                connection.connect();
                try {
                    device.login(level, password);
                } catch (DAException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public void goOffline() throws IOException {
                connection.disconnect();
            }

            @Override
            public String getConnectInfo() {
                return device.getChannelInfo().getDisplayInfo();
            }
        });

        // The second constructor argument is null, as in HeadlessDownloader.getModel.
        return new FwUpdateModel(l_deviceAdapter, null);
    }

    /**
     * Opens the connection and returns its root device; an IOException from either step is
     * wrapped.
     */
    private IDADevice createDevice(IConnection connection) throws HeadLessFirmwareException {
        try {
            // Try and connect to device
            connection.connect();
            return connection.getRootDevice();
        } catch (IOException e) {
            throw new HeadLessFirmwareException(e);
        }
    }

    private IConnection createColaABConnectionForFWDownload(String ipAddress, int port, String sddLocation,
            ColaDialect dialect) throws HeadLessFirmwareException {
        try {
            // The description file path becomes a file URL for the provider. InetAddress.getByName
            // accepts a host name or a literal address and throws UnknownHostException when it
            // cannot resolve it; both failures are wrapped.
            SDDDescriptionProvider l_sddDescriptionProvider = new SDDDescriptionProvider(
                    new File(sddLocation).toURI().toURL());
            Settings l_colaTCPSettings = new ColaTCPSettings.Builder(InetAddress.getByName(ipAddress), port, dialect)
                    .build();
            return new ConnectionFactory(l_sddDescriptionProvider)
                    .createConnection(l_colaTCPSettings);
        } catch (MalformedURLException e) {
            throw new HeadLessFirmwareException(e);
        } catch (UnknownHostException e) {
            throw new HeadLessFirmwareException(e);
        }
    }

    /**
     * Same steps as the method above, except that the settings take only address and port, with no
     * dialect.
     */
    private IConnection createCola2ConnectionForFWDownload(String ipAddress, int port, String sddLocation)
            throws HeadLessFirmwareException {
        try {
            SDDDescriptionProvider l_sddDescriptionProvider = new SDDDescriptionProvider(
                    new File(sddLocation).toURI().toURL());
            Settings l_cola2TCPSettings = new Cola2TCPSettings.Builder(InetAddress.getByName(ipAddress), port).build();
            return new ConnectionFactory(l_sddDescriptionProvider)
                    .createConnection(l_cola2TCPSettings);
        } catch (MalformedURLException e) {
            throw new HeadLessFirmwareException(e);
        } catch (UnknownHostException e) {
            throw new HeadLessFirmwareException(e);
        }
    }

}
