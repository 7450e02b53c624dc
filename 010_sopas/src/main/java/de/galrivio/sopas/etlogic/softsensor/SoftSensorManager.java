/*
 * Manages emulated devices (soft sensors): it keeps an observable list of soft sensor idents
 * mirrored from the device database, and keeps a persisted XML registry recording, per name and
 * version, whether installation was accepted, its fingerprint and its executable. Starting a
 * sensor checks that registry entry, the executable's SHA-256 fingerprint and its folder, launches
 * the executable as a process on a random port, then scans localhost repeatedly until the process
 * answers or time and tries run out. The construction order matters: the database listener and
 * list come first, then the XML file is read or created, so the writability property exists before
 * any method that writes the file.
 */
package de.galrivio.sopas.etlogic.softsensor;

import com.google.common.base.Strings;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorException.Code;
import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensors;
import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensorsWritingException;
import de.galrivio.sopas.etlogic.softsensor.installation.SoftsensorIdent;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.framework.sdd.database.SoftSensorUtils;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2TCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.DeviceFilter;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.beans.factory.DisposableBean;

public class SoftSensorManager implements DisposableBean, ISoftSensorManager {
    private static final Logger LOG = Logger.getLogger(SoftSensorManager.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SoftSensorManager.class);
    /**
     * Milliseconds slept before each scan attempt in the start loop.
     */
    private static final long WAIT_TICK = 200;
    /**
     * The start loop runs at least this many scan attempts, even when the configured waiting time
     * has already passed.
     */
    private static final int MIN_TRYS = 10;
    private final IDeviceDatabase m_deviceDatabase;
    /**
     * Contents are replaced wholesale by updateSoftSensorList whenever the database reports a
     * change.
     */
    private final ObservableList<SoftSensorIdent> m_softSensorIdents = FXCollections.observableArrayList();
    private final DatabaseListener m_listener;
    /**
     * Sensors started by this manager and not yet stopped; stopSoftSensor removes entries and
     * destroy stops whatever remains.
     */
    private final List<SoftSensor> m_softSensors = new ArrayList<>();
    /**
     * Set by cancelStartSoftSensor and read at the top of each scan attempt; startSoftSensor
     * resets it to false on entry, so a cancel sent before a start begins has no effect.
     */
    private boolean m_cancelRequested = false;
    /**
     * In-memory model of ETSoftsensors.xml; every public change to it is followed by writing the
     * whole model back to the file.
     */
    private ETSoftsensors m_etSoftsensors;
    private Path m_etSoftsensorsXmlPath;
    /**
     * Mirrors the editable supplier's last answer; marshalETSoftsensors refuses to write while it
     * is false.
     */
    private BooleanProperty m_editableXmlProperty;
    private Supplier<Boolean> m_editableSupplier;

    /**
     * Throws IllegalArgumentException, not IOException, when an existing ETSoftsensors.xml cannot
     * be parsed.
     */
    public SoftSensorManager(IDeviceDatabase deviceDatabase) throws IOException {
        m_deviceDatabase = deviceDatabase;
        m_listener = new DatabaseListener();
        // Registers for database changes before the first fill, so an update arriving during
        // construction is also applied later through the listener.
        m_deviceDatabase.addDatabaseListener(m_listener);
        updateSoftSensorList();

        initETSoftsensors();
    }

