package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.BooleanTrueConverter;
import de.galrivio.sopas.et.systemproperties.converter.IConverter;

/**
 * Boolean true system property.
 */
class BooleanTrueSystemProperty extends SystemProperty<Boolean> {

  /**
   * This class differs from BooleanSystemProperty only in its converter. How a raw string is
   * parsed is decided by BooleanTrueConverter.
   */
  private static final IConverter<Boolean> CONVERTER = new BooleanTrueConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public BooleanTrueSystemProperty(final String propertyKey, final Boolean defaultValue) {
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
