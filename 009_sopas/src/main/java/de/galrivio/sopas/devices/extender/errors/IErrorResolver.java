package de.galrivio.sopas.devices.extender.errors;

/**
 * Interface that defines the API used to resolve a error number into a error text.
 *
 */
public interface IErrorResolver {

    /**
     * The extender id.
     */
    String EXTENDER = "ErrorResolver"; //$NON-NLS-1$

    /**
     * The property name for the error mapping resource.
     */
    String PROP_ERROR_MAPPING = "device.errors"; //$NON-NLS-1$

    /**
     * This method will resolve an error number into a String.
     *
     * @param errorNumber
     *            the error number.
     * @return a text describing the error number. This method will never return <code>null</code> or an empty string.
     */
    String resolveErrorNumber(int errorNumber);

}
