/*
 * Answers catalog queries by asking an ordered list of child catalogs in turn. For mappers and gic
 * names, the first child that answers wins, so the order sets priority. defaultCatalog asks stubs
 * first, then fixed transforms, then the GenApi pass-through, so a name defined earlier hides the
 * same name later in the list.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import java.util.Arrays;
import java.util.Collection;

/**
* Composite pattern. Collect a bunch of different catalogs, and try first to search for the name
* in first one, then in the second.
*/
public final class CompositeCatalog implements IColaCatalog
{
   /**
    * A fixed-size list backed by the constructor's array, kept in the order the catalogs were
    * given.
    */
   private final Collection<IColaCatalog> m_catalogs;

   /**
   * Factory for a good mixture of catalogs.
   */
   public static final IColaCatalog defaultCatalog(IGenApi genApi)
   {
      IColaCatalog st = new StubCatalog();
      IColaCatalog tr = new FixedTransformCatalog(genApi);
      IColaCatalog pt = new PassThroughCatalog(genApi);
      return new CompositeCatalog(st, tr, pt);
   }

   /**
   * Constructor.
   */
   public CompositeCatalog(final IColaCatalog... catalogs)
   {
      m_catalogs = Arrays.asList(catalogs);
   }

   @Override
   public boolean isMapped(final String sopasName)
   {
      // True as soon as any child maps the name; an empty composite maps nothing.
      for (final IColaCatalog c : m_catalogs)
      {
         if (c.isMapped(sopasName))
         {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean isWritable(String sopasName)
   {
      // Writability is asked of every child separately from mapping, so a name whose mapper comes
      // from an earlier catalog can still be reported writable by a later one.
      for (final IColaCatalog c : m_catalogs)
      {
         if (c.isWritable(sopasName))
         {
            return true;
         }
      }
      return false;
   }

   @Override
   public IColaMapper getMapper(final String sopasName)
   {
      for (final IColaCatalog c : m_catalogs)
      {
         // Uses the same first-match rule as isMapped, so getMapper returns the mapper of the
         // catalog that isMapped found; it returns null when no child maps the name.
         if (c.isMapped(sopasName))
         {
            return c.getMapper(sopasName);
         }
      }
      return null;
   }

   /** {@inheritDoc} */
   @Override
   public String getGicName(final String sopasName)
   {
      for (final IColaCatalog c : m_catalogs)
      {
         // Catalogs that return null, such as StubCatalog for every name, are skipped, so the
         // first non-null gic name wins even if an earlier catalog supplies the mapper.
         final String l_gicName = c.getGicName(sopasName);
         if (l_gicName != null)
         {
            return l_gicName;
         }
      }
      return null;
   }

}
