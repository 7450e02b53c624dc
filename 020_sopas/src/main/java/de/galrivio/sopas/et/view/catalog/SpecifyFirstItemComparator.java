package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Comparator;

/**
 * Class that allows you to specify an item of a sorted list that has to be put at the start. </br>
 * If called:
 * {@code
 * list.sort(new SpecifyFirstItemComparator(firstIdent));
 * }
 */
public class SpecifyFirstItemComparator implements Comparator<Ident> {
   private final Ident m_firstIdent;

   public SpecifyFirstItemComparator(Ident firstIdent) {
      this.m_firstIdent = firstIdent;
   }

   @Override
   public int compare(Ident ident1, Ident ident2) {
      // m_firstIdent must not be null.
      if (m_firstIdent.equals(ident1)) { return -1; }
      if (m_firstIdent.equals(ident2)) { return 1; }
      return 0;
   }
}
