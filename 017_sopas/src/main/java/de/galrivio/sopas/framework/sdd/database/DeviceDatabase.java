/*
 * Keeps an embedded HSQLDB catalogue of device description files (SDD, SSD, JAR and folders) found
 * in the search and install directories, with the devices each file declares, their whitelisted
 * properties, compatibility rules and SoftSensor executables. initialize opens a file-backed or
 * in-memory database and rebuilds the schema when tables or the stored version differ. It then
 * deletes the paths queued in the filedelete table and brings the files table in line with the
 * disk through the sync table. Installing copies a stream into the install directory and inserts
 * it, while uninstalling only queues paths for deletion at the next initialize. Files are parsed
 * in parallel on GlobalExecutor futures, but every database write runs on the calling thread over
 * one auto-committing connection. Lookup methods match rows on ident name, version and
 * under-development flag, and most of them log SQL errors and return null, false or an empty
 * result.
 */
package de.galrivio.sopas.framework.sdd.database;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.AtomicDouble;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.driver.IDriver;
import de.galrivio.sopas.driver.SopasDrivers;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;
import de.galrivio.sopas.framework.sdd.matching.SupportedDevices;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorDescriptionVersion;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.SemanticVersion;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every query and update method uses the single connection stored by initialize, so none of them
 * may run before initialize has succeeded; until then the connection field is null and any call
 * fails with a NullPointerException.
 */
public final class DeviceDatabase implements IDeviceDatabase {
    /** Property key for the database version. */
    private static final String PROP_DB_VERSION = "DB_VERSION";
    /** Extension of SOPAS device description files. */
    private static final String SDD_FILE_EXT = ".sdd";
    /** Extension of SoftSensor description files. */
    private static final String SSD_FILE_EXT = ".ssd";
    /** Extension of JAR archives. */
    private static final String JAR_FILE_EXT = ".jar";
    /** The database name (simple name schema) */
    private static final String MASTER_DEVICE_DATABASE_NAME = "devices";
    /** The database name (simple name schema) */
    private static final String SLAVE_DEVICE_DATABASE_NAME = "devices_slave";
    /** The DB name separator*/
    private static final String SEPARATOR = "_";
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(DeviceDatabase.class.getName());

    // Database keywords.
    private static final String HSQLDB_JDBCDRIVER = "org.hsqldb.jdbcDriver";
    /**
     * The absolute database path is appended directly, e.g. a path /data/db/devices gives
     * "jdbc:hsqldb:file:/data/db/devices", and HSQLDB keeps the devices.script and
     * devices.properties files next to it that createSlaveDatabase later copies.
     */
    private static final String HSQLDB_FILEURL = "jdbc:hsqldb:file:";
    /**
     * Used when initialize gets a null path; the database then lives only in memory and is rebuilt
     * and refilled from the search directories on every start.
     */
    private static final String HSQLDB_MEMURL = "jdbc:hsqldb:mem:devices";
    /**
     * Schema passed to getTables in validate; HSQLDB reports unquoted table names in upper case,
     * which is why validate upper-cases the required names before comparing.
     */
    private static final String HSQLDB_SCHEMA = "PUBLIC";

    /**
     * handleDeviceDatabaseLoadingError retries only while m_initTryCount is below this value. Each
     * initialize call increments the count, so after a first failed attempt (count 1) the
     * directory is cleaned and prepare runs once more; a failure at count 2 is only logged.
     */
    private static final int MAX_INIT_TRY = 2;
    // Database tables
    private final FilesTable m_filesTable = new FilesTable();
    /**
     * Each table object supplies its CREATE command, its INSERT command and a fillStatement helper
     * that binds the values for one row.
     */
    private final SoftSensorsV2InfoTable m_softSensorsV2InfoTable = new SoftSensorsV2InfoTable();
    private final SoftSensorsTable m_softSensorsTable = new SoftSensorsTable();
    private final DevicesTable m_devicesTable = new DevicesTable();
    private final CompatibilityTable m_compatibilityTable = new CompatibilityTable();
    private final SyncTable m_syncTable = new SyncTable();
    private final DeleteTable m_deleteTable = new DeleteTable();
    private final DbPropTable m_propTable = new DbPropTable();
    private final DevicePropertiesTable m_devicePropertiesTable = new DevicePropertiesTable();

    /**
     * Fired after insertFiles, deleteFilesInDB and installSoftsensors; listeners run synchronously
     * on the thread that changed the database.
     */
    private final InnerListenerSupport m_listenerSupport = new InnerListenerSupport();

    /**
     * initialize creates the tables in this list order when validate reports a missing table or a
     * version change; validate also checks the schema against exactly this list.
     */
    private final List<Table> m_requiredTables = Arrays.asList(m_filesTable, m_devicesTable, m_devicePropertiesTable, m_softSensorsTable, m_softSensorsV2InfoTable, m_compatibilityTable, m_syncTable, m_deleteTable, m_propTable);

    // The database connection
    private Connection m_dbconnection;
    /**
     * Supplies the directories, schema version, ET version, SoftSensor folder and property
     * whitelist, and receives the progress events sent during loading and uninstalling.
     */
    private final IDeviceDatabaseSetup m_setup;
    /**
     * Read by searchFiles during initialize and checkForUpdates, so it must be set before
     * initialize runs; a null value leads to a NullPointerException there.
     */
    private List<File> m_searchDirs;
    /**
     * Base folder for findInstallFile; a null value makes new File(null, name) resolve the name
     * against the working directory.
     */
    private File m_installDir;
    /**
     * Counts initialize calls over the whole life of this instance and is never reset; it is
     * incremented before any work so that failed attempts also count toward MAX_INIT_TRY.
     */
    private int m_initTryCount = 0;

    /**
     * Contains pending SoftSensors to be installed after the current installing process is complete
     */
    private Map<Ident, InstallableSoftsensor> m_pendingSoftsensors = new HashMap<>();

    /**
     * Contains SoftSensors which belong to a trusted source and are ready to be installed
     */
    private Map<Ident, InstallableSoftsensor> m_softsensorsFromTrustedSource = new HashMap<>();


    /**
     * Specialization of {@link ListenerSupport} that notifies all database listeners about updates.
     */
    private static class InnerListenerSupport extends ListenerSupport<IDeviceDatabaseListener> {
        /**
         * Calls each registered listener in turn on the current thread; a listener that throws
         * stops the notification of the listeners after it.
         */
        private void fireDatabaseUpdated() {
            for (IDeviceDatabaseListener listener : getListeners()) {
                listener.databaseUpdated();
            }
        }
    }

    /**
     * Constructor.
     *
     * @param setup
     *            The database setup.
     */
    public DeviceDatabase(final IDeviceDatabaseSetup setup) {
        // Only stores the setup; no connection is opened here, so prepare or initialize must be
        // called before any database method.
        m_setup = setup;
    }

    @Override
    public void addDatabaseListener(final IDeviceDatabaseListener listener) {
        // Registration is delegated to ListenerSupport; listeners only hear about changes that
        // happen after they are added.
        m_listenerSupport.addListener(listener);
    }

    @Override
    public void removeDatabaseListener(final IDeviceDatabaseListener listener) {
        m_listenerSupport.removeListener(listener);
    }

    /**
     * Set up the a temporary or permanent database.
     *
     * @param databasePath
     *            The database path. If <code>null</code> a temporary database is initialized.
     * @param version
     *            The version of the database scheme. If the version is different from the database, the database is reset.
     * @throws InstantiationException
     *             Thrown if hsqldb does not work as expected.
     * @throws IllegalAccessException
     *             Thrown if hsqldb does not work as expected.
     * @throws ClassNotFoundException
     *             Thrown if hsqldb does not work as expected.
     * @throws SQLException
     *             Thrown if hsqldb does not work as expected.
     */
    public void initialize(final File databasePath, final String version) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException, IOException, XmlPullParserException {
        // Steps run in a fixed order: connect, validate the schema and version, rebuild and rescan
        // if needed, delete the paths queued for deletion, then synchronise the files table with
        // the disk. Every exception propagates to the caller, which in prepare decides whether to
        // retry.
        LOG.log(Level.FINE, new StringBuilder().append("Start device database initialization for version ").append(version).toString());

        // Counted before connecting so that an attempt that fails in any later step still limits
        // the retries made by handleDeviceDatabaseLoadingError.
        m_initTryCount++;

        // create db and set up connection
        Class.forName(HSQLDB_JDBCDRIVER).newInstance();

        // A file path gives a persistent database; null gives the in-memory one, so the caller
        // chooses persistence just by passing or omitting the path.
        final String url;
        if (databasePath != null) {
            url = HSQLDB_FILEURL + databasePath.getAbsolutePath();
        } else {
            url = HSQLDB_MEMURL;
        }
        // The new connection replaces the field every other method uses; a second initialize call
        // therefore switches all later queries to the new database.
        m_dbconnection = DriverManager.getConnection(url);
        LOG.log(Level.FINE, "Database connection is up");

        // With auto-commit each executeUpdate is committed on its own, so a failure in the middle
        // of insertFiles keeps the rows already written for earlier files and devices.
        m_dbconnection.setAutoCommit(true);

        // check db if recreation is needed
        if (!validate(m_requiredTables, version)) {
            // When validate returns false it has already dropped every table that existed, so each
            // CREATE below starts from an empty schema.
            LOG.log(Level.FINE, "The required tables are missing. Re-create them.");

            // re-create db
            Statement statement = null;
            try {
                // One Statement executes all CREATE commands; a failing CREATE throws out of
                // initialize after closing the statement, leaving the tables created so far.
                statement = m_dbconnection.createStatement();
                for (final Table table : m_requiredTables) {
                    statement.execute(table.getCreateCommand());
                    LOG.log(Level.FINEST, new StringBuilder().append("Created: ").append(table).toString());
                }
            } finally {
                Util.safeClose(statement);
            }
            // The version is stored only after all tables exist, so the next validate accepts this
            // schema. Because the files table is now empty, every file in the search directories
            // is then parsed and inserted, with SoftSensors only queued as pending
            // (installSoftsensors false) rather than extracted.
            setDbProperty(PROP_DB_VERSION, version);

            // installed files may be in database
            insertFiles(searchFiles(), false);
        }
        // Runs on every start, after any rebuild and before the sync scan, so that files deleted
        // here have already left the disk when checkForUpdates lists the directories and are then
        // found as removed.
        cleanupFiles();

        //call a function to check for updated files, if any it will
        //update the database accordingly
        checkForUpdates();

        LOG.log(Level.FINE, "Device database initialized successfully");
    }

    /**
     * Terminate the database.
     *
     * @throws SQLException
     *             If shutting down the database fails.
     */
    public void terminate() throws SQLException {
        // Sends HSQLDB's SHUTDOWN command first so the database writes and closes its files, then
        // closes the JDBC connection; when initialize never ran, nothing is done apart from
        // logging.
        LOG.log(Level.FINE, "Start device database termination");
        if (m_dbconnection != null) {
            Statement statement = null;
            try {
                statement = m_dbconnection.createStatement();
                statement.execute("SHUTDOWN");
            } finally {
                Util.safeClose(statement);
            }

            // The field keeps the closed connection, so any database method called after terminate
            // fails on it until initialize runs again.
            m_dbconnection.close();
            LOG.log(Level.FINE, "Database connection is down");
        }
        LOG.log(Level.FINE, "Device database terminated successfully");
    }

    /**
     * Set the search directories.
     *
     * @param searchDirs
     *            The search directories.
     */
    public void setSearchDirs(final List<File> searchDirs) {
        // Collections.unmodifiableList wraps the caller's list without copying it, so later
        // changes the caller makes to that list still show through here.
        this.m_searchDirs = Collections.unmodifiableList(searchDirs);
    }

    /**
     * @return the search directories.
     */
    public List<File> getSearchDirs() {
        // Returns the unmodifiable view, or null before setSearchDirs has been called.
        return m_searchDirs;
    }

    /**
     * Set the installation directory.
     *
     * @param dir
     *            The installation directory.
     */
    public void setInstallDir(final File dir) {
        this.m_installDir = dir;
    }

    /**
     * @return the installation directory.
     */
    public File getInstallDir() {
        return this.m_installDir;
    }

    @Override
    public List<Ident> installDevice(final InputStream in, final String fileNamePrefix) throws IOException, SQLException {
        // Fixes the extension to ".sdd"; the returned idents are those newly inserted, empty when
        // every package of the file is already installed.
        return installDevice(in, fileNamePrefix, SDD_FILE_EXT);
    }

