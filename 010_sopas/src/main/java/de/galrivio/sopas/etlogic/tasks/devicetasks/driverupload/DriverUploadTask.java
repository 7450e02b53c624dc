package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.util.SDDUtilities;
import de.galrivio.sopas.framework.device.communicator.CommunicatorFactory;
import de.galrivio.sopas.framework.device.communicator.ETConnectionObserver;
import de.galrivio.sopas.framework.device.communicator.ICommunicatorFactory;
import de.galrivio.sopas.framework.device.model.StaticCoreDevice;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The Class DriverUploadTask.
 */
public abstract class DriverUploadTask extends DeviceTask<Ident> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DriverUploadTask.class);

    /**
     * Appended to the subclass prefix. For an SddUploadTask with device name "ABC" and version
     * "1.0", the driver is installed as "ABC_1.0_uploaded" with extension ".sdd".
     */
    private static final String UPLOADED_SUFFIX = "_uploaded";

    /** The m_device info. */
    private final IDeviceInfo m_deviceInfo;

    /** The m_settings. */
    private final Settings m_settings;

    /** The m_hub address. */
    private final List<Integer> m_hubAddress;

    /** The m_device database. */
    private IDeviceDatabase m_deviceDatabase;

    /** The m_device matcher. */
    private IDeviceMatcher m_deviceMatcher;

    /** The m_progress listener. */
    private ProgressListener m_progressListener;

    /** The m_cancel callback. */
    private CancelCallback m_cancelCallback;

    /**
     * Constructor.
     *
     * @param device
     *            the device
     * @param deviceInfo
     *            the device info
     * @param settings
     *            the settings
     * @param resultHandler
     *            the result handler
     */
    public DriverUploadTask(final IETDevice device, final IDeviceInfo deviceInfo, final Settings settings, final IResultHandler<Ident> resultHandler) {
        super(device, RES.getString("tasks.driverupload.title"), true, resultHandler);

        m_deviceInfo = deviceInfo;
        // The hub address is captured once, here. The communicator in doWork uses this copy.
        m_hubAddress = deviceInfo.getHubAddress();
        m_settings = settings;

        // Both collaborators come from the application context. The setters can replace them
        // before doWork runs.
        setDeviceDatabase(AppContext.getBean("DeviceDatabase", IDeviceDatabase.class));
        setDeviceMatcher(AppContext.getBean("DeviceMatcher", DeviceMatcher.class));
    }

    /**
     * Sets the m_device database.
     *
     * @param database
     *            the new m_device database
     */
    public void setDeviceDatabase(final IDeviceDatabase database) {
        m_deviceDatabase = database;
    }

    /**
     * Sets the device matcher.
     *
     * @param matcher
     *            the new device matcher
     */
    public void setDeviceMatcher(final IDeviceMatcher matcher) {
        m_deviceMatcher = matcher;
    }

    /**
     * Run synchron.
     *
     * @param progressListener
     *            the progress listener
     * @param cancelCallback
     *            the cancel callback
     * @return the ident
     * @throws Exception
     *             the exception
     */
    public Ident runSynchron(final ProgressListener progressListener, final CancelCallback cancelCallback) throws Exception {
        // Runs doWork on the calling thread with the caller's progress listener and cancel
        // callback. A null argument falls back to the task's own progress reporting or
        // cancellation. Both fields stay set after the call, so a later run of this task reuses
        // them.
        m_progressListener = progressListener;
        m_cancelCallback = cancelCallback;

        return doWork();
    }

    @Override
    protected Ident doWork() throws Exception {
        // A perfect match already in the database returns its ident without contacting the device.
        // Any other match type still leads to an upload.
        final Optional<DeviceMatcher.Match> l_match = findMatch(getDevice().getIdent());
        if (l_match.isPresent() && l_match.get().getType() == DeviceMatcher.MatchType.PERFECT_MATCH) {
            return l_match.get().getIdent();
        }

        // The default listener forwards only done/total progress to the task. Percent-only updates
        // are dropped.
        final ProgressListener l_progressListener = (m_progressListener != null) ? m_progressListener : new ProgressListener() {
            @Override
            public void progress(final int percent) {
                // no-op
            }

            @Override
            public void progress(final int done, final int total) {
                updateProgress(done, total);
            }
        };

        final CancelCallback l_cancelCallback = (m_cancelCallback != null) ? m_cancelCallback : new CancelCallback() {
            @Override
            public boolean isCancelled() {
                return DriverUploadTask.this.isCancelled();
            }
        };

        final ICommunicatorFactory l_factory = new CommunicatorFactory(createDescriptionProvider());

        final IDeviceCommunicator l_communicator =
                l_factory.createCommunicator(new StaticCoreDevice(m_deviceInfo.getDeviceIdent(), getSettings(), m_hubAddress));

        final ByteArrayOutputStream l_baos = new ByteArrayOutputStream();
        try {
            l_communicator.goOnline();
            final ISDDReader l_driverReader = createSDDReader(l_communicator.getSclDevice());

            // Method retry is on only while the SDD is read. The finally block always turns it
            // off, takes the device offline and releases the communicator, including on cancel or
            // error, and also when going online or creating the reader fails.
            retryMethods(l_communicator, true);
            l_driverReader.readSDD(l_baos, l_progressListener, l_cancelCallback);

            if (l_cancelCallback.isCancelled()) {
                // A cancelled read returns null, and nothing is installed.
                return null;
            }
        } finally {
            retryMethods(l_communicator, false);
            l_communicator.goOffline();
            l_factory.releaseCommunicator(l_communicator);
        }

        final String l_fileNamePrefix = createFileNamePrefix() + UPLOADED_SUFFIX;
        // put uploaded driver into db
        final byte[] l_driverByteArray = l_baos.toByteArray();

        // The driver is installed before the compatibility check below. An incompatible driver is
        // therefore already in the database when NotCompatibleFileException is thrown.
        try (InputStream l_bais = new ByteArrayInputStream(l_driverByteArray)) {
            m_deviceDatabase.installDevice(l_bais, l_fileNamePrefix, getFileNameExtension());

            // The soft-sensor list is read from the context's "DeviceDatabase" bean, not from
            // m_deviceDatabase. A database set through setDeviceDatabase receives the install, but
            // it is not asked for soft sensors.
            final IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);

            // The values are copied into a new list before the map is cleared, so the manager
            // still receives the entries.
            final List<InstallableSoftsensor> l_installedSoftsensors =
                    new ArrayList<>((l_deviceDatabase).getSoftsensorsFromTrustedSource().values());

            // update installed softsensor list
            final ISoftSensorManager l_softsensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
            l_softsensorManager.updateETSoftsensors(true, l_installedSoftsensors);

            // clear softsensor list from trusted source to avoid duplicated
            // entries on next update
            l_deviceDatabase.getSoftsensorsFromTrustedSource().clear();

        } catch (final SQLException exc) {
            // SQL failures from the install reach callers as IOException.
            throw new IOException(exc);
        }

        // check lowest version
        if (!SDDUtilities.checkETCompatibityOf(l_driverByteArray)) {
            // Carries the lowest ET version the uploaded driver requires. The last line then
            // matches again, so it returns the ident of the newly installed driver, or null if
            // still nothing matches.
            throw new NotCompatibleFileException(SDDUtilities.getLowestETVersion(l_driverByteArray));
        }
        // find match again, to get the ident of the newly installed device
        return findMatch(getDevice().getIdent()).map(match -> match.getIdent()).orElse(null);
    }

    /**
     * Retry methods.
     *
     * @param communicator
     *            the communicator
     * @param retry
     *            the retry
     */
    private void retryMethods(final IDeviceCommunicator communicator, final boolean retry) {
        // Toggles retry only when the SCL device is an AbstractDeviceImpl whose connection
        // observer is an ETConnectionObserver. In every other case it does nothing.
        if (communicator != null) {
            if (communicator.getSclDevice() != null) {
                if (communicator.getSclDevice() instanceof AbstractDeviceImpl) {
                    final ConnectionObserver l_connectionObserver = ((AbstractDeviceImpl) communicator.getSclDevice()).getContext().getConnectionObserver();

                    if (l_connectionObserver != null && l_connectionObserver instanceof ETConnectionObserver) {
                        ((ETConnectionObserver) l_connectionObserver).shouldEnableRetryForMethods(retry);
                    }
                }
            }
        }
    }

    /**
     * Find match.
     *
     * @param deviceIdent
     *            the device ident
     * @return the optional
     */
    private Optional<DeviceMatcher.Match> findMatch(final IDeviceIdent deviceIdent) {
        // Matches by name and version, and only the first entry is used. The matcher's ordering
        // therefore decides which match, and which ident, is returned.
        final List<DeviceMatcher.Match> l_matches = m_deviceMatcher.match(deviceIdent.getName(), deviceIdent.getVersion());
        if (l_matches.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(l_matches.get(0));
    }

    /**
     * Gets the settings.
     *
     * @return the settings
     */
    protected Settings getSettings() {
        return m_settings;
    }

    /**
     * Gets the device info.
     *
     * @return the device info
     */
    protected IDeviceInfo getDeviceInfo() {
        return m_deviceInfo;
    }

    /**
     * Creates the sdd reader.
     *
     * @param device
     *            the device
     * @return the iSDD reader
     */
    protected abstract ISDDReader createSDDReader(final IDADevice device);

    /**
     * Creates the description provider.
     *
     * @return the description provider
     */
    protected abstract DescriptionProvider createDescriptionProvider();

    /**
     * Creates the file name prefix.
     *
     * @return the string
     */
    protected abstract String createFileNamePrefix();

    /**
     * Gets the file name extension.
     *
     * @return the file name extension
     */
    protected abstract String getFileNameExtension();
}
