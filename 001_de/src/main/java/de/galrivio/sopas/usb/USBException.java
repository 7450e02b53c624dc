package de.galrivio.sopas.usb;

/**
 * <p>
 * This exception gets thrown by the USB implementation in Java. It can thrown
 * on read and write errors.
 * </p>
 */
public class USBException extends Exception {

    /**
     * Default constructor.
     */
    public USBException() {
    }
    
    /**
     * Constructor which setups the error message.
     * 
     * @param message This is the detail error message.
     */
    public USBException(String message) {
        super(message);
    }

    /**
     * Constructor which setups the cause of this exception.
     * 
     * @param cause The cause of this exception.
     */
    public USBException(Throwable cause) {
        // Throwable takes the detail message from cause.toString() here, or null when cause is
        // null.
        super(cause);
    }

    /**
     * Constructor which setups the cause of this exception and an error message.
     * 
     * @param message This is the detail error message.
     * @param cause The cause of this exception.
     */
    public USBException(String message, Throwable cause) {
        super(message, cause);
    }

}
