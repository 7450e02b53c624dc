/*
 * Holds the shared state of named-value maps: an own key/value map that subclasses create on
 * demand, and an optional parent. Key sets merge the keys of all levels, and iteration walks that
 * merged set, while toString shows only the own level.
 */
package de.galrivio.sopas.framework.frontend.arguments;

import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of a named values map. (Modifiable)
 * 
 */
public abstract class NamedValuesBase implements INamedValues
{
   /**
    * Stays null until a subclass stores something, so every reader checks for null first.
    */
   private HashMap<Object, Object> m_namedValuesMap = null;
   private INamedValues m_parent = null;

   @Override
   public INamedValues getParent()
   {
      return m_parent;
   }
   
   @Override
   public void setParent(INamedValues newParent)
   {
      m_parent = newParent;
   }
   
   @Override
   public Set<Object> getKeySet()
   {
      Set<Object> l_myKeySet = null;
      if (m_parent != null)
      {
         // Starts from the parent's merged keys, so the result holds the keys of every ancestor.
         // Own keys are added on top, and duplicates collapse in the set.
         l_myKeySet = m_parent.getKeySet();
      }
      else
      {
         l_myKeySet = new HashSet<Object>();
      }
      if(getNamedValuesMap() != null)
      {
         l_myKeySet.addAll(getNamedValuesMap().keySet());
      }
      Assert.evalAssertion(l_myKeySet != null);
      return l_myKeySet;
   }

   @Override
   public Iterator<?> iterator()
   {
      Set<?> l_keySet = getKeySet();
      if(l_keySet != null)
      {
         return l_keySet.iterator();
      }
      else
      {
         return null;
      }
   }
   
   @Override
   public final String toString()
   {
      // Prints only this object's own entries, not inherited ones. An absent map prints as empty
      // braces.
      return this.getNamedValuesMap() != null ? this.getNamedValuesMap().toString() : "{}";
   }
   
   protected void setNamedValuesMap(HashMap<Object, Object> namedValuesMap)
   {
      m_namedValuesMap = namedValuesMap;
   }

   protected HashMap<Object, Object> getNamedValuesMap()
   {
      return m_namedValuesMap;
   }
}
