/*
 * Converts typed values to and from a text form by dispatching on the BasicType. Arrays and
 * structs become comma-separated lists in braces, built by recursing on their component or element
 * types; strings go through StringWrapper, and other types through TypeCode. Parsing splits the
 * text with DataTokenizer and, by default, records each parsed value as the type's default value.
 * Struct values are HashMaps keyed by element name, and arrays come back as arrays of the
 * component type's storage class. Parse failures surface as DataSerializerException.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ArrayType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.DataTokenizer;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.XByteType;
import de.galrivio.sopas.utils.StringWrapper;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringSerializer implements IDataSerializer {
    private static final Logger LOG = Logger.getLogger(StringSerializer.class.getName());

    public Object serialize(BasicType type, Object value) {
        if (type instanceof ArrayType) {
            return serializeArray((ArrayType)type, value);
        }
        if (type instanceof StructType) {
            return serializeStruct((StructType)type, value);
        }
        // The value must be a String here; any other non-array, non-struct type is rendered
        // through its type code.
        if (type instanceof StringType) {
            return StringWrapper.wrap((String)value);
        } else {
            return TypeCode.valueToString(value, type.getTypeCode());
        }
    }

    public Object deserialize(BasicType type, Object value) throws DataSerializerException {
        return deserialize(type, value, true);
    }
    
    /**
     * The value must be a String in every branch. With updateDefaultValue true, the result becomes
     * the type's default value, and a type-check failure there turns into DataSerializerException.
     */
    public Object deserialize(BasicType type, Object value, boolean updateDefaultValue) throws DataSerializerException {
        Object l_result;
        if (type instanceof ArrayType) {
            l_result = deserializeArray((ArrayType)type, (String)value);
        } else if (type instanceof StructType) {
            l_result = deserializeStruct((StructType)type, (String)value);
        } else if (type instanceof StringType) {
            try {
                l_result = StringWrapper.unwrap((String)value);
            } catch (ParseException e) {
                throw new DataSerializerException(e);
            }
        } else {
            l_result = TypeCode.stringToValue((String)value, type.getTypeCode());
        }
        
        if (updateDefaultValue) {
            try {
                type.setDefaultValue(l_result);
            } catch (TypeCheckException e) {
                throw new DataSerializerException(e);
            }
        }
        
        return l_result;
    }

    private String serializeArray(ArrayType type, Object value) {
        BasicType l_componentType = type.getComponentType();
        StringBuffer l_result = new StringBuffer();
        l_result.append('{');

        // A null array yields "{}"; Array.getLength accepts primitive arrays too. Example: three
        // elements 1, 2, 3 become "{1,2,3}", with a comma only between elements.
        if (value != null) {
            for (int i = 0; i < Array.getLength(value); ++i) {
                l_result.append(serialize(l_componentType, Array.get(value, i)));
                if (i + 1 < Array.getLength(value)) {
                    l_result.append(',');
                }
            }
        }

        l_result.append('}');
        return l_result.toString();
    }

    private static final Pattern ARRAY_DEFAULT_PATTERN = Pattern.compile("\\[(.*)\\]");

    private Object deserializeArray(ArrayType type, String value) throws DataSerializerException {
        List<Object> l_results = new ArrayList<Object>();
        BasicType l_componentType = type.getComponentType();
        try {

            DataTokenizer dt = new DataTokenizer(value);

            int l_counter = 1;
            String l_token = "";

            // The loop ends at the first null or empty token, so any tokens after an empty one are
            // not read.
            for(l_token=dt.nextToken(); l_token!=null && l_token.length()>0; ) {

                if (l_counter==1) { // work on the first token
                    //try the DefaultValue pattern
                    Matcher l_matcher = ARRAY_DEFAULT_PATTERN.matcher(l_token);
                    // A leading token like "[7]" has its inner text "7" parsed into the component
                    // type's default value and is not added to the result; l_counter stays 1, so a
                    // following bracketed token is handled the same way.
                    if (l_matcher.matches()) {
                        String l_defaultToken = l_matcher.group(1);
                        deserialize(l_componentType, l_defaultToken);
                        //get Next Token for next turn ...
                        l_token = dt.nextToken();
                    } else { // this was no default value but a ArrayElement
                        // Elements are parsed with updateDefaultValue false, so they do not
                        // overwrite the component default set by a bracketed token.
                        Object l_arrayElement = deserialize(l_componentType, l_token, false);
                        l_results.add(l_arrayElement);
                        ++l_counter;
                        l_token = dt.nextToken();
                    }
                } else { // all other tokens will directly go into the arrayElements.
                    Object l_arrayElement = deserialize(l_componentType, l_token, false);
                    l_results.add(l_arrayElement);
                    ++l_counter;
                    l_token = dt.nextToken();
                }
            }
        } catch (ParseException e) {
            LOG.log(Level.WARNING, "Error parsing String \"{0}\" into Array of Type {1}: {2}",
            new Object[]{value, TypeCode.getTypeCodeString(l_componentType.getTypeCode()),e.getMessage()});
            throw new DataSerializerException(Resources.getText("TYPE_ERROR_PARSING_FROM_STRING"), e);
        }
        Class<?> l_componentClass = l_componentType.getStorageClass();
        // A zero-length array of the storage class makes toArray return a correctly typed array;
        // the cast to Object[] requires the storage class to be a reference type.
        Object[] l_array = (Object[])Array.newInstance(l_componentClass, 0);

        return l_results.toArray(l_array);
    }

    private String serializeStruct(StructType type, Object value) {
        // The value must be a HashMap keyed by element name; a missing key passes null to the
        // element serializer.
        HashMap<?, ?> l_map = (HashMap<?,?>)value;
        StringBuffer l_result = new StringBuffer();
        l_result.append('{');
        List<BasicType> l_elementTypes = type.getDeclaredElementTypes();
        Boolean l_isBitset = (Boolean)type.getProperty("XByte.IsXByte");
        // For a bitset struct, only as many leading element types as there are names in
        // "Struct.Elements" are written, which drops the trailing filler types.
        if (l_isBitset != null && l_isBitset.booleanValue()) {
            String[] l_elementNames = (String[])type.getProperty("Struct.Elements");
            int l_elementCountWithoutFillers = l_elementNames.length;
            l_elementTypes = l_elementTypes.subList(0, l_elementCountWithoutFillers);
        }
        for (Iterator<?> l_elements = l_elementTypes.iterator(); l_elements.hasNext();) {
            BasicType l_element = (BasicType)l_elements.next();
            l_result.append(serialize(l_element, l_map.get(l_element.getName())));
            if (l_elements.hasNext()) {
                l_result.append(',');
            }
        }
        l_result.append('}');
        return l_result.toString();
    }

    private Object deserializeStruct(StructType type, String value) throws DataSerializerException {
        List<?> l_elementTypes = type.getDeclaredElementTypes();
        HashMap<Object,Object> l_result = new HashMap<Object,Object>();
        // Tracks the element being parsed so that the ParseException log can name it; it stays
        // empty if parsing fails before the first element.
        String l_elementName = "";
        try {
            DataTokenizer dt = new DataTokenizer(value);

            int l_counter = 0;

            String l_token = dt.nextToken();
            int l_numberOfElements = l_elementTypes.size();
            while (l_token != null) {
                // Tokens map to the declared element types by position. Example: with 3 element
                // types, a fourth token throws at l_counter 3, with "3+" and 3 in the message.
                if (l_counter >= l_numberOfElements) {
                    throw new DataSerializerException(Resources.getMessage("TYPE_ARRAY_TOO_LONG_2", (Object) (new Integer(l_counter).toString()+"+"), (Object) new Integer(l_numberOfElements)));
                }

                BasicType l_elementType = (BasicType)(l_elementTypes.get(l_counter));
                l_elementName = l_elementType.getName();
                // Unlike array elements, struct elements use the default-updating deserialize, so
                // each element type's default becomes the parsed value.
                Object l_elementValue = deserialize(l_elementType, l_token);
                l_result.put(l_elementName, l_elementValue);
                ++l_counter;
                l_token = dt.nextToken();
            }
            // Fewer tokens than element types also fail; for example, 2 tokens for 3 types report
            // 2 and 3.
            if (l_counter < l_numberOfElements) {
                throw new DataSerializerException(Resources.getMessage("TYPE_ARRAY_TOO_SHORT_2", (Object) new Integer(l_counter).toString(), (Object) new Integer(l_numberOfElements)));
            }
        } catch (ParseException ex) {
            LOG.log(Level.WARNING, "Error parsing Struct Element \"{0}\": {1}",new Object[]{ l_elementName, ex.getLocalizedMessage()});
            throw new DataSerializerException(Resources.getText("TYPE_ERROR_PARSING_FROM_STRING"), ex);
        }

        // For XByte structs, each filler element's name is added with its "DefaultValue" property,
        // replacing any parsed value stored under the same name.
        if (type instanceof XByteType) {
            List<?> l_fillers = ((XByteType)type).getFillerElements();
            for (Iterator<?> l_fillerIterator = l_fillers.iterator(); l_fillerIterator.hasNext();) {
				BasicType l_fillerElement = (BasicType) l_fillerIterator.next();
				Object l_defaultValue = l_fillerElement
						.getProperty("DefaultValue");
				l_result.put(l_fillerElement.getName(), l_defaultValue);
			}
            return l_result;
        } else {
            return l_result;
        }
    }
}
