/*
 * Describes a Boolean item by reading its default once, from a node built by the base class. It
 * hands the same item, item type and member path to the value objects it creates. A DAException
 * while reading the default is rethrown as IllegalArgumentException. Writable values may receive
 * triggers; read-only ones get none.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXBooleanDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXBooleanValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyBooleanValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

final class BooleanDescriptor extends DescriptorBase<Boolean> implements IDFXBooleanDescriptor {

  /**
   * Held as a primitive and boxed on each getDefaultValue call; only the constructor assigns it.
   */
  private boolean m_defaultValue;

  /**
   * Constructor.
   *
   * @param cidItem             cid item
   * @param cidItemType         cid item type
   * @param memberPath member path
   */
  protected BooleanDescriptor(final IDFXCidItem cidItem,
                              final DFXCidItemType cidItemType,
                              final String[] memberPath) {
    super(Boolean.class, cidItem, cidItemType, memberPath);
    try {
      final IDANode l_defaultNode = createDefaultNode();
      // Read once here, so later changes to the node are not reflected in the default.
      m_defaultValue = l_defaultNode.getBoolean();
    } catch (DAException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @return default value
   */
  @Override
  public final Boolean getDefaultValue() {
    return m_defaultValue;
  }

  @Override
  public final IDFXBooleanValue createValue(final IDFXTrigger trigger) {
    // The trigger is wrapped by createTriggerArray; BooleanValue sets triggers only when the array
    // is not null.
    return new BooleanValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
  }

  @Override
  public final IDFXBooleanValue createValue() {
    // Delegates with a null trigger so both overloads share one construction path.
    return createValue(null);
  }

  @Override
  public final IDFXReadOnlyBooleanValue createReadOnlyValue() {
    // The read-only variant is built without triggers.
    return new ReadOnlyBooleanValue(this, m_cidItem, m_cidItemType, m_memberPath);
  }
}
