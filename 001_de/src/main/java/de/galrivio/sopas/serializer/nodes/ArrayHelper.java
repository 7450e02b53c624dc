package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Implements the array manipulation helper.
 */
public final class ArrayHelper implements IDAArrayHelper {

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfByteNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}.
     */
    @Override
    public void getArrayValue(IDANode src, byte[] dest, int off, int len) throws DAInvalidTypeException {
        // The node's values are always read from index 0 and written to dest starting at off; for
        // example off=4, len=3 fills dest[4..6] with elements 0..2.
        try {
            // Any node that does not resolve to this class ends in the ClassCastException handler,
            // which reads element by element instead.
            ArrayOfByteNode byteNode = (ArrayOfByteNode) Util.resolveDelegate(src);
            System.arraycopy(byteNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            // The fallback asks the original node for children named "0".."len-1". A missing child
            // becomes DAInvalidTypeException, and dest keeps the values already written.
            for (int i = 0 ; i < len ; i++) {
                try {
                    // byteValue narrows without range checks; an element holding 300 arrives as
                    // 44.
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().byteValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfShortNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}
     */
    @Override
    public void getArrayValue(IDANode src, short[] dest, int off, int len) throws DAInvalidTypeException {
        try {
            ArrayOfShortNode shortNode = (ArrayOfShortNode) Util.resolveDelegate(src);
            System.arraycopy(shortNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    // shortValue narrows without range checks, so values outside the short range
                    // wrap around.
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().shortValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfIntegerNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}.
     */
    @Override
    public void getArrayValue(IDANode src, int[] dest, int off, int len) throws DAInvalidTypeException {
        try {
            ArrayOfIntegerNode intNode = (ArrayOfIntegerNode) Util.resolveDelegate(src);
            System.arraycopy(intNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    // intValue truncates; a floating-point element of 2.9 arrives as 2.
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().intValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfLongNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}.
     */
    @Override
    public void getArrayValue(IDANode src, long[] dest, int off, int len) throws DAInvalidTypeException {
        try {
            ArrayOfLongNode longNode = (ArrayOfLongNode) Util.resolveDelegate(src);
            System.arraycopy(longNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().longValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfByteNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(byte[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            // The node index always starts at 0, and off applies only to src; for example off=2,
            // len=3 stores src[2..4] into elements 0..2.
            ArrayOfByteNode byteNode = (ArrayOfByteNode) Util.resolveDelegate(dest);
            for (int i = 0 ; i < len ; i++) {
                byteNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            // Children "0".."len-1" must already exist. If a setNumber call fails part way, the
            // earlier elements keep their new values.
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Byte.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfFloatNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}.
     */
    @Override
    public void getArrayValue(IDANode src, float[] dest, int off, int len) throws DAInvalidTypeException {
        try {
            ArrayOfFloatNode floatNode = (ArrayOfFloatNode) Util.resolveDelegate(src);
            System.arraycopy(floatNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().floatValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>src</code> references an {@link ArrayOfDoubleNode}, it is tried to "short circuit"
     * access by using {@link System#arraycopy(Object, int, Object, int, int)}.
     */
    @Override
    public void getArrayValue(IDANode src, double[] dest, int off, int len) throws DAInvalidTypeException {
        try {
            ArrayOfDoubleNode doubleNode = (ArrayOfDoubleNode) Util.resolveDelegate(src);
            System.arraycopy(doubleNode.getValues(), 0, dest, off, len);
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest[off + i] = src.getChild(Integer.toString(i)).getNumber().doubleValue();
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}<br>
     */
    @Override
    public void setArrayValue(IDANode dest, byte[] src, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        // This overload only swaps the argument order and shares the byte behaviour above.
        setArrayValue(src, dest, off, len);
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfShortNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(short[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            ArrayOfShortNode shortNode = (ArrayOfShortNode) Util.resolveDelegate(dest);
            // Values go through setValueAt one by one, so the node's own per-element handling
            // applies to each value.
            for (int i = 0 ; i < len ; i++) {
                shortNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Short.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfIntegerNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(int[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            ArrayOfIntegerNode intNode = (ArrayOfIntegerNode) Util.resolveDelegate(dest);
            for (int i = 0 ; i < len ; i++) {
                intNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Integer.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfLongNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(long[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            ArrayOfLongNode longNode = (ArrayOfLongNode) Util.resolveDelegate(dest);
            for (int i = 0 ; i < len ; i++) {
                longNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Long.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfFloatNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(float[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            ArrayOfFloatNode floatNode = (ArrayOfFloatNode) Util.resolveDelegate(dest);
            for (int i = 0 ; i < len ; i++) {
                floatNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Float.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

    /**
     * {@inheritDoc}<br>
     * If <code>dest</code> references an {@link ArrayOfDoubleNode}, it is tried to "short circuit"
     * access by setting the values directly on that node.
     */
    @Override
    public void setArrayValue(double[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException {
        try {
            ArrayOfDoubleNode doubleNode = (ArrayOfDoubleNode) Util.resolveDelegate(dest);
            for (int i = 0 ; i < len ; i++) {
                doubleNode.setValueAt(i, src[off + i]);
            }
        } catch (ClassCastException e) {
            for (int i = 0 ; i < len ; i++) {
                try {
                    dest.getChild(Integer.toString(i)).setNumber(Double.valueOf(src[off + i]));
                } catch (DAInvalidPathException e1) {
                    throw new DAInvalidTypeException(e1);
                }
            }
        }
    }

}
