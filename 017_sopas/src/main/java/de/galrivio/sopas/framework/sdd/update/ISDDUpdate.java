package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Entry point for SDD updates. It covers querying the repository for all, updatable or not yet
 * installed devices, installing devices and their images, and refreshing the tree, image and help
 * mappings. The overloads without a listener are described as the same operation without progress
 * reporting.
 */
public interface ISDDUpdate
{

    /**
     * Fetches all devices from the repository
     * 
     * @return An instance of {@link SDDUpdateDeviceList}
     * @throws RepositoryNotFoundException
     *                      If the repository can not be found
     * @throws IOException 
     *                      If reading from the repository fails
     */
    SDDUpdateDeviceList fetchAllDevices() throws RepositoryNotFoundException, IOException;
    
    /**
     * Fetches all devices from the repository
     * 
     * @param progressListener
     *          notified about the progress
     * @see #fetchAllDevices()
     * @return An instance of {@link SDDUpdateDeviceList}
     * @throws RepositoryNotFoundException
     *                      If the repository can not be found
     * @throws IOException 
     *                      If reading from the repository fails
     */
    SDDUpdateDeviceList fetchAllDevices(ISDDUpdateProgressListener progressListener) throws RepositoryNotFoundException, IOException;

    /**
     * Fetches all devices that should be updated.
     * 
     * @throws FileNotFoundException
     *            If a necessary file could not be found
     * @throws RepositoryNotFoundException
     *            If the repository can not be found
     * @throws IOException
     *              If reading from the repository fails
     * @throws SQLException 
     *              If anything fails with the device database
     * @return the devices to update
     */
    SDDUpdateDeviceList fetchDevicesToUpdate() throws FileNotFoundException,
                                               RepositoryNotFoundException, IOException,
                                               SQLException;

    /**
     * See {@link #fetchDevicesToUpdate()}
     * @param progressListener notified about the progress
     * @return the devices to update
     * @throws FileNotFoundException If a necessary file could not be found
     * @throws RepositoryNotFoundException If the repository can not be found
     * @throws IOException If reading from the repository fails
     * @throws SQLException If anything fails with the device database
     */
    SDDUpdateDeviceList fetchDevicesToUpdate(ISDDUpdateProgressListener progressListener) throws FileNotFoundException, RepositoryNotFoundException, IOException, SQLException;

    /**
     * Fetches all devices from the repository that are not part of the local SDD database
     * @return the devices to install
     * @throws RepositoryNotFoundException If the repository can not be found
     * @throws IOException If reading from the repository fails
     * @throws SQLException
     *                      If anything fails with the device database
     */
    SDDUpdateDeviceList fetchDevicesToInstall() throws RepositoryNotFoundException, IOException, SQLException;
    
    /**
     * See {@link #fetchDevicesToInstall()}
     * @param progressListener notified about the progress
     * @return the devices to install
     * @throws RepositoryNotFoundException see above
     * @throws IOException see above
     * @throws SQLException see above
     */
    SDDUpdateDeviceList fetchDevicesToInstall(ISDDUpdateProgressListener progressListener) throws RepositoryNotFoundException, IOException, SQLException;

    /**
     * Installs the given list of devices (fetched by {@link #fetchDevicesToInstall()})
     * @param deviceIdsToInstall the devices to install
     * @param progressListener notified about the progress
     * @throws Exception if the installation fails
     */
    void install(List<Ident> deviceIdsToInstall, ISDDUpdateProgressListener progressListener) throws Exception;
    
    /**
     * Sets the device tree mapping file
     * @param deviceTreeMapping the mapping file
     */
    void setDeviceTreeMappingFileTo(File deviceTreeMapping);

    /**
     * Updates the device tree mapping.
     * @throws IOException if reading or writing the mapping fails
     * @throws RepositoryNotFoundException 
     * @throws JAXBException 
     */
    void updateDeviceTreeMapping() throws IOException, RepositoryNotFoundException, JAXBException;
    
    /**
     * Sets the device image mapping file
     * @param deviceImageMappingFile the mapping file
     */
    void setDeviceImageMappingFile(File deviceImageMappingFile);

    /**
     * Updates the device image mapping. Use {@link #setDeviceImageMappingFile} before calling this method.
     * @throws IOException if reading or writing the mapping fails
     * @throws RepositoryNotFoundException 
     * @throws JAXBException 
     */
    void updateDeviceImageMapping() throws IOException,
                                           JAXBException,
                                           RepositoryNotFoundException;

    /**
     * Sets the file used for the device help mapping. This is the help counterpart of
     * setDeviceImageMappingFile.
     */
    void setDeviceHelpMapping(File deviceHelpMappingFile);
    
    /**
     * Updates the device help mapping. It can fail reading or writing the mapping, binding it with
     * JAXB, or locating the repository.
     */
    void updateDeviceHelpMapping() throws IOException, JAXBException, RepositoryNotFoundException;

    /**
     * Install all available images for the given {@link Ident}s
     * @param toInstall the devices whose images are installed
     * @param progressListener notified about the progress
     * @throws MalformedURLException
     * @throws IOException
     * @throws RepositoryNotFoundException 
     */
    void installImages(List<Ident> toInstall, ISDDUpdateProgressListener progressListener) throws MalformedURLException, RepositoryNotFoundException, IOException;
    
    /**
     * @return what triggered the update
     */
    TriggeredBy getTriggeredBy();
    
    /**
     * Names the source of an update. Each constant has a fixed number from getValue that does not
     * follow ordinal(). DROPIN is 1 while its ordinal is 0.
     */
    enum TriggeredBy 
    {
        /** From a drop-in folder */
        DROPIN(1),
        /** From the wizard */
        WIZARD(2),
        /** By drag and drop */
        DRAGNDROP(3);
        
        /**
         * Set once in the constructor and never changed.
         */
        private int m_value;

        private TriggeredBy(int value)
        {
            m_value = value;
        }

        /**
         * Returns the fixed number 1 to 3. Reordering the constants does not change it, but
         * editing the constructor arguments does.
         */
        public int getValue()
        {
            return m_value;
        }
    }
}
