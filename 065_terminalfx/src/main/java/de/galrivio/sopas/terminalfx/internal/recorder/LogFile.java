/*
 * Presents an existing, readable file of recorded lines as a data source that only replays data.
 * read parses the file with LogFileReader, hands each well-formed record to fireNewDataRecord and
 * keeps each malformed line's error in a list until reset or clearErrors empties it. Sending is
 * switched off in the constructor, both send hooks throw, and the source reports itself as a log
 * file rather than a connection.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.DataSource;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceType;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;

public class LogFile extends DataSource implements ILogFile {

  private Path m_pathToLogFile;
  /**
   * Errors build up across read calls, since read never clears them first; reading twice without
   * reset keeps the errors of both runs.
   */
  private final List<LogFileError> m_brokenLines;

  public LogFile(final Path file) throws InvalidPathException {
    // The label comes from getFileName, which returns "Unknown" for a null path or one without a
    // name element; Java requires this super call to come before the checks below.
    super(DataSourceType.FILE, getFileName(file));
    m_brokenLines = new LinkedList<>();

    // The checks run in this order, so a missing file is reported as not existing before directory
    // or readability are tested, and every failure is an InvalidPathException carrying the path as
    // its input.
    if (!Files.exists(file)) {
      throw new InvalidPathException(file.toString(), "The given log file does not exist!");
    }
    else if (Files.isDirectory(file)) {
      throw new InvalidPathException(file.toString(), "The given log file is a directory!");
    }
    else if (!Files.isReadable(file)) {
      throw new InvalidPathException(file.toString(), "The given log file is not readable!");
    }

    m_pathToLogFile = file;
    setSendingSupported(false);
  }

  @Override
  public Path getPath() {
    return m_pathToLogFile;
  }
  
  @Override
  public void setPath(final Path path) {
    // Stores the absolute form, but the label uses only the last name element and is updated later
    // on the JavaFX application thread, so the two can briefly disagree.
    m_pathToLogFile = path.toAbsolutePath();
    Platform.runLater(() -> {
      setLabel(path.toFile().getName());
    });
  }

  @Override
  public void read() throws IOException {

    // Runs synchronously on the calling thread, handling records and errors in file order; an
    // IOException from opening the file passes to the caller.
    new LogFileReader(m_pathToLogFile).read(record -> {

      if (!record.hasError()) {
        fireNewDataRecord(record.getDataRecord());
      }
      else {
        m_brokenLines.add(record.getError());
      }
    });
  }
  
  @Override
  public void reset() {
    m_brokenLines.clear();
  }

  @Override
  public boolean hasErrors() {
    return !m_brokenLines.isEmpty();
  }

  @Override
  public void clearErrors() {
    m_brokenLines.clear();
  }

  @Override
  public List<LogFileError> getErrorsUnmodifiable() {
    return Collections.unmodifiableList(m_brokenLines);
  }

  // Nullcheck is done!!
  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "Nullcheck done!")
  private static String getFileName(final Path file) {

    String l_fileName = "Unknown";

    if (file == null || file.getFileName() == null) {
      return l_fileName;
    }

    l_fileName = file.getFileName().toString();

    return l_fileName != null ? l_fileName : "Unknown";
  }

  public Path getAbsolutePathToLogFile() {
    return m_pathToLogFile.toAbsolutePath();
  }

  @Override
  protected void doSendData(final String target, final byte[] payload, final Framing framing)
      throws IOException {

    throw new UnsupportedOperationException(
        "Sending to LogFile is not supported! Check whether isSendingSupported first!");

  }

  @Override
  protected void doSendFile(final String target, final Path file, final Framing framing)
      throws IOException {

    throw new UnsupportedOperationException(
        "Sending to LogFile is not supported! Check whether isSendingSupported first!");

  }

  @Override
  public IInternalTerminalConnection toConnection() {
    return null;
  }

  @Override
  public ILogFile toLogFile() {
    return this;
  }

}
