package de.galrivio.sopas.terminalfx.internal.view.workspace;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;
import de.galrivio.sopas.terminalfx.internal.data.ContentType;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceListener;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.filter.IFilter;
import de.galrivio.sopas.terminalfx.internal.history.HistoryEntry;
import de.galrivio.sopas.terminalfx.internal.history.IHistory;
import de.galrivio.sopas.terminalfx.internal.history.IHistoryListener;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContentUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews.IDataModel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.IFilterModel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.IFramingModel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.IHistoryModel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox.IInputBoxModel;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;

/**
 * Model behind a single workspace panel. It connects the workspace view (data view, input box,
 * history, framing and filter) with the current data source, the history and the terminal settings.
 */
public class WorkspaceDataPanelModel implements IDataModel, IInputBoxModel, IHistoryModel, IFramingModel, IFilterModel {

	/******************************
	 *    Fields and Constants    *
	 *****************************/

	private static final Logger LOG = Logger.getLogger(WorkspaceDataPanelModel.class.getName());
	/**
	 * Messages are looked up relative to WorkspaceDataPanel, not this model class.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(WorkspaceDataPanel.class);

	/**
	 * The maximum number of data records kept in the list.
	 */
	private static final int MAX_DATARECORDS = 25000;

	/**
	 * The global history of sent commands.
	 */
	private final IHistory m_history;

	private final ITerminalSettings m_settings;

	private final IMacroProfileRepository m_macroRepository;

	// data source properties
	/**
	 * The current data source, bound to the source manager.
	 */
	private final ReadOnlyObjectWrapper<IDataSource> m_dataSourceProperty = new ReadOnlyObjectWrapper<>(null);

	/**
	 * The display name, reflecting the label of the data source.
	 */
	private final ReadOnlyStringWrapper m_titleProperty = new ReadOnlyStringWrapper("");

	// data properties/components
	/**
	 * The observable list of data records.
	 */
	private final ReadOnlyListWrapper<DataRecord> m_dataRecordsListProperty = new ReadOnlyListWrapper<>(FXCollections.observableList(new LinkedList<>()));

	/**
	 * The currently selected data record.
	 */
	private final ObjectProperty<DataRecord> m_selectedRecordProperty = new SimpleObjectProperty<>(null);

	/**
	 * True if the data can be cleared.
	 */
	private final ReadOnlyBooleanWrapper m_clearableProperty = new ReadOnlyBooleanWrapper(false);

	/**
	 * Used to forward the listener interface to the ui thread in order to keep the framework intact.
	 */
	private final HistoryListener m_historyListener;

	/**
	 * The terminal history list.
	 */
	private final ReadOnlyListWrapper<HistoryEntry> m_historyList = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

	/**
	 * Internally used to store the current position in the history list to be able to iterate over it.
	 */
	private int m_currentHistoryIndex = -1;

	/**
	 * Internal used to store not yet send commands.
	 */
	private HistoryEntry m_backUp;

	// targets
	/**
	 * All targets of the data source.
	 */
	private final ReadOnlyListWrapper<String> m_targets = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

	/**
	 * True if the content is sendable.
	 */
	private final ReadOnlyBooleanWrapper m_contentSendableProperty = new ReadOnlyBooleanWrapper(true);

	/**
	 * True if the sending of data is supported.
	 */
	private final ReadOnlyBooleanWrapper m_sendingSupportedProperty = new ReadOnlyBooleanWrapper(true);

	// Content & type
	/**
	 * The content of the input field.
	 */
	private final StringProperty m_contentProperty = new SimpleStringProperty();

	/**
	 * The content type of the input field, like "HEX".
	 */
	private final ReadOnlyObjectWrapper<ContentType> m_contentTypeProperty = new ReadOnlyObjectWrapper<>();

	/**
	 * All recently used content types per target.
	 */
	private final Map<String, ContentType> m_types = new HashMap<>();

	/**
	 * Toggle and state property for the assistant.
	 */
	private final BooleanProperty m_inputAssistantActiveProperty = new SimpleBooleanProperty(false);

	/**
	 * The selected target.
	 */
	private final ObjectProperty<String> m_targetProperty = new SimpleObjectProperty<>("");

	/**
	 * The current framing.
	 */
	private final ReadOnlyObjectWrapper<Framing> m_framingProperty = new ReadOnlyObjectWrapper<>();

	/**
	 * All recently used framings per target.
	 */
	private final Map<String, Framing> m_framings = new HashMap<>();

