package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.LogLevelConverter;

import java.util.logging.Level;

/**
 * Log level system property.
 */
class LogLevelSystemProperty extends SystemProperty<Level> {

  private static final LogLevelConverter CONVERTER = new LogLevelConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public LogLevelSystemProperty(final String propertyKey, final Level defaultValue) {
    // No validator is passed, so any level the converter produces is accepted. A conversion
    // failure falls back to defaultValue.
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
