/*
 * Map whose get yields a fixed default for absent keys; containsKey decides, so a key explicitly
 * mapped to null still returns null.
 */
package de.galrivio.sopas.dtm;

import java.util.HashMap;

/**
 * HashMap whose get returns a fixed default value for keys it does not hold.
 */
class DefaultHashMap<K, V> extends HashMap<K, V> {

	private final V m_defaultValue;

	DefaultHashMap(V defaultValue) {
		m_defaultValue = defaultValue;
	}

	@Override
	public V get(Object key) {
		return containsKey(key) ? super.get(key) : m_defaultValue;
	}
}
