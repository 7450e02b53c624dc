package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXRange;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXFloatDescriptor;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXFloatValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyFloatValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Implementation of IDFXFloatDescriptor
 * 
 * 
 */
final class FloatDescriptor extends DescriptorBase<Float> implements IDFXFloatDescriptor {
   /** default value as primitive type */
   private final float m_defaultValue;
   /** range */
   private final Range<Float> m_range;

   /**
    * Constructor.
    * 
    * @param cidItem corresponding CID item
    * @param cidItemType type of the CID item
    * @param memberPath additional member path beween the CID item node and the node of this property
    */
   FloatDescriptor(IDFXCidItem cidItem, DFXCidItemType cidItemType, String[] memberPath) {
      // Must come first: createDefaultNode and the inherited CID fields depend on the base
      // constructor.
      super(Float.class, cidItem, cidItemType, memberPath);
      try {
         // get default node to extract the default value
         IDANode l_defaultNode = createDefaultNode();
         // The node's number is narrowed with floatValue(), so wider node types lose precision in
         // the default.
         m_defaultValue = l_defaultNode.getNumber().floatValue();

         // get min and max value and create range
         float l_minValue = l_defaultNode.getNumberAttributes().getMinValue().floatValue();
         // Bounds are narrowed to float like the default, so the range may differ slightly from
         // the node's exact limits.
         float l_maxValue = l_defaultNode.getNumberAttributes().getMaxValue().floatValue();
         m_range = new Range<Float>(l_minValue, l_maxValue);

      } catch (DAException e) {
         // Wrapped unchecked so the constructor need not declare DAException. A descriptor with
         // unset final fields is never returned.
         throw new IllegalArgumentException(e);
      }
   }

   /* ********************************************************************
   /* interface IDFXFloatDescriptor
   /* ****************************************************************** */
   @Override
   public Float getDefaultValue() {
      // The primitive default is boxed on every call.
      return m_defaultValue;
   }

   @Override
   public IDFXFloatValue createValue(IDFXTrigger trigger) {
      return new FloatValue(this, createTriggerArray(trigger), m_cidItem, m_cidItemType, m_memberPath);
   }

   @Override
   public IDFXFloatValue createValue() {
      // Same as the other overload with a null trigger.
      return createValue(null);
   }

   @Override
   public IDFXReadOnlyFloatValue createReadOnlyValue() {
      // The read-only variant takes no triggers.
      return new ReadOnlyFloatValue(this, m_cidItem, m_cidItemType, m_memberPath);
   }

   /* ********************************************************************
   /* IDFXNumberDescriptor
   /* ****************************************************************** */
   @Override
   public IDFXRange<Float> getRange() {
      return m_range;
   }
}
