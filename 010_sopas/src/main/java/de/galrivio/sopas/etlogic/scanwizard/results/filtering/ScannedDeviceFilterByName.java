/*
 * Text filter that passes a device when every space-separated word of the filter occurs, ignoring
 * case, in its label or its connection ID.
 */
package de.galrivio.sopas.etlogic.scanwizard.results.filtering;

import de.galrivio.sopas.etlogic.scanwizard.results.IScanResultsUpdater;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ScannedDeviceFilterByName extends ScannedDeviceFilter
{

	private final StringProperty m_filterProperty = new SimpleStringProperty(null);

	public ScannedDeviceFilterByName(IScanResultsUpdater updater)
	{
		super(updater);
		// Any change of the filter text asks the updater to refresh the results, so the list is
		// filtered again.
		m_filterProperty.addListener((observable, oldVal, newVal) ->
		{
			getRepositoryUpdater().updateScanResults();
		});
	}

	@Override
	public boolean accepts(IScannedDevice device)
	{
		if ((m_filterProperty.get() == null) || m_filterProperty.get().trim().isEmpty()) {
			return true;
		}
		boolean l_ret = true;
		// Example: " ab 12" gives tokens "ab" and "12"; label "Lab-1" with ID "COM12" passes, "ab"
		// being in the label and "12" in the ID.
		String[] l_tokens = m_filterProperty.get().trim().toLowerCase().split(" ");
		for (String l_token : l_tokens) {
			l_ret &= device.getLabel().toLowerCase().contains(l_token) || device.getConnectionId().getDisplayableValue().toLowerCase().contains(l_token);
		}
		return l_ret;
	}

	public StringProperty filterProperty()
	{
		return m_filterProperty;
	}

	public void setFilter(String filter)
	{
		m_filterProperty.set(filter);
	}

	public String getFilter()
	{
		return (m_filterProperty.get() == null) ? "" : m_filterProperty.get();
	}

}
