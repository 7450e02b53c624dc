/*
 * Exposes one device parameter as a string-valued channel entity. The first getValue or setValue
 * call lazily builds a ResourcelessStringParamHelper. Its unit and number format are chosen from
 * the parameter's TypeCode property. Reads convert the current raw parameter value to text through
 * a small cache. Writes go through setStringValue. The constructor refuses factory utilities
 * without a parameter writer, and write and construction failures are reported to the message
 * processor through Util.notifyChannelException before being thrown.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.framework.core.paramhelper.IStringParameterHelper;
import de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a device parameter for which the methods getValue() and setValue()
 * do use string values instead of data objects of any kind.
 */
public final class StringParamEntity extends DeviceParamValueEntity {
  
  /**
   * String helper that memoizes value-to-text conversion per raw parameter value and uses the
   * integer format as its default number format.
   */
  private static final class ResourcelessStringParamHelper extends StringParameterHelper {
    
    /*
     * Caches the string representations of parameter values. A value whose conversion
     * fails is cached as null.
     */
    private static final int CACHESIZE = 10; //Arbitrary small positive constant
    
    /**
     * Entries are typed loosely but only ever hold Strings or null, which is why getStringValue
     * casts the looked-up entry.
     */
    private final Cache<Object, ?> m_stringValueCache = 
      new Cache<Object, Object>( CACHESIZE, new LifecycleStrategyAdapter<Object, Object>() {

      public Object createEntry( Object key ) {

        String l_stringValue = null;
        try {
          // The qualified this is needed because this runs inside the anonymous lifecycle adapter,
          // while convertValueToString belongs to the enclosing helper.
          l_stringValue = ResourcelessStringParamHelper.this.convertValueToString( key );
        } catch(TypeCheckException e) {
          //l_stringValue is null already
        }

        return l_stringValue;
      }
    });
    
    /**
     * unit and format may both be null; initParameterHelper passes nulls for non-scalar
     * parameters.
     */
    ResourcelessStringParamHelper( IParameterWriter parameterWriter, 
                                   IDeviceObject device,
                                   IDeviceParameter parameter, 
                                   String location, 
                                   IUnit unit,
                                   NumberFormat format) {
      super(parameterWriter, device, parameter, location, unit, format);
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper#getStringValue()
     */
    @Override
    public String getStringValue() throws TypeCheckException {
      
      // The current raw value is the cache key, so equal values share one converted string and a
      // changed value gets its own entry.
      Object l_paramValue = getParameterValue();
      String l_ret;
      
      try {
        l_ret = (String)m_stringValueCache.get( l_paramValue );
      } catch (LifecycleException e) {
        // getStringValue may only declare TypeCheckException, so a cache lifecycle failure is
        // rethrown unchecked.
        throw new RuntimeException(e);
      }
      
      // A null entry marks a failed conversion; rethrowing TypeCheckException here gives callers
      // the same failure as a direct conversion, and getValue wraps it in DeviceAccessException.
      if(l_ret == null) {
        throw new TypeCheckException();
      }
      
      return l_ret;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper#getDefaultNumberFormat()
     */
    @Override
    protected NumberFormat getDefaultNumberFormat() {
      // Overrides the inherited default with the integer format defined below.
      return NUMBERFORMAT_INT;
    }
  }

  private static final Logger LOG =
      Logger.getLogger(StringParamEntity.class.getName());

  static final DecimalFormat NUMBERFORMAT_INT;
  static final DecimalFormat NUMBERFORMAT_FLOAT;
  static final DecimalFormat NUMBERFORMAT_DOUBLE;
  
  static {
    // English symbols make the decimal separator '.' whatever the default locale is, and disabled
    // grouping keeps 12345 as "12345" rather than "12,345".
    final DecimalFormatSymbols l_decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    
    NUMBERFORMAT_INT = new DecimalFormat("#", l_decimalFormatSymbols); //$NON-NLS-1$
    NUMBERFORMAT_INT.setGroupingUsed(false);
    
    // Scientific format with at least one fraction digit and a two-digit exponent; for example,
    // 1234.5 formats as "1.2345E03". The double pattern below allows up to 12 fraction digits
    // instead of 6.
    NUMBERFORMAT_FLOAT = new DecimalFormat("0.0#####E00", l_decimalFormatSymbols); //$NON-NLS-1$
    NUMBERFORMAT_FLOAT.setGroupingUsed(false);
    
    NUMBERFORMAT_DOUBLE = new DecimalFormat("0.0###########E00", l_decimalFormatSymbols); //$NON-NLS-1$
    NUMBERFORMAT_DOUBLE.setGroupingUsed(false);
  }
  
  /**
   * Shared identity unit for scalar parameters, so numbers reach the formats unconverted; its
   * name, label and format accessors throw.
   */
  private static final IUnit CONSTANT_UNIT = new ConstantUnit();
  
  /**
   * Creates a new StringParamEntity.
   * 
   * @throws InitializationException if no parameter writer is available in factoryUtilities
   */
  StringParamEntity(String key, IDeviceObject device, IDeviceParameter param, String location, 
      Map<?, ?> factoryUtilities)
      throws InitializationException {
    super(key, device, param, location, factoryUtilities);
    
    // The constructor returns normally only when the map exists and holds a writer. Otherwise the
    // error is sent to the message processor, if the map has one, and then thrown, after the
    // superclass constructor has already run.
    if(factoryUtilities != null && factoryUtilities.get(Util.UTIL_PARAMETER_WRITER) != null) {
      return;
    }
    
    final InitializationException l_initializationException = new InitializationException(
        "Argument may not be null"); //$NON-NLS-1$
    Util.notifyChannelException(l_initializationException, factoryUtilities);
    throw l_initializationException;
  }

  @Override
  public void setValue(String value, String source) throws ChannelException {

    // The helper is created on the first read or write, not in the constructor.
    if (m_parameterHelper == null) {
      initParameterHelper();
    }

    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "StringParamEntity.setValue(\"{0}\") [source={1}]", new Object[] //$NON-NLS-1$
              {value, source});
    }

