/*
 * Scans devices by expanding each requested ScanInfo into groups through ScanInfoResolver, then
 * scanning group after group with one thread per member calling the shared IScanProcedure. Members
 * of a group run in parallel, and scan waits for all of them before starting the next group.
 */
package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Class to scan connections.
 */
final class SopasScanner implements IScanner {
	
	/**
	 * Holds results of the group now running; cleared when a group starts and copied when it ends.
	 */
	private final ArrayList scanResults = new ArrayList();
	
	private final IScanProcedure scanProcedure;

	/**
	 * Constructs a new SopasScanner.
	 * 
	 * @param scanProcedure
	 *            a IScanProcedure, which is called in each Thread run
	 */
	SopasScanner(IScanProcedure scanProcedure) {
		this.scanProcedure = scanProcedure;
	}

	public ScanResult[] scan(final ScanInfo[] commInfos, final int maxParallel) {
		final ArrayList result = new ArrayList();
		for (int i = 0; i < commInfos.length; ++i) {
			final Collection scanLists = ScanInfoResolver.expandScanInfo(commInfos[i], maxParallel);

			for (Iterator iter = scanLists.iterator(); iter.hasNext();) {
				List connectInfos = (List)iter.next();
				result.addAll(scanBranch(connectInfos));
			}
		}
		// Results follow group order; inside a group they appear in the order the threads
		// finished.
		return (ScanResult[]) result.toArray(new ScanResult[result.size()]);
	}

	private Collection scanBranch(final List connectInfos) {
		final ScannerThread[] scannerThreads = new ScannerThread[connectInfos.size()];
		this.scanResults.clear();
		for (int j = 0; j < scannerThreads.length; j++) {
			scannerThreads[j] = new ScannerThread(new ConnectInfo((ScanInfo) connectInfos.get(j)), scanProcedure);
		}
		for (int j = 0; j < scannerThreads.length; j++) {
			scannerThreads[j].start();
		}
		for (int j = 0; j < scannerThreads.length; j++) {
			try {
				// An interrupted join is ignored and the loop goes on to wait for the next thread.
				scannerThreads[j].join();
			} catch (final InterruptedException e) {
			}
		}
		return new ArrayList(scanResults);
	}

	private class ScannerThread extends Thread {

		private final ConnectInfo commInfo;
		private final IScanProcedure innerScanProcedure;

		ScannerThread(final ConnectInfo commInfo, final IScanProcedure scanProcedure) {
			this.commInfo = commInfo;
			this.innerScanProcedure = scanProcedure;
		}

		public void run() {
			final ScanResult scanResult = innerScanProcedure.scan(commInfo);
			// several scanner threads add their results concurrently
			synchronized (scanResults) {
				scanResults.add(scanResult);
			}
		}
	}
}
