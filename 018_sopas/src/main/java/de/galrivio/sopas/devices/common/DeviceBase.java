package de.galrivio.sopas.devices.common;

import de.galrivio.sopas.framework.common.repository.PackageEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Base for device package entities. The constants hold key, property and service names as used in
 * package.xml descriptions.
 */
public class DeviceBase extends PackageEntityBase {
    /**
     * Service that returns a TreeDisplay for the Resources of an Device.
     * if service returns null, the default Resource Service will be used by the framework.
     * 
     * @see de.galrivio.sopas.framework.common.util.ITreeDisplay
     */
    public static final String SERVICENAME_GET_DEVICE_RESOURCES = "Resources";


    /** name of the system property to overwrite location information */
    public static final String PROP_TREE_LOCATION = "tree.location";

    /** default location information */
    public static final String DEFAULT_TREE_LOCATION = "devices";

    /**
     * Resource identifier for the device name that is build from the Name and Version element in the Texts section of the Package.xml description.
     */
    public static final String TXT_CS_NAME = "TXT_DEVICE_NAME";

    /**
     * Property specification of a self-contained entry in the package.xml that represents a tool that is connected to this device.
     */
    public static final String TOOLSPEC_PROP_NAME = "ToolSpec";

    /**
     * Property key of the entry in the extendedInfo section of a device viewer descriptor in the package.xml description that defines a tree for grouping information of a device.
     */
    public static final String PROP_KEY_TREESPEC = "TreeSpec";

    /**
     * Property key of the entry in the extendedInfo section of a device viewer descriptor in the package.xml description that defines the help context for a specific page.
     */
    public static final String PROP_KEY_HELPCONTEXT = "HelpContext";


    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.repository.PackageEntityBase#initialize(de.galrivio.sopas.framework.common.repository.PackageEntityHelper)
     */
    @Override
    public void initialize(PackageEntityHelper helper) {
        // Only delegates. Subclasses that override initialize must still call super so the helper
        // is passed on to PackageEntityBase.
        super.initialize(helper);

    }

    /**
     * Returns the ident stored in the "FirmwareDownload" extended info entry.
     */
    public Ident getFirmwareDownloadIdent() {
        // The cast throws ClassCastException if the "FirmwareDownload" entry holds anything other
        // than an Ident. An Ident is what IFirmwareDownloadRepository.createFirmwareDownload
        // takes.
        return (Ident) getExtendedInfo("FirmwareDownload");
    }

}
