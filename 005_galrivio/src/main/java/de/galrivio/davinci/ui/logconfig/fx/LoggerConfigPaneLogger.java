/*
 * Builds and maintains an editable TreeTableView of the loggers in a log configuration. The local
 * config property is bound in both directions to the accessor's configuration property, and any
 * change to it rebuilds the tree; setAccessor also reads the configuration off the FX thread and
 * rebuilds from the result. Edits in the level, notify and handler columns go straight into the
 * Logger objects shown, and save returns the root of those same objects. Each rebuild is posted to
 * the FX thread and skips null.
 */
package de.galrivio.davinci.ui.logconfig.fx;

import de.galrivio.davinci.com.logconfig.ILogConfigAccessor;
import de.galrivio.davinci.com.logconfig.LogLevel;
import de.galrivio.davinci.com.logconfig.Logger;
import de.galrivio.davinci.com.logconfig.LoggerAndHandler;
import de.galrivio.davinci.ui.AsyncUtils;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Shows the logger tree of the log configuration: name, level, notify-parent and the assigned
 * handlers. Handler names dragged from the handler table are added to the logger they are
 * dropped on.
 */
public class LoggerConfigPaneLogger {

	private TreeTableView<Logger> loggerTree;
	/**
	 * Mirrors the accessor's configuration property; its listener rebuilds the tree whenever the
	 * value changes.
	 */
	private ObjectProperty<LoggerAndHandler> config = new SimpleObjectProperty<>();
	private ILogConfigAccessor _logConfigAccessor;

