package de.galrivio.sopas.terminalfx.internal.connection.provider.recent;

/**
 * Listener to changes in the {@link RecentConnectionsRepository}.
 */
public interface IRecentConnectionRepositoryListener {

	/**
	 * Connection was removed.
	 * 
	 * @param index
	 */
	void connectionRemoved(int index);

	/**
	 * Connection was added.
	 * 
	 * @param connection
	 */
	void connectionAdded(RecentConnection connection);
}
