/*
 * Scans for reachable devices. Each requested scan description is expanded into concrete
 * connection variants, some variants are filtered out, and the rest are grouped into buckets keyed
 * by the five connection properties that identify an endpoint. Each round takes the best-ranked
 * variant from up to maxParallelScans buckets, runs each one in its own ScannerThread through the
 * shared scan procedure, and joins the threads in start order. A result code of 0 or 2 discards
 * the rest of that endpoint's bucket, and a 0 also records the CoLa dialect that worked, which
 * then ranks variants in later rounds and in later scans on the same instance. Results, removals,
 * progress and packet traffic all reach listeners through one ScannerListenerSupport.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This implementation of {@link IScanner} uses a scanprocedure which depends on
 * sopas commands.
 * </p>
 * <p>
 * Scanner threads are started 50 ms apart. Every thread will be joined by the invoker thread.
 * Starting and joining of scanner threads will be done separately.
 * </p>
 */
final class SopasScanner implements IScanner {
    
    /**
     * <p>
     * Compares {@link ScanInfo} implementations by the CoLa dialect they need.
     * </p>
     */
    private static final class ColaDialectComparator implements Comparator<ScanInfo> {
        
        /**
         * Dialect code, as returned by resolve, that is ranked ahead of all others; it is fixed
         * when the comparator is built, so each sort uses the preference current at that moment.
         */
        private final int m_preferredDialect;
        
        /**
         * @param preferredDialect if that matches the CoLa dialect which is necessary for connecting the higher priority the <code>ScanInfo</code> has.
         */
        public ColaDialectComparator(final int preferredDialect) {
            m_preferredDialect = preferredDialect;
        }
        
        /**
         * {@inheritDoc}
         */
        public int compare(ScanInfo c1, ScanInfo c2) {
            int l_dialect1 = resolve(c1);
            int l_dialect2 = resolve(c2);
            // The preferred dialect maps to 0 and every other code keeps its value, so an
            // ascending sort puts the preferred first, then A (1), B (2), AB (3), NONE (4), BA
            // (5). Example: with preference B, A scores 1 and B scores 0, so B comes first; with
            // the default NONE preference, entries without a dialect come first.
            return (l_dialect1 != m_preferredDialect ? l_dialect1 : 0) - (l_dialect2 != m_preferredDialect ? l_dialect2 : 0);
        }
        
    }
    
    /**
     * <p>
     * This {@link Comparator} compares {@link ConnectInfo}s by the string values of the entries of both,
     * in key order, using {@link String#compareTo(String)}; a missing value sorts first.
     * </p>
     */
    private static final class ConnectInfoComparator implements Comparator<ConnectInfo> {
        
        /**
         * {@inheritDoc}
         */
        public int compare(ConnectInfo c1, ConnectInfo c2) {
            // The sorted union of both key sets, so the comparison walks every key that either
            // side has in one fixed order; values are cast to String, so every value in a compared
            // ConnectInfo must be a String.
            TreeSet<String> l_keys = new TreeSet<String>(c1.keySet());
            l_keys.addAll(c2.keySet());
            for (String l_key : l_keys) {
                String l_v1 = (String)c1.get(l_key);
                String l_v2 = (String)c2.get(l_key);
                // A key present on only one side decides the order, with the absent side first; if
                // both sides lack it, the key is skipped.
                if (l_v1 == null || l_v2 == null) {
                    if (l_v1 != l_v2) {
                        return l_v1 == null ? -1 : 1;
                    }
                    continue;
                }
                // The first differing value decides; equal values on all keys return 0, which
                // makes the TreeMap in scan treat the two as the same bucket key.
                int l_res = l_v1.compareTo(l_v2);
                if (l_res != 0) {
                    return l_res;
                }
            }
            return 0;
        }
    }

    private static final Logger LOG = Logger.getLogger(SopasScanner.class.getName());
    
    /**
     * <p>
     * Milliseconds to wait until the next scanner thread should be started.
     * </p>
     */
    private static final long THREAD_START_OFFSET = 50;
    
