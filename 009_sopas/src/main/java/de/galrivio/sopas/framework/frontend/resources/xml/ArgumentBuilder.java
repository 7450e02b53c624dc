package de.galrivio.sopas.framework.frontend.resources.xml;

import de.galrivio.sopas.framework.common.resources.IResources;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns the typed string values of argument XML into Java objects. Reference types resolve through
 * the resources or the argument map given at construction.
 */
public final class ArgumentBuilder {

    private static final Logger LOG = Logger.getLogger(ArgumentBuilder.class.getName());
    private final IResources m_resources;
    private final Map<?, ?> m_argumentMap;

    public ArgumentBuilder(IResources resources, Map<?, ?> argumentMap) {
        m_resources = resources;
        m_argumentMap = argumentMap;
    }

    /**
     * This method returns a JavaBeans Argument Object matching the given
     * <tt>argumentType</tt>. Valid type identifier are bool, byte, short,
     * int, long, float, double, string or  textRef (converted to a string
     * resource), imgRef (converted to image), beanRef (converted to a bean)
     * or genRef (looked up in the argument map). <tt>argumentValue</tt> must
     * be the String representation of the argument.
     *
     * @param argumentType the identifier of the argument type
     * @param argumentValue the String representation of the argument value.
     * @return the Java Object matching the given arguments.
     */

    public Object buildValue(String argumentType, String argumentValue) {
        // Boolean.valueOf never throws. Any text other than "true" (case ignored), including null,
        // yields false.
        if ("bool".equals(argumentType)) {
            return Boolean.valueOf(argumentValue);
        } else if ("byte".equals(argumentType)) {
            // The numeric types use the parse methods, so null or malformed text throws an
            // unchecked exception to the caller instead of returning null.
            return new Byte(Byte.parseByte(argumentValue));
        } else if ("short".equals(argumentType)) {
            return new Short(Short.parseShort(argumentValue));
        } else if ("int".equals(argumentType)) {
            return new Integer(Integer.parseInt(argumentValue));
        } else if ("long".equals(argumentType)) {
            return new Long(Long.parseLong(argumentValue));
        } else if ("float".equals(argumentType)) {
            return new Float(Float.parseFloat(argumentValue));
        } else if ("double".equals(argumentType)) {
            return new Double(Double.parseDouble(argumentValue));
        } else if ("string".equals(argumentType)) {
            // ensure we never return null for String resources
            if (argumentValue != null) {
                return argumentValue;
            } else {
                return "";
            }
        } else if ("textRef".equals(argumentType)) {
            return m_resources.getText(argumentValue);
        } else if ("imgRef".equals(argumentType)) {
            return m_resources.getImage(argumentValue);
        } else if ("beanRef".equals(argumentType)) {
            return m_resources.getBean(argumentValue);
        } else if ("genRef".equals(argumentType)) {
            // genRef needs a map. Without one this logs and returns null instead of throwing.
            if (m_argumentMap == null) {
                LOG.log(Level.SEVERE, "Arguments Map missing for generated Arguments.");
                return null;
            }
            // A key missing from the map also yields null, without a log entry.
            return m_argumentMap.get(argumentValue);
        } else {
            // Unknown type identifiers, including null, are logged and give null.
            LOG.log(Level.SEVERE, "Could not build the argument for type={0} and value={1}", new Object[]{argumentType, argumentValue});
            return null;
        }
    }
}
