package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;

import java.util.List;

/**
 * The core of the default value parse: this will generate you a default value
 * as a String that uses the same syntax as content parsing. 
 */
public class DefaultValueBuilder
{
    /**
     * This interface lets other components register interest in receiving messages
     * from the core DefaultValueBuilder. Not all messages are sent: we only send
     * messages that have potential human impact. Low level details are kept from this
     * API.
     */
    public interface IMessageCallback
    {
        /**
         * Signals an error message.
         * @param msg Error Message
         */
        void error(String msg);

        /**
         * Signals a warning message.
         * @param msg Warning Message
         */
        void warning(String msg);

        /**
         * Signals an informational message.
         * @param msg Informational Message
         */
        void info(String msg);
    }
    
    /**
     * Default message callback if not otherwise specified. 
     */
    private static class DefaultMessageCallback implements IMessageCallback
    {
        /**
         * Without a callback only errors are printed, to standard error. Warnings and info
         * messages are dropped.
         */
        public void error(String msg)
        {
            System.err.println("Error: " + msg);
        }

        public void warning(String msg)
        {
        }

        public void info(String msg)
        {
        }
    }
    
    /**
     * Only the two flags take part, so builders with the same settings compare equal whatever
     * their callbacks. m_bAreAllDefaultsNull is reset at the start of every buildDefVal call and
     * changes during it.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int l_result = 1;
        l_result = PRIME * l_result + (m_bAreAllDefaultsNull ? 1231 : 1237);
        l_result = PRIME * l_result + (m_useAdvancedStrings ? 1231 : 1237);
        return l_result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final DefaultValueBuilder l_other = (DefaultValueBuilder) obj;
        if (m_bAreAllDefaultsNull != l_other.m_bAreAllDefaultsNull)
            return false;
        if (m_useAdvancedStrings != l_other.m_useAdvancedStrings)
            return false;
        return true;
    }

    /**
     * Shared flag that is set to <code>false</code> when this processing unit
     * has encountered at least a single non-null default value.
     */
    private boolean m_bAreAllDefaultsNull = true;

    /**
     * Determines if the defaults should be parsed as per new definitions of the features request
     * or as per the old way.
     */
    private final boolean m_useAdvancedStrings;

    /**
     * The message callback.
     */
    private IMessageCallback m_messageCallback;

    /**
     * Default constructor. Without a callback, errors are logged to the console.
     * 
     * @param useAdvancedStrings <code>true</code> if advanced syntax should be used (values in default tag are parsed as specified; if they do not parse
     *            correctly, classical (string contained in defaults) are used as a fall-back, <code>false</code> if standard syntax should be used (default
     *            tags are seen as non-parsed strings and are contained into {} brackets
     */
    public DefaultValueBuilder(boolean useAdvancedStrings, IMessageCallback messageCallback)
    {
        m_useAdvancedStrings = useAdvancedStrings;
        // A null callback is replaced here, so m_messageCallback is never null afterwards.
        m_messageCallback = (messageCallback != null) ? messageCallback : new DefaultMessageCallback();
    }

    /**
     * Simplified constructor - see {@link DefaultValueBuilder#DefaultValueBuilder(boolean, de.galrivio.sopas.serializer.defvalue.DefaultValueBuilder.IMessageCallback)}
     */
    public DefaultValueBuilder(boolean useAdvancedStrings)
    {
        this(useAdvancedStrings, null);
    }

    /**
     * Forwards an info message to the callback.
     */
    private void info(String msg)
    {
        m_messageCallback.info(msg);
    }

    /**
     * Main method to generate defaults from a type to a generic string (as processable
     * by the parser in {@link DefaultValueReader}).
     */
    public String buildDefVal(ITypeElement type) throws ParseException
    {
        // The flag is shared state, so it must be reset before each run. Otherwise a non-default
        // value seen in an earlier call would stop this result from collapsing to "".
        m_bAreAllDefaultsNull = true;
        String l_result = buildDefValImpl(type);
        // An empty result means no leaf differed from its type's standard default.
        if (m_bAreAllDefaultsNull) // reset to simpler version if actually we're in the default case anyway
        {
            l_result = "";
        }
        return l_result;
    }

