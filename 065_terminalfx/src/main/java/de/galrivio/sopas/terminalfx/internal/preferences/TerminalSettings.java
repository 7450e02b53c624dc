/*
 * Keeps the terminal's view settings as JavaFX properties mirrored into the user Preferences tree.
 * A static factory builds the instance, attaches the prefs node, and then loads each stored string
 * into its property. Listeners registered in the constructor write each later change back under a
 * fixed key path, and the two counts are range-checked on the way. Recent files live in an
 * observable list written as numbered keys, unless a delegate was supplied, in which case
 * recent-file calls go to it. storeSettings flushes the pending writes.
 */
package de.galrivio.sopas.terminalfx.internal.preferences;

import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer.DisplayMode;
import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer.OffsetFormat;
import de.galrivio.sopas.preferences.AbstractPrefs;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.FileChangeSetting;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;

/**
 * TerminalSettings implements the storage behind ITerminalSettings.
 */
public class TerminalSettings extends AbstractPrefs implements ITerminalSettings {

    private static final Logger LOG = Logger.getLogger(TerminalSettings.class.getName());

    /**
     * The stored count must lie within MIN..MAX inclusive (5..20); anything outside that range is
     * written as the default instead.
     */
    private static final String RECENTCONNECTIONS_PATH = "Terminal/MaxRecentConnections";
    private static final int RECENTCONNECTIONS_DEFAULT = 5;
    private static final int RECENTCONNECTIONS_MAX = 20;
    private static final int RECENTCONNECTIONS_MIN = 5;

    /**
     * The history length is accepted within 0..150 inclusive; any other value is written as 25.
     */
    private static final String HISTORYLENGTH_PATH = "Terminal/MaxHistoryEntries";
    private static final int HISTORYLENGTH_DEFAULT = 25;
    private static final int HISTORYLENGTH_MAX = 150;
    private static final int HISTORYLENGTH_MIN = 0;

    private static final String LAST_FILEOPEN_LOCATION = "Terminal/LastFileOpenLocation";

    private static final String FILTERACTIVE_PATH = "Terminal/FilterActive";
    private static final boolean FILTERACTIVE_DEFAULT = false;

    private static final String HIDEFRAMING_PATH = "Terminal/HideFraming";
    private static final boolean HIDEFRAMING_DEFAULT = false;

    private static final String DATA_REPRESENTATION_PATH = "Terminal/DataRepresentation";
    private static final DataRepresentation DATA_REPRESENTATION_DEFAULT = DataRepresentation.HEX;

    private static final String BYTESPERLINE_PATH = "Terminal/BytesPerLine";
    private static final int BYTESPERLINE_DEFAULT = 16;

    private static final String DISPLAYMODE_PATH = "Terminal/DisplayMode";
    private static final DisplayMode DISPLAYMODE_DEFAULT = DisplayMode.HEX_AND_TEXT;

    private static final String OFFSETFORMAT_PATH = "Terminal/OffsetFormat";
    private static final OffsetFormat OFFSETFORMAT_DEFAULT = OffsetFormat.HEX;

    /**
     * Child node holding recent files under the keys "0", "1", and so on; the same constant also
     * caps the list at five entries.
     */
    private static final String RECENTFILES_PATH = "Terminal/RecentFiles";
    private static final int RECENTFILES_DEFAULT = 5;
    
    /**
     * These keys are public, unlike the rest; the two under Terminal/Settings hold the serialized
     * recorder settings.
     */
    public static final String RECORDER_FILE_LOCATION = "Terminal/RecorderFileLocation";
    public static final String RECORDER_TIMESTAMP_FORMAT_PATH = "Terminal/Settings/RecorderTimestampFormat";
    public static final String RECORDER_FILECHANGE_PATH = "Terminal/Settings/RecorderFileChange";

    public static final String OPEN_MACROEDITOR_PATH = "Terminal/OpenMacroEditor";
    public static final boolean OPEN_MACROEDITOR_DEFAULT = true;
    
    /**
     * Assigned by the factory, not the constructor; every listener and accessor reads or writes
     * through this node.
     */
    private Preferences m_terminalUserPrefs;

    private final IntegerProperty m_maxRecentConnectionsProperty = new SimpleIntegerProperty();
    private final IntegerProperty m_historyLengthProperty = new SimpleIntegerProperty();
    private final BooleanProperty m_filterActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty m_hideFramingProperty = new SimpleBooleanProperty();
    private final ObjectProperty<DataRepresentation> m_dataRepresentationProperty = new SimpleObjectProperty<>();
    private final IntegerProperty m_bytesPerLine = new SimpleIntegerProperty();
    private final ObjectProperty<DisplayMode> m_displayModeProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<OffsetFormat> m_offsetFormatProperty = new SimpleObjectProperty<>();
    /**
     * Ordered most recent first and used only when no delegate exists.
     */
    private final ReadOnlyListWrapper<Path> m_recentFiles = new ReadOnlyListWrapper<>(
            FXCollections.<Path>observableArrayList());
    private final BooleanProperty m_openMacroEditor = new SimpleBooleanProperty();
    
