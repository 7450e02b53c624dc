/*
 * Modifiable named-value map that chains to a parent. Lookups fall back to the parent, while
 * writes lazily create and fill only this object's own map.
 */
package de.galrivio.sopas.framework.frontend.arguments;

import java.util.HashMap;

/**
 * Implementation of a named values map. (Modifiable)
 * 
 */
public class NamedValues extends NamedValuesBase
{
   @Override
   public Object getValue(String key)
   {
      Object l_value = null;
      if( this.getNamedValuesMap() != null )
      {
         l_value = this.getNamedValuesMap().get(key);
      }
      // A stored null counts as missing, so the parent is asked instead. For example, own {a=1}
      // with parent {a=2, b=3} gives a→1 and b→3.
      if(l_value == null)
      { 
         if( this.getParent() != null )
         {
            l_value = this.getParent().getValue(key);
         }
      }
      return l_value;
   }
   
   @Override
   public void setValue(String key, Object value)
   {
      if( this.getNamedValuesMap() == null )
      {
         this.setNamedValuesMap(new HashMap<Object, Object>());
      }
      this.getNamedValuesMap().put(key, value);
   }
   
   @Override
   protected Object clone()
   {
      NamedValues l_clone = new NamedValues();
      // The clone shares the same parent reference and gets a shallow copy of the own map, or no
      // map if none exists yet.
      l_clone.setParent(this.getParent());
      if( this.getNamedValuesMap() != null )
      {
         l_clone.setNamedValuesMap((HashMap<Object, Object>) this.getNamedValuesMap().clone());
      }
      return l_clone;
   }
}