	/**
	 * The filter property.
	 */
	private final ObjectProperty<IFilter> m_filterProperty = new SimpleObjectProperty<>(null);

	//#############################################
	//#################   Other    ################
	//############################################
	
	/**
	 * Used to forward the listener interface to the ui thread in order to keep the framework intact.
	 */
	private final IDataSourceListener m_dataSourceListener;
	
	/**
	 * Current position of the scroll bar
	 */
	private final DoubleProperty m_scrollBarPositionProperty = new SimpleDoubleProperty(0);

	/**
	 * Holds the strong reference behind the WeakChangeListener registered in the constructor.
	 * Without this field the listener could be garbage collected and representation changes would
	 * stop reaching the cached framings.
	 */
	private final ChangeListener<DataRepresentation> m_dataRepresentationChangedListener;

	/**
	 * Constructor. It will subscribe to the source manager and settings.
	 * @param sourceManager
	 * 		The data source manager.
	 * @param history
	 * 		The terminal history.
	 * @param settings
	 * 		The application settings.
	 * @param macroRepository
	 * 		The macro profile repository.
	 */
	public WorkspaceDataPanelModel(final IDataSourceManager sourceManager, final IHistory history, final ITerminalSettings settings, final IMacroProfileRepository macroRepository) {
		m_history = history;
		m_historyListener = new HistoryListener();
		m_settings = settings;
		m_macroRepository = macroRepository;

		// The history holds this listener until dispose is called, so dispose is needed to release
		// the model from the history.
		m_history.addListener(m_historyListener);

		// store changes from the data source and bind the source`
		// properties to the model if a performing one was selected
		m_dataSourceListener = this::handleDataIncome;
		// The listener must be added before the bind below. The bind pushes the manager's current
		// source into the property, and that first change has to reach dataSourceChanged to hook
		// up the initial source.
		m_dataSourceProperty.addListener(this::dataSourceChanged);
		m_dataSourceProperty.bind(sourceManager.dataSourceProperty());

		// ensure that the data can only be cleared if some was transmitted
		// and the source is a connection
		m_clearableProperty.bind(Bindings.isNotEmpty(m_dataRecordsListProperty).and(Bindings.createBooleanBinding(() -> {
			// Clearing is only offered for connection sources, and only when at least one record
			// exists.
			if ((m_dataSourceProperty.get() != null && m_dataSourceProperty.get().isConnection()))
				return true;
			else
				return false;
		}, m_dataSourceProperty)));

		BooleanBinding l_isContentValidBinding = Bindings.createBooleanBinding(() -> {
			if (getContentType() != null && getContentType().equals(ContentType.HEX)) {
				// HEX input needs an even number of digits once spaces are removed. For example,
				// "0A 1" becomes "0A1" with length 3 and is not valid.
				if (getContent().replace(" ", "").length() % 2 == 0)
					return true;
				else
					return false;
			} else {
				return true;
			}
		}, m_contentProperty, m_contentTypeProperty);

		// ensure that content can only be send when a source is set,
		// the content is valid and not empty and the source supports sending at all
		m_contentSendableProperty.bind(m_sendingSupportedProperty
			.and(m_contentProperty.isNotEmpty())
			.and(l_isContentValidBinding)
			.and(m_dataSourceProperty.isNotNull())
			.and(Bindings.isNotEmpty(m_targets)));

		m_targetProperty.addListener(this::targetChanged);
		m_framingProperty.addListener(this::framingChanged);

		m_dataRepresentationChangedListener = WorkspaceDataPanelModel.this::dataRepresentationChanged;
		// Only a weak listener is registered on the shared settings, so the settings do not keep
		// this model alive. The strong reference in m_dataRepresentationChangedListener is what
		// keeps the listener working for as long as the model exists.
		m_settings.dataRepresentationProperty().addListener(new WeakChangeListener<>(m_dataRepresentationChangedListener));
	}

	/**
	 * Disposes this data panel model. Removes it from the event listener.
	 */
	public void dispose() {
		// remove the view listener from the history
		m_history.removeListener(m_historyListener);

		// detach from the current data source, which removes the data listener and the bindings
		m_dataSourceProperty.unbind();
		m_dataSourceProperty.set(null);
	}