    /**
     * May be null; when it is set, only the recent-file methods go through it and all other
     * settings stay local.
     */
    private final ITerminalSettings m_delegate;

    /**
     * Private so that instances come only from the factory, which also attaches the prefs node and
     * loads the values.
     */
    private TerminalSettings(ITerminalSettings root) {
        m_delegate = root;

        // Listeners are added before any value is loaded, so the factory's set calls already fire
        // them. A property fires only when the value differs from its initial 0, false or null, so
        // a loaded false or 0 writes nothing back.
        m_maxRecentConnectionsProperty.addListener((observable, oldValue, newValue) -> maxRecentConnectionsChanged(observable, oldValue, newValue));
        m_historyLengthProperty.addListener((observable, oldValue, newValue) -> historyLengthChanged(observable, oldValue, newValue));
        m_hideFramingProperty.addListener((observable, oldValue, newValue) -> hideFramingChanged(observable, oldValue, newValue));
        m_dataRepresentationProperty.addListener((observable, oldValue, newValue) -> dataRepresentationChanged(observable, oldValue, newValue));
        m_bytesPerLine.addListener((observable, oldValue, newValue) -> bytesPerLineChanged(observable, oldValue, newValue));
        m_displayModeProperty.addListener((observable, oldValue, newValue) -> displayModeChanged(observable, oldValue, newValue));
        m_offsetFormatProperty.addListener((observable, oldValue, newValue) -> offsetFormatChanged(observable, oldValue, newValue));
        m_filterActiveProperty.addListener((observable, oldValue, newValue) -> filterActiveChanged(observable, oldValue, newValue));
        m_openMacroEditor.addListener((observable, oldValue, newValue) -> openMacroEditorChanged(observable, oldValue, newValue));
    }
    
