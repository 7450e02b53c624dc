/*
 * UnitSelector is a device parameter whose enum value picks one of several units, each with a
 * factor and an offset, and it converts numbers between tool and frontend form using the unit
 * currently selected. The boxed overloads unwrap the number to long or double, apply the matching
 * primitive conversion and rebox it as the original wrapper type. Each conversion reads the
 * selection at call time, so changing this parameter changes later results.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceParameter;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class UnitSelector extends DeviceParameter {
 
    private static final Logger LOG = Logger.getLogger(UnitSelector.class.getName());

	/**
	 * One factor per enum item, indexed by the unit's index; set to 1.0 for each unit when the
	 * constructor gets null.
	 */
	protected final double[] factors;
	
	/**
	 * One offset per enum item; set to 0 for each unit when the constructor gets null.
	 */
	protected final double[] offsets;
	
	protected final int numUnits;
	
	public UnitSelector(String name, BasicType type, double[] factors, double[] offsets)	{
		super(
			name, // name
			null, // index
			true,  // noXML
			-1,    // storageIndex
			UserLevel.RUN, // userlevelRead
			-1,  // number of instances
			type, 
			false, // persistent
			false, // allowError
			UserLevel.MIN, // userlevelWrite,
			null,  // softLimit
			null, // setter
			false // onInputPins
		  );
		 
		 // This must pass before EnumType.Items is read below, because numUnits comes from the
		 // enum's item count.
		 if (!(type instanceof EnumType)) {
		 	LOG.log(Level.WARNING,"Type of UnitSelector must be Enum");
		 	throw new IllegalArgumentException("Type of UnitSelector must be a EnumType");
		 }
		 
		 String[] l_enumLabels = (String[])type.getProperty("EnumType.Items");
		 numUnits = l_enumLabels.length;
		 
		 if (factors == null) {
		 	factors = new double[numUnits];
		 	for (int i = 0; i < numUnits; i++) {
		 		factors[i] = 1.0;
		 	}
		 }
		 if (offsets == null) {
		 	offsets = new double[numUnits];
		 	for (int i = 0; i < numUnits; i++) {
		 		offsets[i] = 0.;
		 	}
		 }
		 
		 // Given arrays must have one entry per enum item, e.g. three items with two factors is
		 // rejected.
		 if (factors.length != numUnits || offsets.length != numUnits) {
			LOG.log(Level.WARNING,"number of factors/offsets does not match number of units !"); 
		 	throw new IllegalArgumentException();
		 }
		 
		 this.factors = factors;
		 this.offsets = offsets;
	}
	
	
	/**
	 * The result is narrowed back to the input's wrapper type, so out-of-range values wrap: Byte
	 * 100 with factor 2 gives 200, and byteValue turns that into -56.
	 */
	public Object frontendToTool(Object value) throws TypeCheckException {
		if (value instanceof Byte) {
			long l_tmpLngVal = frontendToTool(((Byte)value).longValue());
			return new Byte(new Long(l_tmpLngVal).byteValue());
		}
		if (value instanceof Short) {
			long l_tmpLngVal = frontendToTool(((Short)value).longValue());
			return new Short(new Long(l_tmpLngVal).shortValue());
		}
		if (value instanceof Integer) {
			long l_tmpLngVal = frontendToTool(((Integer)value).longValue());
			return new Integer(new Long(l_tmpLngVal).intValue());
		}
		if (value instanceof Long) {
			long l_tmpLngVal = frontendToTool(((Long)value).longValue());
			return new Long(l_tmpLngVal);
		}
		if (value instanceof Float) {
			double l_tmpDblVal = frontendToTool(((Float)value).doubleValue());
			return new Float(new Double(l_tmpDblVal).floatValue());
		}
		if (value instanceof Double) {
			double l_tmpDblVal = frontendToTool(((Double)value).doubleValue());
			return new Double(l_tmpDblVal);
		}
		// Any other value, including null, has no numeric form to convert.
		throw new TypeCheckException("Illegal value for Unit");
	}
	
	
	public Object toolToFrontend(Object value) throws TypeCheckException {
		if (value instanceof Byte) {
			long l_tmpLngVal = toolToFrontend(((Byte)value).longValue());
			return new Byte(new Long(l_tmpLngVal).byteValue());
		}
		if (value instanceof Short) {
			long l_tmpLngVal = toolToFrontend(((Short)value).longValue());
			return new Short(new Long(l_tmpLngVal).shortValue());
		}
		if (value instanceof Integer) {
			long l_tmpLngVal = toolToFrontend(((Integer)value).longValue());
			return new Integer(new Long(l_tmpLngVal).intValue());
		}
		if (value instanceof Long) {
			long l_tmpLngVal = toolToFrontend(((Long)value).longValue());
			return new Long(l_tmpLngVal);
		}
		if (value instanceof Float) {
			double l_tmpDblVal = toolToFrontend(((Float)value).doubleValue());
			return new Float(new Double(l_tmpDblVal).floatValue());
		}
		if (value instanceof Double) {
			double l_tmpDblVal = toolToFrontend(((Double)value).doubleValue());
			return new Double(l_tmpDblVal);
		}
		throw new TypeCheckException("Illegal value for Unit");
	}	
		
	// conversions use factor and offset of the currently selected unit
	protected long toolToFrontend(long value) {
		// The tool value must be a Short holding the selected unit's index. With offset 32 and
		// factor 1.8, tool 212 gives (212-32)/1.8 = 100; the cast to long truncates toward zero.
		short l_selUnit = (Short)getToolValue();
		return (long) ((value - offsets[l_selUnit]) / factors[l_selUnit]);
	}

	protected double toolToFrontend(double value) {
		short l_selUnit = (Short)getToolValue();
		return (value - offsets[l_selUnit]) / factors[l_selUnit];
	}
	
	/**
	 * The inverse of toolToFrontend: frontend 100 with factor 1.8 and offset 32 gives 100*1.8+32 =
	 * 212.
	 */
	protected long frontendToTool(long value) {
		short l_selUnit = (Short)getToolValue();
		return (long)(value * factors[l_selUnit] + offsets[l_selUnit]);
	}

	protected double frontendToTool(double value) {
		short l_selUnit = (Short)getToolValue();
		return value * factors[l_selUnit] + offsets[l_selUnit];
	}	
	
	@Override
	public synchronized void setValue(Object value, UserLevel userLevel, String password, boolean storePW) 
			throws TypeCheckException, NapiException {
		// This conversion goes through the parameter's type, not this class's unit conversions,
		// because the value here is the unit selection itself.
		Object l_tempValue = getType().frontendToTool(value);
		if (getType().compare(getValue(),l_tempValue)) {
			LOG.log(Level.INFO,"Value for parameter \'\'{0}\'\' has not changed.",getName());
			return;
		}

		// Only a changed value is stored, timestamped, committed and flagged as modified, in that
		// order; an equal value returns early with no side effects.
		setToolValue(l_tempValue, System.currentTimeMillis());
		commitData();
		setModified(true);
	}

	public int getNumUnits() {
		return numUnits;
	}
}
