package de.galrivio.sopas.settingseditor;

/**
 * Enum with the available ethernet protocols which will be supported by the {@link SettingsWizard} dialog.
 *
 */
public enum EthernetProtocol
{
  /**
   * Callers can narrow this set via SettingsWizardConfiguration; all three are allowed by default.
   */
  COLA,
  COLA2,
  HTTP;
}
