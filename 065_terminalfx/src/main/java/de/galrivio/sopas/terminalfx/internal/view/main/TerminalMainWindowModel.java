package de.galrivio.sopas.terminalfx.internal.view.main;

import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.macro.player.IMacroPlayer;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.recorder.IRecorder;

/**
 * Model implementation of the {@code TerminalMainWindow}.
 */
public class TerminalMainWindowModel {
	/**
	 * Only references are held: no null checks and no copies, so the getters return the same
	 * instances that were passed in.
	 */
	private final IDataSourceManager m_dataSourceManager;
	private final IMacroPlayer m_player;
	private final IMacroProfileRepository m_repository;
	private final IRecorder m_recorder;
	private final IGlobalTaskManager m_taskManager;

	/**
	 * Creates a new model for the main window of the terminal.
	 * 
	 * @param sourceManager 
	 * 			the data source manager
	 * @param player
	 *            Underlying macro player
	 * @param repository
	 *            Underlying macro repository
	 * @param recorder
	 * 			the recorder
	 * @param taskManager
	 * 			the global task manager
	 */
	public TerminalMainWindowModel(IGlobalTaskManager taskManager, IDataSourceManager sourceManager, final IMacroPlayer player, final IMacroProfileRepository repository, final IRecorder recorder) {
		// The argument order is task manager, data source manager, player, repository, recorder.
		// This differs from the Javadoc order, so callers must follow the signature.
		m_taskManager = taskManager;
		m_dataSourceManager = sourceManager;
		m_player = player;
		m_repository = repository;
		m_recorder = recorder;
	}

	/**
	 * Gets the global task manager.
	 * 
	 * @return the global task manager
	 */
	public IGlobalTaskManager getGlobalTaskManager() {
		return m_taskManager;
	}
	
	/**
	 * Gets the recorder.
	 * 
	 * @return the recorder
	 */
	public IRecorder getRecorder() {
		return m_recorder;
	}
	
	/**
	 * Gets the data source manager.
	 * 
	 * @return the data source manager
	 */
	public IDataSourceManager getDataSourceManager() {
		return m_dataSourceManager;
	}

	/**
	 * Gets the macro player.
	 * 
	 * @return the macro player
	 */
	public IMacroPlayer getMacroPlayer() {
		return m_player;
	}
	
	/**
	 * Gets the macro repository.
	 * 
	 * @return the macro repository
	 */
	public IMacroProfileRepository getMacroRepository() {
		// The same repository is shared. TerminalMainWindow adds and removes a listener on it.
		return m_repository;
	}
	
}