    /**
     * Distinct method to generate defaults from a type to a generic string (as processable
     * by the parser in {@link DefaultValueReader}). Visibility is <code>public</code>
     * so this can be directly used by <code>DefaultValueReader</code>.
     */
    public String buildDefVal(IBasicTypeElement type) throws ParseException
    {
        // Same reset-and-collapse rule as for ITypeElement.
        m_bAreAllDefaultsNull = true;
        String l_result = buildDefValImpl(type);
        if (m_bAreAllDefaultsNull) // reset to simpler version if actually we're in the default case anyway
        {
            l_result = "";
        }
        return l_result;
    }

    /**
     * Specialised method for the case of a single byte. used mainly in bitfields.
     */
    public String buildDefVal(IXByteElement type) throws ParseException
    {
        // Same reset-and-collapse rule as for ITypeElement.
        m_bAreAllDefaultsNull = true;
        String l_result = buildDefValImpl(type);
        if (m_bAreAllDefaultsNull) // reset to simpler version if actually we're in the default case anyway
        {
            l_result = "";
        }
        return l_result;
    }

    /**
     * Arrays are tested first, then structs, then basic types. Any other kind of element fails
     * with ParseException.
     */
    String buildDefValImpl(ITypeElement type) throws ParseException
    {
        String l_result;
        if (type.isArray())
        {
            l_result = buildDefValImpl(type.toArray());
        }
        else if (type.isStruct())
        {
            l_result = buildDefValImpl(type.toStruct());
        }
        else if (type.isBasicType())
        {
            l_result = buildDefValImpl(type.toBasicType().getType());
        }
        else
        {
            throw new ParseException("Unknown Type: " + type);
        }
        return l_result;
    }

    /**
     * Default value processing for the array case.
     */
    String buildDefValImpl(IArrayType type) throws ParseException
    {
        IArrayType t = type.toArray();

        String dv = t.getDefaultValue();
        // The element default is built before dv is checked. Leaves are visited, and can clear the
        // flag or throw, even when the array has its own default string.
        String l_contentDefault = buildDefValImpl(t.getChildType());
        if (dv != null) // defaults were given
        {
            m_bAreAllDefaultsNull = false;
            // This builder is passed on so the reader works with the same settings.
            return DefaultValueReader.convertDefaultValue(this, dv, t);
        }
        else
        // no default was given: check if we have fixedsize arrays, in which case we fill the matrix completely with the element default!
        {
            if (t.isFixedLength())
            {
                int l_size = t.getMaxLength();
                StringBuffer l_valBuf = new StringBuffer();
                l_valBuf.append("{");
                // The bracketed first entry is the element template, followed by one element per
                // slot. For example, fixed length 2 with element default 0 gives "{[0],0,0}", and
                // length 0 gives "{[0]}".
                l_valBuf.append('[').append(l_contentDefault).append(']');
                if (l_size > 0)
                {
                    l_valBuf.append(',');
                    for (int i = 0; i < l_size; i++)
                    {
                        l_valBuf.append(l_contentDefault);
                        if (i < l_size - 1)
                        {
                            l_valBuf.append(',');
                        }
                    }
                }
                l_valBuf.append("}");
                return l_valBuf.toString();
            }
            else
            {
                // A variable-length array with no default holds only the template, e.g. "{[0]}".
                return "{[" + l_contentDefault + "]}";
            }

        }
    }

    /**
     * Default value processing for the struct case. This gets default values from all child type elements of this
     * struct.
     */
    String buildDefValImpl(IStructType type) throws ParseException
    {
        IStructType t = type;
        StringBuffer l_result = new StringBuffer();
        l_result.append('{');
        List<ITypeElement> l_elements = t.getElements();
        for (ITypeElement l_elem : l_elements)
        {
            // A length above 1 means an element already follows the brace, so commas go only
            // between elements. An empty struct gives "{}".
            if (l_result.length() > 1)
            {
                l_result.append(',');
            }
            l_result.append(buildDefValImpl(l_elem));

        }
        l_result.append('}');
        return l_result.toString();
    }

