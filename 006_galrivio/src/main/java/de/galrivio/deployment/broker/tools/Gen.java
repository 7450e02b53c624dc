/*
 * Builds small HashMaps fluently. args or map starts a builder with one entry, and each and() adds
 * an entry and returns the same builder, as in args("a",1).and("b",2).get(). get() returns the
 * internal map itself.
 */
package de.galrivio.deployment.broker.tools;

import java.util.HashMap;
import java.util.Map;

public class Gen {

	public static MapFI< String , Object > args( String key, Object val ){
		return new MapFI< String , Object >( key , val );
	}

	public static < T, U > MapFI< T , U > map( T key, U val ){
		return new MapFI< T , U >( key , val );
	}

	public final static class MapFI< T , U > {
		
		final private HashMap< T , U > _map = new HashMap< T , U >();

		public MapFI( T key, U val ){
			_map.put( key, val );
		}
		
		public MapFI< T , U > and( T key , U val ){
			_map.put( key , val );
			return this;
		}

		public Map< T , U > get(){
			return _map;
		}

	}

}
