/*
 * Maps dotted names such as "a.b.c" to values and lets a lookup omit leading segments when the
 * rest still picks out a single entry. Each level stores entries under the last segment, and a
 * multi-segment key is stored by nesting another QualifiedHash for the remaining prefix. Every key
 * put into one level must have the same number of segments. Lookups go through a cache that is
 * built on the first get and cleared by each put at that level.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.util.HashMap;

public class QualifiedHash
{
	/**
	 * Size argument passed to the Cache constructor.
	 */
	private static final int CACHESIZE = 100;
	
   private HashMap<Object, Object> m_map = new HashMap<Object, Object>();
   private Cache<Object, Object> m_cache;
   /**
    * -1 until the first key is checked; after that it holds the segment count that every later key
    * must match.
    */
   private int m_numNames = -1;

   
   /**
    * Thrown by get when a shortened name matches more than one stored entry.
    */
   public static class InsufficientQualificationException extends Exception {}
	

   public QualifiedHash()
   {
      m_cache = null;
   }


   public String getQualifiedTail(String name)
   {
   	int l_splitPos = name.lastIndexOf('.');
      
      if (l_splitPos == -1)
      	return name;
      return name.substring(l_splitPos + 1);
   }

   
   public String popQualifiedTail(String name)
   {
   	int l_splitPos = name.lastIndexOf('.');
      
      if (l_splitPos == -1)
      	return "";
      return name.substring(0, l_splitPos);
   }

   
   /**
    * Rejects a leading dot and empty segments, and fixes the segment count on the first call.
    * Trace for "a.b.c": c, b, a gives 3. "a..b" and "a." throw. "" counts as 0 segments.
    */
   private void checkKey(String key)
   {
      if (key.startsWith("."))
         throw new IllegalArgumentException();

      int l_nameCount = 0;
      String l_remainder = key;
      String l_head;

      do
      {
         l_head = getQualifiedTail(l_remainder);
         l_remainder = popQualifiedTail(l_remainder);

         if (l_head.length() != 0)
            l_nameCount++;
         else
         {
            if (l_remainder.length() != 0)
               throw new IllegalArgumentException();
         }
      }
      while ((l_head.length() != 0) && (l_remainder.length() != 0));

      if (m_numNames == -1)
         m_numNames = l_nameCount;
      else
      {
         if (m_numNames != l_nameCount)
            throw new IllegalArgumentException();
      }
   }


   /**
    * "a.b.c" is stored as map["c"] → nested hash, put("a.b"), which gives map["b"] → nested hash,
    * put("a"), which gives map["a"] = value. Returns the previous value stored at the deepest
    * level.
    */
   public Object put(String key, Object value)
   {
      // Runs before validation, so a rejected key still empties the cache.
      if (m_cache != null)
      	m_cache.clear();

      checkKey(key);

      String l_qualifier = getQualifiedTail(key);
      String l_remainder = popQualifiedTail(key);

		if (l_remainder.length() == 0)
      {
      	/*
      	 * Simple case, just add the element. This is an
      	 * unqualified name.
      	 */
    		return m_map.put(key, value);
      }
      else
      {
	      QualifiedHash l_storedElements = (QualifiedHash) m_map.get(l_qualifier);

	      if (l_storedElements == null)
	      {
	      	l_storedElements = new QualifiedHash();
	         m_map.put(l_qualifier, l_storedElements);
	      }

	      /*
	       * We have found a sub-qualifier object (or have created
	       * one in case of an unknown qualifier), we call
	       * this object recursively.
	       */
	      return l_storedElements.put(l_remainder, value);
      }
   }


   /**
    * On a cache miss, the lookup itself is done by createEntry, defined in initCache.
    */
   public Object get(String key) throws InsufficientQualificationException
   {
      if (m_cache == null)
         initCache();
      
      try {
				return m_cache.get(key);
			}
			catch (LifecycleException e) {
				// The cast relies on createEntry wrapping only InsufficientQualificationException
				// in a LifecycleException.
				throw (InsufficientQualificationException) e.getCause();
			}
   }
   
   
   private void initCache( )
   {
      m_cache = new Cache<Object, Object>(CACHESIZE,
      	             new LifecycleStrategyAdapter<Object, Object>() {
      	                public Object createEntry(Object key) throws LifecycleException
      	                {
      	          	      String l_qualifier = getQualifiedTail((String) key);
      	                  String l_remainder = popQualifiedTail((String) key);
      	                  Object l_ret;
      	
			           	      // An empty tail comes from a shortened name. With "a.b.c" stored,
			           	      // get("b.c") resolves c, then b, then "", and the "" step takes the
			           	      // single entry "a".
			           	      if (l_qualifier.length() != 0)
						            l_ret = m_map.get(l_qualifier);
						         else // l_qualifier.length() == 0
						         {
						            // No entries gives null. One entry is taken whatever its key.
						            // Two or more, for example after also storing "z.b.c", make
						            // the shortened name ambiguous.
						            if (m_map.size() == 0)
						               l_ret = null;
						            else if (m_map.size() == 1)
						            {
						               Object[] l_elements = m_map.values().toArray();
						               l_ret = l_elements[0];
						            }
						            else  // map has more then one element
						            {
						               throw new LifecycleException(
						            	 	new InsufficientQualificationException());
						            }
						         }
				
			           	      // Recurse into the nested level using the leading segments. An
			           	      // ambiguity found there is rethrown wrapped, so get can unwrap it at
			           	      // each level.
			           	      if (l_ret instanceof QualifiedHash)
			           	   	{
			                     QualifiedHash l_storedElements = (QualifiedHash) l_ret;

			                     try {
			                     	l_ret = l_storedElements.get(l_remainder);
			           	   		}
			           	      	catch (InsufficientQualificationException e) {
			           	      		throw new LifecycleException(e);
									}
			           	   	}
			                  
             	   		return l_ret;
						}
					});
   }
}
