/*
 * Finds one element of a CID by name under a variant filter. The CID's element list is fetched
 * from Util once per CID and kept for later calls. It is then searched in two passes: first by
 * plain name, then by communication name. Each pass also requires the variant filter to accept the
 * element's variants map.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;
import de.galrivio.sopas.udd.jaxb.cid.TFile;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CIDCache
{
    /**
     * Keyed by TCID using its equals and hashCode; entries are never removed.
     */
    private Map<TCID, List<Util.CIDElement>> m_cidCache;

    public CIDCache()
    {
        m_cidCache = new HashMap<TCID, List<Util.CIDElement>>();
    }

    public Util.CIDElement getCIDElement( TCID cid, String name, IVariantFilter variantFilter )
    {
        List<Util.CIDElement> l_eos;
        l_eos = m_cidCache.get( cid );
        // The list is built on the first lookup for a CID. An empty list is cached too, so it is
        // not rebuilt.
        if( l_eos == null )
        {
            l_eos = Util.getCIDElements( cid );
            m_cidCache.put( cid, l_eos );
        }

        // Plain names are tried across all elements first, so a name match beats a
        // communication-name match on any other element.
        for( Iterator iterator = l_eos.iterator(); iterator.hasNext(); ) // try to find the element by name
        {
            Util.CIDElement l_cide = (Util.CIDElement)iterator.next();
            Object l_eo = l_cide.m_cidElement;
            String l_name = null;
            String l_variantsMap = null;

            if( l_eo instanceof TVariable )
            {
                l_name = ((TVariable)l_eo).getName();
                l_variantsMap = ((TVariable)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TMethodIn )
            {
                l_name = ((TMethodIn)l_eo).getName();
                l_variantsMap = ((TMethodIn)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TEventOut )
            {
                l_name = ((TEventOut)l_eo).getName();
                l_variantsMap = ((TEventOut)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TFile )
            {
                l_name = ((TFile)l_eo).getName();
                // Files carry no variants map, so whether a file matches depends on what the
                // filter does with null.
                l_variantsMap = null;
            }

            // The name must not be null, since it is dereferenced whenever the list is non-empty.
            if( name.equals( l_name ) && variantFilter.accept( l_variantsMap ) )
            {
                return l_cide;
            }
        }

        for( Iterator iterator = l_eos.iterator(); iterator.hasNext(); ) // try to find the element by communication name
        {
            Util.CIDElement l_cide = (Util.CIDElement)iterator.next();
            Object l_eo = l_cide.m_cidElement;
            String l_communicationName = null;
            String l_variantsMap = null;

            if( l_eo instanceof TVariable )
            {
                l_communicationName = ((TVariable)l_eo).getCommunicationName();
                l_variantsMap = ((TVariable)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TMethodIn )
            {
                l_communicationName = ((TMethodIn)l_eo).getCommunicationName();
                l_variantsMap = ((TMethodIn)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TEventOut )
            {
                l_communicationName = ((TEventOut)l_eo).getCommunicationName();
                l_variantsMap = ((TEventOut)l_eo).getVariantsMap();
            }
            else if( l_eo instanceof TFile )
            {
                // Files have no communication name, so they can only be found in the first pass.
                l_communicationName = null;
                l_variantsMap = null;
            }

            if( name.equals( l_communicationName ) && variantFilter.accept( l_variantsMap ) )
            {
                return l_cide;
            }
        }
        // Returns a sentinel instead of null so callers can read its fields without a null check.
        return new Util.CIDElement( null, null );
    }
}
