/*
 * Expands a ScanInfo whose values include collections into every combination of single values,
 * working through one key after another. Each pass replaces the list with the expansions of its
 * members, so keys with 2 and 3 values give 6 results, while an empty collection yields none.
 * Without collection values, the input comes back alone.
 */
package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class ScanInfoResolver {
	
	static Collection<ScanInfo> expand(final ScanInfo scanInfo) {
		ArrayList<ScanInfo> l_ret = new ArrayList<ScanInfo>();
		if (!scanInfo.getVariableKeys().isEmpty()) {
			final Collection<ScanInfo> l_newElements = resolveAllKeys(scanInfo, scanInfo.getVariableKeys());
			for (ScanInfo l_iScanInfo : l_newElements) {
				l_ret.add(l_iScanInfo);
			}
			return l_ret;
		} else {
			l_ret.add(scanInfo);
			return l_ret;
		}
	}
	
	private static List<ScanInfo> resolveAllKeys(final ScanInfo scanInfo, final Collection<String> keys) {
		ArrayList<ScanInfo> l_ret = new ArrayList<ScanInfo>(Collections.singleton(scanInfo));
		for (String l_key : keys) {
			final ArrayList<ScanInfo> l_tmp = new ArrayList<ScanInfo>(l_ret);
			l_ret.clear();
			for (ScanInfo l_scanInfo : l_tmp) {
				l_ret.addAll(l_scanInfo.expand(l_key));
			}
		}
		return l_ret;
	}
}
