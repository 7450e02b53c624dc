package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.message.IMessageDefinition;

/**
 * List of (possibly) most important ScanMessages.
 */
public enum ScanMessage implements IMessageDefinition {
    /**
     * General information for the start of the AutoIP UDP network scan procedure.
     */
	START_AUTOIP_SCAN,
	
	/**
	 * General information for the end of the AutoIP UDP network scan procedure.
	 */
	AUTOIP_SCAN_COMPLETED,
	
	/**
	 * General information for the end of the Colascan UDP network scan procedure.
	 */
	COLASCAN_SCAN_COMPLETED,

	/**
	 * General information for the start of the Colascan UDP network scan procedure.
	 */
    START_COLA_SCAN,

    /**
	 * Information for starting the remote scan on a certain interface.
	 * <br>
	 * The parameters of this message in order are:
	 * @param ipAdress The network IP address.
	 */
	REMOTESCAN_ON_INTERFACE(String.class),
	
	/** 
	 * Information for sending the discovery broadcast on a certain interface.
	 * <br>
	 * The parameters of this message in order are:
	 * @param name The name of the object.
	 */
	SEND_DISCOVERY_BROADCAST_ON_INTERFACE(String.class),
	
	/** 
	 * Information for receiving a reply to the AutoIP request.
	 * <br>
	 * The parameters of reply in order are:
	 * @param ipAdress The IP adress of the sender.
	 * @param serial The serial number of the sender.
	 * @param hwRevision The hardware revision of the sender.
	 */
	RECEIVED_RPL_TO_AUTOIP(String.class, String.class, String.class),
	
    /** 
     * Information for receiving a reply to the Colascan request.
     * <br>
     * The parameters of reply in order are:
     * @param ipAdress The IP adress of the sender.
     * @param serial The serial number of the sender.
     * @param hwRevision The hardware revision of the sender.
     */
    RECEIVED_RPL_TO_COLA_SCAN(String.class, String.class, String.class),
    
    /** 
     * Information for receiving a reply to the Colascan request,
     * but the filter rejected this result.
     * <br>
     * The parameters of reply in order are:
     * @param ipAdress The IP adress of the sender.
     * @param serial The serial number of the sender.
     * @param hwRevision The hardware revision of the sender.
     */
    RECEIVED_RPL_TO_COLA_SCAN_BUT_FILTER_REJECTED(String.class, String.class, String.class),
    
    /** 
     * Information for receiving a reply to the AutoIP request,
     * but the filter rejected this result.
     * <br>
     * The parameters of reply in order are:
     * @param ipAdress The IP address of the sender.
     * @param serial The serial number of the sender.
     * @param hwRevision The hardware revision of the sender.
     */
    RECEIVED_RPL_TO_AUTOIP_BUT_FILTER_REJECTED(String.class, String.class, String.class),
    
	/**
	 * Information that the given settings are already found and cannot be added again.
	 * @param settings The IP address of the sender.
	 * @param serial The serial number of the sender.
	 * @param hwRevision The hardware revision of the sender.
	 */
	FOUND_DUPLICATE(String.class, String.class, String.class),
    
	/**
	 * A scan can only pick up as much data as the streams can give.
	 * If the scan mechanism is suspected to miss some answers, this error message
	 * is given which can be exploited by an observer of the scan that is progress
	 * sensitive.
	 */
	ADDITIONAL_TIMEOUT_REQUIRED,
	
	/**
	 * Finishing message for the scan.
	 * @param curValue The value of how many devices were found.
	 * @param maxValue The maximum number of devices that may be found.
	 */
	RETURNING_RESULTS(Integer.class, Integer.class),
	
	/**
	 * Information that the scan will be performed with on Network Interface with the given IP address.
	 * @param componentName The name of the concerning abstraction layer component.
	 * @param adapterIPAddress The IP address of the network adapter.
	 */
	CONFIGURING_SCAN_FOR_AUTOIP_DEVICE(String.class, String.class),
	
	/**
	 * Information that the scan will be performed (using the given ip address).
	 * @param IPAddress The IP address of the station implying the network.
	 */
	PERFORM_SCL_SCAN(String.class),
	
	/**
	 * Information that the scan was started with the given component.
	 */
	STARTED_SCAN_WITH_COMPONENT(String.class),
	
	/**
	 * Information that we intercepted the Hiperface connection.
	 */
	HIPERFACE_CONNECTION_INTERCEPTED,

	/**
	 * Information that the Hiperface connection is accepted.
	 */
	HIPERFACE_CONNECTION_ACCEPTED,		

	/**
	 * Information regarding the skipping of a protocol-baudrate
	 */	
	SKIPPING_BAUDRATE(String.class, String.class)
	;
	
	/**
	 * Saves the types of the parameters which can be given with the message.
	 */
	private Class<?>[] m_argTypes;

	/**
	 * Argument types are given in order; a message without argument types gets an empty array. For
	 * example, RECEIVED_RPL_TO_AUTOIP expects three Strings: sender IP address, serial number and
	 * hardware revision. RETURNING_RESULTS expects two Integers: the number found, then the
	 * maximum. ADDITIONAL_TIMEOUT_REQUIRED and the start and completion messages take no
	 * arguments.
	 */
	private ScanMessage(final Class<?>... argTypes) {
		m_argTypes = argTypes;
	}
	
    /**
     * The same array instance is returned on every call. Callers must not change it, or the
     * expected argument types would change for every later message built from this constant.
     */
    @Override
    public Class<?>[] getArgTypes() {
        return m_argTypes;
    }
}
