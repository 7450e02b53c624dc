package de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews;

import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;

/*
 * The model interface that provides data for data views.
 */
public interface IDataModel {

    // region [Data] ----------------------------------------------------------------------------------------------------------------------------

    ReadOnlyListProperty<DataRecord> dataProperty();
    /**
     * Plain list form of the records; dataProperty is the observable form.
     */
    List<DataRecord> getData();

    // endregion

    // region [Selection] -----------------------------------------------------------------------------------------------------------------------

    ObjectProperty<DataRecord> selectedDataRecordProperty();
    /**
     * Setting this drives DataRawView through selectedDataRecordProperty.
     */
    void  setSelectedDataRecord(DataRecord record);
    /**
     * May return null; DataRawView treats null as nothing to display.
     */
    DataRecord getSelectedDataRecord();

    // endregion

    // region [Export & Clear] ------------------------------------------------------------------------------------------------------------------

    // exports the given data records to a file
    void exportDataRecords(IFileSelectionHandler fileSelectionHandler,
                           IMessageBoxHandler messageBoxHandler, List<DataRecord> records);

    // indicates whether data can be cleared
    ReadOnlyBooleanProperty clearableProperty();
    /**
     * Removes the records; clearableProperty tells whether clearing is currently possible.
     */
    void clearData();

    // endregion

    // region [Format] --------------------------------------------------------------------------------------------------------------------------

    /*
     * Creates a displayable string for the given data record using the given displayable character limit.
     * When the limit is exceeded the string will be truncated and the given suffix will be appended to indicate this.
     */
    String createDisplayableString(DataRecord record, int maxLength, String suffix);

    // endregion

    // region [Scrolling] -----------------------------------------------------------------------------------------------------------------------

    // use this property to synchronize e.g. scroll bars
    DoubleProperty scrollBarPositionProperty();

    // endregion

    // region [Data processing] -----------------------------------------------------------------------------------------------------------------

    // the currently used framing
    ObjectProperty<Framing> framingProperty();

    // the currently used data representation
    ObjectProperty<DataRepresentation> dataRepresentationProperty();

    // determines whether currently used framing should be displayed
    BooleanProperty showFramingProperty();

    // endregion

    // region [View options] --------------------------------------------------------------------------------------------------------------------

    // bytes per line for binary view
    IntegerProperty bytesPerLineProperty();

    // display mode for binary view
    ObjectProperty<ByteBufferViewer.DisplayMode> displayModeProperty();

    // offset format for binary view
    ObjectProperty<ByteBufferViewer.OffsetFormat> offsetFormatProperty();

    // endregion
}
