package de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces;

import de.galrivio.sopas.device.api.IDADevice;

import java.util.Collection;

/**
 * Some internal helper methods in public flavour.
 *
 */
public interface IMDWizardHelper
{
	/**
	 * Starts a new wizard run with the given device list.
	 * @param f_wizdevices list of already started devices.
	 */
	public void startWizard(final Collection<IDADevice> f_wizdevices);

	/**
	 * Finish with a successful result.
	 */
	public void finishWizard();
	
	/**
	 * Finish with a cancel result.
	 */
	public void cancelWizard();

}
