/*
 * Holds the export wizard's settings as JavaFX properties that the pages bind to, seeded from
 * stored preferences and fixed defaults. startExport copies these values into the file, split, CSV
 * and filter option objects and saves the first three back to preferences. It then runs the export
 * on a GlobalExecutor thread. On that thread exportImpl builds an exporter for the recording and
 * transfers the options to it. Exporter events reach the progress page through an adapter
 * registered on the event bus, and errors and the end of the work are reported to that page.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerPrefs;
import de.galrivio.sopas.datalogger.api.export.IExporter;
import de.galrivio.sopas.datalogger.api.export.options.ExportFileInfo;
import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.WizardFilterOptions;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.WizardSplitOptions;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The model behind the export wizard. It provides the information for all wizard pages
 *
 */
public class ExportWizardModel {


    private EnumProperty<FileFormat> m_exportFormatProperty;
    private BooleanProperty          m_createSingleFilesProperty;
    private BooleanProperty          m_exportRangeProperty;
    private BooleanProperty          m_exportVariablesProperty;
    private EnumProperty<SplitMode.Mode>    m_splitMode;
    /**
     * Kept as text, as the pages enter it, and parsed with Integer.valueOf only in startExport.
     */
    private SimpleObjectProperty<String>    m_linesPerFile;
    /**
     * Also text; startExport parses it with Long.valueOf and passes it on as kilobytes per file.
     */
    private SimpleObjectProperty<String>    m_fileSize;
    private IntegerProperty          m_fieldSeparator;
    private IntegerProperty          m_decimalSeparator;
    private SimpleObjectProperty<String>    m_targetFile;
    /**
     * Range bounds in milliseconds, held as doubles; startExport truncates them to long for Date.
     */
    private DoubleProperty           m_exportRangeLowerBoundProperty;
    private DoubleProperty           m_exportRangeUpperBoundProperty;

    private IDatalogger      m_dataLogger;
    private IRecording       m_recording;

    private ExportFileInfo   m_fileInfo;
    private WizardSplitOptions    m_splitOptions;
    private CsvOptions       m_csvOptions;
    private WizardFilterOptions   m_filterOptions;

    /**
     * Filled by the pages; only items whose selected property is true are exported.
     */
    private final ObservableList<ExportItem> m_exportItems = FXCollections.observableArrayList();

    public ExportWizardModel(IDatalogger datalogger, IRecording recording) {
        m_dataLogger = datalogger;
        m_recording = recording;
        m_exportFormatProperty = FXUtil.createEnumProperty(FileFormat.class);
        m_exportFormatProperty.set(FileFormat.CSV);
        m_createSingleFilesProperty = new SimpleBooleanProperty();
        m_splitMode = FXUtil.createEnumProperty(SplitMode.Mode.class);
        m_splitMode.set(SplitMode.Mode.DONT_SPLIT);
        m_linesPerFile = new SimpleObjectProperty<String>("32786");
        m_fileSize = new SimpleObjectProperty<String>("1000000");
        m_fieldSeparator = new SimpleIntegerProperty();
        m_decimalSeparator = new SimpleIntegerProperty();
        m_targetFile = new SimpleObjectProperty<String>();


        // Earlier choices from preferences become the starting options; startExport overwrites
        // them with the property values.
        m_fileInfo = LoggerPrefs.getExportFileInfo();
        m_splitOptions = LoggerPrefs.getExportSplitUIOptions();
        m_csvOptions = LoggerPrefs.getCsvOptions();
        // The recording must be a Recording, because its internal configuration supplies the
        // exportable items; any other IRecording fails this cast.
        Collection<ExportItem> l_availableItems = ExportItem.create(((Recording) m_recording).getInternalConfiguration());

        // The full span of the recording, given to the filter options as the overall time range.
        TimeRange l_recordingRange = new TimeRange(recording.getStartDate(), recording.getDuration());
        m_filterOptions = new WizardFilterOptions(l_recordingRange, l_availableItems);
        m_exportRangeLowerBoundProperty = new SimpleDoubleProperty();
        m_exportRangeUpperBoundProperty = new SimpleDoubleProperty();
        m_exportRangeProperty = new SimpleBooleanProperty();
        m_exportVariablesProperty = new SimpleBooleanProperty();
    }

    /**
     * @return the exportRangeProperty
     */
    public BooleanProperty exportRangeProperty() {
        return m_exportRangeProperty;
    }
    /**
     * @return the exportVariablesProperty
     */
    public BooleanProperty exportVariablesProperty() {
        return m_exportVariablesProperty;
    }

    /**
     * @return the filterOptions
     */
    public WizardFilterOptions getFilterOptions() {
        return m_filterOptions;
    }