    /**
     * Keys kept by extractSignificantProperties; scan infos that agree on these values share a
     * bucket and are tried one after another instead of in parallel.
     */
    private static final Collection<String> SIGNIFICANT_COMMINFO_PROPERTIES;
    
    /**
     * Ranking codes returned by resolve; for non-preferred dialects, their numeric order is the
     * order ColaDialectComparator uses.
     */
    private static final int DIALECT_A = 1;
    private static final int DIALECT_B = 2;
    private static final int DIALECT_AB = 3;
    private static final int DIALECT_NONE = 4;
    private static final int DIALECT_BA = 5;

    /**
     * The scanprocedure to use.
     */
    private final IScanProcedure m_scanProcedure;
    
    private final ScannerListenerSupport m_listenerSupport;
    
    /**
     * Code of the dialect that last gave a successful scan result; it starts as NONE, is updated
     * in scanBranch, and persists across scan calls on this instance.
     */
    private int m_preferredDialect = DIALECT_NONE;
    
    static {
        HashSet<String> l_tmp = new HashSet<String>();
        l_tmp.add("IP_ADDRESS");
        l_tmp.add("TCP_PORT");
        l_tmp.add("PORTNAME");
        l_tmp.add("USB_DEVICEPATH");
        l_tmp.add("COLA_PROTOCOL");
        SIGNIFICANT_COMMINFO_PROPERTIES = Collections.unmodifiableCollection(l_tmp);
    }

    /**
     * <p>
     * Standard constructor.
     * </p>
     * 
     * @param scanProcedure
     *            The scanprocedure to use while scanning. This scanprocedure
     *            depends on the underlying sopas commands
     */
    SopasScanner(IScanProcedure scanProcedure) {
        m_scanProcedure = scanProcedure;
        m_listenerSupport = new ScannerListenerSupport();
    }

    /**
     * Scans without any excluded connections.
     */
    public void scan(ScanInfo[] scanInfo, int maxParallelScans) {
        scan(scanInfo, new ScanInfo[0], maxParallelScans);
    }
    
