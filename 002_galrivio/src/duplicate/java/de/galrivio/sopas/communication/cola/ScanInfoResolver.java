/*
 * Turns one ScanInfo whose keys may hold collections of values into groups of ScanInfos that carry
 * single values, ready for scanning. The steps run in a fixed order. First the input is wrapped as
 * one chain. Then each combination of variable keys outside PARALLEL_PROCESSABLE_KEYS becomes its
 * own one-element chain. Each ScanInfo is then replaced by one group with every combination of its
 * parallel keys, and groups are cut to at most maxParallel members. Example: a non-parallel key
 * with 2 values and TCP_PORT with 3 values gives 2 chains, then 2 groups of 3, and with
 * maxParallel 2 four groups sized 2, 1, 2, 1.
 */
package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ScanInfoResolver {

	/**
	 * Combinations of these keys are placed in one group, while every other variable key yields
	 * separate groups.
	 */
	private static final List PARALLEL_PROCESSABLE_KEYS;
	static {
		final List l = new ArrayList();
		l.add("IP_ADDRESS");
		l.add("PORTNAME");
		l.add("TCP_PORT");
		l.add("HUBADDRESS");
		PARALLEL_PROCESSABLE_KEYS = Collections.unmodifiableList(l);
	}

	/**
	 * Converts one ScanInfo object into ScanInfo objects (possible
	 * combinations), which can be used for a sopas scan. The list contains all
	 * lists of parallel processable keys. In each List of the list there is a
	 * chain of sequential processable keys, processed one after another.
	 * 
	 * @param scanInfo
	 *            the ScanInfo to expand
	 * @param maxParallel
	 *            the maximum number of ScanInfo objects in one list
	 * @return a Collection containing Collections of ScanInfo-objects with
	 *         details for each one scan
	 */
	static Collection expandScanInfo(final ScanInfo scanInfo, int maxParallel) {
		final Collection parallelScanList = checkMaxParallelScans(expandParallelVars(expandSequentialVars(buildInitialTree(scanInfo))), maxParallel);
		return parallelScanList;
	}

	private static Collection buildInitialTree(final ScanInfo scanInfo) {
		return java.util.Collections.singletonList(java.util.Collections.singletonList(scanInfo));
	}

	private static Collection expandSequentialVars(final Collection connectInfos) {
		final List lists = new ArrayList();
		for (Iterator iter = connectInfos.iterator(); iter.hasNext();) {
			final List oneChain = (List)iter.next();
			// Only the first ScanInfo of a chain is inspected; chains built by buildInitialTree
			// hold exactly one.
			final ScanInfo scanInfo = (ScanInfo)oneChain.get(0);
			final List sequentialConnectInfoVariableKeys = new ArrayList();
			for (Iterator iterator = scanInfo.getVariableKeys().iterator(); iterator.hasNext();) {
				final String key = (String) iterator.next();
				if (!PARALLEL_PROCESSABLE_KEYS.contains(key)) {
					sequentialConnectInfoVariableKeys.add(key);
				}
			}
			if (!sequentialConnectInfoVariableKeys.isEmpty()) {
				for (Iterator iterator = resolveAllKeys(scanInfo, sequentialConnectInfoVariableKeys).iterator(); iterator
						.hasNext();) {
					// Each combination becomes a single-element chain, so these variants are later
					// scanned one group after another.
					lists.add(java.util.Collections.singletonList(iterator.next()));
				}
			} else {
				lists.add(oneChain);
			}
		}
		return lists;
	}

	private static Collection expandParallelVars(final Collection expandedSequentialConnectInfos) {
		final List lists = new ArrayList();

		for (Iterator iter = expandedSequentialConnectInfos.iterator(); iter.hasNext();) {
			final Collection oneChain = (Collection)iter.next();

			for (Iterator iterator = oneChain.iterator(); iterator.hasNext();) {
				ScanInfo scanInfo = (ScanInfo)iterator.next();
				final List parallelConnectInfoVariableKeys = new ArrayList();
				for (Iterator iterator2 = scanInfo.getVariableKeys().iterator(); iterator2.hasNext();) {
					final String key = (String)iterator2.next();
					if (PARALLEL_PROCESSABLE_KEYS.contains(key)) {
						parallelConnectInfoVariableKeys.add(key);
					}
				}
				if (!parallelConnectInfoVariableKeys.isEmpty()) {
					final Collection resolvedKeys = resolveAllKeys(scanInfo, parallelConnectInfoVariableKeys);
					// A key holding an empty collection resolves to no ScanInfo, so such an input
					// adds no group.
					if (!resolvedKeys.isEmpty()) {
						lists.add(resolvedKeys);
					}
				} else {
					lists.add(java.util.Collections.singletonList(scanInfo));
				}

			}
		}
		return lists;
	}

	/**
	 * Builds the cartesian product over the given keys, replacing each partial result by its
	 * expansion for the next key; 2 IP_ADDRESS values and 3 TCP_PORT values give 2 and then 6
	 * ScanInfos.
	 */
	private static Collection resolveAllKeys(final ScanInfo scanInfo, Collection keys) {
		ArrayList result = new ArrayList(Collections.singleton(scanInfo));
		for (Iterator iterator2 = keys.iterator(); iterator2.hasNext();) {
			final String key = (String)iterator2.next();
			// Iterates over a copy because result is cleared and refilled in the same pass.
			final Iterator iter = new ArrayList(result).iterator();
			result.clear();
			while(iter.hasNext()) {
				final ScanInfo item = (ScanInfo) iter.next();
				result.addAll(item.expand(key));
			}
		}

		return result;
	}

	/**
	 * Larger groups are cut into consecutive subList views of at most maxParallel elements, e.g. 7
	 * with maxParallel 3 become 3, 3 and 1; maxParallel is the loop step, so it has to be at least
	 * 1.
	 */
	private static Collection checkMaxParallelScans(final Collection scanInfos, final int maxParallel) {
		final ArrayList newConnectInfos = new ArrayList();
		for (Iterator iterator = scanInfos.iterator(); iterator
				.hasNext();) {
			List oneChain = (List) iterator.next();
			if (oneChain.size() <= maxParallel) {
				newConnectInfos.add(oneChain);
			} 
			else {
				for (int i = 0; i < oneChain.size(); i += maxParallel) {
					newConnectInfos.add(oneChain.subList(i, Math.min(i + maxParallel, oneChain.size())));
				}
			}
		}
		return newConnectInfos;
	}
}
