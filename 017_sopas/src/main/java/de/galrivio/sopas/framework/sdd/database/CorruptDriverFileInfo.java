/*
 * Records a driver file that could not be used, keeping the file with an empty list and a message
 * supplied by its creator.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.util.Collections;

//Dummy used as an invalid file.

final class CorruptDriverFileInfo extends DriverFileInfo {

  private String m_message;

  CorruptDriverFileInfo(File driverFile, String message) {
    super(driverFile, Collections.emptyList());
    this.m_message = message;
  }

  public String getMessage() {
    return m_message;
  }
}
