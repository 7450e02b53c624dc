/*
 * Filters a project's selected devices down to those whose device window is open, re-filtering
 * whenever a selected device's window-open property changes.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.Observable;

class OpenedSelectedDevicesBinding extends SelectedDevicesFilterBinding
{

	OpenedSelectedDevicesBinding(Project project)
	{
		super(project);
	}

	@Override
	protected boolean accept(final IETDevice device)
	{
		return device.isDeviceWindowOpen();
	}

	@Override
	protected void bind(final IETDevice device)
	{
		// The array selects the inherited ListBinding overload, which makes the property a
		// dependency of this binding.
		this.bind(new Observable[]{ device.deviceWindowOpenProperty() });
	}

	@Override
	protected void unbind(final IETDevice device)
	{
		this.unbind(new Observable[]{ device.deviceWindowOpenProperty() });
	}
}
