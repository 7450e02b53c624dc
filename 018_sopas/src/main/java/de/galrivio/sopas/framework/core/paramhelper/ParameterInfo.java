package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;

import java.text.NumberFormat;

/**
 * See IParameterInfo.
 * 
 * 
 */
public class ParameterInfo implements IParameterInfo {
  
  /** The device to work on. */
  protected final IDeviceObject m_device;
  /** The parameter to work on. */
  protected final IDeviceParameter m_parameter;
  /** The location suffix, <code>null</code> if not localized. */
  protected final String m_location;

  /**
   * Creates a ParameterInfo instance that gets the Parameter object itself.
   * @param p_device The instance of the device on which we work.
   * @param p_parameter Interface representing the parameter.
   * @param p_location  The location suffix, <code>null</code> if not localized.
   */
  public ParameterInfo(IDeviceObject p_device, IDeviceParameter p_parameter, String p_location) {
    m_device = p_device;
    m_parameter = p_parameter;
    m_location = p_location;
  }
  
  /**
   * Creates a ParameterInfo instance that gets the Parameter by looking up the device with its parameterName.
   * @param p_device The instance of the device on which we work.
   * @param p_parameterName The name of the parameter for which the Helper should do.
   * @param p_location  The location suffix, <code>null</code> if not localized.
   */
  public ParameterInfo(IDeviceObject p_device, String p_parameterName, String p_location) {
    m_device = p_device;
    // The device must not be null. The result of the lookup is stored as returned.
    m_parameter = p_device.getParameter(p_parameterName);
    m_location = p_location;
  }
  

  /** 
   * {@inheritDoc}
   * @see IParameterInfo#getDevice()
   */
  @Override
  public IDeviceObject getDevice() {
    return m_device;
  }
  
  
  /** 
   * {@inheritDoc}
   * @see IParameterInfo#getLocation()
   */
  @Override
  public String getLocation() {
    // Property lookups use "" for global parameters, so a null location is mapped to that.
    return m_location == null ? "" : m_location;
  }
  
  
  /**
   * Gets the IDeviceParameter interface representation of the parameter,
   * to communicate with it directly in order to get and set data, among others.
   * @return The interface representing the parameter.
   * @see IParameterInfo#getParameter()
   */
  @Override
  public IDeviceParameter getParameter() {
    return m_parameter;
  }
  
  private Object getProperty(String p_propertyKey) {
    return m_parameter.getProperty(getLocation(), p_propertyKey);
  }
  
  /**
   * A missing or non-Integer property gives the default. Example: no "TypeCode" gives -1 from
   * getTypeCode.
   */
  private int getIntProperty(String p_propertyKey, int p_defVal) {
    Object i = getProperty(p_propertyKey);
    if (i instanceof Integer) {
      return (Integer) i;
    } else
      return p_defVal;
  }
  
  /**
   * A missing or non-Boolean property gives the default, so the is-checks read false when the
   * property is absent.
   */
  private boolean getBooleanProperty(String p_propertyKey, boolean p_defVal) {
    Object l_prop = getProperty(p_propertyKey);
    if (l_prop instanceof Boolean) {
      return (Boolean) l_prop;
    }
    return p_defVal;
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getTypeCode()
   */
  @Override
  public int getTypeCode() {
    return getIntProperty("TypeCode", -1);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getDefaultValue()
   */
  @Override
  public Object getDefaultValue() {
    return getProperty("DefaultValue");
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getMinValue()
   */
  @Override
  public Object getMinValue() {
    return getProperty("ScalarType.MinValue");
  }
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getMaxValue()
   */
  @Override
  public Object getMaxValue() {
    return getProperty("ScalarType.MaxValue");
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getLabels()
   */
  @Override
  public String[] getLabels() {
    // A property present with another type throws ClassCastException; absent gives null.
    return (String[]) getProperty("EnumType.Items");
  }


  /**
   * {@inheritDoc}
   * @see IParameterInfo#isArray()
   */
  @Override
  public boolean isArray() {
    return getBooleanProperty("ArrayType.IsArray", false);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getMaxLength()
   */
  @Override
  public int getMaxLength() {
    return getIntProperty("ArrayType.MaxLength", -1);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#isFixed()
   */
  @Override
  public boolean isFixed() {
    return getBooleanProperty("ArrayType.FixedLength", false);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#isStruct()
   */
  @Override
  public boolean isStruct() {
    return getBooleanProperty("Struct.IsStruct", false);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getElementNames()
   */
  @Override
  public String[] getElementNames() {
    return (String[]) getProperty("Struct.Elements");
  }


  /**
   * {@inheritDoc}
   * @see IParameterInfo#isXByte()
   */
  @Override
  public boolean isXByte() {
    return getBooleanProperty("XByte.IsXByte", false);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getWidth()
   */
  @Override
  public int getWidth() {
    return getIntProperty("XByte.Width", -1);
  }
  
  
  /**
   * {@inheritDoc}
   * @see IParameterInfo#getPos()
   */
  @Override
  public int getPos() {
    return getIntProperty("XByte.Pos", -1);
  }


  /**
   * Gets the unit of the parameter, if there is one and if supported.
   * @return Always <code>null</code>; units are not supported here.
   */
  @Override
  public IUnit getUnit() {
    // Subclasses that support units or formats must override these.
    return null;
  }
 
  /**
   * Gets the number format of the parameter, if there is one and if supported.
   * @return Always <code>null</code>; number formats are not supported here.
   */
  @Override
  public NumberFormat getNumberFormat() {
    return null;
  }
  
 
}
