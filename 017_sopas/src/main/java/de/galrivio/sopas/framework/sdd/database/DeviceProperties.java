package de.galrivio.sopas.framework.sdd.database;

public final class DeviceProperties
{
    /***
     * If this property is set to TRUE for a device, the description cache is disabled for its package.
     */
    public static final String DISABLE_DESCRIPTION_CACHE = "DisableDescriptionCache";


    /**
     * Private constructor, because this class only holds property key constants.
     */
    private DeviceProperties()
    {
    }
}
