package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;

import java.text.NumberFormat;

/**
 * Provides information about a certain parameter.
 * Needed by GUI classes for making assumptions on behaviour of the parameter in which they are interested.
 * 
 * 
 */
public interface IParameterInfo {
  
  /**
   * Getter.
   * @return The instance of the device on which we work.
   */
  IDeviceObject getDevice();
  
  /**
   * Getter for the location. 
   * @return "" for the global parameters, "1", "2", etc. for the several local versions of each parameter.
   */
  String getLocation();
  
  /**
   * Getter.
   * @return The underlying parameter.
   */
  IDeviceParameter getParameter();
  
  /**
   * Gets the unit of the parameter, if there is one and if supported.
   * @return The unit of the underlying parameter, if supported. <code>null</code> if not.
   */
  IUnit getUnit();
  
  /**
   * Gets the number format of the parameter, if there is one and if supported.
   * @return The number format of the underlying parameter, if supported. <code>null</code> if not.
   */
  NumberFormat getNumberFormat();
  
  /**
   * Gets the Type Code of the parameter from the device.
   * @return The TypeCode, or <code>-1</code> if not set.
   */
  int getTypeCode();
  
  /**
   * Gets the default value of the parameter from the device.
   * @return The default value, or <code>null</code> if not set.
   */
  Object getDefaultValue();
  
  /**
   * Gets the minimum value of a parameter.
   * @return An object representing the minimum value. <code>null</code> if the parameter has no defined bounds.
   */
  Object getMinValue();
  
  /**
   * Gets the maximum value of a parameter.
   * @return An object representing the maximum value. <code>null</code> if the parameter has no defined bounds.
   */
  Object getMaxValue();
  
  /**
   * Gets the labels of parameter's possible values. Only possible with choice types;
   * with other types, the return value is <code>null</code>.
   * @return An array containing the labels that were extracted from the
   * XML parameter description. <code>null</code> in the case of non-choice
   * types.
   */
  String[] getLabels();
  
  /**
   * Checks if this parameter is an array.
   * @return <code>true</code>, if it actually is an array.
   */
  boolean isArray();
  
  /**
   * Gets the maximum array length, only if it is an array. If the parameter is a not an array type,
   * the function returns <code>-1</code>.
   * @return The maximum array length for variable arrays, -1 otherwise.
   */
  int getMaxLength();
  
  /**
   * Checks if this array has a fixed number of entries. If the parameter is a not an array type, the
   * function returns <code>false</code>.
   * @return <code>true</code> for fixed-length, <code>false</code> for variable length (or a non-array type).
   */
  boolean isFixed();
  
  /**
   * Checks if this parameter is a struct.
   * @return <code>true</code> if the parameter is a struct, <code>false</code> if not.
   */
  boolean isStruct();
  
  /**
   * Checks the names of the elements of a struct. If the parameter is a not a struct,
   * the function returns <code>null</code>.
   * @return The names of the elements of a struct, or null in the case of non-struct parameters.
   */
  String[] getElementNames();
  
  /**
   * Checks if this parameter is an XByte (a sub-byte of fixed size).
   * @return <code>true</code> if the parameter is an XByte, <code>false</code> if not.
   */
  boolean isXByte();
  
  /**
   * Checks the number of bits that are displayed for an XByte.
   * If the parameter is not an XByte, the method returns <code>-1</code>.
   * @return The width (in bits), or <code>-1</code> in the case of non-XByte parameters.
   */
  int getWidth();
  
  /**
   * Checks the position of an XByte.
   * If the parameter is not an XByte, the method returns <code>-1</code>.
   * @return The position, or <code>-1</code> in the case of non-XByte parameters.
   */
  int getPos();
  
  
}
