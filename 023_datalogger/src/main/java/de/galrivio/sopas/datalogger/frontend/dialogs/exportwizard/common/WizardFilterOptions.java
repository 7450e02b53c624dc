/*
 * Holds the time-range and item filters picked in the export wizard and writes them into an
 * ExportFilterOptions. A new model starts with neither filter switched on: the export range spans
 * from 0 to the recorded range's duration, and the selection is every available item. The setters
 * only change state. copyTo then decides for each filter whether the user's choice applies or
 * whether it falls back to exporting everything.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common;

import de.galrivio.sopas.datalogger.api.export.options.ExportFilterOptions;
import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * An editable model that represents the filters selected in the wizard.
 */
public class WizardFilterOptions {
  private final Collection<ExportItem> m_availableItems;

  private final TimeRange m_recordedRange;

  private boolean m_rangeSelected;
  private TimeRange m_exportRange;

  private boolean m_itemsSelected;
  private Collection<ExportItem> m_selectedItems;

  public WizardFilterOptions(final TimeRange recordedRange,
                             final Collection<ExportItem> availableItems) {

    m_recordedRange = recordedRange;

    m_rangeSelected = false;
    m_exportRange = new TimeRange(0L, recordedRange.getDuration());

    // Copying before wrapping means later changes to the caller's collection do not show up here,
    // and this model cannot change the list either.
    m_availableItems = Collections.unmodifiableCollection(new ArrayList<ExportItem>(availableItems));

    m_itemsSelected = false;
    // At the start the selection is the same unmodifiable collection as the available items.
    m_selectedItems = m_availableItems;
  }

  public boolean isRangeSelected() {
    return m_rangeSelected;
  }

  public void setRangeSelected(boolean rangeSelected) {
    m_rangeSelected = rangeSelected;
  }

  public TimeRange getRecordedRange() {
    return m_recordedRange;
  }

  public TimeRange getExportRange() {
    return m_exportRange;
  }

  public void setExportRange(final TimeRange exportRange) {
    m_exportRange = exportRange;
  }

  public boolean getItemsSelected() {
    return m_itemsSelected;
  }

  public void setItemsSelected(boolean itemsSelected) {
    m_itemsSelected = itemsSelected;
  }

  public Collection<ExportItem> getAvailableWorkItems() {
    return m_availableItems;
  }

  public Collection<ExportItem> getSelectedWorkItems() {
    return m_selectedItems;
  }

  public void setSelectedWorkItems(final Collection<ExportItem> selectedItems) {
    // Starting from the available items and keeping those in the argument drops unknown items and
    // keeps the available order. For example, available A,B,C with argument C,X,A gives A,C.
    Collection<ExportItem> l_newSelectedItems = new ArrayList<ExportItem>(m_availableItems);
    l_newSelectedItems.retainAll(selectedItems);
    m_selectedItems = Collections.unmodifiableCollection(l_newSelectedItems);
  }

  public void copyTo(final ExportFilterOptions filterOptions) {
    // If the range is switched off or empty, TimeRange.ALL is used, so an empty range never cuts
    // the export down to nothing.
    if (m_rangeSelected && !m_exportRange.isRangeEmpty()) {
      filterOptions.setExportRange(m_exportRange);
    } else {
      filterOptions.setExportRange(TimeRange.ALL);
    }

    // An empty or switched-off selection exports the target's own available items, not this
    // model's copy.
    if (m_itemsSelected && !m_selectedItems.isEmpty()) {
      filterOptions.setSelectedItems(m_selectedItems);
    } else {
      filterOptions.setSelectedItems(filterOptions.getAvailableItems());
    }
  }

}
