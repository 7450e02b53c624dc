package de.galrivio.sopas.datalogger.frontend.components;

/**
 * Selects the dialog title, the offered filters and the dialog type of LogFileChooser.
 */
public enum FileChooserKind {
  /**
   * Used when picking a location where the log file can be recorded.
   */
  PickRecordTarget,

  /**
   * Used when the log file already exists and its contents need to
   * be exported to a different format.
   */
  PickExportTarget,
}
