package de.galrivio.sopas.framework.common.extender.variants;

import de.galrivio.sopas.framework.common.variant.IVariantFilter;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;

/**
 * A variant filter that also supplies an XML pull event filter.
 */
public interface IVariantFilterExtender extends IVariantFilter
{
    /** Extender-Name to be used for this interface. */
    final static String EXTENDER = "VariantFilter";

    /**
     * Gets the XML pull event filter of this extender.
     * @return the XML pull event filter
     */
    IXmlPullEventFilter getXmlPullFilter();
}