	/**
	 * On the first selection of a target, the type and framing suggestions come from the source;
	 * later selections reuse the cached values. A non-null target therefore requires a data source
	 * to be set.
	 */
	private void targetChanged(ObservableValue<? extends String> observable, String oldTarget, String newTarget) {
		if (newTarget != null) {
			if (!m_types.containsKey(newTarget))
				m_types.put(newTarget, getDataSource().getTypeSuggestion(newTarget));

			m_contentTypeProperty.set(m_types.get(newTarget));

			if (!m_framings.containsKey(newTarget)) {
				//Get the framing suggestion from the source
				Framing l_suggestedFraming = getDataSource().getFramingSuggestion(newTarget);
				//Update the data representation
				l_suggestedFraming.setDataRepresentation(m_settings.dataRepresentationProperty().get());

				//Store the suggestion
				m_framings.put(newTarget, l_suggestedFraming);
			}

			m_framingProperty.set(m_framings.get(newTarget));
		}
	}

	/**
	 * Applies to every cached framing, not just the current one, so switching targets later shows
	 * the new representation.
	 */
	private void dataRepresentationChanged(ObservableValue<? extends DataRepresentation> observable, DataRepresentation oldDataRepresentation, DataRepresentation newDataRepresentation) {
		if (newDataRepresentation != null)
			m_framings.values().forEach(framing -> framing.setDataRepresentation(newDataRepresentation));
	}
	/**
	 * Stores a framing chosen for the current target. The property is set back to the same
	 * instance, so no second change event fires and this listener does not recurse.
	 */
	private void framingChanged(ObservableValue<? extends Framing> observable, Framing oldFraming, Framing newFraming) {
		if (newFraming != null) {
			//Update the data representation
			newFraming.setDataRepresentation(m_settings.dataRepresentationProperty().get());

			//Store the framing
			m_framings.put(getTarget(), newFraming);

			m_framingProperty.set(m_framings.get(getTarget()));
		}
	}

	/**
	 * Called if the data source changed.
	 */
	private void dataSourceChanged(ObservableValue<? extends IDataSource> observable, IDataSource oldSource, IDataSource newSource) {
		if (oldSource != null) {
			m_titleProperty.unbind();

			m_sendingSupportedProperty.unbind();

			Bindings.unbindContent(m_targets, oldSource.targetsProperty());

			oldSource.targetProperty().unbind();
			oldSource.framingProperty().unbind();
			oldSource.filterActiveProperty().unbind();
			oldSource.filterProperty().unbind();
			oldSource.removeListener(m_dataSourceListener);
		}

		// Cached types and framings belong to the old source's targets, so they are dropped on
		// every source switch, including a switch to null.
		m_dataRecordsListProperty.clear();
		m_targets.clear();
		m_types.clear();
		m_framings.clear();

		if (newSource != null) {
			m_titleProperty.bind(newSource.labelProperty());

			m_sendingSupportedProperty.bind(newSource.sendingSupportedProperty());

			Bindings.bindContent(m_targets, newSource.targetsProperty());

			// Direction matters here: the source follows this model's target, framing and filter,
			// while title, sending support and targets follow the source.
			newSource.framingProperty().bind(m_framingProperty);
			newSource.targetProperty().bind(m_targetProperty);
			newSource.filterActiveProperty().bind(m_settings.filterActiveProperty());
			newSource.filterProperty().bind(m_filterProperty);

			newSource.addListener(m_dataSourceListener);
		} else {
			m_titleProperty.set("");
		}
	}

	/**
	 * Records may arrive off the FX thread, so every list change is run on the FX thread and
	 * waited for. The cap is applied before the new batch is added, so the list can briefly hold
	 * MAX_DATARECORDS plus one batch. For example, size 25003 and a batch of 10 removes 3 and ends
	 * at 25010.
	 */
	private void handleDataIncome(Collection<DataRecord> record) {
		// remove the necessary entries
		if (m_dataRecordsListProperty.size() > MAX_DATARECORDS)
			FXUtil.runLaterAndWait(() -> m_dataRecordsListProperty.remove(0, m_dataRecordsListProperty.size() - MAX_DATARECORDS));

		FXUtil.runLaterAndWait(() -> m_dataRecordsListProperty.addAll(record));
	}

	/*************************
	 *    Data source        *
	 ***********************/
	public ReadOnlyObjectProperty<IDataSource> dataSourceProperty() {
		return m_dataSourceProperty;
	}

	public IDataSource getDataSource() {
		return m_dataSourceProperty.get();
	}

	public ReadOnlyStringProperty titleProperty() {
		return m_titleProperty;
	}

