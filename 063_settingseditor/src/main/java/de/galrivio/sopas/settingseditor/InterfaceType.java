package de.galrivio.sopas.settingseditor;

/**
 * Enum with all available interfaces which will be supported by the {@link SettingsWizard} dialog.
 *
 */
public enum InterfaceType
{
  /**
   * If TCP is left out of the restriction, the protocol set may be empty.
   */
  TCP,
  SERIAL,
  IOLINK,
  USB;
}
