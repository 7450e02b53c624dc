package de.galrivio.sopas.terminalfx.internal.data;

import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.filter.IFilter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;

/**
 * Implementation of a data source.<br>
 * Minimal requirements for extension:
 * <ul>
 * <li>Call super constructor with type and label
 * <li>Implement {@link #doSendData(String, byte[], Framing)}
 * <li>Implement {@link #doSendFile(String, Path, Framing)}
 * </ul>
 */
public abstract class DataSource implements IDataSource {
	private final DataSourceType m_type;

	private final ReadOnlyStringWrapper m_labelProperty = new ReadOnlyStringWrapper(
			"");
	private final ReadOnlyObjectWrapper<DataSourceState> m_stateProperty = new ReadOnlyObjectWrapper<>(
			DataSourceState.UNDEFINED);
	private final ListProperty<String> m_targetsProperty = new SimpleListProperty<>(
			FXCollections.observableArrayList());
	/**
	 * No target until one is set, so sends before that pass null.
	 */
	private final StringProperty m_targetProperty = new SimpleStringProperty(
			null);
	/**
	 * Starts with an empty framing, the same as the default suggestion.
	 */
	private final ObjectProperty<Framing> m_framingProperty = new SimpleObjectProperty<>(
			Framing.createEmptyFraming());
	/**
	 * Sending is allowed until a subclass calls setSendingSupported(false).
	 */
	private final ReadOnlyBooleanWrapper m_sendingSupportedProperty = new ReadOnlyBooleanWrapper(
			true);
	private final ObjectProperty<IFilter> m_filterProperty = new SimpleObjectProperty<>(
			null);
	private final BooleanProperty m_filterActiveProperty = new SimpleBooleanProperty(
			false);

	/**
	 * Synchronized list whose forEach holds the lock, so adding or removing from another thread
	 * waits until delivery ends.
	 */
	private final List<IDataSourceListener> m_listener;

	/**
	 * Sequence numbers start at 1, and reset returns to 1.
	 */
	private int m_seqNumber = 1;

	public DataSource(DataSourceType type, String label) {
		m_listener = Collections.synchronizedList(new LinkedList<>());
		m_type = type;
		m_labelProperty.set(label);
	}

	@Override
	public void reset() {
		m_seqNumber = 1;
	}

	@Override
	public void addListener(IDataSourceListener listener) {
		m_listener.add(listener);
	}

	@Override
	public void removeListener(IDataSourceListener listener) {
		m_listener.remove(listener);
	}

	/**
	 * Sends a single data record to the registered listener(s).
	 * 
	 * @param data
	 */
	protected void fireNewDataRecord(DataRecord data) {
		// Records that already carry a number keep it.
		if (data.getSequenceNumber() == DataRecord.INVALID) {
			data.setSeqNumber(getNextSeqNumber());
		}
		fireNewDataRecords(Collections.singletonList(data));
	}

	/**
	 * Sends a list of data records to the registered listener(s).
	 * 
	 * @param data
	 */
	protected void fireNewDataRecords(List<DataRecord> data) {
		// Numbers only unnumbered records, in list order. Example with counter 5: [INVALID, 12,
		// INVALID] becomes [5, 12, 6] and the counter moves to 7.
		data.stream()
				.filter(record -> record.getSequenceNumber() == DataRecord.INVALID)
				.forEach(record -> record.setSeqNumber(getNextSeqNumber()));
		// Listeners receive the same list instance that was just numbered.
		m_listener.forEach(listener -> listener.newData(data));
	}

	/**
	 * Gets the next sequence number. (increment by one)
	 * 
	 * @return sequence number
	 */
	protected int getNextSeqNumber() {
		// Returns the current value, then advances by one.
		return m_seqNumber++;
	}

	@Override
	public void sendData(String data) throws IOException {
		// The encoding depends on the current target.
		sendData(data, getCharacterEncoding(getTarget()));
	}

	@Override
	public void sendData(String data, Charset charset) throws IOException {
		sendData(data.getBytes(charset));
	}

	/**
	 * Get the character set encoding for the data source.<br>
	 * Default is {@link Charset#defaultCharset()}.
	 * 
	 * @param target
	 * @return default character encoding
	 */
	protected Charset getCharacterEncoding(String target) {
		// Subclasses override this to pick an encoding per target.
		return Charset.defaultCharset();
	}

	@Override
	public final void sendData(byte[] payload) throws IOException {
		// Throws an unchecked exception, not IOException, when sending is switched off.
		if (!isSendingSupported()) {
			throw new UnsupportedOperationException(
					"Sending data currently not supported!");
		}
		// Target and framing are read at call time, so changes apply to the next send.
		doSendData(getTarget(), payload, getFraming());
	}

	/**
	 * Internal method for sending a byte array via a connection.<br>
	 * Extending implementations must implement this method.
	 * 
	 * @param target
	 * @param payload
	 * @param framing
	 * @throws IOException
	 */
	protected abstract void doSendData(String target, byte[] payload,
			Framing framing) throws IOException;