    final boolean l_success;
    try {
      // A false result becomes a DeviceAccessException after notification, whereas a
      // ParseException from unparsable text is wrapped without notifying the message processor.
      l_success = ((IStringParameterHelper)m_parameterHelper).setStringValue(value);
      if (!l_success) {
        final ChannelException l_channelException =
            new DeviceAccessException("Error when writing value to DeviceParameter");
        Util.notifyChannelException(l_channelException, m_factoryUtilities);
        throw l_channelException;

      }
    } catch (ParseException e) {
      throw new DeviceAccessException(e);
    }
  }

  @Override
  public String getValue() throws ChannelException {
    if (m_parameterHelper == null) {
      initParameterHelper();
    }
    try {
      return ((IStringParameterHelper)m_parameterHelper).getStringValue();
    } catch (TypeCheckException e) {
      throw new DeviceAccessException(e);
    }
  }
  
  private static NumberFormat chooseNumberFormat(int typeCode) {
    
    // 10: float, 11: double, everything else is formatted as integer
    if(typeCode == 10) {
      return NUMBERFORMAT_FLOAT;
    } else if(typeCode == 11) {
      return NUMBERFORMAT_DOUBLE;
    } 
    return NUMBERFORMAT_INT;
  }
  
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.frontend.channel.DeviceParamValueEntity#initParameterHelper()
   */
  @Override
  protected void initParameterHelper() {
    // The cast and unboxing require the TypeCode property at this location to be a non-null
    // Integer.
    final int l_typeCode = ((Integer)m_param.getProperty(m_location, 
                                                         "TypeCode"));
    
    if(!TypeCode.isScalar(l_typeCode)) {
      // Non-scalar parameters get no unit and no format, and boolean values are mapped by the
      // resourceless boolean mapper.
      m_parameterHelper = new ResourcelessStringParamHelper(
          (IParameterWriter)m_factoryUtilities.get(Util.UTIL_PARAMETER_WRITER),
          m_device, 
          m_param, 
          m_location, 
          null,
          null);
      
      ((StringParameterHelper)m_parameterHelper).setBooleanMapper(
          ResourcelessBooleanMapper.getInstance());
    } else {
     
      // Scalar parameters get the identity unit and the format chosen for their type code, for
      // example NUMBERFORMAT_DOUBLE for code 11.
      m_parameterHelper = new ResourcelessStringParamHelper(
        (IParameterWriter)m_factoryUtilities.get(Util.UTIL_PARAMETER_WRITER),
          m_device, 
          m_param, 
          m_location, 
          CONSTANT_UNIT,
          chooseNumberFormat(l_typeCode));
    }
  }
  
  /**
   * Is a IUnit implementation for which toBaseUnit(x) and fromBaseUnit(x) do
   * simply return their arguments (x).
   */
  private static final class ConstantUnit implements IUnit {

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.IUnit#getName()
     */
    public String getName() {
      throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.IUnit#getLabel()
     */
    public String getLabel() {
      throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.IUnit#getNumberFormat()
     */
    public NumberFormat getNumberFormat() {
      throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.IUnit#fromBaseUnit(java.lang.Number)
     */
    public Number fromBaseUnit(Number baseUnitValue) {
      // Identity conversion: the value in base units is returned unchanged, and toBaseUnit below
      // does the same in the other direction.
      return baseUnitValue;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.IUnit#toBaseUnit(java.lang.Number)
     */
    public Number toBaseUnit(Number unitValue) {
      return unitValue;
    }
    
  }
}
