/*
 * Contract for a terminal's adjustable options, most of them exposed as JavaFX properties that
 * views can bind to and observe. File locations, recent files and recorder choices use plain
 * getters and setters instead. Changes are written out through storeSettings, whose
 * BackingStoreException signature ties it to java.util.prefs storage.
 */
package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.terminalfx.internal.common.FileChangeSetting;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;

import java.nio.file.Path;
import java.util.prefs.BackingStoreException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;

/**
 * Interface representing a Sopas Terminal (FX) settings.
 *
 * <p>
 * TerminalSettings objects are loaded automatically upon creation of a {@link ITerminal}.
 *
 */
public interface ITerminalSettings
{
    public IntegerProperty maxRecentConnectionsCountProperty();

    public IntegerProperty historyLengthProperty();

    public Path getLastOpenFileLocation();

    /**
     * Takes the location as a String while the matching getter returns a Path, so the value has to
     * be turned into a Path somewhere in between.
     */
    public void setLastOpenFileLocation(final String lastOpenFile);

    /**
     * Exposed as a read-only property so callers can observe it, while new entries come in through
     * addRecentFile.
     */
    public ReadOnlyListProperty<Path> getRecentFiles();

    public void addRecentFile(final Path recentFile);

    public BooleanProperty hideFramingProperty();

    public DataRepresentation getDataRepresentation();

    public void setDataRepresentation(final DataRepresentation dataRepresentation);

    /**
     * The same setting is offered both as plain accessors and as an observable property.
     */
    public ObjectProperty<DataRepresentation> dataRepresentationProperty();

    public IntegerProperty bytesPerLineProperty();

    public ObjectProperty<ByteBufferViewer.DisplayMode> displayModeProperty();

    public ObjectProperty<ByteBufferViewer.OffsetFormat> offsetFormatProperty();

    public BooleanProperty filterActiveProperty();

    public BooleanProperty openMacroEditorProperty();

    public Path getRecorderFileLocation();

    public TimestampSetting getRecorderTimestampSetting();

    public FileChangeSetting getFileChangeSetting();

    public void setRecorderTimestampSettings(final TimestampSetting timestampSetting);

    public void setFileChangeSetting(final FileChangeSetting fileChangeSetting);

    /**
     * Throws BackingStoreException when writing to the preference store fails.
     */
    public void storeSettings() throws BackingStoreException;
}
