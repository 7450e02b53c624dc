package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateDevice;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.ImageFile;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

/**
 * SDD Update Implementation, it does fetching of online device and compares it with the devices currently in local database.
 */
public class SDDUpdate implements ISDDUpdate{

    /**
     * Immutable setup that supplies the repository URL, the build info version and the device,
     * help and image stores.
     */
    private final ISDDUpdateSetup m_setup;

    private final TriggeredBy m_triggeredBy;

    // fetched with update devices list, contains the update devices too
    private ISDDUpdateRepository m_repository;

    private File m_deviceTreeMappingFile;

    private File m_deviceImageMappingFile;

    private File m_deviceHelpMappingFile;

    /**
     * triggeredBy is stored as given and only handed back by getTriggeredBy.
     */
    public SDDUpdate( ISDDUpdateSetup setup, TriggeredBy triggeredBy ) {
        m_setup = setup;
        m_triggeredBy = triggeredBy;
    }

    /**
     * Defaults the trigger to WIZARD.
     */
    public SDDUpdate( ISDDUpdateSetup setup ) {
        this( setup, TriggeredBy.WIZARD );
    }

    /**
     * Fetch all as possible updatable devices, it will fetch all devices from the
     * configured update repository.
     *
     * @return all possible updatable devices from the repository
     * @throws IOException in case when the update repository fetch is not possible
     */
    @Override
    public SDDUpdateDeviceList fetchAllDevices() throws RepositoryNotFoundException, IOException {
        return this.fetchAllDevices( new ISDDUpdateProgressListener.NullSDDUpdateProgressListener() );
    }

    /**
     * Fetch all as possible updatable devices, it will fetch all devices from the
     * configured update repository.
     *
     * @param progressListener progress listener, whom you will get a status about the progress
     * @return all possible updatable devices from the repository, NEVER Null
     * @throws IOException in case when the update repository fetch is not possible
     */
    @Override
    public SDDUpdateDeviceList fetchAllDevices( ISDDUpdateProgressListener progressListener ) throws RepositoryNotFoundException, IOException {
        // Every call parses the repository again, so each fetch reads it anew. The build info
        // version is handed to the parsed repository.
        ISDDUpdateRepositoryParser l_parser = new SDDUpdateRepositoryParser( m_setup.getBuildInfoVersion() );
        m_repository = l_parser.parseFrom( this.getRepositoryURL(), progressListener );
        return m_repository.getCompatibleDevices();
    }

    /**
     * Fetch devices which can be updated, it will extract the devices from
     * the repository fetch and compares with the current database.
     * Note: the repository fetch was not downloading SDD files, it will only
     * contain the device information (name, version, ...) if you want to have
     * the new source code you have to download each SDD with the given URL.
     *
     * @return a list of changed devices, where you can install the new devices or update
     * currently installed, NEVER NULL
     * @throws IOException
     * @throws SQLException
     */
    @Override
    public SDDUpdateDeviceList fetchDevicesToUpdate() throws RepositoryNotFoundException, IOException, SQLException {
        return this.fetchDevicesToUpdate( new ISDDUpdateProgressListener.NullSDDUpdateProgressListener() );
    }

    /**
     * Fetch devices which can be updated, it will extract the devices from
     * the repository fetch and compares with the current database.
     * Note: the repository fetch was not downloading SDD files, it will only
     * contain the device information (name, version, ...) if you want to have
     * the new source code you have to download each SDD separately.
     *
     * @param progressListener listener, to fetch widgets, dialogs, etc...
     * @return a list of possible update devices
     * @throws RepositoryNotFoundException
     * @throws IOException
     * @throws SQLException
     */
    @Override
    public SDDUpdateDeviceList fetchDevicesToUpdate( ISDDUpdateProgressListener progressListener ) throws RepositoryNotFoundException, IOException, SQLException {
        // Refetches the whole repository before comparing, so the cached repository is replaced
        // even when one already exists.
        IDeviceExtractor l_extractDevices = new UpdateDeviceExtractor( this.fetchAllDevices( progressListener ) );
        return l_extractDevices.from( m_setup.getDeviceDatabase() );
    }

    /**
     * Fetch new as possible devices which are possibly to install, it will extract the devices from
     * the repository fetch and compares with the current database.
     * Note: the repository fetch was not downloading SDD files, it will only
     * contain the device information (name, version, ...) if you want to have
     * the new source code you have to download each SDD separately.
     *
     * @return will retrieve all possible installable devices from the update repository
     * @throws IOException
     */
    @Override
    public SDDUpdateDeviceList fetchDevicesToInstall() throws RepositoryNotFoundException, IOException, SQLException {
        return this.fetchDevicesToInstall( new ISDDUpdateProgressListener.NullSDDUpdateProgressListener() );
    }

