/*
 * Shows the recent connections kept in a RecentConnectionsRepository as terminal connections, and
 * records new ones. The constructor replays the stored entries, then watches the data source
 * manager through a weak listener. Whenever a connection source with settings becomes the current
 * data source, its label and settings are added to the repository. The repository callbacks then
 * mirror its index-based removals and front insertions, so both lists keep the same order.
 */
package de.galrivio.sopas.terminalfx.internal.connection.provider;

import com.google.common.collect.Lists;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.internal.connection.ConnectionSettings;
import de.galrivio.sopas.terminalfx.internal.connection.SettingsBasedTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.connection.provider.recent.IRecentConnectionRepositoryListener;
import de.galrivio.sopas.terminalfx.internal.connection.provider.recent.RecentConnection;
import de.galrivio.sopas.terminalfx.internal.connection.provider.recent.RecentConnectionsRepository;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * Provides recent connections
 */
public class RecentConnectionsProvider extends ConnectionProvider implements
		IRecentConnectionRepositoryListener {
	private final static ResourceDriver RES = ResourceDriver
			.getResourceDriver(RecentConnectionsProvider.class);
	private final RecentConnectionsRepository m_connectionsRepository;
	/**
	 * Strong reference to the listener lambda. WeakChangeListener only holds it weakly, so without
	 * this field the lambda could be garbage collected and new connections would stop being
	 * recorded.
	 */
	private final ChangeListener<IDataSource> m_connectionChangedListener;

	public RecentConnectionsProvider(IDataSourceManager dataSourceManager,
			RecentConnectionsRepository connectionsRepository) {
		super(RES.getString("provider.recentconnections.name"));
		// The repository keeps the newest entry at index 0. Replaying it reversed and inserting
		// each at 0 keeps that order: [A,B,C] becomes C, then B,C, then A,B,C.
		m_connectionsRepository = connectionsRepository;

		// add old recent connections
		Lists.reverse(m_connectionsRepository.getRecentConnections()).forEach(
				this::provideRecentConnection);

		// connect to added connection
		m_connectionChangedListener = this::connectionChanged;
		dataSourceManager.dataSourceProperty().addListener(
				new WeakChangeListener<>(m_connectionChangedListener));
	}

	/**
	 * Connection changed
	 * 
	 * @param observableValue
	 * @param oldSource
	 * @param newSource
	 */
	private void connectionChanged(
			ObservableValue<? extends IDataSource> observableValue,
			IDataSource oldSource, IDataSource newSource) {
		// The property can change to null, and log-file sources are ignored.
		if (newSource != null && newSource.isConnection()) {
			List<ConnectionSettings> l_settings = newSource.toConnection()
					.getSettings();
			// A connection without settings could not be reopened, so it is not recorded.
			if (l_settings != null && !l_settings.isEmpty()) {
				// The repository finds duplicates through RecentConnection.equals and moves an
				// existing entry to the front instead of adding it twice.
				m_connectionsRepository.addRecentConnection(new RecentConnection(
						newSource.getLabel(), l_settings));
			}
		}
	}

	/**
	 * Provide recent connection
	 * 
	 * @param connection
	 */
	private void provideRecentConnection(RecentConnection connection) {
		final SettingsBasedTerminalConnection l_settingsBasedTerminalConnection = new SettingsBasedTerminalConnection(
				connection.getLabel(), this, connection.getSettings());
		// Index 0 matches the repository, which also inserts new entries at the front.
		provideTerminalConnection(0, l_settingsBasedTerminalConnection);
	}

	@Override
	public void connectionRemoved(int index) {
		// The index is valid here only because this provider's list mirrors the repository order.
		removeConnection(index);
	}

	@Override
	public void connectionAdded(RecentConnection connection) {
		provideRecentConnection(connection);
	}
}
