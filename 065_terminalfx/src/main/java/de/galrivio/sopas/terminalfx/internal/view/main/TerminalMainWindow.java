/*
 * Builds the terminal's main stage: a horizontal split of the workspace data panel and a tabbed
 * source panel holding connections and commands, framed with menu bar, toolbar and status bar by
 * the frame decorator. Menu and toolbar handlers switch source tabs and clear the workspace data
 * through the shared panel models. A key filter on the scene plays the one macro whose shortcut
 * matches the pressed key, and dropping a single log file onto the scene opens it. The constructor
 * registers the commands panel model as a listener on the macro repository, and close removes it
 * again.
 */
package de.galrivio.sopas.terminalfx.internal.view.main;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;
import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;
import de.galrivio.sopas.one.toolkit.fx.stage.FrameDecorator;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.history.IHistory;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.Icon;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.IconSize;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.menutoolbar.TerminalMenuAndToolbarModel;
import de.galrivio.sopas.terminalfx.internal.view.menutoolbar.TerminalMenuBar;
import de.galrivio.sopas.terminalfx.internal.view.menutoolbar.TerminalToolBar;
import de.galrivio.sopas.terminalfx.internal.view.sourcepanel.commands.CommandsSourcePanel;
import de.galrivio.sopas.terminalfx.internal.view.sourcepanel.commands.CommandsSourcePanelModel;
import de.galrivio.sopas.terminalfx.internal.view.sourcepanel.connections.ConnectionsSourcePanel;
import de.galrivio.sopas.terminalfx.internal.view.statusbar.TerminalStatusBar;
import de.galrivio.sopas.terminalfx.internal.view.workspace.WorkspaceDataPanel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.WorkspaceDataPanelModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * FX-representation of the main window of the terminal.
 */
public class TerminalMainWindow extends Stage {
	/**
	 * Window title handed to the frame decorator.
	 */
	private static final String APPLICATION_TITLE = "SOPAS Terminal";

	private final TerminalMainWindowModel m_model;
	private final SplitPane m_splitPane;
	private final TabPanel m_sourcePanel;
	/**
	 * Initial divider position as a fraction of the split pane width: with 0.7 the workspace panel
	 * takes 70% and the source panel 30%.
	 */
	private double[] m_deviderPositions = new double[] { 0.7 };
	private final TerminalToolBar m_toolBar;
	private final TerminalMenuBar m_menuBar;
	private final TerminalMenuAndToolbarModel m_menuAndToolBarModel;
	private final WorkspaceDataPanel m_workspaceDataPanel;
	private final WorkspaceDataPanelModel m_workspaceDataModel;
	private final TerminalStatusBar m_statusBar;
	/**
	 * Shared by the commands panel, the shortcut key filter and close, which deregisters it from
	 * the macro repository.
	 */
	private final CommandsSourcePanelModel m_commandSourcePanelModel;
	/**
	 * Task display whose submitted property is bound to the glass-pane node of the decorated
	 * scene.
	 */
	private final TerminalGlassPane m_glassPane;

