/*
 * Checked exception for conversions between typed values and their serialized form; the
 * no-argument constructor is package-private, and the others are public.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues;

public final class DataSerializerException extends Exception {

    DataSerializerException() {
        super();
    }

    public DataSerializerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataSerializerException(String message) {
        super(message);
    }

    public DataSerializerException(Throwable cause) {
        super(cause);
    }
    
}
