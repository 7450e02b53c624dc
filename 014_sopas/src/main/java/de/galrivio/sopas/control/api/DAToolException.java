package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.DAException;

/**
 * General Base Exception of the Device Adaptation
 * Client control part of the Tool API.
 *
 */
public class DAToolException extends DAException 
{

    /**
     * Constructor 
     */
    public DAToolException() {
    }
    

    /**
     * Constructor 
     * @param message the detail message
     */
    public DAToolException(String message) {
        // These constructors only pass through; all state lives in DAException. The no-argument
        // form leaves message and cause unset.
        super(message);
    }
    

    /**
     * Constructor 
     * @param cause the cause
     */
    public DAToolException(Throwable cause) {
        super(cause);
    }
    

    /**
     * Constructor 
     * @param message the detail message
     * @param cause the cause
     */
    public DAToolException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
