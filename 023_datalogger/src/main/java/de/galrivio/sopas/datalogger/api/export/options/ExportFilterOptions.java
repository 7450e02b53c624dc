package de.galrivio.sopas.datalogger.api.export.options;

import de.galrivio.sopas.datalogger.api.common.IRecording;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Filter options used to control an exporter run.
 * 
 * The filter options operate on {@link IRecording}
 * which in turn belongs to a logfile.
 * The TimeRange is used to load the logfile partially, possibly unbounded.
 * 
 */
public class ExportFilterOptions
{
	/**
	 * The selection is always a subset of the available items and keeps their order.
	 */
	private TimeRange m_exportTimeRange;
	private final Collection<ExportItem> m_availableItems;
	private Collection<ExportItem> m_selectedItems;

	/**
	 * Initializes instance with all available items selected and an unlimited time range.
	 * 
	 * @param availableItems constructs the available items; need not be empty.
	 */
	public ExportFilterOptions(Collection<ExportItem> availableItems)
	{
		// The collection is copied before wrapping, so later changes to the caller's collection do
		// not reach the available items. A null argument throws NullPointerException.
		m_availableItems = Collections.unmodifiableCollection(new ArrayList<ExportItem>(availableItems));
		// Starts with everything selected by sharing the same unmodifiable collection.
		m_selectedItems = m_availableItems;
		m_exportTimeRange = TimeRange.ALL;
	}
	
	/**
	 * Copy constructor
	 * @param other ExportFilterOptions the values will be copied from.
	 */
	public ExportFilterOptions(ExportFilterOptions other)
	{
		// Available items must be assigned first, because setSelectedItems filters against them.
		m_availableItems = other.getAvailableItems();
		setSelectedItems(other.getSelectedItems());
		setExportRange(other.getExportRange());
	}

	/**
	 * Sets exportInterval to a new value.
	 * @param exportTimeRange must be non-null.
	 */
	public void setExportRange(TimeRange exportTimeRange)
	{
		if (exportTimeRange == null)
		{
			throw new IllegalArgumentException("exportInterval is null");
		}
		m_exportTimeRange = exportTimeRange;
	}

	/**
	 * Inform user about the currently selected range.
	 * @return selected TimeRange
	 */
	public TimeRange getExportRange()
	{
		return m_exportTimeRange;
	}
	
	/**
	 * Inform user about the currently selected range.
	 * 
	 * @param recording for which the absolute range is returned at the current time.
	 * @return absolute TimeRange
	 */
	public TimeRange getAbsoluteExportedTimeRange(IRecording recording)
	{	
		TimeRange l_recordedTimeRange = new TimeRange(recording.getStartDate(), recording.getDuration());
		// Converts the relative export range into absolute time within the recording. Example: a
		// relative range of 1000 to 3000 and a recording starting at 10000 lasting 5000 give 11000
		// to 13000. ALL yields the whole recording.
		return l_recordedTimeRange.intersect(m_exportTimeRange.addOffset(l_recordedTimeRange.getStartDate()));
	}
	
	/**
	 * @return an unmodifiable copy of the initially available items, also unselected ones.
	 */
	public Collection<ExportItem> getAvailableItems()
	{
		return m_availableItems;
	}

	/**
	 * @return the selected items for export, as an unmodifiable collection
	 */
	public Collection<ExportItem> getSelectedItems()
	{
		return m_selectedItems;
	}

	/**
	 * Only items that are also available are kept.
	 * @param selectedItems are the ExportItems that are planned for export; must be non-null
	 */
	public void setSelectedItems(Collection<ExportItem> selectedItems)
	{
		if (selectedItems == null)
		{
			throw new IllegalArgumentException("selectedItems is null");
		}
		// Iterates over available items, so the result follows their order, not the argument's.
		// Duplicates in the argument add nothing. Membership uses ExportItem.equals (device and
		// parameter name).
		Collection<ExportItem> l_newSelection = new ArrayList<ExportItem>(m_availableItems);
		l_newSelection.retainAll(selectedItems);
		m_selectedItems = Collections.unmodifiableCollection(l_newSelection);
	}
	
	@Override
	public String toString()
	{
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[ExportFilterOptions"); //$NON-NLS-1$
		l_toString.append(" ExportInterval="); //$NON-NLS-1$
		l_toString.append(m_exportTimeRange.toString());
		l_toString.append(", SelectedItems={"); //$NON-NLS-1$
		for (ExportItem i : m_selectedItems)
		{
			// A separator is added only when something already follows the opening brace, which
			// skips it for the first item.
			if (l_toString.charAt(l_toString.length()-1) != '{')
			{
				l_toString.append(", "); //$NON-NLS-1$
			}
			l_toString.append(i.toString());
		}
		l_toString.append("}"); //$NON-NLS-1$
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}
}
