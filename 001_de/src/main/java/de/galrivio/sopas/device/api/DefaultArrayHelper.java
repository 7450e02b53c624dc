/*
 * Copies numeric values between the children of an array node and a range of a primitive Java
 * array, in either direction. Each public overload forwards to one of two shared loops and passes
 * a primitive class token, which picks the array cast and the Number conversion or boxing. Both
 * loops call checkBounds first. They then walk the node's children in list order from the first
 * child, while reading or writing Java array slots off through off+len-1, so the offset applies
 * only to the Java array.
 */
package de.galrivio.sopas.device.api;

import java.util.Iterator;

final class DefaultArrayHelper implements IDAArrayHelper {
    @Override
    public void getArrayValue(IDANode src, byte[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,byte.class);
    }

    @Override
    public void getArrayValue(IDANode src, short[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,short.class);
    }

    @Override
    public void getArrayValue(IDANode src, int[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,int.class);
    }

    @Override
    public void getArrayValue(IDANode src, long[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,long.class);
    }

    @Override
    public void getArrayValue(IDANode src, float[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,float.class);
    }

    @Override
    public void getArrayValue(IDANode src, double[] dest, int off, int len) throws DAInvalidTypeException {
        getArrayValue0(src,dest,off,len,double.class);
    }

    @Override
    public void setArrayValue(byte[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        // Both byte overloads reach the same write loop with the node as destination, whichever
        // argument order the caller uses.
        setArrayValue0(dest,src,off,len,byte.class);
    }

    @Override
    public void setArrayValue(IDANode dest, byte[] src, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,byte.class);
    }

    @Override
    public void setArrayValue(short[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,short.class);
    }

    @Override
    public void setArrayValue(int[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,int.class);
    }

    @Override
    public void setArrayValue(long[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,long.class);
    }

    @Override
    public void setArrayValue(float[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,float.class);
    }

    @Override
    public void setArrayValue(double[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        setArrayValue0(dest,src,off,len,double.class);
    }

    /**
     * Generic implementation for getArrayValue() */
    private void getArrayValue0(IDANode src, Object dest, int off, int len, Class<?> elementClass) throws DAInvalidTypeException {
        // The check compares only len with the node's array length and ignores off. A Java array
        // too short for off+len is therefore caught only by the indexing below, as an
        // ArrayIndexOutOfBoundsException.
        checkBounds(src,len);

        Iterator<?> l_nodeIterator = src.getChildren().iterator();
        // Worked example: off=2 and len=3 give l_lastIdx=4, so children 0, 1 and 2 land in
        // dest[2], dest[3] and dest[4]. With len=0 the last index is off-1 and nothing is copied.
        int l_lastIdx = off+len-1;
        // The iterator test ends the copy early if the node has fewer children than len.
        for (int i=off; i<=l_lastIdx && l_nodeIterator.hasNext(); i++) {
            IDANode l_node = (IDANode) l_nodeIterator.next();

            try {
                Number l_val = l_node.getNumber();
                // Narrowing follows the Number conversions, so an Integer 300 read into a byte
                // array becomes 44.
                if (byte.class.equals(elementClass))
                    ((byte[]) dest)[i] = l_val.byteValue();
                else if (short.class.equals(elementClass))
                    ((short[]) dest)[i] = l_val.shortValue();
                else if (int.class.equals(elementClass))
                    ((int[]) dest)[i] = l_val.intValue();
                else if (long.class.equals(elementClass))
                    ((long[]) dest)[i] = l_val.longValue();
                else if (float.class.equals(elementClass))
                    ((float[]) dest)[i] = l_val.floatValue();
                else if (double.class.equals(elementClass))
                    ((double[]) dest)[i] = l_val.doubleValue();
                else
                    throw new IllegalArgumentException("Unknown element class: "+elementClass);
            }
            catch (ClassCastException e) {
                // Any ClassCastException raised inside the block is rethrown as the checked
                // DAInvalidTypeException, naming the node.
                throw new DAInvalidTypeException("Expected Number type for node: "+l_node);
            }
        }
    }

    /**
     * Generic implementation for setArrayValue() */
    private void setArrayValue0(IDANode dest, Object src, int off, int len, Class<?> elementClass) throws DAInvalidTypeException, DAInvalidValueException {
        checkBounds(dest,len);

        Iterator<?> l_nodeIterator = dest.getChildren().iterator();
        int l_lastIdx = off+len-1;
        for (int i=off; i<=l_lastIdx && l_nodeIterator.hasNext(); i++) {
            IDANode l_node = (IDANode) l_nodeIterator.next();

            try {
                // Children are set one at a time and nothing is undone. If setNumber throws
                // DAInvalidValueException on the third element, the first two children keep their
                // new values.
                if (byte.class.equals(elementClass))
                    l_node.setNumber(new Byte(((byte[]) src)[i]));
                else if (short.class.equals(elementClass))
                    l_node.setNumber(new Short(((short[]) src)[i]));
                else if (int.class.equals(elementClass))
                    l_node.setNumber(new Integer(((int[]) src)[i]));
                else if (long.class.equals(elementClass))
                    l_node.setNumber(new Long(((long[]) src)[i]));
                else if (float.class.equals(elementClass))
                    l_node.setNumber(new Float(((float[]) src)[i]));
                else if (double.class.equals(elementClass))
                    l_node.setNumber(new Double(((double[]) src)[i]));
                else
                    throw new IllegalArgumentException("Unknown element class: "+elementClass);
            }
            catch (ClassCastException e) {
                throw new DAInvalidTypeException("Expected Number type for node: "+l_node);
            }
        }
    }

    /**
     * Ensures the node is an array holding at least <code>len</code> elements. */
    private static void checkBounds(IDANode arrayNode, int len) throws DAInvalidTypeException {
        if (!arrayNode.isArray())
            throw new DAInvalidTypeException("Can't work with non-array nodes");
        // A len above the current length is refused. A shorter len is accepted and leaves the
        // remaining children untouched.
        if (len > arrayNode.getArrayLength())
            throw new DAInvalidTypeException("Array too short.");
    }
}
