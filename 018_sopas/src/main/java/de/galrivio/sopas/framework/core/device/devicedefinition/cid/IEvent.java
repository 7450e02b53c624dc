package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.IEventable;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshable;

/**
 * Common interface for events.
 * 
 * @see IParameter
 */
public interface IEvent extends IEventable, ILoggable, IRefreshable, IDeviceEvent
{

	/**
	 * Compares the value of this event to another value. Return true, if it is the same. String representations may be different!
	 * @param value 	the other value (must be of same type)
	 * @return true, if both objects represent the same value, else false.
	 */
	public boolean compareValueTo(Object value);

	/** 
	 * Verify if the argument event has same type.
	 * @param	event	the verified Event
	 * @return	true iff same type, else false.
	 */ 
	public boolean isSameTypeAs(IEvent event);

	/**
	 * Returns the type of the event.
	 * @return the event type
	 */
	public BasicType getType();
	
	/**
	 * Sets the availability.
	 * @param loaded	the new availability
	 */
	public void setAvailable(boolean loaded);
	
	/**
	 * Returns the default value.
	 */
	public Object getDefaultValue();
	
	/**
	 *	Returns the name to use when parsing a legacy format file. May differ from the CID common name.
	 *	@return name of the event as used in a legacy format file
	 */
	public String getCommunicationName();
}
