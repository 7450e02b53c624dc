package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.IConverter;
import de.galrivio.sopas.et.systemproperties.converter.IntegerConverter;
import de.galrivio.sopas.et.systemproperties.validator.IValidator;

/**
 * Integer system property.
 */
public class IntegerSystemProperty extends NumberSystemProperty<Integer> {

  private static final IConverter<Integer> CONVERTER = new IntegerConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public IntegerSystemProperty(final String propertyKey, final Integer defaultValue) {
    // SystemProperty replaces a null validator with an accept-all one, so this constructor never
    // rejects a converted value.
    this(propertyKey, defaultValue, null);
  }

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   *
   * @param validator    The validator for the stored value.
   */
  public IntegerSystemProperty(final String propertyKey, final Integer defaultValue, final IValidator<Integer> validator) {
    // The validator sees only non-null converted values. If it throws, getValue returns the
    // default instead.
    super(propertyKey, CONVERTER, validator, defaultValue);
  }
}