    /**
     * {@inheritDoc}
     */
    public void scan(ScanInfo[] scanInfo, ScanInfo[] excludeConnections, int maxParallelScans) {
        LOG.log(Level.FINE, new StringBuilder("starting scan with\n")
                .append("scanInfo = ").append(Arrays.toString(scanInfo)).append("\n")
                .append("excludeConnections = ").append(Arrays.toString(excludeConnections)).append("\n")
                .append("maxParallelScans = ").append(maxParallelScans).toString());
        // Each requested scan info may expand into several concrete variants, which are collected
        // into one flat list before filtering.
        ArrayList<ScanInfo> l_expandedScanInfo = new ArrayList<ScanInfo>();
        for (final ScanInfo l_scanInfo : Arrays.asList(scanInfo)) {
            l_expandedScanInfo.addAll(ScanInfoResolver.expand(l_scanInfo));
        }
        // Both filters edit the list in place and run before bucketing, so the dropped variants
        // are never scanned and never reported to listeners.
        removeColaBADialect(l_expandedScanInfo);
        ftdiSupport(l_expandedScanInfo);
        
        // Buckets are keyed by the significant properties only, so variants that differ in other
        // entries, such as the dialect, end up in the same list; the comparator also fixes the
        // bucket order used when picking each round.
        TreeMap<ConnectInfo,List<ScanInfo>> l_buckets = new TreeMap<ConnectInfo,List<ScanInfo>>(new ConnectInfoComparator());
        for (final ScanInfo l_scanInfo : l_expandedScanInfo) {
            final ConnectInfo l_sigProps = extractSignificantProperties(l_scanInfo);
            if (!l_buckets.containsKey(l_sigProps)) {
                l_buckets.put(l_sigProps, new ArrayList<ScanInfo>());
            }
            l_buckets.get(l_sigProps).add(l_scanInfo);
        }
        // remove all items matching the excluded connections
        for (final ScanInfo l_excluded : Arrays.asList(excludeConnections)) {
            for (final ScanInfo l_expanded : ScanInfoResolver.expand(l_excluded)) {
                final ConnectInfo l_sigProps = extractSignificantProperties(l_expanded);
                // Excluded entries are expanded the same way, and a matching bucket is dropped
                // whole. Its entries are reported with result code 3, while the null returned for
                // a missing bucket reports nothing.
                List<ScanInfo> l_removed = l_buckets.remove(l_sigProps);
                reportRemoved(l_removed, 3);
            }
        }
        LOG.log(Level.FINER, new StringBuilder("resolved scanInfo: ").append(l_buckets).toString());
        
        // Counted after exclusion, so progress runs from 0 to 100 over the scan infos that will
        // actually be tried or discarded.
        final int l_initialNumberOfScanInfos = sizeOf(l_buckets);
        
        // Each pass forms one branch of at most maxParallelScans variants, each from a distinct
        // bucket, and the loop ends when every bucket is used up or removed.
        while (!l_buckets.isEmpty()) {            
            Iterator<List<ScanInfo>> l_bucketIterator = l_buckets.values().iterator();
            final List<ScanInfo> l_branch = new ArrayList<ScanInfo>();
            for (int i = 0; i < maxParallelScans && l_bucketIterator.hasNext(); ++i) {
                final List<ScanInfo> l_bucket = l_bucketIterator.next();
                // Sorting just before the pick lets a dialect that succeeded in an earlier round
                // move to the front of the remaining buckets.
                Collections.sort(l_bucket, new ColaDialectComparator(m_preferredDialect));
                // Takes the head of the sorted bucket; an emptied bucket is removed through the
                // iterator, so it cannot be picked again or counted by sizeOf.
                l_branch.add(l_bucket.remove(0));
                if (l_bucket.isEmpty()) {
                    l_bucketIterator.remove();
                }
            }
            // May also remove whole buckets after a result of 0 or 2, which is why the remaining
            // count can drop by more than the branch size.
            scanBranch(l_branch, l_buckets);
            // report progress
            final int l_progress = (int)(100.0f * (1 - (float)sizeOf(l_buckets) / (float)l_initialNumberOfScanInfos));
            // Example: with 10 initial scan infos and 4 left, progress is 100 * (1 - 4/10) = 60.
            m_listenerSupport.progress(l_progress);
            // scanBranch restores the interrupt flag when it is interrupted, so this check stops
            // the scan after the current branch instead of starting another.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        LOG.log(Level.FINE, "FInished scan.");
    }
    
    /**
     * Removes variants whose resolve code is BA (framing A with serialization B), so they never
     * reach a bucket.
     */
    private static void removeColaBADialect(final List<ScanInfo> scanInfo) {
        for (Iterator<ScanInfo> l_it = scanInfo.iterator(); l_it.hasNext(); ) {
            final ScanInfo l_scanInfo = l_it.next();
            if (resolve(l_scanInfo) == DIALECT_BA) {
                l_it.remove();
            }
        }
    }
    
    /**
     * <p>
     * Handles USB device scan infos. MCU interface adapters are either removed
     * (CoLa A dialect) or replaced by a half duplex variant; LMS500 VCP devices
     * with CoLa B dialect are removed.
     * </p>
     */
    private static void ftdiSupport(final List<ScanInfo> scanInfo) {
        // Changes are collected first and applied after the loop, because the list must not be
        // modified while it is being iterated.
        List<ScanInfo> l_itemsToRemove = new ArrayList<ScanInfo>();
        List<ScanInfo> l_itemsToAdd = new ArrayList<ScanInfo>();
        
        for (final ScanInfo l_scanInfo : scanInfo) {
            if ("USB".equals(l_scanInfo.get("COMMSERVER_VARIANT"))) {
                final String l_usbDevicePath = (String)l_scanInfo.get("USB_DEVICEPATH");
                if (l_usbDevicePath != null && !l_usbDevicePath.isEmpty()) {
                    // The device path is matched by a fixed prefix and suffix; only USB variants
                    // with a non-empty path are checked at all.
                    boolean l_mcu
                        = l_usbDevicePath.startsWith("\\\\?\\usb#vid_403&pid_6001#")
                          && l_usbDevicePath.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK MAIHAK}#{Schnittstellenadapter}");
                    if (l_mcu) {
                        boolean l_framingDialectColaA = CoLaDialect.COLA_A.getName().equals(l_scanInfo.get("FRAMING_DIALECT"));
                        boolean l_serializationDialectColaA = CoLaDialect.COLA_A.getName().equals(l_scanInfo.get("SERIALIZATION_DIALECT"));

                        // Either dialect entry being CoLa A is enough to drop the variant.
                        if (l_framingDialectColaA || l_serializationDialectColaA) {
                            // MCU connect info with CoLa A framing or serialization: skipped
                            l_itemsToRemove.add(l_scanInfo);
                        } else {
                            // MCU connect info without CoLa A: replaced by a half duplex variant
                            l_itemsToRemove.add(l_scanInfo);
                            // The replacement is derived from the original with DUPLEX_MODE set to
                            // half duplex, so it keeps all other entries.
                            final ScanInfo l_mcuSustCommInfo = l_scanInfo.derive("DUPLEX_MODE", DuplexMode.HALF.getName());
                            l_itemsToAdd.add(l_mcuSustCommInfo);
                        }
                    }
                    
                    // A second device path pattern, checked independently of the first; a path
                    // that matches it drops variants with CoLa B in either dialect entry and
                    // leaves the rest unchanged.
                    boolean l_lms500
                        = l_usbDevicePath.startsWith("\\\\?\\usb#vid_19a2&pid_500#")
                          && l_usbDevicePath.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK AG}#{LMS500 VCP Device}");
                    if (l_lms500) {
                        boolean l_framingDialectColaB = CoLaDialect.COLA_B.getName().equals(l_scanInfo.get("FRAMING_DIALECT"));
                        boolean l_serializationDialectColaB = CoLaDialect.COLA_B.getName().equals(l_scanInfo.get("SERIALIZATION_DIALECT"));

                        if (l_framingDialectColaB || l_serializationDialectColaB) {
                            // LMS500 connect info with CoLa B framing or serialization: skipped
                            l_itemsToRemove.add(l_scanInfo);
                        }
                    }
                    
                }
            }
        }
        // Removal runs before addition, so a derived half duplex variant is not removed even if it
        // compares equal to an item in the removal list.
        scanInfo.removeAll(l_itemsToRemove);
        scanInfo.addAll(l_itemsToAdd);
    }

    /**
     * Wraps the listener in an adapter so it can share the ScannerListener list; removal later
     * finds that adapter by the identity of its delegate.
     */
    public void addScannerListener(IScannerListener scannerListener) {
        m_listenerSupport.addScannerListener(scannerListener);
    }

    public void removeScannerListener(IScannerListener scannerListener) {
        m_listenerSupport.removeScannerListener(scannerListener);
    }
    
    /**
     * Registers the listener directly, so its own packet callbacks are called as well as progress
     * and results.
     */
    public void addScannerListener(ScannerListener scannerListener) {
        m_listenerSupport.addListener(scannerListener);
    }
    
    public void removeScannerListener(ScannerListener scannerListener) {
        m_listenerSupport.removeListener(scannerListener);
    }

    /**
     * Runs one branch: every variant gets its own ScannerThread, and the threads are then joined
     * in start order, so a slow first thread delays the reporting of later threads that have
     * already finished.
     */
    private void scanBranch(List<ScanInfo> branch, Map<ConnectInfo,List<ScanInfo>> buckets) {
        final List<ScannerThread> l_scannerThreads = new ArrayList<ScannerThread>();
        try {
            // first step: create the threads and start them
            for (int i = 0; i < branch.size(); ++i) {
                // Each thread gets a new ConnectInfo built from its scan info.
                final ConnectInfo l_connectInfo  = new ConnectInfo(branch.get(i));
                final ScannerThread l_scannerThread = new ScannerThread(l_connectInfo, m_scanProcedure);
                l_scannerThreads.add(l_scannerThread);
                l_scannerThread.start();
                // Staggers the starts by THREAD_START_OFFSET; an interrupt here jumps to the catch
                // block with the threads started so far.
                Thread.sleep(THREAD_START_OFFSET);
            }
            // join finished threads, react on it
            for (Iterator<ScannerThread> it = l_scannerThreads.iterator(); it.hasNext(); ) {
                final ScannerThread l_scannerThread = it.next();
                // join makes the thread's result visible here; until run completes, getResult
                // returns null.
                l_scannerThread.join();
                // A joined thread is dropped from the list, so a later interrupt only interrupts
                // and joins threads that have not yet been handled.
                it.remove();
                LOG.log(Level.FINER, new StringBuilder("received result: ")
                        .append(l_scannerThread.getResult()).toString());
                m_listenerSupport.reportResult(l_scannerThread.getResult());
                final int l_result = l_scannerThread.getResult().getResult();
                // store cola dialect
                if (l_result == 0) {
                    // Result code 0 counts as success; from now on, ColaDialectComparator sorts
                    // put the dialect that worked first.
                    m_preferredDialect = resolve(l_scannerThread.getResult().getConnectInfo());
                }
                // remove filtered data
                if (l_result == 0 || l_result == 2) {
                    final ConnectInfo l_sigProps = extractSignificantProperties(l_scannerThread.getResult().getConnectInfo());
                    // The rest of the endpoint's bucket is discarded and reported with code 4; if
                    // that bucket was already emptied and removed in scan, remove returns null and
                    // nothing is reported.
                    final List<ScanInfo> l_removed = buckets.remove(l_sigProps);
                    reportRemoved(l_removed, 4);
                }
            }
        } catch (InterruptedException e) {
            // Stops and waits for the threads still in the list before leaving, so no worker
            // outlives the branch.
            interruptWorkerThreads(l_scannerThreads);
            // Restores the interrupt status that the InterruptedException cleared, so scan sees it
            // and stops its loop.
            Thread.currentThread().interrupt();
        }
    }
    /**
     * <p>
     * Just reports all removed <code>ScanInfo</code> objects to the listeners
     * with the given result code.
     * </p>
     * @param removed the removed scan infos, may be <code>null</code>
     * @param result the result code to report
     */
    private void reportRemoved(final List<ScanInfo> removed, final int result) {
        if (removed != null) {
            for (ScanInfo l_scanInfo : removed) {
                // Each removed entry becomes a ScanResult with the given code: 3 for excluded
                // connections, 4 for variants discarded after a result in scanBranch.
                final ScanResult l_result = new ScanResult(new ConnectInfo(l_scanInfo),
                        result);
                LOG.log(Level.FINE, new StringBuilder("removed: ")
                        .append(l_result).toString());
                m_listenerSupport.reportResult(l_result);
            }
        }
    }
    
    /**
     * <p>
     * Calls {@link Thread#interrupt()} and then {@link Thread#join()} on every <code>Thread</code>.
     * Ignores {@link InterruptedException} and continues with the next <code>Thread</code>.
     * </p>
     * 
     * @param threads the threads to interrupt
     */
    private void interruptWorkerThreads(Collection<ScannerThread> threads) {
        for (Thread l_thread : threads) {
            try {
                // Interrupting before the join lets the worker end early if the scan procedure
                // reacts to interrupts; join then waits until the worker's run returns.
                l_thread.interrupt();
                l_thread.join();
            } catch (InterruptedException e) {
                // simply ignore
            }
        }
    }
    
    /**
     * <p>
     * Returns the number of all contained {@link ScanInfo}
     * objects.
     * </p>
     * 
     * @param bucket
     * @return the number of all contained {@link ScanInfo} objects.
     */
    private static final int sizeOf(Map<ConnectInfo,List<ScanInfo>> bucket) {
        // Sums the list sizes across all buckets; an empty map gives 0.
        int l_ret = 0;
        for (List<ScanInfo> l_branch : bucket.values()) {
            l_ret += l_branch.size();
        }
        return l_ret;
    }

    /**
     * <p>
     * Copies all significant properties of <code>commInfo</code> into a new {@link ConnectInfo}.
     * Properties which do not touch the result of scannings are cut off.
     * </p>
     * @return a {@link ConnectInfo} which contains only properties which touch the result of scannings.
     */
    private static final ConnectInfo extractSignificantProperties(CommInfo commInfo) {
        // Works on a HashMap copy, so the caller's CommInfo keeps all its entries.
        HashMap<String,Object> l_ret = new HashMap<String,Object>(commInfo);
        // Removing through the key set iterator drops the whole entry from the map. Example:
        // IP_ADDRESS, TCP_PORT and FRAMING_DIALECT reduce to IP_ADDRESS and TCP_PORT.
        for (Iterator<String> l_it = l_ret.keySet().iterator(); l_it.hasNext(); ) {
            if (!SIGNIFICANT_COMMINFO_PROPERTIES.contains(l_it.next())) {
                l_it.remove();
            }
        }
        return new ConnectInfo(l_ret);
    }
    
    /**
     * <p>
     * Returns a constant value which represents the framing and serialization dialect from <code>commInfo</code>. The result is one of:
     * </p>
     * <ul>
     * <li>ColA</li>
     * <li>ColA mixed</li>
     * <li>ColB mixed</li>
     * <li>ColB</li>
     * <li>none</li>
     * </ul>
     * 
     * @param commInfo
     */
    private static final int resolve(CommInfo commInfo) {
        // Both dialect entries must be present; a missing entry, or a value that is neither CoLa A
        // nor CoLa B, gives NONE. The mapping is A/A to A, A framing with B serialization to BA, B
        // framing with A serialization to AB, and B/B to B.
        if (commInfo.containsKey("FRAMING_DIALECT") && commInfo.containsKey("SERIALIZATION_DIALECT")) {
            if (CoLaDialect.COLA_A.getName().equals(commInfo.get("FRAMING_DIALECT"))) {
                if (CoLaDialect.COLA_A.getName().equals(commInfo.get("SERIALIZATION_DIALECT"))) {
                    return DIALECT_A;
                } else if (CoLaDialect.COLA_B.getName().equals(commInfo.get("SERIALIZATION_DIALECT"))) {
                    return DIALECT_BA;
                }
            }
            if (CoLaDialect.COLA_B.getName().equals(commInfo.get("FRAMING_DIALECT"))) {
                if (CoLaDialect.COLA_A.getName().equals(commInfo.get("SERIALIZATION_DIALECT"))) {
                    return DIALECT_AB;
                } else if (CoLaDialect.COLA_B.getName().equals(commInfo.get("SERIALIZATION_DIALECT"))) {
                    return DIALECT_B;
                }
            }
        }
        return DIALECT_NONE;
    }

    /**
     * Forwards each packet that the scan procedure reports for one connection to all listeners,
     * tagged with that connection's ConnectInfo; one instance is created per ScannerThread run.
     */
    private final class PacketListener extends PacketConnectionListener {
        
        private final ConnectInfo m_connectInfo;
        
        
        
        public PacketListener(ConnectInfo connectInfo) {
            m_connectInfo = connectInfo;
        }

        @Override
        public void sendingPacket(ByteBuffer packet) {
            m_listenerSupport.reportSentPacket(m_connectInfo, packet);
        }
        
        @Override
        public void receivingPacket(ByteBuffer packet) {
            m_listenerSupport.reportReceivedPacket(m_connectInfo, packet);
        }
        
    }

    /**
     * <p>
     * Simple inner class which manages the scanprocedure in a separated
     * {@link Thread}.
     * </p>
     * <p>
     * Instances of this class cannot be recycled.
     * </p>
     */
    private class ScannerThread extends Thread {

        /**
         * The <code>CommInfo</code> which should be used for the scan.
         */
        private ConnectInfo m_connectInfo;

        /**
         * The {@link IScanProcedure} which should be used.
         */
        private final IScanProcedure m_innerScanProcedure;

        /**
         * Result of the whole scan.
         */
        private IScanResult m_result;

        /**
         * Returns the result of this scan. Should be invoked by a different
         * thread after this {@link Thread} has finished the scan. Returns
         * <code>null</code> if no scan has finished.
         * 
         * @return the result of the scanning performed by this class.
         */
        public IScanResult getResult() {
            // Written by run and read by scanBranch after join, which makes the written value
            // visible to the reading thread.
            return m_result;
        }

        /**
         * <p>
         * Standard constructor.
         * </p>
         * 
         * @param commInfo
         *            The {@link ConnectInfo} which will be passed to the
         *            underlying scan procedure.
         * @param scanProcedure
         *            The {@link IScanProcedure} which will be used for the
         *            underlying scan.
         */
        ScannerThread(ConnectInfo commInfo, IScanProcedure scanProcedure) {
            m_connectInfo = commInfo;
            m_innerScanProcedure = scanProcedure;
            m_result = null;
        }

        public void run() {
            LOG.log(Level.FINER, new StringBuilder("start scanning for").append(m_connectInfo).toString());
            // The scan procedure is given a PacketListener bound to this connection, so that
            // connection's packet traffic reaches the scanner's listeners.
            m_result = m_innerScanProcedure.scan(m_connectInfo, new PacketListener(m_connectInfo));
            LOG.log(Level.FINER, new StringBuilder("finish scanning for").append(m_connectInfo).toString());
        }

    }

    /**
     *  <p>
     *  This is the implementation of {@link ListenerSupport} for managing
     *  additional {@link IScannerListener} instances by using the
     *  delegation pattern and encapsulate it in this implementation
     *  of {@link ListenerSupport}.
     * </p>
     */
    private static final class ScannerListenerSupport extends ListenerSupport<ScannerListener> {
        
        /**
         * Adapts an IScannerListener to ScannerListener; only progress and results are passed on
         * to the delegate, and a null delegate receives nothing.
         */
        private static final class ScannerListenerAdapter extends ScannerListener {
            
            private final IScannerListener m_delegate;
            
            public ScannerListenerAdapter(IScannerListener delegate) {
                m_delegate = delegate;
            }
            
            public IScannerListener getDelegate() {
                return m_delegate;
            }
            
            public void progress(int percentage) {
                if (m_delegate != null) {
                    m_delegate.progress(percentage);
                }
            }
            
            public void reportResult(IScanResult result) {
                if (m_delegate != null) {
                    m_delegate.reportResult(result);
                }
            }
            
        }
        
        void addScannerListener(IScannerListener packetListener) {
            addListener(new ScannerListenerAdapter(packetListener));
        }
        
        void removeScannerListener(IScannerListener packetListener) {
            // Only the first adapter whose delegate is the same object is removed, and listeners
            // added directly are never touched; returning right away also ends the iteration once
            // the list has changed.
            for (Iterator iterator = getListeners().iterator(); iterator.hasNext(); ) {
                ScannerListener l_listener = (ScannerListener)iterator.next();
                if (l_listener instanceof ScannerListenerAdapter
                    && ((ScannerListenerAdapter)l_listener).getDelegate() == packetListener) {
                    removeListener(l_listener);
                    return;
                }
            }
        }
        
        void reportResult(IScanResult result) {
            // Each report method calls every registered listener in array order, adapters and
            // direct listeners alike.
            final Object[] l_listeners = getListenerArray();
            for (int i = 0; i < l_listeners.length; ++i) {
                (((ScannerListener)l_listeners[i])).reportResult(result);
            }
        }
        
        void progress(int percentage) {
            final Object[] l_listeners = getListenerArray();
            for (int i = 0; i < l_listeners.length; ++i) {
                (((ScannerListener)l_listeners[i])).progress(percentage);
            }
        }
        
        void reportSentPacket(ConnectInfo connectInfo, ByteBuffer packet) {
            final Object[] l_listeners = getListenerArray();
            for (int i = 0; i < l_listeners.length; ++i) {
                (((ScannerListener)l_listeners[i])).reportSentPacket(connectInfo, packet);
            }
        }
        
        void reportReceivedPacket(ConnectInfo connectInfo, ByteBuffer packet) {
            final Object[] l_listeners = getListenerArray();
            for (int i = 0; i < l_listeners.length; ++i) {
                (((ScannerListener)l_listeners[i])).reportReceivedPacket(connectInfo, packet);
            }
        }
        
    }
}
