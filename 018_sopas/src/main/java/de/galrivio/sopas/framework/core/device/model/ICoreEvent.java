package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Core event seen by the device API. Values set here go to the napi service, while commit only
 * fires the stored values to listeners.
 */
public interface ICoreEvent extends IDAEvent, ICIDItem, IReplayable, ILoggable, IRefreshable {

	/**
	 * Fires set event to napi service.
	 * @param value the event values
	 */
	public abstract void setEventValue(IDANode value);

	/**
	  * Commits the event. That causes the safed event values to be fired to its listener. The
	  * created and manipulated values will not be stored in the device.
	  */
	public abstract void commit();

	/**
	 * @return the identifier as needed for napi calls
	 */
	public abstract ItemIdentifier getEventIdentifier();

}
