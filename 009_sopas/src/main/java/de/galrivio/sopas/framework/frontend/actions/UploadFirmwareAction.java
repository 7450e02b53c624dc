/*
 * Firmware upload action whose only job is naming the wizard class key for its base class.
 */
package de.galrivio.sopas.framework.frontend.actions;

public class UploadFirmwareAction extends AbstractFirmwareAction
{
  private static final long serialVersionUID = 4842586884997307315L;

  @Override
  protected String getWizardClassName()
  {
    return "UPLOAD_WIZARD_CLASS";
  }
}