	/*************************
	 *    IFramingModel      *
	 ***********************/
	@Override
	public ObjectProperty<Framing> framingProperty() {
		return m_framingProperty;
	}

	/*******************
	 *    IDataModel   *
	 ***************/
	@Override
	public String createDisplayableString(DataRecord record, final int maxLength, final String ellipsis) {
		// Framing is stripped only when hiding is on and there is exactly one target. The ellipsis
		// check uses the unstripped length, so a record can get an ellipsis even after stripping
		// shortened it.
		if (record.getComType() == DataRecord.ComType.SEND || record.getComType() == DataRecord.ComType.RECEIVED) {
			byte[] l_data = record.getContent();

			if (m_settings.hideFramingProperty().get() && m_targets.size() == 1)
				l_data = getFraming().removeFraming(l_data);

			// convert the buffer to a string with the needed common representation
			String l_contentString = TerminalByteArrayUtil.arrayToString(l_data, dataRepresentationProperty().get(), maxLength);

			// prepare the string for display as much as possible
			if (record.getContent().length > maxLength)
				l_contentString += ellipsis;

			return l_contentString;
		} else if (record.getComType() == DataRecord.ComType.ERROR) {
			// Status records carry text. new String(byte[]) decodes it with the platform default
			// charset.
			return RES.getMessage("datarecord.connection.error.text", new String(record.getContent()));
		} else if (record.getComType() == DataRecord.ComType.CONNECTION_ON) {
			return RES.getMessage("datarecord.connection.on.text", new String(record.getContent()));
		} else if (record.getComType() == DataRecord.ComType.CONNECTION_OFF) {
			return RES.getMessage("datarecord.connection.off.text", new String(record.getContent()));
		} else {
			return "";
		}
	}

