/*
 * Contract for a component that records incoming data into a recorder file, saves copies of that
 * file to a chosen path and exposes an observable count of records not yet saved.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import java.io.IOException;
import java.nio.file.Path;

import javafx.beans.property.ReadOnlyIntegerProperty;

public interface IRecorder {
  
  boolean hasRecorderFile();

  Path getRecorderFile();

  void setRecorderFile(Path file, boolean keep);

  boolean hasTemporaryRecorderFile();

  void setKeepTemporaryRecorderFileOnClose(boolean value);

  boolean hasSaveFile();
  
  Path getSaveFile();

  void save(Path file) throws IOException;

  ReadOnlyIntegerProperty unsavedRecordsProperty();

  int getUnsavedRecordsCount();
  
  boolean hasUnsavedDataRecords(); 
  
  void setRecorderSettings(RecorderSettings recorderSettings);

}
