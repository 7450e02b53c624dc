/*
 * Models numeric types limited by a minimum and a maximum, with an optional unit selector that
 * converts between tool values and frontend values. The constructor converts min, max and default
 * for the property map and, by default, checks the limits and their order, failing with
 * IllegalArgumentException. The static factories fix a type code and a boxed number class for each
 * width, and the unsigned and real variants clamp the given limits. frontendToTool converts and
 * then checks the limits, while toolToFrontend only converts.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.logging.Level;

/**
 * Ein ScalarType ist ein Typ, der die Grundvoraussetzung für skalige Datentypen herstellt:
 *  * Minimal- und Maximumwert
 *  * UnitSelector
 *
 * Man kann im Konstruktor festlegen, ob Minimal- und Maximalwert geprüft werden sollen.
 */
public class ScalarType
	extends BasicType
{
	/**
	 * A null bound means that side is unbounded, because checkLimits skips it.
	 */
	private final Comparable<Object> m_minValue;
	private final Comparable<Object> m_maxValue;
	/**
	 * When this is null, toolToFrontend and frontendToTool pass values through unchanged.
	 */
	private UnitSelector m_unitSelector;

	/**
	 * Konstruktor mit Namen; Minimal- und Maximalwert werden geprüft.
	 * @param name Der Name des Typen
	 * @param typeCode Der "code" des Typen, z.B. BOOL
	 * @param unitSelector Der {@link UnitSelector}
	 * @param defaultValue Der default-Wert
	 * @param minValue Der Minimalwert
	 * @param maxValue Der Maximalwert
	 */
	protected ScalarType( String name, int typeCode, UnitSelector unitSelector, Comparable<?> defaultValue, Comparable<?> minValue, Comparable<?> maxValue )
	{
		this( name, typeCode, unitSelector, defaultValue, minValue, maxValue, true );
	}

	/**
	 * Konstruktor mit Namen
	 * @param name Der Name des Typen, für Bits z.B. Force
	 * @param typeCode Der "code" des Typen, z.B. BOOL
	 * @param unitSelector Der {@link UnitSelector}
	 * @param defaultValue Der default-Wert
	 * @param minValue Der Minimalwert
	 * @param maxValue Der Maximalwert
	 * @param checkDefaultValue Ob Minimal- und Maximalwert geprüft werden sollen
	 */
	protected ScalarType( String name, int typeCode, UnitSelector unitSelector, Comparable<?> defaultValue, Comparable<?> minValue, Comparable<?> maxValue, boolean checkDefaultValue )
	{
		super( name, typeCode, defaultValue );
		// The unchecked cast lets compareTo take any object, but comparing with a different boxed
		// class, such as a Short bound and an Integer value, throws ClassCastException.
		m_minValue = (Comparable<Object>)minValue;
		m_maxValue = (Comparable<Object>)maxValue;

		m_unitSelector = unitSelector;
		try
		{
			// The property holds the minimum in frontend units. If conversion fails, the raw tool
			// value is stored instead, so the key is always set.
			m_properties.put( "ScalarType.MinValue", toolToFrontend( minValue ) );
		}
		catch ( TypeCheckException e )
		{
			LOG.log( Level.SEVERE, "Conversion error when setting the minValue property!!", e );
			m_properties.put( "ScalarType.MinValue", minValue );
		}
		try
		{
			m_properties.put( "ScalarType.MaxValue", toolToFrontend( maxValue ) );
		}
		catch ( TypeCheckException e )
		{
			LOG.log( Level.SEVERE, "Conversion error when setting the maxValue property!!", e );
			m_properties.put( "ScalarType.MaxValue", maxValue );
		}
		try
		{
			// If the default fails to convert, the error is only logged and this constructor sets
			// no DefaultValue entry.
			m_properties.put( "DefaultValue", toolToFrontend( defaultValue ) );
		}
		catch ( TypeCheckException e )
		{
			LOG.log( Level.SEVERE, "Conversion error when setting the default property!!", e );
		}
		// The selector itself is stored, which may be null.
		m_properties.put( "ScalarType.Unit", unitSelector );

		// The flag gates the checks on min, max and their order, and the fields are already
		// assigned before these checks run.
		if ( checkDefaultValue )
		{
			// l_task records the current step, so the warning names the value that failed.
			String l_task = "default";
			try
			{
				l_task = "min";
				checkValue( minValue );
				l_task = "max";
				checkValue( maxValue );
				l_task = "min<max";
				// A raw compareTo, so the two bounds must be the same boxed class. For example
				// min=10 and max=5 give a positive result and fail.
				if ( ((Comparable)minValue ).compareTo( maxValue ) > 0 )
				{
					LOG.log( Level.SEVERE, "The minValue is larger than the maxValue !" );
					throw new IllegalArgumentException();
				}
			}
			catch ( TypeCheckException e )
			{
				// A failed value check is turned into IllegalArgumentException, with the failing
				// step in the log.
				LOG.log( Level.WARNING, "Illegal {0}-Value", l_task );
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Full signed byte range -128..127, stored as Byte.
	 */
	public final static ScalarType createSInt( UnitSelector unit, byte defVal )
	{
		return new ScalarType( null, 2, unit, new Byte( defVal ), new Byte( (byte)-128 ), new Byte( (byte)127 ) );
	}

	public final static ScalarType createSInt( String name, UnitSelector unit, byte defVal )
	{
		return new ScalarType( name, 2, unit, new Byte( defVal ), new Byte( (byte)-128 ), new Byte( (byte)127 ) );
	}

	/**
	 * Unnamed variant that delegates with a null name.
	 */
	public final static ScalarType createSInt( UnitSelector unit, byte defVal, byte minVal, byte maxVal )
	{
		return createSInt( null, unit, defVal, minVal, maxVal );
	}

	public final static ScalarType createSInt( String name, UnitSelector unit, byte defVal, byte minVal, byte maxVal )
	{
		return new ScalarType( name, 2, unit, new Byte( defVal ), new Byte( minVal ), new Byte( maxVal ) );
	}

	/**
	 * Full short range, stored as Short.
	 */
	public final static ScalarType createInt( UnitSelector unit, short defVal )
	{
		return new ScalarType( null, 3, unit, new Short( defVal ), new Short( (short)-32768 ), new Short( (short)32767 ) );
	}

	public final static ScalarType createInt( String name, UnitSelector unit, short defVal )
	{
		return new ScalarType( name, 3, unit, new Short( defVal ), new Short( (short)-32768 ), new Short( (short)32767 ) );
	}

	public final static ScalarType createInt( UnitSelector unit, short defVal, short minVal, short maxVal )
	{
		return new ScalarType( null, 3, unit, new Short( defVal ), new Short( minVal ), new Short( maxVal ) );
	}

	public final static ScalarType createInt( String name, UnitSelector unit, short defVal, short minVal, short maxVal )
	{
		return new ScalarType( name, 3, unit, new Short( defVal ), new Short( minVal ), new Short( maxVal ) );
	}

	/**
	 * Full int range, stored as Integer.
	 */
	public final static ScalarType createDInt( UnitSelector unit, int defVal )
	{
		return new ScalarType( null, 4, unit, new Integer( defVal ), new Integer( Integer.MIN_VALUE ), new Integer( Integer.MAX_VALUE ) );
	}

	public final static ScalarType createDInt( String name, UnitSelector unit, int defVal )
	{
		return new ScalarType( name, 4, unit, new Integer( defVal ), new Integer( Integer.MIN_VALUE ), new Integer( Integer.MAX_VALUE ) );
	}

	public final static ScalarType createDInt( UnitSelector unit, int defVal, int minVal, int maxVal )
	{
		return new ScalarType( null, 4, unit, new Integer( defVal ), new Integer( minVal ), new Integer( maxVal ) );
	}

	public final static ScalarType createDInt( String name, UnitSelector unit, int defVal, int minVal, int maxVal )
	{
		return new ScalarType( name, 4, unit, new Integer( defVal ), new Integer( minVal ), new Integer( maxVal ) );
	}


	/**
	 * Full long range, stored as Long.
	 */
	public final static ScalarType createLInt( UnitSelector unit, long defVal )
	{
		return new ScalarType( null, 5, unit, new Long( defVal ), new Long( Long.MIN_VALUE ), new Long( Long.MAX_VALUE ) );
	}

	public final static ScalarType createLInt( String name, UnitSelector unit, long defVal )
	{
		return new ScalarType( name, 5, unit, new Long( defVal ), new Long( Long.MIN_VALUE ), new Long( Long.MAX_VALUE ) );
	}

	public final static ScalarType createLInt( UnitSelector unit, long defVal, long minVal, long maxVal )
	{
		return new ScalarType( null, 5, unit, new Long( defVal ), new Long( minVal ), new Long( maxVal ) );
	}

	public final static ScalarType createLInt( String name, UnitSelector unit, long defVal, long minVal, long maxVal )
	{
		return new ScalarType( name, 5, unit, new Long( defVal ), new Long( minVal ), new Long( maxVal ) );
	}


	/**
	 * Stored as Short because 255 does not fit a signed byte.
	 */
	public final static ScalarType createUSInt( UnitSelector unit, short defVal )
	{
		return new ScalarType( null, 6, unit, new Short( defVal ), new Short( (short)0 ), new Short( (short)255 ) );
	}

	public final static ScalarType createUSInt( String name, UnitSelector unit, short defVal )
	{
		return new ScalarType( name, 6, unit, new Short( defVal ), new Short( (short)0 ), new Short( (short)255 ) );
	}

	public final static ScalarType createUSInt( UnitSelector unit, short defVal, short minVal, short maxVal )
	{
		// Only the limits are clamped into 0..255, and the default is passed as given. For example
		// min=-5 and max=300 become 0 and 255.
		minVal = (short) Math.max( minVal, 0 );
		maxVal = (short) Math.min( maxVal, 255 );
		return new ScalarType( null, 6, unit, new Short( defVal ), new Short( minVal ), new Short( maxVal ) );
	}

	public final static ScalarType createUSInt( String name, UnitSelector unit, short defVal, short minVal, short maxVal )
	{
		minVal = (short) Math.max( minVal, 0 );
		maxVal = (short) Math.min( maxVal, 255 );
		return new ScalarType( name, 6, unit, new Short( defVal ), new Short( minVal ), new Short( maxVal ) );
	}


	/**
	 * Stored as Integer because 65535 does not fit a signed short.
	 */
	public final static ScalarType createUInt( UnitSelector unit, int defVal )
	{
		return new ScalarType( null, 7, unit, new Integer( defVal ), new Integer( 0 ), new Integer( 65535 ) );
	}

	public final static ScalarType createUInt( String name, UnitSelector unit, int defVal )
	{
		return new ScalarType( name, 7, unit, new Integer( defVal ), new Integer( 0 ), new Integer( 65535 ) );
	}

	public final static ScalarType createUInt( UnitSelector unit, int defVal, int minVal, int maxVal )
	{
		// Limits are clamped into 0..65535. For example max=70000 becomes 65535.
		minVal = Math.max( minVal, 0 );
		maxVal = Math.min( maxVal, 65535 );
		return new ScalarType( null, 7, unit, new Integer( defVal ), new Integer( minVal ), new Integer( maxVal ) );
	}

	public final static ScalarType createUInt( String name, UnitSelector unit, int defVal, int minVal, int maxVal )
	{
		minVal = Math.max( minVal, 0 );
		maxVal = Math.min( maxVal, 65535 );
		return new ScalarType( name, 7, unit, new Integer( defVal ), new Integer( minVal ), new Integer( maxVal ) );
	}


	/**
	 * Stored as Long because 4294967295 does not fit a signed int.
	 */
	public final static ScalarType createUDInt( UnitSelector unit, long defVal )
	{
		return new ScalarType( null, 8, unit, new Long( defVal ), new Long( 0 ), new Long( 4294967295L ) );
	}

	public final static ScalarType createUDInt( String name, UnitSelector unit, long defVal )
	{
		return new ScalarType( name, 8, unit, new Long( defVal ), new Long( 0 ), new Long( 4294967295L ) );
	}

	public final static ScalarType createUDInt( UnitSelector unit, long defVal, long minVal, long maxVal )
	{
		// Limits are clamped into 0..4294967295, the unsigned 32-bit range.
		minVal = Math.max( minVal, 0 );
		maxVal = Math.min( maxVal, 4294967295L );
		return new ScalarType( null, 8, unit, new Long( defVal ), new Long( minVal ), new Long( maxVal ) );
	}

	public final static ScalarType createUDInt( String name, UnitSelector unit, long defVal, long minVal, long maxVal )
	{
		minVal = Math.max( minVal, 0 );
		maxVal = Math.min( maxVal, 4294967295L );
		return new ScalarType( name, 8, unit, new Long( defVal ), new Long( minVal ), new Long( maxVal ) );
	}


	public final static ScalarType createReal( UnitSelector unit, float defVal )
	{
		// -Float.MAX_VALUE is the most negative finite float. Float.MIN_VALUE would be the
		// smallest positive one.
		return createReal( null, unit, defVal, (-Float.MAX_VALUE), Float.MAX_VALUE );
	}

	public final static ScalarType createReal( String name, UnitSelector unit, float defVal )
	{
		return createReal( name, unit, defVal, (-Float.MAX_VALUE), Float.MAX_VALUE );
	}

	public final static ScalarType createReal( UnitSelector unit, float defVal, float minVal, float maxVal )
	{
		return createReal( null, unit, defVal, minVal, maxVal );
	}

	public final static ScalarType createReal( String name, UnitSelector unit, float defVal, float minVal, float maxVal )
	{
		// Clamps the limits to the finite range. For example Float.NEGATIVE_INFINITY as min
		// becomes -Float.MAX_VALUE.
		minVal = Math.max( minVal, (-Float.MAX_VALUE) );
		maxVal = Math.min( maxVal, Float.MAX_VALUE );
		return new ScalarType( name, 10, unit, new Float( defVal ), new Float( minVal ), new Float( maxVal ) );
	}


	public final static ScalarType createLReal( UnitSelector unit, double defVal )
	{
		// -Double.MAX_VALUE is the most negative finite double, not Double.MIN_VALUE.
		return createLReal( null, unit, defVal, (-Double.MAX_VALUE), Double.MAX_VALUE );
	}

	public final static ScalarType createLReal( String name, UnitSelector unit, double defVal )
	{
		return createLReal( name, unit, defVal, (-Double.MAX_VALUE), Double.MAX_VALUE );
	}

	public final static ScalarType createLReal( UnitSelector unit, double defVal, double minVal, double maxVal )
	{
		return createLReal( null, unit, defVal, minVal, maxVal );
	}

	public final static ScalarType createLReal( String name, UnitSelector unit, double defVal, double minVal, double maxVal )
	{
		// Infinite limits are clamped to the finite double range, as in createReal.
		minVal = Math.max( minVal, (-Double.MAX_VALUE) );
		maxVal = Math.min( maxVal, Double.MAX_VALUE );
		return new ScalarType( name, 11, unit, new Double( defVal ), new Double( minVal ), new Double( maxVal ) );
	}


	@Override
	protected void checkLimits( Object value )
		throws TypeCheckException
	{
		// Both bounds compare in tool units. For example, with USInt limits 0..255 a Short 300
		// passes the minimum and then fails the maximum, because compareTo is below zero.
		if ( m_minValue != null && m_minValue.compareTo( value ) > 0 )
		{
			LOG.log( Level.WARNING, "Value {0} [{1}] is below minimum of {2} [{3}].",
					 new Object[]{ value, value.getClass(), m_minValue, m_minValue.getClass() });
			throw new TypeCheckException( Resources.getText( "TYPE_SCALAR_VALUE_TOO_LOW" ) );	// NOI18N
		}

		if ( m_maxValue != null && m_maxValue.compareTo( value ) < 0 )
		{
			LOG.log( Level.WARNING, "Value {0} [{1}] is above maximum of {2} [{3}].",
					 new Object[]{ value, value.getClass(), m_maxValue, m_maxValue.getClass() });
			throw new TypeCheckException( Resources.getText( "TYPE_SCALAR_VALUE_TOO_HIGH" ) );	// NOI18N
		}
	}

	@Override
	public Object toolToFrontend( Object value )
		throws TypeCheckException
	{
		// With no selector, the tool value is already the frontend value.
		if ( m_unitSelector == null ) return value;
		return m_unitSelector.toolToFrontend( value );
	}

	@Override
	public Object frontendToTool( Object value )
		throws TypeCheckException
	{
		Object l_result;
		// Converts to tool units first, so the limits are applied to the value as stored and not
		// as entered.
		if ( m_unitSelector == null )
			l_result = value;
		else
			l_result = m_unitSelector.frontendToTool( value );
		// A value outside the limits throws TypeCheckException here, after the conversion.
		checkValue( l_result );		// Grenzwerte überprüfen
		return l_result;
	}

	public Number getMinValue()
	{
		// The factories here all store boxed numbers, so the cast holds for them.
		return (Number)m_minValue;
	}

	public Number getMaxValue()
	{
		return (Number)m_maxValue;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( !super.equals( obj ) ) return false;
		if ( !(obj instanceof ScalarType )) return false;
		ScalarType l_other = (ScalarType)obj;
		// Each bound must be null on both sides or set on both sides.
		if ( m_minValue == null && l_other.m_minValue != null ) return false;
		if ( m_minValue != null && l_other.m_minValue == null ) return false;
		if ( m_maxValue == null && l_other.m_maxValue != null ) return false;
		if ( m_maxValue != null && l_other.m_maxValue == null ) return false;
		// Two fully unbounded types are equal once the base comparison has passed.
		if ( m_minValue == null && l_other.m_minValue == null &&
			 m_maxValue == null && l_other.m_maxValue == null )
			return true;
		// Bounds compare by value with compareTo and not by reference.
		if ( m_minValue != null && m_minValue.compareTo( l_other.m_minValue ) != 0 ) return false;
		if ( m_maxValue.compareTo( l_other.m_maxValue ) != 0 ) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// A null bound adds nothing, and each step multiplies by 37 so the order of min and max
		// affects the hash.
		int l_ret = 0;
		l_ret = 37 * l_ret + super.hashCode();
		l_ret *= 37;
		if ( m_minValue != null )
			l_ret += m_minValue.hashCode();
		l_ret *= 37;
		if ( m_maxValue != null )
			l_ret += m_maxValue.hashCode();
		return l_ret;
	}

	/**
	 * Because the copy goes through the constructor, the Unit entry and the converted MinValue,
	 * MaxValue and DefaultValue entries are rebuilt for it.
	 */
	@Override
	public BasicType createCopy( String newName )
	{
		// The copy keeps the type code, unit selector and limits and runs the limit checks again;
		// its default is the tool-unit default given to this type.
		return new ScalarType( newName, m_typeCode, m_unitSelector, (Comparable)getDefaultValue(), m_minValue, m_maxValue );
	}
}
