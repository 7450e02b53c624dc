package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXIntegerDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXIntegerValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyIntegerValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Implementation of IDFXIntegerDescriptor
 * 
 * 
 */
final class IntegerDescriptor extends DescriptorBase<Integer> implements IDFXIntegerDescriptor {
   /** default value as primitive type */
   private final int m_defaultValue;
   /** range */
   private final Range<Integer> m_range;

   /**
    * Constructor.
    * 
    * @param cidItem corresponding CID item
    * @param cidItemType type of the CID item
    * @param memberPath additional member path beween the CID item node and the node of this property
    */
   IntegerDescriptor(IDFXCidItem cidItem, DFXCidItemType cidItemType, String[] memberPath) {
      // Must come first: createDefaultNode and the inherited CID fields depend on the base
      // constructor.
      super(Integer.class, cidItem, cidItemType, memberPath);
      try {
         // get default node to extract the default value
         IDANode l_defaultNode = createDefaultNode();
         // Narrowed with intValue(), so a Long default keeps only its low 32 bits.
         m_defaultValue = l_defaultNode.getNumber().intValue();

         // get min and max value and create range
         int l_minValue = l_defaultNode.getNumberAttributes().getMinValue().intValue();
         // Bounds are narrowed the same way. For example, a Long maximum of 4294967295 becomes -1,
         // giving a range whose maximum is below its minimum.
         int l_maxValue = l_defaultNode.getNumberAttributes().getMaxValue().intValue();
         m_range = new Range<Integer>(l_minValue, l_maxValue);

      } catch (DAException e) {
         // Wrapped unchecked so the constructor need not declare DAException. No half-built
         // descriptor is returned.
         throw new IllegalArgumentException(e);
      }
   }

   /* ********************************************************************
   /* interface IDFXIntegerDescriptor
   /* ****************************************************************** */
   @Override
   public Integer getDefaultValue() {
      // The primitive default is boxed on every call.
      return m_defaultValue;
   }

   @Override
   public IDFXIntegerValue createValue(IDFXTrigger trigger) {
      return new IntegerValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
   }

   @Override
   public IDFXIntegerValue createValue() {
      // Same as the other overload with a null trigger.
      return createValue(null);
   }

   @Override
   public IDFXReadOnlyIntegerValue createReadOnlyValue() {
      // The read-only variant takes no triggers.
      return new ReadOnlyIntegerValue(this, m_cidItem, m_cidItemType, m_memberPath);
   }

   /* ********************************************************************
   /* IDFXNumberDescriptor
   /* ****************************************************************** */
   @Override
   public IDFXRange<Integer> getRange() {
      return m_range;
   }
}