    /**
     * Fetch new as possible devices which are possibly to install, it will extract the devices from
     * the repository fetch and compares with the current database.
     * Note: the repository fetch was not downloading SDD files, it will only
     * contain the device information (name, version, ...) if you want to have
     * the new source code you have to download each SDD separately.
     *
     * @param progressListener listener, to fetch widgets, dialogs, etc..
     * @return will retrieve all possible installable devices from the update repository
     * @throws IOException
     */
    @Override
    public SDDUpdateDeviceList fetchDevicesToInstall( ISDDUpdateProgressListener progressListener ) throws RepositoryNotFoundException, IOException, SQLException {
        // Same as fetchDevicesToUpdate, but the install extractor picks the devices from the same
        // fresh fetch.
        IDeviceExtractor l_extractDevices = new InstallDeviceExtractor( this.fetchAllDevices( progressListener ) );
        return l_extractDevices.from( m_setup.getDeviceDatabase() );
    }

    /**
     * install the given device identifiers downloading them into the device database
     *
     * @param toInstall           a list of identifiers, which to update
     * @param progressListener    listener which will get informed about the current progress.
     * @throws SQLException when an error accessing the database occurs
     * @throws IOException  when an input or output error occurs
     */
    @Override
    public void install( List<Ident> toInstall, ISDDUpdateProgressListener progressListener ) throws Exception {

        // The caller's listener is used only when nothing was fetched yet. With a cached
        // repository, progress starts with the installer.
        if( m_repository == null )
            fetchAllDevices( progressListener );

        // The three mappings are written before any device is installed. The mapping files must
        // already be set through the setters, because the current field values are passed as they
        // stand.
        updateDeviceTreeMapping();
        updateDeviceImageMapping();
        updateDeviceHelpMapping();

        IInstaller l_install = new Installer( toInstall, m_setup.getHelpFolder(), progressListener );

        l_install.from( m_repository ).into( m_setup.getDeviceDatabase(), m_setup.getHelpDatabase(), m_setup.getDeviceImageRepository() );
    }

    @Override
    public void updateDeviceTreeMapping() throws IOException, RepositoryNotFoundException, JAXBException {
        // Fetching here goes through the null listener, so no progress is reported for it.
        if( m_repository == null )
            fetchAllDevices();

        m_repository.saveDeviceTreeMappingTo( m_deviceTreeMappingFile );
    }

    @Override
    public void updateDeviceImageMapping() throws IOException, JAXBException, RepositoryNotFoundException {
        if( m_repository == null )
            fetchAllDevices();

        m_repository.saveDeviceImageMappingTo( m_deviceImageMappingFile );
    }

    @Override
    public void updateDeviceHelpMapping() throws IOException, JAXBException, RepositoryNotFoundException {
        if( m_repository == null )
            fetchAllDevices();

        m_repository.saveDeviceHelpMappingTo( m_deviceHelpMappingFile );
    }

    @Override
    public void installImages( List<Ident> imagesToInstall, ISDDUpdateProgressListener progressListener ) throws RepositoryNotFoundException, IOException {
        if( m_repository == null )
            fetchAllDevices();

        // The TreeSet merges image files shared by several devices, using ImageFile's ordering.
        // Two files that compare as equal are installed once, and the count below matches the
        // files actually installed.
        TreeSet<ImageFile> l_uniqueImageFiles = new TreeSet<ImageFile>();

        for( Ident l_ident : imagesToInstall ) {
            // Idents the repository does not know are skipped without error, so an empty or
            // unknown list installs nothing.
            ISDDUpdateDevice l_onlineDevice = m_repository.get( l_ident );
            if( l_onlineDevice != null ) {
                l_uniqueImageFiles.addAll( l_onlineDevice.getImageFiles() );
            }
        }

        //set correct progress count
        progressListener.setProgressCountTo( l_uniqueImageFiles.size() );

        // The image store downloads from the repository fetched last.
        m_setup.getDeviceImageRepository().install( l_uniqueImageFiles, m_repository, progressListener );
    }

    private URL getRepositoryURL() throws RepositoryNotFoundException {
        return m_setup.getRepositoryURL();
    }

    @Override
    public void setDeviceTreeMappingFileTo( File deviceTreeMappingFile ) {
        m_deviceTreeMappingFile = deviceTreeMappingFile;
    }

    @Override
    public void setDeviceImageMappingFile( File deviceImageMappingFile ) {
        m_deviceImageMappingFile = deviceImageMappingFile;
    }

    @Override
    public void setDeviceHelpMapping( File deviceHelpMappingFile ) {
        m_deviceHelpMappingFile = deviceHelpMappingFile;
    }

    @Override
    public TriggeredBy getTriggeredBy() {
        return m_triggeredBy;
    }
}
