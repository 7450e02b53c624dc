/*
 * Describes a boolean of type code 1 that sits in a bitset: it records a width of 1 and, once
 * setPos is called, its position in the shared property map, refuses byte conversion on its own,
 * and counts as equal only to other BoolX instances.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.util.NumberCache;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.logging.Level;

public class BoolX extends BasicType implements IBitsetElement
{
    /** the width value of booleans (especially in X byte definitions) */
    private final static Integer WIDTH_VALUE = new Integer (1);


    protected BoolX (String name, boolean defaultValue)
    {
        super (name, 1, Boolean.valueOf (defaultValue));
        // Width is always one, matching one boolean bit.
        m_properties.put ("XByte.Width", WIDTH_VALUE);
    }


    public static BoolX createBoolX (String name)
    {
        return new BoolX (name, false);
    }


    public static BoolX createBoolX (String name, boolean defaultValue)
    {
        return new BoolX (name, defaultValue);
    }




    @Override
    public void setPos (int pos)
    {
        // No position property exists until setPos is called.
        m_properties.put ("XByte.Pos", NumberCache.getInstance ().getInteger (pos));
    }


    @Override
    public byte[] buildByteArray (Object obj, ILegacyTransformer trafo)
    {
    	LOG.log (Level.WARNING, "Cannot build ByteArray for Bitset-Subtype");
        // Always throws after logging, so callers must not serialise this type on its own.
        throw new UnsupportedOperationException ();
    }


    @Override
    public Object buildValue (byte[] buffer, int pos, ILegacyTransformer trafo) throws TypeCheckException
    {
    	LOG.log (Level.WARNING, "Cannot build Value for Bitset-Subtype");
        throw new UnsupportedOperationException ();
    }


    /**
     * Returns true if the specified Type is really the same TypeCode,
     * not a Subtype with same Base Type
     */
    @Override
    public boolean equals (Object obj)
    {
        boolean l_ret = super.equals (obj);

        if (l_ret == false)
        {
            return l_ret;
        }

        // BasicType.equals compares type codes only, so without this check a plain bool type would
        // also match.
        if ((obj instanceof BoolX) == false)
        {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode ()
    {
        // Equal BoolX instances share a type code, so the inherited hash stays consistent.
        return super.hashCode ();
    }


} // end of class BoolX
