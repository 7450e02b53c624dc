/*
 * Converts values of a given BasicType to and from a serialized form; both directions are typed as
 * Object and report failures as DataSerializerException.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues;

import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

public interface IDataSerializer {

    public Object serialize(BasicType type, Object value)
            throws DataSerializerException;

    public Object deserialize(BasicType type, Object value)
            throws DataSerializerException;
}
