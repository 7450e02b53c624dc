/*
 * Contract for the compare log: adding single entries or batches, removing or clearing them,
 * capping their number, and reading the full list or the type-filtered one.
 */
package de.galrivio.sopas.etlogic.compare;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.transformation.FilteredList;

public interface IDeviceCompareLogger
{

  void log(LogEntry entry);

  void log(List<LogEntry> entries);

  ObservableList<LogEntry> getLogUnmodifiable();

  FilteredList<LogEntry> getFilteredLogUnmodifiable();

  void remove(List<LogEntry> entries);

  void clearLog();

  void setMaxSupportedLogEntries(int max);

  ObservableSet<LogEntry.Type> typesFilter();

}
