/*
 * Describes a BigInteger item by reading its default value and its min and max bounds once, from a
 * default node built by the base class, and keeping them for later queries. The value objects it
 * creates share this descriptor and the same item, item type and member path. Writable values may
 * carry triggers; read-only values get none. A DAException while reading the default node is
 * rethrown as IllegalArgumentException, so construction either fills both final fields or fails.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBigIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBigIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.math.BigInteger;

final class BigIntegerDescriptor extends DescriptorBase<BigInteger> implements IDFXBigIntegerDescriptor {

  private final BigInteger m_defaultValue;
  private final Range<BigInteger> m_range;

  /**
   * Constructor.
   *
   * @param cidItem             cid item
   * @param cidItemType         cid item type
   * @param memberPath member path
   */
  BigIntegerDescriptor(final IDFXCidItem cidItem,
                       final DFXCidItemType cidItemType,
                       final String[] memberPath) {
    super(BigInteger.class, cidItem, cidItemType, memberPath);
    try {
      final IDANode l_defaultNode = createDefaultNode();
      // The casts assume that the node holds BigInteger numbers. A node of another number type
      // fails here with ClassCastException, which the DAException handler below does not catch.
      m_defaultValue = (BigInteger) l_defaultNode.getNumber();
      final BigInteger l_minValue = (BigInteger) l_defaultNode.getNumberAttributes().getMinValue();
      final BigInteger l_maxValue = (BigInteger) l_defaultNode.getNumberAttributes().getMaxValue();
      // Both bounds come from the same default node read at construction, so the range stays fixed
      // for the life of the descriptor.
      m_range = new Range<>(l_minValue, l_maxValue);
    } catch (DAException e) {
      // Wrapping the checked exception keeps the constructor free of a throws clause, so callers
      // see a failed lookup as an invalid argument.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Provide value range.
   *
   * @return value range
   */
  @Override
  public IDFXRange<BigInteger> getRange() {
    return m_range;
  }

  /**
   * @return default value
   */
  @Override
  public BigInteger getDefaultValue() {
    return m_defaultValue;
  }

  @Override
  public final IDFXBigIntegerValue createValue(final IDFXTrigger trigger) {
    // The single trigger goes through createTriggerArray. BigIntegerValue leaves its trigger list
    // alone when the resulting array is null.
    return new BigIntegerValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
  }

  @Override
  public final IDFXBigIntegerValue createValue() {
    // Delegates with a null trigger, so both overloads build values the same way.
    return createValue(null);
  }

  @Override
  public final IDFXReadOnlyBigIntegerValue createReadOnlyValue() {
    // The read-only variant takes no trigger array.
    return new ReadOnlyBigIntegerValue(this, m_cidItem, m_cidItemType, m_memberPath);
  }
}