    public void startExport(final IProgressPage callback) {
        m_fileInfo.setFile(new File(m_targetFile.get()));
        m_fileInfo.setFormat(m_exportFormatProperty.get());
        // Parsing happens here: fileSize "1000000" gives 1000000 kilobytes per file, and
        // linesPerFile "32786" gives 32786 rows. Non-numeric text throws NumberFormatException
        // before anything is saved or started.
        m_splitOptions.setKiloBytesPerFile(Long.valueOf(m_fileSize.get()));
        m_splitOptions.setRowsPerFile(Integer.valueOf(m_linesPerFile.get()));
        m_splitOptions.setSplitMode(m_splitMode.get());
        m_splitOptions.setOneFilePerVar(m_createSingleFilesProperty.get());
        m_csvOptions.setDecimalSeparator(m_decimalSeparator.get());
        m_csvOptions.setFieldSeparator(m_fieldSeparator.get());
        // A new list holding only the selected items is handed over, not the observable list
        // itself.
        List<ExportItem> l_exportItems = new ArrayList<>();
        for (ExportItem l_item : getExportItems()) {
            if (l_item.selectedProperty().get()) {
                l_exportItems.add(l_item);
            }
        }
        m_filterOptions.setSelectedWorkItems(l_exportItems);
        // The doubles are cast to long milliseconds, so a lower bound of 1500.9 becomes new
        // Date(1500).
        m_filterOptions.setExportRange(new TimeRange(new Date((long) exportRangeLowerBoundProperty().get()), new Date(
                (long) exportRangeUpperBoundProperty().get())));

        m_filterOptions.setItemsSelected(exportVariablesProperty().get());
        m_filterOptions.setRangeSelected(exportRangeProperty().get());
        // Settings are saved before the export starts, so they persist even if the export fails or
        // there is no recording.
        LoggerPrefs.setExportFileInfo(m_fileInfo);
        LoggerPrefs.setExportSplitUIOptions(m_splitOptions);
        LoggerPrefs.setCsvOptions(m_csvOptions);
        // With no recording nothing runs, and the callback never hears from an export.
        if (m_recording == null) {
            return;
        }
        // The caller, here the finish page's activation, returns at once; progress arrives later
        // through the callback.
        GlobalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                exportImpl(callback);
            }
        });
    }

    private void exportImpl(IProgressPage callback) {
        try {
            // The exporter is created before startWorking, so if this throws, the page gets
            // showError and stopWorking without having been told to start.
            IExporter l_exporter = m_dataLogger.createExporter(m_recording);
            callback.startWorking();
            m_filterOptions.copyTo(l_exporter.getFilterOptions());
            // Transferring the split options needs the chosen file format as well.
            m_splitOptions.copyTo(l_exporter.getSplitOptions(), m_fileInfo.getFileFormat());
            m_csvOptions.copyTo(l_exporter.getCsvOptions());
            // Building the adapter registers it on the event bus; the inner finally removes it
            // after success and failure alike.
            ExportProgressPageAdapter l_adapter = new ExportProgressPageAdapter(callback);
            try {
                // The adapter is also the cancel callback, so the exporter reads the page's cancel
                // flag through it.
                l_exporter.doExport(m_fileInfo.getFile(), m_fileInfo.getFileFormat(), l_adapter);
            } finally {
                // The events this export posted are already queued for the page. Events of later
                // exports no longer reach it.
                EventBus.unregister(l_adapter);
            }
        } catch (DataloggerException e) {
            // Only a DataloggerException reaches the page as a dialog; any other exception leaves
            // this method after stopWorking has run.
            callback.showError(e);
            e.printStackTrace();
            return;
        } finally {
            // Runs on every exit, so the working state ends and the cancel button is disabled even
            // after an error.
            callback.stopWorking();
        }
    }

    /**
     * @return the exportFormatProperty
     */
    public EnumProperty<FileFormat> exportFormatProperty() {
        return m_exportFormatProperty;
    }

    /**
     * @return the createSingleFilesProperty
     */
    public BooleanProperty createSingleFilesProperty() {
        return m_createSingleFilesProperty;
    }

    /**
     * @return the splitMode
     */
    public EnumProperty<SplitMode.Mode> splitModeProperty() {

        return m_splitMode;
    }

    /**
     * @return the linesPerFile
     */
    public SimpleObjectProperty<String> linesPerFileProperty() {
        return m_linesPerFile;
    }

    /**
     * @return the fileSize
     */
    public SimpleObjectProperty<String> fileSizeProperty() {
        return m_fileSize;
    }

    /**
     * @return the fieldSeparator
     */
    public IntegerProperty fieldSeparatorProperty() {
        return m_fieldSeparator;
    }

    /**
     * @return the decimalSeparator
     */
    public IntegerProperty decimalSeparatorProperty() {
        return m_decimalSeparator;
    }

    /**
     * @return the targetFile
     */
    public SimpleObjectProperty<String> targetFileProperty() {
        return m_targetFile;
    }

    /**
     * @return the exportRangeLowerBoundProperty
     */
    public DoubleProperty exportRangeLowerBoundProperty() {
        return m_exportRangeLowerBoundProperty;
    }

    /**
     * @return the exportRangeUpperBoundProperty
     */
    public DoubleProperty exportRangeUpperBoundProperty() {
        return m_exportRangeUpperBoundProperty;
    }

    IRecording getRecording() {
        return m_recording;
    }

    /**
     * @return the exportItems
     */
    public ObservableList<ExportItem> getExportItems() {
        return m_exportItems;
    }

    /* @see java.lang.Object#toString() */
    @Override
    public String toString() {
        // Lists the format, split, separator and target file settings, one per line; the range and
        // the items are left out.
        StringBuffer s = new StringBuffer();
        s.append("Format : " + exportFormatProperty().get());
        s.append("\n");
        s.append("Single files : " + createSingleFilesProperty().get());
        s.append("\n");
        s.append("Split mode : " + splitModeProperty().get());
        s.append("\n");
        s.append("Lines per file  : " + linesPerFileProperty().get());
        s.append("\n");
        s.append("File size : " + fileSizeProperty().get());
        s.append("\n");
        s.append("Field separator : " + fieldSeparatorProperty().get());
        s.append("\n");
        s.append("Decimal separator : " + decimalSeparatorProperty().get());
        s.append("\n");
        s.append("Target file : " + targetFileProperty().get());
        return s.toString();
    }

}