	@Override
	public void exportDataRecords(final IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler msgBoxHandler, final List<DataRecord> exports) {
		// A null or empty list is only logged. The user sees no dialog.
		if (exports == null || exports.isEmpty()) {
			LOG.log(Level.WARNING, "Tried to export a an empty list of data records: " + exports);
			return;
		}

		File l_file = fileSelectionHandler.handleSaveFile(FileChooserContentUtils.createSaveLogFileContent(getInitialFileOpenLocation()));

		// cancel the action if the file was not correctly selected
		if (l_file == null) {
			return;
		}

		// check the file format
		if (!TerminalFileFormats.isTextFile(l_file) && !TerminalFileFormats.isLogFile(l_file)) {
			msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder
				.create()
				.dialogTitle(RES.getString("errors.exportfailed.dialogtitle"))
				.title(RES.getString("errors.exportfailed.title"))
				.message(RES.getString("errors.exportfailed.invalidfileformat.message"))
				.build());
		} else {
			Path l_targetFile = l_file.toPath();

			try {
				// recreate the file freshly
				Files.deleteIfExists(l_targetFile);
				Files.createFile(l_targetFile);

				// Log files are always written in HEX. Text files use the representation currently
				// set.
				DataRepresentation l_dataRep = TerminalFileFormats.isLogFile(l_file) ? DataRepresentation.HEX : m_settings.getDataRepresentation();

				// creates the list of all output lines
				ArrayList<String> l_lines = new ArrayList<>();
				for (DataRecord l_record : exports) {
					// Exported lines never carry a timestamp.
					l_lines.add(l_record.getLogOutputString(TimestampSetting.NONE, l_dataRep));
				}

				// write all lines into the file
				Files.write(l_targetFile, l_lines, Charset.forName("UTF-8"), StandardOpenOption.APPEND);

				// stores the last open file location
				Path l_parent = l_targetFile.getParent();

				// Remembers the export directory for the next file chooser.
				if (l_parent != null)
					m_settings.setLastOpenFileLocation(l_parent.toString());

			} catch (IOException e) {
				msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
					.dialogTitle(RES.getString("errors.exportfailed.dialogtitle"))
					.title(RES.getString("errors.exportfailed.title"))
					.message(RES.getString("errors.exportfailed.message"))
					.details(e)
					.build());
			}
		}
	}

	/*************************
	 *    IInputBoxModel    *
	 ***********************/
	@Override
	public void addHistoryEntry(final HistoryEntry entry) {
		// Only fills the input box; nothing is added to the history here.
		setContent(entry.getCommand());
	}

	@Override
	public void sendHistoryEntry(final HistoryEntry entry, final IMessageBoxHandler msgBoxHandler) {
		// Only the command text is taken from the entry. It is sent with the content type
		// currently selected, not the entry's stored type.
		addHistoryEntry(entry);

		sendContent(msgBoxHandler);
	}

	@Override
	public void removeHistoryEntry(final HistoryEntry entry) {
		m_history.removeEntry(entry);
	}

	@Override
	public void clearHistory() {
		m_history.clearHistory();
	}

	@Override
	public MacroProfile getSelectedMacroProfile() {
		return m_macroRepository.getSelectedProfile();
	}

	@Override
	public boolean sendContent(final IMessageBoxHandler msgBoxHandler) {
		// Returns false without a dialog when the sendable binding is false.
		if (isContentSendable()) {
			try {
				// Spaces are stripped before conversion, so "0A 1B" is converted as "0A1B".
				if ((getContentType()).equals(ContentType.HEX)) {
					ByteBuffer bb = TerminalByteArrayUtil.hexStringToByteBuffer(getContent().replace(" ", ""));
					byte[] l_content = new byte[bb.getSize()];
					bb.copyInto(l_content, 0, 0, bb.getSize());
					getDataSource().sendData(l_content);
				} else {
					getDataSource().sendData(getContent());
				}

				// History is only updated after a successful send. On IOException the input
				// content is kept for another attempt.
				m_history.addEntry(new HistoryEntry(getContent(), getContentType()));

				// Resets history navigation so the next "next" step starts from the newest entry
				// again.
				m_currentHistoryIndex = -1;
				setContent("");

				return true;
			} catch (IOException e) {
				msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
					.dialogTitle(RES.getString("errors.dialogtitle"))
					.title(RES.getString("errors.sendfailed.title"))
					.message(RES.getString("errors.sendfailed.message"))
					.details(e)
					.build());
			}
		}

		return false;
	}

	@Override
	public void sendFile(final IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler msgBoxHandler) {
		File l_fileToSend = fileSelectionHandler.handleOpenFile(
			FileChooserContentUtils.createTextFileFileChooserContent(getInitialFileOpenLocation()));

		if (l_fileToSend != null) {
			try {
				// The location is remembered before sending, so it is stored even if the send
				// fails.
				Path l_fileLocation = l_fileToSend.toPath().getParent();

				if (l_fileLocation != null)
					m_settings.setLastOpenFileLocation(l_fileLocation.toAbsolutePath().toString());

				getDataSource().sendFile(l_fileToSend.toPath());
			} catch (IOException e) {
				msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
					.dialogTitle(RES.getString("errors.dialogtitle"))
					.title(RES.getString("errors.sendfilefailed.title"))
					.message(RES.getString("errors.sendfilefailed.message"))
					.details(e)
					.build());
			}
		}
	}

	@Override
	public StringProperty contentProperty() {
		return m_contentProperty;
	}

	@Override
	public String getContent() {
		return m_contentProperty.get();
	}

	@Override
	public void setContent(final String content) {
		m_contentProperty.set(content);
	}

	@Override
	public void clearContent() {
		setContent("");
	}

	@Override
	public ReadOnlyObjectProperty<ContentType> contentTypeProperty() {
		return m_contentTypeProperty;
	}

	@Override
	public ContentType getContentType() {
		return m_contentTypeProperty.get();
	}

	@Override
	public void setContentType(final ContentType type) {
		// The type is remembered per target, so reselecting a target restores it.
		if (getTarget() != null) {
			m_types.put(getTarget(), type);
			m_contentTypeProperty.set(type);
		}
	}

	/*******************
	 *    IHistoryModel *
	 ***************/
	@Override
	public ReadOnlyListProperty<HistoryEntry> historyListProperty() {
		return m_historyList;
	}

	@Override
	public HistoryEntry getNextHistoryEntry() {
		if (m_historyList.isEmpty())
			return null;
		else {
			// Saves the unsent input on the first step into the history so that stepping back past
			// the start can restore it.
			if (m_currentHistoryIndex <= -1) {
				m_backUp = new HistoryEntry(getContent(), getContentType());
			}

			// Clamps at the last entry. With 3 entries, the index goes -1, 0, 1, 2, 2.
			m_currentHistoryIndex = m_currentHistoryIndex < m_historyList.size() - 1 ? ++m_currentHistoryIndex : m_historyList.size()
				- 1;

			return m_historyList.get(m_currentHistoryIndex);
		}
	}

	@Override
	public HistoryEntry getPreviousHistoryEntry() {
		// When not navigating, returns the backup, which is null if nothing was backed up.
		// Stepping below 0 leaves the index at -1 and returns the backup. For example, index 0
		// becomes -1 and returns the backup.
		if (m_historyList.isEmpty() || m_currentHistoryIndex <= -1)
			return m_backUp;
		else
			return --m_currentHistoryIndex < 0 ? m_backUp : m_historyList.get(m_currentHistoryIndex);
	}

	/******************
	 *    IFramingModel *
	 **************/
	@Override
	public Framing getFraming() {
		return m_framingProperty.get();
	}

	/*******************
	 *    SettingsModel *
	 ***************/
	/**
	 * Returns the input field sendability property.
	 */
	@Override
	public ReadOnlyBooleanProperty contentSendableProperty() {
		return m_contentSendableProperty;
	}

	/**
	 * Indicates if the terminal supports sending at all.
	 */
	@Override
	public ReadOnlyBooleanProperty sendingSupportedProperty() {
		return m_sendingSupportedProperty;
	}

	@Override
	public boolean isSendingSupported() {
		return m_sendingSupportedProperty.get();
	}

	/**
	 * Returns the sendable state of the input field.
	 */
	@Override
	public boolean isContentSendable() {
		return m_contentSendableProperty.get();
	}

	@Override
	public ReadOnlyListProperty<DataRecord> dataProperty() {
		return m_dataRecordsListProperty;
	}

	@Override
	public List<DataRecord> getData() {
		// Read-only view of the live list. Later record changes show through it.
		return Collections.unmodifiableList(m_dataRecordsListProperty.get());
	}

	@Override
	public ReadOnlyBooleanProperty clearableProperty() {
		return m_clearableProperty;
	}

	@Override
	public void clearData() {
		m_dataRecordsListProperty.clear();
	}

	@Override
	public ObjectProperty<DataRecord> selectedDataRecordProperty() {
		return m_selectedRecordProperty;
	}

	@Override
	public void setSelectedDataRecord(DataRecord record) {
		m_selectedRecordProperty.set(record);
	}

	@Override
	public DataRecord getSelectedDataRecord() {
		return m_selectedRecordProperty.get();
	}

	@Override
	public ReadOnlyListProperty<String> targetListProperty() {
		return m_targets;
	}

	@Override
	public ObjectProperty<String> targetProperty() {
		return m_targetProperty;
	}

	public String getTarget() {
		// A null or empty selection falls back to the first target of the source.
		return m_targetProperty.get() != null && !m_targetProperty.get().isEmpty() ? m_targetProperty.get() : m_targets.get(0);
	}

	@Override
	public IntegerProperty bytesPerLineProperty() {
		return m_settings.bytesPerLineProperty();
	}

	@Override
	public ObjectProperty<ByteBufferViewer.DisplayMode> displayModeProperty() {
		return m_settings.displayModeProperty();
	}

	@Override
	public BooleanProperty showFramingProperty() {
		return m_settings.hideFramingProperty();
	}

	@Override
	public ObjectProperty<DataRepresentation> dataRepresentationProperty() {
		return m_settings.dataRepresentationProperty();
	}

	@Override
	public ObjectProperty<ByteBufferViewer.OffsetFormat> offsetFormatProperty() {
		return m_settings.offsetFormatProperty();
	}

	/*************************
	 *    History Listener  *
	 ***********************/
	private class HistoryListener implements IHistoryListener {

		@Override
		public void elementAdded(final int pos, final HistoryEntry element) {
			// History events may come from any thread. Mirroring them through runLater keeps
			// m_historyList changes on the FX thread and in arrival order.
			Platform.runLater(() -> {
				m_historyList.add(pos, element);
			});
		}

		@Override
		public void elementRemoved(final int from, final int to) {
			Platform.runLater(() -> {
				m_historyList.remove(from, to);
			});
		}

	}

	@Override
	public DoubleProperty scrollBarPositionProperty() {
		return m_scrollBarPositionProperty;
	}

	@Override
	public BooleanProperty inputAssistantActiveProperty() {
		return m_inputAssistantActiveProperty;
	}

	public Path getInitialFileOpenLocation() {
		return m_settings.getLastOpenFileLocation();
	}

	@Override
	public ObjectProperty<IFilter> filterProperty() {
		return m_filterProperty;
	}

	@Override
	public BooleanProperty filterActiveProperty() {
		return m_settings.filterActiveProperty();
	}
}
