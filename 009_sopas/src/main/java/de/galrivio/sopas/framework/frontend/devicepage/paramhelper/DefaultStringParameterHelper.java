package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.IBooleanMapper;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.utils.numberformats.SopasDecimalFormat;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class enables clients to get a {@link StringParameterHelper}
 * that has default behavior of number formatting. Locale specific default settings
 * should go here.
 */
public class DefaultStringParameterHelper extends de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper {
    /**
     * Shared by all instances for the lifetime of the class and keyed by format string, so equal
     * strings reuse one NumberFormat. Entries are never removed, and nothing here synchronizes
     * access.
     */
    private static Map<String, NumberFormat> ms_formatsMap = new HashMap<String, NumberFormat>();

    /**
     * Contructor. Sets format and unit on creation
     * @param paramSetter interface to set parameter values 
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     * @param unit the unit to use for this parameter
     * @param format the number format to use for this parameter
     */
    public
    DefaultStringParameterHelper(IParameterWriter paramSetter,
                                 IDeviceObject device,
                                 IDeviceParameter parameter,
                                 String location,
                                 IUnit unit,
                                 NumberFormat format) {
        // The factory passes null unit and format; as documented there, null selects the default.
        super(paramSetter, device, parameter, location, unit, format);
    }

    /**
     * Contructor. Sets boolean mapper on creation
     * @param paramSetter interface to set parameter values 
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     * @param booleanMapper utility class to translate boolean values into labels presented to the user
     */
    public
    DefaultStringParameterHelper(IParameterWriter paramSetter,
                                 IDeviceObject device,
                                 IDeviceParameter parameter,
                                 String location,
                                 IBooleanMapper booleanMapper) {
        super(paramSetter, device, parameter, location, booleanMapper);
    }

    /**
     * Factory method for a number format for the parameter represented by this {@link StringParameterHelper}.
     * May be overridden.
     * @return A number format for the parameter.
     */
    protected NumberFormat getDefaultNumberFormat() {
        // The format string is resolved per device. Devices that resolve to the same string share
        // a single cached format instance.
        final String l_formatString = Resources.getText(this.getDevice(), "DEFAULT_NUMBER_FORMAT");
        // formats are cached per format string
        NumberFormat l_format = ms_formatsMap.get(l_formatString);
        if (l_format == null) {
        	l_format = new SopasDecimalFormat(l_formatString);
            // The first caller for a given string creates and stores the format; later callers get
            // that same object.
            ms_formatsMap.put(l_formatString, l_format);
        }
        return l_format;
    }

    /**
     * @see de.galrivio.sopas.framework.core.paramhelper.StringParameterHelper#getStringValue()
     */
    @Override
    public String getStringValue() throws TypeCheckException {
		// Converts the raw parameter value with this helper's conversion, bypassing the base class
		// getStringValue.
		return this.convertValueToString(this.getParameterValue());
	}
}
