package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * This class provides the writing of data to Excel files. It contains common functionality for Excel writing.
 * 
 */
public abstract class AbstractExcelOutput extends AbstractTableOutput {

    private static final Logger LOG = Logger.getLogger(AbstractExcelOutput.class.getName());

    /**
     * Lower limit of free memory when creating the workbook.<br>
     * When the available memory falls below this limit before a cell is added to the sheet, the process is aborted
     * with {@link ErrorReason#EXPORT_EXCEL_OUT_OF_MEMORY}.
     */
    private static final long FREE_MEMORY_LOWER_LIMIT = 2 * 1024 * 1024; // 2 MB

    /**
     * The file to write to
     */
    private final File m_file;

    /**
     * Write cursor: m_row and m_column are the zero-based position of the next cell and are reset
     * in openOutputFile. Once m_aborted is set, addColumn and endRow do nothing.
     */
    private Workbook m_workbook;
    private Sheet m_sheet;
    private int m_row;
    private int m_column;
    private boolean m_aborted;

    /**
     * Constructor
     * 
     * @param file the file to write to
     */
    public AbstractExcelOutput(final File file) {
        this.m_file = file;
    }

    @Override
    public void checkTableDimensions(final int rows, final int cols) throws DataloggerException {
        // Rows are always checked. Columns and memory are checked only when there is at least one
        // column, so a zero-column table passes on the row check alone.
        this.checkMaxRows(rows);
        if (cols > 0) {
            this.checkMaxColumns(cols);
            this.checkMemoryUsage(rows, cols);
        }
    }

    /**
     * Checks whether the recording table dimensions exceed Excels limits.<br>
     * Checks:
     * <ul>
     * <li>Max rows and columns of Excel</li>
     * <li>Maximum usage of available heap space</li>
     * </ul>
     * 
     * @param recording the recording object to be checked
     * @throws DataloggerException if the dimension exceeds Excels limits (regarding rows or columns) or if the expected
     *                             memory usage exceeds available memory
     */
    public final void checkBulkExport(final Recording recording) throws DataloggerException {
        this.checkBulkExport(recording.getInternalConfiguration(), recording.getRecordCount());
    }

    /**
     * Checks if the given configuration can be exported to Excel.<br>
     * Checks:
     * <ul>
     * <li>Max rows and columns of Excel</li>
     * <li>Maximum usage of available heap space during any time of the export (Warning: This is an estimation.)</li>
     * </ul>
     * 
     * @param configuration the recording for which the table to export has to be determined
     * @param recordCount   the record count of the file
     * @throws DataloggerException if the configuration's data table exceeds Excels limits (regarding rows or columns)
     *                             or if the expected memory usage exceeds available memory
     */
    public final void checkBulkExport(final LoggerConfiguration configuration, final int recordCount)
            throws DataloggerException {
        final int l_rows = recordCount;
        // Two columns are added to the counted data columns, e.g. 10 data columns give 12.
        final int l_cols = AbstractExcelOutput.countColumns(configuration) + 2;
        this.checkMaxRows(l_rows);
        this.checkMaxColumns(l_cols);
        this.checkMemoryUsage(l_rows, l_cols);
    }

    /**
     * Checks if the given configuration can be exported to Excel in streaming mode.<br>
     * Checks:
     * <ul>
     * <li>Max columns of Excel</li>
     * </ul>
     * 
     * @param config the logger configuration describing the data a logger shall log
     * @throws DataloggerException if the configuration's data table exceeds Excels limits (regarding columns)
     */
    public final void checkStreamingExport(final LoggerConfiguration config) throws DataloggerException {
        // Unlike the bulk check, this does not add the two extra columns or check rows and memory.
        final int l_cols = AbstractExcelOutput.countColumns(config);
        this.checkMaxColumns(l_cols);
    }