    /**
     * Basic type processing
     */
    String buildDefValImpl(IBasicTypeElement type) throws ParseException
    {
        String l_defaultValue;
        if (type instanceof IBoolType)
        {
            IBoolType t = ((IBoolType) type);
            // The flag is cleared only when the result differs from the standard default text. A
            // given default equal to it still counts as "no default".
            String l_standardDefault = String.valueOf(TypeUtils.getDefaultValue(t));
            l_defaultValue = l_standardDefault;
            Boolean l_boolValue = t.getDefaultValue();
            String dv = l_boolValue != null ? String.valueOf(l_boolValue) : null;
            if (dv != null && !dv.isEmpty())
            {
                l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
            }
            if (!l_standardDefault.equals(l_defaultValue))
            {
                m_bAreAllDefaultsNull = false;
            }
        }
        else if (type instanceof IEnumType)
        {
            IEnumType t = (IEnumType) type;
            String l_standardDefault = String.valueOf(TypeUtils.getDefaultValue(t));
            l_defaultValue = l_standardDefault;
            /**
             * NOTE: We have to distinguish between the following default values:
             * case 0: no default value given
             * case 1: an 'old style' default value: no double quotes, but choice is available
             * case 2: a 'new style' default: inkl. double quotes E.g.: "choice".
             * In the first two cases, further checking is necessary and we have to check the choices.
             */
            String dv = String.valueOf(t.getDefaultValue());
            // The default is tried as given first, then in quotes, so both abc and "abc" are
            // accepted.
            if (dv != null && !dv.isEmpty())
            {
                String l_tempVal;
                try
                {
                    l_tempVal = DefaultValueReader.convertDefaultValue(dv, type);
                }
                catch (ParseException e)
                {
                    // case (1) or (0): do not throw an exception
                    // if no valid choice is specified, fall back to the first choice
                    try
                    {
                        l_tempVal = DefaultValueReader.convertDefaultValue("\"" + dv + "\"", type);
                    }
                    catch (ParseException e1)
                    {
                        // The last fallback is the first choice's value, which needs at least one
                        // choice.
                        l_tempVal = String.valueOf(t.getChoices().get(0).getValue());
                    }
                }
                l_defaultValue = l_tempVal;
            }
            if (!l_standardDefault.equals(l_defaultValue))
            {
                m_bAreAllDefaultsNull = false;
            }
        }
        else if (type instanceof INumberType)
        {
            INumberType t = (INumberType) type;
            String l_standardDefault = String.valueOf(TypeUtils.getDefaultValue(t));
            l_defaultValue = l_standardDefault;
            Object l_numDefault = t.getDefaultValue();
            String dv = l_numDefault != null ? String.valueOf(l_numDefault) : null;
            if (dv != null && !dv.isEmpty())
            {
                try
                {
                    l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                }
                catch (ParseException e)
                {
                    // A number default that does not parse falls back to the type's minimum. If
                    // that fails as well, the ParseException propagates.
                    dv = String.valueOf(t.getMinValue());
                    l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                }
            }
            if (!l_standardDefault.equals(l_defaultValue))
            {
                m_bAreAllDefaultsNull = false;
            }
        }
        else if (type instanceof IStringType)
        {
            IStringType l_stringType = (IStringType) type;
            String l_standardDefault = TypeUtils.getDefaultValue(l_stringType);
            // Strings are compared in wrapped form, so the check below wraps the standard default
            // too.
            l_defaultValue = StringHelper.wrapString(l_standardDefault); // start with the wrapped standard default
            String dv = l_stringType.getDefaultValue();
            if (dv != null && !dv.isEmpty()) // defaults were given
            {
                if (!m_useAdvancedStrings)
                {
                    /*
                     * Classic syntax for String default values:
                     * <DEF>string</DEF>
                     * For all other data types, the type has its own syntax. For strings,
                     * the whole string  is a single entity which is contained in double quotes and not separable into
                     * multiple entries: this means that one can use any content
                     * (e.g. '<code>(</code>') in the string, however, one can not use double quotes (<code>"</code>)
                     * inside the default value string.
                     */
                    dv = interpretAsClassicStringDefault(l_stringType, dv);
                    l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                }
                else
                {
                    /*
                     * New style string default values:
                     * <DEF>"string"</DEF>
                     * For the last type, a quoted string is expected by the parser.
                     * This is, however, maintained backwards compatible, i.e. when the string is not quoted,
                     * the above classical (nonquoted) syntax is assumed for the default value.
                     */
                    try
                    {
                        l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                    }
                    catch (Exception e) // catch more general exceptions as well
                    {
                        // This is only info: the console callback drops it.
                        info("Advanced String defaults: error parsing '" + dv + "' (" + e.getMessage()
                                + "). Falling back to Classical Defaults.");

                        dv = interpretAsClassicStringDefault(l_stringType, dv);
                        l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                    }
                }
            }
            if (!StringHelper.wrapString(l_standardDefault).equals(l_defaultValue))
            {
                m_bAreAllDefaultsNull = false;
            }
        }
        else if (type instanceof IAbstractXByteType)
        {

            // Byte-container types list their element defaults in braces. Only the elements clear
            // the flag.
            IAbstractXByteType t = (IAbstractXByteType) type;
            StringBuffer l_result = new StringBuffer();
            l_result.append('{');
            List<IXByteElement> l_elements = t.getElements();
            for (IXByteElement l_elem : l_elements)
            {
                if (l_result.length() > 1)
                {
                    l_result.append(',');
                }
                l_result.append(buildDefValImpl(l_elem));

            }
            l_result.append('}');
            l_defaultValue = l_result.toString();

        }
        else if (type instanceof IXContType)
        {

            IXContType t = (IXContType) type;
            StringBuffer l_result = new StringBuffer();
            l_result.append('{');
            List<IXByteElement> l_elements = t.getElements();
            for (IXByteElement l_elem : l_elements)
            {
                if (l_result.length() > 1)
                {
                    l_result.append(',');
                }
                l_result.append(buildDefValImpl(l_elem));

            }
            l_result.append('}');
            l_defaultValue = l_result.toString();

        }
        else
        {
            throw new ParseException("Invalid BasicTypeElement: " + type);
        }

        return l_defaultValue;
    }