	@Override
	public final void sendFile(Path file) throws IOException {
		if (!isSendingSupported()) {
			throw new UnsupportedOperationException(
					"Sending data currently not supported!");
		}

		// Missing paths, directories and unreadable files are rejected before doSendFile is
		// called.
		if (!Files.exists(file) || Files.isDirectory(file)
				|| !Files.isReadable(file)) {
			throw new IOException("No readable file found!");
		}
		doSendFile(getTarget(), file, getFraming());
	}

	/**
	 * Internal method for sending a file via a connection.<br>
	 * Extending implementations must implement this method.
	 * 
	 * @param target
	 * @param file
	 * @param framing
	 * @throws IOException
	 */
	protected abstract void doSendFile(String target, Path file,
			Framing framing) throws IOException;

	@Override
	public ReadOnlyListProperty<String> targetsProperty() {
		return m_targetsProperty;
	}

	@Override
	public List<String> getTargetsUnmodifiable() {
		// Read-only view that follows later changes to the targets.
		return Collections.unmodifiableList(m_targetsProperty);
	}

	/**
	 * Gets the targets in the list.
	 * 
	 * @return target list
	 */
	protected List<String> getTargets() {
		// Live list for subclasses; changes notify targetsProperty listeners.
		return m_targetsProperty;
	}

	/**
	 * Gets the target property.
	 */
	@Override
	public StringProperty targetProperty() {
		return m_targetProperty;
	}

	/**
	 * Adds a listener to the target property.
	 * 
	 * @param listener
	 */
	public void addTargetListener(ChangeListener<String> listener) {
		m_targetProperty.addListener(listener);
	}

	/**
	 * Removes a listener to the target property.
	 * 
	 * @param listener
	 */
	public void removeTargetListener(ChangeListener<String> listener) {
		m_targetProperty.removeListener(listener);
	}

	@Override
	public String getTarget() {
		return m_targetProperty.get();
	}

	@Override
	public void setTarget(String target) {
		m_targetProperty.set(target);
	}

	@Override
	public ReadOnlyBooleanProperty sendingSupportedProperty() {
		return m_sendingSupportedProperty;
	}

	@Override
	public boolean isSendingSupported() {
		return m_sendingSupportedProperty.get();
	}

	/**
	 * Sets that the sending of data to this data source is supported or not.
	 * 
	 * @param supported
	 */
	protected void setSendingSupported(boolean supported) {
		m_sendingSupportedProperty.set(supported);
	}

	@Override
	public ObjectProperty<Framing> framingProperty() {
		return m_framingProperty;
	}

	@Override
	public Framing getFraming() {
		return m_framingProperty.get();
	}

	@Override
	public void setFraming(Framing framing) {
		m_framingProperty.set(framing);
	}

	@Override
	public Framing getFramingSuggestion(String target) {
		return Framing.createEmptyFraming();
	}

	@Override
	public String getLabel() {
		return m_labelProperty.get();
	}

	@Override
	public StringProperty labelProperty() {
		return m_labelProperty;
	}

	/**
	 * Sets the label property
	 * 
	 * @param label
	 */
	protected void setLabel(String label) {
		m_labelProperty.set(label);
	}

	@Override
	public ReadOnlyObjectProperty<DataSourceState> stateProperty() {
		return m_stateProperty;
	}

	/**
	 * Adds a listener to the state property
	 * 
	 * @param listener
	 */
	public void addStateListener(ChangeListener<DataSourceState> listener) {
		m_stateProperty.addListener(listener);
	}

	/**
	 * Removes a listener to the state property
	 * 
	 * @param listener
	 */
	public void removeStateListener(ChangeListener<DataSourceState> listener) {
		m_stateProperty.removeListener(listener);
	}

	@Override
	public DataSourceState getState() {
		return m_stateProperty.get();
	}

	/**
	 * Sets the state property.
	 * 
	 * @param state
	 */
	protected void setState(DataSourceState state) {
		m_stateProperty.set(state);
	}

	@Override
	public DataSourceType getType() {
		return m_type;
	}

	@Override
	public ContentType getTypeSuggestion(String target) {
		return ContentType.ASCII;
	}

	@Override
	public ObjectProperty<IFilter> filterProperty() {
		return m_filterProperty;
	}

	@Override
	public IFilter getFilter() {
		return m_filterProperty.get();
	}

	@Override
	public void setFilter(IFilter filter) {
		m_filterProperty.set(filter);
	}

	@Override
	public BooleanProperty filterActiveProperty() {
		return m_filterActiveProperty;
	}

	@Override
	public boolean isFilterActive() {
		return m_filterActiveProperty.get();
	}

	@Override
	public void setFilterActive(boolean filter) {
		m_filterActiveProperty.set(filter);
	}

	@Override
	public boolean isConnection() {
		return getType().equals(DataSourceType.CONNECTION);
	}

	@Override
	public boolean isLogFile() {
		return getType().equals(DataSourceType.FILE);
	}

}