    /**
     * Checks if the given number of rows is allowed by Excel (depends on file format).
     *
     * @param rows number of rows to keep in memory
     * @throws DataloggerException if the number of rows is too high
     */
    private void checkMaxRows(final int rows) throws DataloggerException {
        final int l_maxRowcount = this.getMaxRowcount();
        // The limit is exclusive: with a limit of 100, 99 rows pass and 100 rows are rejected.
        if (rows >= l_maxRowcount) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_TOO_MANY_ROWS_2, String.valueOf(l_maxRowcount),
                    this.getFileFormat().name());
        }
    }

    /**
     * Checks if the given number of columns is allowed by Excel (depends on file format).
     *
     * @param columns number of columns to keep in memory
     * @throws DataloggerException if the number of columns is too high
     */
    private void checkMaxColumns(final int columns) throws DataloggerException {
        final int l_maxColcount = this.getMaxColcount();
        if (columns >= l_maxColcount) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_TOO_MANY_COLS_2, String.valueOf(l_maxColcount),
                    this.getFileFormat().name());
        }
    }

    /**
     * Checks if there is enough free heap space to keep {@code rows} x {@code columns} cells in memory. The expected
     * memory usage should be estimated pessimistically.
     *
     * @param rows    number of rows to keep in memory
     * @param columns number of columns to keep in memory
     * @throws DataloggerException if there is not enough memory for the data
     */
    private void checkMemoryUsage(final int rows, final int columns) throws DataloggerException {
        final long l_estimateMemoryUsage = this.estimateMemoryUsage(rows, columns);
        final long l_availableMemory = MemoryHelper.getAvailableMemory();
        // Equal values pass; only an estimate strictly above the free memory is rejected.
        if (l_estimateMemoryUsage > l_availableMemory) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_NOT_ENOUGH_MEMORY_3,
                    MemoryHelper.memSizeToString(l_estimateMemoryUsage), MemoryHelper.memSizeToString(l_availableMemory),
                    this.getFileFormat().name());
        }
    }

    /**
     * Counts the number of columns needs to write data specified through the given configuration. This is only an upper
     * limit for the column count, not a counting of the columns really needed.
     *
     * @param config the configuration describing the data type structures that shall be logged
     * @return the number of columns needed
     */
    private static int countColumns(final LoggerConfiguration config) {
        // Sums the columns of every item in every job; an empty configuration gives 0.
        int l_sum = 0;
        for (final LoggerJob l_job : config.getInternalLoggerJobs()) {
            for (final LogItem l_item : l_job.getInternalLogItems()) {
                final ITypeElement l_type = l_item.getTypeElement();
                l_sum += AbstractExcelOutput.countColumns(l_type);
            }
        }

        return l_sum;
    }

    /**
     * Counts the number of columns needs to write data specified through the given type.
     *
     * @param type the type of the data to be written
     * @return the number of columns required to write the given data type
     */
    private static int countColumns(final ITypeElement type) {
        // A struct needs the sum of its elements' columns, an array needs its child's columns
        // times its maximum length, and a scalar needs 1. For example, an array of up to 4 structs
        // with 3 scalars each needs 12 columns. Shorter arrays use fewer, so this is an upper
        // bound.
        if (type.isStruct()) {
            int l_sum = 0;
            for (final ITypeElement l_elementType : type.toStruct().getElements()) {
                l_sum += AbstractExcelOutput.countColumns(l_elementType);
            }
            return l_sum;
        } else if (type.isArray()) {
            final int l_columnsPerArrayElement = AbstractExcelOutput
                    .countColumns(type.toArray().getChildType());
            final int l_maxArrayLength = type.toArray().getMaxLength();
            return l_columnsPerArrayElement * l_maxArrayLength;
        } else {
            return 1;
        }
    }

    @Override
    protected final void addColumn(final CellType type, final Object value) throws DataloggerException {
        if (this.m_aborted) {
            return; // nothing to be done (see #abortWriting())
        }

        /*
         * Check for memory overflow.
         */
        final long l_availableMemory = MemoryHelper.getAvailableMemory();
        // Checked before every cell, including empty ones, so the export fails with a defined
        // error before the heap runs out.
        if (l_availableMemory < AbstractExcelOutput.FREE_MEMORY_LOWER_LIMIT) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_OUT_OF_MEMORY);
        }

        // A null type or value leaves the cell empty, but the column still advances below.
        if ((type != null) && (value != null)) {
            final Row l_row = this.getRow(this.m_row);
            final Cell l_cell = this.getCell(l_row, this.m_column);
            switch (type) {
                case BOOL:
                    l_cell.setCellValue(((Boolean) value).booleanValue());
                    break;
                case NUMBER:
                    l_cell.setCellValue(((Number) value).doubleValue());
                    break;
                case STRING:
                    l_cell.setCellValue((String) value);
                    break;
                default:
                    // Unsupported types are written as a #VALUE! error cell.
                    l_cell.setCellErrorValue(FormulaError.VALUE.getCode());
                    break;
            }
        }

        // increase the column also if no value has been set, because it might be another value
        // later in the row.
        this.m_column++;
    }

    private Row getRow(final int row) throws DataloggerException {
        /*
         * Check for too many rows for this file format.
         */
        try {
            // An existing row is reused so cells already written to it are kept.
            Row l_row = this.m_sheet.getRow(row);
            if (l_row == null) {
                l_row = this.m_sheet.createRow(row);
            }
            return l_row;
        } catch (final IllegalArgumentException e) {
            // POI rejects row indexes beyond the format's limit with IllegalArgumentException;
            // this is reported as too many rows.
            AbstractExcelOutput.LOG.log(Level.SEVERE, "Error adding new Excel Row: too many rows.", e);
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_TOO_MANY_ROWS_2, String.valueOf(row),
                    this.getFileFormat().name());
        }
    }

    private Cell getCell(final Row row, final int column) throws DataloggerException {
        /*
         * Check for too many columns for this file format.
         */
        try {
            Cell l_cell = row.getCell(column);
            if (l_cell == null) {
                l_cell = row.createCell(this.m_column);
            }
            return l_cell;
        } catch (final IllegalArgumentException e) {
            AbstractExcelOutput.LOG.log(Level.SEVERE, "Error adding new Excel Column: too many columns.", e);
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_TOO_MANY_COLS_2, String.valueOf(column),
                    this.getFileFormat().name());
        }
    }

    private void saveWorkbook(final File file) throws DataloggerException {
        /*
         * Save workbook to the new file.
         */
        try {
            // Failing to open the file is reported as a creation error; failing while writing is
            // reported as a write error.
            final FileOutputStream l_fileOut = new FileOutputStream(file);
            this.m_workbook.write(l_fileOut);
            l_fileOut.close();
        } catch (final FileNotFoundException e) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_ERROR_CREATING_FILE_1, e, file.getPath());
        } catch (final IOException e) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_ERROR_WRITING_TO_FILE_1, e, file.getPath());
        }
    }

    @Override
    protected final void endRow() {
        if (this.m_aborted) {
            return; // nothing to be done (see #abortWriting())
        }

        // move to the next row
        this.m_row++;
        // next column index is 0
        this.m_column = 0;
    }

    @Override
    protected final void openOutputFile() throws DataloggerException {
        /*
         * Create new file.
         */
        try {
            // The result is ignored, so an existing file is accepted and later overwritten when
            // the workbook is saved.
            this.m_file.createNewFile();
        } catch (final IOException e) {
            throw new DataloggerException(ErrorReason.EXPORT_EXCEL_ERROR_CREATING_FILE_1, e, this.m_file.getPath());
        }

        /*
         * Create new workbook.
         */
        this.m_workbook = this.createWorkbook();
        // All data goes to a single sheet, starting at the first cell.
        this.m_sheet = this.m_workbook.createSheet();
        this.m_row = 0;
        this.m_column = 0;
    }

    @Override
    public void abortWriting() {
        // The flag is set first so that any later addColumn or endRow call does nothing.
        this.m_aborted = true;
        // Remove the current row if there is one.
        if (this.m_sheet != null) {
            // m_row still points at the row being filled, because endRow has not run for it.
            // Removing that row drops the partial record and keeps the completed rows.
            final Row l_row = this.m_sheet.getRow(this.m_row);
            if (l_row != null) {
                this.m_sheet.removeRow(l_row);
            }
        }
    }

    @Override
    public final void closeOutputFile() throws DataloggerException {
        // The whole workbook is written in one go here, including the rows kept after
        // abortWriting.
        this.saveWorkbook(this.m_file);
    }

    /**
     * @return the maximum number of rows this output can support
     */
    protected abstract int getMaxRowcount();

    /**
     * @return the maximum number of columns this output can support
     */
    protected abstract int getMaxColcount();

    /**
     * Estimates the memory usage when writing a data table to the Excel Sheet.
     * 
     * @param rows    the number of rows in the table to be written
     * @param columns the number of columns in the table to be written
     * @return the estimated memory usage in bytes
     */
    protected abstract long estimateMemoryUsage(int rows, int columns);

    /**
     * Creates a workbook.
     *
     * @return a workbook for the output format
     */
    protected abstract Workbook createWorkbook();

    /**
     * @return the file format for this output
     */
    protected abstract FileFormat getFileFormat();
}
