package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.message.IMessageDefinition;
import de.galrivio.sopas.scl.Settings;

/**
 * List of possible error messages that may occur during scanning.
 * The several arguments helps in the creation of a proper headline to distinguish 
 * clear which task or endpoint failed.
 */
public enum ScanError implements IMessageDefinition {
    /**
     * The error message that might occur by binding AutoIPReceiver. Subsequently the ScanManager won't be able to work anymore.
     */
	PORT_IN_USE,
	
	/**
	 * The error message that might occur by binding AutoIPReceiver. Subsequently the ScanManager won't be able to work anymore.
	 */
	UDP_NOT_SUPPORTED,
	
	/**
	 * A error message for the case that the given string cannot be used as a correct IP address.
	 */
	INVALID_IPADDRESS(String.class),
	
	/**
	 * A error message for the case that a given port is invalid 
	 */
	INVALID_PORT,

	/**
	 * The error message for the case that the communication fails for some {@link java.io.IOException}s <br><br>
	 * For IOLink-devices, the message arguments are as follows: <br>
     *   [0] = com port name <br>
	 */
	NO_CONNECTION(Settings.class),
	
	/**
     * The error message for the case that something went very wrong that will inhibit further scanning.<br><br>
     * For IOLink-devices, the message arguments are as follows: <br>
     *   [0] = com port name <br>
	 */
	NO_ANSWER(Settings.class),
	
	/**
	 * The error message for the case that the sensor description for some ident object cannot be created.
	 * @param The concerned sensor's ident name. 
	 * @param The concerned sensor's description.
	 */
	CANNOT_CREATE_SENSOR(String.class, String.class),
    
    /**
     * The error message for the case that the sensor description for some ident object cannot be created.
     * @param The concerned sensor's ident name. 
     * @param The concerned sensor's description.
     */
    CANNOT_CREATE_COLA2_SENSOR(String.class, String.class),
    
	/**
	 * The error message for any otherwise not catchable and regarded severe exception.
	 * @param The exception that was caught.
	 */
    ERROR_WHILE_SCANNING(String.class),
	
    /**
     * The error message for an InterruptedException, which will lead to abort of the scan operation.
     */
    INTERUPTED_WHILE_SCANNING,

    /**
     * Opening of scan and latter closing did not work. 
     * Nonetheless the scan itself has worked properly.
     */
    FAILED_TO_CLOSE_CONNECTION,
    
    /**
     * While trying to send a broadcast packet an {@link java.io.IOException}
     * was thrown.
     * @param The IP address of the network adaper that threw the exception 
     * while trying to send the broadcast packed.
     */
    ERROR_WHILE_WRITING_TO_SOCKET(String.class);
	/**
	 * Saves the types of the parameters which can be given with the message.
	 */
	private Class<?>[] m_argTypes;

	/**
	 * Each constant lists the classes of its message arguments in order. A constant with no
	 * arguments gets an empty array, never null. For example, CANNOT_CREATE_SENSOR expects two
	 * Strings: the ident name, then the description. NO_CONNECTION and NO_ANSWER take a Settings
	 * object; for IO-Link devices, the com port name is the first argument.
	 */
	private ScanError(final Class<?>... argTypes) {
		m_argTypes = argTypes;
	}

    /**
     * Returns the stored array itself, not a copy. Callers must not modify it, or every later use
     * of the constant would see the changed types.
     */
    @Override
    public Class<?>[] getArgTypes() {
        return m_argTypes;
    }
}
