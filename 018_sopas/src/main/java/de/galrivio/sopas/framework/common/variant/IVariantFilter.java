package de.galrivio.sopas.framework.common.variant;

/**
 * <p>Interface for a Variant filter.
 * <p>Given a Variant Map string of the form (e.g.) 1101, test whether
 * object is active in the selected device variant.
 */
public interface IVariantFilter
{
   /**
    * Does this object fulfill the variant selection?
    * @param variantsMap
    * @return true, \p Object should be included, false else
    */
   boolean accept(String variantsMap);
}
