package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * this class holds the information about the connect properties of a device. 
 */
public final class ScanInfo extends CommInfo {
	
	public ScanInfo(final Map<String, Object> content) {
		super(content);
	}

	@Override
	protected final void verifyContent(final Map<String, ?extends Object> content) {
		for (Map.Entry<String, ?extends Object> l_entry : content.entrySet()) {
			Assert.evalAssertion(ALL_KEYS.contains(l_entry.getKey()));
			Assert.evalAssertion(l_entry.getValue() != null);
			Assert.evalAssertion(l_entry.getValue() instanceof String
					|| l_entry.getValue() instanceof Collection<?>);
		}
	}
	
	/**
	 * Derives a new ScanInfo object from this ScanInfo object and sets the value 
	 * of a {@code String} specified by the key.
	 * 
	 * @param key
	 *            the key of the value that should be set
	 * @param value
	 *            the value that is to be set at the key position
	 * @return a new ScanInfo object
	 */
	final public ScanInfo derive(final String key, final String value) {
		return new ScanInfo(derive0(key, value));
	}
	
	/**
	 * Derives a new ScanInfo object from this ScanInfo object and sets the value 
	 * of a {@code Collection<String>} specified by the key.
	 */
	public ScanInfo derive(final String key, final Collection<String> value) {
		return new ScanInfo(super.derive0(key, value));
	}
	
	/**
	 * Returns a read-only list of the keys that still hold a Collection, which are the ones expand
	 * can split.
	 */
	Collection<String> getVariableKeys() {
		List<String> l_ret = new ArrayList<String>();
		for (Map.Entry<String, Object> l_entry : m_delegate.entrySet()) {
			if (l_entry.getValue() instanceof Collection<?>) {
				l_ret.add(l_entry.getKey());
			}
		}
		return Collections.unmodifiableCollection(l_ret);
	}
	
	/**
	 * Returns one ScanInfo per element of the collection at key, with that key fixed to the single
	 * String. For example, ["a","b"] gives two results, and an empty collection gives none. The
	 * key must hold a Collection of Strings.
	 */
	Collection<ScanInfo> expand(final String key) {
		ArrayList<ScanInfo> l_ret = new ArrayList<ScanInfo>();
		for (final String l_value : (Collection<String>) m_delegate.get(key)) {
			l_ret.add(derive(key, l_value));
		}
		return l_ret;
	}
}