    /**
     * Replaces the default writability check installed by initETSoftsensors and refreshes the
     * property at once; a null supplier fails on that first call.
     */
    public void setEditableSupplier(Supplier<Boolean> supplier) {
        m_editableSupplier = supplier;
        updateXmlWritability();
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#getEditableXmlProperty()
     */
    @Override
    public BooleanProperty getEditableXmlProperty() {
        return m_editableXmlProperty;
    }

    public Path getSoftsensorsXmlPath() {
        return m_etSoftsensorsXmlPath;
    }

    /**
     * Creates the XML path and the writability property before touching the file, because
     * marshalETSoftsensors reads that property.
     */
    private void initETSoftsensors() throws IOException {
        //populate ETSoftsensors.xml or read it if it exists
        m_etSoftsensorsXmlPath = Paths.get(ETFolders.getAllUsersAppDataFolder().toString(), "ETSoftsensors.xml");

        // Default check: returns false only when the file exists and is not writable; a missing
        // file counts as editable, so the default file can be created.
        m_editableSupplier = () -> {
            if( !Files.isWritable(m_etSoftsensorsXmlPath) ) {
                if( m_etSoftsensorsXmlPath.toFile().exists() ) {
                    return false;
                }
            }
            return true;
        };
        
        m_editableXmlProperty = new SimpleBooleanProperty();
        m_editableXmlProperty.set(m_editableSupplier.get());

        // For a missing file the supplier has just answered true, so writing the empty default
        // model here passes the writability check.
        if( !m_etSoftsensorsXmlPath.toFile().exists() ) {
            m_etSoftsensors = new ETSoftsensors();

            marshalETSoftsensors();
        } else {
            try {
                //read in the existing ETSoftsensors.xml
                m_etSoftsensors = ETSoftsensors.create(Files.newInputStream(m_etSoftsensorsXmlPath));
            } catch (JAXBException | IOException e) {
                throw new IllegalArgumentException("Cannot create ETSoftsensors from existing ETSoftsensors.xml");
            }
        }
    }

    /**
     * Writes the whole in-memory model as formatted XML, overwriting the file; both the
     * writability refusal and any JAXB or IO failure surface as ETSoftsensorsWritingException.
     */
    private void marshalETSoftsensors() throws ETSoftsensorsWritingException {
        if( !m_editableXmlProperty.get() ) {
            throw new ETSoftsensorsWritingException("Cannot create the default ETSoftsensors.xml");
        }
        try {
            Marshaller m = JAXBContext.newInstance(ETSoftsensors.class).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // The stream is closed by try-with-resources even when marshalling fails.
            try (OutputStream os = Files.newOutputStream(m_etSoftsensorsXmlPath)) {
                m.marshal(m_etSoftsensors, os);
            }
        } catch (JAXBException | IOException e) {
            throw new ETSoftsensorsWritingException("Cannot create the default ETSoftsensors.xml", e);
        }
    }
    
    private void updateXmlWritability() {
        m_editableXmlProperty.set(m_editableSupplier.get());
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#updateETSoftsensors(boolean, java.util.List)
     */
    @Override
    public void updateETSoftsensors(boolean installSoftsensor, List<InstallableSoftsensor> installableSoftsensors) throws ETSoftsensorsWritingException {
        // Rechecks the file state before changing anything, so a file that became read-only is
        // refused at the write below, after the in-memory model has already been changed.
        updateXmlWritability();
        Objects.requireNonNull(installableSoftsensors);
        // An empty list changes nothing and skips the file write entirely.
        if (installableSoftsensors.isEmpty())
            return;
        // Every entry gets the same install flag; fingerprint and executable path are copied from
        // each installable sensor.
        for (InstallableSoftsensor s : installableSoftsensors) {
            SoftsensorIdent l_softsensorIdent 
                = new SoftsensorIdent(s.getIdent().getName(),
                                      s.getIdent().getVersion(),
                                      installSoftsensor,
                                      s.getFingerprint(),
                                      s.getSoftsensorInfo().getExecutable());
            updateETSoftsensors(l_softsensorIdent);
        }
        
        // One write for the whole batch rather than one per entry.
        marshalETSoftsensors();
    }
    
    /**
     * Replaces an entry: the first existing entry with the same name and version is removed before
     * the new one is added, so re-installing a version leaves one entry for it instead of two.
     */
    private void updateETSoftsensors(SoftsensorIdent softsensorIdent) {
        Objects.requireNonNull(softsensorIdent, "softsensorIdent must not be null!");
        m_etSoftsensors
            .getSoftsensors()
            .stream()
            .filter(s -> s.getName().equals(softsensorIdent.getName()) && s.getVersion().equals(softsensorIdent.getVersion()))
            .findFirst()
            .ifPresent(this::removeFromETSoftsensors);
        m_etSoftsensors.addSoftsensors(softsensorIdent);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#getSoftsensorIdentFromETSoftsensors(de.galrivio.sopas.framework.sdd.database.Ident)
     */
    @Override
    public SoftsensorIdent getSoftsensorIdentFromETSoftsensors(Ident ident) {
        // Returns null instead of an Optional when no entry matches the ident's name and version.
        Optional<SoftsensorIdent> l_optionalSoftsensorIdentFromETSoftsensors = getOptionalSoftsensorIdentFromETSoftsensors(ident);
        if (l_optionalSoftsensorIdentFromETSoftsensors.isPresent()) {
            return l_optionalSoftsensorIdentFromETSoftsensors.get();
        }
        return null;
    }

    /**
     * Matching uses name and version only; the first matching entry wins.
     */
    private Optional<SoftsensorIdent> getOptionalSoftsensorIdentFromETSoftsensors(Ident ident) {
        return m_etSoftsensors.getSoftsensors()
                              .stream()
                              .filter(s -> {
                                          return s.getName().equals(ident.getName()) && s.getVersion().equals(ident.getVersion());
                                      })
                              .findFirst();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#removeFromETSoftsensors(de.galrivio.sopas.framework.sdd.database.Ident)
     */
    @Override
    public void removeFromETSoftsensors(Ident ident) throws ETSoftsensorsWritingException {
        // Writes the file even when no entry matched, so a read-only file raises
        // ETSoftsensorsWritingException in that case too.
        updateXmlWritability();
        Objects.requireNonNull(ident, "ident must not be null!");
        getOptionalSoftsensorIdentFromETSoftsensors(ident)
                                                          .ifPresent(SoftSensorManager.this::removeFromETSoftsensors);

        marshalETSoftsensors();
    }

    /**
     * Only changes the in-memory model; callers write the file afterwards.
     */
    private void removeFromETSoftsensors(SoftsensorIdent softsensor) {
        m_etSoftsensors.removeSoftsensors(softsensor);
    }
    
    
    /* (non-Javadoc)
     * @see org.springframework.beans.factory.DisposableBean#destroy()
     */
    @Override
    public void destroy() throws Exception {
        // Detaches from the database first so no further list refresh is queued during shutdown.
        m_deviceDatabase.removeDatabaseListener(m_listener);

        //make copy to avoid concurrent modification
        List<SoftSensor> l_remainingSoftSensors = new ArrayList<>(m_softSensors);
        for (SoftSensor l_sensor : l_remainingSoftSensors) {
            stopSoftSensor(l_sensor);
        }
        l_remainingSoftSensors.clear();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#getSoftSensorIdents()
     */
    @Override
    public ObservableList<SoftSensorIdent> getSoftSensorIdents() {
        return m_softSensorIdents;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#getSoftSensorIdentFor(de.galrivio.sopas.framework.sdd.database.Ident)
     */
    @Override
    public SoftSensorIdent getSoftSensorIdentFor(Ident deviceIdent) {
        // Linear search by device ident equality; returns the first match, or null if none.
        for (SoftSensorIdent l_ssi : getSoftSensorIdents()) {
            if (l_ssi.getDeviceIdent().equals(deviceIdent)) {
                return l_ssi;
            }
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#startSoftSensor(de.galrivio.sopas.framework.sdd.database.SoftSensorIdent, de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport)
     */
    @Override
    public SoftSensor startSoftSensor(SoftSensorIdent ident, ITaskProgressSupport progressSupport) throws IOException {
        // Starts without settings of a real device; null is passed through to the SoftSensor.
        return startSoftSensor(ident, null, progressSupport);
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#startSoftSensor(de.galrivio.sopas.framework.sdd.database.SoftSensorIdent, de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings, de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport)
     */
    @Override
    public SoftSensor startSoftSensor(SoftSensorIdent ident, CommunicationSettings realDeviceSettings, ITaskProgressSupport progressSupport) throws IOException {
        m_cancelRequested = false;
        File l_executable = ident.getExecutable();
        
        // Fingerprints the executable on disk now, to compare with the fingerprint recorded at
        // installation.
        String l_fingerprintOfExecutable = SoftSensorUtils.calculateFingerprintforSoftsensorExecutable(new FileInputStream(l_executable), "SHA-256");
        
        //IMPORTANT:
        //use the SoftsensorIdent stored in ETSoftsensors.xml, not the one passed in
        Optional<SoftsensorIdent> l_storedIdent = m_etSoftsensors.getSoftsensorIdent(ident.getDeviceIdent());
        SoftsensorIdent l_softsensorIdent = l_storedIdent.orElseThrow(() -> new SoftSensorException(SoftSensorException.Code.SOFTSENSOR_INFO_MISSING));
        // An entry recorded with installation declined is refused before any fingerprint or path
        // check.
        if (!l_softsensorIdent.isInstallSoftsensor()) {
            LOG.log(Level.WARNING, "User indicated previously that he does not want to install this emulator: {0}", l_softsensorIdent);
            throw new SoftSensorException(Code.SOFTSENSOR_UNTRUSTED_BYUSER);
        }
        String l_fingerprintFromInstallationTime = l_softsensorIdent.getFingerprint();
        
        // A missing or empty fingerprint on either side counts as a mismatch, so launching needs
        // both values present and equal.
        if (Strings.isNullOrEmpty(l_fingerprintOfExecutable) || Strings.isNullOrEmpty(l_fingerprintFromInstallationTime) 
                || !l_fingerprintOfExecutable.equals(l_fingerprintFromInstallationTime)) {
            LOG.log(Level.WARNING, "Potential security thread! Softsensor fingerprint validation failed! The softsensor executable has been modified. Therefore, the softsensor will not be launched (fingerprint@currenttime vs. fingerprint@installationtime):(" 
                    + l_fingerprintOfExecutable + " vs. " + l_fingerprintFromInstallationTime + ")");
            throw new SoftSensorException(Code.SOFTSENSOR_FINGERPRINT_INVALID);
        }

       File l_executionFolder = l_executable.getParentFile();
       String l_commandlineArgs = ident.getCommandlineArgs();

       // Canonical paths resolve links and relative segments before the prefix check, so the
       // executable's folder must resolve inside the all-users soft sensor folder.
       if (!l_executionFolder.getCanonicalPath().startsWith(ETFolders.getAllUsersSoftSensorFolder().getCanonicalPath())) {
           LOG.log(Level.WARNING, "Potential security thread! Softsensor location is invalid: {0}", l_executionFolder.getCanonicalPath());
           throw new SoftSensorException(SoftSensorException.Code.SOFTSENSOR_LOCATION_INVALID);
       }

       Process l_process = null;
       String l_tcpPort = null;   
       // Fixed CoLa 2 port scanned besides 2121; it is not passed to the process.
       String l_tcpPortCola2 = "2122";
       String l_deviceIdentName = ident.getDeviceIdent().getName();
       String l_deviceIdentVersion = ident.getDeviceIdent().getVersion();
       ProcessBuilder l_pb = null;
       // Both ports are drawn from the user's port range, for example 21110 to 22110 with the
       // defaults, and are not checked against each other.
       RangeRandom l_rnd = new RangeRandom();
       l_tcpPort = calculateTcpPort(l_rnd, false);
       String l_blobPort = calculateTcpPort(l_rnd, false);


        //commandline args are expected like "-TCPPort 2112 -blobport 2113"
        if (l_commandlineArgs != null) {
            Vector<String> l_newArgs = new Vector<>();
            l_newArgs.add(l_executable.getAbsolutePath());
            l_newArgs.add("-CoLaBPort");
            l_newArgs.add(l_tcpPort);
            l_newArgs.add("-deviceVariantName");
            l_newArgs.add(l_deviceIdentName);
            l_newArgs.add("-deviceVariantVersion");
            l_newArgs.add(l_deviceIdentVersion);

            // Splitting on hyphens turns "-TCPPort 2112 -blobport 2113" into "", "TCPPort 2112 "
            // and "blobport 2113"; after trimming, the empty chunk is skipped and the others
            // become "-TCPPort", "2112", "-blobport", "2113".
            String[] l_args = l_commandlineArgs.split("-");
            for (int i = 0; i < l_args.length; i++) {
                String l_commandPlusArg = l_args[i].trim();
                // Only the first word becomes the flag and the second its value; any further words
                // in a chunk are not passed on, and a chunk with no space becomes a bare flag.
                if (l_commandPlusArg.contains(" ")) {
                    String[] l_split = l_commandPlusArg.split(" ");
                    l_newArgs.add("-" + l_split[0]);
                    if (!l_split[1].isEmpty()) {
                        l_newArgs.add(l_split[1]);
                    }
                } else if (!l_commandPlusArg.isEmpty()) {
                    l_newArgs.add("-" + l_commandPlusArg);
                }
            }
            l_pb = new ProcessBuilder(l_newArgs);
        }
        else {
            // Without configured arguments both random ports and the device name are passed; the
            // device version is not.
            l_pb = new ProcessBuilder(l_executable.getAbsolutePath(),
                                "-tcpport", l_tcpPort,
                                "-blobport", l_blobPort,
                                "-deviceVariant", l_deviceIdentName);
        }
    
        // The child process writes to this process's console and runs with its own folder as
        // working directory.
        l_pb.inheritIO();
        l_pb.directory(l_executionFolder);
        try {   
            l_process = l_pb.start();
        }
        catch (IOException e1) {
            LOG.log(Level.SEVERE, "Error starting SoftSensor: " + e1);
            l_pb = new ProcessBuilder(l_executable.getAbsolutePath());
            l_pb.inheritIO();
            l_pb.directory(l_executionFolder);
            l_process = l_pb.start();
         }

        //now do a scan to connect to the started  process
        ScanManager l_scanManager = new ScanManager();
        List<IScanResult<? extends Settings, ? extends ScanSettings>> l_results = null;
        if (progressSupport != null) {
            progressSupport.updateMessage(RES.getMessage("progress.message"));
        }

        // System setting in milliseconds, default 10000; a non-numeric value throws
        // NumberFormatException here, after the process has started.
        long l_maxWaitingTime  = Long.parseLong((ETPrefs.getSystemSetting("ConnectionWizard/SoftSensorWaitBeforeScan", "10000")));
        long l_startTime = System.currentTimeMillis();
        int l_trys = 0;
        // Index of the scan settings tried when the description version is unknown; it counts down
        // from 4, see below.
        int l_tryOutScanSettings = 4;
        boolean l_sndTry = false;
        // Runs while fewer than 10 tries are done or the waiting time has not passed, so it stops
        // only when both are reached; with the default 10000 ms and 200 ms sleeps that is about 50
        // attempts plus scan time.
        for (long l_currentTime = l_startTime; (l_trys < MIN_TRYS) || (l_currentTime - l_startTime < l_maxWaitingTime); l_currentTime = System.currentTimeMillis(), l_trys++) {
            //break loop and cleanup
            if (m_cancelRequested) {
                // A cancel kills the started process and returns null without registering a
                // sensor.
                l_process.destroy();
                return null;
            }

            if (progressSupport != null) {
                // Progress is reported as the try count against MIN_TRYS + 1.
                progressSupport.updateProgress(l_trys + 1, MIN_TRYS + 1);
            }

            try {   
                Thread.sleep(WAIT_TICK);
            }
            catch (InterruptedException e) {
                LOG.log( Level.SEVERE, e.getLocalizedMessage() );
            }
            if (l_process != null ) {
                //choose the scan settings depending on whether the description version of the softsensor is known
                List<ScanSettings> l_scanSettings;
                // With a known description version the sensor's own protocol, byte order and
                // addressing mode are used on every attempt.
                if (ident.getDescriptionVersion() != null) {
                    DeviceFilter l_deviceFilter = new DeviceFilter() {
                        
                        @Override
                        public String getDeviceNameRegex() {
                            return ident.getDeviceIdent().getName();
                        }
                    };

                    // CoLa 2 sensors are scanned on the fixed ports 2122 and 2121 rather than on
                    // the random port passed to the process.
                    if (ident.getProtocol().equals(CoLaProtocol.COLA_2)) {

                        Cola2ScanSettings.Builder l_builder = new Cola2TCPScanSettings
                                .Builder(Collections.singletonList(InetAddress.getByName("127.0.0.1")),
                                         Arrays.asList(Integer.valueOf(l_tcpPortCola2),
                                                       Integer.valueOf(2121)))
                                          .byteOrder(ident.getByteOrder())
                                          .colaAddressingMode(ident.getAddressingMode())
                                          .deviceFilter(l_deviceFilter)
                                          .scanTimeout(500);

                        // A value of -1 means no timeout is set here, so the builder keeps its
                        // default.
                        if( ident.getConnectionTimeout() != -1 ) {
                            l_builder.connectTimeout(ident.getConnectionTimeout());
                        }

                        if( ident.getSessionTimeout() != -1 ) {
                            l_builder.sessionTimeout(ident.getSessionTimeout());
                        }

                        l_scanSettings = Collections.singletonList((ScanSettings) l_builder.build());
                    }
                    else {                    
                        // Other protocols scan the random port plus 2111 and 2112, with the
                        // sensor's dialect; createLocalhostScanSettings always sets the connect
                        // timeout, even when it is -1.
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                           Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112),
                                           null,
                                           ident.getDialect(),
                                           ident.getByteOrder(),
                                           ident.getAddressingMode(),
                                           ident.getConnectionTimeout() );
                    }
                }
                else {
                    // Without a description version each combination is tried twice, counting
                    // down: two attempts with case 4, then 3, 2, 1, and case 0 (CoLa 2 on 2122 and
                    // 2121) on attempts 9 and 10; from attempt 11 the index is negative, so the
                    // default repeats the case 4 settings.
                    switch (l_tryOutScanSettings) {
                    case 0:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(), null,
                                l_tcpPortCola2, null, ByteOrder.BIG_ENDIAN,
                                ColaAddressingMode.BY_INDEX, 500);
                        break;
                    case 1:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112), null, ColaDialect.COLA_B,
                                ByteOrder.LITTLE_ENDIAN, ColaAddressingMode.BY_NAME, 500);
                        break;
                    case 2:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112), null, ColaDialect.COLA_B,
                                ByteOrder.LITTLE_ENDIAN, ColaAddressingMode.BY_INDEX, 500);
                        break;
                    case 3:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112), null, ColaDialect.COLA_B,
                                ByteOrder.BIG_ENDIAN, ColaAddressingMode.BY_NAME, 500);
                        break;
                    case 4:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112), null, ColaDialect.COLA_B,
                                ByteOrder.BIG_ENDIAN, ColaAddressingMode.BY_INDEX, 500);
                        break;
                    default:
                        l_scanSettings = createLocalhostScanSettings(ident.getDeviceIdent().getName(),
                                Arrays.asList(Integer.parseInt(l_tcpPort), 2111, 2112), null, ColaDialect.COLA_B,
                                ByteOrder.BIG_ENDIAN, ColaAddressingMode.BY_INDEX, 500);
                        break;
                    }

                    // Toggle that lowers the index on every second attempt, so each combination
                    // gets two consecutive scans.
                    if (l_sndTry) {
                        l_tryOutScanSettings--;
                        l_sndTry = false;
                    }
                    else {
                        l_sndTry = true;
                    }
                }
                
                // Each attempt runs one scan with a single settings entry; a non-empty result ends
                // the loop.
                l_results = l_scanManager.doScan(l_scanSettings);
                if (!l_results.isEmpty()) {
                    LOG.fine("Found device by index");
                    break;
                }
                               
                if (!l_results.isEmpty()) {
                    LOG.fine("Found device by name");
                    break;
                }

            }
        }
        
        
        
        // After the loop the process is never null, since start either returned one or threw; the
        // remaining failure is a scan that found nothing.
        if (l_process == null)
        {
           throw new SoftSensorException(Code.SOFTSENSOR_START_FAILED);
        }
        else {
            if (l_results == null || l_results.isEmpty()) {
                // The process is killed before raising CONNECT_FAILED so it does not keep running
                // after a failed start.
                l_process.destroy();
                throw new SoftSensorException(Code.SOFTSENSOR_CONNECT_FAILED);
            }
            else {
                // Only the first scan result is used; the sensor is tracked so destroy stops it
                // later.
                SoftSensor l_softSensor = new SoftSensor(ident, l_process, l_results.get(0), realDeviceSettings);
                m_softSensors.add(l_softSensor);
    
    
                return l_softSensor;
            }
        }


    }
    
 
    /* (non-Javadoc)
     * @see de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager#stopSoftSensor(de.galrivio.sopas.etlogic.softsensor.SoftSensor)
     */
    @Override
    public void stopSoftSensor(SoftSensor sensor) throws InterruptedException {
        // Removes from tracking before destroying the process; a sensor not tracked here still has
        // its process destroyed.
        m_softSensors.remove(sensor);
        sensor.getProcess().destroy();
    }
    
    private void updateSoftSensorList() {
        // Clear then addAll fires two list changes, so listeners can briefly see an empty list.
        m_softSensorIdents.clear();
        m_softSensorIdents.addAll(m_deviceDatabase.getSoftSensors());
    }
    
    /**
     * Database callbacks may come from any thread; the refresh is posted with Platform.runLater so
     * the observable list is changed on the JavaFX application thread.
     */
    private class DatabaseListener implements IDeviceDatabaseListener {
        @Override
        public void databaseUpdated() {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    updateSoftSensorList();
                }
            });
        }
    };
    
    
    /**
     * Random seeded with the current time, adding a range draw with both ends included.
     */
    private static class RangeRandom extends Random {
        private static final long serialVersionUID = 7294426109780205261L;
        
        public RangeRandom() {
            super(System.currentTimeMillis());
        }
    
        public int nextInt(int min, int max) {
            // For min 21110 and max 22110, nextInt(1001) gives 0 to 1000, so the result lies
            // between 21110 and 22110 inclusive; min greater than max gives a bound that is not
            // positive, and Random.nextInt throws IllegalArgumentException.
            return nextInt(max - min + 1) + min;
        }
    }
    
    /**
     * pick a random port from the port range in the user settings
     * @return port number
     */
    private static String calculateTcpPort(RangeRandom random, boolean cola2) {
        try {
            int l_lowPort   = Integer.parseInt(ETPrefs.getUserSetting("SoftSensor/PortRange/LowestPort", "21110"));
            int l_highPort  = Integer.parseInt(ETPrefs.getUserSetting("SoftSensor/PortRange/HighestPort", "22110"));

            // An IllegalArgumentException from a reversed range is not caught here and leaves
            // startSoftSensor.
            return "" + random.nextInt(l_lowPort, l_highPort);
        }
        catch (NumberFormatException e) {
            LOG.log(Level.SEVERE, "User setting is not a number: " +  e);
            // A non-numeric setting falls back to a fixed port, 2122 for CoLa 2 and 2112
            // otherwise; the shown callers always pass false.
            return cola2 ? "2122" : "2112";
        }
    }
    
    /**
     * A null tcpPortCola2 selects CoLa TCP settings on the given ports and dialect; otherwise CoLa
     * 2 settings on tcpPortCola2 and 2121, and the port list and dialect are ignored.
     */
    private static List<ScanSettings> createLocalhostScanSettings(String deviceName, List<Integer> tcpPort, String tcpPortCola2, ColaDialect colaDialect, ByteOrder byteOrder, ColaAddressingMode addressingMode, int connectTimeout) throws UnknownHostException
    {
        // The device name is used as the filter's name regex, so regex characters in it act as
        // patterns.
        DeviceFilter l_deviceFilter = new DeviceFilter() {
            
            @Override
            public String getDeviceNameRegex() {
                return deviceName;
            }
        };

        ScanSettings l_scanSettings;
        
        if( tcpPortCola2 == null ) {
            // Full duplex with hub scanning off and a 500 ms scan timeout on the loopback address
            // only.
            l_scanSettings = new ColaTCPScanSettings.Builder(Collections.singletonList(InetAddress.getByName("127.0.0.1")),
                                                             tcpPort,
                                                             colaDialect).byteOrder(byteOrder)
                                                                         .colaAddressingMode(addressingMode)
                                                                         .connectTimeout( connectTimeout )
                                                                         .deviceFilter(l_deviceFilter)
                                                                         .hubscanEnabled(false)
                                                                         .duplexMode(DuplexMode.FULL_DUPLEX)
                                                                         .scanTimeout(500).build();
        }
        else {
            l_scanSettings = new Cola2TCPScanSettings
                    .Builder(Collections.singletonList(InetAddress.getByName("127.0.0.1")),
                             Arrays.asList(Integer.valueOf(tcpPortCola2),
                                           Integer.valueOf(2121)))
                    .byteOrder(byteOrder)
                    .colaAddressingMode(addressingMode)
                    .connectTimeout( connectTimeout )
                    .deviceFilter(l_deviceFilter)
                    .scanTimeout(500)
                    .build();
        }
    

        // Always returns a list holding exactly one settings entry.
        return Arrays.asList(l_scanSettings);
    }

    @Override
    public void cancelStartSoftSensor() {
        // Only takes effect when the start loop checks the flag before its next sleep and scan, so
        // a scan already running finishes first.
        m_cancelRequested = true;
    }

}
