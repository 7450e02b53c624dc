package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Interface to the consumer of a value coming from the device.
 */
public interface IRefreshConsumer {
	/**
	 * Called from timer and event worker threads.
	 */
	public void consumeRefreshValue(IDANode value);

	public ITypeElement getTypeElement();

	public String getDefaultValue();

	/**
	 * Key under which the controller registers and looks up this consumer.
	 */
	public ItemIdentifier getEventIdentifier();

	public IDADevice getDevice();
}
