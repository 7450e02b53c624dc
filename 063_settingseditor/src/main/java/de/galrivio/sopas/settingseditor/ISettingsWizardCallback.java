package de.galrivio.sopas.settingseditor;

/**
 * Used for support extensions to the settings wizard content.
 *
 */
public interface ISettingsWizardCallback
{
  String getLabel();

  /**
   * The callback may be null, because the plain create overloads pass null.
   */
  int getAdditionalTimeout();

  void setAdditionalTimeout(int timeout);
}
