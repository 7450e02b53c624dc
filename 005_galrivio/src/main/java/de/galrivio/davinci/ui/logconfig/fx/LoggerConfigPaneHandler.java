/*
 * Builds and runs a JavaFX table for editing the log handlers of a logging configuration. The
 * constructor sets up four columns, a context menu, a Delete-key handler and drag support, then
 * calls setAccessor. setAccessor binds the local config property both ways to the accessor's
 * configuration property and loads the configuration in the background. Adding, duplicating and
 * deleting handlers all change the current config object in place and then call refresh, which
 * replaces the table's items on the FX thread. Cell edits write directly into the LogHandler
 * objects that the table shows, and save hands back that same item list.
 */
package de.galrivio.davinci.ui.logconfig.fx;

import de.galrivio.davinci.com.logconfig.ILogConfigAccessor;
import de.galrivio.davinci.com.logconfig.LogHandler;
import de.galrivio.davinci.com.logconfig.LogHandlerType;
import de.galrivio.davinci.com.logconfig.LogLevel;
import de.galrivio.davinci.com.logconfig.LoggerAndHandler;
import de.galrivio.davinci.ui.AsyncUtils;
import de.galrivio.davinci.ui.tableview.TableCellBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

public class LoggerConfigPaneHandler {

	private TableView<LogHandler> handlerTable;
	private TableColumn<LogHandler, LogHandler> nameColumn;
	private TableColumn<LogHandler, LogHandlerType> typeColumn;
	private TableColumn<LogHandler, LogLevel> levelColumn;
	private TableColumn<LogHandler, LogHandler> paramsColumn;
	/**
	 * Choices offered in the type column; index 0 (DEBUG) is the type that addHandler gives to new
	 * handlers.
	 */
	private ObservableList<LogHandlerType> logHandlerTypes;

	/**
	 * Follows the accessor's configuration through a bidirectional binding; the handler operations
	 * change its value in place and then set it back.
	 */
	private ObjectProperty<LoggerAndHandler> config = new SimpleObjectProperty<>();
	private ILogConfigAccessor _logConfigAccessor;

