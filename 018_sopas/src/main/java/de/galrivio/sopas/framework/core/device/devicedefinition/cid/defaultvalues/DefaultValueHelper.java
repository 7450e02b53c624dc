/*
 * Resolves a typed default value from an optional string through a lazily created, shared
 * StringSerializer. When the string is absent or fails to parse, it falls back to the type's
 * "DefaultValue" property.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class DefaultValueHelper {
    private static final Logger LOG = Logger.getLogger(DefaultValueHelper.class.getName());
    private static IDataSerializer ms_serializer;
    private DefaultValueHelper() {}

    private static IDataSerializer getSerializer() {
        if (ms_serializer == null) {
            ms_serializer = new StringSerializer();
        }
        return ms_serializer;
    }
    
    public static Object getDefaultValue(final BasicType type, final String defValStr) throws TypeCheckException {
        if (type==null) {
            return null;
        }
        
        Object l_defValObj = null;
        if (defValStr != null) {
            try {
                // This two-argument deserialize also stores the parsed value as the type's
                // default; if that store fails, the exception is caught below and l_defValObj
                // stays null.
                l_defValObj = getSerializer().deserialize(type, defValStr);
                try {
                    type.checkValue(l_defValObj);
                } catch (TypeCheckException e) {
                    // A mismatch is only logged here; the value is kept, and the final checkValue
                    // below throws the TypeCheckException.
                    LOG.log(Level.SEVERE, "The specified DefaultValue doesn't fit into the type.", e);
                }
            } catch (DataSerializerException e) {
                LOG.log(Level.SEVERE,
                        "Error parsing/checking the default value \""
                        + defValStr + "\": ", e);
            }
        }
        if (l_defValObj == null) {
            l_defValObj = type.getProperty("DefaultValue");
        }
        type.checkValue(l_defValObj);
        return l_defValObj;
    }

}
