package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import com.google.common.io.CountingOutputStream;

import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Generates a `Comma Separated Values`-file as a {@link IRecordOutput}.
 */
public class CsvOutput extends AbstractTableOutput {
  // encoding constants

  private static final Charset EXPORT_CHARSET = Charset.forName("UTF-8");
  private static final byte[] BOM = new byte[]{};

  // Unicode-character constants
  static final int QUOTE_CODEPOINT = '\"';
  /** cached line separator */
  private static final String RECORD_SEPARATOR = System.getProperty("line.separator");

  /** the file to be written */
  private final File m_outFile;
  /** The values of the current row are collected in this buffer. */
  private final StringBuilder m_rowBuffer;
  /** the output that is wrapped by {@link #m_out} and receives the data as UTF-8 byte stream */
  private CountingOutputStream m_byteCounter;
  /** current column index in row */
  private int m_columnCount;
  /** <code>true</code> if the output has been aborted */
  private boolean m_aborted;
  /** the CSV options in use */
  private CsvOptions m_options;
  private DecimalFormat m_numberFormat;
  private Writer m_out;

  /**
   * Creates a new instance that is linked to the given output file. Subsequent calls to
   * {@link #prepareForWriting(de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration) } open this file.
   *
   * @param outFile the file to be opened for writing during
   * {@link IRecordOutput#prepareForWriting(de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration) }
   */
  public CsvOutput(File outFile) {
    m_outFile = outFile;
    m_rowBuffer = new StringBuilder();
    m_columnCount = 0;
    m_aborted = false;
    m_options = new CsvOptions();
  }

  private NumberFormat getNumberFormat() {

    if (m_numberFormat == null) {
      m_numberFormat = new DecimalFormat();
      m_numberFormat.setGroupingUsed(false);
      // Grouping is off and at most 8 fraction digits are kept, rounding half up. E.g. 1234567
      // gives "1234567" and 0.123456789 gives "0.12345679".
      m_numberFormat.setMaximumFractionDigits(8);
      m_numberFormat.setRoundingMode(RoundingMode.HALF_UP);

      final DecimalFormatSymbols l_symbols = m_numberFormat.getDecimalFormatSymbols();
      final int l_decimalSeparatorSetting = m_options.getDecimalSeparator();
      // -1 selects the locale's default decimal separator
      if (l_decimalSeparatorSetting != -1) {
        final char l_decimalSeparator = (char)l_decimalSeparatorSetting;
        l_symbols.setDecimalSeparator(l_decimalSeparator);
      } else {
        // The default separator comes from the default locale at the time the format is first
        // built.
        final char l_currentDefaultSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        l_symbols.setDecimalSeparator(l_currentDefaultSeparator);
      }
      m_numberFormat.setDecimalFormatSymbols(l_symbols);
    }
    return m_numberFormat;
  }

  /**
   * Returns the CSV-settings that are used to generate the output.
   *
   * @return the CSV-settings in use
   */
  public CsvOptions getSettings() {
    return m_options;
  }

  /**
   * Applies the given options to the future output of this instance.
   *
   * @param options the CSV options to be used
   */
  public void setSettings(CsvOptions options) {
    if (options == null) {
      throw new IllegalArgumentException("argument is null.");
    }
    m_options = options;
    // Clearing the cached format makes the next number use the new separator.
    m_numberFormat = null; // force re-creation of number format
  }

