/*
 * Supplies the wizard class key DOWNLOAD_WIZARD_CLASS to the inherited firmware action behaviour.
 */
package de.galrivio.sopas.framework.frontend.actions;

public class DownloadFirmwareAction extends AbstractFirmwareAction
{
	private static final long serialVersionUID = 3544213616686108834L;

	@Override
	protected String getWizardClassName()
	{
		return "DOWNLOAD_WIZARD_CLASS";
	}

}
