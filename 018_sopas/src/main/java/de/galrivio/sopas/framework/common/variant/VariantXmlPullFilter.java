package de.galrivio.sopas.framework.common.variant;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.filter.AbstractXmlPullTagFilter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VariantXmlPullFilter extends AbstractXmlPullTagFilter
{
   /**
    * The concrete Filter. 
    */
   private IVariantFilter m_filter;
   
   
   /**
    * Default constructor.
    */
   public VariantXmlPullFilter()
   {
      super();
   }
   
   public VariantXmlPullFilter(final IVariantFilter filter)
   {
      super();
      setVariantFilter(filter);
   }


   /**
    * Sets the wanted variant filter.
    * 
    * @param filter
    *            The variant.
    */
   public void setVariantFilter(final IVariantFilter filter)
   {
      this.m_filter = filter;
   }
   

   /**
    * This searches for 'VariantsMap' attribute
    * and passes info to filter.
    * <br>Handles the situation that no 'VariantsMap' is specified by accepting the tag.
    *
    * @{@inheritDoc}
    */
   @Override
   protected boolean acceptTag(final XmlPullParser parser) throws XmlPullParserException
   {
      final String l_variantsMap = XmlPullUtils.getOptionalAttribute(parser, "VariantsMap", null); //$NON-NLS-1$
      // A tag without a VariantsMap attribute, or with no filter set, is always kept.
      if (l_variantsMap==null || m_filter==null)
         return true;
      // Exceptions from the filter, such as a map of the wrong length or no selected variant, pass
      // out of acceptTag.
      return m_filter.accept(l_variantsMap);
   }

}
