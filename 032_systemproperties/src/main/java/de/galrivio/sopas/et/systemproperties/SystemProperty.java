package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.IConverter;
import de.galrivio.sopas.et.systemproperties.validator.IValidator;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for all system properties used in SOPAS ET.
 */
public class SystemProperty<T> {

  /** The logging instance. */
  private static final Logger LOG = Logger.getLogger(SystemProperty.class.getName());

  private final String m_key;

  private final T m_defaultValue;

  private final IConverter<T> m_propertyConverter;

  private final IValidator<T> m_propertyValidator;

  /**
   * Every getValueOrDefault call overwrites this field, including calls made through getValue and
   * getValueAsOptional. It reflects only the most recent read.
   */
  private Exception m_conversionError = null;

  /**
   * Constructor.
   *
   * @param propertyKey The property key.
   *
   * @param converter   The converter.
   */
  public SystemProperty(final String propertyKey, final IConverter<T> converter) {
    // With no default, getValue returns null when the key is unset or conversion fails.
    this(propertyKey, converter, null, null);
  }

  /**
   * Constructor.
   *
   * @param propertyKey The property key.
   *
   * @param converter   The converter.
   *
   * @param validator   The validator for the stored value. To accept all values 'null' can be passed.
   */
  public SystemProperty(final String propertyKey, final IConverter<T> converter, final IValidator<T> validator) {
    this(propertyKey, converter, validator, null);
  }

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
  public SystemProperty(final String propertyKey, final IConverter<T> converter, final IValidator<T> validator, final T defaultValue) {
    this.m_key = Objects.requireNonNull(propertyKey, "propertyKey is null");
    this.m_propertyConverter = Objects.requireNonNull(converter, "converter is null");
    // A null validator becomes a no-op, so getValueOrDefault can call validate without a null
    // check.
    this.m_propertyValidator = Optional.ofNullable(validator).orElse(value -> {/* ignore and do not validate */});
    this.m_defaultValue = defaultValue;
  }

  /**
   * Get the key of this property.
   *
   * @return The key.
   */
  public String getKey() {
    return this.m_key;
  }

  /**
   * Clear the value of this property.
   */
  public void clear() {
    // This removes the JVM-wide system property, which affects every SystemProperty instance using
    // the same key.
    System.clearProperty(this.m_key);
  }

  /**
   * Set the value of this property.
   *
   * @param value The value to set.
   */
  public void setValue(final T value) {
    if (value == null) {
      clear();
    } else {
      // If the converter throws or returns null, value.toString() is stored instead.
      setValueAsString(Optional.ofNullable(convertValueToString(value)).orElse(value.toString()));
    }
  }

  private String convertValueToString(final T value) {
    /* -------------------------- convert to string --------------------- */
    try {
      return this.m_propertyConverter.toString(value);
    } catch (final Exception e) {
      LOG.log(Level.WARNING, new StringBuilder().append("Failed to convert value to string: ").append(e.getMessage()).toString());
      LOG.log(Level.FINEST, "Failed to convert value to string.", e);
      return null;
    }

  }

  /**
   * Set the value of this property as string representation.
   *
   * @param value The string representation to set.
   */
  public void setValueAsString(final String value) {
    if (value == null) {
      clear();
    } else {
      System.setProperty(this.m_key, value);
    }
  }

  /**
   * Get the value of this property as Optional.
   *
   * @return The Optional with the value if present.
   */
  public Optional<T> getValueAsOptional() {
    // Passing null skips this property's own default. The Optional is empty when the key is unset
    // or conversion or validation fails.
    return Optional.ofNullable(getValueOrDefault(null));
  }

  /**
   * Get the value of this property. Returns the default value if the value is non present.
   *
   * @return The value.
   */
  public T getValue() {
    return getValueOrDefault(this.m_defaultValue);
  }

  /**
   * Get the Optional value of this property. If no value is stored the default value
   * of this property is used, and if that is not set either the given value.
   *
   * @param defaultValue The default value for the case that neither a value nor a default value is stored.
   *
   * @return The Optional with the value.
   */
  public Optional<T> getValue(final T defaultValue) {
    // Precedence is the stored value, then this property's default, then the argument. A stored
    // value that fails conversion counts as absent.
    return Optional.ofNullable(getValueAsOptional().orElse(getDefaultValue().orElse(defaultValue)));
  }

  /**
   * Get the value of this property. Returns the given default value if the value is non present.
   *
   * @param defaultValue The default value to return if the stored value is non present.
   *
   * @return The value.
   */
  public T getValueOrDefault(final T defaultValue) {
    /* -------------------------- default value ------------------------- */
    T l_value = null;

    /* reset conversion error */
    this.m_conversionError = null;

    final String l_rawValue = System.getProperty(this.m_key);
    if (l_rawValue != null) {

      /* ---------------------------- convert ----------------------------- */
      try {
        // A converter returning null is treated like an unset key, and the fallback is returned.
        l_value = this.m_propertyConverter.fromString(l_rawValue);

        /* ---------------------------- validate ---------------------------- */
        if (l_value != null) {
          // A validator exception is caught below like a conversion failure: it is logged,
          // recorded and replaced by the fallback.
          this.m_propertyValidator.validate(l_value);
        }

      } catch (final Exception e) {
        LOG.log(Level.WARNING, new StringBuilder().append("Failed to convert value '").append(l_rawValue).append("' for property: ").append(this.m_key).append(": ")
            .append(e.getMessage()).append(". Using default value.").toString());
        LOG.log(Level.FINE, new StringBuilder().append("Failed to convert property ").append(this.m_key).toString(), e);
        // The error is kept for getConversionError. The value is discarded so the fallback below
        // applies.
        this.m_conversionError = e;
        l_value = null;
      }
    }

    /* ----------------------------- return ------------------------------ */
    /* use default value if no value is set without error */
    return Optional.ofNullable(l_value).orElse(defaultValue);
  }

  /**
   * Determines if this property is present or not.
   *
   * @return {@code true} if a value is present, otherwise {@code false}.
   */
  public boolean isPresent() {
    // This checks only that the key is set. A value that fails conversion or validation still
    // counts as present.
    final String l_rawValue = System.getProperty(this.m_key);
    if (l_rawValue != null) {
      return true;
    }
    return false;
  }

  /**
   * Get the default value.
   *
   * @return The Optional with the default value. If the default value is not set an empty Optional is given back.
   */
  public Optional<T> getDefaultValue() {
    return Optional.ofNullable(this.m_defaultValue);
  }

  /**
   * Returns the occurred conversion error without converting the string representation again.
   *
   * @return The occurred conversion error of the last call of {@code getValueOrDefault()} method.
   */
  public Optional<Exception> getConversionError() {
    return Optional.ofNullable(this.m_conversionError);
  }

  @Override
  public String toString() {
    return new StringBuilder().append("SystemProperty [key=").append(this.m_key).append("]").toString();
  }

}
