/*
 * Keeps the device-compare log as an observable list, newest entries first, capped at a
 * configurable maximum. It also offers a filtered view that shows only entries whose type is in a
 * mutable set. log trims the oldest entries from the tail before it inserts a new batch at the
 * front, and lowering the cap trims the tail as well. The type set drives the view's predicate
 * through a binding, so editing the set refilters the view.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.etlogic.compare.LogEntry.Type;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.transformation.FilteredList;

public class DeviceCompareLogger implements IDeviceCompareLogger
{
  //================================================================================
  // Members
  //================================================================================

  public static final int MIN_LOGENTRIES = 10;

  private static final int DEFAULT_LOGENTRIES = 5000;

  private final ObservableList<LogEntry> m_logEntries;

  private final FilteredList<LogEntry> m_filteredLogEntries;

  private final IntegerProperty m_maxSupportedLogEntries;

  /**
   * Starts with every Type; an empty set hides all entries from the filtered view.
   */
  private final ObservableSet<Type> m_typesFilter;

  //================================================================================
  // Ctors
  //================================================================================

  public DeviceCompareLogger()
  {
    m_logEntries = FXCollections.observableList(new LinkedList<LogEntry>());
    m_filteredLogEntries = new FilteredList<>(m_logEntries);
    m_maxSupportedLogEntries = new SimpleIntegerProperty(DEFAULT_LOGENTRIES);
    // trim the log when the maximum is lowered
    m_maxSupportedLogEntries.addListener((obs, oldValue, newValue) -> {
      // The log is trimmed only when the cap is lowered below the current size. Removing from
      // index newValue to the end keeps the newValue newest entries: with 5000 entries and a new
      // cap of 100, indices 100 to 4999 go.
      if ((newValue.intValue() < oldValue.intValue()) && (newValue.intValue() < m_logEntries.size())) {
        Platform.runLater(() -> m_logEntries.remove(newValue.intValue(), m_logEntries.size()));
      }
    });
    m_typesFilter = FXCollections.observableSet(EnumSet.allOf(Type.class));
    // The binding lists m_typesFilter as its dependency, so every change to the set yields a new
    // predicate and makes the FilteredList evaluate all entries again.
    m_filteredLogEntries.predicateProperty().bind(Bindings.createObjectBinding(() -> child -> {
      if (!m_typesFilter.isEmpty() && m_typesFilter.contains(child.getType())) {
        return true;
      }
      return false;
    } , m_typesFilter));
  }

  //================================================================================
  // Methods
  //================================================================================

  @Override
  public void log(LogEntry entry)
  {
    log(Arrays.asList(entry));
  }

  @Override
  public void log(List<LogEntry> entries)
  {
    int l_expectedSize = m_logEntries.size() + entries.size();

    if (l_expectedSize > m_maxSupportedLogEntries.get()) {
      // l_from is the first tail index to drop. With cap 5000, 4990 entries and 20 new ones, the
      // expected size is 5010 and l_from = 4990 - 10 = 4980, so the 10 oldest entries go. When the
      // batch alone reaches the cap, l_from is zero or less and the whole log is cleared.
      int l_from = m_logEntries.size() - (l_expectedSize - m_maxSupportedLogEntries.get());

      if (l_from <= 0) {
        FXUtil.runLaterAndWait(this::clearLog);
      }
      else if (l_from < m_logEntries.size()) {
        FXUtil.runLaterAndWait(() -> m_logEntries.remove(l_from, m_logEntries.size()));
      }
    }

    // Inserting at index 0 keeps the newest entries first, which is why trimming removes from the
    // end.
    FXUtil.runLaterAndWait(() -> m_logEntries.addAll(0, entries));
  }

  @Override
  public ObservableList<LogEntry> getLogUnmodifiable()
  {
    return m_logEntries;
  }

  @Override
  public FilteredList<LogEntry> getFilteredLogUnmodifiable()
  {
    return m_filteredLogEntries;
  }

  @Override
  public void remove(List<LogEntry> entries)
  {
    m_logEntries.removeAll(entries);
  }

  @Override
  public void clearLog()
  {
    m_logEntries.clear();
  }

  @Override
  public void setMaxSupportedLogEntries(int max)
  {
    if (max < MIN_LOGENTRIES) {
      throw new IllegalArgumentException("Max must be at least " + MIN_LOGENTRIES);
    }
    m_maxSupportedLogEntries.set(max);
  }

  @Override
  public ObservableSet<Type> typesFilter()
  {
    return m_typesFilter;
  }

}