    public static ITerminalSettings createAndLoadTerminalPrefs(ITerminalSettings root) {
        TerminalSettings l_preferences = new TerminalSettings(root);
        // The node must be assigned before the properties are set below, because each set may fire
        // a listener that writes to this node.
        l_preferences.m_terminalUserPrefs = Preferences.userRoot().node("/Sick/SopasET");
        // Each setting is read as a string, with the default's string form as the fallback, and
        // then parsed. A stored count that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException out of the factory.
        l_preferences.m_maxRecentConnectionsProperty.set(Integer.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, RECENTCONNECTIONS_PATH, Integer.toString(RECENTCONNECTIONS_DEFAULT))));
        l_preferences.m_historyLengthProperty.set(Integer.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, HISTORYLENGTH_PATH, Integer.toString(HISTORYLENGTH_DEFAULT))));
        // Boolean.valueOf gives true only for "true", ignoring case, so any other stored text
        // loads as false.
        l_preferences.m_filterActiveProperty.set(Boolean.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, FILTERACTIVE_PATH, Boolean.toString(FILTERACTIVE_DEFAULT))));
        l_preferences.m_hideFramingProperty.set(Boolean.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, HIDEFRAMING_PATH, Boolean.toString(HIDEFRAMING_DEFAULT))));
        l_preferences.m_dataRepresentationProperty.set(DataRepresentation.fromString(getSettingByPath(l_preferences.m_terminalUserPrefs, DATA_REPRESENTATION_PATH, DATA_REPRESENTATION_DEFAULT.toString())));
        l_preferences.m_bytesPerLine.set(Integer.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, BYTESPERLINE_PATH, Integer.toString(BYTESPERLINE_DEFAULT))));
        l_preferences.m_displayModeProperty.set(DisplayMode.fromString(getSettingByPath(l_preferences.m_terminalUserPrefs, DISPLAYMODE_PATH, DISPLAYMODE_DEFAULT.toString())));
        l_preferences.m_offsetFormatProperty.set(OffsetFormat.fromString(getSettingByPath(l_preferences.m_terminalUserPrefs, OFFSETFORMAT_PATH, OFFSETFORMAT_DEFAULT.toString())));
        l_preferences.m_openMacroEditor.set(Boolean.valueOf(getSettingByPath(l_preferences.m_terminalUserPrefs, OPEN_MACROEDITOR_PATH, Boolean.toString(OPEN_MACROEDITOR_DEFAULT))));

        // Recent files are loaded only for a root instance; an instance with a delegate leaves its
        // local list empty.
        if (root == null){
            Preferences l_recentFiles = l_preferences.m_terminalUserPrefs.node(RECENTFILES_PATH);
            // Keys 0..4 are probed in order and missing ones are skipped, so gaps close while the
            // order is kept; for example, keys 0, 2 and 3 give a three-entry list.
            for (int i = 0; i < RECENTFILES_DEFAULT; ++i) {
                String l_fname = l_recentFiles.get(String.valueOf(i), null);
                if (l_fname != null)
                    l_preferences.m_recentFiles.add(l_preferences.m_recentFiles.size(), Paths.get(l_fname));
            }
        }
        return l_preferences;
    }

    @Override
    public void storeSettings() throws BackingStoreException{
        // Preferences.flush forces pending changes to the backing store and throws
        // BackingStoreException if that fails.
        m_terminalUserPrefs.flush();
    }

    @Override
    public IntegerProperty maxRecentConnectionsCountProperty() {
        return m_maxRecentConnectionsProperty;
    }

    private void maxRecentConnectionsChanged(ObservableValue<? extends Number> observable, Number oldCount, Number newCount) {
        // A null new value maps to -1 so that it takes the invalid branch. For example, setting 25
        // logs a warning and stores "5"; the property itself still holds 25, because only the
        // stored string is replaced.
        int l_count = newCount != null ? newCount.intValue() : -1;
        if (l_count < RECENTCONNECTIONS_MIN || l_count > RECENTCONNECTIONS_MAX) {
            LOG.log(Level.WARNING, String.format("Invalid number of recent connection: %d! Resetting recent connections count to %d.", l_count, RECENTCONNECTIONS_DEFAULT));
            l_count = RECENTCONNECTIONS_DEFAULT;
        }
        setSettingByPath(m_terminalUserPrefs, RECENTCONNECTIONS_PATH, Integer.toString(l_count));
    }

    @Override
    public IntegerProperty historyLengthProperty() {
        return m_historyLengthProperty;
    }

    private void historyLengthChanged(ObservableValue<? extends Number> observable, Number oldLength, Number newLength) {
        // For example, 200 is above 150, so "25" is stored while the property keeps 200; 0 is
        // valid and is stored as it is.
        int l_length = newLength != null ? newLength.intValue() : -1;
        if (l_length < HISTORYLENGTH_MIN || newLength.intValue() > HISTORYLENGTH_MAX) {
            LOG.log(Level.WARNING, String.format("Invalid history length: %d! Resetting history legth to %d.", l_length, HISTORYLENGTH_DEFAULT));
            l_length = HISTORYLENGTH_DEFAULT;
        }
        setSettingByPath(m_terminalUserPrefs, HISTORYLENGTH_PATH, Integer.toString(l_length));
    }
    
    @Override
    public Path getRecorderFileLocation() {
        // With nothing stored, the fallback is the empty string, which Paths.get turns into an
        // empty path rather than null.
        return Paths.get(getSettingByPath(m_terminalUserPrefs, RECORDER_FILE_LOCATION, ""));
    }

    @Override
    public Path getLastOpenFileLocation() {
        return Paths.get(getSettingByPath(m_terminalUserPrefs, LAST_FILEOPEN_LOCATION, ""));
    }
     
    @Override
    public void setLastOpenFileLocation(String location) {
        // The location is stored exactly as given, whereas recent files are converted to absolute
        // paths.
        setSettingByPath(m_terminalUserPrefs, LAST_FILEOPEN_LOCATION, location);
    }

    @Override
    public ReadOnlyListProperty<Path> getRecentFiles() {
        // With a delegate, callers see and change the delegate's list rather than the empty local
        // one.
        if (m_delegate == null) {
            return m_recentFiles;
        }else{
            return m_delegate.getRecentFiles();
        }
    }

    @Override
    public void addRecentFile(Path file) {
        if (m_delegate == null) { 
            // Removing first moves a file that is already listed to the front instead of
            // duplicating it. For example, [a,b,c,d,e] plus c gives [c,a,b,d,e]; plus f drops e
            // and gives [f,a,b,c,d].
            m_recentFiles.remove(file);
            if (m_recentFiles.size() >= RECENTFILES_DEFAULT)
                m_recentFiles.remove(m_recentFiles.size() - 1);
            m_recentFiles.add(0, file);

            // Every position is rewritten from the new order as an absolute path string, matching
            // the keys the factory probes on load.
            Preferences l_recentFiles = m_terminalUserPrefs.node(RECENTFILES_PATH);
            for (int i = 0; i < m_recentFiles.size(); ++i)
                l_recentFiles.put(String.valueOf(i), m_recentFiles.get(i).toAbsolutePath().toString());
        }
        else {
            m_delegate.addRecentFile(file);
        }
    }

    @Override
    public BooleanProperty filterActiveProperty() {
        return m_filterActiveProperty;
    }

    private void filterActiveChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        setSettingByPath(m_terminalUserPrefs, FILTERACTIVE_PATH, Boolean.toString(newValue));
    }

    @Override
    public BooleanProperty hideFramingProperty() {
        return m_hideFramingProperty;
    }

    private void hideFramingChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        setSettingByPath(m_terminalUserPrefs, HIDEFRAMING_PATH, Boolean.toString(newValue));
    }

    @Override
    public DataRepresentation getDataRepresentation() {
        return m_dataRepresentationProperty.get();
    }

    @Override
    public void setDataRepresentation(DataRepresentation representation) {
        m_dataRepresentationProperty.set(representation);
    }

    @Override
    public ObjectProperty<DataRepresentation> dataRepresentationProperty() {
        return m_dataRepresentationProperty;
    }

    private void dataRepresentationChanged(ObservableValue<? extends DataRepresentation> observable, DataRepresentation oldValue, DataRepresentation newValue) {
        // A null representation is stored as the default's name, so the next load yields HEX while
        // this property stays null.
        setSettingByPath(m_terminalUserPrefs, DATA_REPRESENTATION_PATH, newValue == null ? DATA_REPRESENTATION_DEFAULT.toString() : newValue.toString());
    }

    @Override
    public IntegerProperty bytesPerLineProperty() {
        return m_bytesPerLine;
    }

    private void bytesPerLineChanged(ObservableValue<? extends Number> observable, Number oldBytesPerLine, Number newBytesPerLine) {
        // Unlike the two counts, this value has no range check, so any int is stored.
        setSettingByPath(m_terminalUserPrefs, BYTESPERLINE_PATH, Integer.toString(newBytesPerLine == null ? BYTESPERLINE_DEFAULT : newBytesPerLine.intValue()));
    }

    @Override
    public ObjectProperty<DisplayMode> displayModeProperty() {
        return m_displayModeProperty;
    }

    private void displayModeChanged(ObservableValue<? extends DisplayMode> observable, DisplayMode oldMode, DisplayMode newMode) {
        // A null mode is stored as the default's name, in the same way as the data representation
        // above.
        setSettingByPath(m_terminalUserPrefs, DISPLAYMODE_PATH, newMode == null ? DISPLAYMODE_DEFAULT.toString() : newMode.toString());
    }

    @Override
    public ObjectProperty<OffsetFormat> offsetFormatProperty() {
        return m_offsetFormatProperty;
    }

    private void offsetFormatChanged(ObservableValue<? extends OffsetFormat> observable, OffsetFormat oldFormat, OffsetFormat newFormat) {
        setSettingByPath(m_terminalUserPrefs, OFFSETFORMAT_PATH, newFormat == null ? OFFSETFORMAT_DEFAULT.toString() : newFormat.toString());
    }

    @Override
    public BooleanProperty openMacroEditorProperty() {
        return m_openMacroEditor;
    }

    private void openMacroEditorChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        setSettingByPath(m_terminalUserPrefs, OPEN_MACROEDITOR_PATH, Boolean.toString(newValue));
    }
    
    @Override
    public TimestampSetting getRecorderTimestampSetting() {
        // The stored string is parsed by TimestampSetting, and the setter below stores its toPrefs
        // form, so these two calls must round-trip.
        return TimestampSetting.fromPrefs(getSettingByPath(m_terminalUserPrefs, RECORDER_TIMESTAMP_FORMAT_PATH, null));
    }
    
    @Override
    public FileChangeSetting getFileChangeSetting() {
        // This follows the same round-trip rule as the timestamp setting, through
        // FileChangeSetting's fromPrefs and toPrefs.
        return FileChangeSetting.fromPrefs(getSettingByPath(m_terminalUserPrefs, RECORDER_FILECHANGE_PATH, null));
    }

    @Override
    public void setRecorderTimestampSettings(TimestampSetting recorderTimestampSetting) {
        // Passing a null setting throws NullPointerException at the toPrefs call.
        setSettingByPath(m_terminalUserPrefs, RECORDER_TIMESTAMP_FORMAT_PATH, recorderTimestampSetting.toPrefs());
    }

    @Override
    public void setFileChangeSetting(FileChangeSetting fileChangeSetting) {
        setSettingByPath(m_terminalUserPrefs, RECORDER_FILECHANGE_PATH, fileChangeSetting.toPrefs());
    }
    
}
