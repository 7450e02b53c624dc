/*
 * Turns a recorded log file into data records, one line at a time. read streams the lines,
 * converts each with lineToDataRecord and passes every non-null result, good or bad, to the
 * consumer, after giving each error its 1-based line number. The timestamp format is detected on
 * the first line that parses and is then reused for the rest of the file.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class LogFileReader {

  /**
   * This stays null until a timestamp column first parses, and after that it is fixed for this
   * reader instance.
   */
  private TimestampSetting m_timeFormat;
  private Path m_file;

  public LogFileReader(final Path file) {
    m_file = Objects.requireNonNull(file, "File for LogFileReader is null!");
  }

  public void read(final Consumer<DataRecordReadResult> consumer) throws IOException {

    try (final Stream<String> l_lines = Files.lines(m_file)) {

      // The counter goes up for every line, including empty ones that yield null, so error line
      // numbers match the physical lines. An AtomicInteger is used because the lambda cannot
      // change a local int.
      final AtomicInteger l_count = new AtomicInteger(0);
      l_lines.map(line -> lineToDataRecord(line)).forEach(record -> {

        final int l_line = l_count.incrementAndGet();

        if (record != null) {

          if (record.hasError()) {
            record.getError().setLineNumber(l_line);
          }

          consumer.accept(record);
        }

      });
    }
  }

  DataRecordReadResult lineToDataRecord(final String line) {

    if (line == null || line.isEmpty()) {
      return null;
    }

    final String[] l_split = line.split("\t");

    int l_splitPos = 0;

    // A valid line has 4 columns (sequence, type, unused, content), or 5 with a leading timestamp.
    // String.split drops trailing empty strings, so a 4-column line with an empty content column
    // splits into 3 and is rejected as INVALID_LENGTH.
    if (l_split.length < 4 || l_split.length > 5) {
      return new DataRecordReadResult(new LogFileError(LogFileError.LogFileErrorType.INVALID_LENGTH));
    }

    long l_time = -1;
    // For 5 columns the indices run 0 timestamp, 1 sequence, 2 type, 3 skipped, 4 content; for 4
    // columns they start at the sequence.
    if (l_split.length == 5) {

      final String l_dateTimeString = l_split[l_splitPos++];
      final Date l_dateTime = parseDateTime(l_dateTimeString);

      if (l_dateTime == null) {
        return new DataRecordReadResult(new LogFileError(LogFileError.LogFileErrorType.INVALID_DATEFORMAT));
      }

      l_time = l_dateTime.getTime();
    }

    int l_seqNumber;
    try {
      l_seqNumber = Integer.parseInt(l_split[l_splitPos++]);
    }
    catch (final NumberFormatException e) {
      return new DataRecordReadResult(new LogFileError(LogFileError.LogFileErrorType.INVALID_SEQUENCE_NUMBER, e));
    }

    // Spaces are removed before the type text is matched.
    final byte l_comType = DataRecord.ComType.fromString(l_split[l_splitPos++].replace(" ", ""));

    if (l_comType == DataRecord.ComType.UNDEFINED) {
      return new DataRecordReadResult(new LogFileError(LogFileError.LogFileErrorType.INVALID_COMTYPE));
    }

    // the column before the content is not evaluated
    l_splitPos++;

    final String l_content = l_split[l_splitPos];
    byte[] l_data = null;

    // Sent and received payloads are stored as hex text and decoded back to bytes. Other types
    // keep their text, encoded with the platform default charset.
    if (l_comType == DataRecord.ComType.SEND || l_comType == DataRecord.ComType.RECEIVED) {
      l_data = TerminalByteArrayUtil.hexStringToByteArray(TerminalByteArrayUtil.cleanHexString(l_content));
    }
    else {
      l_data = l_content.getBytes();
    }

    // A line without a timestamp column gets the time at which it was parsed.
    return new DataRecordReadResult(
        new DataRecord(l_seqNumber, l_comType, l_data, l_time < 0 ? System.currentTimeMillis() : l_time));
  }

  private Date parseDateTime(final String dateTime) {
    Date l_date = null;

    // LONG is tried before SHORT, so text that both accept locks in LONG. A line that matches
    // neither leaves the format unset, and the next line tries both again.
    if (m_timeFormat == null) {

      try {
        l_date = TimestampSetting.LONG.getDateFormat().parse(dateTime);
        m_timeFormat = TimestampSetting.LONG;
      }
      catch (final ParseException e) {
      }

      if (m_timeFormat == null) {

        try {
          l_date = TimestampSetting.SHORT.getDateFormat().parse(dateTime);
          m_timeFormat = TimestampSetting.SHORT;
        }
        catch (final ParseException e) {
        }
      }
    }
    else {

      // Once a format is locked, a later timestamp in the other format fails and produces
      // INVALID_DATEFORMAT.
      try {
        l_date = m_timeFormat.getDateFormat().parse(dateTime);
      }
      catch (final ParseException e) {
      }
    }

    return l_date;
  }

  /**
   * The class is inner, not static, so the single-record constructor captures the reader's format
   * as it stands when the line is converted. Error results always carry NONE.
   */
  public class DataRecordReadResult {

    private final DataRecord m_record;
    private final LogFileError m_error;
    private final TimestampSetting m_timestamp;

    public DataRecordReadResult(final DataRecord record) {
      this(record, m_timeFormat);
    }

    public DataRecordReadResult(final DataRecord record, final TimestampSetting timestamp) {
      this(record, timestamp, null);
    }

    public DataRecordReadResult(final LogFileError error) {
      this(null, TimestampSetting.NONE, error);
    }

    private DataRecordReadResult(final DataRecord record, final TimestampSetting timestamp, final LogFileError error) {
      m_record = record;
      m_timestamp = timestamp;
      m_error = error;
    }

    public LogFileError getError() {
      return m_error;
    }

    public boolean hasError() {

      if (m_error != null) {
        return true;
      }
      return false;
    }

    public DataRecord getDataRecord() {
      return m_record;
    }

    /**
     * Four-column files never set a format, so a null format is reported as NONE.
     */
    public TimestampSetting getTimestampFormat() {
      return m_timestamp == null ? TimestampSetting.NONE : m_timestamp;
    }
  }
}
