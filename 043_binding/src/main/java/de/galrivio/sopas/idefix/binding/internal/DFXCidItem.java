package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * Base for cid items. The name is read-only from outside. The type checks inspect the class of a
 * newly created default value.
 */
abstract class DFXCidItem implements IDFXCidItem {

  private static final Logger LOG = Logger.getLogger(DFXCidItem.class.getName());

  private final ReadOnlyStringWrapper m_nameProperty = new ReadOnlyStringWrapper(null);

  @Override
  public final ReadOnlyStringProperty nameProperty() {
    return m_nameProperty.getReadOnlyProperty();
  }

  @Override
  public final String getName() {
    return m_nameProperty.get();
  }

  protected final void setName(String name) {
    m_nameProperty.set(name);
  }

  /**
   * Determine data type of item, or given sub node of item.
   *
   * @param memberPath optional sub path (may be empty)
   * @return node class
   * @throws DAException if the sub path is invalid
   */
  private Class<?> getDataType(final String... memberPath) throws DAException {
    // The type comes from a freshly created default value, not the live one. A null or empty path
    // inspects the item itself.
    IDANode l_defaultValue = createDefaultValue();
    if (memberPath != null && memberPath.length > 0) {
      l_defaultValue = l_defaultValue.getChild(memberPath);
    }
    return l_defaultValue.getValue().getClass();
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is of boolean type
   */
  @Override
  public final boolean isBooleanType(final String... memberPath) {
    // Every type check logs a DAException and answers false, so an invalid path looks the same as
    // a type that does not match.
    try {
      return Boolean.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is of number type.
   */
  @Override
  public final boolean isNumberType(final String... memberPath) {
    try {
      // Number covers Integer, Long, Float, Double and BigInteger alike, so this is true whenever
      // any narrower numeric check is true.
      return Number.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is of integer type
   */
  @Override
  public final boolean isIntegerType(final String... memberPath) {
    try {
      final Class<?> l_dataType = getDataType(memberPath);
      // Only Integer, Short and Byte count here. Long and BigInteger have their own checks and
      // give false.
      if (Integer.class.isAssignableFrom(l_dataType) || Short.class.isAssignableFrom(l_dataType) || Byte.class.isAssignableFrom(l_dataType)) {
        return true;
      }
      return false;
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is of long type
   */
  @Override
  public final boolean isLongType(final String... memberPath) {
    try {
      return Long.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is float type
   */
  @Override
  public final boolean isFloatType(final String... memberPath) {
    try {
      return Float.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is double type
   */
  @Override
  public final boolean isDoubleType(final String... memberPath) {
    try {
      return Double.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is big integer type
   */
  @Override
  public final boolean isBigIntegerType(final String... memberPath) {
    try {
      return BigInteger.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is enumerated type
   */
  @Override
  public final boolean isEnumType(final String... memberPath) {
    try {
      // Enumerated items are those whose default value is an IDAChoice.
      return IDAChoice.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }

  /**
   * @param memberPath optional sub path (may be empty)
   * @return true if item is string type
   */
  @Override
  public final boolean isStringType(final String... memberPath) {
    try {
      return String.class.isAssignableFrom(getDataType(memberPath));
    } catch (DAException e) {
      LOG.log(Level.SEVERE, e.getMessage(), e);
      return false;
    }
  }
}
