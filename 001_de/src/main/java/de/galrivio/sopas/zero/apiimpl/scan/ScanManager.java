package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.cola.USBScanner;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.message.Message;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IColaConnection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.talrevia.discovery.TalreviaDiscovery;
import de.galrivio.sopas.scl.talrevia.discovery.IDiscoveryInfo;
import de.galrivio.sopas.scl.internal.communication.ColaProtocol;
import de.galrivio.sopas.scl.internal.communication.ConnectionUtil;
import de.galrivio.sopas.scl.internal.communication.Endpoint;
import de.galrivio.sopas.scl.internal.communication.TalreviaTCPDeviceInfo;
import de.galrivio.sopas.scl.internal.communication.HiperfaceConnection;
import de.galrivio.sopas.scl.internal.communication.HttpDeviceInfoReader;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.DeviceInfoProvider;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.IScanListener;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.api.scan.ScanError;
import de.galrivio.sopas.zero.api.scan.ScanMessage;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaSerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.DeviceFilter;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.autoip.ISensor;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.AggregatedScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.AutoIPResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.ColaDiscovery;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetHubColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IAutoIPResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IEthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IHiperfaceInterceptor;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IUSBColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.ReachableDuplicateCola2DiscoverySensor;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.ReachableDuplicateSensor;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.filter.AcceptAnythingFilter;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main API to trigger scans. The given scan settings are prepared (split per IP address, expanded per USB
 * device path, adjusted for known USB adapters and sorted) and then scanned; Ethernet based settings are
 * scanned in parallel. An optional {@link DeviceInfoProvider} is used to reuse devices that are already
 * online in a project.
 * For CoLa connections the addressing mode is detected during the scan and forwarded into the scan result
 * and the settings delivered with it.
 *
 * @see IScanResult
 * @see IColaSerialScanResult
 */
public final class ScanManager implements IScanManager {
  private static final Logger LOG = Logger.getLogger(ScanManager.class.getName());

