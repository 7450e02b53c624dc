/*
 * Converts one device parameter's value to and from a display string, with the kind of conversion
 * picked from the parameter's TypeCode: booleans go through an IBooleanMapper, strings pass
 * through unchanged, and scalars go through an IUnit and a NumberFormat. Each constructor fixes
 * the kind once through getType and throws IllegalArgumentException when the given converters do
 * not fit it. Reading goes through convertValueToString, which subclasses use to build
 * getStringValue. Writing parses the text with convertStringToValue, builds undo info from the old
 * and new display strings, and hands the value to the inherited setParameterValue. For scalar
 * parameters, min, max and default are returned as formatted strings.
 */
package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.IUnitFactory;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StringParameterHelper extends ParameterHelper implements IStringParameterHelper {

	private static final Logger LOG = Logger.getLogger(StringParameterHelper.class.getName());

	/**
	 * The type of the parameter is not known.
	 */
	private static final int UNKNOWN = -1;

	/**
	 * The parameter is of type Boolean.
	 * In this case, we have a IBooleanMapper instance.
	 */
	private static final int BOOLEAN = 0;

	/**
	 * The parameter is of type String.
	 */
	private static final int STRING = 1;

	/**
	 * The parameter is of type Number.
	 * In this case, the IUnit and NumberFormat objects convert
	 * the numeric value to and from String form.
	 */
	private static final int NUMBER = 2;

	/**
	 * Set once from getType in each constructor; every conversion switches on it, so it can only
	 * hold BOOLEAN, STRING or NUMBER.
	 */
	private final int m_type;

	/**
	 * Converts between the raw base value stored on the device and the value shown to the user;
	 * the boolean constructor leaves it null.
	 */
	private IUnit m_unit;
	/**
	 * Format given explicitly by the caller; when it is null, getNumberFormat falls back as
	 * described there.
	 */
	private NumberFormat m_format;

	/** Mapper used when the parameter is Boolean. */
	private IBooleanMapper m_booleanMapper;
	
	public StringParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
								 IDeviceParameter parameter, String location,
								 IUnit unit, NumberFormat format)
	{
		super(parameterWriter, device, parameter, location);

		// When the caller gives no unit, the "UnitFactory" bean builds one for this device,
		// parameter and location, using the subclass's default format.
		IUnit l_unit = unit;
		if (l_unit == null) {
			IUnitFactory l_unitFactory = (IUnitFactory) AppContext.getBean("UnitFactory");
			l_unit = l_unitFactory.createUnitFromCoreUnit(device, parameter, location, getDefaultNumberFormat());
		}

		m_type = getType();
		// The check uses the caller's arguments, not l_unit, so passing null for both is accepted
		// for any type. Passing a unit or a format for a STRING or BOOLEAN parameter throws.
		if (!(unit == null && format == null) && m_type != NUMBER) {
			LOG.log(Level.SEVERE, "The Parameter {0} has no number value at location {1}.", new Object[] { parameter.getName(), location });
			throw new IllegalArgumentException();
		}

		// Stores the given or factory-built unit, the format exactly as passed (possibly null),
		// and no boolean mapper.
		initialize(l_unit, format, null);
	}

	public StringParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
								 IDeviceParameter parameter, String location,
								 IBooleanMapper booleanMapper)
	{
		super(parameterWriter, device, parameter, location);

		// A boolean helper must sit on a parameter whose TypeCode is 1; any other type throws
		// before a mapper is stored.
		m_type = getType();
		if (m_type != BOOLEAN) {
			LOG.log(Level.SEVERE, "The Parameter {0} has no boolean value at location {1}.", new Object[] { parameter.getName(), location });
			throw new IllegalArgumentException();
		}
		initialize(null, null, booleanMapper);
	}

	private void initialize(IUnit unit, NumberFormat format, IBooleanMapper booleanMapper) {
		m_booleanMapper = booleanMapper;
		m_unit = unit;
		m_format = format;
	}

	public IUnit getUnit() {
		return m_unit;
	}

	/**
	 * Lookup order: explicit format, then the unit's format, then the subclass default. For
	 * example, with m_format null and a unit that has a format, the unit's format is returned.
	 */
	public NumberFormat getNumberFormat() {
		if (m_format != null) {
			return m_format;
		} else if (m_unit != null && m_unit.getNumberFormat() != null) {
			return m_unit.getNumberFormat();
		} else {
			return getDefaultNumberFormat();
		}
	}

	protected abstract NumberFormat getDefaultNumberFormat();
	
	/**
	 * Reads the "TypeCode" property at this helper's location. Any scalar code maps to NUMBER, 17
	 * to STRING and 1 to BOOLEAN; a missing or other code logs a localized message and throws, so
	 * UNKNOWN is never returned.
	 */
	protected int getType() {
		int l_type = UNKNOWN;
		Integer l_typeCode = (Integer) m_parameter.getProperty(m_location, "TypeCode");
		if (l_typeCode != null && TypeCode.isScalar(l_typeCode)) {
			l_type = NUMBER;
		} else if (l_typeCode != null && l_typeCode.intValue() == 17) {
			l_type = STRING;
		} else if (l_typeCode != null && l_typeCode.intValue() == 1) {
			l_type = BOOLEAN;
		} else {
			String l_msg = Resources.getMessage("PARAMHELPER_ERR_NOT_STRING_3",
										new Object[] { m_parameter.getName(),
										m_location,
										l_typeCode });
			LOG.log(Level.SEVERE, l_msg);
			throw new IllegalArgumentException(l_msg);
		}
		return l_type;
	}

	
	public abstract String getStringValue() throws TypeCheckException;

	/**
	 * Checks the value's Java class against m_type and throws TypeCheckException on a mismatch,
	 * such as a String value on a NUMBER parameter.
	 */
	protected final String convertValueToString(Object paramValue) throws TypeCheckException {
	    String l_stringValue = null;
	    switch (m_type) {
	    case BOOLEAN:
	        if (!(paramValue instanceof Boolean)) {
	            LOG.log(Level.SEVERE, "The current parameter value is not a Boolean.");
	            throw new TypeCheckException();
	        }
	        boolean l_value = ((Boolean) paramValue).booleanValue();
	        // Uses the mapper from the boolean constructor or from setBooleanMapper.
	        l_stringValue = m_booleanMapper.toString(l_value);
	        break;
	    case STRING:
	        if (!(paramValue instanceof String)) {
	            LOG.log(Level.SEVERE, "The current parameter value is not a String.");
	            throw new TypeCheckException();
	        }
	        l_stringValue = (String) paramValue;
	        break;
	    case NUMBER:
	        if (!(paramValue instanceof Number)) {
	            LOG.log(Level.SEVERE, "The current parameter value is not a Number.");
	            throw new TypeCheckException();
	        }
	        if (m_unit != null) {
	            // convert base unit to display unit
	            paramValue = m_unit.fromBaseUnit((Number) paramValue);
	        }
	        // Formatting happens after the unit conversion, so the text shows the display-unit
	        // value, not the raw one.
	        l_stringValue = getNumberFormat().format(paramValue);
	        break;
	    default:
	        LOG.log(Level.SEVERE, "Cannot convert value of parameter {0} to String: type not supported.", m_parameter.getName());
	        l_stringValue = "[conversion error]";
	        break;
	    }
	    return l_stringValue;
	}

	public boolean setStringValue(String newValue) throws ParseException {
		// The cast selects the IUndoInfo overload, so no undo info is built and null is passed
		// straight to setParameterValue.
		return setStringValue(newValue, (IUndoInfo) null);
	}
	
	/**
	 * Runs convertValueToString in reverse. For NUMBER, the text is parsed, converted to the base
	 * unit, then narrowed to the parameter's scalar TypeCode. For example, "12" parses to Long 12,
	 * toBaseUnit converts it, and convertToScalar fits it to the stored type. A range violation is
	 * rethrown as SopasParseException.
	 */
	private Object convertStringToValue(String newValue) throws ParseException {
		Object l_internalValue = null;
		switch (m_type) {
		case BOOLEAN:
			l_internalValue = m_booleanMapper.toBoolean(newValue);
			break;
		case STRING:
			l_internalValue = newValue;
			break;
		case NUMBER:
			l_internalValue = getNumberFormat().parse(newValue);
			if (m_unit != null) {
				// converting to base unit (raw value)
				l_internalValue = m_unit.toBaseUnit((Number) l_internalValue);
			}
			// The TypeCode is read again at this location to pick the target scalar type for
			// convertToScalar.
			Integer l_typeCode = (Integer) m_parameter.getProperty(m_location, "TypeCode");
			try {
				l_internalValue = TypeCode.convertToScalar((Number) l_internalValue, l_typeCode);
			} catch (TypeCheckException e) {
				LOG.log(Level.WARNING, "Value conversion: type range violation.", e);
				throw new SopasParseException("type not supported", e);
			}
			break;
		default:
			LOG.log(Level.SEVERE, "Cannot change value of parameter {0}: type not supported.", m_parameter.getName());
			throw new ParseException("type not supported", 0);
		}
		return l_internalValue;
	}
	
	/**
	 * Never throws: a value that fails the type check shows as "[err]", so the undo record can
	 * still be built.
	 */
	private String createUndoDisplayValue(Object value) {
	    try {
	        return convertValueToString(value);
	    } catch (TypeCheckException e) {
	        return "[err]";
	    }
	}
	
	/**
	 * Conversion comes first, so bad input throws ParseException before any undo info is created
	 * or any value is written.
	 */
	public boolean setStringValue(String newValue, Object undoLocator) throws ParseException {
		boolean l_result = false;
		Object l_internalValue = convertStringToValue(newValue);
		// The old and new values are both rendered through convertValueToString, so the undo entry
		// shows them in the display unit and format.
		String l_oldDisplayValue = createUndoDisplayValue(getOldValue());
		String l_newDisplayValue = createUndoDisplayValue(l_internalValue);
		IUndoInfo ui = m_undoInfoFactory.createUndoInfo(getDevice(), getParameter(), l_oldDisplayValue, l_newDisplayValue, undoLocator);
		l_result = setParameterValue(l_internalValue, ui);
		return l_result;
	}

	/**
	 * Like the locator variant, but the undo info is labelled with a caller-supplied display name.
	 * It writes nothing and returns false when conversion yields null.
	 */
	public boolean setStringValue(String newValue, String parameterDisplayName, Object editElement) throws ParseException {
		boolean l_result = false;
		Object l_internalValue = convertStringToValue(newValue);
		if (l_internalValue != null) {
			String l_oldDisplayValue = createUndoDisplayValue(getOldValue());
			String l_newDisplayValue = createUndoDisplayValue(l_internalValue);
			IUndoInfo l_undoInfo = m_undoInfoFactory.createUndoInfo(parameterDisplayName, l_oldDisplayValue, l_newDisplayValue, editElement);
			l_result = setParameterValue(l_internalValue, l_undoInfo);
		}
		return l_result;
	}
	
	/**
	 * Uses the caller's undo info as given and returns false without writing when conversion
	 * yields null.
	 */
	public boolean setStringValue(String newValue, IUndoInfo undoInfo) throws ParseException {
		boolean l_result = false;
		Object l_internalValue = convertStringToValue(newValue);
		if (l_internalValue != null) {
			l_result = setParameterValue(l_internalValue, undoInfo);
		}
		return l_result;
	}

	/**
	 * Override implementation: if our type is NUMBER, return the
	 * formatted string.
	 */
	public Object getMaxValue() {
		// Values of non-NUMBER parameters, and null values, are returned exactly as the superclass
		// gives them.
		Object l_maxVal = super.getMaxValue();
		if (m_type == NUMBER && l_maxVal != null) {
			try {
				// must return String!
				return convertValueToString(l_maxVal);
			} catch (TypeCheckException e) {
                // If formatting fails, the raw limit is logged and returned instead of a String.
                String l_msg = MessageFormat.format("Error formatting max value of parameter {0}", getParameter().getName());
				LOG.log(Level.SEVERE, l_msg, e);
				return l_maxVal;
			}
		}
		return l_maxVal;
	}

	/**
	 * Same as getMaxValue: a NUMBER minimum is shown in display unit and format, and the raw value
	 * is returned if formatting fails.
	 */
	public Object getMinValue() {
		Object l_minVal = super.getMinValue();
		if (m_type == NUMBER && l_minVal != null) {
			try {
				// must return String!
				return convertValueToString(l_minVal);
			} catch (TypeCheckException e) {
                String l_msg = MessageFormat.format("Error formatting min value of parameter {0}", getParameter().getName());
				LOG.log(Level.SEVERE, l_msg, e);
				return l_minVal;
			}
		}
		return l_minVal;
	}

	/**
	 * Same scheme for the default value: formatted for NUMBER, raw when formatting fails or for
	 * other types.
	 */
	public Object getDefaultValue() {
		Object l_defaultVal = super.getDefaultValue();
		if (m_type == NUMBER && l_defaultVal != null) {
			try {
				// must return String!
				return convertValueToString(l_defaultVal);
			} catch (TypeCheckException e) {
                String l_msg = MessageFormat.format("Error formatting default value of parameter {0}", getParameter().getName());
				LOG.log(Level.SEVERE, l_msg, e);
				return l_defaultVal;
			}
		}
		return l_defaultVal;
	}

	/**
	 * Replaces the mapper used in both conversion directions; m_type is not checked here.
	 */
	public void setBooleanMapper(IBooleanMapper booleanMapper) {
		m_booleanMapper = booleanMapper;
	}
}