    @Override
    public List<Ident> installDevice(InputStream fromInputStream, String withFileName, String andFileExtension)
            throws IOException, SQLException {

        File sdd;
        // The downloaded file stays in the install directory even when commitInstalled inserts
        // nothing because its packages are already known; it is then only picked up again through
        // the sync scan.
        sdd = downloadFile(fromInputStream, withFileName, andFileExtension);

        return commitInstalled(sdd);
    }


    /**
     * Picks a free name through findInstallFile and copies the stream into it. If the copy fails
     * part-way, the partial file is removed and the IOException is rethrown, so no truncated
     * description stays in the install directory.
     */
    private File downloadFile(InputStream in, String fileNamePrefix, String fileExtension)
            throws FileNotFoundException,
                   IOException {

        // copy to filesystem
        final File sdd = findInstallFile(fileNamePrefix, fileExtension);

        try {
            // findInstallFile returns a name that did not exist, so REPLACE_EXISTING matters only
            // when another writer created that file in the meantime.
            Files.copy(in, sdd.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            LOG.log(Level.WARNING, "Could not copy complete SDD. File on disk will be removed.", exception);
            Files.deleteIfExists(sdd.toPath());
            // rethrow to pass the details upwards
            throw exception;
        }

        return sdd;
    }

    /**
     * Inserts the file with installSoftsensors true, so its SoftSensors are registered as trusted
     * and extracted at once. A file that is missing or unreadable is not inserted and an empty
     * list is returned.
     */
    private List<Ident> commitInstalled(final File sdd)
            throws SQLException {

        // insert file in database
        final List<Ident> installedIdents = new ArrayList<>();
        if (sdd.exists() && sdd.canRead()) {
            installedIdents.addAll(insertFiles(Collections.singletonList(sdd), true));
        }

        return installedIdents;
    }

    /**
     * Tries the plain name first, then appends "_0", "_1" and so on: for prefix "MyDev" and ".sdd"
     * it checks MyDev.sdd, MyDev_0.sdd, MyDev_1.sdd and returns the first that does not exist. The
     * name is only checked, not reserved.
     */
    @Override
    public File findInstallFile(String fileNamePrefix, String fileExtension) {

        // find free file name in install directory
        String fileName = new StringBuilder().append(fileNamePrefix).append(fileExtension).toString();
        File file = new File(m_installDir, fileName);
        for (int i = 0; file.exists(); i++) {

            fileName = new StringBuilder().append(fileNamePrefix).append(SEPARATOR).append(i).append(fileExtension).toString();
            file = new File(m_installDir, fileName);
        }

        return file;
    }

    /**
     * Runs two passes: every SoftSensor folder is queued for deletion before any device's file
     * entry is removed, so the devices-softsensors join in uninstallSoftsensor still sees the rows
     * as they were before removal. One progress event is sent per ident after its files are
     * handled.
     */
    @Override
    public void uninstallDevices(List<Ident> devicesToUninstall) throws SQLException {

        // first uninstall the softsensor entries from the devices table
        for (Ident ident : devicesToUninstall) {

            uninstallSoftsensor(ident);
        }

        // finally delete the SDD entries from devices table and uninstall SDD
        for (Ident ident : devicesToUninstall) {

            this.uninstallDevice(ident);
            this.m_setup.progress(new DeviceDatabaseEvents.UninstallIdent(ident));
        }
    }

    /**
     * Nothing is deleted from disk here; each file holding the ident is queued in filedelete and
     * its files row is removed, and cleanupFiles deletes the file at the next initialize.
     */
    @Override
    public void uninstallDevice(final Ident ident) throws SQLException {

        final List<ForUninstallPreparedDevice> filesToUninstall = calculateFilesToUnistallExport(ident);

        uninstall(filesToUninstall);
    }

    /**
     * Uses the same lookup as uninstallDevice but changes nothing; an unknown ident gives an empty
     * list, and a file holding several matching devices is listed once because of the IN subquery.
     */
    @Override
    public List<File> getFilesForIdent(final Ident ident) throws SQLException {

        List<File> files = new ArrayList<>();
        for (ForUninstallPreparedDevice device : calculateFilesToUnistallExport(ident)) {

            files.add(new File(device.getLocation(), device.getFileName()));
        }

        return files;
    }

    /**
     * Resolves the single device row for the ident, then reads all of its key/value rows from
     * deviceproperties. A missing or non-unique ident gives an empty map; an SQL error is logged
     * and the entries read up to then are returned.
     */
    @Override
    public Map<String, String> getDeviceProperties(Ident ident) {
        Objects.requireNonNull(ident, "ident is null");

        Map<String, String> properties = new HashMap<>();

        // findDeviceId returns empty for zero matches and also for more than one, so ambiguous
        // idents never yield properties.
        Optional<Integer> deviceId = findDeviceId(ident);
        if (deviceId.isPresent()) {

            Statement statement = null;
            ResultSet result = null;

            try {
                statement = m_dbconnection.createStatement();

                StringBuilder sql = new StringBuilder();
                sql.append("SELECT deviceproperties.key, deviceproperties.value");
                sql.append(" FROM deviceproperties");
                sql.append(" WHERE (deviceproperties.device_id='");
                sql.append(deviceId.get());
                sql.append("')");

                result = statement.executeQuery(sql.toString());
                while (result.next()) {

                    // A key that appears in several rows keeps the value of the last row read.
                    properties.put(result.getString("key"), result.getString("value"));
                }
            } catch (SQLException e) {

                LOG.log(Level.SEVERE, new StringBuilder().append("Error getting device id for ident[").append(ident).append("]: ").append(e.getMessage()).toString());
                LOG.log(Level.FINEST, "Error getting device id for ident.", e);
            } finally {
                Util.safeClose(result);
                Util.safeClose(statement);
            }
        }

        return properties;
    }

    /**
     * Loads the whole property map for each call; a key the device does not have gives an empty
     * Optional.
     */
    @Override
    public Optional<String> getDeviceProperty(Ident ident, String key) {
        Objects.requireNonNull(ident, "ident is null");
        Objects.requireNonNull(key, "key is null");

        return Optional.ofNullable(getDeviceProperties(ident).get(key));
    }

    /**
     * The order guards the old version: the old file rows are looked up first and the download
     * runs next, so a failed download throws before anything has been uninstalled. Uninstall then
     * runs before commitInstalled because insertFiles skips a file whose packages are still found
     * in the devices table.
     */
    @Override
    public void safeInstall(final Ident ident, final InputStream in, final String fileNamePrefix, final String fileExtension) throws SQLException, IOException {

        // STEP 1: Collect necessary information before download

        // Get operation
        final List<ForUninstallPreparedDevice> filesToDelete = calculateFilesToUnistallExport(ident);


        // STEP 2: Download file

        // download operation
        final File sdd = downloadFile(in, fileNamePrefix, fileExtension);


        // STEP 3: Uninstall old version and install new version

        // uninstall operation
        uninstall(filesToDelete);

        // commit operation
        commitInstalled(sdd);
    }

    /**
     * For every SoftSensor row of the ident's devices it rebuilds the ident from the device
     * columns, derives the unique folder name and queues that folder's top-level executable
     * directory in filedelete. Nothing is deleted now; cleanupFiles removes the folders at the
     * next initialize.
     */
    @Override
    public void uninstallSoftsensor(Ident ident) throws SQLException {

        Statement statement = null;
        Statement statement2 = null;
        ResultSet result = null;
        ResultSet result2 = null;
        PreparedStatement deleteInsert = null;

        try {
            // Two statements are needed because executing a new query on a JDBC Statement closes
            // its current ResultSet, and the outer result must stay open while the inner query
            // runs for each row.
            statement = m_dbconnection.createStatement();
            statement2 = m_dbconnection.createStatement();

            StringBuilder sql = new StringBuilder();
            // Here the executables paths are taken in order to get their top-level folder which is further removed with the files inside
            sql.append("SELECT devices.deviceident_name, devices.deviceident_version, devices.buildinfo_version");
            sql.append(", devices.buildinfo_number, devices.buildinfo_time, devices.buildinfo_genversion, softsensors.exe, softsensors.id");
            sql.append(" FROM devices");
            sql.append(" JOIN softsensors");
            sql.append(" ON softsensors.device_id = devices.id");
            sql.append(" WHERE ").append("( ");
            sql.append(createWhereIdentFor(Collections.singletonList(ident)));
            sql.append(")");

            // The WHERE clause comes from createWhereIdentFor with a single ident, so it matches
            // name, version and under-development flag.
            result = statement.executeQuery(sql.toString());

            while (result.next()) {
                // uninstall
                sql = new StringBuilder();
                sql.append("SELECT softsensorsv2info.descriptionversion FROM softsensorsv2info WHERE softsensorsv2info.softsensor_id = ");
                sql.append(result.getString("id"));
                result2 = statement2.executeQuery(sql.toString());

                // Columns are read by position in the SELECT order: 5 is buildinfo_time, 4
                // buildinfo_number, 3 buildinfo_version and 6 buildinfo_genversion. This
                // four-argument BuildInfo has no build details, unlike the rows read elsewhere.
                final BuildInfo buildInfo = new BuildInfo(result.getString(5), result.getString(4), result.getString(3), result.getString(6));
                final Ident softsensorIdent = new Ident(result.getString(1), result.getString(2), buildInfo);
                // Uses the same helper as installSoftsensor, so the queued path points at the
                // folder the files were extracted to when the ident fields agree with those used
                // at install time.
                final String folderName = SoftSensorUtils.createUniqueFolderName(softsensorIdent);

                // Only the first path segment is kept. For an exe "bin/app.exe" the folder
                // <softsensor dir>/<unique folder>/bin is queued, with all its contents. A
                // path without '/' gives the whole string.
                String exePath = result.getString(7);
                // Reading the top-level directory of the executable in order that we remove all the files inside this directory
                String exePathFirstSegment = exePath.split("/")[0];
                // The relative part is joined with "/", which File accepts as a separator on every
                // platform; e.g. folder F and exe "bin/app.exe" queue <softsensor dir>/F/bin.
                File targetFolder = new File(m_setup.getSoftSensorDir(), folderName + "/" + exePathFirstSegment);

                // Mark the folder for deletion
                deleteInsert = m_dbconnection.prepareStatement(m_deleteTable.getInsertCommand());
                m_deleteTable.fillStatement(deleteInsert, targetFolder);
                deleteInsert.executeUpdate();
            }
        } finally {
            Util.safeClose(deleteInsert);
            Util.safeClose(result);
            Util.safeClose(result2);
            Util.safeClose(statement);
            Util.safeClose(statement2);
        }
    }

    /**
     * Selects every files row referenced by a device with the ident's name, version and
     * under-development flag. Because of the IN subquery, a file holding several matching devices
     * appears once; an unknown ident gives an empty list.
     */
    private List<ForUninstallPreparedDevice> calculateFilesToUnistallExport(final Ident ident) throws SQLException {
        Statement statement = null;
        ResultSet result = null;

        final ArrayList<ForUninstallPreparedDevice> filesToUninstall = new ArrayList<>();

        try {

            statement = m_dbconnection.createStatement();

            // Values go through escapeSqlString, so a name such as O'Dev is written as 'O''Dev';
            // the flag is compared as the text "true" or "false".
            String sql = "SELECT * FROM files WHERE id IN (SELECT files_id FROM devices WHERE (deviceident_name='" + escapeSqlString(ident.getName()) + "' AND " + "deviceident_version" + "='"
                    + escapeSqlString(ident.getVersion()) + "' AND " + "is_underdevelopment" + "='" + String.valueOf(ident.isUnderDevelopment()) + "'))";
            result = statement.executeQuery(sql);

            while (result.next()) {

                final ForUninstallPreparedDevice preparedDevice = new ForUninstallPreparedDevice(result.getInt("id"), result.getString("filename"), result.getString("location"));

                filesToUninstall.add(preparedDevice);
            }
        } finally {
            Util.safeClose(statement);
            Util.safeClose(result);
        }

        return filesToUninstall;
    }

    /**
     * Items are handled one at a time, so an SQLException on one item leaves the earlier ones
     * already queued and removed.
     */
    private void uninstall(List<ForUninstallPreparedDevice> devicesToDelete) throws SQLException {

        for (ForUninstallPreparedDevice preparedDevice : devicesToDelete) {

            this.uninstall(preparedDevice);
        }
    }

    /**
     * Two steps per file: queue its location and name in filedelete, then delete its files row
     * through deleteFilesInDB, which also notifies listeners once for every file.
     */
    private void uninstall(ForUninstallPreparedDevice preparedDevice) throws SQLException {

        PreparedStatement deleteInsert = null;

        try {
            // Mark the file for deletion
            deleteInsert = m_dbconnection.prepareStatement(m_deleteTable.getInsertCommand());
            String fileLocation = preparedDevice.getLocation();
            String fileName = preparedDevice.getFileName();

            File fileToDelete = new File(fileLocation, fileName);
            m_deleteTable.fillStatement(deleteInsert, fileToDelete);
            deleteInsert.executeUpdate();

            // Remove old entries
            final List<Integer> forId = Collections.singletonList(preparedDevice.getId());
            deleteFilesInDB(forId);
        } finally {

            Util.safeClose(deleteInsert);
        }
    }

    /**
     * The sync method checks if we must add or delete files.
     *
     * @throws SQLException
     *             Thrown when an database error occurs
     */
    void checkForUpdates() throws SQLException, IOException, XmlPullParserException {
        // A progress event at 0 is sent before the directories are scanned.
        m_setup.progress(new DeviceDatabaseEvents.Synchronizing(0));
        // Lists what is on disk now; cleanupFiles has already run in initialize, so paths deleted
        // there are no longer listed.
        final List<File> existing = searchFiles();

        final List<File> added = new ArrayList<>();
        final List<Integer> removed = new ArrayList<>();

        // The sync table is filled before SYNC_QUERY so the query can compare it against the files
        // table.
        syncFiles(existing);

        Statement statement = null;
        ResultSet result = null;

        try {
            statement = m_dbconnection.createStatement();
            // The code reads each row as a pairing of a files entry (repo_ columns) and a sync
            // entry (sync_ columns), and treats a null filename as that side being absent.
            result = statement.executeQuery(Query.SYNC_QUERY);

            while (result.next()) {

                String repoFilename = result.getString("repo_filename");
                String syncFilename = result.getString("sync_filename");

                // A file still queued in filedelete is skipped completely: it is neither added,
                // removed nor updated, which keeps a file waiting for deletion from being
                // registered again.
                if (syncFilename != null) {
                    // If the new sync file is already contained in the delete table
                    // It means we just dont need to update anything as it is already present in the deletes table
                    String syncLocation = result.getString("sync_location");
                    Statement statement2 = m_dbconnection.createStatement();
                    ResultSet delResult = statement2.executeQuery("SELECT * FROM filedelete WHERE filename='" + escapeSqlString(syncFilename) + "' AND location" + "='" + escapeSqlString(syncLocation) + "'");

                    if (delResult.next()) {
                        continue;
                    }
                }

                // Three cases follow. A repo entry alone means the file left the disk and its row
                // is removed. A sync entry alone means a new file to insert. Both present means an
                // updated file: the old row is removed and the file inserted again. Rows with
                // neither side are ignored.
                if (repoFilename != null && syncFilename == null) {
                    LOG.log(Level.FINE, "Sync found removed file: " + repoFilename);
                    removed.add(result.getInt("repo_id"));
                } else if (repoFilename == null && syncFilename != null) {
                    LOG.log(Level.FINE, "Sync found added file: " + syncFilename);
                    added.add(new File(result.getString("sync_location"), syncFilename));
                } else if (repoFilename != null && syncFilename != null) {
                    // E.g. a description edited on disk keeps its name, so both sides are present
                    // and the file is reloaded under a new files id.
                    LOG.log(Level.FINE, "Sync found updated file: " + repoFilename);
                    removed.add(result.getInt("repo_id"));
                    added.add(new File(result.getString("sync_location"), syncFilename));
                }
            }

            // Clear the sync table
            statement.execute("DELETE FROM sync");

        } finally {

            Util.safeClose(statement);
            Util.safeClose(result);
        }

        // Removals run before insertions, so for an updated file the old files row is gone before
        // insertFiles handles the new version. The sync table was emptied just before, so it
        // starts empty on the next call.
        deleteFilesInDB(removed);
        // Files found on disk are inserted with installSoftsensors false, so their SoftSensors are
        // only queued in the pending map and not extracted.
        insertFiles(added, false);
    }

    /**
     * Only queries that filter on active=true, such as getDevices, getPackageFile and
     * getSoftSensors, are affected; getIdent and getCompatibleIdents do not check the flag.
     */
    @Override
    public void activateDevice(Ident ident) throws SQLException {
        setActive(ident, true);
    }

    @Override
    public void deactivateDevice(Ident ident) throws SQLException {
        setActive(ident, false);
    }

    /**
     * Updates every devices row with the ident's name, version and under-development flag; the
     * active value is bound as a parameter, the identity values are written into the SQL. No
     * matching row means no change and no error.
     */
    private void setActive(Ident ident, boolean active) throws SQLException {

        PreparedStatement statement = null;

        try {

            final StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append("devices");
            sql.append(" SET ");
            sql.append("active");
            sql.append("=? WHERE (");
            sql.append("deviceident_name");
            sql.append("='");
            sql.append(escapeSqlString(ident.getName()));
            sql.append("' AND ");
            sql.append("deviceident_version");
            sql.append("='");
            sql.append(escapeSqlString(ident.getVersion()));
            sql.append("' AND ");
            sql.append("is_underdevelopment");
            sql.append("='");
            sql.append(ident.isUnderDevelopment());
            sql.append("')");

            statement = m_dbconnection.prepareStatement(sql.toString());
            statement.setBoolean(1, active);
            statement.executeUpdate();
        } finally {

            Util.safeClose(statement);
        }

    }

    /**
     * For each queued row, a directory is removed recursively with FileUtils.deleteDirectory and a
     * plain file with File.delete. The row is removed only when deletion succeeds, so failures are
     * tried again at the next initialize. A path that no longer exists is not a directory,
     * File.delete returns false for it, and its row stays.
     */
    private void cleanupFiles() throws SQLException {

        Statement statement = null;
        Statement deleteStatement = null;
        ResultSet result = null;
        try {

            statement = m_dbconnection.createStatement();
            // Deletions go through a second statement because executing on the first one would
            // close the result set being iterated.
            deleteStatement = m_dbconnection.createStatement();

            result = statement.executeQuery("SELECT * FROM filedelete");

            while (result.next()) {

                final File fileToDelete = new File(result.getString("location"), result.getString("filename"));

                // Delete folder if its a softsensor executable folder
                if (fileToDelete.isDirectory()) {
                    try {
                        FileUtils.deleteDirectory(fileToDelete);
                        LOG.log(Level.FINE, "Deleted the folder " + fileToDelete.getAbsolutePath());
                        deleteStatement.execute("DELETE FROM filedelete WHERE id=" + result.getString("id"));
                    } catch (IOException e) {
                        LOG.log(Level.WARNING, "Error deleting the folder " + fileToDelete.getAbsolutePath() + ". File remains marked for deletion.");
                    }
                } else {
                    if (fileToDelete.delete()) {
                        LOG.log(Level.FINE, "Deleted the file " + fileToDelete.getAbsolutePath());
                        deleteStatement.execute("DELETE FROM filedelete WHERE id=" + result.getString("id"));
                    } else {
                        LOG.log(Level.WARNING, "Error deleting the file " + fileToDelete.getAbsolutePath() + ". File remains marked for deletion.");
                    }
                }
            }
        } finally {
            Util.safeClose(deleteStatement);
            Util.safeClose(statement);
            Util.safeClose(result);
        }
    }

    /**
     * Read the installed files to the database.
     *
     * @param files
     *            The file list.
     * @throws SQLException
     *             If inserting the files fails.
     */
    @Override
    public List<Ident> insertFiles(final List<File> files, boolean installSoftsensors) throws SQLException {

        // A set of the idents inserted in this call, used both as the return value and to skip
        // later files of the same batch that repeat a package. An empty file list returns an empty
        // list without touching the database or notifying listeners.
        final HashSet<Ident> installedIdents = new HashSet<>();

        // Create new mapping in m_pendingSoftsensors to avoid installing an old SoftSensor which is member of another SDD
        int numFiles = files.size();
        if (numFiles > 0) {

            // Clearing here drops pending entries from earlier calls even if the new files contain
            // no SoftSensors; m_softsensorsFromTrustedSource is never cleared.
            m_pendingSoftsensors.clear();

            PreparedStatement filesInsert = null;
            PreparedStatement softSensorsV2InfoInsert = null;
            PreparedStatement softSensorsInsert = null;
            PreparedStatement devicesInsert = null;
            PreparedStatement devicesPropertiesInsert = null;
            PreparedStatement compatibilityInsert = null;
            Statement statement = null;
            ResultSet generatedKeys = null;
            try {
                // create new statements for inserting entries
                filesInsert = m_dbconnection.prepareStatement(m_filesTable.getInsertCommand());
                softSensorsV2InfoInsert = m_dbconnection.prepareStatement(m_softSensorsV2InfoTable.getInsertCommand());
                softSensorsInsert = m_dbconnection.prepareStatement(m_softSensorsTable.getInsertCommand());
                devicesInsert = m_dbconnection.prepareStatement(m_devicesTable.getInsertCommand());
                devicesPropertiesInsert = m_dbconnection.prepareStatement(m_devicePropertiesTable.getInsertCommand());
                compatibilityInsert = m_dbconnection.prepareStatement(m_compatibilityTable.getInsertCommand());
                // This plain statement is used for each CALL IDENTITY() after an insert and is
                // also handed to installSoftsensor.
                statement = m_dbconnection.createStatement();

                // Shared between the parser tasks and this thread. Parsing adds 50/n per file and
                // insertion another 50/n, so with 4 files each step is 12.5 and the total reaches
                // 100 when all files pass both halves.
                AtomicDouble percent = new AtomicDouble(0.0);
                // All files are submitted at once, but the futures are read in list order, so rows
                // are inserted in the order of the input list even though parsing runs in
                // parallel.
                List<Future<DriverFileInfo>> parserFutures = parseFiles(files, percent);

                // for all driver file do
                for (Future<DriverFileInfo> future : parserFutures) {

                    // future.get blocks until that file is parsed; an exception from parsing
                    // arrives as an ExecutionException, is logged in the catch below, and the loop
                    // goes on with the next file.
                    try {

                        // Get information about the driver file
                        DriverFileInfo driverFileInfo = future.get();

                        // Incompatible and corrupt files are logged and skipped; like other
                        // skipped files they add no second progress step.
                        if (driverFileInfo instanceof IncompatibleDriverFileInfo) {

                            LOG.severe(((IncompatibleDriverFileInfo) driverFileInfo).getMessage());
                            continue;
                        }

                        if (driverFileInfo instanceof CorruptDriverFileInfo) {

                            LOG.severe(((CorruptDriverFileInfo) driverFileInfo).getMessage());
                            continue;
                        }

                        List<IDriver> drivers = driverFileInfo.getDrivers();
                        // A file that declares no drivers is skipped without inserting a files
                        // row.
                        if (drivers.isEmpty()) {

                            continue;
                        }

                        // A file is skipped as a whole if any one of its packages was already
                        // inserted in this batch or exists in the devices table: if file B repeats
                        // one package of file A, earlier in the list, none of B's packages are
                        // added.
                        File file = driverFileInfo.getDriverFile();

                        // Skip the file if it contains an already installed package.
                        if (isInstalled(installedIdents, drivers) || isInstalledInDatabase(drivers)) {

                            LOG.log(Level.FINE,
                                    "Skip the file {0} because it contains already installed packages.",
                                    file.getAbsolutePath());
                            continue;
                        }

                        // Insert the file that was found in the search path
                        try {

                            // Fill the files tables with data
                            m_filesTable.fillStatement(filesInsert, file, drivers.get(0).getIdent().getBuildInfo());
                        } catch (IOException e) {

                            // Filling the files row can throw an IOException; the file is then
                            // skipped with nothing inserted. Only the build info of the first
                            // driver is stored for the file.
                            LOG.log(Level.SEVERE, e.getMessage());
                            continue;
                        }
                        filesInsert.executeUpdate();

                        // Get row of just inserted file.
                        generatedKeys = statement.executeQuery("CALL IDENTITY()");
                        // CALL IDENTITY() returns the last identity generated on this connection,
                        // so it must run right after the files insert and before any other insert
                        // to get this row's id.
                        int filesId = getIdentityValue(generatedKeys);

                        // Every driver of the file becomes its own devices row linked to the files
                        // id; one description file can therefore hold several devices.
                        for (IDriver driver : drivers) {

                            // skip unsupported devices
                            if (!SupportedDevices.isSupported(driver.getIdent())) {
                                // The files row has already been written, so a file whose drivers
                                // are all unsupported leaves a files entry with no devices.
                                continue;
                            }

                            m_devicesTable.fillStatement(devicesInsert, filesId, driver);
                            devicesInsert.executeUpdate();

                            // Get row of just inserted device.
                            generatedKeys = statement.executeQuery("CALL IDENTITY()");
                            // Read right after the devices insert; this id links the SoftSensor
                            // entry, the compatibility rules and the properties of this device.
                            int devicesId = getIdentityValue(generatedKeys);

                            SoftSensorInfo softSensorinfo = driver.getSoftSensorInfo();
                            if (softSensorinfo != null) {
                                // A null or empty fingerprint means the SoftSensor is not recorded
                                // in either map and gets no softsensors row.
                                String fingerprint = SoftSensorUtils.createFingerprintforSoftsensorExecutable(file, softSensorinfo.getExecutable());
                                if (!Strings.isNullOrEmpty(fingerprint)) {
                                    // Trusted installs are put in m_softsensorsFromTrustedSource
                                    // and installed at once with the shared statements; otherwise
                                    // the entry waits in m_pendingSoftsensors keyed by ident until
                                    // installSoftsensors is called for it.
                                    if (installSoftsensors) {
                                        m_softsensorsFromTrustedSource.put(driver.getIdent(), new InstallableSoftsensor(devicesId, softSensorinfo, file, driver.getIdent(), fingerprint));
                                        installSoftsensor(driver.getIdent(), statement, softSensorsInsert, softSensorsV2InfoInsert);
                                    } else {
                                        m_pendingSoftsensors.put(driver.getIdent(), new InstallableSoftsensor(devicesId, softSensorinfo, file, driver.getIdent(), fingerprint));
                                    }
                                }
                            }
                            LOG.log(Level.INFO, new StringBuilder().append("Added device ").append(driver.getIdent()).append(" with ID ").append(devicesId).toString());

                            CompatibilityFilter compatibilityFilter = driver.getCompatibilityFilter();
                            // One row is written per rule and target, walking the targets in
                            // CompatibilityFilter.ALL_TARGETS order; a filter without rules adds
                            // nothing.
                            if (compatibilityFilter != null && compatibilityFilter.hasRules()) {

                                // Insert compatibility rules for a specific data basse entry
                                for (String target : CompatibilityFilter.ALL_TARGETS) {

                                    for (CompatibilityFilter.CompatibilityRule rule : compatibilityFilter.getRules(target)) {
                                        m_compatibilityTable.fillStatement(compatibilityInsert, devicesId, target, rule);
                                        compatibilityInsert.executeUpdate();
                                    }
                                }
                            }

                            // Filter all properties and insert only those in the white list
                            Map<String, String> deviceProperties = driver.getProperties();
                            // Only keys on the setup's whitelist are stored, and values longer
                            // than 255 characters are dropped without notice, e.g. a 300-character
                            // value is not stored while the other whitelisted keys are.
                            for (String property : m_setup.getDevicePropertyWhiteList()) {
                                if (deviceProperties.containsKey(property)) {
                                    String value = deviceProperties.get(property);

                                    // only values up to 255 characters are stored
                                    if (value.length() <= 255) {
                                        m_devicePropertiesTable.fillStatement(devicesPropertiesInsert, devicesId, property, value);
                                        devicesPropertiesInsert.executeUpdate();
                                    }
                                }
                            }

                            // add installed ident
                            installedIdents.add(driver.getIdent());
                        }
                        // Second half of this file's progress, sent only when the file got this
                        // far; the skipped cases above continue before reaching it.
                        progress(file, percent, 50.0 / numFiles);
                    } catch (InterruptedException | ExecutionException e) {

                        // Interrupted or failed parses are logged and the loop continues, so one
                        // unreadable file does not stop the others from loading.
                        LOG.log(Level.SEVERE, "Error reading SDD", e);
                    }
                }
            } finally {
                // close all resources
                Util.safeClose(generatedKeys);
                Util.safeClose(compatibilityInsert);
                Util.safeClose(devicesInsert);
                Util.safeClose(softSensorsInsert);
                Util.safeClose(softSensorsV2InfoInsert);
                Util.safeClose(filesInsert);
                Util.safeClose(statement);
            }
            // Reached only when the try block completes, so listeners hear about every non-empty
            // call even when all files were skipped, but not when an SQLException escapes.
            m_listenerSupport.fireDatabaseUpdated();
        }

        // The order of the returned idents is that of the HashSet and has no relation to the file
        // order.
        return new ArrayList<>(installedIdents);
    }

    /**
     * Needs the ident in m_pendingSoftsensors or m_softsensorsFromTrustedSource, otherwise
     * requireNonNull throws. It writes the softsensors row for the stored device id with an
     * executable path, adds a v2 info row for non-VERSION_100 descriptions, then extracts the
     * files into the SoftSensor folder.
     */
    public void installSoftsensor(Ident ident, Statement statement, PreparedStatement softSensorInsert, PreparedStatement softSensorsV2InfoInsert) throws SQLException {

        Objects.requireNonNull(ident);

        // put m_pendingSoftsensors and trustedSourceSoftsensors in one map
        Map<Ident, InstallableSoftsensor> softsensors = new HashMap<>(m_pendingSoftsensors);
        // Trusted entries are copied over pending ones, so when both maps hold the same ident the
        // trusted entry wins.
        m_softsensorsFromTrustedSource.forEach((key, value) -> softsensors.put(key, value));

        InstallableSoftsensor installableSoftsensor = softsensors.get(ident);

        Objects.requireNonNull(installableSoftsensor);

        // CHeck if identis in one of the two maps
        // Since all requested idents are from the same SDD, within this sdd there are software where IDENT.buildInfo is not null and the other is null
        // In that case ident with buildInfo should be taken into account
        Optional<Ident> identWithBuildInfo = softsensors.keySet().stream().filter(i -> ident.getName().equals(i.getName())).filter(i -> ident.getVersion().equals(i.getVersion())).findFirst();
        Assert.evalAssertion(identWithBuildInfo.isPresent());

        boolean softsensorIsMarkedForDeletion = false;
        // The folder name comes from the first key with the same name and version, taken from
        // HashMap key order, so when several keys match, which one sets the folder is not fixed.
        String folderName = SoftSensorUtils.createUniqueFolderName(identWithBuildInfo.get());
        File targetFolder = new File(m_setup.getSoftSensorDir() + "/" + folderName);
        SoftSensorInfo softsensorInfo = installableSoftsensor.getSoftsensorInfo();

        // Check whether the top-level folder of the executable is marked for deletion
        String exePath = softsensorInfo.getExecutable();
        // substring over the length of the first segment gives that segment: "bin/app.exe" yields
        // "bin", and an exe without '/' such as "app.exe" yields the whole string.
        String[] exePathSegments = exePath.split("/");
        String deleteSearchPath = softsensorInfo.getExecutable().substring(0, exePathSegments[0].length());
        // Checks whether <softsensor dir>/<folder>/<first segment> is still queued in filedelete,
        // i.e. an earlier version's folder at the same place is waiting to be removed.
        softsensorIsMarkedForDeletion = isSoftsensorMarkedForDeletion(new File(targetFolder.getAbsolutePath(), deleteSearchPath));

        String newExecutable = null;
        // When the folder is not queued, the executable path from the description is stored
        // unchanged; otherwise SoftSensorUtils.findInstallDir supplies the path stored instead.
        if (!softsensorIsMarkedForDeletion) {
            newExecutable = softsensorInfo.getExecutable();
        } else {
            newExecutable = SoftSensorUtils.findInstallDir(targetFolder.getAbsolutePath(), softsensorInfo.getExecutable());
        }

        // The softsensors row links to the device id recorded when the entry was created in
        // insertFiles.
        m_softSensorsTable.fillStatement(softSensorInsert, softsensorInfo, installableSoftsensor.getDeviceId(), newExecutable);
        softSensorInsert.executeUpdate();

        if (!softsensorInfo.getDescriptionVersion().equals(SoftSensorDescriptionVersion.VERSION_100.getName())) {
            // CALL IDENTITY() runs right after the softsensors insert, so the v2 info row is
            // linked to that SoftSensor's id.
            int softSensorId = getIdentityValue(statement.executeQuery("CALL IDENTITY()"));

            m_softSensorsV2InfoTable.fillStatement(softSensorsV2InfoInsert, softsensorInfo, softSensorId);
            softSensorsV2InfoInsert.executeUpdate();
        }

        // Softsensor files are always installed within the softsensors folder and no independently
        installSoftSensor(identWithBuildInfo.get(), softsensorInfo, installableSoftsensor.getFile(), softsensorIsMarkedForDeletion);
    }

    /**
     * Looks for a filedelete row whose location is the parent's absolute path and whose filename
     * is the last name of the given path. An SQL error is logged and reported as not marked.
     */
    private boolean isSoftsensorMarkedForDeletion(File file) {
        boolean isMarkedForDeletion = false;
        Statement statement = null;
        ResultSet result = null;

        try {
            statement = m_dbconnection.createStatement();

            File parentFolder = file;

            String sql = new StringBuilder().append("SELECT * FROM filedelete WHERE filedelete.location='").append(escapeSqlString(parentFolder.getParentFile().getAbsolutePath())).append("' AND filedelete.filename='")
                    .append(escapeSqlString(parentFolder.getName())).append("'").toString();
            result = statement.executeQuery(sql);

            isMarkedForDeletion = result.next();
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, new StringBuilder().append("Error checking softsensor marked for deletion: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error checking softsensor marked for deletion: ").append(e.getMessage()).toString(), e);
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        return isMarkedForDeletion;
    }

    /**
     * True as soon as one driver's ident is already in the set; matching relies on Ident's equals
     * and hashCode.
     */
    private boolean isInstalled(HashSet<Ident> installedIdents, List<IDriver> drivers) {
        for (IDriver driver : drivers) {

            if (installedIdents.contains(driver.getIdent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Submits one daemon task per file to GlobalExecutor and returns the futures in file order.
     * Each task parses the file and turns it into a plain, incompatible or corrupt DriverFileInfo.
     */
    private List<Future<DriverFileInfo>> parseFiles(final List<File> files, final AtomicDouble percent) {

        final int numFiles = files.size();
        final List<Future<DriverFileInfo>> parserFutures = Collections.synchronizedList(new ArrayList<Future<DriverFileInfo>>(numFiles));
        for (final File sdd : files) {

            // submit a new future containing the parse operation of one driver file
            parserFutures.add(GlobalExecutor.submitAsDaemon(new Callable<DriverFileInfo>() {

                @Override
                public DriverFileInfo call() throws Exception {

                    // The finally block adds this file's parsing share to the progress even when
                    // parsing throws, so the first half of the bar advances for every file.
                    try {

                        List<IDriver> drivers = SopasDrivers.parseDrivers(sdd);
                        if (drivers != null && !drivers.isEmpty()) {

                            Ident ident = drivers.get(0).getIdent();
                            // Only the first driver's build info is checked against the ET
                            // version; e.g. a first driver compiled against a newer ET marks the
                            // whole file incompatible.
                            if (ident != null && ident.getBuildInfo() != null
                                    && !ident.getBuildInfo().isETVersionCompatible(m_setup.getETVersion())) {

                                return new IncompatibleDriverFileInfo(sdd, new StringBuilder().append("The SDD ")
                                    .append(sdd.getName()).append(" is too new for this SOPAS ET [").append(m_setup.getETVersion())
                                    .append("]. It was build against: ").append(ident.getBuildInfo().getCompiledAgainstETVersion()).toString());
                            }

                            Stream<IDriver> driversWithSoftSensor = drivers.stream().filter(driver -> (driver.getSoftSensorInfo() != null));
                            // Executable paths are split on both '/' and '\\' and rejected if any
                            // segment is exactly "..": "bin/../x.exe" gives segments bin, ..,
                            // x.exe and is rejected, while "bin/..x.exe" is accepted.
                            boolean containsMaliciousCharacters = driversWithSoftSensor.anyMatch(driver -> (Arrays.stream(driver.getSoftSensorInfo().getExecutable().split("[/\\\\]")).anyMatch(pathSegment -> (pathSegment.equals("..")))));
                            if (containsMaliciousCharacters) {

                                return new CorruptDriverFileInfo(sdd, new StringBuilder("The SoftSensor executable path of the SDD ")
                                    .append(sdd.getName())
                                    .append(" contains some potential malicious characters")
                                    .toString());
                            }
                        }

                        // Also reached when parseDrivers gives null or an empty list; the
                        // DriverFileInfo then carries those drivers as returned.
                        return new DriverFileInfo(sdd, drivers);
                    } finally {

                        // increase the percentage
                        progress(sdd, percent, 50.0 / numFiles);
                    }
                }

            }));

        }

        return parserFutures;
    }

    /**
     * Locking on the shared AtomicDouble makes reading the old value and adding the step one unit
     * across parser threads and the insert thread. An event is sent only when the integer part
     * changes and lands on a multiple of 5: with step 12.5 the values 12.5, 25, 37.5, 50 send
     * events at 25 and 50 only.
     */
    private void progress(final File sdd, final AtomicDouble percent, final double percentPerStep) {
        synchronized (percent) {

            final int previous = (int) percent.get();
            final int current = (int) percent.addAndGet(percentPerStep);
            if (previous != current && current % 5 == 0) {

                m_setup.progress(new DeviceDatabaseEvents.LoadingFile(sdd, current));
            }
        }
    }

    /**
     * Insert the found files into the sync table.
     *
     * @param files
     *            The file list.
     * @throws SQLException
     *             If inserting the files fails.
     */
    private void syncFiles(final List<File> files) throws SQLException {
        // One sync row per file; a file whose row cannot be filled because of an IOException is
        // logged and left out, so checkForUpdates does not see it on disk.
        PreparedStatement filesInsert = null;
        try {
            // create new statements for inserting entries
            filesInsert = m_dbconnection.prepareStatement(m_syncTable.getInsertCommand());

            // for all files that were found in the search path
            for (final File file : files) {

                // Insert the file that was found in the search path
                try {
                    // Fill the files tables with data, BuildInfo is not relevant on this context
                    m_syncTable.fillStatement(filesInsert, file);
                } catch (IOException e) {

                    LOG.log(Level.SEVERE, e.getMessage());
                    continue;
                }
                filesInsert.executeUpdate();
                // Each inserted row is committed before the next file is handled.
                m_dbconnection.commit();
            }
        } finally {
            Util.safeClose(filesInsert);
        }
    }

    /**
     * Reuses one prepared DELETE for all ids; an id that matches no row deletes nothing. Listeners
     * are notified even for an empty list.
     */
    private void deleteFilesInDB(List<Integer> fileIds) throws SQLException {
        // Remove old entries
        PreparedStatement statement = null;

        try {
            statement = m_dbconnection.prepareStatement("DELETE FROM files WHERE id=?");

            for (int id : fileIds) {

                statement.setInt(1, id);
                statement.execute();
            }
        } finally {

            Util.safeClose(statement);
        }

        m_listenerSupport.fireDatabaseUpdated();
    }

    /**
     * Get the latest inserted identity value.
     *
     * @param rs
     *            The result set.
     * @return The id.
     * @throws SQLException
     *             If retrieving the key fails.
     */
    private static int getIdentityValue(final ResultSet rs) throws SQLException {

        // Reads the first column as a BigDecimal and narrows it to int. With no row a
        // RuntimeException is thrown, which the SQLException handlers of the callers do not catch.
        if (rs.next()) {
            return rs.getBigDecimal(1).intValue();
        }
        throw new RuntimeException("Generated key not available.");
    }

    /**
     * Collect all directories and SDD, SSD and JAR files in the search directories.
     */
    private List<File> searchFiles() {
        // Scans only the top level of each search directory, without recursion. A directory that
        // does not exist yields nothing, because listFiles then returns null without calling the
        // filter.
        final List<File> allFiles = new ArrayList<>();
        for (final File dir : m_searchDirs) {

            // The filter is used only to visit each entry; it collects matches into allFiles as a
            // side effect and always returns false, so the array from listFiles is empty and
            // ignored.
            dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(final File pathname) {
                    final String lowerCaseName = pathname.getName().toLowerCase();

                    // Folders are inserted at index 0, so they come before all files and a later
                    // folder ends up in front of earlier ones: folders A then B give [B, A,
                    // files...].
                    if (pathname.isDirectory()) {

                        // Sub-folders are added preceding to all files.
                        allFiles.add(0, pathname);
                    } else if (pathname.isFile() && (lowerCaseName.endsWith(JAR_FILE_EXT) || lowerCaseName.endsWith(SDD_FILE_EXT) || lowerCaseName.endsWith(SSD_FILE_EXT))) {

                        // Extensions are compared in lower case, so "Dev.SDD" and "pkg.Jar" are
                        // accepted; other files are ignored.
                        allFiles.add(pathname);
                    }
                    return false;
                }
            });
        }
        LOG.log(Level.FINEST, "Found {0} files in {1} directories.", new Object[] { allFiles.size(), m_searchDirs.size() });
        return allFiles;
    }

    /**
     * Check the initialized database for some specific tables and remove if on missing table.
     *
     * @param requiredTables
     *            The required table list.
     * @param version
     *            The database version that must match the database version set through the property table.
     * @return True if the database contained all required tables with correct version, otherwise false.
     * @throws SQLException
     *             If reading the table list from database fails.
     */
    private boolean validate(final List<Table> requiredTables, final String version) throws SQLException {

        // Returns false, after dropping every existing table, when a required table is missing or
        // the stored version differs; initialize then recreates the schema.
        boolean ret = true;

        final List<String> existingTables = new ArrayList<>();
        final DatabaseMetaData metaData = m_dbconnection.getMetaData();
        final ResultSet tablesResult = metaData.getTables(null, HSQLDB_SCHEMA, "%", null);

        // Collect the existing tables.
        while (tablesResult.next()) {
            // Column 3 of the JDBC getTables result is TABLE_NAME.
            existingTables.add(tablesResult.getString(3));
        }

        // Check if all required tables are contained in the database.
        for (final Table table : requiredTables) {

            if (!existingTables.contains(table.getName().toUpperCase())) {

                // The drop runs once for each missing table; the IF EXISTS clause in dropTables
                // makes the repeated drops do nothing.
                dropTables(existingTables);
                ret = false;
            }
        }

        // Check if version matches the database version.
        if (ret) {
            // null means the property is missing or could not be read, which also leads to a
            // rebuild; e.g. stored "3" against requested "4" drops all tables.
            final String dbVersion = getDbProperty(PROP_DB_VERSION);
            if (dbVersion == null || !dbVersion.equals(version)) {

                LOG.log(Level.FINEST, "Database version has changed from {0} to {1}. Drop existing database.", new String[] { dbVersion, version });
                dropTables(existingTables);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Get a property from the database.
     *
     * @param key
     *            The property key.
     * @return The value or <code>null</code> if there is no such key or an error occurs.
     */
    private String getDbProperty(final String key) {

        // Returns the value column of the first matching dbprops row; no row and SQL errors both
        // give null. The only call shown passes PROP_DB_VERSION.
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            final String sql = "SELECT value FROM dbprops WHERE key='" + key + "'";

            result = statement.executeQuery(sql);

            if (!result.next()) {

                return null;
            }

            return result.getString("value");
        } catch (final SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error reading property '").append(key).append("': ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error reading property '").append(key).append("': ").append(e.getMessage()).toString(), e);
        } finally {
            // close resouces.
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        return null;
    }

    /**
     * Store a property to the database.
     *
     * @param key
     *            The property key.
     * @param value
     *            The property value.
     */
    private void setDbProperty(final String key, final String value) {
        // Inserts a new row rather than updating one; initialize calls it only right after
        // creating the tables, when dbprops is empty. Errors are logged and not thrown, so a
        // failed write leaves no version and the next validate rebuilds the database again.
        PreparedStatement statement = null;
        try {
            statement = m_dbconnection.prepareStatement(m_propTable.getInsertCommand());
            m_propTable.fillStatement(statement, key, value);
            statement.executeUpdate();
            LOG.log(Level.FINEST, "Database property set [{0}={1}]", new String[] { key, value });
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error reading property '").append(key).append("': ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error reading property '").append(key).append("': ").append(e.getMessage()).toString(), e);
        } finally {

            Util.safeClose(statement);
        }
    }

    /**
     * Drop the tables with the specified names.
     *
     * @param tableNames
     *            The table names.
     */
    private void dropTables(final List<String> tableNames) {
        // CASCADE also drops objects that depend on each table. One try covers the loop, so the
        // first failing DROP is logged and the remaining tables are left in place.
        Statement statement = null;
        try {
            statement = m_dbconnection.createStatement();
            for (final String table : tableNames) {

                statement.execute("DROP TABLE " + table + " IF EXISTS CASCADE");
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error dropping table: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error dropping table: ").append(e.getMessage()).toString(), e);
        } finally {

            Util.safeClose(statement);
        }
    }

    /**
     * Only active devices are considered; the file of the first matching row is returned, and null
     * comes back when there is no match or the query fails.
     */
    @Override
    public File getPackageFile(Ident ident) {

        final String name = ident.getName();
        final String version = ident.getVersion();
        final boolean underDev = ident.isUnderDevelopment();

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            final String sql = "SELECT files.filename, files.location FROM files WHERE id IN (" + "SELECT devices.files_id FROM devices WHERE " + "(active=true AND "
                    + "deviceident_name" + "='" + escapeSqlString(name) + "' AND " + "deviceident_version" + "='" + escapeSqlString(version) + "' AND "
                    + "is_underdevelopment" + "='" + String.valueOf(underDev) + "'))";

            result = statement.executeQuery(sql);

            if (!result.next()) {

                return null;
            }
            final String filename = result.getString(1);
            final String location = result.getString(2);
            return new File(location, filename);
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error reading packagefile: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error reading packagefile: ").append(e.getMessage()).toString(), e);
        } finally {
            // close all resources
            Util.safeClose(result);
            Util.safeClose(statement);
        }
        return null;
    }

    /**
     * Lists active, productive devices with their file name and location, sorted by name and then
     * version as strings. An SQL error is logged and the rows read until then are returned in an
     * unmodifiable list.
     */
    @Override
    public List<DeviceModule> getDevices() {
        final List<DeviceModule> ret = new ArrayList<>();
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("id");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("tree_location");
            sql.append(", ");
            sql.append("files");
            sql.append(".");
            sql.append("filename");
            sql.append(", ");
            sql.append("files");
            sql.append(".");
            sql.append("location");
            sql.append(" FROM ");
            sql.append("devices");
            // LEFT JOIN keeps a device whose files row is gone; its file name and location then
            // come back as null.
            sql.append(" LEFT JOIN ");
            sql.append("files");
            sql.append(" ON ");
            sql.append("devices");
            sql.append(".");
            sql.append("files_id");
            sql.append(" = ");
            sql.append("files");
            sql.append(".");
            sql.append("id");
            sql.append(" WHERE ");
            sql.append("devices");
            sql.append(".");
            sql.append("active");
            sql.append("=true AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append("=false ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                // This five-argument BuildInfo takes time, number, version, genversion and details
                // in that order, the same order used by every full row read below.
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo);

                final String filename = result.getString("filename");
                final String location = result.getString("location");
                final String treeLocation = result.getString("tree_location");
                ret.add(new DeviceModule(ident, filename, location, treeLocation));
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting devices: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting devices: ").append(e.getMessage()).toString(), e);
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
        return Collections.unmodifiableList(ret);
    }

    @Override
    public boolean isInstalled(File file)
            throws Exception {
        // Parses the file on the calling thread; parse exceptions propagate, while SQL errors in
        // the lookup give false.
        return isInstalledInDatabase(SopasDrivers.parseDrivers(file));
    }

    /**
     * True as soon as one driver's name, version and under-development flag match a devices row;
     * an empty driver list or an SQL error gives false.
     */
    private boolean isInstalledInDatabase(List<IDriver> drivers) {
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("id").append(" FROM ").append("devices");
            sql.append(" WHERE (").append("deviceident_name").append("=? AND ").append("deviceident_version").append("=? AND ");
            sql.append("is_underdevelopment").append("=?)");

            statement = m_dbconnection.prepareStatement(sql.toString());

            for (IDriver driver : drivers) {

                statement.setString(1, driver.getIdent().getName());
                statement.setString(2, driver.getIdent().getVersion());
                // The flag comes from driver.isUnderDevelopment(), not from the ident, and the
                // prepared statement is rebound and executed once per driver.
                statement.setBoolean(3, driver.isUnderDevelopment());
                result = statement.executeQuery();
                if (result.next()) {

                    return true;
                }
            }

            return false;
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, new StringBuilder().append("Error checking installed drivers: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error checking installed drivers: ").append(e.getMessage()).toString(), e);

            return false;
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    /**
     * Two stages: a valid semantic version first searches rows flagged use_semantic_version
     * through getSemanticIdent; if that finds nothing, rows with exactly this name and version and
     * not flagged semantic are searched. Development rows are kept only when considerUnderDev is
     * true.
     */
    @Override
    public Ident getIdent(final String name, final String version, boolean considerUnderDev) {

        // 1. SEARCH FOR VERSION BASED MATCH

        // check semantic version or version
        if (SemanticVersion.validateVersionString(version)) {

            // search for first match with semantic version
            final Ident semanticIdent = getSemanticIdent(name, version, SemanticVersion.parseString(version), considerUnderDev);
            if (semanticIdent != null) {

                return semanticIdent;
            }
        }

        final StringBuilder sql;

        // 2. SEARCH FOR DEVICE WITH EXACT NAME AND VERSION

        Statement statement = null;
        ResultSet result = null;
        final List<Ident> resultingIdents = new LinkedList<>();

        try {
            statement = m_dbconnection.createStatement();

            sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_system");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_full_compatibility");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE (");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append("='");
            sql.append(escapeSqlString(name));
            sql.append("' AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append("='");
            sql.append(escapeSqlString(version));
            sql.append("' AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_semantic_version");
            // Only rows not flagged use_semantic_version match here, so a semantic device is found
            // only through the first stage.
            sql.append("=false) ");
            sql.append("ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo, result.getBoolean(
                        "is_system"), result.getBoolean("is_underdevelopment"), result.getBoolean("use_full_compatibility"));

                // add ident is productive or development is asked
                if (!ident.isUnderDevelopment() || (considerUnderDev && ident.isUnderDevelopment())) {

                    // E.g. a productive and a development row for the same name and version: with
                    // considerUnderDev false only the productive one is kept, with true both are
                    // kept and the sort below returns the development one.
                    resultingIdents.add(ident);
                }
            }

            // The list sort is stable, so among rows with the same flag the name-then-version
            // order of the query is kept.
            if (!resultingIdents.isEmpty()) {

                // return first ident, preferring the development version
                resultingIdents.sort((ident1, ident2) -> Boolean.compare(ident2.isUnderDevelopment(), ident1.isUnderDevelopment()));
                return resultingIdents.get(0);
            }

            return null;
        } catch (final SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting ident: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting ident: ").append(e.getMessage()).toString(), e);
            return null;
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    /**
     * Search for a device id of a device.
     *
     * @param ident
     *            The ident of a device.
     *
     */
    private Optional<Integer> findDeviceId(Ident ident) {
        // Returns an id only when exactly one row matches name, version and flag; no match is
        // logged at INFO and several matches at WARNING, both giving an empty Optional.
        Objects.requireNonNull(ident, "ident is null");

        Statement statement = null;
        ResultSet result = null;

        try {
            statement = m_dbconnection.createStatement();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("id");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE (");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append("='");
            sql.append(escapeSqlString(ident.getName()));
            sql.append("' AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append("='");
            sql.append(escapeSqlString(ident.getVersion()));
            sql.append("' AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append("='");
            sql.append(String.valueOf(ident.isUnderDevelopment()));
            sql.append("')");

            result = statement.executeQuery(sql.toString());

            List<Integer> deviceIds = new ArrayList<>();
            while (result.next()) {

                deviceIds.add(result.getInt("id"));
            }

            if (!deviceIds.isEmpty()) {

                if (deviceIds.size() == 1) {

                    return Optional.of(deviceIds.get(0));
                } else {

                    LOG.log(Level.WARNING, ident + " is not unique.");
                }
            } else {

                LOG.log(Level.INFO, ident + " not found!");
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting device id for ident ").append(ident).append(": ")
                .append(e.getMessage()).toString());
            LOG.log(Level.FINEST, "Error getting device id for ident.", e);
        } finally {
            // close resources
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        return Optional.empty();
    }

    /**
     * Loads every semantic row with this name, keeps those allowed by considerUnderDev, then picks
     * among the versions compatible with the requested one; null when none is compatible or the
     * query fails.
     */
    private Ident getSemanticIdent(final String name, final String version, final SemanticVersion semanticVersion, boolean considerUnderDev) {

        final StringBuilder sql;
        Statement statement = null;
        ResultSet result = null;

        final List<Ident> resultingIdents = new LinkedList<>();

        try {
            statement = m_dbconnection.createStatement();

            sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_system");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_full_compatibility");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE (");
            sql.append("devices");
            sql.append(".");
            // Rows flagged use_semantic_version are matched by name only; the version check
            // happens in Java with isCompatibleTo.
            sql.append("use_semantic_version");
            sql.append("=true AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append("='");
            sql.append(escapeSqlString(name));
            sql.append("')");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo, result.getBoolean(
                        "is_system"), result.getBoolean("is_underdevelopment"), result.getBoolean("use_full_compatibility"));

                // add ident is productive or development is asked
                if (ident.isUnderDevelopment() == false || (considerUnderDev && ident.isUnderDevelopment())) {

                    resultingIdents.add(ident);
                }
            }

            // Stream sorting is stable, so the second sort groups development rows first while
            // each group keeps the descending version order: compatible productive 1.4.0 and
            // development 1.2.0 with considerUnderDev true return 1.2.0.
            if (!resultingIdents.isEmpty()) {

                // sort by descending version and prefer development versions
                //@formatter:off
                Optional<Ident> semanticMatch =
                        resultingIdents
                                .stream()
                                    .filter(ident -> ident.hasSemanticVersion() && ident.getSematicVersion().isCompatibleTo(semanticVersion))
                                    .sorted((ident1, ident2) -> ident2.getSematicVersion().compareTo(ident1.getSematicVersion()))
                                    .sorted((ident1, ident2) -> Boolean.compare(ident2.isUnderDevelopment(), ident1.isUnderDevelopment()))
                                    .findFirst();
                //@formatter:on

                if (semanticMatch.isPresent()) {

                    return semanticMatch.get();
                }
            }

            return null;
        } catch (final SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting semantic ident: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting semantic ident: ").append(e.getMessage()).toString(), e);
            return null;
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    /**
     * Looks a devices row up by its id and returns the first row as a full Ident, or null when
     * there is no row or the query fails; getCompatibleIdents uses it to turn matching ids into
     * idents.
     */
    private Ident getIdent(final int deviceId) {

        final StringBuilder sql;
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");

            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_system");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_full_compatibility");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE (");
            sql.append("devices");
            sql.append(".");
            sql.append("id");
            sql.append("='");
            sql.append(deviceId);
            sql.append("') ");
            sql.append("ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            if (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                return new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo, result.getBoolean(
                        "is_system"), result.getBoolean("is_underdevelopment"), result.getBoolean("use_full_compatibility"));
            }

            return null;
        } catch (final SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting ident: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting ident: ").append(e.getMessage()).toString(), e);

            return null;
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    /**
     * Active, productive devices only; together with getIdentsUnderDevelopment this covers every
     * active device.
     */
    @Override
    public List<Ident> getAvailableIdents() {

        final List<Ident> ret = new ArrayList<>();
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_system");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_full_compatibility");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE ");
            sql.append("devices");
            sql.append(".");
            sql.append("active");
            sql.append("=true AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append("=false ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo, result.getBoolean(
                        "is_system"), result.getBoolean("is_underdevelopment"), result.getBoolean("use_full_compatibility"));
                ret.add(ident);
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting available idents: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting available idents: ").append(e.getMessage()).toString(), e);
        } finally {
            // close all resources
            Util.safeClose(result);
            Util.safeClose(statement);
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * Same row shape as getAvailableIdents but for active devices whose under-development flag is
     * true.
     */
    @Override
    public List<Ident> getIdentsUnderDevelopment() {

        final List<Ident> ret = new ArrayList<>();
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_system");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("use_full_compatibility");
            sql.append(" FROM ");
            sql.append("devices");
            sql.append(" WHERE ");
            sql.append("devices");
            sql.append(".");
            sql.append("active");
            sql.append("=true AND ");
            sql.append("devices");
            sql.append(".");
            sql.append("is_underdevelopment");
            sql.append("=true ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo, result.getBoolean(
                        "is_system"), result.getBoolean("is_underdevelopment"), result.getBoolean("use_full_compatibility"));
                ret.add(ident);
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting idents under development: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting idents under development: ").append(e.getMessage()).toString(), e);
        } finally {
            // close resources.
            Util.safeClose(result);
            Util.safeClose(statement);
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * Returns one SoftSensorIdent per SoftSensor of an active device, with the executable resolved
     * inside the SoftSensor folder. Rows read before an SQL error are kept and the list is
     * unmodifiable.
     */
    @Override
    public List<SoftSensorIdent> getSoftSensors() {

        List<SoftSensorIdent> ret = new ArrayList<>();
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            // using an sql outer join in order to provide backward compatible SoftSensor descriptions with new ones including v2 informations
            final StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_version");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_details");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_number");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_time");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("buildinfo_genversion");
            sql.append(", ");
            sql.append("softsensors");
            sql.append(".");
            sql.append("exe");
            sql.append(", ");
            sql.append("softsensors");
            sql.append(".");
            sql.append("commandlineargs");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("descriptionversion");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("colaprotocol");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("coladialect");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("colabyteorder");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("colaaddressingmode");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("coladuplexmode");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("colaconnecttimeout");
            sql.append(", ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("colasessiontimeout");
            sql.append(" FROM ");
            sql.append("devices");
            // The inner join limits the rows to devices that have a softsensors row.
            sql.append("  JOIN ");
            sql.append("softsensors");
            sql.append(" ON ");
            sql.append("softsensors");
            sql.append(".");
            sql.append("device_id");
            sql.append("=");
            sql.append("devices");
            sql.append(".");
            sql.append("id");
            // The full join attaches v2 info where present; rows without it carry nulls in the v2
            // columns, and a v2 row without a matching SoftSensor is dropped by the active filter
            // because its device columns are null.
            sql.append(" FULL JOIN ");
            sql.append("softsensorsv2info");
            sql.append(" ON ");
            sql.append("softsensorsv2info");
            sql.append(".");
            sql.append("softsensor_id");
            sql.append("=");
            sql.append("softsensors");
            sql.append(".");
            sql.append("id");
            sql.append(" WHERE ");
            sql.append("devices");
            sql.append(".");
            sql.append("active");
            sql.append("=true ORDER BY ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_name");
            sql.append(", ");
            sql.append("devices");
            sql.append(".");
            sql.append("deviceident_version");

            result = statement.executeQuery(sql.toString());
            while (result.next()) {
                final BuildInfo buildInfo = new BuildInfo(result.getString("buildinfo_time"), result.getString("buildinfo_number"),
                        result.getString("buildinfo_version"), result.getString("buildinfo_genversion"), result.getString("buildinfo_details"));
                // The folder is derived from an Ident built from name, version and build info, the
                // same way uninstallSoftsensor rebuilds it.
                final Ident ident = new Ident(result.getString("deviceident_name"), result.getString("deviceident_version"), buildInfo);

                // Create executable file in the SoftSensor folder.
                final String softSensorExe = result.getString("exe");
                final String softSensorCommandlineArgs = result.getString("commandlineargs");
                final String folderName = SoftSensorUtils.createUniqueFolderName(ident);
                final File targetFolder = new File(m_setup.getSoftSensorDir(), folderName);
                // Stored paths use '/', which File takes as separator on every platform.
                final File executable = new File(targetFolder, softSensorExe);

                String softsensorDescriptionVersion = result.getString("descriptionversion");
                String softsensorProtocol = result.getString("colaprotocol");
                String softsensorDialect = result.getString("coladialect");
                String softsensorByteOrder = result.getString("colabyteorder");
                String softsensorAddressingMode = result.getString("colaaddressingmode");
                String softsensorDuplexMode = result.getString("coladuplexmode");
                // getInt returns 0 for an SQL NULL, so SoftSensors without v2 info get timeouts of
                // 0.
                int softsensorColaConnectTimeout = result.getInt("colaconnecttimeout");
                int softsensorColaSessionTimeout = result.getInt("colasessiontimeout");

                // backwards: SoftSensor descripton has no description version if it was inserted into the database with V1
                if (softsensorDescriptionVersion == null) {
                    // A null description version counts as VERSION_100, so older rows use the
                    // short constructors below.
                    softsensorDescriptionVersion = SoftSensorDescriptionVersion.VERSION_100.getName();
                }
                // SoftSensor without command line arguments
                if (softSensorCommandlineArgs == null) {

                    // description version other than VERSION_100
                    if (!softsensorDescriptionVersion.equals(SoftSensorDescriptionVersion.VERSION_100.getName())) {
                        // Four cases follow: with or without command line arguments, each as a v2
                        // description with the CoLa settings or as a VERSION_100 one with just the
                        // ident and executable.
                        ret.add(new SoftSensorIdent(ident, executable, softsensorDescriptionVersion, CoLaProtocol.findInstance(softsensorProtocol), ColaDialect.valueOf(softsensorDialect),
                                ColaAddressingMode.valueOf(softsensorAddressingMode), ByteOrder.valueOf(softsensorByteOrder), DuplexMode.valueOf(softsensorDuplexMode),
                                softsensorColaConnectTimeout, softsensorColaSessionTimeout));
                    } else {
                        ret.add(new SoftSensorIdent(ident, executable));
                    }
                } else {

                    // description version other than VERSION_100
                    if (!softsensorDescriptionVersion.equals(SoftSensorDescriptionVersion.VERSION_100.getName())) {
                        // With arguments, a null dialect, addressing mode or duplex mode is passed
                        // on as null instead of being looked up.
                        ret.add(new SoftSensorIdent(ident, executable, softSensorCommandlineArgs, softsensorDescriptionVersion, CoLaProtocol.findInstance(softsensorProtocol),
                                softsensorDialect != null ? ColaDialect.valueOf(softsensorDialect) : null, softsensorAddressingMode != null ? ColaAddressingMode.valueOf(softsensorAddressingMode)
                                        : null, ByteOrder.valueOf(softsensorByteOrder), softsensorDuplexMode != null ? DuplexMode.valueOf(softsensorDuplexMode) : null, softsensorColaConnectTimeout,
                                softsensorColaSessionTimeout));
                    } else {

                        ret.add(new SoftSensorIdent(ident, executable, softSensorCommandlineArgs));
                    }
                }
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error querying softsenors: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error querying softsenors: ").append(e.getMessage()).toString(), e);
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * Collects the rules of every device with this name and version, whatever its
     * under-development flag, grouped by match target; no rules or a failed query give null.
     */
    @Override
    public CompatibilityFilter getCompatibilityFilter(final Ident ident) {
        final String name = ident.getName();
        final String version = ident.getVersion();

        final String sql = new StringBuilder().append("SELECT * FROM compatibility WHERE devices_id IN (SELECT id FROM devices WHERE devices.").append("deviceident_name").append("='")
                .append(escapeSqlString(name))
                .append("' AND devices.").append("deviceident_version").append("='")
                .append(escapeSqlString(version)).append("')").toString();
        final Map<String, List<CompatibilityFilter.CompatibilityRule>> rules = new HashMap<>();

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery(sql);

            while (result.next()) {

                final String target = result.getString("matchtarget");
                final int type = result.getInt("matchtype");
                final String pattern = result.getString("pattern");
                final String min = result.getString("minimum");
                final String max = result.getString("maximum");

                // Rules keep the row order within each target; a new list is created and stored
                // the first time a target appears.
                List<CompatibilityFilter.CompatibilityRule> list = rules.get(target);
                if (list == null) {

                    list = new ArrayList<CompatibilityFilter.CompatibilityRule>();
                }
                list.add(CompatibilityFilter.CompatibilityRule.createRule(type, pattern, min, max));
                rules.put(target, list);
            }
        } catch (SQLException e) {

            // Query failed
            LOG.log(Level.SEVERE, new StringBuilder().append("Could not query CompatibilityFilter for ").append(ident).append(": ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Could not query CompatibilityFilter for ").append(ident).append(": ").append(e.getMessage()).toString(), e);
        } finally {
            // close resouces.
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        if (rules.isEmpty()) {

            return null;
        }
        return new CompatibilityFilter(rules);
    }

    /**
     * Loads the whole compatibility table, builds one filter per device id and tests it against
     * the given name and version, plus firmware version and serial number for devices flagged
     * use_full_compatibility. Devices without any rule are never returned.
     */
    @Override
    public List<Ident> getCompatibleIdents(final String name, final String version, final String firmwareVersion, final String serialNumber) {
        // Keyed by device id, then by match target, so each device's rules can be turned into one
        // CompatibilityFilter.
        final Map<Integer, Map<String, List<CompatibilityFilter.CompatibilityRule>>> filters = new HashMap<Integer, Map<String, List<CompatibilityFilter.CompatibilityRule>>>();

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery("SELECT * FROM compatibility");

            while (result.next()) {

                final int deviceId = result.getInt("devices_id");

                Map<String, List<CompatibilityFilter.CompatibilityRule>> rules = filters.get(deviceId);
                if (rules == null) {

                    rules = new HashMap<>();
                    filters.put(deviceId, rules);
                }

                final String target = result.getString("matchtarget");
                final int type = result.getInt("matchtype");
                final String pattern = result.getString("pattern");
                final String min = result.getString("minimum");
                final String max = result.getString("maximum");

                List<CompatibilityFilter.CompatibilityRule> list = rules.get(target);
                if (list == null) {

                    list = new ArrayList<>();
                }
                list.add(CompatibilityFilter.CompatibilityRule.createRule(type, pattern, min, max));
                rules.put(target, list);
            }
        } catch (SQLException e) {

            // Query failed
            LOG.log(Level.SEVERE, new StringBuilder().append("Could not query CompatibilityFilter for '").append(name).append("':").append(e.getMessage())
                .toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Could not query CompatibilityFilter for '").append(name).append("':").append(e.getMessage())
                .toString(), e);
        } finally {
            // close resouces.
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        final List<Ident> ret = new ArrayList<>();
        // Iteration follows HashMap order, so the returned idents have no defined order; each
        // device costs two more queries, one for the flag and one for the ident.
        for (Map.Entry<Integer, Map<String, List<CompatibilityFilter.CompatibilityRule>>> filter : filters.entrySet()) {

            // Build the compatibility filter of the device
            final CompatibilityFilter compatibilityFilter = new CompatibilityFilter(filter.getValue());

            // Check whether the device matches the filter and add its ident if yes
            boolean useFullCompatibility = useFullCompatibility(filter.getKey());
            // Devices without the full-compatibility flag ignore firmware version and serial
            // number even when they are given.
            if ((!useFullCompatibility && compatibilityFilter.matches(name, version))
                    || (useFullCompatibility && compatibilityFilter.matches(name, version, firmwareVersion, serialNumber))) {

                    final Ident ident = getIdent(filter.getKey());
                    if (ident != null) {

                        // A valid semantic version as input also requires the found ident to have
                        // a compatible semantic version; any other version string keeps every
                        // ident whose filter matched.
                        if (SemanticVersion.validateVersionString(version)) {

                            if (ident.hasSemanticVersion() && ident.getSematicVersion().isCompatibleTo(SemanticVersion.parseString(version))) {

                                ret.add(ident);
                            }
                        } else {

                            ret.add(ident);
                        }
                    }
            }
        }

        return ret;
    }


    /**
     * Returns the flag of the last matching row; no row or an SQL error gives false.
     */
    private boolean useFullCompatibility(int deviceId) {
        boolean useFullCompatibility = false;

        // Get the full compatibility flag by deviceId.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("use_full_compatibility");
        sql.append(" FROM ").append("devices");
        sql.append(" WHERE (").append("devices").append(".").append("id");
        sql.append("='").append(deviceId).append("')");

        Statement statement = null;
        ResultSet result = null;

        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery(sql.toString());

            while (result.next()) {

                useFullCompatibility = result.getBoolean("use_full_compatibility");
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting firmware download ident: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting firmware download ident: ").append(e.getMessage()).toString(), e);
        } finally {
            Util.safeClose(result);
            Util.safeClose(statement);
        }

        return useFullCompatibility;
    }

    /**
     * Matches name, version and under-development flag exactly. Only rows with both download
     * columns set yield a result, and with several such rows the last one wins; otherwise null.
     */
    @Override
    public Ident getFirmwareDownloadIdent(final Ident ident) {
        // Extract name and version from given Ident to be used in query.
        final String name = ident.getName();
        final String version = ident.getVersion();

        Ident ret = null;

        // Get firmware download ident from devices table. Return null if none is given.
        String sql = new StringBuilder()
                .append("SELECT ").append("fwdownloadident_name").append(", ").append("fwdownloadident_version")
                .append(" FROM ").append("devices")
                .append(" WHERE (devices.").append("deviceident_name").append("='").append(escapeSqlString(name)).append("'")
                .append(" AND devices.").append("deviceident_version").append("='").append(escapeSqlString(version)).append("'")
                .append(" AND devices.").append("is_underdevelopment").append("='").append(String.valueOf(ident.isUnderDevelopment())).append("')")
                .toString();

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery(sql);
            while (result.next()) {
                final String fwDownloadName = result.getString(1);
                final String fwDownloadVersion = result.getString(2);
                if (fwDownloadName != null && fwDownloadVersion != null) {
                    ret = new Ident(fwDownloadName, fwDownloadVersion);
                }
            }
            return ret;
        } catch (final SQLException e) {
            // Query failed
            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting firmware download ident: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting firmware download ident: ").append(e.getMessage()).toString(), e);
            return ret;
        } finally {
            // Close resources.
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    @Override
    public boolean isExtendedScanRequired(Ident ident) {

        final String name = ident.getName();
        final String version = ident.getVersion();

        // Productive rows only: the under-development flag is fixed to false, so a
        // development-only device reports false.
        final String sql = new StringBuilder()
                .append("SELECT ").append("extended_scan")
                .append(" FROM ").append("devices")
                .append(" WHERE (devices.")
                .append("deviceident_name")
                .append("='")
                .append(escapeSqlString(name))
                .append("'")
                .append(" AND devices.")
                .append("deviceident_version")
                .append("='")
                .append(escapeSqlString(version))
                .append("'")
                .append(" AND devices.")
                .append("is_underdevelopment").append("=false)")
                .toString();

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery(sql);
            // The first matching row decides; no row or a query error gives false.
            if (result.next()) {

               return result.getBoolean("extended_scan");
            }

            return false;
        } catch (final SQLException e) {
            // Query failed
            LOG.log(Level.SEVERE, new StringBuilder().append("Could not query CompatibilityFilter for ").append(ident).append(": ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Could not query CompatibilityFilter for ").append(ident).append(": ").append(e.getMessage()).toString(), e);

            return false;
        } finally {
            // Close resources.
            Util.safeClose(result);
            Util.safeClose(statement);
        }
    }

    /**
     * Matches on name and version only; when productive and development rows share them, the first
     * row returned decides.
     */
    @Override
    public boolean useSemanticVersioning(Ident ident) {
        // Extract name and version from given Ident to be used in query.
        final String name = ident.getName();
        final String version = ident.getVersion();

        // Query for semantic versioning
        final String sql = new StringBuilder()
                .append("SELECT ").append("use_semantic_version")
                .append(" FROM ").append("devices")
                .append(" WHERE (devices.").append("deviceident_name").append("='").append(escapeSqlString(name)).append("'")
                .append(" AND devices.").append("deviceident_version").append("='").append(escapeSqlString(version)).append("')")
                .toString();


        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();
            result = statement.executeQuery(sql);
            if (result.next()) {

                 return result.getBoolean("use_semantic_version");
            }

            return false;

        } catch (final SQLException e) {
            // Query failed
            LOG.log(Level.SEVERE, new StringBuilder().append("Could not query use semantic version for ").append(ident).append(": ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Could not query use semantic version for ").append(ident).append(": ").append(e.getMessage()).toString(), e);

            return false;
        } finally {
            // Close resources.
            Util.safeClose(result);
            Util.safeClose(statement);
        }

    }

    /**
     * Returns every device that shares a description file with any of the given idents, the given
     * ones included; when two chunks hit the same file its devices appear more than once. An empty
     * list runs no query.
     */
    @Override
    public List<Ident> getAllIdentsInFileForIdents(final List<Ident> identList) {

        // The copy gives subList a fixed list to slice; e.g. 250 idents are queried as 0-99,
        // 100-199 and 200-249.
        final ArrayList<Ident> src = new ArrayList<Ident>(identList);
        final List<Ident> identsInFile = new ArrayList<Ident>();
        // Query in chunks of at most 100 idents to avoid a huge WHERE clause
        for (int i = 0; i < src.size(); i += 100) {
            // Each chunk fails on its own: an SQL error is logged and that chunk adds nothing
            // while the other chunks still run.
            retrieveAllIdentsInFileForIdentsChunk(identsInFile, src.subList(i, Math.min(i + 100, src.size())));
        }
        return identsInFile;
    }

    private void retrieveAllIdentsInFileForIdentsChunk(final List<Ident> dest, final List<Ident> identList) {
        final String whereIdent = createWhereIdentFor(identList);

        Statement statement = null;
        ResultSet result = null;
        try {
            statement = m_dbconnection.createStatement();

            // The subquery finds the files holding the listed idents, the outer query returns all
            // devices in those files; the idents are built without the system, under-development
            // and full-compatibility flags.
            String sql = "SELECT * FROM devices WHERE files_id IN (SELECT files_id FROM devices WHERE (" + whereIdent + "))";

            result = statement.executeQuery(sql);

            while (result.next()) {

                final String strBuildTime = result.getString("buildinfo_time");
                final String strBuildNumber = result.getString("buildinfo_number");
                final String strBuildVersion = result.getString("buildinfo_version");
                final String strBuildDetails = result.getString("buildinfo_details");
                final String strBuildGenversion = result.getString("buildinfo_genversion");

                final BuildInfo buildInfo = new BuildInfo(strBuildTime, strBuildNumber, strBuildVersion, strBuildGenversion, strBuildDetails);

                final String strDeviceName = result.getString("deviceident_name");
                final String strDeviceVersion = result.getString("deviceident_version");
                final Ident ident = new Ident(strDeviceName, strDeviceVersion, buildInfo);
                dest.add(ident);
            }
        } catch (SQLException e) {

            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting all idents: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting all idents: ").append(e.getMessage()).toString(), e);
        } finally {
            // close resources
            Util.safeClose(statement);
            Util.safeClose(result);
        }
    }

    /**
     * Builds one parenthesised condition per ident joined with OR, e.g. "(deviceident_name='A' AND
     * deviceident_version='1.0' AND is_underdevelopment=false) OR (...)"; the shown callers always
     * pass at least one ident.
     */
    private String createWhereIdentFor(final List<Ident> identList) {
        boolean moreThanOne = false;
        final StringBuilder whereIdent = new StringBuilder();
        for (final Ident ident : identList) {

            if (moreThanOne) {

                whereIdent.append(" OR ");
            }
            whereIdent.append("(");
            whereIdent.append("deviceident_name");
            whereIdent.append("='");
            whereIdent.append(escapeSqlString(ident.getName()));
            whereIdent.append("' AND ");
            whereIdent.append("deviceident_version");
            whereIdent.append("='");
            whereIdent.append(escapeSqlString(ident.getVersion()));
            whereIdent.append("'");
            whereIdent.append(" AND ");
            whereIdent.append("is_underdevelopment");
            whereIdent.append("=");
            whereIdent.append(ident.isUnderDevelopment());
            whereIdent.append(")");

            moreThanOne = true;
        }
        return whereIdent.toString();
    }

    /**
     * Escape a value to be used inside an SQL string literal.
     *
     * @param value
     *            The value, may be <code>null</code>.
     * @return The value with doubled single quotes.
     */
    private static String escapeSqlString(final String value) {
        // Doubles each single quote so the value can stand inside a quoted SQL literal, e.g. a'b
        // becomes a''b. null is passed through, and appending it to the SQL gives the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Takes the directories from the setup, then initializes the database named "devices" in the
     * setup's database path. A failure is either answered with a copy of that database or passed
     * to handleDeviceDatabaseLoadingError, which may clean the directory and run prepare again.
     */
    public void prepare() {
        // Set search dirs, install dir and init database
        setSearchDirs(m_setup.getSearchDirs());
        setInstallDir(m_setup.getInstallDir());

        try {

            initialize(new File(m_setup.getDatabasePath(), MASTER_DEVICE_DATABASE_NAME), m_setup.getVersion());
        } catch (final Exception ex) {

            // Only an SQLException with error code -451 takes the copy path; any other exception
            // goes straight to the error handler.
            if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == -451) {

                try {
                    // The database files are copied under a new devices_slave name and initialize
                    // runs on that copy; if that also fails the error handler decides on a retry.
                    initialize(new File(this.m_setup.getDatabasePath(), DeviceDatabase.createSlaveDatabase(m_setup.getDatabasePath(), MASTER_DEVICE_DATABASE_NAME)), this.m_setup.getVersion());
                } catch (final Exception e) {

                    handleDeviceDatabaseLoadingError(e, this.m_setup.getDatabasePath());
                }
            } else {

                handleDeviceDatabaseLoadingError(ex, this.m_setup.getDatabasePath());
            }
        }
    }

    /**
     * Extracts the SoftSensor files into <softsensor dir>/<unique folder>. VERSION_100 and
     * descriptions without a version extract the listed files from the JAR URL, other versions
     * extract the SoftSensor directory of the file; the result of checkFiles is returned, and
     * false on an IOException or ZAException.
     */
    private boolean installSoftSensor(final Ident ident, final SoftSensorInfo ssi, final File sdd, boolean isMarkedForDeletion) {
        try {
            final String folderName = SoftSensorUtils.createUniqueFolderName(ident);
            final File targetFolder = new File(m_setup.getSoftSensorDir() + "/" + folderName);

            if (ssi.getDescriptionVersion() != null) {

                if (SoftSensorDescriptionVersion.VERSION_100.getName().equals(ssi.getDescriptionVersion())) {

                    SoftSensorUtils.extractFilesFromJar(targetFolder, ssi.getFiles(), sdd.toURI().toURL(), isMarkedForDeletion);
                    return SoftSensorUtils.checkFiles(targetFolder, ssi.getFiles());
                }

                // For non-VERSION_100 descriptions the list of files to check comes from the
                // extraction itself rather than from the description.
                List<String> files = SoftSensorUtils.extractFilesFromJarInSoftsensorDir(targetFolder, sdd, isMarkedForDeletion);
                return SoftSensorUtils.checkFiles(targetFolder, files);
            } else {

                // Check this condition because for old SDDs the description version info may not exist
                // This way downward+version compatiblity is guaranteed
                SoftSensorUtils.extractFilesFromJar(targetFolder, ssi.getFiles(), sdd.toURI().toURL(), isMarkedForDeletion);
                return SoftSensorUtils.checkFiles(targetFolder, ssi.getFiles());
            }
        } catch (IOException | ZAException e) {

            return false;
        }
    }

    /**
     * Handle an error loading the device database by cleaning the database directory and retrying.
     *
     * @param e
     *            the exception to handle.
     * @param file
     *            the database directory.
     */
    private void handleDeviceDatabaseLoadingError(final Exception e, final File file) {
        // Retries only for a known directory and while fewer than MAX_INIT_TRY initialize calls
        // have been made; cleanDirectory removes everything inside the database directory, then
        // prepare starts over.
        if (file != null && m_initTryCount < MAX_INIT_TRY) {
            try {
                LOG.log(Level.INFO, "Clean database directory and retry.");
                FileUtils.cleanDirectory(file);
                prepare();
            } catch (IOException e1) {
                LOG.log(Level.SEVERE, e1.getMessage());
            }
        }

        // The original error is logged in every case, also after a retry that succeeded.
        LOG.log(Level.SEVERE, e.getMessage());
    }

    /**
     * Copies <dbName>.script and <dbName>.properties to devices_slave<millis>.script and
     * .properties and returns that name for use as the new database path. The copies and a .tmp
     * file of the same name are registered for deletion when the JVM exits.
     */
    private static String createSlaveDatabase(final File databasePath, final String dbName) throws IOException {
        final File srcDBScript = new File(databasePath, new StringBuilder().append(dbName).append(".script").toString());
        final File srcDBProps = new File(databasePath, new StringBuilder().append(dbName).append(".properties").toString());

        final String slaveDBName = new StringBuilder().append(SLAVE_DEVICE_DATABASE_NAME).append(System.currentTimeMillis()).toString();
        final File destDBScript = new File(databasePath, new StringBuilder().append(slaveDBName).append(".script").toString());
        final File destDBProps = new File(databasePath, new StringBuilder().append(slaveDBName).append(".properties").toString());

        copyFile(srcDBScript, destDBScript);
        destDBScript.deleteOnExit();

        copyFile(srcDBProps, destDBProps);
        destDBProps.deleteOnExit();

        // deleteOnExit is registered for the .tmp file although it does not exist yet, so a file
        // HSQLDB creates later under that name is also removed at exit.
        final File destDBTemp = new File(databasePath, new StringBuilder().append(slaveDBName).append(".tmp").toString());
        destDBTemp.deleteOnExit();

        return slaveDBName;
    }

    private static void copyFile(File source, File destination) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(source);
                FileOutputStream outputStream = new FileOutputStream(destination)) {

            FileChannel srcChannel = inputStream.getChannel();
            FileChannel dstChannel = outputStream.getChannel();
            // Copies the whole source size in one channel transfer; try-with-resources closes both
            // streams and their channels.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        }
    }

    /**
     * Lists the paths still queued in filedelete without deleting anything; on an SQL error the
     * paths read so far are returned.
     */
    @Override
    public List<File> getFilesMarkedForDeletion() {
        ArrayList<File> filesToDelete = new ArrayList<>();

        Statement statement = null;
        ResultSet result = null;

        try {
            statement = m_dbconnection.createStatement();

            result = statement.executeQuery("SELECT * FROM filedelete");

            while (result.next()) {
                File fileToDelete = new File(result.getString("location"), result.getString("filename"));
                filesToDelete.add(fileToDelete);
            }

            return filesToDelete;
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, new StringBuilder().append("Error getting files marked for deletion: ").append(e.getMessage()).toString());
            LOG.log(Level.FINEST, new StringBuilder().append("Error getting files marked for deletion: ").append(e.getMessage()).toString(), e);
            return filesToDelete;
        } finally {
            Util.safeClose(statement);
            Util.safeClose(result);
        }
    }

    /**
     * Returns the live map that insertFiles clears and fills, not a copy, so changes by either
     * side are seen by the other.
     */
    @Override
    public Map<Ident, InstallableSoftsensor> getPendingSoftsensors() {
        return m_pendingSoftsensors;
    }

    /**
     * Also the live map; entries accumulate across installs because insertFiles never clears it.
     */
    @Override
    public Map<Ident, InstallableSoftsensor> getSoftsensorsFromTrustedSource() {
        return m_softsensorsFromTrustedSource;
    }

    /**
     * Installs the given idents in list order through installSoftsensor with shared statements.
     * The first SQLException is logged and rethrown, so later idents stay uninstalled and no
     * listener event is fired.
     */
    @Override
    public void installSoftsensors(List<Ident> idents) throws SQLException {
        Statement statement = m_dbconnection.createStatement();
        PreparedStatement softSensorsInsert = m_dbconnection.prepareStatement(m_softSensorsTable.getInsertCommand());
        PreparedStatement softSensorsV2InfoInsert = m_dbconnection.prepareStatement(m_softSensorsV2InfoTable.getInsertCommand());

        for (Ident ident : idents) {
            try {
                installSoftsensor(ident, statement, softSensorsInsert, softSensorsV2InfoInsert);
            } catch (SQLException e) {
                LOG.log(Level.SEVERE, new StringBuilder().append("Failed to install softsensor with ").append(ident).append(": ").append(e.getMessage()).toString());
                LOG.log(Level.FINE, new StringBuilder().append("Failed to install softsensor with ").append(ident).append("!").toString(), e);
                throw e;
            }
        }

        Util.safeClose(statement);
        Util.safeClose(softSensorsInsert);
        Util.safeClose(softSensorsV2InfoInsert);

        // Listeners are notified once after all idents were installed.
        m_listenerSupport.fireDatabaseUpdated();
    }
}
