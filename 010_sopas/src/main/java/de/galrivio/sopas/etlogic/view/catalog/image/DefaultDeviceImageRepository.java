/*
 * Image repository for JavaFX images that tells its superclass where the device image mapping data
 * lives: a DeviceImageMapping.xml file in the user app data folder and a bundled
 * DefaultDeviceImageMapping.xml resource beside this class. Image creation is left to the factory
 * passed to the constructor, which is handed straight to the superclass.
 */
package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImageFactory;

import java.io.File;
import java.io.InputStream;

import javafx.scene.image.Image;

/**
 * Represents a mapping of device profile id to a device image.
 */
public class DefaultDeviceImageRepository extends DeviceImageRepository<Image>
{
    //==================================================================================================================
    // CONSTANTS
    //==================================================================================================================

    private static final String DEFAULT_DEVICE_IMAGE_MAPPING_FILE_NAME   = "DefaultDeviceImageMapping.xml";
    private static final String DEVICE_IMAGE_MAPPING_FILE_NAME = "DeviceImageMapping.xml";

    //==================================================================================================================
    // Constructors
    //==================================================================================================================

    public DefaultDeviceImageRepository( IDeviceImageFactory<Image> imageFactory )
    {
        super( imageFactory );
    }

    /**
     * Only builds the path; the file is neither created nor checked for existence here.
     */
    protected File mappingFile()
    {
            return new File( ETFolders.getUserAppDataFolder(), DEVICE_IMAGE_MAPPING_FILE_NAME );
    }

    /**
     * Resolved relative to this class's package; getResourceAsStream returns null when the
     * resource is missing, and the caller must close the stream it gets.
     */
    protected InputStream openDefaultMappingInputStream()
    {
        return DefaultDeviceImageRepository.class.getResourceAsStream( DEFAULT_DEVICE_IMAGE_MAPPING_FILE_NAME );
    }
}
