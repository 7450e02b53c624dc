package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXLongDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXLongValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyLongValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Implementation of IDFXLongDescriptor
 * 
 * 
 */
final class LongDescriptor extends DescriptorBase<Long> implements IDFXLongDescriptor {
   /** default value as primitive type */
   private final long m_defaultValue;
   /** range */
   private final Range<Long> m_range;

   /**
    * Constructor.
    * 
    * @param cidItem corresponding CID item
    * @param cidItemType type of the CID item
    * @param memberPath additional member path beween the CID item node and the node of this property
    */
   LongDescriptor(IDFXCidItem cidItem, DFXCidItemType cidItemType, String[] memberPath) {
      // Must come first: createDefaultNode and the inherited CID fields depend on the base
      // constructor.
      super(Long.class, cidItem, cidItemType, memberPath);
      try {
         // get default node to extract the default value
         IDANode l_defaultNode = createDefaultNode();
         // Narrowed with longValue(). A Double default loses its fraction, e.g. 2.7 becomes 2.
         m_defaultValue = l_defaultNode.getNumber().longValue();

         // get min and max value and create range
         long l_minValue = l_defaultNode.getNumberAttributes().getMinValue().longValue();
         // A Double bound beyond the long range saturates, e.g. 1e20 becomes Long.MAX_VALUE.
         long l_maxValue = l_defaultNode.getNumberAttributes().getMaxValue().longValue();

         m_range = new Range<Long>(l_minValue, l_maxValue);

      } catch (DAException e) {
         // Wrapped unchecked so the constructor need not declare DAException. No half-built
         // descriptor is returned.
         throw new IllegalArgumentException(e);
      }
   }

   /* ********************************************************************
   /* interface IDFXLongDescriptor
   /* ****************************************************************** */
   @Override
   public Long getDefaultValue() {
      // The primitive default is boxed on every call.
      return m_defaultValue;
   }

   @Override
   public IDFXLongValue createValue(IDFXTrigger trigger) {
      return new LongValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
   }

   @Override
   public IDFXLongValue createValue() {
      // Same as the other overload with a null trigger.
      return createValue(null);
   }

   @Override
   public IDFXReadOnlyLongValue createReadOnlyValue() {
      // The read-only variant takes no triggers.
      return new ReadOnlyLongValue(this, m_cidItem, m_cidItemType, m_memberPath);
   }

   @Override
   public IDFXRange<Long> getRange() {
      return m_range;
   }
}
