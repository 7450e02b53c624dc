package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.BooleanConverter;
import de.galrivio.sopas.et.systemproperties.converter.IConverter;

/**
 * Boolean system property.
 */
class BooleanSystemProperty extends SystemProperty<Boolean> {

  /**
   * The converter is static, so every BooleanSystemProperty shares one instance. No validator is
   * passed.
   */
  private static final IConverter<Boolean> CONVERTER = new BooleanConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public BooleanSystemProperty(final String propertyKey, final Boolean defaultValue) {
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
