package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Interface for the central device database containing information about all installed devices,
 * their electronic data sheets and compatibilities.
 */
public interface IDeviceDatabase extends IIdentListProvider
{
    /**
     * Service name constant. Write operations declare SQLException, and install operations also
     * declare IOException, so callers handle database and stream failures separately. Lookups such
     * as getPackageFile and findInstallFile return null when nothing is found.
     */
    String SERVICE = "DeviceDatabase";


    /**
     * Install a device described in the passed Streams.
     * 
     * @param packageStream The device package.
     * @return Idents of all devices contained in the package.
     * @throws IOException I/O errors.
     * @throws SQLException Errors writing to the database.
     */
    List<Ident> installDevice(final InputStream packageStream, final String filename)
      throws IOException, SQLException;


    /**
     * Overload of installDevice that also receives an md5 string along with the package stream and
     * file name. Like the two-argument form, it returns the idents of the devices in the package
     * and declares the same exceptions.
     */
    List<Ident> installDevice(final InputStream packageStream, final String filename, String md5)
      throws IOException, SQLException;


    /**
     * Uninstall a list of devices.
     * 
     * @throws SQLException Errors communicating with the database.
     */
    void uninstallDevices(final List<Ident> identList)
      throws SQLException;


    /**
     * Uninstall a single device.
     * 
     * @throws SQLException Errors communicating with the database.
     */
    void uninstallDevice(final Ident ident)
      throws SQLException;


    /**
     * Uninstall a soft sensor.
     * 
     * @param softSensorIdent The soft sensor to uninstall.
     * @throws SQLException Errors communicating with the database.
     */
    void uninstallSoftsensor(Ident softSensorIdent)
      throws SQLException;
    

    /**
     * Safe version of Install.
     * 
     * @param newIdent Check Database for this ident.
     * @param zipStream The device package.
     * @param filename Name that should be used to store the file.
     * @throws IOException I/O errors.
     * @throws SQLException Errors writing to the database.
     */
    void safeInstall(Ident newIdent, final InputStream zipStream, final String filename, final String location)
      throws IOException, SQLException;


    /**
     * Activate a device (filter compatible matches when scanning)
     * @throws SQLException Errors communicating with the database.
     */
    void activateDevice(Ident ident)
      throws SQLException;


    /**
     * Deactivate a device (ignore this device when scanning)
     * @throws SQLException Errors communicating with the database.
     */
    void deactivateDevice(Ident ident)
      throws SQLException;


    /**
     * Get list of all modules within a device
     */
    List<DeviceModule> getDevices();


    /**
     * Redeclares the IIdentListProvider method, so any device database can be passed to code that
     * only needs an ident list provider.
     */
    @Override
    List<Ident> getAvailableIdents();


    /**
     * Get the temp files that are marked for deletion.
     * 
     * @return List of files that were marked for deletion
     */
    List<File> getFilesMarkedForDeletion();


    /**
     * Gets a Filter For compatibility Checks, which takes all Devices to account.
     * 
     * @param deviceIdent
     */
    CompatibilityFilter getCompatibilityFilter(Ident deviceIdent);


    /**
     * Get the package file for a given ident
     * 
     * @param ident the ident for which the package file shall be returned
     * @return the zip file, null if it doesn't exist
     */
    File getPackageFile(Ident ident);


    /**
     * Adds a Database Listener.
     * 
     * @param listener The listener that should be added to the list of listeners.
     */
    void addDatabaseListener(IDeviceDatabaseListener listener);


    /**
     * Removes a Database Listener.
     * 
     * @param listener The listener that should be removed from the list of listeners.
     */
    void removeDatabaseListener(IDeviceDatabaseListener listener);


    /**
     * Check whether the extended scan needs to be performed for a specific device.
     * 
     * @param ident The device identification.
     * @return True when an extended scan is suitable for the device.
     */
    boolean isExtendedScanRequired(Ident ident);


    /**
     * Check whether there is already an entry in the database for the given device package.
     * 
     * @param packageFile File that contains a package with devices.
     * @return True when the package is already in the database.
     * @throws Exception Errors communicating with the database.
     */
    boolean isInstalled(File packageFile)
      throws Exception;


    /**
     * Finds the install file for an ident.
     * 
     * @param ident The ident name, for which an install file shall be found.
     * @param identVersion The ident version.
     * @return The Install file, if it was found, null otherwise.
     */
    File findInstallFile(String ident, String identVersion);


    /**
     * Inserts the Files of a List of Files to a DB.
     * 
     * @param files The List of Files, which shall be installed.
     * @return The list of successfully inserted idents.
     * @throws SQLException Errors communicating with the database.
     */
    List<Ident> insertFiles(List<File> files, boolean checkForcedOnlyOnInvalid)
      throws SQLException;


    /**
     * Gets all idents contained in the files of the given idents.
     * 
     * @return the idents
     */
    List<Ident> getAllIdentsInFileForIdents(List<Ident> idents);


    /**
     * This method looks up the download firmware ident for a given ident.
     * @param ident The ident of interest.
     * @return The download firmware ident for this ident.
     */
    Ident getFirmwareDownloadIdent(Ident ident);


    /**
     * Get an ident based on the given parameters inclusive the 'useFullCompatibility' and 'useSemanticVersion' flags.
     * @param name The name of the ident.
     * @param version The version of the ident.
     * @param checkVersionFormat matters by checking version of driver or productcode of device. Driver's version has to be semantic, whereas product code not
     * @return The existing ident.
     */
    Ident getIdent(String name, String version, boolean checkVersionFormat);


    /**
     * @return the idents compatible between source and target
     */
    List<Ident> getCompatibleIdents(String sourceName, String sourceIdent, String targetName, String targetIdent);


    /**
     * A module may be derived from different files.
     * @param ident the ident of the module
     * @return the List of files, all belonging to one device module.
     */
    List<File> getFilesForIdent(Ident ident) throws SQLException;


    /**
     * Gets all properties of the device identified by 'ident' as a map.
     * 
     * @return The properties of the device
     */
    Map<String, String> getDeviceProperties(Ident ident);


    /**
     * Gets the value of a device property (see {@link DeviceProperties}) for a given device.
     * 
     * @return the property value (empty if the device has no property with the given key)
     */
    Optional<String> getDeviceProperty(Ident ident, String key);


    /**
     * Gets the flag which indicates that the device uses differentiated device semantic versioning
     * @param ident of the device
     * @return True if the device uses differentiated device version, false if not
     */
    boolean useSemanticVersioning(Ident ident);
    
    
    /**
     * Gets all currently pending softsensor packages.
     * @return Map of idents to installable softsensors.
     */
    Map<Ident, InstallableSoftsensor> getPendingSoftsensors();


    /**
     * Gets all softsensors from the trusted folder
     * 
     * @return Map of idents to installable softsensors.
     */
    Map<Ident, InstallableSoftsensor> getSoftsensorsFromTrustedSource();


    /**
     * Install the given list of Softsensor idents.
     * @param availableSoftsensors The idents of allowed softsensors.
     * @throws SQLException on error.
     */
    void installSoftsensors(List<Ident> availableSoftsensors)
      throws SQLException;

    /**
     * Get list of available SoftSensors.
     * 
     * @return List of SoftSensors.
     */
    List<SoftSensorIdent> getSoftSensors();


    /**
     * Lists the idents that carry the under-development flag, which DevicesTable stores in the
     * is_underdevelopment column.
     */
    List<Ident> getIdentsUnderDevelopment();


}
