package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.IConverter;
import de.galrivio.sopas.et.systemproperties.validator.IValidator;

/**
 * Number system property.
 */
public class NumberSystemProperty<T extends Number> extends SystemProperty<T> {

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param converter    The converter.
   *
   * @param validator    The validator for the stored value. To accept all values 'null' can be passed.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public NumberSystemProperty(final String propertyKey, final IConverter<T> converter, final IValidator<T> validator, final T defaultValue) {
    // This adds no behaviour. It only restricts T to Number subtypes, giving numeric properties a
    // common supertype.
    super(propertyKey, converter, validator, defaultValue);
  }
}
