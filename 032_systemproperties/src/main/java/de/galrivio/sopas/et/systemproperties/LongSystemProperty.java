package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.LongConverter;

/**
 * Long system property.
 */
public class LongSystemProperty extends NumberSystemProperty<Long> {

  private static final LongConverter CONVERTER = new LongConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public LongSystemProperty(final String propertyKey, final Long defaultValue) {
    // Unlike IntegerSystemProperty, this class takes no validator, so every converted value is
    // accepted.
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