  /**
   * Escapes the given value and stores it within the input stringbuilder. 
   *
   * @param string The value to be escaped. No escaping is performed if value is <code>null</code>
   * @param builder The StringBuilder taking the escaped value.
   * @param forceQuotes if <code>true</code> the resulting string is always quoted
   */
  public void writeEscaped(final String string, final StringBuilder builder, final boolean forceQuotes) {

    // no escaping of null
    if (string == null) {
      return;
    }

    // indicator that cell value contains characters that require quoting of the field value
    boolean l_quotedMode = false;
    // buffer length for complete field (will be needed for insertion of starting quote)
    final int l_startPosition = builder.length();
    // iterate over all characters of the value string
    for (int i = 0; i < string.length();) {
      // Walking by code point keeps surrogate pairs together.
      int cp = string.codePointAt(i);
      // filter out control characters
      if (!Character.isISOControl(cp)) {
        // field separator encountered?
        if (cp == m_options.getFieldSeparator()) {
          // quoting is required as we are in a cell with value containing field separator
          l_quotedMode = true;
        }
        // append character
        builder.appendCodePoint(cp);
        // A quote is doubled and forces quoting, e.g. a"b becomes "a""b".
        if (cp == QUOTE_CODEPOINT) {
          // quoting is required as we are in a cell with value containing quote char
          l_quotedMode = true;
          // duplicate quote char
          builder.appendCodePoint(cp);
        }
      }
      // advance to the next code point
      i = i + Character.charCount(cp);
    }
    // The opening quote goes at the field's start offset, not at the start of the row. Control
    // characters such as line breaks were dropped rather than quoted.
    if (forceQuotes || l_quotedMode) {
      // append (starting) quote to start of field value
      builder.insert(l_startPosition, Character.toChars(QUOTE_CODEPOINT));
      // append closing quote to end of field value
      builder.appendCodePoint(QUOTE_CODEPOINT);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void openOutputFile() throws DataloggerException {
    try {
      final CountingOutputStream l_out =
          new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(m_outFile)));
      this.m_byteCounter = l_out;
      // The BOM goes straight to the byte stream ahead of any encoded text, and it is included in
      // the byte count.
      if (BOM != null) {
        l_out.write(BOM);
      }
      m_out = new OutputStreamWriter(l_out, EXPORT_CHARSET);
    } catch (FileNotFoundException e) {
      throw new DataloggerException(ErrorReason.EXPORT_CSV_ERROR_CREATING_FILE_1, e, m_outFile.getPath());
    } catch (IOException e) {
      throw new DataloggerException(ErrorReason.EXPORT_CSV_ERROR_WRITING_TO_FILE_1, e, m_outFile.getPath());
    }
  }

  @Override
  public void abortWriting() {
    // After an abort, endRow writes nothing more. The file stays open until closeOutputFile is
    // called.
    m_aborted = true;
  }

  /** {@inheritDoc} */
  @Override
  protected void closeOutputFile() throws DataloggerException {
    try {
      m_out.close();
    } catch (IOException e) {
      throw new DataloggerException(ErrorReason.EXPORT_CSV_ERROR_WRITING_TO_FILE_1, e, m_outFile.getPath());
    }
  }

  /**
   * {@inheritDoc }
   */
  @Override
  protected void addColumn(CellType type, Object value) {
    // Every cell except the first is preceded by the separator, so empty cells give adjacent
    // separators, e.g. "1;;3".
    if (m_columnCount > 0) {
      // write a column separator if this is not the first cell
      m_rowBuffer.appendCodePoint(m_options.getFieldSeparator());
    }
    final String l_strVal = convertToString(type, value);
    // CSV: string and timestamp types need to be quoted and escaped
    final boolean l_forceQuotes = type == CellType.STRING || type == CellType.TIMESTAMP;
    writeEscaped(l_strVal, m_rowBuffer, l_forceQuotes);

    m_columnCount++;
  }

  /**
   * CSV-specific conversion of the value. Returns <code>null</code> if no type is given.
   */
  String convertToString(CellType type, Object value) {
    String l_strVal = null;
    // A null type gives null, and writeEscaped then adds nothing.
    if (type == null) {
      // NOOP
    } else {
      switch (type) {
        case TIMESTAMP:
          l_strVal = ' ' + value.toString();
          return l_strVal;
        case NUMBER:
          assert value instanceof Number;
          // Numbers return early, so they always use the configured decimal separator.
          l_strVal = getNumberFormat().format(value);
          return l_strVal;
        default:
          break;
      }
      if (value != null) {
        l_strVal = value.toString();
      }
    }
    return l_strVal;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  protected void endRow() throws DataloggerException {
    if (m_aborted) {
      return;
    }

    // end of row => write string
    String l_outputRowValue = m_rowBuffer.toString();
    // The buffer and the column counter are reset only after the row text has been taken.
    m_rowBuffer.setLength(0);
    m_columnCount = 0;

    // write data
    try {
      m_out.append(l_outputRowValue);
      // Rows end with the platform line separator.
      m_out.append(RECORD_SEPARATOR);
    } catch (IOException e) {
      throw new DataloggerException(ErrorReason.EXPORT_CSV_ERROR_WRITING_TO_FILE_1, e, m_outFile.getPath());
    }
  }

  /**
   * Returns the number of bytes that have been written so far to the file.
   *
   * @return the file size, if the file was completely written
   */
  public long getBytesWritten() {
    // Only bytes that have reached the counting stream are counted. Text still buffered in the
    // writer is included only after it is flushed or closed.
    return m_byteCounter.getCount();
  }
}
