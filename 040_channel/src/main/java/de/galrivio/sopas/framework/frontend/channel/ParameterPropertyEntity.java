package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Wraps an {@link IDeviceParameter} property into this channel entity, allowing
 * to register channel into a channel substructure.<br>
 * This channel enitity will not return any get/setValue unless the
 * <code>locationSpec</code> associated is a parameter property of the device
 * parameter.<br>
 */
public class ParameterPropertyEntity extends ChannelEntityBase {

    /**
     * Index of the property name within the parsed property spec. Possible
     * properties are:
     * <li>minvalue = get the minimal value of a numeric parameter.
     * <li>maxvalue = get the maximal value of a numeric parameter.
     * <li>defvalue = get the default value of the parameter.
     * <li>enum_identifier = get the identifier of a parameter with enumeration
     * values.
     * <li>enum_allocation = get the value of a parameter with enumeration
     * values.
     */
    final static int PROPERTY_SPEC_NAME = 0;

    /**
     * If the property spec is "enum_allocation" this index identifies the
     * position within the enumeration values; for "enum_identifier" it holds
     * the enumeration value whose identifier is returned.
     */
    final static int PROPERTY_SPEC_ARRAYINDEX = 1;
    
    /**
     * Computed once in the constructor, so later changes of the parameter property are not
     * reflected.
     */
    private final String m_value;


    /**
     * Creates a new parameter property channel entity.<br>
     * 
     * @param entityKey
     *        the key specifying the entity.
     * @param entitySpec
     *        the specification of the entity.
     * @param deviceParameter
     *        the {@link IDeviceParameter} to wrap into the channel entity.
     * @param location
     *        the location within the device parameter.
     * @param propertySpec
     *        specifies the parameter property to wrap into the
     *        {@link ParameterPropertyEntity}
     * @param factoryUtilities
     *        a map holding references to all objects used by the
     *        {@link IChannelFactory} when creating entities.
     * 
     * @throws InitializationException
     *         thrown if <code>deviceParameter</code> does not support a
     *         property like <code>propertySpec</code>.
     */
    ParameterPropertyEntity(final String entityKey, final List<?> entitySpec, final IDeviceParameter deviceParameter,
                            final String location, final String propertySpec, final Map<?, ?> factoryUtilities)
        throws InitializationException {
        super(entityKey, factoryUtilities);

        Assert.evalAssertion(entityKey != null);
        Assert.evalAssertion(deviceParameter != null);
        Assert.evalAssertion(propertySpec != null);
        Assert.evalAssertion(factoryUtilities != null);

        // E.g. "enum_allocation.2" yields {"enum_allocation", "2"}, and "minvalue" yields
        // {"minvalue"}.
        final String[] l_parsedPropertySpec = parsePropertySpec(propertySpec);

        // For minvalue, maxvalue and defvalue, a null property falls through the remaining
        // branches and ends in InitializationException.
        if ((l_parsedPropertySpec[PROPERTY_SPEC_NAME].equals("minvalue"))
            && (deviceParameter.getProperty(location, "ScalarType.MinValue") != null)) {

            /* minimal value */
            m_value = (deviceParameter.getProperty(location, "ScalarType.MinValue")).toString();
        }
        else if ((l_parsedPropertySpec[PROPERTY_SPEC_NAME].equals("maxvalue"))
                 && (deviceParameter.getProperty(location, "ScalarType.MaxValue") != null)) {

            /* maximal value */
            m_value = (deviceParameter.getProperty(location, "ScalarType.MaxValue")).toString();
        }
        else if ((l_parsedPropertySpec[PROPERTY_SPEC_NAME].equals("defvalue"))
                 && (deviceParameter.getProperty(location, "DefaultValue") != null)) {

            /* default value */
            final Object l_objValue = deviceParameter.getProperty(location, "DefaultValue");

            // Boolean defaults are rendered as "1" or "0", matching the channel's boolean
            // encoding. Other types use toString.
            if (l_objValue instanceof Boolean) {
                m_value = ResourcelessBooleanMapper.getInstance().toString(((Boolean)l_objValue).booleanValue());
            }
            else {
                m_value = l_objValue.toString();
            }
        }
        else if (l_parsedPropertySpec[PROPERTY_SPEC_NAME].equals("enum_allocation")) {
            // The second element is a position in EnumType.Values: "enum_allocation.1" with values
            // {10, 20, 30} gives "20". A missing or non-numeric index throws a runtime exception,
            // not InitializationException.
            final int l_enumIndex = Integer.parseInt(l_parsedPropertySpec[PROPERTY_SPEC_ARRAYINDEX]);
            final Number[] l_enumValues = (Number[])deviceParameter.getProperty(location, "EnumType.Values");

            Assert.evalAssertion(l_enumValues[l_enumIndex] != null);

            /* enumeration value */
            m_value = l_enumValues[l_enumIndex].toString();
        }
        else if (l_parsedPropertySpec[PROPERTY_SPEC_NAME].equals("enum_identifier")) {
            // Here the second element is an enumeration value, not a position: with values {10,
            // 20} and items {"A", "B"}, "enum_identifier.20" gives "B". Values are compared by
            // intValue, and the first match wins.
            final int l_enumValue = Integer.parseInt(l_parsedPropertySpec[PROPERTY_SPEC_ARRAYINDEX]);
            final Number[] l_enumValues = (Number[])deviceParameter.getProperty(location, "EnumType.Values");
            final String[] l_enumLabels = (String[])deviceParameter.getProperty(location, "EnumType.Items");
            String l_tmpValue = null;

            for (int i = 0; i < l_enumValues.length; i++) {
                if (l_enumValues[i].intValue() == l_enumValue) {
                    l_tmpValue = l_enumLabels[i];
                    break;
                }
            }

            // A value with no match fails this assertion rather than raising
            // InitializationException.
            Assert.evalAssertion(l_tmpValue != null);

            /* enumeration identifier */
            m_value = l_tmpValue;
        }
        else {
            // Reached for an unknown property name, or for a min, max or default property that is
            // null.
            throw new InitializationException("Property " + propertySpec + " not available for parameter "
                                              + deviceParameter.getName());
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setValue(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void setValue(final String value, final String append) throws ChannelException {
        throw new OperationNotSupportedException();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#getValue()
     */
    @Override
    public String getValue() throws ChannelException {
        // Returns the constant captured at construction.
        return m_value;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setEnabled(
     * boolean)
     */
    @Override
    public void setEnabled(final boolean bEnable) {
    // This entity does not have a listener
    }

    /**
     * Parses the property specification to a string array. The first element
     * identifies the predefined property, some properties may have more
     * elements. If there are more elements their meaning is property
     * dependent. An example for a property with more elements is
     * enum_allocation. There the second element contains the allocation
     * index. The dot is used as element separator character.
     * 
     * @param propertySpec
     *        the property specification to be parsed.
     */
    static String[] parsePropertySpec(final String propertySpec) {
        // Empty tokens are skipped: "a..b" yields {"a", "b"}. An empty spec yields an empty array,
        // so the name lookup at index 0 in the constructor throws.
        final StringTokenizer l_tok = new StringTokenizer(propertySpec, ".");
        final List<String> l_ret = new ArrayList<String>();

        while (l_tok.hasMoreTokens()) {
            l_ret.add(l_tok.nextToken());
        }

        return l_ret.toArray(new String[l_ret.size()]);
    }
}