	/**
	 * Needs a non-null accessor, because setAccessor dereferences it. Every cell factory attaches
	 * the drag handler, so a drag can start from any cell.
	 */
	@SuppressWarnings({ "null", "unchecked" })
	public LoggerConfigPaneHandler(ILogConfigAccessor logConfigAccessor) {

		// selectable LogHandlerTypes
		logHandlerTypes = FXCollections.observableArrayList(LogHandlerType.DEBUG, LogHandlerType.FILE,
				LogHandlerType.GATE, LogHandlerType.STIMULI);

		// A change listener is not told when the same object is set again, so the add, duplicate
		// and delete methods call refresh themselves after config.set.
		config.addListener((observable, oldVal, newVal) -> {
			refresh(newVal);
		});

		handlerTable = new TableView<>();
		handlerTable.setPlaceholder(new Label("Configuration not found or doesn't contain handlers."));
		handlerTable.setStyle("-fx-border-color:lightgrey;");
		handlerTable.setEditable(true);
		HBox.setHgrow(handlerTable, Priority.ALWAYS);

		// NAME Column
		nameColumn = new TableColumn<>();
		nameColumn.setText("Name");

		TableCellBuilder<LogHandler, LogHandler> nameCellBuilder = new TableCellBuilder<>();

		// Name cells are always editable; the renamer writes the new text into the handler, and
		// the checker decides whether the text really changed.
		nameCellBuilder.setTextGetter(this::getNameText).setItemEditableGetter(item -> {
			return true;
		}).setItemRenamer(this::changeNameText).setCellModifier(cell -> {
			// Enter commits the edit and Escape cancels it; both events are consumed so the table
			// does not also act on the key.
			cell.setOnKeyPressed(x -> {
				KeyCode key = x.getCode();
				if (key == KeyCode.ENTER) {
					cell.commitEdit(cell.getItem());
					x.consume();
				} else if (key == KeyCode.ESCAPE) {
					cell.cancelEdit();
					x.consume();
				}
			});
			// Losing focus commits the edit, so clicking elsewhere keeps the typed name instead of
			// dropping it.
			cell.focusedProperty().addListener((x, old, newVal) -> {
				if (!newVal)
					cell.commitEdit(cell.getItem());
			});
			setupDragAndDrop(cell);
		}).setItemChangedChecker(this::checkNameChanged);

		nameColumn.setCellFactory(nameCellBuilder.build());
		// The cell value is the whole LogHandler, so the builder's text getters can read the name
		// or parameters from it.
		nameColumn.setCellValueFactory(
				cellData -> new SimpleObjectProperty<LogHandler>(cellData.getValue()));
		handlerTable.getColumns().add(nameColumn);

		// TYPE COLUMN
		typeColumn = new TableColumn<>();
		typeColumn.setText("Type");
		typeColumn.setCellFactory(new Callback<TableColumn<LogHandler, LogHandlerType>, TableCell<LogHandler, LogHandlerType>>() {
			@Override
			public TableCell<LogHandler, LogHandlerType> call(TableColumn<LogHandler, LogHandlerType> param) {
				TableCell<LogHandler, LogHandlerType> cell = new ComboCell<>(logHandlerTypes, LogHandlerType.DEBUG);
				setupDragAndDrop(cell);
				return cell;
			}
		});
		// PropertyValueFactory uses the header text "Type" as the property name, so renaming the
		// header would break this column's value lookup.
		typeColumn.setCellValueFactory(
				new PropertyValueFactory<LogHandler, LogHandlerType>(typeColumn.getText()));
		typeColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<LogHandler, LogHandlerType>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<LogHandler, LogHandlerType> event) {
				LogHandlerType handlerType = event.getNewValue();

				// The new type is written to the selected row rather than taken from the event's
				// row.
				handlerTable.getSelectionModel().getSelectedItem().setType(handlerType);
				Map<String, String> params = new HashMap<>();

				// The parameters are replaced by a fresh map holding each parameter the new type
				// allows, set to its default, so switching type discards the old values.
				for (String param : handlerType.getAllowedParams()) {
					params.put(param, handlerType.getDefaultParam(param));
				}
				handlerTable.getSelectionModel().getSelectedItem().setParameters(params);
				// The refresh redraws the parameters column, which otherwise would still show the
				// replaced values.
				handlerTable.refresh();
			}
		});
		handlerTable.getColumns().add(typeColumn);

		// LOG-LEVEL Column
		levelColumn = new TableColumn<>();
		levelColumn.setText("Level");
		levelColumn
				.setCellFactory(new Callback<TableColumn<LogHandler, LogLevel>, TableCell<LogHandler, LogLevel>>() {
					@Override
					public TableCell<LogHandler, LogLevel> call(TableColumn<LogHandler, LogLevel> param) {
						// Each level cell gets its own list of choices.
						ObservableList<LogLevel> vals = FXCollections.observableArrayList(LogLevel.ALL,
								LogLevel.CONFIG, LogLevel.FINE, LogLevel.FINER, LogLevel.FINEST, LogLevel.INFO,
								LogLevel.INHERIT, LogLevel.OFF, LogLevel.SEVERE, LogLevel.WARNING);
						TableCell<LogHandler, LogLevel> cell = new ComboCell<>(vals, LogLevel.ALL);
						setupDragAndDrop(cell);
						return cell;
					}
				});
		// As with the type column, the header text "Level" is the property name that gets looked
		// up.
		levelColumn.setCellValueFactory(
				new PropertyValueFactory<LogHandler, LogLevel>(levelColumn.getText()));
		levelColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<LogHandler, LogLevel>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<LogHandler, LogLevel> event) {
				handlerTable.getSelectionModel().getSelectedItem().setLevel(event.getNewValue());
			}
		});
		handlerTable.getColumns().add(levelColumn);

		// PARAMETERS Column
		paramsColumn = new TableColumn<>();
		paramsColumn.setText("Parameters");
		TableCellBuilder<LogHandler, LogHandler> paramsCellBuilder = new TableCellBuilder<>();

		// The parameter text is parsed by changeParamsText; the tooltip shows one parameter per
		// line.
		paramsCellBuilder.setTextGetter(this::getParamsText).setItemEditableGetter(item -> {
			return true;
		}).setItemRenamer(this::changeParamsText).setCellModifier(cell -> {
			cell.setOnKeyPressed(x -> {
				KeyCode key = x.getCode();
				if (key == KeyCode.ENTER) {
					cell.commitEdit(cell.getItem());
					x.consume();
				} else if (key == KeyCode.ESCAPE) {
					cell.cancelEdit();
					x.consume();
				}
			});
			cell.focusedProperty().addListener((x, old, newVal) -> {
				if (!newVal)
					cell.commitEdit(cell.getItem());
			});
			setupDragAndDrop(cell);
		}).setTooltipGetter(this::changeTooltip).setItemChangedChecker(this::checkParamsChanged);

		paramsColumn.setCellFactory(paramsCellBuilder.build());
		paramsColumn.setCellValueFactory(
				cellData -> new SimpleObjectProperty<LogHandler>(cellData.getValue()));
		handlerTable.getColumns().add(paramsColumn);

		/** Context Menu section */

		MenuItem deleteHandler = new MenuItem("Delete Handler(s)");
		deleteHandler.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				deleteHandler();
			}
		});

		MenuItem addHandler = new MenuItem("Add Handler");
		addHandler.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				addHandler();
			}
		});

		MenuItem duplicateHandler = new MenuItem("Duplicate Handler(s)");
		duplicateHandler.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ObservableList<LogHandler> selectedItems = handlerTable.getSelectionModel()
						.getSelectedItems();
				// A null selection list or a null entry shows a warning instead of duplicating;
				// each non-null selected handler is copied once.
				if (selectedItems != null) {
					for (LogHandler item : selectedItems) {
						if (item != null) {
							duplicateHandler(item);
						} else
							_logConfigAccessor.showWarningDialog("Selection!",
									"There was a faulty selection for duplication!");
					}
				} else
					_logConfigAccessor.showWarningDialog("Selection!",
							"There was a faulty selection for duplication!");
			}
		});

		// Delete and duplicate are disabled while nothing is selected; Add stays enabled at all
		// times.
		deleteHandler.disableProperty().bind(handlerTable.getSelectionModel().selectedItemProperty().isNull());
		duplicateHandler.disableProperty()
				.bind(handlerTable.getSelectionModel().selectedItemProperty().isNull());

		ContextMenu menu = new ContextMenu();
		menu.getItems().addAll(addHandler, duplicateHandler, deleteHandler);
		handlerTable.setContextMenu(menu);

		/**
		 * set column widths
		 */
		nameColumn.prefWidthProperty().bind(handlerTable.widthProperty().multiply(0.15));
		levelColumn.prefWidthProperty().bind(handlerTable.widthProperty().multiply(0.1));
		typeColumn.prefWidthProperty().bind(handlerTable.widthProperty().multiply(0.1));
		paramsColumn.prefWidthProperty().bind(handlerTable.widthProperty().multiply(0.65));

		/** Selection */
		handlerTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		/** Delete key removes the selected handlers. */

		handlerTable.setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode().equals(KeyCode.DELETE)) {
					// Only a Delete released with the table itself as target removes rows, so
					// pressing Delete inside a cell's editor does not.
					if (event.getTarget() instanceof TableView<?>)
						deleteHandler();
				}
			}
		});

		setAccessor(logConfigAccessor);
	}

	/**
	 * The old accessor's property is unbound before rebinding, so the config property is never
	 * tied to two configurations at once.
	 */
	public void setAccessor(ILogConfigAccessor logConfigAccessor) {
		if (_logConfigAccessor != null) {
			config.unbindBidirectional(_logConfigAccessor.getConfigurationProperty());
		}
		_logConfigAccessor = logConfigAccessor;
		config.bindBidirectional(_logConfigAccessor.getConfigurationProperty());

		// readLogConfig runs off the FX thread; its result goes straight to refresh, which moves
		// the table update back onto the FX thread.
		AsyncUtils.doAsync(() -> {
			return _logConfigAccessor.readLogConfig();
		}).thenAccept(res -> {
			refresh(res);
		});
	}

	public TableView<LogHandler> getContent() {
		// Each call reloads the items from the current config before returning the table.
		refresh(config.get());
		return handlerTable;
	}

	public void refresh(LoggerAndHandler newValues) {
		// runLater is needed because refresh is called from background threads. A null
		// configuration leaves the current items in place.
		Platform.runLater(() -> {
			if (newValues != null)
				handlerTable.setItems(newValues.getHandlers());
		});
	}

	public List<LogHandler> save() {
		// Returns the table's live item list, which holds the edited handler objects.
		return handlerTable.getItems();
	}

	/**
	 * ADD HANDLER 
	 */
	public void addHandler() {
		// Names look like "newHandler042". If the name is already taken, the method calls itself
		// again to try another random suffix. config must already hold a configuration.
		LogHandler newHandler = new LogHandler("newHandler" + create3digitNumber(), logHandlerTypes.get(0),
				LogLevel.WARNING);

		LoggerAndHandler logger = config.get();
		if (logger.hasHandler(newHandler.getName())) {
			addHandler();
			return;
		}
		logger.addHandler(newHandler);
		config.set(logger);
		refresh(logger);
	}

	/**
	 * DUPLICATE HANDLER
	 */
	public void duplicateHandler(LogHandler handler) {
		// The copy's name is the original's name plus three digits, for example "file" becomes
		// "file123", with the same type and level.
		LogHandler newHandler = new LogHandler(handler.getName() + create3digitNumber(), handler.getType(),
				handler.getLevel());
		newHandler.setParameters(handler.getParameters());

		LoggerAndHandler logger = config.get();
		logger.addHandler(newHandler);
		config.set(logger);
		refresh(logger);
	}

	/**
	 * DELETE HANDLER
	 */
	public void deleteHandler() {
		// The selection is copied first because removing handlers changes the live selected-items
		// list during the loop.
		List<LogHandler> deletingHandler = new ArrayList<>(
				handlerTable.getSelectionModel().getSelectedItems());

		LoggerAndHandler logger = config.get();
		for (LogHandler handler : deletingHandler) {
			// Handlers are removed by name, not by object identity.
			logger.removeHandler(handler.getName());

		}
		config.set(logger);
		refresh(logger);
	}

	private static String create3digitNumber() {
		// A value from 0 to 999; 0 is drawn again, and the rest are padded to three digits, so 7
		// becomes "007" and 42 becomes "042".
		int pin = (int) (Math.random() * 1000);
		if (pin < 1)
			return create3digitNumber();
		if (pin < 10)
			return "00" + pin;
		if (pin < 100)
			return "0" + pin;
		return "" + pin;
	}

	public ObservableList<LogHandlerType> getAvailableLogHandlerTypes() {
		return logHandlerTypes;
	}

	private void setupDragAndDrop(TableCell<LogHandler, ?> cell) {

		cell.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				List<LogHandler> selectedHandlers = new ArrayList<>(
						handlerTable.getSelectionModel().getSelectedItems());
				/**
				 * DRAG
				 */
				if (selectedHandlers.size() > 0) {
					Dragboard db = handlerTable.startDragAndDrop(TransferMode.COPY);

					/**
					 * Content
					 */
					ClipboardContent content = new ClipboardContent();
					String handlers = "";
					for (LogHandler handler : selectedHandlers) {
						handlers += handler.getName() + ",";
					}
					// The names are joined with commas, so handlers "a" and "b" give "a,b".
					content.putString(handlers.substring(0, handlers.length() - 1));
					/**
					 * SystemClipboard
					 */
					Clipboard.getSystemClipboard().setContent(content);

					/**
					 * Dragboard
					 */
					db.setContent(content);
				}
			}
		});
	}

	/**
	 * common LogHandler modifier methods
	 */
	private LogHandler changeNameText(String newtext, LogHandler oldItem) {
		oldItem.setName(newtext);
		return oldItem;
	}

	private String getNameText(LogHandler handler) {
		return handler.getName();
	}

	private LogHandler changeParamsText(String newtext, LogHandler handler) {
		// "a=1, b=x=y" splits at commas, and each part splits at its first '=', giving a→1 and
		// b→"x=y" after trimming.
		String[] newVals = newtext.split(",");
		Map<String, String> vals = new HashMap<>();

		for (String val : newVals) {
			String[] valParts = val.split("=", 2);
			// A part without '=', including the single empty part of an empty text, shows an error
			// and returns null, and the handler's parameters stay unchanged.
			if (valParts.length != 2) {
				_logConfigAccessor.showErrorDialog("Invalid parameters.", "One or more parameters are invalid.");
				return null;
			}

			vals.put(valParts[0].trim(), valParts[1].trim());
		}
		// The handler's own map is cleared and refilled only after every part has parsed.
		Map<String, String> params = handler.getParameters();
		params.clear();
		params.putAll(vals);

		return handler;
	}

	private String getParamsText(LogHandler handler) {
		return handler.getParameterString();
	}

	private Tooltip changeTooltip(LogHandler handler) {
		// Each comma-separated part of the parameter string is shown on its own tooltip line.
		return new Tooltip(handler.getParameterString().replaceAll(",", "\n"));
	}

	private Boolean checkParamsChanged(LogHandler handler, String params) {
		// Returns true when the edited text differs from the current parameter string.
		return !handler.getParameterString().equals(params);
	}

	private Boolean checkNameChanged(LogHandler handler, String newName) {
		// Returns true when the edited name differs from the current name.
		return !handler.getName().equals(newName);
	}

}
