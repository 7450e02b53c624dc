/*
 * Splits a channel specification string at the "/" delimiter and appends the tokens in order to a
 * caller-supplied list that must be empty, skipping empty tokens: "device//online/" yields
 * ["device", "online"]. Token strings come from a ten-entry cache keyed by the reused token
 * buffer.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.ILifecycleStrategy;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.RStringBuffer;

import java.util.List;

class ChannelSpecParser {
	private static final int CACHESIZE = 10;

	private final Cache<Object, Object> m_cache = new Cache<Object, Object>(CACHESIZE, new CacheLifecycleStrategy());

	private static final class CacheLifecycleStrategy implements ILifecycleStrategy<Object, Object> {
		CacheLifecycleStrategy() {
		}

		/**
		 * The lookup key is the parser's single token buffer, which is reset right after each
		 * lookup, so a stored key must be its own copy.
		 */
		public Object cloneKey(Object key) {
			RStringBuffer l_ret = new RStringBuffer(((RStringBuffer)key).length());
			l_ret.append((RStringBuffer)key);
			return l_ret;
		}

		public Object createEntry(Object key) {
			return ((RStringBuffer)key).toString();
		}

		public void releaseEntry(Object key) {
		}
	}

	void parseSpecificationString(List<Object> dst, String spec) {
		Assert.evalAssertion(dst.isEmpty());

		int l_specLength = spec.length();
		RStringBuffer l_token = new RStringBuffer();
		for (int i = 0 ; i < l_specLength ; ++i) {
			char l_c = spec.charAt(i);

			if (l_c == Constants.DELIMITER.charAt(0)) {
				onTokenFound(dst, l_token);
			}
			else {
				l_token.append(l_c);
			}
		}

		// Flushes the text after the last delimiter.
		onTokenFound(dst, l_token);
	}

	private void onTokenFound(List<Object> dst, RStringBuffer token) {
		if (token.length() > 0) {
			try {
				dst.add(m_cache.get(token));
				token.reset();
			} catch (LifecycleException e) {
				throw new RuntimeException(e);
			}
		}

	}
}
