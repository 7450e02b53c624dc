package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to describe connect settings to a sensor; values can be calculated when
 * connecting
 */
public final class ScanInfo extends CommInfo {

	/**
	 * Creates a new ScanInfo.
	 * 
	 * @param all
	 *            a map containing key / value pairs
	 */
	public ScanInfo(final Map all) {
		super(all);
	}

	/**
	 * Every key must be in ALL_KEYS, and every value must be non-null and either a String (fixed)
	 * or a Collection (variable, to be expanded).
	 */
	protected final void verifyContent(Map newContent) {
		for (Iterator i = newContent.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Assert.evalAssertion(ALL_KEYS.contains(entry.getKey()));
			Assert.evalAssertion(entry.getValue() != null);
			Assert.evalAssertion((entry.getValue() instanceof String)
					|| (entry.getValue() instanceof Collection));
		}
	}

	/**
	 * Converts this ScanInfo into a ScanInfo containing one single value for a
	 * given key.
	 * 
	 * @param key
	 *            a key of this ScanInfo; must be associated to a collection of
	 *            values
	 * @param value
	 *            one value of the collection of values associated to the key
	 * @return a new ScanInfo containing one single value for the given key
	 */
	public final ScanInfo derive(final String key, final String value) {
		return new ScanInfo(derive0(key, value));
	}

	/**
	 * Converts this ScanInfo into a ScanInfo containing a single collection of
	 * values for a given key.
	 * 
	 * @param key
	 *            a key of this ScanInfo; must be associated to a collection of
	 *            values
	 * @param values
	 *            a collection of values
	 * @return a new ScanInfo containing a single collection of values for
	 *         values for the given key
	 */
	public ScanInfo derive(String key, Collection values) {
		return new ScanInfo(derive0(key, values));
	}

	/**
	 * Returns all keys mapped to a collection of values.
	 * 
	 * @return all keys mapped to a collection of values
	 */
	Collection getVariableKeys() {
		// Keys whose value is a Collection; the result is an unmodifiable snapshot.
		final List keys = new ArrayList();
		for (Iterator i = delegate.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue() instanceof Collection) {
				keys.add(entry.getKey());
			}
		}
		return Collections.unmodifiableCollection(keys);
	}

	/**
	 * Expands this ScanInfo to a Collection of ScanInfo objects for the given
	 * key. For this it is assumed that the given key holds a collection of
	 * values.
	 * 
	 * @param key
	 *            a key whose values should be expanded
	 * @return a Collection of expanded ScanInfo objects
	 */
	Collection expand(final String key) {
		// Yields one ScanInfo per element: a key holding ["a", "b"] gives two ScanInfos, one with
		// "a" and one with "b". An empty collection gives an empty result, and every element must
		// be a String.
		final ArrayList expanded = new ArrayList();
		for (Iterator i = ((Collection) delegate.get(key)).iterator(); i
				.hasNext();) {
			expanded.add(derive(key, (String) i.next()));
		}
		return expanded;
	}

}