    /**
     * Default for a single x bit element.
     */
    String buildDefValImpl(IXByteElement type) throws ParseException
    {
        String l_defaultValue = "";
        String dv = null;
        if (type instanceof IBoolType)
        {
            IBoolType t = (IBoolType) type;
            Boolean l_boolDefault = t.getDefaultValue();
            dv = l_boolDefault != null ? String.valueOf(l_boolDefault) : null;
        }
        else if (type instanceof INumberType)
        {
            INumberType t = (INumberType) type;
            Object l_numDefault = t.getDefaultValue();
            dv = l_numDefault != null ? String.valueOf(l_numDefault) : null;
        }
        else if (type instanceof IEnumType)
        {
            IEnumType t = (IEnumType) type;
            dv = String.valueOf(t.getDefaultValue());
        }
        else
        {
            throw new IllegalArgumentException("Type " + type + " is an unknown IXByteElement.");
        }
        // now generate the default value entry, if available.
        if (dv != null)
        {
            // The raw form is tried first and the quoted form second. Only a RuntimeException
            // triggers the retry.
            if (type instanceof IEnumXType)
            {
                try
                {
                    l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
                }
                catch (RuntimeException e)
                {
                    l_defaultValue = DefaultValueReader.convertDefaultValue("\"" + dv + "\"", type);
                }
            }
            else
            {
                l_defaultValue = DefaultValueReader.convertDefaultValue(dv, type);
            }
            // Any given default clears the flag, even one equal to 0 or False.
            m_bAreAllDefaultsNull = false;
        }
        else
        {
            // no default: everything except for xBIT gets zero, xBIT gets False as default.
            if (type instanceof IBoolXType)
            {
                // This is the literal spelling the reader expects for an unset bit.
                l_defaultValue = "False";
            }
            else
            {
                l_defaultValue = "0"; // assume numbers or enums here
            }
        }
        return l_defaultValue;
    }

    private String interpretAsClassicStringDefault(IStringType t, String dv)
    {
        String l_result;
        /**
         * Classic String default: the raw default text is wrapped as a string; variable-length
         * strings additionally get the length prefix.
         */
        l_result = StringHelper.wrapString(dv);
        if (!t.hasFixedLength())
        {
            // The length counts the characters of the raw default, before wrapping. For example,
            // abc on a variable-length string gives "{3," followed by the wrapped abc and "}".
            l_result = "{" + dv.length() + "," + l_result + "}";
        }
        return l_result;
    }
}
