/*
 * Presents another NumberNode's value in a scaled unit. Reads divide the delegate's number by the
 * factor; writes multiply by it and convert the result to the configured number class before the
 * delegate stores it. Minimum, maximum and default are scaled once at construction with the same
 * divisor, so the attributes match what getNumber returns. A listener on the delegate's listener
 * support re-fires each change as an event for this node on this node's own support.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

final class PhysicalUnitNode extends NumberNode {

    //
    // Static

    private static final RoundingMode DEFAULT_ROUNDINGMODE = RoundingMode.HALF_UP;

    //
    // Members

    private NodeListener m_nodeListener;
    private NumberNode m_delegate;

    /**
     * Both constructors replace zero with 1.0, so 1.0 / m_factor in getNumber never divides by
     * zero; scaleNumberAttributes also treats zero as no scaling.
     */
    private final double m_factor;

    private final Class<? extends Number> m_numberClass;

    //
    // Life-cycle

    PhysicalUnitNode(NumberNode delegate, double factor,
            Class<? extends Number> numberClass) {
        super(scaleNumberAttributes(delegate, factor,
                numberClass, DEFAULT_ROUNDINGMODE));

        m_delegate = delegate;
        m_factor = (factor != 0.0 ? factor : 1.0);
        m_numberClass = numberClass;
        m_nodeListener = new NodeListener(this);
        // A change the delegate reports on its listener support comes back through this listener
        // as a change of this node.
        m_delegate.getListenerSupport().addListener(m_nodeListener);
    }

    PhysicalUnitNode(IInternalNode parent, String name, NumberNode delegate,
            double factor, Class<? extends Number> numberClass) {
        super(parent, name, scaleNumberAttributes(delegate, factor,
                numberClass, DEFAULT_ROUNDINGMODE));

        m_delegate = delegate;
        m_factor = (factor != 0.0 ? factor : 1.0);
        m_numberClass = numberClass;
        m_nodeListener = new NodeListener(this);
        m_delegate.getListenerSupport().addListener(m_nodeListener);
    }

    //
    // Getters

    @Override
    public Number getNumber() throws DAInvalidTypeException {
        // With factor 1000 and Integer 2500 in the delegate, scale multiplies by 0.001 to get
        // about 2.5 as a double. Because the source class is Integer, the result is rounded to
        // Long 3. A DAInvalidValueException is rethrown as IllegalArgumentException.
        try {
            return scale(m_delegate.getNumber(), 1.0 / m_factor, DEFAULT_ROUNDINGMODE,
                    m_delegate.getNumberAttributes().getPhysicalUnit());
        } catch (DAInvalidValueException e) {
            throw new IllegalArgumentException(e);
        }
    }

    //
    // Setters

    @Override
    public void setNumber(Number number) throws DAInvalidTypeException,
            DAInvalidValueException {
        // The factor is applied first, and DAUtils.convertNumber then turns the result into
        // m_numberClass. With factor 1000, Double 2.5 becomes Double 2500.0 before conversion;
        // scale does not round it, because rounding applies only to integral source classes.
        m_delegate.setNumber(DAUtils.convertNumber(
                scale(number, m_factor, DEFAULT_ROUNDINGMODE,
                m_delegate.getNumberAttributes().getPhysicalUnit()), m_numberClass));
    }

    @Override
    public void setValue(Object value) throws DAInvalidTypeException,
            DAInvalidValueException {
        try {
            setNumber((Number) value);
        } catch (ClassCastException e) {
            throw new DAInvalidTypeException(e);
        }
    }

    @Override
    public Object getValue() throws DAInvalidTypeException {
        // Returning the scaled number makes NodeAdapter's equals, hashCode and toString work on
        // the scaled value.
        return getNumber();
    }

    //
    // Protected

    @Override
    public Object clone() {
        // The shallow copy still points at the original delegate and listener, so both are
        // replaced: a fresh listener bound to the copy and a cloned delegate.
        PhysicalUnitNode l_ret = (PhysicalUnitNode) super.clone();
        l_ret.m_nodeListener = new NodeListener(l_ret);
        l_ret.m_delegate = (NumberNode) m_delegate.clone();

        // Replace the original node's listener on the cloned delegate with the
        // listener of the clone.
        l_ret.m_delegate.getListenerSupport().removeListener(m_nodeListener);
        l_ret.m_delegate.getListenerSupport().addListener(l_ret.m_nodeListener);

        return l_ret;
    }

    //
    // Package private

    NumberNode getDelegate() {
        return m_delegate;
    }

    //
    // Private

    private static IDANumberAttributes scaleNumberAttributes(NumberNode node,
            double factor, Class<? extends Number> numberClass,
            RoundingMode roundingMode) {
        // Factors 0 and 1 return the delegate's attributes as they are. Any other factor is
        // inverted so the limits scale as getNumber does: factor 1000 and an Integer maximum of
        // 10000 give Long 10. If scaling a limit reports DAInvalidValueException, the extreme of
        // that limit's class is used instead. The default has no such fallback, and any
        // DAException ends as IllegalStateException.
        try {
            IDANumberAttributes l_coreAttributes = node.getNumberAttributes();

            if (factor == 0.0 || factor == 1.0) {
                return l_coreAttributes;
            } else {
                factor = 1.0/factor;
                
                Number l_scaledMinValue;
                try {
                    l_scaledMinValue = scale(l_coreAttributes.getMinValue(), factor,
                            roundingMode, l_coreAttributes.getPhysicalUnit());
                } catch (DAInvalidValueException e) {
                    l_scaledMinValue = getMinFor(l_coreAttributes.getMinValue()
                            .getClass());
                }

                Number l_scaledMaxValue;
                try {
                    l_scaledMaxValue = scale(l_coreAttributes.getMaxValue(), factor,
                            roundingMode, l_coreAttributes.getPhysicalUnit());
                } catch (DAInvalidValueException e) {
                    l_scaledMaxValue = getMaxFor(l_coreAttributes.getMaxValue()
                            .getClass());
                }

                Number l_scaledDefValue = scale(l_coreAttributes.getDefaultValue(),
                        factor, roundingMode, l_coreAttributes.getPhysicalUnit());

                return new DANumberAttributes(l_scaledMinValue, l_scaledMaxValue,
                        l_scaledDefValue, l_coreAttributes.getPhysicalUnit(),
                        DAFixedPointBase.DECIMAL, 0);
            }
        } catch (DAException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Positive values are negated so the test runs on a non-positive number, which also covers
     * Long.MIN_VALUE. The arithmetic shift by 43 yields -1 exactly for values from -2^43 to -1, so
     * zero and magnitudes up to 2^43 give false. For example, 1,000,000 gives false, while 2^50
     * gives -2^50 >> 43 = -128 and so true.
     */
    private static boolean isBigLong(long lval) {
        if (lval > 0) {
            lval = -lval;
        }

        if (lval == 0 || ((lval >> 43) == -1L)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A factor of exactly 1.0 returns the input untouched, class included. Otherwise, Longs that
     * isBigLong marks and BigIntegers are multiplied as BigDecimal, and the other inputs are
     * multiplied as double. If the input class was Byte, Short, Integer, Long or BigInteger, the
     * result is then rounded to a whole number.
     */
    private static Number scale(Number number, double scalingFactor,
            RoundingMode roundingMode, String physicalUnit)
            throws DAInvalidValueException {
        
        Number l_ret;
        Class<?> l_clazz = number.getClass();

        if (scalingFactor == 1.0) {
            l_ret = number;
        } else {
        
            // Convert to BigDecimal
            if (number instanceof Long && isBigLong(number.longValue())) {
                number = BigDecimal.valueOf(number.longValue());
            } else if (number instanceof BigInteger) {
                number = new BigDecimal((BigInteger) number);
            }

            // Scale with BigDecimal
            if (number instanceof BigDecimal) {
                l_ret = ((BigDecimal) number).multiply(BigDecimal
                        .valueOf(scalingFactor));
            } else if (number instanceof Float) {
                // Scale with double, ensure that we are in range of float if
                // the original was a float.
                double l_dval = (Double.parseDouble(number.toString()))
                        * scalingFactor;
                // Parsing the Float's decimal text avoids the widening error, so 0.1f scales from
                // 0.1 rather than 0.10000000149. A product beyond ±Float.MAX_VALUE stays a Double
                // instead of becoming a float infinity.
                if (l_dval < (-Float.MAX_VALUE) || l_dval > Float.MAX_VALUE) {
                    l_ret = Double.valueOf(l_dval);
                } else {
                    l_ret = Float.valueOf((float) l_dval);
                }
            } else {
                // Scale with double, check the original value for infinite values
                double l_dval = (number.doubleValue()) * scalingFactor;
                // A finite input whose product overflows is clamped to ±Double.MAX_VALUE, while an
                // input that was already infinite keeps its infinity.
                if (l_dval == Double.NEGATIVE_INFINITY
                        && !Double.isInfinite(number.doubleValue())) {
                    l_dval = -Double.MAX_VALUE;
                }
                if (l_dval == Double.POSITIVE_INFINITY
                        && !Double.isInfinite(number.doubleValue())) {
                    l_dval = Double.MAX_VALUE;
                }

                l_ret = Double.valueOf(l_dval);
            }

            if (l_clazz == BigInteger.class || l_clazz == Integer.class
                    || l_clazz == Long.class || l_clazz == Short.class
                    || l_clazz == Byte.class) {
                return findNextMatchingWholeNumberContainer(l_ret,
                        roundingMode);
            }
        }

        return l_ret;
    }

    /**
     * Rounds a scaled result to a whole number: a Double is returned as Long if it
     * fits, otherwise as BigInteger; a BigDecimal is returned as BigInteger. Other
     * containers are returned unchanged.
     */
    private static Number findNextMatchingWholeNumberContainer(Number ret,
            RoundingMode roundingMode) {
        if (ret instanceof Double) {
            // The floor bounds keep Math.round within long range. Math.round rounds ties upward,
            // 2.5 to 3 and -2.5 to -2, without consulting roundingMode, which applies only on the
            // BigDecimal path.
            if ((Math.floor((Double) ret) < Long.MAX_VALUE)
                    && (Math.floor((Double) ret) > Long.MIN_VALUE)) {
                return Math.round((Double) ret);
            } else {
                BigDecimal l_bigInt = BigDecimal.valueOf((Double) ret);
                l_bigInt = l_bigInt.setScale(0, roundingMode);
                return l_bigInt.toBigInteger();
            }
        } else if (ret instanceof BigDecimal) {
            BigDecimal l_roundedDecimal = ((BigDecimal) ret).setScale(0,
                    roundingMode);
            return l_roundedDecimal.toBigInteger();
        } else {
            // It is an even integer container
            return ret;
        }
    }

    /**
     * Float and Double return -MAX_VALUE, because their MIN_VALUE is the smallest positive value.
     * Any other class, such as BigInteger, throws IllegalStateException.
     */
    private static Number getMinFor(Class<? extends Number> klazz) {
        if (klazz.equals(Byte.class)) {
            return Byte.MIN_VALUE;
        } else if (klazz.equals(Short.class)) {
            return Short.MIN_VALUE;
        } else if (klazz.equals(Integer.class)) {
            return Integer.MIN_VALUE;
        } else if (klazz.equals(Long.class)) {
            return Long.MIN_VALUE;
        } else if (klazz.equals(Float.class)) {
            return -Float.MAX_VALUE;
        } else if (klazz.equals(Double.class)) {
            return -Double.MAX_VALUE;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Covers the same classes as getMinFor; any other class throws IllegalStateException.
     */
    private static Number getMaxFor(Class<? extends Number> klazz) {
        if (klazz.equals(Byte.class)) {
            return Byte.MAX_VALUE;
        } else if (klazz.equals(Short.class)) {
            return Short.MAX_VALUE;
        } else if (klazz.equals(Integer.class)) {
            return Integer.MAX_VALUE;
        } else if (klazz.equals(Long.class)) {
            return Long.MAX_VALUE;
        } else if (klazz.equals(Float.class)) {
            return Float.MAX_VALUE;
        } else if (klazz.equals(Double.class)) {
            return Double.MAX_VALUE;
        } else {
            throw new IllegalStateException();
        }
    }

    //
    // Classes

    private static final class NodeListener implements INodeListener, Cloneable {

        private PhysicalUnitNode m_node;

        NodeListener(PhysicalUnitNode node) {
            m_node = node;
        }

        /**
         * The node passed in is not used; the event names the wrapper and goes to the listener
         * support of the wrapper's own tree.
         */
        @Override
        public void valueChanged(IInternalNode node) {

            // Fire a "valueChanged" event for this node instead of the delegate
            // node
            m_node.getListenerSupport().valueChanged(m_node);
        }

    }

}
