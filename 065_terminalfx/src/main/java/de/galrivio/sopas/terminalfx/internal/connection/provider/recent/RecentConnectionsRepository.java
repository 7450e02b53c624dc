package de.galrivio.sopas.terminalfx.internal.connection.provider.recent;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.ITerminalFolders;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Repository with recent connections. Save/Load the XML file with the defined name {@link RecentConnectionsRepository#REPO_FILE}.
 */
@XmlRootElement(name="RecentConnectionsRepository")
public class RecentConnectionsRepository {

	private static final Logger LOG = Logger.getLogger(RecentConnectionsRepository.class.getName());
	
	/**
	 * Filename for saving the repository.
	 */
	public static final String REPO_FILE = "RecentConnectionsRepository.xml";

	/**
	 * Created once and shared, guarded by the class lock in getContext.
	 */
	@XmlTransient
	private static JAXBContext ms_context;

	@XmlElementWrapper(name = "connections", required = true)
	@XmlElement(name = "connection", required = true)
	private final List<RecentConnection> m_recentConnections;

	@XmlTransient
	private Path m_repositoryFile;

	/**
	 * Read once at load time and never written to the XML.
	 */
	@XmlTransient
	private int m_maxRecentConnectionsCount;

	/**
	 * List of {@link IRecentConnectionRepositoryListener listeners}.
	 */
	@XmlTransient
	private final List<IRecentConnectionRepositoryListener> m_listener = new ArrayList<IRecentConnectionRepositoryListener>();

	/**
	 * Private constructor to enforce using
	 * {@link RecentConnectionsRepository#loadRecentConnectionsRepository(ITerminalSettings,ITerminalFolders)}
	 */
	private RecentConnectionsRepository() {
		m_recentConnections = new ArrayList<>();
	}

	/**
	 * Loads or creates the connection repository in the working folder
	 * 
	 * @param settings
	 * @param folders
	 * @return connection repository
	 */
	public static RecentConnectionsRepository loadRecentConnectionsRepository(
			ITerminalSettings settings, ITerminalFolders folders) {
		// Resolved against the working directory, so each working directory has its own history
		// file.
		Path l_repoFile = Paths.get(folders.getWorkingDirectory()
				.toAbsolutePath().toString(), REPO_FILE);
		RecentConnectionsRepository l_repository = null;
		try {
			l_repository = (RecentConnectionsRepository) getContext()
					.createUnmarshaller().unmarshal(l_repoFile.toFile());
			LOG.log(Level.INFO, new StringBuilder("Recent connections loaded from ").append(l_repoFile.toString()).toString());
		} catch (Exception e) {
			// Any failure, including a missing or malformed file, yields an empty repository
			// instead of an exception.
			LOG.log(Level.INFO, "Unable to load recent connections repository. Creating new empty repository!");
			l_repository = new RecentConnectionsRepository();
		}
		// File and limit are transient, so they are set here for both the unmarshalled and the new
		// instance.
		l_repository.setRepositoryFile(l_repoFile);
		l_repository.setMaxRecentConnectionsCount(settings
				.maxRecentConnectionsCountProperty().get());
		return l_repository;
	}

	/**
	 * Gets the static JAXB context
	 * 
	 * @return
	 * @throws JAXBException
	 */
	private synchronized static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(
					RecentConnectionsRepository.class, Settings.class,
					RecentConnection.class);
		}
		return ms_context;
	}

	/**
	 * Gets the repository file
	 * 
	 * @return
	 */
	public Path getRepositoryFile() {
		return m_repositoryFile;
	}

	/**
	 * @param path
	 */
	private void setRepositoryFile(Path path) {
		m_repositoryFile = path;
	}

	/**
	 * @param count
	 */
	private void setMaxRecentConnectionsCount(int count) {
		m_maxRecentConnectionsCount = count;
	}

	/**
	 * Gets the recent connections.
	 * 
	 * @return recent connections
	 */
	public List<RecentConnection> getRecentConnections() {
		// Returns the live list, newest first.
		return m_recentConnections;
	}

	/**
	 * Adds a connection to the recent connections.<br>
	 * If the connection already exists in the repository, the index of the
	 * connection is moved to the beginning.<br>
	 * If the maximum count of recent connections is exceeded, the oldest one is
	 * removed.
	 * 
	 * @param connection
	 */
	public synchronized void addRecentConnection(RecentConnection connection) {
		// Duplicates are found by RecentConnection equality. Example with limit 3 and [A, B, C]:
		// adding D fires removed(2) and gives [D, A, B]. Adding B then fires removed(2) and gives
		// [B, D, A]. Adding B again changes nothing and fires nothing.
		int l_index = m_recentConnections.indexOf(connection);
		if (l_index == -1) {
			// The list is never emptied here, so with a limit of 0 or less one entry is still
			// kept.
			if (!m_recentConnections.isEmpty()
					&& m_recentConnections.size() >= m_maxRecentConnectionsCount) {
				// too many connections in repository, remove old
				int i = m_recentConnections.size() - 1;
				m_recentConnections.remove(i);
				fireConnectionRemoved(i);
			}
			m_recentConnections.add(0, connection);
			fireConnectionAdded(connection);
		} else if (l_index > 0) {
			// Removal is fired before addition so each index refers to the list as it stands at
			// that step.
			m_recentConnections.remove(l_index);
			fireConnectionRemoved(l_index);
			m_recentConnections.add(0, connection);
			fireConnectionAdded(connection);
		}
	}
	
	/**
	 * @param listener
	 * @return true if listener was added.
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean addListener(IRecentConnectionRepositoryListener listener) {
		return m_listener.add(listener);
	}
	
	/**
	 * @param listener
	 * @return true if listener was removed.
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean removeListener(IRecentConnectionRepositoryListener listener) {
		return m_listener.remove(listener);
	}
	
	/**
	 * @param connection
	 */
	private void fireConnectionAdded(RecentConnection connection) {
		for (IRecentConnectionRepositoryListener l_listener : m_listener) {
			l_listener.connectionAdded(connection);
		}
	}
	
	/**
	 * @param index
	 */
	private void fireConnectionRemoved(int index) {
		for (IRecentConnectionRepositoryListener l_listener : m_listener) {
			l_listener.connectionRemoved(index);
		}
	}

	/**
	 * Flushes repository to a xml.
	 * 
	 * @throws JAXBException
	 */
	public synchronized void flush() throws JAXBException {
		// Writes only the connections; the target path was set at load.
		getContext().createMarshaller().marshal(this, m_repositoryFile.toFile());
	}
}
