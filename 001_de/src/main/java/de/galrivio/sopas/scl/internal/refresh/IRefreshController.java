/*
 * Contract for starting and stopping refresh jobs as a group and for subscribing and unsubscribing
 * device events per consumer. It also maps a received event identifier back to its consumer.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;

/**
 * Inteface to starting, stopping {@link RefreshJob}'s.
 */
public interface IRefreshController {
	public void start() throws DAException;

	public void stop() throws DAException;

	public IDARefreshInstructionListener getRefreshInstructionListener();

	public void registerEvent(IDACidItem item, IRefreshConsumer consumer) throws DAException;

	public void unregisterEvent(IDACidItem item, IRefreshConsumer consumer) throws DAException;

	/**
	 * RefreshController returns null when no consumer matches, and EventWorker.fireEvent checks
	 * for that.
	 */
	public IRefreshConsumer lookup(ItemIdentifier identifier);
}
