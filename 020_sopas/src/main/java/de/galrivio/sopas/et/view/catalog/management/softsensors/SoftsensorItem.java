/*
 * Checkable list entry for one softsensor ident, labelled "name, version" and ordered
 * case-insensitively by that label.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

public final class SoftsensorItem extends Selectable implements Comparable<SoftsensorItem>
{

   private Ident m_ident;

   public SoftsensorItem(Ident aIdent)
   {
      m_ident = aIdent;
      // The label is fixed at construction; name Foo with version 1.0 gives "Foo, 1.0".
      setLabel(m_ident.getName() + ", " + m_ident.getVersion());
   }

   /**
    * @return the ident
    */
   public Ident getIdent()
   {
      return m_ident;
   }

   /**
    * @return the ident-name
    */
   public String getName()
   {
      return m_ident.getName();
   }

   @Override
   public int compareTo(SoftsensorItem aO)
   {
      // Labels differing only in case compare as equal.
      return this.getLabel().compareToIgnoreCase(aO.getLabel());
   }
}
