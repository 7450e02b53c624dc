/*
 * VariantFilter decides whether an element is active for the selected device variant. It holds one
 * VariantInfo per variant, and setVariantIdent picks the index of the selected one. accept reads
 * the variant map character at that index, where '1' means included. Without variant infos, every
 * map is accepted and setVariantIdent does nothing.
 */
package de.galrivio.sopas.framework.common.variant;

import de.galrivio.sopas.framework.common.extender.variants.xml.VariantInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;

public final class VariantFilter implements IVariantFilter
{
   /** Variant Infos */
   private final VariantInfo[] m_variantInfos;
   
   /** The Variant triggered */
   private int m_variantIndex = -1;
   

   public VariantFilter(final VariantInfo[] variantInfos)
   {
      // The clone copies the array, so later changes to the caller's array do not shift the
      // variant indexes.
      m_variantInfos = variantInfos == null ? null : variantInfos.clone();
   }
   
   public void setVariantIdent(final Ident ident)
   {
      if (m_variantInfos==null || m_variantInfos.length<=0)
         return;

      int l_variantIndex = -1;
      for (int i=0; i<m_variantInfos.length; ++i)
      {
         if (m_variantInfos[i].getIdent().equals(ident))
         {
            l_variantIndex = i;
            break;
         }
      }
      // An unknown ident throws and leaves any previously selected index unchanged.
      if ( l_variantIndex == -1 )
      {
         throw new IllegalArgumentException(ident + " is an unsupported variant!!"); //$NON-NLS-1$
      }
      m_variantIndex = l_variantIndex;
   }


   /**
    * @{@inheritDoc}
    */
   @Override
   public boolean accept(final String variantsMap)
   {
      if (m_variantInfos==null || m_variantInfos.length==0)  // No Variants -> don't investigate anything
         return true;

      if (m_variantIndex == -1)
      {
         throw new UnsupportedOperationException("No Variant-Device!"); //$NON-NLS-1$
      }
      // The map must have exactly one character per variant, so its positions line up with
      // m_variantInfos.
      if ( variantsMap.length() != m_variantInfos.length )
      {
         throw new IllegalArgumentException("Variant Map must be "
                                          + m_variantInfos.length
                                          + " characters long, but is "
                                          + variantsMap.length());
      }
      // With 4 variants, a selected index of 2 and the map "1101", character 2 is '0', so the
      // element is rejected.
      return variantsMap.charAt(m_variantIndex)=='1';
   }
}