	public LoggerConfigPaneLogger(ILogConfigAccessor logConfigAccessor) {
		// The listener is added before setAccessor binds, so binding to an accessor that already
		// holds a configuration fires it and fills the tree.
		config.addListener((observable, oldVal, newVal) -> {
			refresh(newVal);
		});

		loggerTree = new TreeTableView<>();
		loggerTree.setPlaceholder(new Label("Configuration not found or doesn't contain loggers."));
		loggerTree.setStyle("-fx-border-color:lightgrey;");
		loggerTree.setEditable(true);
		loggerTree.setShowRoot(true);
		HBox.setHgrow(loggerTree, Priority.ALWAYS);

		// NAME column (the logger's own name; the tree shows the path)
		TreeTableColumn<Logger, String> nameColumn = new TreeTableColumn<>("Name");
		// The first getValue returns the TreeItem and the second returns its Logger.
		nameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue().getName()));
		nameColumn.setEditable(false);
		loggerTree.getColumns().add(nameColumn);

		// LEVEL column
		TreeTableColumn<Logger, LogLevel> levelColumn = new TreeTableColumn<>("Level");
		// These are the only choices the level editor offers.
		ObservableList<LogLevel> levels = FXCollections.observableArrayList(LogLevel.ALL, LogLevel.CONFIG,
				LogLevel.FINE, LogLevel.FINER, LogLevel.FINEST, LogLevel.INFO, LogLevel.INHERIT, LogLevel.OFF,
				LogLevel.SEVERE, LogLevel.WARNING);
		levelColumn.setCellFactory(column -> new ComboTreeCell<Logger, LogLevel>(levels));
		levelColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getValue().getLevel()));
		// The cell value is a new property built for each cell, so a chosen level reaches the
		// Logger only through this commit handler.
		levelColumn.setOnEditCommit(event -> event.getRowValue().getValue().setLevel(event.getNewValue()));
		loggerTree.getColumns().add(levelColumn);

		// NOTIFY-PARENT column, bound to the logger's property
		TreeTableColumn<Logger, Boolean> notifyColumn = new TreeTableColumn<>("Notify parent");
		notifyColumn.setCellFactory(CheckBoxTreeTableCell.forTreeTableColumn(notifyColumn));
		// This column uses the logger's own property, so ticking the box changes the Logger
		// directly without a commit handler.
		notifyColumn.setCellValueFactory(cellData -> cellData.getValue().getValue().notifyParentProperty());
		loggerTree.getColumns().add(notifyColumn);

		// HANDLERS column: comma separated handler names
		TreeTableColumn<Logger, String> handlersColumn = new TreeTableColumn<>("Handlers");
		handlersColumn.setCellFactory(TextFieldTreeTableCell.forTreeTableColumn());
		handlersColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue().getHandlerNamesString()));
		// The edited text is trimmed and handed to setHandlerNames as a whole; how it is split
		// into names is left to Logger.
		handlersColumn.setOnEditCommit(event -> event.getRowValue().getValue().setHandlerNames(event.getNewValue().trim()));
		loggerTree.getColumns().add(handlersColumn);

		// The shares add up to 1.0 (0.35 + 0.15 + 0.15 + 0.35), so together the columns fill the
		// table's width.
		nameColumn.prefWidthProperty().bind(loggerTree.widthProperty().multiply(0.35));
		levelColumn.prefWidthProperty().bind(loggerTree.widthProperty().multiply(0.15));
		notifyColumn.prefWidthProperty().bind(loggerTree.widthProperty().multiply(0.15));
		handlersColumn.prefWidthProperty().bind(loggerTree.widthProperty().multiply(0.35));

		// Handler names dropped on a row are added to that row's logger.
		loggerTree.setRowFactory(tree -> {
			TreeTableRow<Logger> row = new TreeTableRow<>();
			row.setOnDragOver(event -> {
				// A drag is accepted only over a row that holds a logger and only if it carries a
				// string, so empty filler rows refuse it.
				if (row.getItem() != null && event.getDragboard().hasString()) {
					event.acceptTransferModes(TransferMode.COPY);
				}
				event.consume();
			});
			row.setOnDragDropped(event -> {
				Dragboard db = event.getDragboard();
				boolean done = false;
				if (row.getItem() != null && db.hasString()) {
					// The dragged string can hold several comma separated names; each is trimmed
					// and added only if the logger does not already list it, so "A, B" dropped on
					// a logger that has B adds only A.
					for (String name : db.getString().split(",")) {
						if (!row.getItem().getHandlerNamesList().contains(name.trim())) {
							row.getItem().addHandlerName(name.trim());
						}
					}
					// The cells hold properties built from the logger, so the table is refreshed
					// to make the handlers column show the new names.
					loggerTree.refresh();
					done = true;
				}
				// Tells the drag source whether the drop was accepted.
				event.setDropCompleted(done);
				event.consume();
			});
			return row;
		});

		setAccessor(logConfigAccessor);
	}

	public void setAccessor(ILogConfigAccessor logConfigAccessor) {
		// Unbind the previous accessor's property so config is never bound to two sources at once.
		if (_logConfigAccessor != null) {
			config.unbindBidirectional(_logConfigAccessor.getConfigurationProperty());
		}
		_logConfigAccessor = logConfigAccessor;
		config.bindBidirectional(_logConfigAccessor.getConfigurationProperty());

		// The device read runs off the FX thread, and refresh posts the rebuild back to it. A
		// successful parse also sets the accessor's property, which reaches config through the
		// binding and fires the listener, so the tree can be rebuilt twice with the same data.
		AsyncUtils.doAsync(() -> {
			return _logConfigAccessor.readLogConfig();
		}).thenAccept(res -> {
			refresh(res);
		});
	}

	public TreeTableView<Logger> getContent() {
		// Rebuilds from the current value on every call, so showing the pane again gives a freshly
		// built tree.
		refresh(config.get());
		return loggerTree;
	}

	public void refresh(LoggerAndHandler newValues) {
		// Posted to the FX thread; a null value leaves the current tree in place.
		Platform.runLater(() -> {
			if (newValues != null) {
				// A new set of TreeItems is built on every rebuild, so the expansion and selection
				// of the old tree are lost; only the root is expanded again.
				TreeItem<Logger> root = createItem(newValues.getRootLogger());
				root.setExpanded(true);
				loggerTree.setRoot(root);
			}
		});
	}

	/**
	 * @return the root logger of the tree as edited, or null if no configuration is shown
	 */
	public Logger save() {
		// Returns the Logger objects that the edits have changed in place; null while no
		// configuration has been shown.
		return loggerTree.getRoot() == null ? null : loggerTree.getRoot().getValue();
	}

	private static TreeItem<Logger> createItem(Logger logger) {
		TreeItem<Logger> item = new TreeItem<>(logger);
		// Recurses depth first, so the item tree has the same shape as the logger tree.
		for (Logger child : logger.getChildren()) {
			item.getChildren().add(createItem(child));
		}
		return item;
	}
}