  /**
   * Shared by every scan thread to build connections from concrete Settings; the description
   * provider handed to it answers every description request with null.
   */
  private static final ConnectionFactory CONNECTIONFACTORY = new ConnectionFactory(
          new DescriptionProvider() {
            @Override
            public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
              return null;
            }
          });

  /**
   * Consulted only for connections that turn out to be HiperfaceConnection; while it is null such
   * connections are accepted and scanned. addHiperfaceInterceptor replaces any earlier value, so
   * at most one interceptor is active at a time.
   */
  private IHiperfaceInterceptor m_hiperfaceInterceptor;

  /**
   * Held by internalScan while it decides whether the AutoIP or CoLa2 discovery for a source port
   * must run, and while it rebuilds the AutoIP buckets and the duplicate maps; parallel Ethernet
   * tasks therefore pass through that phase one at a time.
   */
  private final Lock m_discLock = new ReentrantLock();
  /**
   * Guards only the check-then-create of m_searchSensors, so that of several tasks reaching the
   * discovery together only the first runs searchSensors and the others reuse its
   * AggregatedScanResult.
   */
  private final Lock m_discoveryLock = new ReentrantLock();

  /**
   * Number of additional attempts to read the device information after a connection has been established.
   */
  private static final int RETRY_COUNT = 1;

  /**
   * Receives every progress, result, error and cancel event; its isCancelled flag is the only
   * external cancellation input and is polled throughout the scan, on all threads.
   */
  private final ScanListenerSupport m_listeners;

  /**
   * Keyed by discovery source port. A missing entry or true means the discovery on that port must
   * run again. An AutoIP run sets false and a CoLa2 discovery run sets true. doScan clears this
   * map together with m_searchSensors, so every scan discovers afresh. Otherwise only accessed
   * while m_discLock is held.
   */
  private final Map<Integer, Boolean> m_discDirty;

  /**
   * AutoIP devices that report the same IP address as the host. If such a device cannot be scanned,
   * it is reported as unreachable result.
   */
  private Map<MacAddress, IAutoIPResult> m_possibleConflictingResults;

  /**
   * Buckets filled by the AutoIP classification in internalScan: scannable sensors, sensors not
   * reachable, and sensors whose Available property is zero or less. Each is replaced by a fresh
   * synchronized map whenever a classification runs, and is read after m_discLock is released to
   * report results and start the deep scans.
   */
  private Map<MacAddress, IAutoIPResult> m_searchResult, m_unreachableSearchResults, m_unavailableSearchResults;

  /**
   * Reachable, available sensors whose MAC string appears in m_reachableDuplicates; they are
   * reported through fireReachableDuplicateScanResult and never deep-scanned.
   */
  private Map<MacAddress, IAutoIPResult> m_reachableDuplicateSearchResults;

  // reachable duplicates, keyed by the device key
  private Map<String, ISensor> m_reachableDuplicates = new HashMap<String, ISensor>();
  /**
   * Output of findCola2DiscoveryReachableDuplicates for the latest CoLa2 discovery, replaced on
   * every such run; internalScan looks up each result's MAC string in it to choose between a
   * normal report and a duplicate report.
   */
  private Map<String, IColaDiscoveryResult> m_reachableCola2DiscoveryDuplicates = new HashMap<String, IColaDiscoveryResult>();

  /**
   * One lock per IP address, created on first use in performSclScan and kept for the lifetime of
   * the manager, so concurrent tasks probe any one address one after another.
   */
  private final Map<InetAddress, Lock> m_parallelIpLock;

  /**
   * COM port names on which a device has already been found in this scan; only the presence of a
   * key matters, the stored value is always true. performSclScan skips further serial and
   * OD-series settings for ports listed here. Cleared at the start of every doScan.
   */
  private final Map<String, Boolean> m_foundDevicesByComPort;

  /**
   * May be null. When set, it is asked first whether the device behind a setting is already online
   * in a project, and its device infos then stand in for a live connection.
   */
  private final DeviceInfoProvider m_connectionProvider;

  /**
   * Set on every cancel path and when a deep-scan task fails; reset only at the start of doScan.
   * performSclScan returns early once it is true, so settings reached after it was set are not
   * connected.
   */
  private boolean m_canceled;

  /**
   * Cached discovery result shared by the AutoIP and CoLa2 discovery branches; doScan sets it to
   * null, so the first of these branches in a scan runs the discovery and later ones reuse it.
   */
  private AggregatedScanResult m_searchSensors;

  /**
   * Progress counter shared by all threads of one scan; performSclScan increments it once per
   * concrete setting and reports ten times its value against m_progressTotal.
   */
  private AtomicInteger m_currentThreadProgress;

  /**
   * Denominator for numeric progress events. doScan computes a first estimate and the AutoIP
   * branch enlarges it according to the number of scannable sensors it found.
   */
  private int m_progressTotal;

    /**
     * Passed to each CoLa connection opened by performSclScan (CoLa2 connections do not get it);
     * null means no communication logging is attached.
     */
    private ICommLogListener m_commLogListener;

    /**
     * Protocol families a discovery looks for.
     */
    public enum ScanType {
        CoLa1,
        CoLa2,
        /**
         * This value is what both cached discoveries in internalScan request; the CoLa2 USB branch
         * asks for CoLa2 only.
         */
        CoLa1AndCoLa2
    }

  /**
   * Creates the scan manager. The given provider (may be null) is used to look up devices which are
   * already online in a project.
   */
  public ScanManager(final DeviceInfoProvider connectionProvider) {
    // The listener support lives as long as the manager. The dirty map and the COM-port map are
    // plain HashMaps, while the per-IP lock map is read and written from executor threads and is a
    // ConcurrentHashMap.
    this.m_listeners = new ScanListenerSupport();
    m_discDirty = new HashMap<Integer, Boolean>();
    m_parallelIpLock = new ConcurrentHashMap<InetAddress, Lock>();
    m_foundDevicesByComPort = new HashMap<String, Boolean>();
    m_connectionProvider = connectionProvider;
  }

  /**
   * Equivalent to passing a null DeviceInfoProvider: no device is taken from a project, every
   * setting is scanned over a live connection.
   */
  public ScanManager() {
    this(null);
  }

  @Override
  public void addScanListener(final IScanListener listener) {
    this.m_listeners.addScanListener(listener);
  }

  @Override
  public void removeScanListener(final IScanListener listener) {
    this.m_listeners.removeScanListener(listener);
  }

  @Override
  public void setListener(final ICommLogListener listener) {
    this.m_commLogListener = listener;
  }

  @Override
  public void addHiperfaceInterceptor(final IHiperfaceInterceptor hiperfaceInterceptor) {
    this.m_hiperfaceInterceptor = hiperfaceInterceptor;
  }

  /**
   * Converts one connection Settings into scan settings through ScanUtils and runs the list
   * overload; both overloads lock the same monitor, so the nested call re-enters without blocking.
   */
  public synchronized List<IScanResult<? extends Settings, ? extends ScanSettings>> doScan(
      final Settings settings) {
    return doScan(ScanUtils.createScanSettings(settings));
  }


  /**
   * Runs one complete scan and blocks until every part has finished, been cancelled or exceeded
   * its time budget. The caller's list is copied first, because beforeScan removes and adds
   * elements. On cancellation the results gathered so far are returned after fireScanCanceled;
   * fireScanCompleted is sent only when all settings were dispatched and all tasks awaited.
   */
  @Override
  public synchronized List<IScanResult<? extends Settings, ? extends ScanSettings>> doScan(
          final List<ScanSettings> scanSettings) {
    // A null list fails this assertion; an empty list dispatches nothing, fires started and
    // completed, and returns an empty list.
    Assert.evalAssertion(scanSettings != null);
    final List<ScanSettings> l_scanSettingsCopy = new ArrayList<ScanSettings>();
    l_scanSettingsCopy.addAll(scanSettings);
    this.m_canceled = false;

    // Resetting the discovery cache, the dirty flags and the COM-port memory makes every scan
    // discover and probe afresh instead of reusing the findings of the previous scan.
    this.m_searchSensors = null;
    this.m_discDirty.clear();
    this.m_foundDevicesByComPort.clear();

    // A fresh counter per scan, incremented by performSclScan and the AutoIP branch from any
    // thread.
    this.m_currentThreadProgress = new AtomicInteger();
    // Must run before the progress estimate and the dispatch loop, which both work on the
    // rewritten list: TCP settings split per IP, USB settings expanded per device path,
    // adapter-specific USB settings dropped or replaced, and the whole list sorted.
    beforeScan(l_scanSettingsCopy);
    // keep track of performance for logging purposes
    final long l_startOfScanInMillis = System.currentTimeMillis();
    // this is our main return value
    final List<IScanResult<? extends Settings, ? extends ScanSettings>> l_result = Collections
        .synchronizedList(new ArrayList<IScanResult<? extends Settings, ? extends ScanSettings>>());

    LOG.log(Level.INFO,
        "Starting to scan with " + l_scanSettingsCopy.size() + " scan settings.");
    this.m_listeners.fireScanStarted();

    final Map<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>, Integer> l_scanThreadMap =
            new HashMap<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>, Integer>();

    // every progress is incremented by 10
    m_progressTotal = l_scanSettingsCopy.size() * 10 - 1;

    // Ethernet and HTTP settings add ten per target on top of the base of ten per setting minus
    // one. Example: one serial setting plus one CoLa TCP setting with one IP and two ports gives
    // 2*10-1 = 19, plus 10*1*2 = 20, so a total of 39.
    for (final ScanSettings l_iScanResult : l_scanSettingsCopy) {
      if (l_iScanResult.isColaVariant() && l_iScanResult.toColaVariant().isColaEthernetVariant()) {
        final ColaEthernetScanSettings l_colaEthernetVariant =
                l_iScanResult.toColaVariant().toColaEthernetVariant();
        final int l_ips = l_colaEthernetVariant.getIpAddresses().size();
        final int l_ports = l_colaEthernetVariant.getPorts().size();
        m_progressTotal = m_progressTotal + (10 * l_ips * l_ports);
      } else if (l_iScanResult.isHttpVariant()) {
        final HttpScanSettings l_httpVariant = l_iScanResult.toHttpVariant();
        final int l_ips = l_httpVariant.getIpAddresses().size();
        m_progressTotal = m_progressTotal + (10 * l_ips);
      }
    }

    final int l_total = l_scanSettingsCopy.size();
    final AtomicInteger l_currentThreadProgress = new AtomicInteger(1);

    for (int i = 0; i < l_total; i++) {
      // Cancellation is checked only between settings; a synchronous setting already running has
      // to notice the flag itself. Futures submitted so far are interrupted before the partial
      // result list is returned.
      if (this.m_listeners.isCancelled()) {
        this.m_canceled = true;
        LOG.log(Level.INFO, "Cancel scan");
        for (Future<?> l_future : l_scanThreadMap.keySet()) {
          l_future.cancel(true);
        }
        this.m_listeners.fireScanCanceled();
        return l_result;
      }
      final ScanSettings l_scanSetting = l_scanSettingsCopy.get(i);

      this.m_listeners.fireProgress(
          new Message(ScanMessage.STARTED_SCAN_WITH_COMPONENT, l_scanSetting
              .toString()));
      // in case of a Cola2 USB connection a discovery for all USB devices is done upfront;
      // Ethernet and HTTP settings are scanned in parallel
      if (l_scanSetting.isCola2Variant() && l_scanSetting.toCola2Variant().isCola2USBVariant()) {
          // CoLa2 USB settings run synchronously on this thread through internalScan's USB branch,
          // which runs its own CoLa2-only discovery each time.
          cola2USBScan(l_result, l_scanSetting);
      } else if (l_scanSetting.isHttpVariant() || (l_scanSetting.isColaVariant()
              && l_scanSetting.toColaVariant().isColaEthernetVariant()) || (l_scanSetting.isCola2Variant()
              && l_scanSetting.toCola2Variant().isColaEthernetVariant())) {
        // Ethernet and HTTP settings, CoLa or CoLa2, are only submitted here; their results are
        // collected in the wait loop after all settings have been dispatched, so they land in the
        // returned list after every synchronous result.
        colaEthernetScan(l_scanThreadMap, m_progressTotal, l_currentThreadProgress,
            l_scanSetting);
      } else if (l_scanSetting.isTalreviaVariant()) {
        // Talrevia settings use their own discovery and add results directly; a non-TCP device
        // found there throws IllegalArgumentException, which leaves doScan without firing
        // completion or returning a list.
        talreviaScan(l_result, l_scanSetting.toTalreviaVariant());
      } else {
          // Every remaining kind is scanned synchronously through internalScan, whose instanceof
          // chain picks the branch.
          serialAndOtherScan(l_result, m_progressTotal, l_currentThreadProgress, l_scanSetting);
      }
    }
    // wait for the parallel scans to finish
    for (Map.Entry<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>, Integer> l_scanThread : l_scanThreadMap
        .entrySet()) {
      // poll every 500ms, so that cancellation and overtime can be checked in between
      boolean l_finished = false;
      // Each future gets its own budget, taken from EthernetScanCallable.getMaxDuration when it
      // was submitted. Only polls that end in an exception are counted, 500 ms each, so a budget
      // of 120000 ms is exceeded on the 241st such poll. Futures are visited in HashMap order, not
      // submission order, and later tasks keep running while an earlier one is awaited.
      int l_waitedTotal = 0;
      while (!l_finished) {
        boolean l_exception = false;
        Exception l_ex = null;
        try {
          final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_resultList =
                  l_scanThread.getKey().get(500, TimeUnit.MILLISECONDS);
          // A finished task's results are appended in one call to the synchronized list.
          l_result.addAll(l_resultList);
          l_finished = true;
        } catch (final TimeoutException e) {
          l_exception = true;
          l_ex = e;
        } catch (final InterruptedException e) {
          l_exception = true;
          l_ex = e;
        } catch (final ExecutionException e) {
          l_exception = true;
          l_ex = e;
        }
        if (l_exception) {
          l_waitedTotal += 500;
          // in all cases a task cancelling must be reported
          if (this.m_listeners.isCancelled()) {
            // Cancelling interrupts every task, including finished ones, on which cancel has no
            // effect; results already added are still returned.
            this.m_canceled = true;
            LOG.log(Level.INFO,
                "Scan cancelled by user. Will interupt current scan threads.");
            for (Future<?> l_future : l_scanThreadMap.keySet()) {
              l_future.cancel(true);
            }
              this.m_listeners.fireScanCanceled();
            return l_result;
          }
          // check for overtime scans
          if (l_waitedTotal > l_scanThread.getValue()) {
            // The overdue task is interrupted and its results are dropped; waiting then moves on
            // to the next future.
            l_scanThread.getKey().cancel(true); // yes, interrupt normal thread now
            LOG.severe("Shutdown current scan thread due to overtime (30sec)");
            l_finished = true;
          } else if (l_ex instanceof TimeoutException) {
            // just wait for it to finish
            LOG.finest("Scaning thread not yet finished. Will poll again for 500ms.");
          } else {
            // An ExecutionException or InterruptedException ends the wait for this task without
            // its results; the failure is only logged, not sent to listeners as an error.
            LOG.info("Scanning interrupted. Message is: " + l_ex.getMessage());
            l_finished = true;
          }
        }
      }
    }
    LOG.log(Level.INFO, "Scan completed");
    this.m_listeners.fireScanCompleted();
    LOG.info("The complete scan took " + (System.currentTimeMillis() - l_startOfScanInMillis)
        + "ms.");
    return l_result;
  }

  /**
   * Searches for Talrevia devices, using the connect timeout as search duration, and turns each
   * TCP answer into a TalreviaTCPScanResult. In discovery mode every device is kept; otherwise the
   * device IP must be among the setting's IP addresses and its port among its ports, and any other
   * device is printed to standard output and skipped. Reachable results are fired and returned,
   * unreachable ones are only fired.
   */
  private void talreviaScan(List<IScanResult<? extends Settings, ? extends ScanSettings>> result,
      TalreviaScanSettings scanSetting) {
    List<IDiscoveryInfo> l_searchDevices =
        TalreviaDiscovery.getInstance().searchDevices(scanSetting.getConnectTimeout());
    for (IDiscoveryInfo l_info : l_searchDevices) {
      TalreviaScanResult l_talreviaResult = null;
      if (l_info.isTCP()) {
        TalreviaTCPDeviceInfo l_talreviaDeviceInfo = new TalreviaTCPDeviceInfo(l_info);
        if (scanSetting.toTalreviaTCPVariant().isDiscovery()
            || (scanSetting.toTalreviaTCPVariant().getIpAddresses()
                .contains(l_talreviaDeviceInfo.getIPAddress()))) {
          if (scanSetting.toTalreviaTCPVariant().isDiscovery()
              || (scanSetting.toTalreviaTCPVariant().getPorts()
                  .contains(l_talreviaDeviceInfo.getPort()))) {
            TalreviaTCPSettings l_talreviaTCPSettings =
                new TalreviaTCPSettings.Builder(l_talreviaDeviceInfo.getIPAddress(),
                    l_talreviaDeviceInfo.getPort()).build();
            l_talreviaResult =
                new TalreviaTCPScanResult(l_talreviaDeviceInfo, l_talreviaTCPSettings, scanSetting);

          } else {
            System.out.println("Throw away result: " + l_info + " because of the Port");
            continue;
          }
        } else {
          System.out.println("Throw away result: " + l_info + " because of the IP");
          continue;
        }
      } else {
        // A single non-TCP device aborts the whole Talrevia scan; results fired before it stay
        // with the listeners, but the exception leaves doScan, so no list is returned.
        throw new IllegalArgumentException(
            "Currently only TCP based Talrevia devices are supported.");
      }
      if (l_info.isReachable()) {
        this.m_listeners.fireScanResult(l_talreviaResult);
        result.add(l_talreviaResult);
      } else {
        this.m_listeners.fireUnreachableScanResult(l_talreviaResult);
      }
    }
  }

  /**
   * Writes a manual IP configuration to a sensor found by AutoIP; the result must be an
   * AutoIPScanResult, since its sensor is taken by a cast. The reported duration is the larger of
   * the sensor's IPConfigDuration property (default 1000) and the duration returned by the device;
   * for example a property of 3000 and a returned 1500 give 3000. A non-numeric property makes
   * Integer.parseInt throw after the configuration has been sent.
   */
  @Override
  public synchronized IIPConfigResult changeIPSettings(IAutoIPScanResult result,
      InetAddress ipAddress, InetAddress netmask, InetAddress gateway) throws IOException {
    IAutoIPResult l_sensor = ((AutoIPScanResult) result).getSensor();
    final IIPConfigResult l_setManualConfiguration =
        new ColaDiscovery().setManualConfiguration(l_sensor, ipAddress, netmask, gateway);
    // add the config duration
    int l_configDuration =
        Integer.parseInt(l_sensor.getSensorProperties().getProperty("IPConfigDuration", "1000"));
    l_configDuration = Math.max(l_configDuration, l_setManualConfiguration.getConfigDuration());
    l_setManualConfiguration.setConfigDuration(l_configDuration);
    return l_setManualConfiguration;

  }

  /**
   * Wraps one Ethernet or HTTP setting in an EthernetScanCallable and submits it as a daemon task.
   * The future is recorded with the callable's maximum duration, which doScan's wait loop then
   * uses as its time budget.
   */
  private void colaEthernetScan(
      final Map<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>, Integer> scanThreadMap,
      final int progressTotal,
      final AtomicInteger currentThreadProgress,
      final ScanSettings scanSetting) {
    EthernetScanCallable l_ethernetScanTask = new EthernetScanCallable(scanSetting);
    Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>> l_future =
        GlobalExecutor.submitAsDaemon(l_ethernetScanTask);
    scanThreadMap.put(l_future, l_ethernetScanTask.getMaxDuration());
  }

  /**
   * Scans one CoLa2 USB setting synchronously and appends its results; the cast chain needs a
   * CoLa2 USB variant, which doScan checks before calling.
   */
  private void cola2USBScan(List<IScanResult<? extends Settings, ? extends ScanSettings>> result,
      ScanSettings scanSetting) {
      Cola2USBScanSettings l_cola2usbVariant = scanSetting.toCola2Variant().toCola2USBVariant();
      List<ScanResult<? extends Settings, ? extends ScanSettings>> l_internalScanResults =
          this.internalScan(l_cola2usbVariant);
      result.addAll(l_internalScanResults);
  }


  /**
   * Runs internalScan on the calling thread and appends whatever it returns; results that
   * internalScan fires to listeners but filters out of its return value are not appended.
   */
  private void serialAndOtherScan(List<IScanResult<? extends Settings, ? extends ScanSettings>> result,
      int progressTotal, AtomicInteger currentThreadProgress, ScanSettings scanSetting) {
      // all other scan settings
      final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_internalScanResults =
          this.internalScan(scanSetting);
      result.addAll(l_internalScanResults);
  }

    /**
     * The order matters: splitting comes first so each TCP setting covers one IP; USB expansion
     * must precede ftdiSupport, which only looks at settings that already carry a device path;
     * sorting last sees the final list.
     */
    private void beforeScan(final List<ScanSettings> scanSettingsCopy) {
        // split every CoLa TCP setting into one setting per IP address
        splitTCPSettings(scanSettingsCopy);
        // replace the USB scan settings by one setting for each found USB device path
        populateUSBPaths(scanSettingsCopy);
        // remove or adjust USB settings for known FTDI and LMS500 adapters
        ftdiSupport(scanSettingsCopy);
        sort(scanSettingsCopy);
    }


    /**
     * Puts CoLa USB settings first, other CoLa settings next and non-CoLa settings last; settings
     * within one group compare as equal and, since Collections.sort is stable, keep their relative
     * order. A null o1 compares greater than a non-null o2.
     */
    private static void sort(final List<ScanSettings> list) {
        Collections.sort(list, new Comparator<ScanSettings>() {
            @Override public int compare(ScanSettings o1, ScanSettings o2) {
                if(o1 == null) {
                    return o2 == null ? 0 : 1;
                }
                if(o1.isColaVariant()) {
                    if(o2.isColaVariant()) {
                        if(o1.toColaVariant().isColaUSBVariant()) {
                            return o2.toColaVariant().isColaUSBVariant() ? 0 : -1;
                        } else {
                            return o2.toColaVariant().isColaUSBVariant() ? 1 : 0;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return o2.isColaVariant() ? 1 : 0;
                }
            }
        });
    }

    /**
     * Adjusts expanded USB settings for two adapters recognised by fixed prefixes and suffixes of
     * their device path. On the first adapter a CoLa-A setting is dropped, any other CoLa dialect
     * is replaced by a copy forced to HALF_DUPLEX, and a CoLa2 USB setting is dropped. On the
     * second adapter only CoLa-B settings are dropped. Changes are collected and applied after the
     * loop, because the list cannot be changed while it is iterated.
     */
    private static void ftdiSupport(final List<ScanSettings> scanSettings) {
        List<ScanSettings> l_itemsToRemove = new ArrayList<ScanSettings>();
        List<ScanSettings> l_itemsToAdd = new ArrayList<ScanSettings>();
        for(ScanSettings l_scanInfo : scanSettings) {
            boolean l_isUsbColaAB = l_scanInfo.isColaVariant() && l_scanInfo.toColaVariant().isColaUSBVariant();
            if(l_isUsbColaAB) {
                ColaUSBScanSettings l_colaUSBVariant = l_scanInfo.toColaVariant().toColaUSBVariant();
                String l_usbDevicePath = l_colaUSBVariant.getUSBDevicePath();
                // Settings without a device path are left untouched; after populateUSBPaths every
                // remaining CoLa USB setting carries one.
                if(l_usbDevicePath != null && !l_usbDevicePath.isEmpty()) {
                    boolean l_mcu = l_usbDevicePath.startsWith("\\\\?\\usb#vid_403&pid_6001#")
                            && l_usbDevicePath.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK MAIHAK}#{Schnittstellenadapter}");
                    if(l_mcu) {
                       // interface adapter: the CoLa-A scan is dropped, other dialects are rescanned in half duplex mode
                       if(l_colaUSBVariant.getDialect() == ColaDialect.COLA_A) {
                           l_itemsToRemove.add(l_scanInfo);
                       } else {
                           l_itemsToRemove.add(l_scanInfo);
                           // The copy takes every other field from the original; only the duplex
                           // mode is forced.
                           ColaUSBScanSettings l_derivedScanSettings = new ColaUSBScanSettings.Builder(l_colaUSBVariant.getDialect())
                                   .usbDevicePath(l_colaUSBVariant.getUSBDevicePath())
                                   .additionalTimeout(l_colaUSBVariant.getAdditionalTimeout())
                                   .byteOrder(l_colaUSBVariant.getByteOrder())
                                   .colaAddressingMode(l_colaUSBVariant.getAddressingMode())
                                   .connectTimeout(l_colaUSBVariant.getConnectTimeout())
                                   .deviceFilter(l_colaUSBVariant.getDeviceFilter())
                                   .hubscanEnabled(l_colaUSBVariant.isHubscanEnabled())
                                   .scanTimeout(l_colaUSBVariant.getScanTimeout())
                                   .duplexMode(DuplexMode.HALF_DUPLEX)
                                   .build();
                           l_itemsToAdd.add(l_derivedScanSettings);
                       }
                    }
                    boolean l_lms500 = l_usbDevicePath.startsWith("\\\\?\\usb#vid_19a2&pid_500#")
                            && l_usbDevicePath.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK AG}#{LMS500 VCP Device}");
                    if(l_lms500 && l_colaUSBVariant.getDialect() == ColaDialect.COLA_B) {
                        // the LMS500 device is not scanned with CoLa-B
                        l_itemsToRemove.add(l_scanInfo);
                    }
                }
            }
            boolean l_isUsbCola2 = l_scanInfo.isCola2Variant() && l_scanInfo.toCola2Variant().isCola2USBVariant();
            if(l_isUsbCola2) {
                Cola2USBScanSettings l_colaUSBVariant = l_scanInfo.toCola2Variant().toCola2USBVariant();
                String l_usbDevicePath = l_colaUSBVariant.getUSBDevicePath();
                if(l_usbDevicePath == null || l_usbDevicePath.isEmpty()) {
                    continue;
                }
                boolean l_mcu = l_usbDevicePath.startsWith("\\\\?\\usb#vid_403&pid_6001#")
                        && l_usbDevicePath.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK MAIHAK}#{Schnittstellenadapter}");
                if(l_mcu) {
                    l_itemsToRemove.add(l_scanInfo);
                }
            }
        }
        // removeAll matches by equals, so any setting equal to a removed one goes as well; the
        // half-duplex copies are appended at the end and moved into place by the later sort.
        scanSettings.removeAll(l_itemsToRemove);
        scanSettings.addAll(l_itemsToAdd);
    }

    /**
     * Probes a CoLa connection to decide whether addressing by name can be used. It connects,
     * registers a listener, sends an RI telegram with index 0 and waits up to 2000 ms. Only an RA
     * reply carrying sopas index 222 when the scan setting's dialect is CoLa-A, or 8260 when it is
     * CoLa-B, yields BY_NAME. Any other reply, a timeout, an IOException or an interruption keeps
     * the mode of the given settings. The connection is disconnected in the finally block, so
     * callers must connect again before use.
     */
    private ColaAddressingMode checkForAddressingMode(final IColaConnection colaConnection,
                                                      final ColaScanSettings scanSetting, final ColaSettings setting) {
        try {
            colaConnection.connect();
            ITelegramConnection l_telegramConnection = new ConnectionUtil().getTelegramConnection(colaConnection);
            final CountDownLatch l_latch = new CountDownLatch(1);
            final AtomicBoolean l_changeToName = new AtomicBoolean(false);
            final ScanSettings l_oldSettings = scanSetting;
            l_telegramConnection.addTelegramConnectionListener(new TelegramConnectionListener() {
                @Override public void receivingTelegram(final Telegram telegram) {
                    if (telegram.isCola() && l_oldSettings.toColaVariant().getDialect() == ColaDialect.COLA_A &&
                            telegram.toCola().m_command == Command.RA && 222 == ((DataTelegram) telegram).m_sopasIndex) {
                        // we got a Cola-A response, which indicates (based on the command and the sopas-index),
                        // that we can use the addressing by name
                        l_changeToName.set(true);
                    } else if (telegram.isCola() && l_oldSettings.toColaVariant().getDialect() == ColaDialect.COLA_B &&
                            telegram.toCola().m_command == Command.RA && 8260 == ((DataTelegram) telegram).m_sopasIndex) {
                        // we got a Cola-B response, which indicates (based on the command and the sopas-index),
                        // that we can use the addressing by name
                        l_changeToName.set(true);
                    }
                    // Counted down for every received telegram, not only matching ones, so an
                    // unrelated telegram arriving first ends the wait with the flag still false.
                    l_latch.countDown();
                }
            });
            // send RI and wait for response
            l_telegramConnection
                    .sendTelegram(new DataTelegram(Command.RI, 0, null));
            // The return value of await is ignored: being released and timing out are treated
            // alike, by reading the flag.
            l_latch.await(2000, TimeUnit.MILLISECONDS);
            if (l_changeToName.get()) {
                return ColaAddressingMode.BY_NAME;
            } else {
                return setting.getColaAddressingMode();
            }
        } catch (final IOException e) {
            return setting.getColaAddressingMode();
        } catch (final InterruptedException e) {
            // do nothing
            return setting.getColaAddressingMode();
        } finally {
            try {
                colaConnection.disconnect();
            } catch (final IOException e) {
                // do nothing;
            }
        }
    }

    /**
     * Replaces each CoLa and CoLa2 USB scan setting by one copy per USB device path, each copy
     * carrying one path plus the other fields of the original. The path list is read lazily from
     * USBScanner once and shared by both kinds; when it is null or empty it is read again after
     * 100 ms, and this is repeated for each USB setting while the list stays empty. With no path
     * found the setting is removed and nothing replaces it. Example: one CoLa USB and one CoLa2
     * USB setting with three paths present become six settings.
     */
    private void populateUSBPaths(final List<ScanSettings> scanSettings) {
        List<ScanSettings> l_itemsToRemove = new ArrayList<ScanSettings>();
        List<ScanSettings> l_itemsToAdd = new ArrayList<ScanSettings>();
        List<String> l_usbDevicePaths = null;
        for (final ScanSettings l_scanSettings : scanSettings) {
            boolean l_isUsb = l_scanSettings.isColaVariant()
                    && l_scanSettings.toColaVariant().isColaUSBVariant();
            if (l_isUsb) {
                if (l_usbDevicePaths == null) {
                    // get them
                    l_usbDevicePaths = USBScanner.getUSBDevicePaths();
                }
                if (l_usbDevicePaths == null || l_usbDevicePaths.isEmpty()) {
                    // if the first call returns null or empty, we might trigger too fast, and USB was just plugged in!
                    // poll once again
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so that later blocking calls on this
                        // thread still see the interruption; the second read of the paths happens
                        // anyway.
                        Thread.currentThread().interrupt();
                    }
                    l_usbDevicePaths = USBScanner.getUSBDevicePaths();
                }
                final ColaUSBScanSettings l_colaUSBScanSetting =
                        l_scanSettings.toColaVariant().toColaUSBVariant();
                for (String l_usbPath : l_usbDevicePaths) {
                    final ColaUSBScanSettings l_usbScanSettingsWithPath =
                            new ColaUSBScanSettings.Builder(l_colaUSBScanSetting.getDialect())
                                    .additionalTimeout(l_colaUSBScanSetting.getAdditionalTimeout())
                                    .byteOrder(l_colaUSBScanSetting.getByteOrder())
                                    .colaAddressingMode(l_colaUSBScanSetting.getAddressingMode())
                                    .connectTimeout(l_colaUSBScanSetting.getConnectTimeout())
                                    .deviceFilter(l_colaUSBScanSetting.getDeviceFilter())
                                    .hubscanEnabled(l_colaUSBScanSetting.isHubscanEnabled())
                                    .scanTimeout(l_colaUSBScanSetting.getScanTimeout())
                                    .duplexMode(l_colaUSBScanSetting.getDuplexMode())
                                    .usbDevicePath(l_usbPath).build();
                    l_itemsToAdd.add(l_usbScanSettingsWithPath);
                }
                l_itemsToRemove.add(l_scanSettings);
            }
            // --- now do the same for Cola2 ---
            boolean l_isCola2Usb = l_scanSettings.isCola2Variant()
                    && l_scanSettings.toCola2Variant().isCola2USBVariant();
            if (l_isCola2Usb) {
                if (l_usbDevicePaths == null) {
                    // get them
                    l_usbDevicePaths = USBScanner.getUSBDevicePaths();
                }
                if (l_usbDevicePaths == null || l_usbDevicePaths.isEmpty()) {
                    // if the first call returns null or empty, we might trigger too fast, and USB was just plugged in!
                    // poll once again
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    l_usbDevicePaths = USBScanner.getUSBDevicePaths();
                }
                final Cola2USBScanSettings l_cola2USBScanSetting =
                        l_scanSettings.toCola2Variant().toCola2USBVariant();
                for (String l_usbPath : l_usbDevicePaths) {
                    final Cola2USBScanSettings l_usbScanSettingsWithPath =
                            new Cola2USBScanSettings.Builder()
                                    .usbDevicePath(l_usbPath)
                                    .additionalTimeout(l_cola2USBScanSetting.getAdditionalTimeout())
                                    .motherDevice((ICola2ScanResult<Settings, ScanSettings>) l_cola2USBScanSetting.getRootDevice())
                                    .sessionTimeout(l_cola2USBScanSetting.getSessionTimeout())
                                    .usbInputPipeTransferTimeout(l_cola2USBScanSetting.getUSBInputPipeTransferTimeout())
                                    .usbOutputPipeTransferTimeout(l_cola2USBScanSetting.getUSBOutputPipeTransferTimeout())
                                    .usbInputPipeShortPacketTerminate(l_cola2USBScanSetting.isUSBInputPipeShortPacketTerminate())
                                    .usbOutputPipeShortPacketTerminate(l_cola2USBScanSetting.isUSBOutputPipeShortPacketTerminate())
                                    .byteOrder(l_cola2USBScanSetting.getByteOrder())
                                    .colaAddressingMode(l_cola2USBScanSetting.getAddressingMode())
                                    .connectTimeout(l_cola2USBScanSetting.getConnectTimeout())
                                    .hubAddress(l_cola2USBScanSetting.getRemotePath())
                                    .deviceFilter(l_cola2USBScanSetting.getDeviceFilter())
                                    .remoteScanEnabled(l_cola2USBScanSetting.isHubscanEnabled())
                                    .scanTimeout(l_cola2USBScanSetting.getScanTimeout())
                                    .build();


                    l_itemsToAdd.add(l_usbScanSettingsWithPath);
                    LOG.info("Added Cola2 USB Settings with USB path: " + l_usbPath);
                }
                l_itemsToRemove.add(l_scanSettings);
            }
        }
        scanSettings.removeAll(l_itemsToRemove);
        scanSettings.addAll(l_itemsToAdd);
    }

    /**
     * Replaces each CoLa TCP scan setting by one setting per IP address, each with all ports and
     * the other fields of the original; as a result every address becomes its own parallel task
     * with its own time budget. Example: IPs {A, B} with ports {2111, 2112} become two settings, A
     * with both ports and B with both ports. Only settings whose Ethernet variant reports
     * isColaTCPVariant are split.
     */
    private void splitTCPSettings(final List<ScanSettings> scanSettings) {
        List<ScanSettings> l_itemsToRemove = new ArrayList<ScanSettings>();
        List<ScanSettings> l_itemsToAdd = new ArrayList<ScanSettings>();
        for (final ScanSettings l_scanSettings : scanSettings) {
            boolean l_isTCP = l_scanSettings.isColaVariant()
                    && l_scanSettings.toColaVariant().isColaEthernetVariant();
            if (l_isTCP
                    && l_scanSettings.toColaVariant().toColaEthernetVariant().isColaTCPVariant()) {
                final ColaTCPScanSettings l_colaTCPScanSetting =
                        l_scanSettings.toColaVariant().toColaEthernetVariant().toColaTCPVariant();
                final Set<InetAddress> l_ipAddresses = l_colaTCPScanSetting.getIpAddresses();
                for (final InetAddress l_ipAddress : l_ipAddresses) {
                    // The port set is copied into a list for the builder; an empty port set gives
                    // settings without ports.
                    final Set<Integer> l_ports = l_colaTCPScanSetting.getPorts();
                    final List<Integer> l_portsAsList = new ArrayList<Integer>();
                    for (final Integer l_port : l_ports) {
                        l_portsAsList.add(l_port);
                    }
                    final ColaTCPScanSettings l_tcpScanSettings =
                            new ColaTCPScanSettings.Builder(Collections.singletonList(l_ipAddress),
                                    l_portsAsList, l_colaTCPScanSetting.getDialect())
                                    .additionalTimeout(l_colaTCPScanSetting.getAdditionalTimeout())
                                    .byteOrder(l_colaTCPScanSetting.getByteOrder())
                                    .colaAddressingMode(l_colaTCPScanSetting.getAddressingMode())
                                    .colaDialect(l_colaTCPScanSetting.getDialect())
                                    .connectTimeout(l_colaTCPScanSetting.getConnectTimeout())
                                    .deviceFilter(l_colaTCPScanSetting.getDeviceFilter())
                                    .duplexMode(l_colaTCPScanSetting.getDuplexMode())
                                    .hubscanEnabled(l_colaTCPScanSetting.isHubscanEnabled())
                                    .scanTimeout(l_colaTCPScanSetting.getScanTimeout()).build();
                    l_itemsToAdd.add(l_tcpScanSettings);
                }
                l_itemsToRemove.add(l_scanSettings);
            }
        }
        scanSettings.removeAll(l_itemsToRemove);
        scanSettings.addAll(l_itemsToAdd);
    }

  /**
   * True as soon as any value is stored for the port name; the stored value itself is not
   * inspected.
   */
  private boolean alreadyFoundDeviceOnCom(String comPorts) {
        Boolean l_alreadyFound = this.m_foundDevicesByComPort.get(comPorts);
        if (l_alreadyFound != null) {
            return true;
        } else {
            return false;
        }
  }

  /**
   * Scans one setting and returns the results meant for the caller's list. The branch is chosen by
   * runtime type in this order: AutoIP, CoLa2 discovery, HTTP, CoLa2 USB, and everything else
   * through performSclScan. It runs on the doScan thread and on executor threads, and recurses
   * through createDiscoveryScanResult for CoLa-A and CoLa-B endpoints. Every branch fires its own
   * listener events, and the returned list can be smaller than what was fired, for example for
   * duplicates, unreachable devices or filtered results.
   */
  private List<ScanResult<? extends Settings, ? extends ScanSettings>> internalScan(ScanSettings scanSetting) {
      final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_results =
              new ArrayList<ScanResult<? extends Settings, ? extends ScanSettings>>();
      // in case we have an AutoIP scan, we publish the search results here before
      // the client chooses to do something with the device
      if (scanSetting instanceof AutoIPScanSettings) {
          // Everything up to the matching finally runs under m_discLock, including the early
          // returns on cancellation, which still release the lock.
          try {
              AutoIPScanSettings l_autoIPVariant = ((AutoIPScanSettings) scanSetting).toAutoIPVariant();
              m_discLock.lock();
              // Because an AutoIP run stores false, a second AutoIP setting with the same source
              // port in the same scan skips this block and reports from the buckets the first one
              // filled; after a CoLa2 discovery stored true, the next AutoIP run classifies again
              // from the cached discovery.
              if (this.m_discDirty.get(l_autoIPVariant.getSourcePort()) == null
                      || this.m_discDirty.get(l_autoIPVariant.getSourcePort())) {
                  // always clear all devices
                  m_searchResult = Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
                  m_unreachableSearchResults =
                          Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
                  m_unavailableSearchResults =
                          Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
                  m_reachableDuplicateSearchResults =
                          Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
                  m_possibleConflictingResults =
                          Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
                  this.m_listeners.fireProgress(new Message(ScanMessage.START_AUTOIP_SCAN));
                  // The discovery duration defaults to 4000 and can be overridden by the
                  // AutoIPTimeout system property; values outside 1..49999 or not parseable as int
                  // are ignored. Example: a property of 8000 gives 8000, while 60000 keeps 4000.
                  int l_autoIPTimeout = 4000;
                  final String l_manualTimeout = System.getProperty("AutoIPTimeout");
                  if (l_manualTimeout != null) {
                      try {
                          final int l_parsedAutoIPTimeout = Integer.parseInt(l_manualTimeout);
                          if (l_parsedAutoIPTimeout > 0 && l_parsedAutoIPTimeout < 50000) {
                              l_autoIPTimeout = l_parsedAutoIPTimeout;
                          }
                      } catch (Exception e) {
                          // just don't do anything with it
                      }
                  }
                  final ColaDiscovery l_autoIP = new ColaDiscovery(l_autoIPTimeout);
                  l_autoIP.setScanListener(this.m_listeners);
                  // The flag is stored before the discovery runs, so a discovery that throws still
                  // leaves the port marked as done for this scan.
                  m_discDirty.put(l_autoIPVariant.getSourcePort(), false);
                  // the search sensors call look for both CoLa1 and CoLa2 devices
                  try {
                    m_discoveryLock.lock();
                    // Whichever of the AutoIP and CoLa2 discovery branches reaches this point
                    // first in a scan runs the discovery; the other reuses it. Both request
                    // CoLa1AndCoLa2 with an accept-all filter, so the cached result serves either
                    // branch.
                    if (m_searchSensors == null) {
                      this.m_searchSensors = l_autoIP.searchSensors(new AcceptAnythingFilter(),
                          m_listeners, ScanType.CoLa1AndCoLa2);
                    } else {
                      LOG.info("AutoIP Discovery was already executed for this session. Will skip");
                    }
                  } finally {
                    m_discoveryLock.unlock();
                  }
                  final Map<MacAddress, IAutoIPResult> l_autoIPResults =
                          this.m_searchSensors.getAutoIPResults();
                  if (this.m_listeners.isCancelled()) {
                      this.m_canceled = true;
                      this.m_listeners.fireScanCanceled();
                      return l_results;
                  }
                  // Duplicates are computed over the full discovery result before classification;
                  // since the test requires both partners to be reachable, unreachable sensors
                  // never end up among them.
                  m_reachableDuplicates = findReachableDuplicates(l_autoIPResults);
                  for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : l_autoIPResults.entrySet()) {
                      if (this.m_listeners.isCancelled()) {
                          this.m_canceled = true;
                          this.m_listeners.fireScanCanceled();
                          return l_results;
                      }
                      // sort the sensor into unreachable, unavailable, duplicate or scannable
                      final boolean l_reachable = l_entry.getValue().isReachable();
                      final String l_propAvailable =
                              l_entry.getValue().getSensorProperties().getProperty("Available");
                      // A missing Available property counts as available; a present one is parsed
                      // as an int, so 0 or a negative value marks the sensor unavailable and a
                      // non-numeric value throws NumberFormatException.
                      final boolean l_available =
                              l_propAvailable != null ? Integer.parseInt(l_propAvailable) > 0 : true;
                      final boolean l_reachableDuplicate =
                              m_reachableDuplicates.containsKey(l_entry.getKey().getString());
                      // The first matching bucket wins: unreachable, then unavailable, then
                      // reachable duplicate; only the sensors left over are deep-scanned later.
                      if (!l_reachable) {
                          m_unreachableSearchResults.put(l_entry.getKey(), l_entry.getValue());
                      } else if (l_reachable && !l_available) {
                          m_unavailableSearchResults.put(l_entry.getKey(), l_entry.getValue());
                      } else if (l_reachable && l_available && l_reachableDuplicate) {
                          m_reachableDuplicateSearchResults.put(l_entry.getKey(), l_entry.getValue());
                      } else {
                          m_searchResult.put(l_entry.getKey(), l_entry.getValue());
                          // remember sensors which report the IP address of the host
                          try {
                              // A scannable sensor whose reported IPAddress resolves to the host
                              // address it was found over is remembered here as well; if its deep
                              // scan finds nothing, it is reported as unreachable. Any failure
                              // while resolving is swallowed and the sensor stays an ordinary
                              // scannable one.
                              final InetAddress l_hostAddress = l_entry.getValue().getHostAddress();
                              final String l_sensorIP =
                                      l_entry.getValue().getSensorProperties().getProperty("IPAddress");
                              if (l_sensorIP != null && InetAddress.getByName(l_sensorIP).equals(l_hostAddress)) {
                                  m_possibleConflictingResults.put(l_entry.getKey(), l_entry.getValue());
                              }
                          } catch (final Exception e) {
                              // could not parse IP address, will be reported nonetheless
                          }
                      }
                  }
                  LOG.info("Found " + m_searchResult.size() + " devices with AutoIP ("
                          + m_reachableDuplicates.size() + " reachable duplicates)");
                  this.m_listeners.fireProgress(new Message(ScanMessage.AUTOIP_SCAN_COMPLETED));
              }
          } finally {
              m_discLock.unlock();
          }
          // the result are now present, so we can fill all infos and create a deep scan
          if (scanSetting.getDeviceFilter() != null) {
              // we have a scan filter, so we report everything with a different result type
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_unreachableSearchResults
                      .entrySet()) {
                  // With a filter, the non-scannable sensors are matched by their discovery name
                  // and MAC string, while the scannable ones are matched later by isAccepted,
                  // which uses the DeviceType property as name.
                  if (!scanSetting.getDeviceFilter().accept(
                          l_entry.getValue().getName(),
                          l_entry.getKey().getString())) {
                      continue;
                  }
                  this.m_listeners.fireUnreachableScanResult(new AutoIPScanResult(
                          l_entry.getValue(), (AutoIPScanSettings) scanSetting,
                          IAutoIPScanResult.AutoIPStatus.UNREACHABLE));
              }
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_unavailableSearchResults
                      .entrySet()) {
                  if (!scanSetting.getDeviceFilter().accept(
                          l_entry.getValue().getName(),
                          l_entry.getKey().getString())) {
                      continue;
                  }
                  this.m_listeners.fireUnavailableScanResult(new AutoIPScanResult(l_entry.getValue(),
                          (AutoIPScanSettings) scanSetting, IAutoIPScanResult.AutoIPStatus.UNAVAILABLE));
              }
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_reachableDuplicateSearchResults
                      .entrySet()) {
                  if (!scanSetting.getDeviceFilter().accept(
                          l_entry.getValue().getName(),
                          l_entry.getKey().getString())) {
                      continue;
                  }
                  this.m_listeners.fireReachableDuplicateScanResult(new AutoIPScanResult(
                          l_entry.getValue(), (AutoIPScanSettings) scanSetting,
                          IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE));
              }
          } else {
              // Without a filter every sensor of the three buckets is reported. These events are
              // fired for each AutoIP setting that reaches this point, even when the buckets were
              // filled by an earlier setting.
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_unreachableSearchResults
                      .entrySet()) {
                  this.m_listeners.fireUnreachableScanResult(new AutoIPScanResult(l_entry.getValue(),
                          (AutoIPScanSettings) scanSetting, IAutoIPScanResult.AutoIPStatus.UNREACHABLE));
              }
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_unavailableSearchResults
                      .entrySet()) {
                  this.m_listeners.fireUnavailableScanResult(new AutoIPScanResult(l_entry.getValue(),
                          (AutoIPScanSettings) scanSetting, IAutoIPScanResult.AutoIPStatus.UNAVAILABLE));
              }
              for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_reachableDuplicateSearchResults
                      .entrySet()) {
                  this.m_listeners.fireReachableDuplicateScanResult(new AutoIPScanResult(
                          l_entry.getValue(), (AutoIPScanSettings) scanSetting,
                          IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE));
              }
          }

          // now start a deep scan with all available info
          final List<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>> l_scanFutures =
                  new ArrayList<Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>>>();
          // Reports the incremented counter plus RETRY_COUNT*10, so with RETRY_COUNT 1 and a
          // counter at 0 this sends 11. The total then grows by 2*max(1, 10*n) for n scannable
          // sensors: three sensors add 60, none adds 2.
          this.m_listeners.fireProgress(
                  m_currentThreadProgress.incrementAndGet() + RETRY_COUNT * 10, m_progressTotal);
          // increase total progress also for additional ports
          m_progressTotal += 2 * Math.max(1, RETRY_COUNT * 10 * m_searchResult.size());
          for (final Map.Entry<MacAddress, IAutoIPResult> l_entry : m_searchResult.entrySet()) {
              this.m_listeners.fireProgress(new Message(
                      ScanMessage.CONFIGURING_SCAN_FOR_AUTOIP_DEVICE, l_entry.getKey().getString(),
                      l_entry.getValue().getName()));
              // this is now a deep scan on a sensor, we have valid IP and MAC parameters
              final IAutoIPResult l_sensor = l_entry.getValue();
              // Sensors rejected by the filter are only logged; they get neither a deep scan nor a
              // listener event.
              if (!isAccepted(l_sensor, scanSetting.getDeviceFilter())) {
                LOG.finest("The sensor " + l_sensor + " is not accepted by the device filter.");
                continue;
              }

              // derive TCP scan settings from the AutoIP scan settings
              final AutoIPScanSettings l_autoIPScanSettings =
                      scanSetting.toColaVariant().toColaEthernetVariant().toAutoIPVariant();
              // The builder is seeded from the AutoIP setting; below, only addressing mode, IP
              // address and ports are set from what the sensor reported.
              final ColaTCPScanSettings.Builder l_tcpScanSettingsBuilder =
                      new ColaTCPScanSettings.Builder(l_autoIPScanSettings);
              // verify the addressing mode
              final String l_addressingMode =
                      l_sensor.getSensorProperties().getProperty("AddressMode", "ByIndex");
              // Only the exact value ByName switches to BY_NAME; any other value, including the
              // ByIndex default, keeps the addressing mode the builder was seeded with.
              if ("ByName".equals(l_addressingMode)) {
                  // the device reports addressing by name
                  l_tcpScanSettingsBuilder.colaAddressingMode(ColaAddressingMode.BY_NAME);
              }
              // this is the IP address detected, so we forward this ip address as a single setting
              final String l_detectedIpAddress =
                      l_sensor.getSensorProperties().getProperty("IPAddress");
              // An IP string that cannot be resolved produces an INVALID_IPADDRESS error for this
              // sensor and skips it; the remaining sensors continue.
              try {
                  l_tcpScanSettingsBuilder.ipAdresses(InetAddress.getByName(l_detectedIpAddress));
              } catch (final UnknownHostException e) {
                  LOG.severe("Could not parse the IP address: " + l_detectedIpAddress);
                  this.m_listeners.fireError(new Message(ScanError.INVALID_IPADDRESS,
                          l_detectedIpAddress), e);
                  continue;
              }

              // now lookup the host and aux port specified by the configuration
              final Set<Integer> l_ports = new HashSet<Integer>();
              final String l_hostPort = l_sensor.getSensorProperties().getProperty("HostPortNo");
              // 0 means no port configured. Any other value is parsed with Integer.valueOf, so a
              // non-numeric string throws NumberFormatException out of internalScan, and a number
              // outside 1..65535 is only logged and not used.
              if (l_hostPort != null && !l_hostPort.trim().equals("0")) {
                  // a host port is specified, which means that we can add the discovered port as predefined
                  final Integer l_customPort = Integer.valueOf(l_hostPort);
                  if (l_customPort > 0 && l_customPort < 65536) {
                      l_ports.add(l_customPort);
                  } else {
                      LOG.severe("Invalid host port given: " + l_customPort);
                  }
              }

              // read the auxillary port
              final String l_auxPort = l_sensor.getSensorProperties().getProperty("AuxPortNo");
              if (l_auxPort != null && !l_auxPort.trim().equals("0")) {
                  // an aux port is specified, which means that we can add the discovered port as predefined
                  final Integer l_customPort = Integer.valueOf(l_auxPort);
                  if (l_customPort > 0 && l_customPort < 65536) {
                      l_ports.add(l_customPort);
                  } else {
                      LOG.severe("Invalid aux port given: " + l_customPort);
                  }
              }
              // if the AutoIP settings define no ports, fall back to 2111 and 2112 when the device reported none
              if (l_autoIPScanSettings.getPorts().isEmpty()) {
                  // Ports from the AutoIP setting are merged with the reported ones rather than
                  // replacing them. When the setting has none, a reported 0 fires INVALID_PORT and
                  // an empty set falls back to 2111 and 2112. Example: HostPortNo 2111, AuxPortNo
                  // 0 and no setting ports give {2111} plus an INVALID_PORT error; both 0 give the
                  // error and {2111, 2112}.
                  if (l_hostPort != null && l_hostPort.trim().equals("0") || l_auxPort != null
                          && l_auxPort.trim().equals("0")) {
                      this.m_listeners.fireError(new Message(ScanError.INVALID_PORT));
                  }
                  if (l_ports.isEmpty()) {
                      LOG.warning("No ports specified in AutoIP answer. Will fall back to 2111 and 2112.");
                      l_ports.add(2111);
                      l_ports.add(2112);
                  }
              } else {
                  // we use the ports defined in the AutoIP scan settings
                  l_ports.addAll(l_autoIPScanSettings.getPorts());
              }

              // build the Ethernet scan settings, these already take the discovered IP ports into
              // consideration
              l_tcpScanSettingsBuilder.ports(l_ports.toArray(new Integer[0]));
              final ColaEthernetScanSettings l_newScanSettings = l_tcpScanSettingsBuilder.build();
              // Captured into the task together with the settings and the sensor; the HTTP probe
              // runs only when this is set and the sensor reports a WebserverPort.
              final boolean l_useHttp = l_newScanSettings.isUseHttp();

              this.m_listeners.fireProgress(new Message(ScanMessage.PERFORM_SCL_SCAN, l_sensor
                      .getName()));
              if (this.m_listeners.isCancelled()) {
                  this.m_canceled = true;
                  this.m_listeners.fireScanCanceled();
                  return l_results;
              }
              // Each scannable sensor is deep-scanned in its own daemon task; the per-IP locks in
              // performSclScan make two tasks aimed at the same address, such as two sensors
              // reporting one IP, probe one after another.
              final Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>> l_scanFuture =
                      GlobalExecutor.submitAsDaemon(new Callable<List<ScanResult<? extends Settings, ? extends ScanSettings>>>() {
                          @Override
                          public List<ScanResult<? extends Settings, ? extends ScanSettings>> call() throws Exception {
                              List<ScanResult<? extends Settings, ? extends ScanSettings>> l_performSclScan =
                                      performSclScan(l_newScanSettings, l_sensor);
                              // The HTTP probe runs for each IP of the derived settings, which
                              // here is the single reported address; its result, already fired by
                              // performAirScan, is appended to the SCL results. A failed read is
                              // logged and the SCL results are kept, while a non-numeric
                              // WebserverPort makes Integer.valueOf throw and fails the task.
                              if (l_sensor.getSensorProperties().containsKey("WebserverPort") && l_useHttp) {
                                  LOG.finest("The sensor " + l_sensor
                                          + " is considered for REST API search.");
                                  String l_webserverPort =
                                          l_sensor.getSensorProperties().getProperty("WebserverPort");
                                  for (final InetAddress l_ipAddress : l_newScanSettings.getIpAddresses()) {
                                      try {
                                          HttpScanResult l_scanResult =
                                                  performAirScan(l_ipAddress, Integer.valueOf(l_webserverPort),
                                                          l_newScanSettings.getScanTimeout(), l_newScanSettings,
                                                          l_sensor);
                                          if (l_scanResult != null) {
                                              l_performSclScan.add(l_scanResult);
                                          }
                                      } catch (final IOException e) {
                                          LOG.severe("Error on performing HTTP scan on "
                                                  + l_ipAddress.getHostAddress());
                                      }
                                  }
                              }
                              // in case nothing was found and the sensor reports the IP address of the host,
                              // we report this sensor as unreachable result
                              if (l_performSclScan == null || l_performSclScan.isEmpty()) {
                                  if (m_possibleConflictingResults.containsValue(l_sensor)) {
                                      LOG.info("Found a device that has the same IP address as the host and cannot be connected properly. Will report as unreachable result.");
                                      ScanManager.this.m_listeners
                                              .fireUnreachableScanResult(new AutoIPScanResult(
                                                      l_entry.getValue(), (AutoIPScanSettings) scanSetting,
                                                      IAutoIPScanResult.AutoIPStatus.UNREACHABLE));
                                  }
                              }
                              return l_performSclScan;
                          }
                      });
              l_scanFutures.add(l_scanFuture);
          }
          // Futures are awaited in submission order with 500 ms polls. A cancel request, an
          // interruption or a failed task each cancel the current future and move on to the next
          // one, which is still awaited; results of completed tasks are kept, those of the
          // cancelled or failed one are lost.
          for (final Future<List<ScanResult<? extends Settings, ? extends ScanSettings>>> l_future : l_scanFutures) {
              // poll every 500ms, so that cancellation can be checked in between
              boolean l_finished = false;
              while (!l_finished) {
                  try {
                      if (this.m_listeners.isCancelled()) {
                          this.m_canceled = true;
                          l_future.cancel(true);
                          break;
                      }
                      final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_resultList =
                              l_future.get(500, TimeUnit.MILLISECONDS);
                      l_results.addAll(l_resultList);
                      l_finished = true;
                  } catch (final InterruptedException e) {
                      LOG.info("Deep scan interrupted.");
                      // m_canceled stays set until the next doScan, so performSclScan calls made
                      // after this point in the same scan return before connecting.
                      this.m_canceled = true;
                      l_future.cancel(true);
                      break;
                  } catch (final ExecutionException e) {
                      LOG.info("Deep scan interrupted.");
                      this.m_canceled = true;
                      l_future.cancel(true);
                      break;
                  } catch (final TimeoutException e) {
                      if (this.m_listeners.isCancelled()) {
                          this.m_canceled = true;
                          l_future.cancel(true);
                          break;
                      }
                  }
              }
          }
          return l_results;
      }


      // Finds CoLa2 devices through the discovery shared with the AutoIP branch, optionally
      // searches behind each reachable device's scan interfaces, and reports every result as
      // reachable, reachable duplicate or unreachable. Only reachable, non-duplicate results are
      // returned.
      if (scanSetting instanceof Cola2DiscoveryScanSettings) {
          List<IColaDiscoveryResult> l_colaScanResults = new ArrayList<IColaDiscoveryResult>();
          Map<String, IColaDiscoveryResult> l_tmpColaScanResults;
          final Cola2DiscoveryScanSettings l_cola2ColaScanVariant =
                  ((Cola2DiscoveryScanSettings) scanSetting).toCola2ColaScanVariant();
          l_cola2ColaScanVariant.getSourcePort();
          try {
            m_discLock.lock();
            // Same dirty-flag test as the AutoIP branch, but this branch stores true, so it enters
            // again for every CoLa2 discovery setting; the discovery itself still runs once per
            // scan because m_searchSensors is cached. After an AutoIP run on the same port has
            // stored false, the block is skipped and the cached result is read directly.
            if (this.m_discDirty.get(l_cola2ColaScanVariant.getSourcePort()) == null
                || this.m_discDirty.get(l_cola2ColaScanVariant.getSourcePort())) {
              this.m_listeners.fireProgress(new Message(ScanMessage.START_COLA_SCAN));
              // The constructor arguments are passed through unchanged; this instance is used only
              // if no discovery has run yet in this scan.
              final ColaDiscovery l_colaScan = new ColaDiscovery(2000, false, true, 30719);
              m_discDirty.put(l_cola2ColaScanVariant.getSourcePort(), true);
              try {
                m_discoveryLock.lock();
                if (m_searchSensors == null) {
                  this.m_searchSensors = l_colaScan.searchSensors(new AcceptAnythingFilter(), m_listeners, ScanType.CoLa1AndCoLa2);
                } else {
                  LOG.info("ColaDiscovery was already executed for this session. Will skip.");
                }
              } finally {
                m_discoveryLock.unlock();
              }
            }
            // Read outside the dirty block, so the cached discovery is used even when the block
            // was skipped.
            l_tmpColaScanResults = this.m_searchSensors.getColaScanResults();
            // Hub results are gathered before the top-level results are appended, so devices found
            // behind interfaces come first in the list. Each interface gets a new discovery
            // instance and a remote search through the reachable device that owns it.
            if (l_cola2ColaScanVariant.isHubscanEnabled()) {
                for (IColaDiscoveryResult l_iColaDiscoveryResult : l_tmpColaScanResults.values()) {
                    // check for reachabiltiy
                    if (!l_iColaDiscoveryResult.isReachable()) {
                        continue;
                    }
                    final Map<Integer, String> l_scanInterfaces =
                            l_iColaDiscoveryResult.getScanInterfaces();
                    for (Integer l_interfaceNumber : l_scanInterfaces.keySet()) {
                        this.m_listeners.fireProgress(new Message(
                                ScanMessage.REMOTESCAN_ON_INTERFACE, Integer.toString(l_interfaceNumber)));
                        LOG.finest("HubScan for Cola2 devices is enabled, establish search on interface "
                                + l_scanInterfaces.get(l_interfaceNumber) + " ("
                                + l_interfaceNumber + ")");
                        final AggregatedScanResult l_hubScanResult =
                                new ColaDiscovery(2000, false, true, 30719).searchSensorsRemote(new AcceptAnythingFilter(),
                                                                                                l_iColaDiscoveryResult,
                                                                                                l_interfaceNumber);
                        if (l_hubScanResult != null) {
                            for (final String l_hubResult : l_hubScanResult.getColaScanResults()
                                    .keySet()) {
                                IColaDiscoveryResult l_iColaDiscoveryResult2 = l_hubScanResult.getColaScanResults().get(l_hubResult);
                                LOG.finest("Found hubResult: " + l_iColaDiscoveryResult2);
                                l_colaScanResults.add(l_hubScanResult.getColaScanResults().get(l_hubResult));
                            }
                        }
                    }
                }
            }

            // Duplicates are computed from the top-level results only, not from the devices found
            // behind hub interfaces.
            m_reachableCola2DiscoveryDuplicates =
                    findCola2DiscoveryReachableDuplicates(l_tmpColaScanResults);
          Collection<IColaDiscoveryResult> l_values = l_tmpColaScanResults.values();
          l_colaScanResults.addAll(l_values);
          LOG.info("Found " + l_colaScanResults.size() + " devices with CoLa2-Discovery.");
          this.m_listeners.fireProgress(new Message(ScanMessage.COLASCAN_SCAN_COMPLETED));
          } finally {
             m_discLock.unlock();
          }
          // Runs after m_discLock is released, so other tasks can enter the discovery phase while
          // this one converts and probes its results.
          for (final IColaDiscoveryResult l_colaDiscoveryResult : l_colaScanResults) {
              if (!isAccepted(l_colaDiscoveryResult, scanSetting.getDeviceFilter())) {
                  LOG.finest("The CoLa2 sensor " + l_colaDiscoveryResult
                          + " is not accepted by the device filter.");
                  continue;
              }
              boolean l_reachable = l_colaDiscoveryResult.isReachable();
              // The lookup key is the MAC string of the Ethernet view, so every result reaching
              // this line must support toEthernetScanResult.
              boolean l_reachableDuplicate =
                      m_reachableCola2DiscoveryDuplicates.containsKey(l_colaDiscoveryResult
                              .toEthernetScanResult().getMacAddress().getString());
              // One device can yield several results, one per advertised endpoint, and CoLa-A or
              // CoLa-B endpoints run internalScan recursively; all of them share the device's
              // reachable and duplicate status.
              List<ScanResult<?, ?>> l_colaDiscoveryScanResult =
                      createDiscoveryScanResult(scanSetting, l_colaDiscoveryResult);
              for (final ScanResult<?, ?> l_scanResult : l_colaDiscoveryScanResult) {
                  // Unreachable and duplicate results are only fired; only a reachable,
                  // non-duplicate result is both fired and returned.
                  if (!l_reachable) {
                      this.m_listeners.fireUnreachableScanResult(l_scanResult);
                  } else if (l_reachable && l_reachableDuplicate) {
                      this.m_listeners.fireReachableDuplicateScanResult(l_scanResult);
                  } else if (l_reachable && !l_reachableDuplicate) {
                      this.m_listeners.fireScanResult(l_scanResult);
                      l_results.addAll(Collections.singletonList(l_scanResult));
                  }
              }
          }
          return l_results;
      }

      // read the http scan result
      if (scanSetting instanceof HttpScanSettings) {
          // Probes each IP on the fixed port 80 without discovery context; an address without
          // readable device info yields no result and no error event.
          final HttpScanSettings l_httpVariant = scanSetting.toHttpVariant();
          // lookup all possible ip addresses
          for (final InetAddress l_ipAddress : l_httpVariant.getIpAddresses()) {
              final Cola2HttpScanResult l_httpScanResult =
                      performAirScan2(l_ipAddress, 80, scanSetting.getScanTimeout(), null, null, null);
              if (l_httpScanResult != null) {
                  this.m_listeners.fireScanResult(l_httpScanResult);
                  l_results.add(l_httpScanResult);
              }
          }
          return l_results;
      }
      // CoLa2 discovery over USB
      if (scanSetting instanceof Cola2USBScanSettings) {
          // Runs a fresh CoLa2-only discovery every time, without the shared cache and without
          // m_discLock; the constructor flags are passed as given.
          final Map<String, IColaDiscoveryResult> l_tmpColaScanResults;
          List<IColaDiscoveryResult> l_colaScanResults = new ArrayList<IColaDiscoveryResult>();
          AggregatedScanResult l_searchSensors = null;

          this.m_listeners.fireProgress(new Message(ScanMessage.START_COLA_SCAN));
          final ColaDiscovery l_colaScan = new ColaDiscovery(true, false);
          l_searchSensors =
                  l_colaScan.searchSensors(new AcceptAnythingFilter(), m_listeners, ScanType.CoLa2);
          l_tmpColaScanResults = l_searchSensors.getColaScanResults();
          Collection<IColaDiscoveryResult> l_values = l_tmpColaScanResults.values();
          l_colaScanResults.addAll(l_values);
          LOG.info("Found " + l_colaScanResults.size() + " devices with CoLa2-USBScan.");
          this.m_listeners.fireProgress(new Message(ScanMessage.COLASCAN_SCAN_COMPLETED));

          for (final IColaDiscoveryResult l_entry : l_colaScanResults) {
              if (!isAccepted(l_entry, scanSetting.getDeviceFilter())) {
                  LOG.finest("The CoLa2 sensor " + l_entry
                          + " is not accepted by the device filter.");
                  continue;
              }

              final boolean l_reachable = l_entry.isReachable();

              // Unreachable USB devices are wrapped with status UNREACHABLE and only fired;
              // reachable ones become Cola2USBScanResult objects that are fired and returned.
              if (!l_reachable) {
                  final Cola2DiscoveryScanResult l_cola2DiscoveryScanResult =
                          new Cola2DiscoveryScanResult(l_entry,
                                  (Cola2DiscoveryScanSettings) scanSetting,
                                  ICola2DiscoveryScanResult.Cola2DiscoveryStatus.UNREACHABLE);
                  this.m_listeners.fireUnreachableScanResult(l_cola2DiscoveryScanResult);
                  continue;
              }
              final Cola2USBScanResult l_cola2USBScanResult =
                      createCola2USBScanResult((Cola2USBScanSettings) scanSetting, l_entry);

              this.m_listeners.fireScanResult(l_cola2USBScanResult);
              l_results.add(l_cola2USBScanResult);
          }
          return l_results;
      }

      else {
          // All remaining settings go straight to performSclScan without a discovery context.
          // performSclScan has already fired its results; the filter here only decides which are
          // returned, using the MAC address for CoLa and CoLa2 Ethernet results and null for any
          // other result.
          final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_sclScanResults;
          l_sclScanResults = performSclScan(scanSetting, null);
          // publish all scan results
          for (final ScanResult<? extends Settings, ? extends ScanSettings> l_scanResult : l_sclScanResults) {
              final DeviceFilter l_deviceFilter = scanSetting.getDeviceFilter();
              String l_macAddress = null;
              if (l_scanResult.isColaScanResult() && l_scanResult.toColaScanResult().isColaEthernet()) {
                  l_macAddress =
                          l_scanResult.toColaScanResult().toColaEthernetScanResult().getMACAddress();
              } else if (l_scanResult.isCola2ScanResult() && l_scanResult.toCola2ScanResult
                      ().isCola2Ethernet()) {
                  l_macAddress = new MacAddress(l_scanResult.toCola2ScanResult().getDeviceInfo()
                          .toCola2DeviceInfo().toCola2EthernetDeviceInfo().getMacAddress()).getString();
              }
              // A null filter keeps every result.
              if (l_deviceFilter == null || l_deviceFilter.accept(l_scanResult.getDeviceIdent().getName(),
                      l_macAddress)) {
                  // only keep devices accepted by the device filter
                  l_results.add(l_scanResult);
              }
          }
      }
      return l_results;
  }

    /**
     * Builds the connection settings for a reachable CoLa2 USB device from what the discovery
     * reported (byte order, path, pipe options) and from the scan setting (connect and session
     * timeout). Any addressing mode other than BY_INDEX, null included, becomes BY_NAME. The
     * session timeout is divided by 1000 with integer division, so 30000 becomes 30 and 999
     * becomes 0.
     */
    private Cola2USBScanResult createCola2USBScanResult(Cola2USBScanSettings scanSetting, IColaDiscoveryResult colaDiscoveryResult) {
        final ColaAddressingMode l_mode;
        if (colaDiscoveryResult.getAddressingMode() == AddressingMode.BY_INDEX) {
            l_mode = ColaAddressingMode.BY_INDEX;
        } else {
            l_mode = ColaAddressingMode.BY_NAME;
        }
        final IUSBColaDiscoveryResult l_usbEntry = colaDiscoveryResult.toUSBScanResult();
        final Cola2USBSettings l_cola2usbsettings = new Cola2USBSettings.Builder()
                .byteOrder(l_usbEntry.getEndianess())
                .clientID("SopasET_3.2")
                .colaAddressingMode(l_mode)
                .connectTimeout(scanSetting.getConnectTimeout())
                .usbDevicePath(l_usbEntry.getUSBPath())
                .timeout(scanSetting.getSessionTimeout() / 1000)
                .usbInputPipeShortPacketTerminate(l_usbEntry.isInputPipeShortPacketTerminateEnabled())
                .usbInputPipeTransferTimeout(l_usbEntry.getInputPipeTransferTimeout())
                .usbOutputPipeShortPacketTerminate(l_usbEntry.isOutputPipeShortPacketTerminateEnabled())
                .usbOutputPipeTransferTimeout(l_usbEntry.getOutputPipeTransferTimeout())
                .build();


        return new Cola2USBScanResult(new Cola2DeviceInfo(l_usbEntry),
                l_usbEntry, l_cola2usbsettings, scanSetting);
    }

    /**
     * Turns one discovered device into scan results, one per endpoint it advertises. For a device
     * found behind a hub, connections go to the hub's mother sensor at the port of its highest
     * CoLa2 version, with the path to the device as remote path; otherwise the device's own IP and
     * highest-version port are used with an empty path. CoLa2 endpoints yield discovery results,
     * HTTP endpoints an HTTP probe when enabled, and CoLa-A and CoLa-B endpoints a recursive
     * internalScan.
     */
    private List<ScanResult<?, ?>> createDiscoveryScanResult(final ScanSettings scanSetting,
                                                                  final IColaDiscoveryResult colaDiscoveryResult) {
        final List<ScanResult<?, ?>> l_ret = new ArrayList<ScanResult<?, ?>>();
        final AddressingMode l_addressingMode = colaDiscoveryResult.getAddressingMode();
        // do the conversion
        ColaAddressingMode l_newAddressingMode = ColaAddressingMode.BY_INDEX;
        if (l_addressingMode == AddressingMode.BY_INDEX) {
            l_newAddressingMode = ColaAddressingMode.BY_INDEX;
        } else {
            l_newAddressingMode = ColaAddressingMode.BY_NAME;
        }
        final InetAddress l_motherIP;
        final int l_motherPort;
        List<RemotePath> l_remotePaths;
        if (colaDiscoveryResult instanceof EthernetHubColaDiscoveryResult) {
            final EthernetHubColaDiscoveryResult l_hubResult =
                    (EthernetHubColaDiscoveryResult) colaDiscoveryResult;
            l_motherIP = l_hubResult.getMotherSensor().toEthernetScanResult().getIPAddress();
            // The port is looked up by the label of the mother sensor's highest CoLa2 version and
            // narrowed to int.
            l_motherPort = (int) l_hubResult.getMotherSensor().toEthernetScanResult().getPortNumber(
                    l_hubResult.getMotherSensor().toEthernetScanResult().getHighestCola2Version()
                            .getLabel());
            l_remotePaths = l_hubResult.getPathToDevice();
        } else {
            l_remotePaths = new ArrayList<RemotePath>();
            l_motherIP = colaDiscoveryResult.toEthernetScanResult().getIPAddress();
            l_motherPort = (int) colaDiscoveryResult.getPortNumber(colaDiscoveryResult
                    .toEthernetScanResult().getHighestCola2Version().getLabel());
        }

        final List<Endpoint> l_endpoints = colaDiscoveryResult.toEthernetScanResult().getEndpoints();
        for (final Endpoint l_endpoint : l_endpoints) {
            // we redirect the scan to the IP
            if ((l_endpoint.getName().equals(ColaProtocol.CoLa2_0.getLabel()))
                    || (l_endpoint.getName().equals(ColaProtocol.CoLa2_1.getLabel()))) {
                // The casts mean this branch and the HTTP branch accept only
                // Cola2EthernetScanSettings as scan setting; the session timeout is divided by
                // 1000 as integers.
                final Cola2TCPSettings l_settings =
                        new Cola2TCPSettings.Builder(l_motherIP, l_motherPort)
                                .byteOrder(colaDiscoveryResult.getEndianess())
                                .remotePath(l_remotePaths).clientID("SopasET_3.2")
                                .colaAddressingMode(l_newAddressingMode)
                                .connectTimeout(scanSetting.getConnectTimeout())
                                .sslEnabled(((Cola2EthernetScanSettings) scanSetting).isSSLEnabled())
                                .timeout(((Cola2EthernetScanSettings) scanSetting).getSessionTimeout() / 1000)
                                .build();

                final Cola2EthernetScanResult l_cola2ScanEthernetResult =
                        new Cola2EthernetScanResult(
                                new EthernetCola2DeviceInfo(
                                        (IEthernetColaDiscoveryResult) colaDiscoveryResult), l_settings,
                                (Cola2EthernetScanSettings) scanSetting);
                final Cola2DiscoveryScanResult l_colaDiscoveryScanResult =
                        new Cola2DiscoveryScanResult(colaDiscoveryResult, l_cola2ScanEthernetResult);

                l_ret.add(l_colaDiscoveryScanResult);
            } else if (l_endpoint.getName().equals(ColaProtocol.HTTP.getLabel())) {
                // note we only scan if we can enable http
                if (((Cola2EthernetScanSettings) scanSetting).isUseHttp()) {
                    final Cola2TCPSettings l_settings;

                    l_settings =
                            new Cola2TCPSettings.Builder(l_motherIP, l_motherPort)
                                    .byteOrder(colaDiscoveryResult.getEndianess())
                                    .remotePath(l_remotePaths).clientID("SopasET_3.2")
                                    .colaAddressingMode(l_newAddressingMode)
                                    .connectTimeout(scanSetting.getConnectTimeout())
                                    .sslEnabled(((Cola2EthernetScanSettings) scanSetting).isSSLEnabled())
                                    .timeout(((Cola2EthernetScanSettings) scanSetting).getSessionTimeout() / 1000)
                                    .build();

                    final Cola2EthernetScanResult l_cola2ScanEthernetResult =
                            new Cola2EthernetScanResult(
                                    new EthernetCola2DeviceInfo(
                                            (IEthernetColaDiscoveryResult) colaDiscoveryResult),
                                    l_settings, (Cola2EthernetScanSettings) scanSetting);
                    // The HTTP probe uses the endpoint's own port on the mother IP; for a device
                    // known to be unreachable performAirScan2 skips reading and still returns a
                    // result, and a null return adds nothing.
                    final Cola2HttpScanResult l_httpScanResult =
                            performAirScan2(l_motherIP, l_endpoint.getPort(), scanSetting.getScanTimeout(),
                                    (Cola2EthernetScanSettings) scanSetting, l_cola2ScanEthernetResult,
                                    colaDiscoveryResult);

                    if (l_httpScanResult != null) {
                        l_ret.add(l_httpScanResult);
                    }
                }
            } else if (l_endpoint.getName().equals(ColaProtocol.CoLaB.getLabel())) {
                // A CoLa-B or CoLa-A endpoint becomes a one-IP, one-port CoLa TCP setting that is
                // scanned at once through internalScan's final branch, so a live connection
                // attempt happens inside this conversion; its results are added as they come back.
                final List<InetAddress> l_ips = new ArrayList<InetAddress>();
                final List<Integer> l_ports = new ArrayList<Integer>();
                l_ips.add(l_motherIP);
                l_ports.add(Integer.valueOf(l_endpoint.getPort()));
                final ColaTCPScanSettings l_settings =
                        new ColaTCPScanSettings.Builder(l_ips, l_ports, ColaDialect.COLA_B)
                                .byteOrder(colaDiscoveryResult.getEndianess())
                                .colaAddressingMode(l_newAddressingMode).build();
                l_ret.addAll(internalScan(l_settings));
            } else if (l_endpoint.getName().equals(ColaProtocol.CoLaA.getLabel())) {
                final List<InetAddress> l_ips = new ArrayList<InetAddress>();
                final List<Integer> l_ports = new ArrayList<Integer>();
                l_ips.add(l_motherIP);
                l_ports.add(Integer.valueOf(l_endpoint.getPort()));
                final ColaTCPScanSettings l_settings =
                        new ColaTCPScanSettings.Builder(l_ips, l_ports, ColaDialect.COLA_A)
                                .byteOrder(colaDiscoveryResult.getEndianess())
                                .colaAddressingMode(l_newAddressingMode).build();
                l_ret.addAll(internalScan(l_settings));
            } else if (l_endpoint.getName().equals(ColaProtocol.Undefined.getLabel())) {
                LOG.info("Found an undefined protocol. Maybe this is supported in later SCL/SOPAS ET versions");
            } else {
                // An endpoint name outside the known labels throws IllegalArgumentException, which
                // ends the conversion for the whole device and propagates to the caller.
                throw new IllegalArgumentException("Invalid protocol: " + l_endpoint.getName());
            }
        }
        return l_ret;
    }

    /**
     * Expands a scan setting into concrete connection settings and probes each one in order,
     * returning the results found. Each setting may be skipped (COM port already found, device
     * online in the project, Hiperface interceptor); otherwise it is connected, for CoLa its
     * addressing mode is detected, and device info is read with up to RETRY_COUNT+1 attempts,
     * while CoLa2 TCP settings take a discovery-based route. sensor is the discovery context
     * handed into each result and may be null. Connections are disconnected and per-IP locks
     * released in finally blocks.
     */
    private List<ScanResult<? extends Settings, ? extends ScanSettings>> performSclScan(final ScanSettings scanSetting,
            final IDiscoveryResult sensor) {
        final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_ret =
                new ArrayList<ScanResult<? extends Settings, ? extends ScanSettings>>();
        final List<Settings> l_settings = ScanUtils.convertScanSettings2Settings(scanSetting);
        for (final Settings l_setting : l_settings) {
            // Advances the shared counter before any skip, so skipped settings count towards
            // progress too; a counter at 3 becomes 4 and reports 40.
            this.m_listeners.fireProgress(
                    this.m_currentThreadProgress.incrementAndGet() * 10, this.m_progressTotal);

            // Once a device answered on a COM port in this scan, later settings for that port,
            // such as other baud rates, are skipped with a SKIPPING_BAUDRATE message.
            if (l_setting.isColaVariant() && l_setting.toColaVariant().isColaSerialVariant()
                    && alreadyFoundDeviceOnCom(l_setting.toColaVariant().toColaSerialVariant()
                    .getPortName())) {
                // a device was already found on this port - skip this baud rate
                this.m_listeners.fireProgress(new Message(ScanMessage.SKIPPING_BAUDRATE,
                        l_setting.toColaVariant().toColaSerialVariant().getPortName(), l_setting
                        .toColaVariant().toColaSerialVariant().getBaudrate().toString()));
                continue;
            }

            if (l_setting.isODSeriesVariant()
                    && alreadyFoundDeviceOnCom(l_setting.toODSeriesVariant().getPortName())) {
                this.m_listeners
                        .fireProgress(new Message(ScanMessage.SKIPPING_BAUDRATE, l_setting
                                .toODSeriesVariant().getPortName(), l_setting.toODSeriesVariant()
                                .getBaudrate().toString()));
                continue;
            }

            Lock l_lock = null;

            try {
                // Both the listener flag and m_canceled are honoured; m_canceled may have been set
                // by another task or by a failed deep scan.
                if (this.m_listeners.isCancelled() || this.m_canceled) {
                    this.m_canceled = true;
                    this.m_listeners.fireScanCanceled();
                    return l_ret;
                } else if (l_setting.isColaVariant() && l_setting.toColaVariant().isColaTCPVariant()) {
                    // serialize the access to the same IP address
                    final InetAddress l_ipAddress =
                            l_setting.toColaVariant().toColaTCPVariant().getIpAddress();
                    // The lock is looked up or created and then held for the whole probe of this
                    // setting; the outer finally releases it even when a branch below continues.
                    l_lock = this.m_parallelIpLock.get(l_ipAddress);
                    if (l_lock == null) {
                        l_lock = new ReentrantLock();
                        this.m_parallelIpLock.put(l_ipAddress, l_lock);
                    }
                    l_lock.lock();
                }
                IConnection l_connection = null;
                // The provider is consulted in three steps: an IOLink scan setting online in the
                // project, any setting for which it has device infos, and a CoLa USB path online
                // in the project. The first two turn its device infos into results without
                // connecting; the third skips the setting with no result at all.
                if (this.m_connectionProvider != null
                        && scanSetting.isIOLinkVariant()
                        && this.m_connectionProvider.isIOLinkDeviceOnlineInProject(scanSetting
                        .toIOLinkVariant())) {
                    LOG.info("Found an online device with the IOLink connection string: "
                            + scanSetting.toIOLinkVariant().getConnectionString()
                            + " in the project, will skip this settings.");
                    // get all devices from project, and fill the results as if we had got one
                    l_ret.addAll(getConnectionFromProvider(scanSetting, sensor, l_setting));
                    continue;
                } else if (this.m_connectionProvider != null
                        && this.m_connectionProvider.getDeviceInfos(l_setting, false) != null
                        && !this.m_connectionProvider.getDeviceInfos(l_setting, false).isEmpty()) {
                    // okay we have device infos - some online devices
                    l_ret.addAll(getConnectionFromProvider(scanSetting, sensor, l_setting));
                    continue;
                } else if (this.m_connectionProvider != null && l_setting.isColaVariant()
                        && l_setting.toColaVariant().isColaUSBVariant()) {
                    final String l_usbDevicePath =
                            l_setting.toColaVariant().toColaUSBVariant().getUSBDevicePath();
                    final boolean l_usbDeviceOnlineInProject =
                            this.m_connectionProvider.isUSBDeviceOnlineInProject(l_usbDevicePath);
                    if (l_usbDeviceOnlineInProject) {
                        LOG.info("Found an online device with the USB path: " + l_usbDevicePath
                                + " in the project, will skip this settings.");
                        continue;
                    } else {
                        l_connection = CONNECTIONFACTORY.createConnection(l_setting);
                    }
                } else {
                    l_connection = CONNECTIONFACTORY.createConnection(l_setting);
                }

                // if we had a hiperface connection - this needs special treatment
                if (l_connection instanceof HiperfaceConnection) {
                    if (this.m_hiperfaceInterceptor != null
                            && !this.m_hiperfaceInterceptor.isCableCorrect()) {
                        this.m_listeners.fireProgress(new Message(
                                ScanMessage.HIPERFACE_CONNECTION_INTERCEPTED));
                        continue;
                    } else {
                        this.m_listeners.fireProgress(new Message(
                                ScanMessage.HIPERFACE_CONNECTION_ACCEPTED));
                    }
                }
                if (l_connection != null && l_connection.isColaConnection()) {
                    // pass the comm log listener to the connection
                    l_connection.toColaConnection().setListener(this.m_commLogListener);

                    // Every variable read on this connection uses the scan setting's connect
                    // timeout instead of the default passed in.
                    l_connection.setTimeoutProvider(new TimeoutProvider() {
                      @Override
                      public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
                        return scanSetting.getConnectTimeout();
                      }
                    });

                    try {
                        ScanSettings l_colaScanSettings = scanSetting;
                        Settings l_colaSettings = l_setting;

                        // we must change the addressing mode for both scan and settings, hence clone both!
                        if (scanSetting.toColaVariant() != null) {
                            // checkForAddressingMode connects and disconnects on its own. When its
                            // answer differs from the settings, both settings objects are cloned
                            // with the new mode and a new connection is created from the cloned
                            // settings, which is the one connected below.
                            final ColaAddressingMode l_newAddressingMode =
                                    checkForAddressingMode(
                                            l_connection.toColaConnection(),
                                            l_colaScanSettings.toColaVariant(),
                                            l_colaSettings.toColaVariant());
                            if (l_newAddressingMode != l_colaSettings.toColaVariant()
                                    .getColaAddressingMode()) {
                                // in case they're different, we must set both correctly now
                                l_colaScanSettings =
                                        ScanUtils.cloneScanSettings(l_colaScanSettings
                                                .toColaVariant(), l_newAddressingMode);
                                l_colaSettings =
                                        ScanUtils.cloneSettings(l_colaSettings.toColaVariant(),
                                                l_newAddressingMode);
                                // don't forget to replace the connection as well
                                l_connection = CONNECTIONFACTORY.createConnection(l_colaSettings);
                            }
                        }

                        // The connection used for reading device info is opened here, after the
                        // probe has disconnected.
                        l_connection.connect();

                        int l_retries = 0;
                        boolean l_success = false;
                        // retry reading the device information if the device does not answer
                        retryLoop:
                        while (l_retries <= RETRY_COUNT && !l_success) {
                            // Up to RETRY_COUNT+1 = 2 attempts; an attempt fails when an
                            // IOException reaches the catch below or, with hub scan, when the hub
                            // lists no sub device.
                            if (this.m_listeners.isCancelled()) {
                                this.m_canceled = true;
                                this.m_listeners.fireScanCanceled();
                                return l_ret;
                            }
                            l_retries++;
                            try {
                                final IColaConnection l_colaConnection = l_connection.toColaConnection();

                                // with hub scan enabled, all devices behind the connection are listed
                                if (l_colaScanSettings.toColaVariant() != null
                                        && l_colaScanSettings.toColaVariant().isHubscanEnabled()) {
                                    final List<IDeviceInfo> l_listDevices = new ArrayList<IDeviceInfo>();
                                    // listDevices runs as a separate task so this thread can check
                                    // the cancel flag every 500 ms while the hub is queried.
                                    final Future<List<IDeviceInfo>> l_hubCallable = GlobalExecutor.submit(new Callable<List<IDeviceInfo>>() {
                                        @Override public List<IDeviceInfo> call() throws Exception {
                                            return l_colaConnection.listDevices(true);
                                        }
                                    });

                                    // The loop ends only through continue retryLoop once the task
                                    // is done, or through a cancel or interrupt return. After an
                                    // ExecutionException the task is done, so the next pass finds
                                    // an empty device list and moves to the next attempt.
                                    while (true) {
                                        if (l_hubCallable.isDone()) {
                                            for (final IDeviceInfo l_subDevice : l_listDevices) {
                                                final IDiscoveryResult l_sensor;
                                                // Sub devices with a hub address behind an AutoIP
                                                // sensor get a copy of the sensor marked
                                                // IsSystemCapable false, so the shared sensor object
                                                // is left unchanged; root-level devices and other
                                                // sensors are passed through as they are.
                                                if (!l_subDevice.getHubAddress().isEmpty() && sensor != null &&
                                                        sensor instanceof IAutoIPResult) {
                                                    final IAutoIPResult l_autoIpResultCopy = new AutoIPResult((IAutoIPResult) sensor);
                                                    l_autoIpResultCopy.getSensorProperties().put("IsSystemCapable", Boolean.FALSE);
                                                    l_sensor = l_autoIpResultCopy;
                                                } else {
                                                    l_sensor = sensor;
                                                }

                                                ColaAddressingMode l_newAddressingMode;
                                                // this is the fallback
                                                l_newAddressingMode = l_colaSettings.toColaVariant().getColaAddressingMode();
                                                // use the addressing mode of the sub device, if known
                                                if (l_subDevice.getAddressingMode() == AddressingMode.BY_INDEX) {
                                                    l_newAddressingMode = ColaAddressingMode.BY_INDEX;
                                                } else if (l_subDevice.getAddressingMode() == AddressingMode.BY_NAME) {
                                                    l_newAddressingMode = ColaAddressingMode.BY_NAME;
                                                }

                                                l_colaSettings = ScanUtils.cloneSettings(l_colaSettings.toColaVariant(), l_newAddressingMode);
                                                final ScanResult<? extends Settings, ? extends ScanSettings> l_scanResult =
                                                        ScanUtils.createScanResult(l_subDevice, l_colaSettings, l_colaScanSettings, l_sensor);
                                                l_ret.add(l_scanResult);
                                                l_success = true;
                                                this.m_listeners.fireScanResult(l_scanResult);
                                                if (l_scanResult.isColaScanResult() && l_scanResult.toColaScanResult().isColaSerial()) {
                                                    final IColaSerialScanResult l_colaSerial = l_scanResult.toColaScanResult().toColaSerialScanResult();
                                                    // Recording the port lets later baud-rate settings
                                                    // for it be skipped.
                                                    this.m_foundDevicesByComPort.put(l_colaSerial.getSettings().getPortName(), true);
                                                }
                                                if (this.m_listeners.isCancelled()) {
                                                    this.m_canceled = true;
                                                    this.m_listeners.fireScanCanceled();
                                                    return l_ret;
                                                }
                                            }
                                            // Skips the root-device read below; the loop condition
                                            // then ends the attempts if at least one sub device
                                            // was found.
                                            continue retryLoop;
                                        } else {
                                            // wait for the results
                                            try {
                                                final List<IDeviceInfo> l_list = l_hubCallable.get(500, TimeUnit.MILLISECONDS);
                                                l_listDevices.addAll(l_list);
                                            } catch (final TimeoutException e) {
                                                if (this.m_listeners.isCancelled()) {
                                                    l_hubCallable.cancel(true);
                                                    this.m_canceled = true;
                                                    this.m_listeners.fireScanCanceled();
                                                    return l_ret;
                                                }
                                            } catch (InterruptedException e) {
                                                Thread.currentThread().interrupt();
                                                this.m_canceled = true;
                                                this.m_listeners.fireScanCanceled();
                                                return l_ret;
                                            } catch (ExecutionException e) {
                                                LOG.severe("Exception during scan. Will skip " + l_colaScanSettings + ", cause: " + e.getCause());
                                            }
                                        }
                                    }
                                }

                                // without hub scan, we use the root device info
                                IDeviceInfo l_deviceInfo = null;
                                try {
                                    l_deviceInfo =
                                            l_colaConnection.getDeviceInfo(HubAddress.ROOT_ADDRESS);
                                    // The result is added to the returned list and its COM port
                                    // recorded before the filter check, so a device rejected by
                                    // the filter is still returned, only not fired.
                                    final ScanResult<? extends Settings, ? extends ScanSettings> l_scanResult =
                                            ScanUtils.createScanResult(l_deviceInfo, l_colaSettings, l_colaScanSettings, sensor);
                                    l_ret.add(l_scanResult);
                                    if (l_scanResult.isColaScanResult() && l_scanResult.toColaScanResult().isColaSerial() || l_scanResult.isODSeries()) {
                                        // remember the com port, so further settings on it are skipped
                                        final String l_portName;
                                        if (l_scanResult.isColaScanResult()) {
                                            l_portName =
                                                    l_scanResult.toColaScanResult().toColaSerialScanResult()
                                                            .getSettings().getPortName();
                                        } else {
                                            l_portName = l_scanResult.toODSeriesScanResult().getSettings().getPortName();
                                        }
                                        this.m_foundDevicesByComPort.put(l_portName, true);
                                    }
                                    l_success = true;

                                    // filtered devices are not reported
                                    if (l_colaScanSettings.getDeviceFilter() != null
                                            && !l_colaScanSettings.getDeviceFilter().accept(
                                            l_scanResult.getDeviceIdent().getName(), null)) {
                                        continue;
                                    }
                                    this.m_listeners.fireScanResult(l_scanResult);
                                } catch (final IOException e) {
                                    // Rethrown to the attempt's catch, which logs and lets the
                                    // loop try again.
                                    throw e;
                                }
                            } catch (final IOException e) {
                                LOG.fine("Connection established but no answer. Settings: "
                                        + l_colaSettings + " ... will retry");
                            }
                        }
                        // NO_ANSWER means the connection opened but no attempt produced a result;
                        // a failing connect ends up in the NO_CONNECTION error below instead.
                        if (!l_success) {
                            LOG.fine("Connection established but no answer. Settings: "
                                    + l_colaSettings + ". No further retries.");
                            this.m_listeners.fireError(new Message(ScanError.NO_ANSWER,
                                    l_colaSettings), l_colaSettings);
                        } else if (l_retries > 1) {
                            LOG.fine("Connection was established with " + l_colaSettings + ", but "
                                    + l_retries + " has been needed.");
                        }
                    } catch (final IOException e) {
                        LOG.fine("No physical connection couldn't be established. Settings: "
                                + l_setting + " (" + e.getMessage() + ")");
                        this.m_listeners.fireError(new Message(ScanError.NO_CONNECTION,
                                l_setting), l_setting);
                    } finally {
                        try {
                            if (l_connection != null) {
                                l_connection.disconnect();
                            }
                        } catch (final IOException e1) {
                            LOG.fine("Disconnect failed. Settings: " + l_setting + "("
                                    + e1.getMessage() + ")");
                        }
                    }
                } else if (l_connection != null && l_connection.isCola2Connection()) {
                    try {
                        // CoLa2 settings are handled as TCP only: the loop casts to
                        // Cola2TCPSettings and asks ColaDiscovery for the device info over the
                        // open connection.
                        final ICola2Connection l_cola2Connection = l_connection.toCola2Connection();
                        l_cola2Connection.connect();

                        int l_retries = 0;
                        boolean l_success = false;
                        // retry reading the device information if the device does not answer
                        while (l_retries <= RETRY_COUNT && !l_success) {
                            // Unlike the CoLa path, an attempt is counted only when the discovery
                            // returns no results; an IOException leaves the loop at once through
                            // the outer catch.
                            final List<RemotePath> l_remotePath =
                                    scanSetting.toCola2Variant().getRemotePath();
                            // for an ETH based device, we have the port to look for the highest
                            // cola-language
                            final Cola2TCPSettings l_cola2tcpVariant =
                                    l_setting.toCola2Variant().toCola2TCPVariant();

                            final ColaDiscovery l_colaDiscovery = new ColaDiscovery();
                            // add a listener to the direct scan
                            l_colaDiscovery.setScanListener(this.m_listeners);
                            final AggregatedScanResult l_deviceInfoTCP =
                                    l_colaDiscovery
                                            .getDeviceInfoTCP(l_cola2Connection, l_cola2tcpVariant
                                                    .getIpAddress(), l_cola2tcpVariant.getPort(),
                                                    l_cola2tcpVariant.isSSLEnabled(), scanSetting.getScanTimeout());
                            if (l_deviceInfoTCP.getColaScanResults().isEmpty()) {
                                l_retries++;
                            } else {
                                final IEthernetColaDiscoveryResult l_res =
                                        l_deviceInfoTCP.getColaScanResults().values().iterator().next()
                                                .toEthernetScanResult();
                                final AddressingMode l_addressingMode =
                                        l_res.getAddressingMode();
                                // Anything but BY_NAME maps to BY_INDEX here, the opposite default
                                // of createDiscoveryScanResult.
                                ColaAddressingMode l_mode = ColaAddressingMode.BY_INDEX;
                                if (l_addressingMode == AddressingMode.BY_NAME) {
                                    l_mode = ColaAddressingMode.BY_NAME;
                                }
                                final ColaProtocol l_highestCola2Version =
                                        l_res.getHighestCola2Version();
                                if (l_highestCola2Version == null) {
                                    LOG.severe("No valid Cola2 protocol found....");
                                }
                                // The settings use the IP and the port of the highest CoLa2
                                // version reported by the device, not the port of the scanned
                                // setting, together with the session timeout divided by 1000 and
                                // the scan setting's remote path.
                                final Cola2TCPSettings l_cola2tcpSettings =
                                        new Cola2TCPSettings.Builder(l_res.getIPAddress(), (int) l_res
                                                .getPortNumber(l_highestCola2Version.getLabel()))
                                                .byteOrder(l_res
                                                        .getEndianess())
                                                .colaAddressingMode(l_mode).clientID("SopasET_3.2").connectTimeout(
                                                        scanSetting.getConnectTimeout())
                                                .sslEnabled(scanSetting.toCola2Variant().toCola2TCPVariant().isSSLEnabled())
                                                .remotePath(l_remotePath)
                                                .timeout(
                                                        scanSetting.toCola2Variant().getSessionTimeout() / 1000)
                                                .build();
                                final EthernetCola2DeviceInfo l_info = new EthernetCola2DeviceInfo(l_res);
                                ScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = null;
                                // A missing or empty remote path gives a plain result; otherwise a
                                // hub result linked to the scan setting's root device.
                                if (l_remotePath == null || l_remotePath.isEmpty()) {
                                    l_scanResult =
                                            ScanUtils.createScanResult(l_info, l_cola2tcpSettings, scanSetting, l_res);
                                } else {
                                    l_scanResult =
                                            ScanUtils.createHubScanResult(l_info, l_cola2tcpSettings, scanSetting, l_res, l_remotePath, scanSetting.toCola2Variant()
                                                    .getRootDevice());
                                }
                                l_ret.add(l_scanResult);
                                l_success = true;
                                this.m_listeners.fireScanResult(l_scanResult);
                                // with hub scan enabled, search for further devices on all scan interfaces
                                if (scanSetting.toCola2Variant().isHubscanEnabled()) {
                                    // With hub scan, every scan interface of the found device is
                                    // searched remotely, and each device found is converted
                                    // through createDiscoveryScanResult, fired and added; their
                                    // reachability is not checked in this block.
                                    final List<IColaDiscoveryResult> l_colaScanResults =
                                            new ArrayList<IColaDiscoveryResult>();
                                    final Map<Integer, String> l_scanInterfaces =
                                            l_scanResult.getDeviceInfo().toCola2DeviceInfo()
                                                    .getScanInterfaces();
                                    for (Integer l_interfaceNumber : l_scanInterfaces.keySet()) {
                                        this.m_listeners.fireProgress(new Message(
                                                ScanMessage.REMOTESCAN_ON_INTERFACE, Integer
                                                .toString(l_interfaceNumber)));
                                        LOG.finest("HubScan for Cola2 devices is enabled, establish search on interface "
                                                + l_scanInterfaces.get(l_interfaceNumber)
                                                + " ("
                                                + l_interfaceNumber + ")");
                                        final AggregatedScanResult l_hubScanResult =
                                                new ColaDiscovery().searchSensorsRemote(
                                                        new AcceptAnythingFilter(), l_res,
                                                        l_interfaceNumber);
                                        if (l_hubScanResult != null) {
                                            for (final String l_hubResult : l_hubScanResult
                                                    .getColaScanResults().keySet()) {
                                                IColaDiscoveryResult l_iColaDiscoveryResult2 = l_hubScanResult.getColaScanResults().get(l_hubResult);
                                                LOG.finest("Found hubResult: " + l_iColaDiscoveryResult2);
                                                l_colaScanResults.add(l_iColaDiscoveryResult2);
                                            }
                                        }
                                    }
                                    for (final IColaDiscoveryResult l_iColaScanResult : l_colaScanResults) {
                                        final List<ScanResult<?, ?>> l_colaDiscoveryScanResult =
                                                createDiscoveryScanResult(scanSetting, l_iColaScanResult);
                                        l_ret.addAll(l_colaDiscoveryScanResult);
                                        l_success = true;
                                        for (final ScanResult<?, ?> l_subScanResult : l_colaDiscoveryScanResult) {
                                            this.m_listeners.fireScanResult(l_subScanResult);
                                        }
                                    }
                                }
                            }
                        }
                        if (!l_success) {
                            LOG.fine("Connection established but no answer. Settings: " + l_setting);
                            this.m_listeners.fireError(new Message(ScanError.NO_ANSWER, l_setting));
                        }
                    } catch (final IOException e) {
                        LOG.fine("Connection couldn't be established. Settings: " + l_setting);
                        this.m_listeners.fireError(new Message(ScanError.NO_CONNECTION, l_setting),
                                l_setting);
                    } finally {
                        try {
                            if (l_connection != null) {
                                l_connection.disconnect();
                            }
                        } catch (final IOException e1) {
                            LOG.finest("Disconnect failed. " + "Settings: " + l_setting);
                        }
                    }
                }
            } finally {
                if (l_lock != null) {
                    l_lock.unlock();
                }
            }
        }
        return l_ret;
    }

  /**
   * Builds results from device infos held by the project provider instead of a live connection.
   * Sub devices are requested recursively when hub scan is enabled on the CoLa or CoLa2 scan
   * setting. Each info becomes a result that is fired and returned, and serial results record
   * their COM port so that further baud rates are skipped. m_connectionProvider must be non-null,
   * which both callers check.
   */
  private List<ScanResult<? extends Settings, ? extends ScanSettings>> getConnectionFromProvider(final ScanSettings scanSetting,
      final IDiscoveryResult sensor, final Settings setting) {
    final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_ret =
        new ArrayList<ScanResult<? extends Settings, ? extends ScanSettings>>();
    boolean l_recursive = false;
    if ((scanSetting.isColaVariant()) && (scanSetting.toColaVariant().isHubscanEnabled()))
      l_recursive = true;
    else if ((scanSetting.isCola2Variant()) && (scanSetting.toCola2Variant().isHubscanEnabled()))
      l_recursive = true;

    final List<IDeviceInfo> l_deviceInfos =
        this.m_connectionProvider.getDeviceInfos(setting, l_recursive);
    for (IDeviceInfo l_subDevice : l_deviceInfos) {
      final ScanResult<? extends Settings, ? extends ScanSettings> l_scanResult =
          ScanUtils.createScanResult(l_subDevice, setting, scanSetting, sensor);
      l_ret.add(l_scanResult);
      this.m_listeners.fireScanResult(l_scanResult);
      if (l_scanResult.isColaScanResult() && l_scanResult.toColaScanResult().isColaSerial()) {
        final IColaSerialScanResult l_colaSerial =
            l_scanResult.toColaScanResult().toColaSerialScanResult();
        this.m_foundDevicesByComPort.put(l_colaSerial.getSettings().getPortName(), true);
      }
    }
    return l_ret;
  }

    /**
     * Matches an AutoIP sensor by its DeviceType property and MAC string; a null filter accepts
     * every sensor.
     */
    private static boolean isAccepted(final IAutoIPResult sensor, final DeviceFilter deviceFilter) {
        if (deviceFilter != null) {
            final String l_deviceIdentName =
                    sensor.getSensorProperties().getProperty("DeviceType");
            return deviceFilter.accept(l_deviceIdentName, sensor.getMacAddress().getString());
        } else {
            return true;
        }
    }

    /**
     * Matches a discovery result by its name; the MAC string is passed only for Ethernet results
     * and is null for any other result. A null filter accepts everything.
     */
    private static boolean isAccepted(final IColaDiscoveryResult sensor, final DeviceFilter deviceFilter) {
        if (deviceFilter != null) {
            final String l_deviceIdentName = sensor.getName();
            String l_macAddress = null;
            if (sensor.isEthernet()) {
                l_macAddress = sensor.toEthernetScanResult().getMacAddress().getString();
            }
            return deviceFilter.accept(l_deviceIdentName, l_macAddress);
        } else {
            return true;
        }
    }

    /**
     * Compares every pair of AutoIP results, each one with itself included, by their IPAddress
     * property string. Two results are reachable duplicates when their MAC keys differ, they were
     * found over the same host address and both are reachable; both are then stored once, keyed by
     * MAC string. Example: A and B report the same IP over one host and are reachable, C reports
     * it too but is unreachable, so A and B are returned and C is not. The work grows with the
     * square of the number of results.
     */
    private static Map<String, ISensor> findReachableDuplicates(
            final Map<MacAddress, IAutoIPResult> searchResult) {
        final Map<String, ISensor> l_reachableDuplicates = new HashMap<String, ISensor>();
        for (final Map.Entry<MacAddress, IAutoIPResult> l_entry_1 : searchResult.entrySet()) {
            final String l_key1 = l_entry_1.getKey().getString();
            final IAutoIPResult l_sensor1 = l_entry_1.getValue();
            final String l_ipAddress1 =
                    l_sensor1.getSensorProperties().getProperty("IPAddress");

            for (final Map.Entry<MacAddress, IAutoIPResult> l_entry_2 : searchResult.entrySet()) {
                final String l_key2 = l_entry_2.getKey().getString();
                final IAutoIPResult l_sensor2 = l_entry_2.getValue();
                final String l_ipAddress2 =
                        l_sensor2.getSensorProperties().getProperty("IPAddress");
                // Matching IP strings are logged for every pair, a result paired with itself
                // included, before the duplicate test.
                if (l_ipAddress1.equals(l_ipAddress2)) {
                    LOG.info("Found 2 equal IP addresses, now checking if we found a reachable duplicate for: "
                            + l_ipAddress1);
                    // different devices with the same ip address, found over the same host address
                    // and both reachable, are reachable duplicates
                    final boolean l_b =
                            !l_key1.equals(l_key2) &&
                                    (l_sensor1.getHostAddress()).equals(l_sensor2.getHostAddress()) &&
                                    l_sensor1.isReachable() && l_sensor2.isReachable();
                    if (l_b) {
                        // also add sensor 1 as reachable duplicate
                        if (!l_reachableDuplicates.containsKey(l_key1)) {
                            l_reachableDuplicates.put(l_key1, new ReachableDuplicateSensor(l_sensor1));
                        }
                        if (!l_reachableDuplicates.containsKey(l_key2)) {
                            l_reachableDuplicates.put(l_key2, new ReachableDuplicateSensor(l_sensor2));
                        }
                    }
                }
            }
        }

        return l_reachableDuplicates;
    }

    /**
     * Same pairwise test for CoLa2 discovery results, comparing InetAddress.toString() of their
     * Ethernet views and their host addresses; duplicates are keyed by the keys of the input map.
     */
    private static Map<String, IColaDiscoveryResult> findCola2DiscoveryReachableDuplicates(
            final Map<String, IColaDiscoveryResult> searchResult) {
        final Map<String, IColaDiscoveryResult> l_reachableDuplicates =
                new HashMap<String, IColaDiscoveryResult>();
        for (final Map.Entry<String, IColaDiscoveryResult> l_entry_1 : searchResult.entrySet()) {
            final String l_key1 = l_entry_1.getKey();
            final IColaDiscoveryResult l_sensor1 = l_entry_1.getValue();
            final String l_ipAddress1 = l_sensor1.toEthernetScanResult().getIPAddress().toString();

            for (final Map.Entry<String, IColaDiscoveryResult> l_entry_2 : searchResult.entrySet()) {
                final String l_key2 = l_entry_2.getKey();
                final IColaDiscoveryResult l_sensor2 = l_entry_2.getValue();
                final String l_ipAddress2 = l_sensor2.toEthernetScanResult().getIPAddress().toString();
                if (l_ipAddress1.equals(l_ipAddress2)) {
                    LOG.info("Found 2 equal IP addresses, now checking if we found a reachable duplicate for: "
                            + l_ipAddress1);
                    // different devices with the same ip address, found over the same host address
                    // and both reachable, are reachable duplicates
                    final boolean l_b = !l_key1.equals(l_key2) &&
                            l_sensor1.toEthernetScanResult().getHostAddress().equals(
                                    l_sensor2.toEthernetScanResult().getHostAddress())
                            && l_sensor1.isReachable() && l_sensor2.isReachable();
                    if (l_b) {
                        // also add sensor 1 as reachable duplicate
                        if (!l_reachableDuplicates.containsKey(l_key1)) {
                            l_reachableDuplicates.put(l_key1,
                                    new ReachableDuplicateCola2DiscoverySensor(l_sensor1));
                        }
                        if (!l_reachableDuplicates.containsKey(l_key2)) {
                            l_reachableDuplicates.put(l_key2,
                                    new ReachableDuplicateCola2DiscoverySensor(l_sensor2));
                        }
                    }
                }
            }
        }

        return l_reachableDuplicates;
    }

    /**
     * Reads device info from the sensor's web server with the given timeout; when info comes back
     * the HTTP result is fired here and returned, so callers only add it to their list. No info
     * gives null, and IOException from the reader propagates.
     */
    private HttpScanResult performAirScan(final InetAddress ipAddress, final int webserverPort,
            final int timeout, final ColaEthernetScanSettings newScanSettings,
            final IAutoIPResult sensor) throws IOException {
        final HttpDeviceInfoReader l_infoReader = new HttpDeviceInfoReader(ipAddress, webserverPort);
        l_infoReader.setScanTimeout(timeout);
        final IDeviceInfo l_deviceInfo = l_infoReader.readDeviceInfo();
        if (l_deviceInfo != null) {
            final HttpScanResult l_httpScanResult =
                    new HttpScanResult(sensor, l_deviceInfo, ipAddress, webserverPort,
                            newScanSettings);
            this.m_listeners.fireScanResult(l_httpScanResult);
            return l_httpScanResult;
        } else {
            return null;
        }
    }

    /**
     * Creates a CoLa2 HTTP result without firing it. For a discovery result known to be
     * unreachable the web server is not contacted and the result carries null device info;
     * otherwise null is returned when no device info can be read. With a null discovery result, as
     * in the plain HTTP branch, the server is always contacted.
     */
    private Cola2HttpScanResult performAirScan2(final InetAddress ipAddress, final int webserverPort,
            final int timeout, final Cola2EthernetScanSettings newScanSettings,
            final Cola2EthernetScanResult sensor, final IColaDiscoveryResult colaDiscoveryResult) {
        IDeviceInfo l_deviceInfo = null;
        if (colaDiscoveryResult != null && !colaDiscoveryResult.isReachable()) {
            // unreachable devices are reported without reading the device info
        } else {
            // read the device info from the webserver
            final HttpDeviceInfoReader l_infoReader =
                    new HttpDeviceInfoReader(ipAddress, webserverPort);
            l_infoReader.setScanTimeout(timeout);
            l_deviceInfo = l_infoReader.readDeviceInfo();
            if (l_deviceInfo == null) {
                return null;
            }
        }
        return new Cola2HttpScanResult(sensor, l_deviceInfo, ipAddress, webserverPort, newScanSettings, colaDiscoveryResult);
    }

    /**
     * Runs the internal scan for a single Ethernet based scan setting and applies its device filter.
     */
    public class EthernetScanCallable
            implements
            Callable<List<ScanResult<? extends Settings, ? extends ScanSettings>>> {
        /**
         * Budget per target in milliseconds, multiplied in getMaxDuration by the number of IPs and
         * ports.
         */
        private static final int DEFAULT_MAX_DURATION = 60000;
        private ScanSettings m_ethernetSettings;

        /**
         * Creates a new callable for the Ethernet Colascan
         *
         * @param ethernetSettings the settings for the scan
         */
        public EthernetScanCallable(final ScanSettings ethernetSettings) {
            this.m_ethernetSettings = ethernetSettings;
        }

        /**
         * Runs internalScan on an executor thread and filters the results by device ident name and
         * MAC. CoLa results are read through their Ethernet view and CoLa2 results through their
         * CoLa2 Ethernet view. Without a filter every result, HTTP results included, is returned;
         * with a filter, results of any other type are left out.
         */
        @Override
        public List<ScanResult<? extends Settings, ? extends ScanSettings>> call() {
            final DeviceFilter l_deviceFilter = m_ethernetSettings.getDeviceFilter();
            final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_internalScanResults =
                    ScanManager.this.internalScan(m_ethernetSettings);
            final List<ScanResult<? extends Settings, ? extends ScanSettings>> l_filteredScanResults =
                    new ArrayList<ScanResult<? extends Settings, ? extends ScanSettings>>();
            // Iterate through the result list and check for a device filter. In case the filter
            // is null, we return the complete result, otherwise we need to extract the MAC
            // address and the device ident.
            for (final ScanResult<? extends Settings, ? extends ScanSettings> l_unfilteredResult : l_internalScanResults) {
                if (l_deviceFilter == null) {
                    l_filteredScanResults.add(l_unfilteredResult);
                } else {
                    if (l_unfilteredResult.isColaScanResult()) {
                        if (l_deviceFilter.accept(l_unfilteredResult.getDeviceIdent().getName(),
                                l_unfilteredResult.toColaScanResult().toColaEthernetScanResult()
                                        .getMACAddress())) {
                            l_filteredScanResults.add(l_unfilteredResult);
                        }
                    } else if (l_unfilteredResult.isCola2ScanResult()) {
                        if (l_deviceFilter.accept(l_unfilteredResult.getDeviceIdent().getName(),
                                l_unfilteredResult.toCola2ScanResult().toCola2EthernetScanResult()
                                        .getMacAddress())) {
                            l_filteredScanResults.add(l_unfilteredResult);
                        }
                    } else if (l_unfilteredResult.isHttpResult()) {
                        // HTTP results are only printed, not returned
                        System.out.println(l_unfilteredResult);
                    }
                }
            }
            return l_filteredScanResults;
        }

        /**
         * Computes how long doScan waits for this task before interrupting it. AutoIP and CoLa2
         * discovery settings get a fixed 120000; CoLa and CoLa2 settings get 60000 times IPs times
         * ports, each factor at least 1; HTTP settings get 60000 times IPs. Example: a CoLa TCP
         * setting after splitting, one IP with two ports, gets 60000*1*2 = 120000, and with no
         * ports still 60000. The two discovery checks come first so those settings get the fixed
         * budget.
         */
        public int getMaxDuration() {
            if (this.m_ethernetSettings instanceof AutoIPScanSettings) {
                // timeout heuristic: two minutes
                return 2 * 60000;
            } else if (this.m_ethernetSettings instanceof Cola2DiscoveryScanSettings) {
                // timeout heuristic: two minutes
                return 2 * 60000;
            } else if (this.m_ethernetSettings.isColaVariant()) {
                // in case of a Cola variant, we have as maximum scan time:
                // <number of ips> * <number of ports> * 60sec
                return DEFAULT_MAX_DURATION
                        * Math.max(
                                1,
                                this.m_ethernetSettings.toColaVariant().toColaEthernetVariant()
                                        .getIpAddresses().size()
                                        * Math.max(1,
                                                this.m_ethernetSettings.toColaVariant()
                                                        .toColaEthernetVariant().getPorts().size()));
            } else if (this.m_ethernetSettings.isCola2Variant()) {
                // in case of a Cola2 variant, we have as maximum scan time:
                // <number of ips> * <number of ports> * 60sec
                return DEFAULT_MAX_DURATION
                        * Math.max(
                                1,
                                this.m_ethernetSettings.toCola2Variant().toCola2TCPVariant()
                                        .getIpAddresses().size()
                                        * Math.max(1,
                                                this.m_ethernetSettings.toCola2Variant()
                                                        .toCola2TCPVariant().getPorts().size()));
            } else if (this.m_ethernetSettings.isHttpVariant()) {
                // <number of ips> * 60sec for HTTP only based settings
                return DEFAULT_MAX_DURATION
                        * Math.max(
                                1,
                                this.m_ethernetSettings.toHttpVariant().getIpAddresses().size());
            } else {
                // The task has already been submitted when this runs, so it keeps running while
                // the exception leaves colaEthernetScan and doScan.
                throw new IllegalArgumentException("ScanSetting must be either CoLa1 or CoLa2");
            }
        }
    }
}
