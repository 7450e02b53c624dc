/*
 * Exports a recording's data to files, reporting progress and the final outcome as events on the
 * event bus. The constructor selects every item of the recording's configuration and loads split
 * and CSV options from the stored preferences. Callers can change these through the getters before
 * calling doExport. doExport builds new option objects, rejects empty selections, and calls
 * exportImpl. exportImpl opens a DataProvider, counts the rows, and writes either one output per
 * selected variable or one output for all of them through RollingRecordOutput. Temporary files and
 * the database connection are released in finally blocks, even when the export fails.
 */
package de.galrivio.sopas.datalogger.apiimpl.export;

import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.LoggerPrefs;
import de.galrivio.sopas.datalogger.api.export.ExporterEvent;
import de.galrivio.sopas.datalogger.api.export.ICancelExportCallback;
import de.galrivio.sopas.datalogger.api.export.IExporter;
import de.galrivio.sopas.datalogger.api.export.IZipExportCallback;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.api.export.options.ExportFileInfo;
import de.galrivio.sopas.datalogger.api.export.options.ExportFilterOptions;
import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.api.export.options.ExportSplitOptions;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.export.common.DataWriter;
import de.galrivio.sopas.datalogger.apiimpl.export.common.FileNameProvider;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ProgressHelper;
import de.galrivio.sopas.datalogger.apiimpl.export.recordoutput.OutputFactory;
import de.galrivio.sopas.datalogger.apiimpl.export.recordoutput.RollingRecordOutput;
import de.galrivio.sopas.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class Exporter implements IExporter {


    private final Recording m_recording;
    private final IZipExportCallback m_callback;
    /**
     * Together with the split and CSV options, these are the live objects returned by the getters,
     * so a caller's edits apply to later exports.
     */
    private final ExportFilterOptions m_exportFilter;
    private final ExportSplitOptions m_splitOptions;
    private final CsvOptions m_csvOptions;


    public Exporter(Recording recording, IZipExportCallback callback) {
        m_recording = recording;
        m_callback = callback;
        LoggerConfiguration l_config = recording.getInternalConfiguration();
        Collection<ExportItem> l_exportItems = ExportItem.create(l_config);
        m_exportFilter = new ExportFilterOptions(l_exportItems);
        m_splitOptions = LoggerPrefs.getExportSplitOptions();
        m_csvOptions = LoggerPrefs.getCsvOptions();
    }

    @Override
    //<editor-fold desc="get/set options">
    public ExportFilterOptions getFilterOptions() {
        return m_exportFilter;
    }

    @Override
    public ExportSplitOptions getSplitOptions() {
        return m_splitOptions;
    }

    @Override
    public CsvOptions getCsvOptions() {
        return m_csvOptions;
    }
    //</editor-fold>


    @Override
    public void doExport(File targetFile, FileFormat fileFormat, ICancelExportCallback cancelCallback) throws DataloggerException {
        final ExportFileInfo l_fileInfo = new ExportFileInfo(targetFile, fileFormat);
        // The export runs on new option objects built from the current fields rather than on the
        // objects returned by the getters.
        final ExportFilterOptions l_exportFilter = new ExportFilterOptions(m_exportFilter);
        final ExportSplitOptions l_splitOptions = new ExportSplitOptions(m_splitOptions);
        final CsvOptions l_csvOptions = new CsvOptions(m_csvOptions);


        // This check runs before PREPARING is posted, so an empty range or an empty selection
        // throws without posting any event.
        if (l_exportFilter.getExportRange().isRangeEmpty() || l_exportFilter.getSelectedItems().isEmpty()) {
            throw new DataloggerException(ErrorReason.EXPORT_ERROR_NOTHING_TO_EXPORT);
        }

        EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.PREPARING));

        try {
            // A null cancelCallback makes the adapter report that the export was never cancelled.
            final ProgressHelper l_progress = new ProgressToEventbusAdapter(cancelCallback);
            exportImpl(l_fileInfo, l_exportFilter, l_splitOptions, l_csvOptions, l_progress);
            EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.COMPLETE));

        } catch (DataloggerException e) {
            // Only a DataloggerException posts ABORTED. A message equal to its reason is sent as
            // is, and a message containing ", " is split into separate arguments, so "A, B"
            // becomes "A" and "B". Other exceptions propagate with no final event.
            if (e.getMessage().equals(e.getReason())) {
                EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.ABORTED, e.getMessage()));
            } else{
                // the message contains parameters -> pass them separately
                if (e.getMessage().contains(", ")){
                    EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.ABORTED,e.getMessage().split(", ")));
                } else{
                    EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.ABORTED, e.getMessage() ));
                }
            }
            // Rethrown after ABORTED is posted, so the caller still gets the failure.
            throw e;
        }
    }


    /**
     * Does the export without copying options or posting the final status. The inner finally
     * removes temporary files before the outer finally closes the provider, so both run even if
     * writing fails.
     */
    public void exportImpl(ExportFileInfo fileInfo, ExportFilterOptions filterOptions, ExportSplitOptions splitOptions, CsvOptions csvOptions, ProgressHelper progress) throws DataloggerException {
        final DataProvider l_dataProvider = new DataProvider(m_recording, filterOptions);
        l_dataProvider.open();

        try {

            // get total row count
            final int l_exportedRowsCount = l_dataProvider.getRowCount();
            // A range that holds no rows aborts before any output or file name is set up.
            if (l_exportedRowsCount == 0) {
                throw new DataloggerException(ErrorReason.EXPORT_ERROR_NOTHING_TO_EXPORT);
            }

            // create common file name creator
            final TimeRange l_exportedRange = filterOptions.getAbsoluteExportedTimeRange(m_recording);
            final TimeZone l_timeZone = m_recording.getInternalConfiguration().getTimeZone();
            // Output file names are built from the target file and format, the absolute exported
            // range and the recording's time zone.
            final FileNameProvider l_fileNameProvider = new FileNameProvider(fileInfo, l_exportedRange, l_timeZone);

            final SplitMode l_splitMode = splitOptions.getSplitMode();
            final OutputFactory l_outputFactory = new OutputFactory(l_fileNameProvider, m_callback);
            l_outputFactory.setCsvOptions(csvOptions);
            l_outputFactory.setSplitMode(l_splitMode);

            try {
                final List<ExportItem> l_selectedItems = new ArrayList<>(filterOptions.getSelectedItems());

                // In per-variable mode each selected item gets its own sub-task progress, file
                // name parts, RollingRecordOutput and DataWriter, and the total row count is
                // passed as the row total for every item.
                if (splitOptions.isOneFilePerVariable()) {

                    for (ExportItem i : l_selectedItems) {
                        // indexOf gives the item's position, so the third of four items creates
                        // sub-task (2, 4).
                        ProgressHelper l_subTaskProgress = progress.createSubTask(l_selectedItems.indexOf(i), l_selectedItems.size());
                        final Collection<ExportItem> l_exportedItems = Collections.singleton(i);
                        // The file name provider is shared across iterations, so these setters
                        // must run before this item's output is created.
                        l_fileNameProvider.setVariableName(i.getVariableName());
                        l_fileNameProvider.setShortDeviceIdent(i.getDeviceInfo().getShortIdent());

                        final RollingRecordOutput l_out = new RollingRecordOutput(l_outputFactory, l_splitMode, l_exportedRowsCount, l_subTaskProgress);
                        final DataWriter l_dataWriter = l_dataProvider.createDataWriter(l_exportedItems);
                        // The output reports through the sub-task progress, while writeAll is
                        // given the overall progress helper.
                        l_dataWriter.writeAll(l_out, progress);
                    }

                } else {

                    // In combined mode all selected items go through one DataWriter and one
                    // rolling output.
                    final RollingRecordOutput l_out = new RollingRecordOutput(l_outputFactory, l_splitMode, l_exportedRowsCount, progress);
                    final DataWriter l_createExporter = l_dataProvider.createDataWriter(l_selectedItems);
                    l_createExporter.writeAll(l_out, progress);
                }

            } finally {
                l_outputFactory.cleanupTempFiles();
            }

        } finally {
            l_dataProvider.close();
        }
    }


    /**
     * Turns ProgressHelper callbacks into events: percentages and messages are posted as
     * ExporterEvent objects, and cancellation is read from the optional callback each time it is
     * polled.
     */
    private final class ProgressToEventbusAdapter extends ProgressHelper {
        private final ICancelExportCallback m_cancelCallback;

        private ProgressToEventbusAdapter(ICancelExportCallback cancelCallback) {
            m_cancelCallback = cancelCallback;
        }

        @Override
        public void onProgress(int percentage) {
            EventBus.post(new ExporterEvent.ExportProgress(percentage));
        }

        @Override
        public void onMessage(ProgressMessage message, String... args) {
            EventBus.post( new ExporterEvent.ExportMessage(message, args));
        }

        @Override
        public boolean isCancelled() {
            if (m_cancelCallback != null) {
                return m_cancelCallback.isCancelled();
            }
            return false;
        }


    }

}