	/**
	 * Creates a new main window of the terminal.
	 * 
	 * @param owner
	 *            Owner window
	 * @param model
	 *            Underlying main window model
	 * @param history
	 *            the history storing all logged data
	 * @param terminal
	 *            the terminal object
	 */
	public TerminalMainWindow(Window owner, TerminalMainWindowModel model, IHistory history, ITerminal terminal) {
		// Stage.initOwner must run before the stage is first shown, so it comes first in the
		// constructor.
		initOwner(owner);

		// model
		m_model = model;

		// build source panel
		m_commandSourcePanelModel = new CommandsSourcePanelModel(model.getMacroRepository(), model.getMacroPlayer(), terminal.getSettings());
		CommandsSourcePanel commandsSourcePanel = new CommandsSourcePanel(m_commandSourcePanelModel);
		// Registered here and removed in close, so the repository stops notifying this model once
		// the window is closed.
		model.getMacroRepository().addListener(m_commandSourcePanelModel);
		ConnectionsSourcePanel connectionsSourcePanel = new ConnectionsSourcePanel(terminal, model.getDataSourceManager(), model.getGlobalTaskManager());
		// Tab order fixes the indices the menu handlers select: 0 is connections, 1 is commands.
		m_sourcePanel = new TabPanel("terminal-source-panel", connectionsSourcePanel.toPanel(), commandsSourcePanel.toPanel());
		// Keeps the source panel at least 280 pixels wide, which also limits how far the divider
		// can be dragged.
		m_sourcePanel.setMinWidth(280);

		// build workspace panel
		m_workspaceDataModel = new WorkspaceDataPanelModel(model.getDataSourceManager(), history, terminal.getSettings(), model.getMacroRepository());
		m_workspaceDataPanel = new WorkspaceDataPanel(m_workspaceDataModel);

		// build split pane
		m_splitPane = new SplitPane(m_workspaceDataPanel.toPanel(), m_sourcePanel);
		m_splitPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
		m_splitPane.setOrientation(Orientation.HORIZONTAL);
		m_splitPane.setDividerPositions(m_deviderPositions);
		// The source panel keeps its width when the window is resized, so any extra width goes to
		// the workspace panel.
		SplitPane.setResizableWithParent(m_sourcePanel, Boolean.FALSE);

		// build menu bar
		m_menuAndToolBarModel = new TerminalMenuAndToolbarModel(terminal //
				, model.getDataSourceManager() //
				, model.getRecorder() //
				, model.getGlobalTaskManager() //
		);
		m_menuBar = new TerminalMenuBar(m_menuAndToolBarModel, this);
		m_menuBar.setOnShowConnectionsClicked(e -> m_sourcePanel.getSelectionModel().select(0));
		m_menuBar.setOnShowCommandsClicked(e -> m_sourcePanel.getSelectionModel().select(1));
		m_menuBar.setOnClearLoggingData(e -> m_workspaceDataModel.clearData());
		m_menuBar.setOnConnectionNewAction(connectionsSourcePanel::newConnectionAction);

		// build toolbar
		m_toolBar = new TerminalToolBar(m_menuAndToolBarModel);
		// Same action as the menu bar's clear-logging-data entry.
		m_toolBar.setOnClearClickedHandler(e -> m_workspaceDataModel.clearData());

		// build status bar
		m_statusBar = new TerminalStatusBar(model.getDataSourceManager());

		// decorate frame
		FrameDecorator.decorate( //
				this //
				, APPLICATION_TITLE //
				, Arrays.asList(Icon.getIcon(Icon.TERMINAL, IconSize._32x32))//
				, m_splitPane //
				, m_menuBar.getMenus() //
				, m_toolBar //
				, new StatusBar(m_statusBar) //
		);

		// add event handlers
		getScene().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			// The filter runs on every key press in the scene and never consumes the event, so the
			// key still reaches the focused control.
			ObservableList<Macro> macroList = m_commandSourcePanelModel.getMacrosUnmodifiable();
			// Collects every macro whose shortcut equals the pressed key code; with two macros on
			// the same key the list has two entries and nothing is played.
			List<Macro> dedicatedMacros = macroList.stream().filter(macro -> macro.getShortcut() == event.getCode()).collect(Collectors.toList());

			// a shortcut only triggers a macro if it is unambiguous
			if (dedicatedMacros.size() == 1) {
				// The player receives the single matching macro as a one-element observable list.
				ObservableList<Macro> observableList = FXCollections.observableList(dedicatedMacros);
				// The macro is selected in the commands panel even when it cannot be played right
				// now.
				commandsSourcePanel.selectMacro(dedicatedMacros.get(0));
				if (m_commandSourcePanelModel.isPlayable())
					m_commandSourcePanelModel.playMacroPlayer(observableList);
			}
		});

		// Drag-over and drop apply the same single-log-file check.
		getScene().setOnDragOver(this::handleDragOver);

		getScene().setOnDragDropped(this::handleDragDropped);

		// The node with this id comes from the decorated scene; it shows a wait cursor and its
		// managed and visible state follows the submitted property.
		Node glassPaneNode = getScene().lookup("#sick-stage-glass-pane");
		glassPaneNode.setCursor(Cursor.WAIT);
		m_glassPane = new TerminalGlassPane();
		FXUtil.bindManagedAndVisible(m_glassPane.submittedProperty(), glassPaneNode);

	}

	/**
	 * Accepts a drag only if it carries exactly one file that is a log file; otherwise the event
	 * is neither accepted nor consumed, so the drop is refused.
	 */
	private void handleDragOver(final DragEvent event) {
		Dragboard dragboard = event.getDragboard();

		if (dragboard.hasFiles() && dragboard.getFiles().size() == 1) {
			File file = dragboard.getFiles().get(0);

			if (TerminalFileFormats.isLogFile(file)) {
				event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				event.consume();
			}
		}
	}

	/**
	 * Rechecks the drag-over conditions and opens the file through the menu model, passing a
	 * function that ignores its argument and always yields the dropped file's path.
	 */
	private void handleDragDropped(final DragEvent event) {
		Dragboard dragboard = event.getDragboard();

		if (dragboard.hasFiles() && dragboard.getFiles().size() == 1) {
			File file = dragboard.getFiles().get(0);

			if (TerminalFileFormats.isLogFile(file)) {
				m_menuAndToolBarModel.openLogFile(ignored -> file.toPath(), new FXFileSelectionHandler(this), new FXMessageBoxHandler(this));
				// The transfer is accepted after the open call, marking the drop as completed.
				event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				event.consume();
			}
		}
	}

	/**
	 * Gets the task progress display for the terminal main window.
	 * 
	 * @return the task progress display
	 */
	public TerminalGlassPane getTerminalGlassPane() {
		return m_glassPane;
	}

	/** {@inheritDoc} */
	@Override
	public void close() {
		// The stage is closed first, then the workspace model is disposed and the repository
		// listener removed.
		super.close();

		m_workspaceDataModel.dispose();
		m_model.getMacroRepository().removeListener(m_commandSourcePanelModel);
	}
}
