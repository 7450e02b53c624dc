package de.galrivio.sopas.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This is a factory class that creates maps with special optimizations for small set
 * of entries.
 * 
 * @see MyMap
 */
public class MapFactory {
    /** the singleton instance */
    private static MapFactory instance;
    
    /** this reflects all map objects that have been created by this factory and are still in use */
    private Set mapList = Collections.newSetFromMap(new WeakHashMap());
    

    /**
     * Should be called by using the {@link #getInstance} method.
     * @see #getInstance
     */
    private MapFactory() {}
    
    /**
     * This method returns the singleton instance.
     * @return the singleton instance
     */
    public static MapFactory getInstance() {
        // The instance is created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new MapFactory();
        }
        
        return instance;
    }
    
    /**
     * This method returns a new map object. 
     * @return a new map object.
     */
    public Map createMap(Class interfaceContract) {
        // Every map is a MyMap and is kept in mapList, weakly, so it is counted by printStatistics
        // until it is no longer used and collected.
        Map newMap = new MyMap();
        mapList.add(newMap);
        
        return newMap;
    }
    
    
    /**
     * This method prints out some statistics about the created maps.
     */
    public void printStatistics() {
        // Sizes 0 to 8 each get their own bucket. The last bucket, index 9, collects every map
        // with 9 or more entries; a map of 15 entries goes to map[9].
        int sizes = 10;
        
        int[] map = new int[sizes];
        int delegateCount = 0;
        
        System.out.println(getClass().getName());
        
        
        for (Iterator it = mapList.iterator(); it.hasNext();) {
            Map current = (Map)it.next();
            
            map[current.size() >= sizes ? sizes-1 : current.size()]++;
            // Only MyMap instances can report a delegate. Maps that have switched to a HashMap are
            // counted here.
            if (current instanceof MyMap) {
                if (((MyMap)current).hasDelegate())
                    delegateCount++;
            }
        }
        
        for (int i = 0; i < sizes; i++) {
            System.out.println(i + " -> " + map[i]);
        }
        
        // The total counts every map still in use, not only the non-empty ones.
        System.out.println("Summary: " + mapList.size());
        if (delegateCount > 0) {
            System.out.println("HashMaps: " + delegateCount);
        }
    }
    
    
    /**
     * This class is an implementation that reduces the memory size of a map container by
     * exploiting the fact that most maps have very few elements. Most maps have no or only 
     * one element, so a single element is kept in a field instead of a resizeable 
     * container. For more than one element this container delegates 
     * its functionality to a {@link HashMap}.
     */  
    static class MyMap implements Map {
        /**
         * The initial capacity of the delegate map.
         */
        private static final int INITIAL_CAPACITY = 6;
        
        /**
         * This records one entry.
         */
        private Entry entry = null;
        
        /**
         * This is only used in case we got more than one Entry in this Map.
         * If this field is not null, this map will forward all calls to this HashMap. 
         */
        private Map delegate = null;
        
        /**
         * Only code inside MapFactory can create a MyMap, which keeps every instance registered in
         * mapList.
         */
        private MyMap() {}

        /**
         * @see java.util.Map#size()
         */
        public int size() {
            // At most one of entry and delegate is non-null. Once a delegate exists, every call
            // goes to it until clear().
            if (delegate != null) {
                return delegate.size();
            }
            
            return entry == null ? 0 : 1;
        }
        
        /**
         * @see java.util.Map#clear()
         */
        public void clear() {
            // Dropping both fields returns the map to single-entry mode.
            delegate = null;
            entry = null;
        }

        /**
         * @see java.util.Map#isEmpty()
         */
        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * @see java.util.Map#containsKey(java.lang.Object)
         */
        public boolean containsKey(Object key) {
            if (delegate != null) {
                return delegate.containsKey(key);
            }
            
            if (size() == 0)
                return false;
            else {
                // In single-entry mode, a null key throws NullPointerException once an entry is
                // held.
                return key.equals(entry.getKey());
            }
        }

        /**
         * @see java.util.Map#containsValue(java.lang.Object)
         */
        public boolean containsValue(Object value) {
            if (delegate != null) {
                return delegate.containsValue(value);
            }
            
            if (size() == 0) 
                return false;
            else {
                return value.equals(entry.getValue());
            }
        }

        /**
         * @see java.util.Map#values()
         */
        public Collection values() {
            if (delegate != null) {
                return delegate.values();
            }
            
            if (size() == 0) {
                // The empty and singleton results are read-only and do not follow later changes,
                // unlike the live views of the delegate.
                return Collections.EMPTY_SET;
            } else {
                return Collections.singleton(entry.getValue());
            }
        }

        /**
         * @see java.util.Map#putAll(java.util.Map)
         */
        public void putAll(Map t) {
            // Even an empty or one-entry argument switches this map to a HashMap for good.
            if (delegate != null) {
                delegate.putAll(t);
            } else      
            if (size() == 0) {
                delegate = new HashMap(t);
            } else {
                delegate = new HashMap(t);
                // mappings from t take precedence over the existing entry
                if (!delegate.containsKey(entry.getKey())) {
                    delegate.put(entry.getKey(), entry.getValue());
                }
                // Clearing the entry keeps the rule that only one of entry and delegate is set.
                entry = null;
            }
        }

        /**
         * @see java.util.Map#entrySet()
         */
        public Set entrySet() {
            if (delegate != null) {
                return delegate.entrySet();
            }
            
            if (size() == 0) {
                return Collections.EMPTY_SET;
            } else {
                // The entry itself is exposed, so setValue on it changes this map.
                return Collections.singleton(entry);
            }
        }

        /**
         * @see java.util.Map#keySet()
         */
        public Set keySet() {
            if (delegate != null) {
                return delegate.keySet();
            }

            if (size() == 0) {
                return Collections.EMPTY_SET;
            } else {
                return Collections.singleton(entry.getKey());
            }
        }

        /**
         * @see java.util.Map#get(java.lang.Object)
         */
        public Object get(Object key) {
            if (delegate != null) {
                return delegate.get(key);
            }

            // The size check keeps a null entry from being dereferenced.
            if (size() == 1 && key.equals(entry.getKey())) {
                return entry.getValue(); 
            } else {
                return null;
            }
        }

        /**
         * @see java.util.Map#remove(java.lang.Object)
         */
        public Object remove(Object key) {
            if (delegate != null) {
                return delegate.remove(key);
            }

            // Removing the last delegated key leaves the HashMap in place; only this branch
            // returns the map to the empty state.
            if (size() == 1 && key.equals(entry.getKey())) {
                Object old = entry.getValue(); 
                entry = null;
                return old;
            } else {
                return null;
            }
        }

        /**
         * @see java.util.Map#put(java.lang.Object, java.lang.Object)
         */
        public Object put(Object key, Object obj) {
            if (delegate != null) {
                return delegate.put(key, obj);
            }

            if (entry == null) {
                entry = new Entry(key, obj);
                return null;
            } else { 
                // Putting the same key again replaces the value in place and needs no HashMap.
                if (entry != null && entry.getKey().equals(key)) {
                    Object old = entry.getValue();
                    entry.setValue(obj);
                    return old;
                } else {
                    // A second distinct key switches to a HashMap. The existing entry is copied
                    // first, and the new mapping goes in after it.
                    delegate = new HashMap(INITIAL_CAPACITY);
                    delegate.put(entry.getKey(), entry.getValue());
                    delegate.put(key, obj);
                    entry = null; // we free this instance here to save some memory
                    return null;
                }
            }            
        }
        
        /**
         * This method returns if a delegate is in use or not.
         * @return the state of the map  
         */
        public boolean hasDelegate() {
            return delegate != null;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            if (delegate != null) {
                return delegate.toString();
            } else if (entry != null) {
                // Reads the fields directly; the result has the same "{key=value}" shape as the
                // delegate's output.
                return "{" + entry.key + "=" + entry.value + "}";
            } else {
                return "{ }";
            }
        }
        
        /**
         * The key is fixed at creation; only the value changes through setValue.
         */
        private static class Entry implements Map.Entry {
            final Object key;
            Object value;
            
            private Entry(Object key, Object value) {
                this.key = key;
                this.value = value;
            }

            /**
             * @see java.util.Map.Entry#getKey()
             */
            public Object getKey() {
                return key;
            }

            /**
             * @see java.util.Map.Entry#getValue()
             */
            public Object getValue() {
                return value;
            }

            /**
             * @see java.util.Map.Entry#setValue(java.lang.Object)
             */
            public Object setValue(Object value) {
                Object retVal = this.value;
                this.value = value;
                return retVal;
            }
        } // class Entry 
    } // class MyMap
}
