/*
 * Data source backed by a log file that can be read, with the errors of its malformed lines
 * collected and queried.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.terminalfx.internal.data.IDataSource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface ILogFile extends IDataSource {

  void read() throws IOException;

  boolean hasErrors();

  void clearErrors();

  List<LogFileError> getErrorsUnmodifiable();

  Path getPath();
  
  void setPath(Path path);
}
