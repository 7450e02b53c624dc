package de.galrivio.sopas.devices.extender.errors.xml;

/**
 * XML constants.
 * 
 *
 */
final class XML {

    /**
     * Constructor.
     */
    private XML() {
    }

    /**
     * <code>"NapiErrors"</code>.
     */
    public static final String NODE_NAPIERRORS = "NapiErrors"; //$NON-NLS-1$

    /**
     * <code>"Mask"</code>.
     */
    public static final String ATTR_MASK = "Mask"; //$NON-NLS-1$

    /**
     * <code>"NapiError"</code>.
     */
    public static final String NODE_NAPIERROR = "NapiError"; //$NON-NLS-1$

    /**
     * <code>"ResourceKey"</code>.
     */
    public static final String ATTR_RESOURCEKEY = "ResourceKey"; //$NON-NLS-1$

    /**
     * <code>"ErrorNumber"</code>.
     */
    public static final String ATTR_ERRORNUMBER = "ErrorNumber"; //$NON-NLS-1$

}
