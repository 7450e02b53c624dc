/*
 * Describes a string member of a cid item and creates read-only or writable string values bound to
 * it. The constructor reads the default value, the fixed-length flag and the maximum length once
 * from the default node; the getters only return them.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

@SuppressWarnings("javadoc")
final class StringDescriptor extends DescriptorBase<String> implements IDFXStringDescriptor {

  private final String m_defaultValue;
  private final boolean m_fixedLength;
  private final int m_maxLength;

  StringDescriptor(final IDFXCidItem cidItem, final DFXCidItemType cidItemType, final String... memberPath) {
    super(String.class, cidItem, cidItemType, memberPath);
    try {
      // A DAException here is rethrown as IllegalArgumentException, so no descriptor is built when
      // its default node cannot be read.
      IDANode l_defaultNode = createDefaultNode();
      m_defaultValue = l_defaultNode.getString();
      m_fixedLength = l_defaultNode.getStringAttributes().isFixedLength();
      m_maxLength = l_defaultNode.getStringAttributes().getMaxLength();
    }
    catch (DAException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public IDFXReadOnlyStringValue createReadOnlyValue() {
    // Each call builds a new value that shares this descriptor's cid item, type and member path.
    return new ReadOnlyStringValue(this, m_cidItem, m_cidItemType, m_memberPath);
  }

  @Override
  public IDFXStringValue createValue(final IDFXTrigger trigger) {
    // The trigger is turned into an array for the value's trigger list; each call yields an
    // independent value.
    return new StringValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
  }

  @Override
  public IDFXStringValue createValue() {
    return createValue(null);
  }

  @Override
  public Class<String> getValueClass() {
    return String.class;
  }

  @Override
  public String getDefaultValue() {
    return m_defaultValue;
  }

  @Override
  public boolean isFixedLength() {
    return m_fixedLength;
  }

  @Override
  public int getMaxLength() {
    return m_maxLength;
  }
}
