/*
 * Finds sensors and changes their network settings over several channels. These are UDP broadcast
 * scan telegrams on each host interface, CoLa-2 Dx telegrams over USB pipes and TCP, and hub scans
 * run through a connected CoLa-2 master device. searchSensors runs the Ethernet and USB searches
 * as parallel daemon tasks and merges their AggregatedScanResult maps, keyed by MAC address string
 * or by USB path. Each request/answer exchange registers a UDP connection with INetwork, attaches
 * a listener that matches answers by telegram ID and MAC, sends, and waits on a SafeSync for up to
 * m_answerTimeout. It then removes the listener, disconnects and unregisters. Telegram IDs come
 * from one counter per instance, and every UDP connection made by registerConnection carries
 * m_packetListener, which mirrors traffic to registered PacketConnectionListeners.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.communication.cola.Cola2DeviceInfoScanTelegram;
import de.galrivio.sopas.communication.cola.Cola2ErrorTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.DuplexMode;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramListener;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.PacketConnectionListenerSupport;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.USBScanner;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.message.Message;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.internal.communication.Cola2TCPConnection;
import de.galrivio.sopas.scl.internal.communication.ColaScanAnswerDescription;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.usb.IUSBDevice;
import de.galrivio.sopas.usb.USBDeviceFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.ScanError;
import de.galrivio.sopas.zero.api.scan.ScanMessage;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaEthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaSerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaUSBScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IHiperfaceScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.results.IIOLinkScanResult;
import de.galrivio.sopas.zero.api.scan.results.IODSeriesScanResult;
import de.galrivio.sopas.zero.api.scan.results.ISerialLinkScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.ScanListenerSupport;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.filter.ISensorFilter;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions.ColaHubScanAnswerDescription;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions.FindMeDescription;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions.IpConfigDescription;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implementation of device discovery. 
 */
@SuppressWarnings("nls")
public final class ColaDiscovery implements IColaDiscovery
{
    //name of the item node in xml data
    public static final String ITEMKEY = "Item";

    /**
     * Adapts an IHttpScanResult to IAutoIPScanResult so that devices found over HTTP can be sent
     * the same XML AutoIP telegrams (IPconfig, Beep) as native AutoIP results. Network data such
     * as MAC, host address, netmask and DHCP flags are read from the wrapped result. Every kind
     * query except isAutoIPResult answers false. Every conversion and CoLa-specific getter throws
     * UnsupportedOperationException, so callers must only use it where an AutoIP result is
     * expected.
     */
    private static final class FakeAutoIPScanResult implements IAutoIPScanResult
    {
        /**
         * Wrapped HTTP result that supplies all data this adapter returns.
         */
        private final IHttpScanResult m_delegate;

        /**
         * The wrapped result is stored as given; a null argument fails only later, at the first
         * delegated call.
         */
        FakeAutoIPScanResult(IHttpScanResult scanResult)
        {
            m_delegate = scanResult;
        }

        @Override
        public InetAddress getIPAddress()
        {
            return m_delegate.getIPAddress();
        }

        @Override
        public int getPort()
        {
            return m_delegate.getPort();
        }

        @Override
        public boolean isAutoIPResult()
        {
            // Reported as an AutoIP result so that code branching on isAutoIPResult treats it like
            // a native AutoIP answer.
            return true;
        }

        @Override
        public String getMACAddress()
        {
            // Both getMACAddress and getMacAddress return the wrapped result's getMacAddress, so
            // the two spellings always agree.
            return m_delegate.getMacAddress();
        }

        @Override
        public IAutoIPScanResult toAutoIPResult()
        {
            // Already the AutoIP view, so the adapter returns itself instead of throwing.
            return this;
        }

        @Override
        public boolean isColaSerial()
        {
            return false;
        }

        @Override
        public boolean isColaEthernet()
        {
            return false;
        }

        @Override
        public boolean isColaUSB()
        {
            return false;
        }

        @Override
        public IColaSerialScanResult toColaSerialScanResult()
        {
            // No CoLa view exists for a device found over HTTP; this and the other conversion
            // methods below throw rather than return null.
            throw new UnsupportedOperationException();
        }

        @Override
        public IColaEthernetScanResult toColaEthernetScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IColaUSBScanResult toColaUSBScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<Integer> getHubAddress()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IDeviceInfo getDeviceInfo()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ColaTCPSettings getSettings()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ColaEthernetScanSettings getScanSettings()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IDeviceIdent getDeviceIdent()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getLocationName()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getSerialNumber()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getFirmwareVersion()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IConnectionID getConnectionId()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isColaScanResult()
        {
            // Every kind query answers false, so dispatch code that checks these flags does not
            // take a CoLa, Hiperface, IO-Link or HTTP branch for this object.
            return false;
        }

        @Override
        public boolean isCola2ScanResult()
        {
            return false;
        }

        @Override
        public boolean isHiperface()
        {
            return false;
        }

        @Override
        public boolean isIOLink()
        {
            return false;
        }

        @Override
        public boolean isSerialLink()
        {
            return false;
        }

        @Override
        public boolean isODSeries()
        {
            return false;
        }

        @Override
        public boolean isTalrevia()
        {
            return false;
        }

        @Override
        public boolean isSystemScanResult()
        {
            return false;
        }

        @Override
        public boolean isHttpResult()
        {
            return false;
        }

        @Override
        public IColaScanResult<ColaTCPSettings, ColaEthernetScanSettings> toColaScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ICola2ScanResult<ColaTCPSettings, ColaEthernetScanSettings> toCola2ScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IHiperfaceScanResult toHiperfaceScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IIOLinkScanResult toIOLinkScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ISerialLinkScanResult toSerialLinkScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IODSeriesScanResult toODSeriesScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public TalreviaScanResult toTalreviaScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public IHttpScanResult toHttpScanResult()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getName()
        {
            return m_delegate.getName();
        }

        @Override
        public boolean isReachable()
        {
            // Reachability decides in sendTelegram0-based callers nothing by itself, but it is
            // passed on unchanged from the HTTP scan.
            return m_delegate.isReachable();
        }

        @Override
        public AutoIPStatus getAutoIPStatus()
        {
            return m_delegate.getAutoIPStatus();
        }

        @Override
        public String getMacAddress()
        {
            return m_delegate.getMacAddress();
        }

        @Override
        public InetAddress getNetmask()
        {
            return m_delegate.getNetmask();
        }

        @Override
        public InetAddress getGateway()
        {
            return m_delegate.getGateway();
        }

        @Override
        public boolean hasDHCPClient()
        {
            return m_delegate.hasDHCPClient();
        }

        @Override
        public boolean isDHCPClientEnabled()
        {
            return m_delegate.isDHCPClientEnabled();
        }

        @Override
        public InetAddress getHostAddress()
        {
            // Host interface address recorded on the HTTP result; sendTelegram0 binds to it when
            // its bindToInterface argument is true.
            return m_delegate.getHostAddress();
        }

        @Override
        public int getConfigDuration()
        {
            // Duration value comes from the HTTP scan; the IPconfig answer parsed in
            // sendAutoIPConfigTelegram carries its own duration.
            return m_delegate.getConfigDuration();
        }

        @Override
        public boolean isBeepSupported()
        {
            return m_delegate.isBeepSupported();
        }

        @Override
        public boolean isIPAdressChangeable()
        {
            return m_delegate.isIPAdressChangeable();
        }

		@Override
		public boolean isSystem() {
			// Not a system result; getSystemIdent below throws accordingly.
			return false;
		}

		@Override
		public IDeviceIdent getSystemIdent() {

            throw new UnsupportedOperationException();
		}
    }

	/* 
	 * Interface number 0xFFFF: all interfaces are scanned in a remote scan.
	 */
	public final static Integer REMOTESCAN_ALLINTERFACES = 0xFFFF;
	
    /**
     * Attribute names of each Item element: encodeXMLData writes them and parseProperties reads
     * them back, so both sides must use the same pair.
     */
    private static final String XMLPROP_KEY = "key";
    private static final String XMLPROP_VALUE = "value";

    //"FindMe" blinking duration
    private static final int FIND_ME_DEFAULT_DURATION = 1000;
    /**
     * Step of the wait loops in the progress-reporting Ethernet search; cancellation is noticed at
     * most one tick late.
     */
    private static final long SLEEP_TICK = 500;
    /**
     * Wait between writing the Dx telegram to a USB device and reading its answer; also used as
     * CONNECT_TIMEOUT of COLA2_TCP_CONNECTINFO.
     */
    private static final int USB_DX_TIMEOUT = 500;
    /**
     * Fallback wait for Dx answers in getDeviceInfoTCP when the caller passes a timeout of zero or
     * less.
     */
    private static final int TCP_DX_TIMEOUT = 2000;
    /**
     * Timeout in milliseconds handed to performHScan for hub scans through a master device.
     */
    private static final int REMOTE_SCAN_TIMEOUT_IN_MS = 3000;

    /**
     * Shared generator for the starting telegram ID of each instance, so separate instances start
     * their ID sequences at unrelated points.
     */
    private static final Random RANDOM = new Random();

    private static final Logger LOG = Logger.getLogger(ColaDiscovery.class.getName());

    //the fixed "UDP_LOCALPORT" is replaced by m_localport in registerConnection
    private static final ConnectInfo CONNECT_INFO;
    private static final ConnectInfo COLA2_TCP_CONNECTINFO;
    static
    {
        HashMap<String, String> l_tmp = new HashMap<String, String>();
        l_tmp.put("COMMSERVER_VARIANT", "UDP");
        l_tmp.put("UDP_MODE", "Broadcast");
        l_tmp.put("IP_ADDRESS", "255.255.255.255");
        // Destination port of scan telegrams; the local port starts with the same number but
        // registerConnection replaces it with m_localport or 0.
        l_tmp.put("UDP_PEERPORT", "30718");
        l_tmp.put("UDP_LOCALPORT", "30718");
        l_tmp.put("IP_HOST_ADDRESS", "0.0.0.0");

        CONNECT_INFO = new ConnectInfo(l_tmp);

        HashMap<String, String> l_tmp2 = new HashMap<String, String>();
        l_tmp2.put("COLA_PROTOCOL", CoLaProtocol.COLA_2.getName());
        l_tmp2.put("DUPLEX_MODE", DuplexMode.FULL.getName());
        l_tmp2.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
        l_tmp2.put("BYTE_ORDER", ByteOrder.BIG_ENDIAN.name());
        l_tmp2.put("COMMSERVER_VARIANT", "TCP");
        l_tmp2.put("CONNECT_TIMEOUT", Integer.toString(USB_DX_TIMEOUT));

        COLA2_TCP_CONNECTINFO = new ConnectInfo(l_tmp2);
    }

    /**
     * Source of host interface addresses and the registry through which every scan connection is
     * created; also handed to created results and to ConfigurationValidator.
     */
    private final INetwork m_network;
    /**
     * Milliseconds to wait for answers: once per request exchange, twice for MACs with the
     * isDiv03Address prefix, and as the length of each Ethernet search wait phase.
     */
    private final long m_answerTimeout;
    /**
     * Last telegram ID handed out; calculateNextTeleID adds 16 per call, so IDs from one instance
     * differ by multiples of 16 and wrap around on int overflow.
     */
    private int m_currentTeleID;
    /**
     * Master devices already used for a hub scan; the single-level remote scan adds to it, and the
     * deepness-based variant skips any device already contained.
     */
    private List<IColaDiscoveryResult> m_alreadyScannedDevices;
    /**
     * Enable flags read by searchSensors to decide which searches are submitted.
     */
    private boolean m_usbScan;
    private boolean m_useEthernet;
    
    /**
     * Local UDP port kept as a string because it is written into a ConnectInfo; registerConnection
     * falls back to port 0 when this port cannot be bound.
     */
    private String m_localport = "30718";

    /**
     * Optional scan listener set by setScanListener; only getDeviceInfoTCP reads it, to report
     * socket timeouts, and it stays null until set.
     */
    private ScanListenerSupport m_listener;

    /**
     * Fan-out point for packet traffic: PacketListener forwards each sent and received packet
     * here, and add/removePacketConnectionListener manage its subscribers.
     */
    private final PacketConnectionListenerSupport m_packetConnectionListenerSupport =
    new PacketConnectionListenerSupport();

    /**
     * Single listener instance attached to each packet connection in registerConnection and
     * detached in unregisterConnection; removal works because the same instance is passed both
     * times.
     */
    private final PacketListener m_packetListener = new PacketListener();

    /**
     * ColaDiscovery scans for CoLa and AutoIP devices
     * <br>
     * Default values are:
     * <ul>
     *  <li> local port -> 30718
     *  <li> USB-CoLa-2 scan -> disabled
     *  <li> Ethernet scan -> enabled
     * </ul> 
     */
    public ColaDiscovery()
    {
        // Delegates with the default answer timeout, a random starting telegram ID, USB off and
        // Ethernet on. The delegate does not create m_alreadyScannedDevices, so each public
        // constructor creates it afterwards.
        this(new Network(), IScanConstants.DEFAULT_ANSWERTIMEOUT, RANDOM.nextInt(), false, true);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }
    
    /**
     * Use this contructor if CoLa-2 USB scan or Ethernet scan should be disabled or enabled.
     *
     * @param useCoLa2USBScan USB scan is enabled or disabled
     * @param useEthernetScan Ethernet scan is enabled or disabled
     */
    public ColaDiscovery(boolean useCoLa2USBScan, boolean useEthernetScan)
    {
        this(new Network(), IScanConstants.DEFAULT_ANSWERTIMEOUT, RANDOM.nextInt(), useCoLa2USBScan, useEthernetScan);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }
 
    /**
     * Use this contructor if CoLa-2 USB scan or Ethernet scan should be disabled or enabled.
     *
     * @param useCoLa2USBScan USB scan is enabled or disabled
     * @param useEthenetScan Ethernet scan is enabled or disabled
     * @param localport local UDP port
     */
    public ColaDiscovery(boolean useCoLa2USBScan, boolean useEthenetScan, int localport)
    {
        this(new Network(), IScanConstants.DEFAULT_ANSWERTIMEOUT, RANDOM.nextInt(), useCoLa2USBScan, useEthenetScan);
        // Overrides the default local port after delegation; the value takes effect whenever
        // registerConnection creates a scan connection.
        m_localport = String.valueOf(localport);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }
    
        
    /**
     * Use this contructor if CoLa-2 USB scan or Ethernet scan should be disabled or enabled.
     *
     * @param scanTimeout scan timeout in ms
     * @param useCoLa2USBScan USB scan is enabled or disabled
     * @param useEthenetScan Ethernet scan is enabled or disabled
     * @param localport local UDP port
     */
    public ColaDiscovery(int scanTimeout, boolean useCoLa2USBScan, boolean useEthenetScan, int localport)
    {
        // scanTimeout becomes m_answerTimeout, the per-phase wait in milliseconds used by searches
        // and request exchanges.
        this(new Network(), scanTimeout, RANDOM.nextInt(), useCoLa2USBScan, useEthenetScan);
        m_localport = String.valueOf(localport);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }  
    
    /**
     * Use this contructor if CoLa-2 USB scan or Ethernet scan should be disabled or enabled.
     *
     * @param scanTimeout scan timeout in ms
     * @param usbScan USB scan is enabled or disabled
     * @param ethernetScan Ethernet scan is enabled or disabled
     */
    public ColaDiscovery(int scanTimeout, boolean usbScan, boolean ethernetScan)
    {
        this(new Network(), scanTimeout, RANDOM.nextInt(), usbScan, ethernetScan);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }

    public ColaDiscovery(int scanTimeout)
    {
        this(new Network(), scanTimeout, RANDOM.nextInt(), false, true);
        m_alreadyScannedDevices = new ArrayList<IColaDiscoveryResult>();
    }

    /**
     * Core constructor behind all public ones, taking the network and the starting telegram ID as
     * parameters. It leaves m_alreadyScannedDevices and the local port override to the public
     * constructors.
     */
    ColaDiscovery(INetwork network, long answerTimeout, int initialTeleID, boolean usbScan, boolean useEthernet)
    {
        m_network = network;
        m_answerTimeout = answerTimeout;
        m_currentTeleID = initialTeleID;
        m_usbScan = usbScan;
        m_useEthernet = useEthernet;
    }

    /**
     * Runs the enabled searches concurrently on daemon threads and blocks until each finishes. The
     * USB result contributes only CoLa results keyed by device path; the Ethernet result
     * contributes AutoIP and CoLa results keyed by MAC. A failure or interruption in one search is
     * logged at FINE and leaves only that search's results out. An empty result therefore does not
     * tell "nothing found" apart from "search failed".
     */
    @Override
    public AggregatedScanResult searchSensors(final ISensorFilter filter, final ScanListenerSupport listeners,
    		final ScanManager.ScanType type)
    {

        Future<AggregatedScanResult> l_usbFuture = null;
        Future<AggregatedScanResult> l_ethernetFuture = null; 
        
        if(m_useEthernet)
        {
        	Callable<AggregatedScanResult> l_ethernetCallable = new Callable<AggregatedScanResult>()
        			{
        		@Override
        		public AggregatedScanResult call() throws Exception
        		{
        			return searchSensorsEthernet(filter, listeners, type);

        		}
        	};

        	l_ethernetFuture = GlobalExecutor.submitAsDaemon(l_ethernetCallable);
        }
        if(m_usbScan)
        {
            Callable<AggregatedScanResult> l_usbCallable = new Callable<AggregatedScanResult>()
            {
                @Override
                public AggregatedScanResult call() throws Exception
                {
                    if (m_usbScan)
                    {
                        return searchSensorsUSB(filter, listeners);
                    }
                    else
                    {
                        return new AggregatedScanResult();
                    }
                }
            };

            l_usbFuture = GlobalExecutor.submitAsDaemon(l_usbCallable);

        }

        AggregatedScanResult l_result = new AggregatedScanResult();

        try
        {
            // get() blocks until the USB task ends; both tasks already run in parallel, so the
            // total wait is about the longer of the two searches.
            if (null != l_usbFuture)
            {
                l_result.addAllColaScanResults(l_usbFuture.get().getColaScanResults());
            }
        }
        catch (InterruptedException | ExecutionException e1)
        {
            LOG.log(Level.FINE, "USB scan failed during searchSensors", e1);
        }
        try
        {
            if (null != l_ethernetFuture)
            {
                AggregatedScanResult l_searchSensorsEthernet;
                l_searchSensorsEthernet = l_ethernetFuture.get();
                // Only the Ethernet search yields AutoIP results; the USB search fills just the
                // CoLa map.
                l_result.addAllAutoIPResults(l_searchSensorsEthernet.getAutoIPResults());
                l_result.addAllColaScanResults(l_searchSensorsEthernet.getColaScanResults());
            }
        }
        catch (InterruptedException | ExecutionException e1)
        {
            LOG.log(Level.FINE, "Ethernet scan failed during searchSensors", e1);
        }

        return l_result;
    }

    /**
     * The deepness-based remote scan is not offered through this public entry; it always throws.
     */
    public AggregatedScanResult searchSensorsRemote(ISensorFilter filter, ColaDiscoveryResult masterDevice, int interfaceNumber, int deepness)
    {
        throw new UnsupportedOperationException("Remote scan with deepness is not supported in the moment");
    }

    /**
     * Recursive hub scan down to deepness levels below masterDevice. A device already in
     * m_alreadyScannedDevices is skipped, so a hub reachable along two routes is scanned once. At
     * deepness 1 only the direct hub results are merged; otherwise each found device is added to
     * result and scanned again with deepness reduced by one. Example: deepness 2 scans the master,
     * then each child with deepness 1, which merges the children's direct results.
     */
    private void searchSensorsRemoteInternal(ISensorFilter filter, ColaDiscoveryResult masterDevice,
            int interfaceNumber, int deepness, AggregatedScanResult result, List<RemotePath> path)
    {
        // Precondition: deepness must be at least 1; zero or less fails the assertion.
        Assert.evalAssertion(deepness >= 1);
        if (m_alreadyScannedDevices.contains(masterDevice))
        {
            LOG.info("Already scanned sensor: " + masterDevice + ", not doing that again.");
            return;
        }
        m_alreadyScannedDevices.add(masterDevice);

        if (deepness == 1)
        {
            result.addAllColaScanResults(searchSensorsRemoteInternal(filter, masterDevice, interfaceNumber, path)
                    .getColaScanResults());
            return;
        }
        // Direct hub scan of this level; its results become the children to descend into.
        AggregatedScanResult l_searchSensorsRemote = searchSensorsRemote(filter, masterDevice, interfaceNumber);
        deepness--;
        Map<String, IColaDiscoveryResult> l_colaScanResults = l_searchSensorsRemote.getColaScanResults();
        for (IColaDiscoveryResult l_result : l_colaScanResults.values())
        {
            // Every child is expected to be a hub result, which is the only kind the single-level
            // remote scan builds.
            Assert.evalAssertion(l_result instanceof EthernetHubColaDiscoveryResult);
            EthernetHubColaDiscoveryResult l_remoteResult = (EthernetHubColaDiscoveryResult) l_result;
            result.addColaScanResult(l_remoteResult.getMacAddress().toString(), l_remoteResult);
            if (deepness > 0)
            {
                // Appends the child's path to the shared list before descending into that child.
                path.addAll(l_remoteResult.getPathToDevice());
                searchSensorsRemoteInternal(filter, l_remoteResult, interfaceNumber, deepness, result, path);
            }
        }
    }
    
    /**
     * Public single-level hub scan; it starts with an empty path, so each result's path begins at
     * masterDevice.
     */
    @Override
    public AggregatedScanResult searchSensorsRemote(ISensorFilter filter, IColaDiscoveryResult masterDevice, int interfaceNumber)
    {
        return searchSensorsRemoteInternal(filter, masterDevice, interfaceNumber, new ArrayList<RemotePath>());
    }
    
    /**
     * Hub scan through an already connected CoLa-2 device owned by the caller, whose connection is
     * left open. Each answer buffer becomes a hub result with its own path list and is stored
     * under its MAC string. Returns null when the device connection fails; a device of another
     * type throws UnsupportedOperationException to the caller.
     */
    @Override
    public AggregatedScanResult searchSensorsRemote(ISensorFilter filter, IDADevice masterDevice, int interfaceNumber)
    {
        // Always empty here, so each copied path starts empty and holds only the RemotePath added
        // by createColaHubScanSensorFromDevice.
        ArrayList<RemotePath> l_list = new ArrayList<>();
        AggregatedScanResult l_ret = new AggregatedScanResult();
        try
        {
            if (!(masterDevice instanceof Cola2DeviceImpl))
            {
                throw new UnsupportedOperationException("Only possible with CoLa-2 device.");
            }
            Cola2DeviceImpl l_device = (Cola2DeviceImpl) masterDevice;
            List<ByteBuffer> l_performHScan = l_device.performHScan(interfaceNumber, REMOTE_SCAN_TIMEOUT_IN_MS);
            
            for (ByteBuffer l_byteBuffer : l_performHScan)
            {
            	List<RemotePath> l_path = new ArrayList<>();
            	l_path.addAll(l_list);
            	EthernetColaDiscoveryResult l_createColaHubScanSensor = createColaHubScanSensorFromDevice(l_byteBuffer,
        				l_device, l_path);
            	l_ret.addColaScanResult(l_createColaHubScanSensor.toEthernetScanResult().getMacAddress().toString(), l_createColaHubScanSensor);
            }
            return l_ret;
        }
        catch (DAConnectionException l_e)
        {
            LOG.severe(l_e.getMessage());
            return null;
        }
    }
    
    /**
     * Opens a new CoLa-2 connection to the device behind a scan result and returns its root
     * device, or null when connecting throws IOException. Ethernet results use TCP port 2122 at
     * the result's IP address; USB results use the USB path and pipe settings stored on the
     * result. Both take the byte order from the result. The connection is left open, and callers
     * disconnect it through getConnection() when done.
     */
    private Cola2DeviceImpl getMasterDeviceForScan(IColaDiscoveryResult masterDeviceResult)
    {
        Cola2Settings l_settings = null;
        if (masterDeviceResult.isEthernet())
        {
        	InetAddress l_ipAddress = masterDeviceResult.toEthernetScanResult().getIPAddress();
            l_settings = (Cola2Settings) new Cola2TCPSettings.Builder(l_ipAddress, 2122).clientID("SclRemoteScan")
                    .timeout(20)
                    .connectTimeout(5000)
                    .byteOrder(masterDeviceResult.getEndianess())
                    .build();
        }
        else if (masterDeviceResult.isUSB())
        {
	        l_settings = (Cola2Settings) new Cola2USBSettings.Builder()
				.byteOrder(masterDeviceResult.getEndianess())
			 	.clientID("SclRemoteScanUSB")
				.connectTimeout(5000)
				.usbDevicePath(masterDeviceResult.toUSBScanResult().getUSBPath())
				.usbInputPipeShortPacketTerminate(masterDeviceResult.toUSBScanResult().isInputPipeShortPacketTerminateEnabled())
				.usbOutputPipeShortPacketTerminate(masterDeviceResult.toUSBScanResult().isOutputPipeShortPacketTerminateEnabled())
				.usbInputPipeTransferTimeout(masterDeviceResult.toUSBScanResult().getInputPipeTransferTimeout())
				.usbOutputPipeTransferTimeout(masterDeviceResult.toUSBScanResult().getOutputPipeTransferTimeout())
				.build();
        }
        // The description provider answers every request with StandardBlockDescription, so each
        // connected device is described by the standard block description whatever its device info
        // says.
        IConnection l_connection = new ConnectionFactory(new DescriptionProvider()
        {

            @Override
            public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException
            {
                return StandardBlockDescription.getInstance();
            }

        }).createConnection(l_settings);
        try
        {
            l_connection.connect();
            IDADevice l_rootDevice = l_connection.getRootDevice();
            // Hub, Dx and remote commands are called on Cola2DeviceImpl, so any other root device
            // is rejected.
            if (!(l_rootDevice instanceof Cola2DeviceImpl))
            {
                throw new UnsupportedOperationException("Only possible with CoLa-2 device.");
            }
            return (Cola2DeviceImpl) l_rootDevice;
        }
        catch (IOException l_e)
        {
            LOG.info(l_e.getMessage());
            return null;
        }
    }

    /**
     * Single-level hub scan: connect to the master, run performHScan on interfaceNumber for up to
     * REMOTE_SCAN_TIMEOUT_IN_MS, disconnect, then build one hub result per answer buffer from a
     * fresh copy of the incoming path list. Results are keyed by MAC string. Returns null when the
     * master cannot be reached or the scan throws.
     */
    private AggregatedScanResult searchSensorsRemoteInternal(ISensorFilter filter, IColaDiscoveryResult masterDevice,
            int interfaceNumber, List<RemotePath> list)
    {
        AggregatedScanResult l_ret = new AggregatedScanResult();
        try
        {
            Cola2DeviceImpl l_masterDevice = getMasterDeviceForScan(masterDevice);
            if(l_masterDevice != null){
            	// Recording the master here lets the deepness-based scan skip it later.
            	m_alreadyScannedDevices.add(masterDevice);
            	List<ByteBuffer> l_performHScan = l_masterDevice.performHScan(interfaceNumber, REMOTE_SCAN_TIMEOUT_IN_MS);
	            // Disconnects before parsing; the answer buffers are already in memory, and the
	            // created results keep the master result, not this connection.
	            l_masterDevice.getConnection().disconnect();
	
	            for (ByteBuffer l_byteBuffer : l_performHScan)
	            {
	            	List<RemotePath> l_path = new ArrayList<>();
	            	// Each result gets its own copy so that the RemotePath appended by
	            	// createColaHubScanSensor does not show up in its siblings' paths.
	            	l_path.addAll(list);
	            	EthernetHubColaDiscoveryResult l_createColaHubScanSensor = createColaHubScanSensor(l_byteBuffer,
	    					masterDevice, l_path);
	            	l_ret.addColaScanResult(l_createColaHubScanSensor.toEthernetScanResult().getMacAddress().toString(),l_createColaHubScanSensor);
	            }
	            return l_ret;
            }
        }
        catch (DAConnectionException l_e)
        {
            LOG.severe(l_e.getMessage());
        }
        catch (IOException l_e)
        {
            LOG.severe(l_e.getMessage());
        }
        return null;
    }

    /**
     * Asks the device behind result for the device info of one of its interfaces through a Dx scan
     * with a 3000 ms timeout. Ethernet results yield an Ethernet CoLa result stored under the
     * caller's MAC string; other results yield a USB result stored under the USB path. Throws
     * DAException when no connection can be opened; an opened connection is closed in the finally
     * block.
     */
    public AggregatedScanResult getDeviceInfoTCP(IColaDiscoveryResult result, int interfaceID) throws DAException 
    {
            Cola2DeviceImpl l_masterDevice = null;
            AggregatedScanResult l_ret = new AggregatedScanResult();
            
    	    try{
                l_masterDevice = getMasterDeviceForScan(result);
                if (null == l_masterDevice)
                {
                    throw new DAException("Cannot connect to device....Are you in the same Network?", (Exception) null);
                }
        	    ByteBuffer l_performDXScan = l_masterDevice.performDXScan(interfaceID, 3000);
        	    
        	    if(result.isEthernet()){
        	    
        	    // isBroadcast is false, so createColaScanSensorFromEthernet builds the result with
        	    // true as its third constructor argument.
        	    ColaDiscoveryResult l_createColaScanSensorFromEthernet = createColaScanSensorFromEthernet(l_performDXScan, false);
		        	if (l_createColaScanSensorFromEthernet != null)
		            {
		                l_ret.addColaScanResult(
		                        result.toEthernetScanResult().getMacAddress().getString(), l_createColaScanSensorFromEthernet);
		            }
		            else
		            {
		                LOG.severe("Could not create sensor from scan!"); 
		            }
        	    }else{
                	IColaDiscoveryResult l_createColaScanSensorFromUSB = createColaScanSensorFromUSB(l_performDXScan, result.toUSBScanResult().getUSBPath());
                    l_ret.addColaScanResult(result.toUSBScanResult().getUSBPath(), l_createColaScanSensorFromUSB);
        	    }
	        }
	        finally
	        {
	            // Disconnect runs whether or not the scan or parsing threw; disconnect failures
	            // are only printed so they do not replace an earlier exception.
	            if ( null != l_masterDevice && null != l_masterDevice.getConnection())
	            {
	                try
	                {
	                    l_masterDevice.getConnection().disconnect();
	                }
	                catch (IOException l_e)
	                {
	                    l_e.printStackTrace();
	                }
	            }
        }
	return l_ret;       
    }

    // sends a Dx request over the CoLa-2 TCP connection and collects the answers received until the timeout
    public AggregatedScanResult getDeviceInfoTCP(ICola2Connection cola2Connection, final InetAddress con, int port, boolean useSSL, long timeout)
    {
        LOG.log(Level.FINE, "Entering getDeviceInfoTCP()");
        // Filled by the telegram listener while this method sleeps; the returned map holds what
        // arrived before the sleep ended.
        final AggregatedScanResult l_results = new AggregatedScanResult();

            try
            {                    
                LOG.finest("Opened socket " + con + " for Dx scan.");
            	Cola2DeviceInfoScanTelegram l_discoveryTelegram = null;
                // Dx request with zero header fields and fixed id values; the USB search in
                // searchSensorsUSB builds its Dx request with the same constants.
                l_discoveryTelegram = new Cola2DeviceInfoScanTelegram((short) 0, (short) 0 , null,0,1337,Command.DX);
                // The cast requires a Cola2TCPConnection; any other implementation throws
                // ClassCastException, which is not caught here.
                Cola2TCPConnection l_con = (Cola2TCPConnection) cola2Connection;
                l_con.getMasterConnection().addTelegramListener(new ITelegramListener(){

                	@Override
                	public void onReceive(Telegram telegram)
                	{
                		// Error telegrams are only logged and add nothing to the result.
                		if (telegram instanceof Cola2ErrorTelegram)
                		{
                			LOG.severe("Got an CoLa-2 Error: " + ((Cola2ErrorTelegram)telegram).toString());
                		}
                		else if(telegram instanceof Cola2DeviceInfoScanTelegram)
                		{
                			InetAddress l_localAddress = ((Cola2DeviceInfoScanTelegram) telegram).getHost();
                    		Cola2DeviceInfoScanTelegram l_cola2DeviceInfoScanTelegram = (Cola2DeviceInfoScanTelegram)telegram;
                    		EthernetColaDiscoveryResult l_createColaScanSensor = createColaScanSensorFromEthernet(l_cola2DeviceInfoScanTelegram.m_data, false);
                    		if (l_createColaScanSensor != null)
                            {
                    			// An IPv4 sender address is recorded as host address with weight
                    			// 10, the same weight the UDP search gives answers to its own
                    			// telegram ID.
                    			if(l_localAddress instanceof Inet4Address)
                    			{
                    				l_createColaScanSensor.reportHostAddressAssignment(l_localAddress, 10);
                    			}
                                l_results.addColaScanResult(l_createColaScanSensor.toEthernetScanResult().getMacAddress().getString(), l_createColaScanSensor);
                            }
                            else
                            {
                                LOG.severe("Could not create sensor from scan answer!");
                            }
                		}
                	}

                });

                l_con.getMasterConnection().sendTelegram(l_discoveryTelegram);
                LOG.finest("Written Dx command to device " + con);
                try
                {
                    // Answers are collected asynchronously; the sleep bounds how long this method
                    // waits for them. A timeout of 0 or less means TCP_DX_TIMEOUT, 2000 ms.
                    if (timeout > 0)
                    {
                    	Thread.sleep(timeout);
                    }
                    else
                    {
                    	Thread.sleep(TCP_DX_TIMEOUT);
                    }
                }
                catch (InterruptedException e)
                {
                    LOG.warning("Interrupted exception in Dx scan with device: " + con + " /" + e.getMessage());
                }
            }
            catch (IOException l_e)
            {
                // Only socket timeouts are reported to the scan listener, and only after
                // setScanListener was called; other IOExceptions are only logged.
                if(m_listener != null && l_e instanceof SocketTimeoutException){
                    m_listener.fireError(new Message(ScanError.ERROR_WHILE_WRITING_TO_SOCKET, con.toString()));
                }
                LOG.warning("IOException! Is the device " + con + " already in use?");
            }

        LOG.log(Level.FINE, "Leaving getDeviceInfoTCP()");
        return l_results;
    }
    
    /**
     * Probes each USB device path in turn with a CoLa-2 Dx request: open, write the framed
     * telegram, wait USB_DX_TIMEOUT, then read whatever is available in one call. The answer is
     * stripped of framing, deserialized as a Cola2DeviceInfoScanTelegram and turned into a USB
     * result keyed by the device path. An IOException on one device is logged and the loop moves
     * on to the next.
     */
    private AggregatedScanResult searchSensorsUSB(ISensorFilter filter, ScanListenerSupport listeners)
    {
        LOG.log(Level.FINE, "Entering searchSensorsUSB()");
        AggregatedScanResult l_results = new AggregatedScanResult();

        for (String l_usbDevicePath : USBScanner.getUSBDevicePaths())
        {
            IUSBDevice l_usbDevice = USBDeviceFactory.INSTANCE.createUSBDevice();
            try
            {
                // A device that cannot be opened is skipped; continue still runs the finally
                // block, so the device object is closed.
                boolean l_open = l_usbDevice.open(l_usbDevicePath, true);
                if (!l_open)
                {
                    LOG.warning("Cannot open device: " + l_usbDevicePath);
                    continue;
                }

                LOG.finest("Opened USB device " + l_usbDevicePath + " for Dx scan.");

                Cola2DeviceInfoScanTelegram l_discoveryTelegram;
                l_discoveryTelegram = new Cola2DeviceInfoScanTelegram((short) 0, (short) 0 , null,0,1337,Command.DX);
                ByteBuffer l_serializedDiscoveryCommand =
                    CoLaUtil.serializeCoLa2Telegram(l_discoveryTelegram, ByteOrder.BIG_ENDIAN);

                // CoLa-2 framing is added after serialization, and it is removed again from the
                // answer before deserializing, so the two steps mirror each other.
                CoLaUtil.addCoLa2Framing(l_serializedDiscoveryCommand);
                byte[] l_dst = new byte[l_serializedDiscoveryCommand.getSize()];
                l_serializedDiscoveryCommand.copyInto(l_dst, 0, 0, l_serializedDiscoveryCommand.getSize());
                l_usbDevice.getOutputStream().write(l_dst);
                LOG.finest("Written Dx command to device " + l_usbDevicePath);
                try
                {
                    Thread.sleep(USB_DX_TIMEOUT);
                }
                catch (InterruptedException e)
                {
                    LOG.warning(
                            "Interrupted exception in Dx scan with device: " + l_usbDevicePath + " /" + e.getMessage());
                }
                InputStream l_inputStream = l_usbDevice.getInputStream();
                // available() after the fixed wait decides: an answer that arrives later than 500
                // ms, or only in part, is not waited for.
                int l_available = l_inputStream.available();
                // No bytes means no answer; the device is skipped with a warning and still closed
                // by finally.
                if (l_available == 0)
                {
                    LOG.warning(
                            "No reponse to Dx received. Is the device " + l_usbDevicePath + " Dx-capable?");
                    continue;
                }
                byte[] l_bs = new byte[l_available];
                int l_read = l_inputStream.read(l_bs);
                l_inputStream.close();
                LOG.finest("Read " + l_read + " bytes from device " + l_usbDevicePath);
                ByteBuffer l_scanResponse = (new ByteBuffer()).append(l_bs);
                // cleanUpCola2Buffer runs before removeCoLa2Framing, so framing is removed from
                // the cleaned buffer, not from the raw bytes.
                ByteBuffer l_cleanedUpCola2Buffer = CoLaUtil.cleanUpCola2Buffer(l_scanResponse);
                CoLaUtil.removeCoLa2Framing(l_cleanedUpCola2Buffer);
                // The cast expects a device info scan answer; any other telegram type throws
                // ClassCastException, which the IOException catch does not handle, so it leaves
                // this method after finally closes the device.
                Cola2DeviceInfoScanTelegram l_deserializedCoLa2Telegram = (Cola2DeviceInfoScanTelegram) CoLaUtil.
                    deserializeCoLa2Telegram(l_cleanedUpCola2Buffer, null, ByteOrder.
                    BIG_ENDIAN, null);

                IColaDiscoveryResult l_createColaScanSensor = createColaScanSensorFromUSB(l_deserializedCoLa2Telegram.
                    m_data, l_usbDevicePath);

                l_results.addColaScanResult(l_usbDevicePath, l_createColaScanSensor);
            }
            catch (IOException l_e)
            {
                LOG.warning("IOException! Is the device " + l_usbDevicePath + " already in use?");
            }
            // all other exceptions will be forwarded to user (if so)
            finally
            {
                try
                {
                    l_usbDevice.close();
                }
                catch (IOException l_e)
                {
                    LOG.warning("IOException during closing the device " + l_usbDevicePath + ".");
                }
            }
        }
        LOG.log(Level.FINE, "Leaving searchSensorsUSB()");
        return l_results;
    }

    /**
     * Ethernet search without progress events or cancellation: one connection and listener per
     * host interface, a CMD_NETSCAN broadcast on each, and one wait of m_answerTimeout. A second
     * wait follows when additionalTimeoutRequired asks for it. Connections and listeners are kept
     * under their InterfaceAddress for cleanup in finally.
     */
    private AggregatedScanResult searchSensorsEthernet(final ISensorFilter filter, String[] addresses, int[] ports,
            ScanManager.ScanType type)
    {
        final AggregatedScanResult l_results = new AggregatedScanResult();
        LOG.log(Level.FINE, "Entering searchSensorsEthernetWithIP()");

        final HashMap<InterfaceAddress, IColaScanConnection> l_connections =
            new HashMap<InterfaceAddress, IColaScanConnection>();

        final HashMap<InterfaceAddress, IColaScanListener> l_listeners =
            new HashMap<InterfaceAddress, IColaScanListener>();
        try
        {
            for (InterfaceAddress l_interfaceAddress : m_network.getHostAddresses())
            {
                final InetAddress l_hostAddress = l_interfaceAddress.getAddress();
                IColaScanConnection l_connection = registerConnection(l_interfaceAddress);
                l_connections.put(l_interfaceAddress, l_connection);
                l_connection.connect();

                // Each interface gets its own telegram ID; answers carrying it get weight 10 in
                // reportHostAddressAssignment, and answers with any other ID get weight 1.
                final int l_teleId = calculateNextTeleID();

                // Listener for this interface; it captures l_teleId and l_hostAddress, and runs
                // whenever the connection delivers a scan telegram.
                IColaScanListener l_listener = new IColaScanListener()
                {
                    @Override
                    public void onReceive(ColaScanEthernetTelegram telegram)
                    {
                        LOG.log(Level.FINE, "Reveiving ({0}) [L{1}]", new Object[] {telegram, l_hostAddress});

                        byte l_command = telegram.getCommand();
                        // Only AutoIP and CoLa scan replies are handled; any other command
                        // reaching the socket is dropped.
                        if (l_command != IScanConstants.RPL_NETSCAN_AUTOIP && l_command != IScanConstants.RPL_NETSCAN_COLASCAN)
                        {
                            return;
                        }

                        Host l_autoIPSensor = null;
                        ColaDiscoveryResult l_colaScanSensor = null;

                        if (IScanConstants.RPL_NETSCAN_AUTOIP == l_command)
                        {
                            l_autoIPSensor = createAutoIPSensor(telegram);
                            if (l_autoIPSensor == null)
                            {
                                LOG.log(Level.WARNING, "Create of AutoIP object failed. ({0}) [L{1}]",
                                    new Object[] {telegram, l_hostAddress});
                                return;
                            }

                            if (l_teleId == telegram.getTeleID())
                            {
                                LOG.log(Level.FINEST, "(A) Report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                // Precondition: the interface address is IPv4, as the cast
                                // requires.
                                l_autoIPSensor.reportHostAddressAssignment((Inet4Address)l_hostAddress, 10);
                            }
                            else
                            {
                                LOG.log(Level.FINEST, "(B) Report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                l_autoIPSensor.reportHostAddressAssignment((Inet4Address)l_hostAddress, 1);
                            }

                            if (!filter.accept(l_autoIPSensor))
                            {
                                LOG.log(Level.FINEST, "Filter doesn't accept AutoIP sensor {0} [L{1}]", new Object[] {l_autoIPSensor, l_hostAddress});
                                return;
                            }

                            // Listeners of different interfaces can answer for the same device, so
                            // check and put run under the results lock. An existing entry for the
                            // MAC is replaced only when the new answer is reachable and the stored
                            // one is not. Example: unreachable via interface A, then reachable via
                            // B, keeps B.
                            synchronized (l_results)
                            {
                                if (!l_results.getAutoIPResults().containsKey(telegram.getMacAddress()) ||
                                        ((l_autoIPSensor.isReachable()) && (!l_results.getAutoIPResults().get(telegram.getMacAddress()).isReachable())))
                                {
                                    LOG.log(Level.FINEST, "Put AutoIP sensor to results: {0} / {1} [L{2}]", new Object[] {telegram.getMacAddress(), l_autoIPSensor, l_hostAddress});
                                    l_results.getAutoIPResults().put(telegram.getMacAddress(), l_autoIPSensor);
                                }
                                else
                                {
                                    LOG.log(Level.FINEST, "Won't report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                }
                            }

                            // AutoIP handling ends here; the code below handles
                            // RPL_NETSCAN_COLASCAN only.
                            return;
                        }

                        l_colaScanSensor = createColaScanSensorFromEthernet(telegram.getData(), telegram.isBroadcast());
                        if (l_colaScanSensor == null)
                        {
                            LOG.log(Level.WARNING, "Create of ColaScanSensor object failed. ({0}) [L{1}]",
                                new Object[] {telegram, l_hostAddress});
                            return;
                        }
                        // A CoLa answer that does not yield an Ethernet result cannot be given a
                        // host address and is dropped.
                        if (l_colaScanSensor.isEthernet())
                        {
                            if (l_teleId == telegram.getTeleID())
                            {
                                LOG.log(Level.FINEST, "(A) Report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                                l_colaScanSensor.toEthernetScanResult().reportHostAddressAssignment(l_hostAddress, 10);
                            }
                            else
                            {
                                LOG.log(Level.FINEST, "(B) Report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                                l_colaScanSensor.toEthernetScanResult().reportHostAddressAssignment(l_hostAddress, 1);
                            }
                        }
                        else
                        {
                            LOG.log(Level.WARNING,
                                "Create of ColaScanSensor object failed. Is this not an ethernet sensor? ({0}) [L{1}]",
                                new Object[] {telegram, l_hostAddress});
                            return;
                        }

                        if (!filter.accept(l_colaScanSensor))
                        {
                            LOG.log(Level.FINEST, "Filter doesn't accept ColaScan sensor {0} [L{1}]", new Object[] {l_colaScanSensor, l_hostAddress});
                            return;
                        }

                        // Unicast answers get a CMD_CONF_UC reply sent back to the sensor before
                        // being stored; broadcast answers get none. A send failure is printed and
                        // the result still kept.
                        if (!telegram.isBroadcast())
                        {
                            try
                            {
                                sendReply(telegram, l_colaScanSensor.toEthernetScanResult());
                            }
                            catch (IOException l_e)
                            {
                                l_e.printStackTrace();
                            }
                        }

                        synchronized (l_results)
                        {
                            if (!l_results.getColaScanResults().containsKey(telegram.getMacAddress().toString()) ||
                                    ((l_colaScanSensor.isReachable()) && (!l_results.getColaScanResults().get(telegram.getMacAddress().toString()).isReachable())))
                            {
                                LOG.log(Level.FINEST, "Put ColaScan sensor to results: {0} / {1} [L{2}]", new Object[] {telegram.getMacAddress(), l_colaScanSensor, l_hostAddress});
                                l_results.getColaScanResults().put(telegram.getMacAddress().toString(), l_colaScanSensor);
                            }
                            else
                            {
                                LOG.log(Level.FINEST, "Won't report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                            }
                        }

                    }

                    // Sends a CMD_CONF_UC telegram with a fresh telegram ID and no payload to the
                    // sensor. It uses a short-lived unicast connection from the host address
                    // reported earlier in onReceive to the sensor's IP, then disconnects and
                    // unregisters it.
                    private void sendReply(ColaScanEthernetTelegram telegram, IEthernetColaDiscoveryResult sensor) throws IOException
                    {
                        ColaScanEthernetTelegram l_txTelegram = new ColaScanEthernetTelegram(IScanConstants.CMD_CONF_UC, telegram.getMacAddress(), calculateNextTeleID(), new ByteBuffer());
                        LOG.log(Level.FINE, "Sending telegram {0} to {1}",
                          new Object[] {l_txTelegram, l_hostAddress});

                        SafeSync l_sync = new SafeSync();
                        
                        final InetAddress l_sendersAddress = sensor.getHostAddress();
                        final InetAddress l_receiversAddress = sensor.getIPAddress();
                        IColaScanConnection l_replyConnection =
                            registerConnectionNonBroadcast(l_sendersAddress, l_receiversAddress);
                        l_replyConnection.connect();
                        synchronized (l_sync)
                        {
                            LOG.fine("Sending reply to unicast answer: " + l_txTelegram);
                            l_replyConnection.sendColaScanTelegram(l_txTelegram);
                        }
                        l_replyConnection.disconnect();
                        unregisterConnection(l_replyConnection);
                    }
                };
                l_listeners.put(l_interfaceAddress, l_listener);
                l_connection.addColaScanListener(l_listener);

                // The broadcast goes out only after the listener is attached, so an immediate
                // answer is not missed.
                searchLocalSensors(l_interfaceAddress, l_hostAddress, l_connection, l_teleId);
            }
            // All interfaces have been sent to before this sleep, so they share one wait while
            // listener threads collect answers.
            Thread.sleep(this.m_answerTimeout);
            if (additionalTimeoutRequired(l_results, type))
            {
                LOG.log(Level.FINEST, "Additional timeout required.");
                Thread.sleep(this.m_answerTimeout);
            }
            LOG.log(Level.FINEST, "Finished waiting for responses.");
        }
        catch (IOException l_ex)
        {
            LOG.log(Level.WARNING, "Failed: {0}", l_ex);
        }
        catch (InterruptedException l_ex)
        {
            LOG.log(Level.FINEST, "Interrupted: {0}", l_ex);
            // Restores the interrupt flag so the caller, which runs this in a Future, can observe
            // the interruption.
            Thread.currentThread().interrupt();
        }
        finally
        {
            try
            {
                // Cleanup walks the interfaces again and skips any without a stored connection or
                // listener, for example when registration failed partway through the loop.
                for (InterfaceAddress l_interfaceAddress : m_network.getHostAddresses())
                {
                    IColaScanConnection l_connection = l_connections.get(l_interfaceAddress);
                    if (null == l_connection)
                    {
                        continue;
                    }
                    IColaScanListener l_listener = l_listeners.get(l_interfaceAddress);
                    if (null == l_listener)
                    {
                        continue;
                    }
                    l_connection.removeSopasScanListener(l_listener);
                    l_connection.disconnect();
                    unregisterConnection(l_connection);
                }
            }
            catch (IOException l_ex)
            {
                LOG.log(Level.WARNING, "Failed to close connection: {0}", l_ex);
            }
        }
        LOG.log(Level.FINE, "Leaving searchSensors()");
        return l_results;
    }
    
    /**
     * Ethernet search used by searchSensors. For each host interface it registers a broadcast UDP
     * connection, attaches a listener with its own telegram ID and sends a CMD_NETSCAN carrying
     * the interface address and netmask. It then waits in SLEEP_TICK steps for m_answerTimeout,
     * plus one more period when additionalTimeoutRequired asks for it, reporting progress and
     * checking for cancellation each tick. Replies become AutoIP or CoLa results, which are
     * filtered, de-duplicated by MAC and collected in the returned result.
     */
    private AggregatedScanResult searchSensorsEthernet(final ISensorFilter filter, final ScanListenerSupport listeners,
            ScanManager.ScanType type)
    {
        final AggregatedScanResult l_results = new AggregatedScanResult();
        LOG.log(Level.FINE, "Entering searchSensorsEthernet()");

        final HashMap<InetAddress, IColaScanConnection> l_connections =
            new HashMap<InetAddress, IColaScanConnection>();

        final HashMap<InetAddress, IColaScanListener> l_listeners =
            new HashMap<InetAddress, IColaScanListener>();
        try
        {
            for (InterfaceAddress l_interfaceAddress : m_network.getHostAddresses())
            {
                // Progress messages carry the interface's textual address, so each reported step
                // names the interface it belongs to.
                listeners.fireProgress(new Message(ScanMessage.SEND_DISCOVERY_BROADCAST_ON_INTERFACE, l_interfaceAddress.getAddress().getHostAddress()));
                final InetAddress l_hostAddress = l_interfaceAddress.getAddress();
                IColaScanConnection l_connection = registerConnection(l_interfaceAddress);
                LOG.finest("Registering connection for address: " + l_hostAddress);
                // Keyed by InetAddress; the finally block looks entries up by the same interface
                // address.
                l_connections.put(l_hostAddress, l_connection);
                l_connection.connect();
                final int l_teleId = calculateNextTeleID();

                // Same handling as in the other Ethernet search, with progress and error messages
                // sent to listeners at each decision.
                IColaScanListener l_listener = new IColaScanListener()
                {
                    @Override
                    public void onReceive(ColaScanEthernetTelegram telegram)
                    {
                        LOG.log(Level.FINE, "Reveiving ({0}) [L{1}]", new Object[] {telegram, l_hostAddress});

                        byte l_command = telegram.getCommand();
                        if (l_command != IScanConstants.RPL_NETSCAN_AUTOIP && l_command != IScanConstants.RPL_NETSCAN_COLASCAN)
                        {
                            return;
                        }

                        Host l_autoIPSensor = null;
                        ColaDiscoveryResult l_colaScanSensor = null;

                        if (IScanConstants.RPL_NETSCAN_AUTOIP == l_command)
                        {
                            l_autoIPSensor = createAutoIPSensor(telegram);
                            if (l_autoIPSensor == null)
                            {
                                // An unparsable AutoIP answer is reported as CANNOT_CREATE_SENSOR
                                // with the interface address and telegram text, then dropped.
                                listeners.fireError(new Message(ScanError.CANNOT_CREATE_SENSOR,
                                        l_hostAddress.getHostAddress(),
                                        telegram.toString()));
                                LOG.log(Level.WARNING, "Create of AutoIP object failed. ({0}) [L{1}]",
                                    new Object[] {telegram, l_hostAddress});
                                return;
                            }

                            if (l_teleId == telegram.getTeleID())
                            {
                                // Both branches send the same progress message; only the weight
                                // passed to reportHostAddressAssignment differs, 10 for this
                                // interface's telegram ID and 1 otherwise.
                                listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_AUTOIP,
                                        l_hostAddress.getHostAddress(),
                                        l_autoIPSensor.getName(),
                                        l_autoIPSensor.getSensorProperties().get("IPAddress")));
                                LOG.log(Level.FINEST, "(A) Report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                l_autoIPSensor.reportHostAddressAssignment((Inet4Address)l_hostAddress, 10);
                            }
                            else
                            {
                                listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_AUTOIP,
                                        l_hostAddress.getHostAddress(),
                                        l_autoIPSensor.getName(),
                                        l_autoIPSensor.getSensorProperties().get("IPAddress")));
                                LOG.log(Level.FINEST, "(B) Report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                l_autoIPSensor.reportHostAddressAssignment((Inet4Address)l_hostAddress, 1);
                            }
                            if (!filter.accept(l_autoIPSensor))
                            {
                                listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_AUTOIP_BUT_FILTER_REJECTED,
                                        l_hostAddress.getHostAddress(),
                                        l_autoIPSensor.getName(),
                                        l_autoIPSensor.getSensorProperties().get("IPAddress")));
                                LOG.log(Level.FINEST, "Filter doesn't accept AutoIP sensor {0} [L{1}]", new Object[] {l_autoIPSensor, l_hostAddress});
                                return;
                            }

                            //filtering
                            synchronized (l_results)
                            {
                                if (!l_results.getAutoIPResults().containsKey(telegram.getMacAddress()) ||
                                        ((l_autoIPSensor.isReachable()) && (!l_results.getAutoIPResults().get(telegram.getMacAddress()).isReachable())))
                                {
                                    LOG.log(Level.FINEST, "Put AutoIP sensor to results: {0} / {1} [L{2}]", new Object[] {telegram.getMacAddress(), l_autoIPSensor, l_hostAddress});
                                    l_results.getAutoIPResults().put(telegram.getMacAddress(), l_autoIPSensor);
                                }
                                else
                                {
                                    // A duplicate answer that does not replace the stored entry is
                                    // announced as FOUND_DUPLICATE with the interface, name and
                                    // MAC.
                                    listeners.fireProgress(new Message(ScanMessage.FOUND_DUPLICATE,
                                            l_hostAddress.getHostAddress(),
                                            l_autoIPSensor.getName(),
                                            telegram.getMacAddress().getString()));
                                    LOG.log(Level.FINEST, "Won't report {0} to {1} [L{2}]", new Object[] {telegram, l_autoIPSensor, l_hostAddress});
                                }
                            }

                            return;
                        }

                        // Broadcast answers yield a result built with false as third constructor
                        // argument and unicast answers with true, through
                        // createColaScanSensorFromEthernet.
                        l_colaScanSensor = createColaScanSensorFromEthernet(telegram.getData(), telegram.isBroadcast());
                        if (l_colaScanSensor == null)
                        {
                            // An undecodable CoLa answer is reported as CANNOT_CREATE_COLA2_SENSOR
                            // and dropped.
                            listeners.fireError(new Message(ScanError.CANNOT_CREATE_COLA2_SENSOR,
                                    l_hostAddress.getHostAddress(),
                                    telegram.toString()));
                            LOG.log(Level.WARNING, "Create of ColaScanSensor object failed. ({0}) [L{1}]",
                                new Object[] {telegram, l_hostAddress});
                            return;
                        }
                        if (l_colaScanSensor.isEthernet())
                        {
                            if (l_teleId == telegram.getTeleID())
                            {
                                listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_COLA_SCAN,
                                        l_hostAddress.getHostAddress(),
                                        l_colaScanSensor.getName(),
                                        l_colaScanSensor.toEthernetScanResult().getIPAddress().getHostAddress()));
                                LOG.log(Level.FINEST, "(A) Report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                                l_colaScanSensor.toEthernetScanResult().reportHostAddressAssignment(l_hostAddress, 10);
                            }
                            else
                            {
                                listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_COLA_SCAN,
                                        l_hostAddress.getHostAddress(),
                                        l_colaScanSensor.getName(),
                                        l_colaScanSensor.toEthernetScanResult().getIPAddress().getHostAddress()));
                                LOG.log(Level.FINEST, "(B) Report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                                l_colaScanSensor.toEthernetScanResult().reportHostAddressAssignment(l_hostAddress, 1);
                            }
                        }
                        else
                        {
                            LOG.log(Level.WARNING,
                                "Create of ColaScanSensor object failed. Is this not an ethernet sensor? ({0}) [L{1}]",
                                new Object[] {telegram, l_hostAddress});
                            return;
                        }

                        if (!filter.accept(l_colaScanSensor))
                        {
                            listeners.fireProgress(new Message(ScanMessage.RECEIVED_RPL_TO_COLA_SCAN_BUT_FILTER_REJECTED,
                                    l_hostAddress.getHostAddress(),
                                    l_colaScanSensor.getName(),
                                    l_colaScanSensor.toEthernetScanResult().getIPAddress().getHostAddress()));
                            LOG.log(Level.FINEST, "Filter doesn't accept ColaScan sensor {0} [L{1}]", new Object[] {l_colaScanSensor, l_hostAddress});
                            return;
                        }

                        // Unicast answers are confirmed with CMD_CONF_UC before being stored; a
                        // send failure is printed and the result still kept.
                        if (!telegram.isBroadcast())
                        {
                            try
                            {
                                sendReply(telegram, l_colaScanSensor.toEthernetScanResult());
                            }
                            catch (IOException l_e)
                            {
                                l_e.printStackTrace();
                            }
                        }

                        // Same replacement rule as for AutoIP: the first answer per MAC stays
                        // unless a reachable one replaces an unreachable one.
                        synchronized (l_results)
                        {
                            if (!l_results.getColaScanResults().containsKey(telegram.getMacAddress().toString()) ||
                                    ((l_colaScanSensor.isReachable()) && (!l_results.getColaScanResults().get(telegram.getMacAddress().toString()).isReachable())))
                            {
                                LOG.log(Level.FINEST, "Put ColaScan sensor to results: {0} / {1} [L{2}]", new Object[] {telegram.getMacAddress(), l_colaScanSensor, l_hostAddress});
                                l_results.getColaScanResults().put(telegram.getMacAddress().toString(), l_colaScanSensor);
                            }
                            else
                            {
                                LOG.log(Level.FINEST, "Won't report {0} to {1} [L{2}]", new Object[] {telegram, l_colaScanSensor, l_hostAddress});
                            }
                        }

                    }

                    // Same confirmation telegram as sendReply in the other Ethernet search, sent
                    // over a unicast connection that is closed right after.
                    private void sendReply(ColaScanEthernetTelegram telegram, IEthernetColaDiscoveryResult sensor) throws IOException
                    {
                        ColaScanEthernetTelegram l_txTelegram = new ColaScanEthernetTelegram(IScanConstants.CMD_CONF_UC, telegram.getMacAddress(), calculateNextTeleID(), new ByteBuffer());
                        LOG.log(Level.FINE, "Sending telegram {0} to {1}",
                          new Object[] {l_txTelegram, l_hostAddress});

                        SafeSync l_sync = new SafeSync();
                        
                        final InetAddress l_sendersAddress = sensor.getHostAddress();
                        final InetAddress l_receiversAddress = sensor.getIPAddress();
                        IColaScanConnection l_replyConnection =
                            registerConnectionNonBroadcast(l_sendersAddress, l_receiversAddress);
                        l_replyConnection.connect();
                        synchronized (l_sync)
                        {
                            LOG.fine("Sending reply to unicast answer: " + l_txTelegram);
                            l_replyConnection.sendColaScanTelegram(l_txTelegram);
                        }
                        l_replyConnection.disconnect();
                        unregisterConnection(l_replyConnection);
                    }
                    
                };
                l_listeners.put(l_interfaceAddress.getAddress(), l_listener);
                l_connection.addColaScanListener(l_listener);
                searchLocalSensors(l_interfaceAddress, l_hostAddress, l_connection, l_teleId);
            }
            // Wait loop: with SLEEP_TICK 500 and m_answerTimeout 2000, ticks run at 0, 500, 1000,
            // 1500 and 2000, five sleeps or 2500 ms in all, because the bound is inclusive.
            int l_sleepTime = 0;
            for (; l_sleepTime <= m_answerTimeout; l_sleepTime += SLEEP_TICK)
            {
                // -1/-1 progress is sent during the first wait phase; the second phase reports
                // elapsed and total milliseconds.
                listeners.fireProgress(-1, -1);
                Thread.sleep(SLEEP_TICK);
                // Cancellation returns the results gathered so far; the finally block still runs
                // and closes the connections.
                if (listeners.isCancelled())
                {
                    listeners.fireProgress(1, 1);
                    listeners.fireScanCanceled();
                    return l_results;
                }
            }
            l_sleepTime = 0;
            if (additionalTimeoutRequired(l_results, type))
            {
                listeners.fireProgress(new Message(ScanMessage.ADDITIONAL_TIMEOUT_REQUIRED));
                LOG.log(Level.FINEST, "Additional timeout required.");
                for (; l_sleepTime <= m_answerTimeout; l_sleepTime += SLEEP_TICK)
                {
                    // Example: with a 2000 ms timeout this reports 0/2000, 500/2000 and so on up
                    // to 2000/2000.
                    listeners.fireProgress(l_sleepTime, (int)m_answerTimeout);
                    Thread.sleep(SLEEP_TICK);
                    if (listeners.isCancelled())
                    {
                        listeners.fireProgress(1, 1);
                        listeners.fireScanCanceled();
                        return l_results;
                    }
                }
            }
            LOG.log(Level.FINEST, "Finished waiting for responses.");
        }
        catch (IOException l_ex)
        {
            listeners.fireError(new Message(ScanError.ERROR_WHILE_SCANNING, l_ex.getMessage()), l_ex);
            LOG.log(Level.WARNING, "Failed: {0}", l_ex);
        }
        catch (InterruptedException l_ex)
        {
            // Interruption is reported to listeners and the thread's interrupt flag is restored.
            listeners.fireError(new Message(ScanError.INTERUPTED_WHILE_SCANNING), l_ex);
            LOG.log(Level.FINEST, "Interrupted: {0}", l_ex);
            Thread.currentThread().interrupt();
        }
        finally
        {
            try
            {
                for (InterfaceAddress l_interfaceAddress : m_network.getHostAddresses())
                {
                    LOG.finest("Trying to unregister UDP connection for address: " +
                            l_interfaceAddress.getAddress());
                    IColaScanConnection l_connection = l_connections.get(l_interfaceAddress.getAddress());
                    if (null == l_connection)
                    {
                        continue;
                    }
                    IColaScanListener l_listener = l_listeners.get(l_interfaceAddress.getAddress());
                    if (null == l_listener)
                    {
                        continue;
                    }
                    l_connection.removeSopasScanListener(l_listener);
                    l_connection.disconnect();
                    unregisterConnection(l_connection);
                }
            }
            catch (IOException l_ex)
            {
                listeners.fireError(new Message(ScanError.FAILED_TO_CLOSE_CONNECTION), l_ex);
                LOG.log(Level.WARNING, "Failed to close connection: {0}", l_ex);
            }
        }
        // Summary with the counts of AutoIP and CoLa results; also sent after IO errors and
        // interrupts, but not after cancellation, which returns earlier.
        listeners.fireProgress(new Message(ScanMessage.RETURNING_RESULTS, l_results.getAutoIPResults().size(), l_results.getColaScanResults().size()));
        LOG.log(Level.FINE, "Leaving searchSensors()");
        return l_results;
    }

    private void searchLocalSensors(InterfaceAddress interfaceAddress, final InetAddress hostAddress, IColaScanConnection connection,
            int teleId) throws IOException
    {
        int l_subnetmask = (-1) << (32 - interfaceAddress.getNetworkPrefixLength());
        byte[] l_address = hostAddress.getAddress();
        byte[] l_mask = new byte[] {
                    (byte) ((l_subnetmask >> 24) & 0xFF),
                    (byte) ((l_subnetmask >> 16) & 0xFF),
                    (byte) ((l_subnetmask >> 8) & 0xFF),
                    (byte) (l_subnetmask & 0xFF)
        };

        ByteBuffer l_data = new ByteBuffer();
        for (byte l_addressBytes : l_address)
        {
            l_data.append(l_addressBytes);
        }

        for (byte l_maskbytes : l_mask)
        {
            l_data.append(l_maskbytes);
        }
        ColaScanEthernetTelegram l_txTelegram = new ColaScanEthernetTelegram(IScanConstants.CMD_NETSCAN,
                MacAddress.BROADCAST_ADDRESS, teleId, l_data);
        LOG.log(Level.FINE, "Sending telegram {0} to {1}", new Object[] {l_txTelegram, hostAddress});
        connection.sendColaScanTelegram(l_txTelegram);

    }

    /**
     * Assigns a static IP address, netmask and optional gateway, choosing the protocol by result
     * type. AutoIP results and HTTP results of type ColaAB get an XML IPconfig telegram; HTTP
     * results of type Cola2 and Ethernet CoLa results get a binary CMD_IPCONFIG with DHCP off.
     * Returns null when no RPL_IPCONFIG answer is found or the CoLa result is not Ethernet;
     * unknown result types throw IllegalArgumentException.
     */
    @Override
    public IIPConfigResult setManualConfiguration(IDiscoveryResult sensor, InetAddress ipAddress,
            InetAddress netmask, InetAddress gateway) throws IOException
    {
        if (sensor instanceof IAutoIPScanResult)
        {
            IAutoIPScanResult l_autoIPSensor = (IAutoIPScanResult)sensor;
            Properties l_properties = new Properties();
            l_properties.put((Object)"IPAddress", (Object)ipAddress.getHostAddress());
            l_properties.put("IPMask", netmask.getHostAddress());
            if (gateway != null)
            {
                l_properties.put("IPGateway", (Object)gateway.getHostAddress());
            }
            // A device with a DHCP client has that client switched off in the same request, so the
            // static address is kept.
            if (l_autoIPSensor.hasDHCPClient())
            {
                l_properties.put("DHCPClientEnabled", (Object)IScanConstants.FALSE);
            }
            try
            {
                return sendAutoIPConfigTelegram(l_autoIPSensor, l_properties);
            }
            catch (DeviceScanException l_e)
            {
                // Exceptions are matched by their text against the shared NO_RESPONSE instance. A
                // silent device is treated as success: the caller gets error code 0, no text and a
                // 5000 ms config duration.
                if (l_e.toString().equals(DeviceScanException.NO_RESPONSE.toString()))
                {
                    LOG.severe("Device: " + l_autoIPSensor.getName() +
                            " did not return a response to the AutoIP change request. Will fake one.");
                    IIPConfigResult l_fakeAnswer = new IIPConfigResult(){

                        @Override
                        public void setConfigDuration(int duration)
                        {
                            // the faked answer keeps its fixed duration
                        }

                        @Override
                        public int getErrorCode()
                        {
                            return 0;
                        }

                        @Override
                        public String getCustomText()
                        {
                            return null;
                        }

                        @Override
                        public int getConfigDuration()
                        {
                            return 5000;
                        }};
                        return l_fakeAnswer;
                }

                // Any other IO failure is passed on unchanged.
                throw l_e;
            }
        }
        else if (sensor instanceof IHttpScanResult)
        {
            final IHttpScanResult l_httpScanSensor = (IHttpScanResult) sensor;
            // HTTP results of type ColaAB are wrapped and take the same XML path as AutoIP
            // results.
            if (l_httpScanSensor.getType() == IHttpScanResult.Type.ColaAB)
            {
                IAutoIPScanResult l_autoIPSensor = new FakeAutoIPScanResult((IHttpScanResult) sensor);
                Properties l_properties = new Properties();
                l_properties.put("IPAddress", ipAddress.getHostAddress());
                l_properties.put("IPMask", netmask.getHostAddress());
                if (gateway != null)
                {
                    l_properties.put("IPGateway", gateway.getHostAddress());
                }
                if (l_autoIPSensor.hasDHCPClient())
                {
                    l_properties.put("DHCPClientEnabled", IScanConstants.FALSE);
                }
                try
                {
                    return sendAutoIPConfigTelegram(l_autoIPSensor, l_properties);
                }
                catch (DeviceScanException l_e)
                {
                    if (l_e.toString().equals(DeviceScanException.NO_RESPONSE.toString()))
                    {
                        LOG.severe("Device: " + l_autoIPSensor.getName() +
                                " did not return a response to the AutoIP change request. Will fake one.");
                        IIPConfigResult l_fakeAnswer = new IIPConfigResult()
                        {
                            @Override
                            public void setConfigDuration(int duration)
                            {
                                // the faked answer keeps its fixed duration
                            }

                            @Override
                            public int getErrorCode()
                            {
                                return 0;
                            }

                            @Override
                            public String getCustomText()
                            {
                                return null;
                            }

                            @Override
                            public int getConfigDuration()
                            {
                                return 5000;
                            }
                        };
                        return l_fakeAnswer;
                    }

                    throw l_e;
                }
            }
            else if (l_httpScanSensor.getType() == IHttpScanResult.Type.Cola2)
            {
                // Cola2 HTTP results are sent the binary request with unicast off and DHCP support
                // reported as false; enableDHCP is false too, so the DHCP precondition in
                // sendColaScanIPConfigTelegram passes.
                List<ColaScanEthernetTelegram> l_results = sendColaScanIPConfigTelegram(l_httpScanSensor.getIPAddress(),
                        l_httpScanSensor.isReachable(), false, l_httpScanSensor.getHostAddress(), new MacAddress(
                                l_httpScanSensor.getMacAddress()), false, l_httpScanSensor.getName(), ipAddress,
                                netmask, gateway, false);

                for (ColaScanEthernetTelegram l_resultTelegram : l_results)
                {
                    // The first RPL_IPCONFIG answer decides; later ones in the list are ignored.
                    if (l_resultTelegram.getCommand() == IScanConstants.RPL_IPCONFIG)
                    {
                        ByteBuffer l_data = l_resultTelegram.getData();
                        IPConfigResult l_ipcr;
                        try
                        {
                            l_ipcr = getIPConfigResult(l_data);
                            return l_ipcr;
                        }
                        catch (DAException l_e)
                        {
                            // Decoding errors surface as IOException, the only checked exception
                            // this method declares.
                            throw new IOException(l_e);
                        }
                    }
                }
                return null;
            }

            // Any other HTTP result type is rejected.
            throw new IllegalArgumentException("Type " + l_httpScanSensor.getType() + " unknown.");
        }
        else if (sensor instanceof IColaDiscoveryResult)
        {
            // Only Ethernet CoLa results can be configured over UDP; other CoLa results return
            // null.
            if (sensor instanceof IEthernetColaDiscoveryResult)
            {
	            IEthernetColaDiscoveryResult l_colaScanSensor = (IEthernetColaDiscoveryResult)sensor;
	            List<ColaScanEthernetTelegram> l_results = sendColaScanIPConfigTelegram(l_colaScanSensor.getIPAddress(),
	                    l_colaScanSensor.isReachable(), l_colaScanSensor.isUnicastAble(), l_colaScanSensor.getHostAddress(),
	                    l_colaScanSensor.getMacAddress(), l_colaScanSensor.supportsDHCP(),
	                    l_colaScanSensor.getCidName(), ipAddress, netmask, gateway, false);
	
	            for (ColaScanEthernetTelegram l_resultTelegram : l_results)
	            {
	                if (l_resultTelegram.getCommand() == IScanConstants.RPL_IPCONFIG)
	                {
	                    ByteBuffer l_data = l_resultTelegram.getData();
	                    IPConfigResult l_ipcr;
	                    try
	                    {
	                        l_ipcr = getIPConfigResult(l_data);
	                        return l_ipcr;
	                    }
	                    catch (DAException l_e)
	                    {
	                        throw new IOException(l_e);
	                    }
	                }
	            }
            }
            return null;
        }
        LOG.severe("Unknown scan result: " + sensor);
        throw new IllegalArgumentException("Unknown scan result: " + sensor);
    }

    /**
     * Decodes a binary IPConfig answer with the CoLa B transformer into IpConfigDescription's
     * answer node and reads ErrorCode, IPConfigDuration and UserText. Serializer failures become
     * DAException, which callers turn into IOException.
     */
    private IPConfigResult getIPConfigResult(ByteBuffer buf) throws DAException
    {
        IDANode l_dst = null;
        try
        {
            l_dst = new NodeFactory().createNode(IpConfigDescription.getAnswerDescription());
            TransformerFactory l_transformerFactory = new TransformerFactory();
            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
            Serializer l_ser = new Serializer(l_trafo);
            l_ser.deserialize(buf, l_dst, IpConfigDescription.getAnswerDescription());
            int l_errorCode = l_dst.getChild("ErrorCode").getNumber().intValue();
            int l_duration = l_dst.getChild("IPConfigDuration").getNumber().intValue();
            String l_userText = l_dst.getChild("UserText").getString();
            return new IPConfigResult(l_errorCode, l_duration, l_userText);
        }
        catch (SerializerException l_e1)
        {
            throw new DAException("Could not deserialize the answer to IPConfig: " + l_e1.getMessage(), l_e1);
        }
    }

    /**
     * Switches a device to DHCP. AutoIP and HTTP results need a DHCP client, else IOException, and
     * get an XML IPconfig with DHCPClientEnabled set to true. Ethernet CoLa results get a binary
     * IPCONFIG that repeats their current IP, netmask and gateway with DHCP enabled.
     * sendColaScanIPConfigTelegram rejects devices without DHCP support with
     * IllegalArgumentException.
     */
    @Override
    public IIPConfigResult setDHCPConfiguration(IDiscoveryResult sensor) throws IOException
    {
        if (sensor instanceof IAutoIPScanResult)
        {
            IAutoIPScanResult l_autoIPSensor = (IAutoIPScanResult)sensor;
            if (!l_autoIPSensor.hasDHCPClient())
            {
                throw new IOException("Sensor doesn't have DHCP client.");
            }
            Properties l_properties = new Properties();
            l_properties.put((Object)"DHCPClientEnabled", (Object)IScanConstants.TRUE);
            return sendAutoIPConfigTelegram(l_autoIPSensor, l_properties);
        }
        else if (sensor instanceof IHttpScanResult)
        {
            // Each HTTP result is wrapped here whatever its type, unlike setManualConfiguration,
            // which tells ColaAB and Cola2 apart.
            IAutoIPScanResult l_autoIPSensor = new FakeAutoIPScanResult((IHttpScanResult) sensor);
            if (!l_autoIPSensor.hasDHCPClient())
            {
                throw new IOException("Sensor doesn't have DHCP client.");
            }
            Properties l_properties = new Properties();
            l_properties.put("DHCPClientEnabled", IScanConstants.TRUE);
            return sendAutoIPConfigTelegram(l_autoIPSensor, l_properties);
        }
        else if (sensor instanceof IColaDiscoveryResult)
        {
            if (sensor instanceof IEthernetColaDiscoveryResult)
            {
	            IEthernetColaDiscoveryResult l_colaScanSensor = (IEthernetColaDiscoveryResult)sensor;
	            List<ColaScanEthernetTelegram> l_configResults = sendColaScanIPConfigTelegram(l_colaScanSensor.getIPAddress(),
	                    l_colaScanSensor.isReachable(), l_colaScanSensor.isUnicastAble(), l_colaScanSensor.getHostAddress(),
	                    l_colaScanSensor.getMacAddress(), l_colaScanSensor.supportsDHCP(),
	                    l_colaScanSensor.getCidName(), l_colaScanSensor.getIPAddress(), l_colaScanSensor.getNetmask(),
	                    l_colaScanSensor.getDefaultGateway(), true);
	            IPConfigResult l_ipcr;
	            // Exactly one answer is expected; the first one is decoded without checking its
	            // command.
	            Assert.evalAssertion(l_configResults.size() == 1);
	            try
	            {
	                l_ipcr = getIPConfigResult(l_configResults.get(0).getData());
	                return l_ipcr;
	            }
	            catch (DAException l_e)
	            {
	                throw new IOException(l_e);
	            }
            }
            return null;
        }
        LOG.severe("Unknown scan result: " + sensor);
        throw new IllegalArgumentException("Unknown scan result: " + sensor);
    }

    /**
     * Makes the device signal itself. AutoIP and HTTP results get an XML Beep telegram with no
     * items, first sent from the recorded host interface, then from any address when nothing came
     * back. If neither try gets an answer, NO_RESPONSE is thrown. CoLa results go to findMe with
     * FIND_ME_DEFAULT_DURATION.
     */
    @Override
    public boolean beep(IDiscoveryResult sensor) throws IOException
    {
        if (sensor instanceof IAutoIPScanResult)
        {
            IAutoIPScanResult l_autoIPSensor = (IAutoIPScanResult)sensor;
            String l_xmlData = encodeXMLData("Beep", l_autoIPSensor.getMacAddress(), new Properties());
            List<ColaScanEthernetTelegram> l_responseList = sendTelegram0(l_autoIPSensor, IScanConstants.CMD_BEEP, IScanConstants.RPL_BEEP, new ByteBuffer().append(l_xmlData.getBytes()), true);
            // The second try runs only when the bound first try returned nothing.
            if (l_responseList.isEmpty()){
                l_responseList = sendTelegram0(l_autoIPSensor, IScanConstants.CMD_BEEP, IScanConstants.RPL_BEEP, new ByteBuffer().append(l_xmlData.getBytes()), false);
            }
            if (l_responseList.isEmpty()){
                throw DeviceScanException.NO_RESPONSE;
            }
            
            return true;
        }
        else if (sensor instanceof IHttpScanResult)
        {
            IAutoIPScanResult l_autoIPSensor = new FakeAutoIPScanResult((IHttpScanResult) sensor);
            String l_xmlData = encodeXMLData("Beep", l_autoIPSensor.getMacAddress(), new Properties());
            List<ColaScanEthernetTelegram> l_responseList = sendTelegram0(l_autoIPSensor, IScanConstants.CMD_BEEP, IScanConstants.RPL_BEEP, new ByteBuffer().append(l_xmlData.getBytes()), true);
            if (l_responseList.isEmpty()){
                l_responseList = sendTelegram0(l_autoIPSensor, IScanConstants.CMD_BEEP, IScanConstants.RPL_BEEP, new ByteBuffer().append(l_xmlData.getBytes()), false);
            }
            if (l_responseList.isEmpty()){
                throw DeviceScanException.NO_RESPONSE;
            }
            
            return true;
        }
        else if (sensor instanceof IColaDiscoveryResult)
        {
            IColaDiscoveryResult l_colaScanSensor = (IColaDiscoveryResult)sensor;
            return findMe(l_colaScanSensor, FIND_ME_DEFAULT_DURATION);
        }
        LOG.severe("Unknown scan result: " + sensor);
        throw new IllegalArgumentException("Unknown scan result: " + sensor);
    }

    /**
     * For IAutoIPResult, beep does the work and duration is ignored. Ethernet CoLa results get a
     * CMD_BEEP carrying duration, first over a unicast connection when the device allows it, then
     * forced onto a broadcast connection. An unreachable device is addressed through its host
     * interface. No answer on either try throws NO_RESPONSE; non-Ethernet CoLa results return
     * false.
     */
    @Override
    public boolean findMe(IDiscoveryResult sensor, int duration) throws IOException
    {
        if (sensor instanceof IAutoIPResult)
        {
            beep(sensor);
            return true;
        }
        
        else if (sensor instanceof IColaDiscoveryResult)
        {
            if (sensor instanceof IEthernetColaDiscoveryResult)
            {
	            IEthernetColaDiscoveryResult l_colaScanSensor = (IEthernetColaDiscoveryResult)sensor;
	            List<ColaScanEthernetTelegram> l_findMeResults = null;
	            // The third argument binds to the host interface only for unreachable devices; the
	            // fourth keeps a unicast connection allowed on this first try.
	            l_findMeResults = sendFindMeTelegram0(l_colaScanSensor, duration, !sensor.isReachable(), false);
	            if (l_findMeResults.isEmpty()){
	                l_findMeResults = sendFindMeTelegram0(l_colaScanSensor, duration, !sensor.isReachable(), true);
	            }
	            if (l_findMeResults.isEmpty()){
	                throw DeviceScanException.NO_RESPONSE;
	            }
	            return true;
            }
            return false;
        }
        LOG.severe("Unknown scan result: " + sensor);
        throw new IllegalArgumentException("Unknown scan result: " + sensor);
    }

    /**
     * Validates with checkReachable set to true.
     */
    @Override
    public void validateConfiguration(InetAddress ipAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress)
            throws IOException
    {
        validateConfiguration(ipAddress, netmask, gateway, hostAddress, true);
    }
    
    @Override
    public void addPacketConnectionListener(PacketConnectionListener listener)
    {
        m_packetConnectionListenerSupport.addListener(listener);
    }
    
    @Override
    public void removePacketConnectionListener(PacketConnectionListener listener)
    {
        m_packetConnectionListenerSupport.removeListener(listener);
    }

    /**
     * Checks a planned IPv4 configuration against the local network. All addresses must be
     * Inet4Address, with gateway allowed to be null, otherwise IllegalArgumentException without
     * message. ConfigurationValidator does the checks, using the host's netmask from INetwork.
     */
    @Override
    public void validateConfiguration(InetAddress newIpAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress,
            boolean checkReachable) throws IOException
    {
        if (!(newIpAddress instanceof Inet4Address) || !(netmask instanceof Inet4Address)
                || ((gateway != null) && !(gateway instanceof Inet4Address))
                || !(hostAddress instanceof Inet4Address))
        {
            throw new IllegalArgumentException();
        }
        ConfigurationValidator.validateConfiguration(m_network, (Inet4Address)newIpAddress, (Inet4Address)netmask, (Inet4Address)gateway,
                (Inet4Address)hostAddress, (Inet4Address)m_network.getNetmask(hostAddress), checkReachable);
    }

    /**
     * Asks ConfigurationValidator whether the address is already used; the cast requires an IPv4
     * address and throws ClassCastException for any other.
     */
    public boolean isAddressInUse(InetAddress ipAddress)
    {
        return ConfigurationValidator.checkIsAddressInUse(m_network, (Inet4Address)ipAddress);
    }

    /**
     * Serializes an XML request: a root element named elementName with a MACAddr attribute and one
     * Item child per property, holding key and value attributes. Example: ("Beep", mac, empty
     * Properties) gives a single empty Beep element carrying that MACAddr. A MACAddr property is
     * skipped so the attribute never appears twice. Keys and values must be Strings, and any
     * failure becomes a RuntimeException.
     */
    private static String encodeXMLData(String elementName, String macAddress, Properties properties)
    {
        ByteArrayOutputStream l_outputStream = new ByteArrayOutputStream();
        try
        {
            Document l_document = null;
            l_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element l_netscanResultElement = l_document.createElement(elementName);
            l_netscanResultElement.setAttribute("MACAddr", macAddress);
            l_document.appendChild(l_netscanResultElement);
            if (properties != null)
            {
                // Item order follows the Properties hash iteration, not insertion order.
                Iterator<Map.Entry<Object, Object>> l_iterator = properties.entrySet().iterator();
                while (l_iterator.hasNext())
                {
                    Map.Entry<Object, Object> l_entry = l_iterator.next();
                    if (l_entry.getKey().equals("MACAddr"))
                    {
                        continue;
                    }
                    Element l_itemElement = l_document.createElement(ITEMKEY);
                    l_itemElement.setAttribute(XMLPROP_KEY, (String)l_entry.getKey());
                    l_itemElement.setAttribute(XMLPROP_VALUE, (String)l_entry.getValue());
                    l_netscanResultElement.appendChild(l_itemElement);
                }

            }
            Transformer l_transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            l_transformer.transform(new DOMSource(l_document), new StreamResult(l_outputStream));
        }
        catch (Exception l_e)
        {
            throw new RuntimeException(l_e);
        }
        // toString decodes the transformer's bytes with the platform default charset.
        return l_outputStream.toString();
    }

    /**
     * Collects every Item element anywhere in the document into Properties; a missing attribute
     * reads as an empty string, and a repeated key keeps the last value.
     */
    private static Properties parseProperties(Document document)
    {
        Properties l_ret = new Properties();
        NodeList l_itemElements = document.getElementsByTagName(ITEMKEY);
        for (int i = 0; i < l_itemElements.getLength(); ++i)
        {
            Element l_element = (Element)l_itemElements.item(i);
            String l_key = l_element.getAttribute(XMLPROP_KEY);
            String l_value = l_element.getAttribute(XMLPROP_VALUE);
            l_ret.put(l_key, l_value);
        }
        return l_ret;
    }

    /**
     * Reads the MACAddr attribute of the single element called elementName; more or fewer than one
     * such element fails the assertion.
     */
    private static MacAddress parseMacAddress(Document document, String elementName)
    {
        NodeList l_netscanResultElements = document.getElementsByTagName(elementName);
        Assert.evalAssertion(l_netscanResultElements.getLength() == 1, "Can't parse XML data");
        String l_macAddress = ((Element)l_netscanResultElements.item(0)).getAttribute("MACAddr");
        return new MacAddress(l_macAddress);
    }

    /**
     * Parses an XML answer received from the network, or returns null. On a first parse failure it
     * escapes the content of each value attribute with StringEscapeUtils.escapeXml and tries once
     * more. Example: value="a&b" becomes value="a&amp;b". Both failures are logged at SEVERE.
     */
    private static Document parseXmlAnswer(String s)
    {
        DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
        try
        {
            // answers come from the network: external entities and DTDs are not loaded
            l_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            l_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException l_e)
        {
            LOG.fine("Cannot disable external entities: " + l_e.getMessage());
        }
        // XInclude is off as well, so an answer cannot pull in other documents.
        l_dbf.setXIncludeAware(false);
        Document l_doc = null;
        try
        {
            DocumentBuilder l_db = l_dbf.newDocumentBuilder();
            l_doc = l_db.parse(new InputSource(new StringReader(s)));
            return l_doc;
        }
        catch (Exception l_e)
        {
            Pattern l_valueConentPattern = Pattern.compile("value\\s*=\\s*\"([^\"]*)\"");
            Matcher l_patternMatcher = l_valueConentPattern.matcher(s);
            while (l_patternMatcher.find())
            {
                String l_oldString = l_patternMatcher.group(1);
                String l_newString = StringEscapeUtils.escapeXml(l_patternMatcher.group(1));
                if (!l_newString.equals(l_oldString))
                {
                    // replace changes every occurrence of the old text in the whole answer, not
                    // only inside this attribute; the matcher keeps scanning the unmodified
                    // original string.
                    s = s.replace(l_oldString, l_newString);
                    LOG.severe("Escaped: \"" + l_oldString
                            + "\" with \"" + l_newString + "\"");
                }
            }
            //try to recover from false xml
            String l_msg = "Unable to parse response: " + l_e.toString() + " will try to escape";
            LOG.log(Level.SEVERE, l_msg);
            try
            {
                DocumentBuilder l_db = l_dbf.newDocumentBuilder();
                l_doc = l_db.parse(new InputSource(new StringReader(s)));
                return l_doc;
            }
            catch (Exception l_e1)
            {
                String l_secondMsg = "Unable to parse response: " + l_e.toString();
                LOG.log(Level.SEVERE, l_secondMsg);
            }
        }
        return null;
    }

    /**
     * Turns an AutoIP reply into a Host. The payload bytes are decoded with the platform charset
     * and parsed as XML, and the MAC from the NetScanResult element is copied into the properties
     * as MACAddr. Returns null when the XML cannot be parsed even after escaping.
     */
    private Host createAutoIPSensor(ColaScanEthernetTelegram telegram)
    {
        byte[] l_stringBytes = new byte[telegram.getData().getSize()];
        telegram.getData().copyInto(l_stringBytes, 0, 0, telegram.getData().getSize());
        Document l_document = parseXmlAnswer(new String(l_stringBytes));
        if (l_document != null)
        {
            MacAddress l_macAddress = parseMacAddress(l_document, "NetScanResult");
            Properties l_properties = parseProperties(l_document);
            l_properties.setProperty("MACAddr", l_macAddress.getString());
            return new Host(l_macAddress, m_network, l_properties);
        }
        else
        {
            return null;
        }
    }
        
    /**
     * Decodes one hub scan answer and builds the hub result for the device behind masterDevice.
     * The answer's InternalID array and PortIDHighWord form a RemotePath appended to pathToDevice,
     * which the caller owns, with the big-endian flag taken from the master. Ethernet masters pass
     * on their network and host address; USB masters give no network. A master that is neither
     * yields null, as do missing or mistyped answer fields.
     */
    private EthernetHubColaDiscoveryResult createColaHubScanSensor(ByteBuffer buffer,
            IColaDiscoveryResult masterDevice, List<RemotePath> pathToDevice)
    {
        Assert.evalAssertion(pathToDevice != null);
        Assert.evalAssertion(masterDevice != null);
        Assert.evalAssertion(buffer != null);

        IDANode l_createScanAnswerNode = createHubScanAnswerNode(buffer);
        
        try
        {
            IDANode l_internalID = l_createScanAnswerNode.getChild("InternalID");
            // The array length comes from the decoded node, so the address holds as many shorts as
            // the device sent.
            short[] l_address =  new short[l_internalID.getArrayLength()];
            ArrayHelper l_helper = new ArrayHelper();
            l_helper.getArrayValue(l_internalID, l_address, 0, l_internalID.getArrayLength());
            IDANode l_child = l_createScanAnswerNode.getChild("PortIDHighWord");
            int l_portIDHighWord = l_child.getNumber().intValue();
            pathToDevice.add(new RemotePath(l_portIDHighWord,
                    l_address, masterDevice.getEndianess() == ByteOrder.BIG_ENDIAN, true));        
        IDANode l_scanAnswerNode = l_createScanAnswerNode.getChild("DeviceInfo");
        
		if(masterDevice.isEthernet())
		{
	        EthernetHubColaDiscoveryResult l_ethernetHubColaDiscoveryResult = new EthernetHubColaDiscoveryResult(
	        		masterDevice.toEthernetScanResult().getNetwork(), l_scanAnswerNode, true, pathToDevice,
	        		masterDevice.isReachable(),
	        		masterDevice);
	        // Weight 100 is higher than the 10 or 1 used for direct scan answers.
	        l_ethernetHubColaDiscoveryResult.reportHostAddressAssignment(masterDevice.toEthernetScanResult().getHostAddress(), 100);
	        return l_ethernetHubColaDiscoveryResult;
		}
		else if(masterDevice.isUSB())
		{
	        return new EthernetHubColaDiscoveryResult(null,
	        		l_scanAnswerNode, true, pathToDevice,
	        		masterDevice.isReachable(),
	        		masterDevice);
		}else{
			return null;
		}
        }
        catch (DAInvalidPathException l_e)
        {
            LOG.severe("Cannot create Hub Sensor: " + l_e.getMessage());
            return null;
        }
        catch (DAInvalidTypeException l_e)
        {
            LOG.severe("Cannot create Hub Sensor: " + l_e.getMessage());
            return null;
        }
    }

    /**
     * Same decoding as createColaHubScanSensor, but for a device reached through a caller-owned
     * Cola2DeviceImpl. The byte order comes from the connection's CoLa-2 settings, and the result
     * has no network and no master result, with reachable set to true. Returns null on missing or
     * mistyped fields.
     */
    private EthernetHubColaDiscoveryResult createColaHubScanSensorFromDevice(ByteBuffer buffer,
    		Cola2DeviceImpl masterDevice, List<RemotePath> pathToDevice)
    {
       
        Assert.evalAssertion(pathToDevice != null);
        Assert.evalAssertion(masterDevice != null);
        Assert.evalAssertion(buffer != null);

        IDANode l_createScanAnswerNode = createHubScanAnswerNode(buffer);

        try
        {
            IDANode l_internalID = l_createScanAnswerNode.getChild("InternalID");
            short[] l_address = new short[l_internalID.getArrayLength()];
            ArrayHelper l_helper = new ArrayHelper();
            l_helper.getArrayValue(l_internalID, l_address, 0, l_internalID.getArrayLength());
            IDANode l_child = l_createScanAnswerNode.getChild("PortIDHighWord");
            int l_portIDHighWord = l_child.getNumber().intValue();
            pathToDevice.add(new RemotePath(l_portIDHighWord, l_address,
                    masterDevice.getConnection().getSettings().toCola2Variant().getByteOrder() == ByteOrder.BIG_ENDIAN,
                    true));

            IDANode l_scanAnswerNode = l_createScanAnswerNode.getChild("DeviceInfo");
            
            return new EthernetHubColaDiscoveryResult(null, l_scanAnswerNode, true, pathToDevice,
            		true, null);

        }
        catch (DAInvalidPathException l_e)
        {
            LOG.severe("Cannot create Hub Sensor: " + l_e.getMessage());
        }
        catch (DAInvalidTypeException l_e)
        {
            LOG.severe("Cannot create Hub Sensor: " + l_e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when the bytes do not decode; the result gets true as third argument for
     * unicast answers and false for broadcast ones.
     */
    private EthernetColaDiscoveryResult createColaScanSensorFromEthernet(ByteBuffer data, boolean isBroadcast)
    {
        IDANode l_dst = createScanAnswerNode(data);
        if (l_dst == null)
        {
            return null;
        }
        return new EthernetColaDiscoveryResult(m_network, l_dst, !isBroadcast); 
    }
    
    /**
     * Builds a USB result for usbPath from the decoded device info node.
     */
    private IColaDiscoveryResult createColaScanSensorFromUSB(ByteBuffer data, String usbPath)
    {
    	IDANode l_dst = createScanAnswerNode(data);
        return new USBColaDiscoveryResult(usbPath, l_dst); 

    }

    /**
     * Decodes a hub scan answer with the CoLa B transformer into a node of
     * ColaHubScanAnswerDescription. Errors are printed and the node is still returned, or null if
     * creating the node itself failed. The method is synchronized on this instance.
     */
    private synchronized IDANode createHubScanAnswerNode(ByteBuffer data)
    {
        IDANode l_dst = null;
        try
        {
            l_dst = new NodeFactory().createNode(ColaHubScanAnswerDescription.getAnswerDescription());
            TransformerFactory l_transformerFactory = new TransformerFactory();
            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
            Serializer l_ser = new Serializer(l_trafo);
            l_ser.deserialize(new ByteBuffer().append(data), l_dst, ColaHubScanAnswerDescription.getAnswerDescription());
        }
        catch (DAException e1)
        {
            e1.printStackTrace();
        }
        catch (SerializerException e1)
        {
            e1.printStackTrace();
        }
        
        return l_dst;

    }

    /**
     * Decodes a CoLa scan answer into a node of ColaScanAnswerDescription; any failure is logged
     * at INFO and gives null.
     */
    private IDANode createScanAnswerNode(ByteBuffer data)
    {
        IDANode l_dst;
        try
        {
            l_dst = new NodeFactory().createNode(ColaScanAnswerDescription.getAnswerDescription());
            TransformerFactory l_transformerFactory = new TransformerFactory();
            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
            Serializer l_ser = new Serializer(l_trafo);
            l_ser.deserialize(new ByteBuffer().append(data), l_dst, ColaScanAnswerDescription.getAnswerDescription());
        }
        catch (DAException l_e1)
        {
            LOG.info("Could not create device: " + l_e1.getMessage());
            return null;
        }
        catch (SerializerException l_e1)
        {
            LOG.info("Could not create device: " + l_e1.getMessage());
            return null;
        }
        return l_dst;
    }

    private IColaScanConnection registerConnection(InetAddress hostAddress) throws IOException
    {
        return registerConnection(connectInfoFor(hostAddress));
    }
    /**
     * Connection whose peer is destAddress instead of the broadcast address, used for unicast
     * exchanges.
     */
    private IColaScanConnection registerConnectionNonBroadcast(InetAddress hostAddress, InetAddress destAddress)
            throws IOException
    {
        ConnectInfo l_connectInfoFor = connectInfoFor(hostAddress, destAddress);
        return registerConnection(l_connectInfoFor);
    }

    private ConnectInfo connectInfoFor(InetAddress hostAddress)
    {
        ConnectInfo l_ret = CONNECT_INFO;
        if (hostAddress == null)
        {
            return l_ret;
        }
        return l_ret.derive("IP_HOST_ADDRESS", hostAddress.getHostAddress());
    }

    private ConnectInfo connectInfoFor(InetAddress hostAddress, InetAddress destAddress)
    {
        ConnectInfo l_hostAddressDerived = CONNECT_INFO;
        if (hostAddress != null)
        {
            l_hostAddressDerived = CONNECT_INFO.derive(
                    "IP_HOST_ADDRESS", hostAddress.getHostAddress());
        }
        if (destAddress != null)
        {
            l_hostAddressDerived = CONNECT_INFO.derive("IP_ADDRESS", destAddress.getHostAddress());
        }
        return l_hostAddressDerived;
    }

    /**
     * Interface-specific broadcast connection used by both Ethernet searches.
     */
    private IColaScanConnection registerConnection(InterfaceAddress interfaceAddress) throws IOException
    {
        return registerConnection(overrideBroadcastAddressIfNotOnWindowsFor(interfaceAddress));
    }

    private ConnectInfo overrideBroadcastAddressIfNotOnWindowsFor(InterfaceAddress interfaceAddress)
    {
        if (interfaceAddress == null)
        {
            return CONNECT_INFO;
        }
        InetAddress l_broadcastAddress = interfaceAddress.getBroadcast();
        if (null == l_broadcastAddress)
        {
            return CONNECT_INFO;
        }
        if (osIsWindowsBased())
        {
            return connectInfoFor(interfaceAddress.getAddress());
        }
        return connectInfoFor(interfaceAddress.getAddress()).derive("IP_ADDRESS",
                l_broadcastAddress.getHostAddress());
    }

    private static boolean osIsWindowsBased()
    {
        return System.getProperty("os.name").toLowerCase(Locale.UK).startsWith("windows"); //$NON-NLS-1$
    }

    /**
     * Creates and registers the UDP packet connection for connectInfo with the local port set to
     * m_localport. A connect/disconnect pair checks whether the port can be bound. On IOException
     * the listener is detached, the registration undone and a new connection on local port 0, a
     * free port chosen by the system, is registered without that check. m_packetListener is
     * attached in both cases, and callers connect the returned connection themselves.
     */
    private IColaScanConnection registerConnection(ConnectInfo connectInfo) throws IOException
    {
        ConnectInfo l_connectInfoForCustomPort = connectInfo.derive("UDP_LOCALPORT", m_localport);

        IColaScanConnection l_connection = null;
        // first try to bind the configured local port, if that
        // is not possible, fall back to any port (0).
        IPacketConnection l_packetConnectionTo30718 = new de.galrivio.sopas.communication.cola.ConnectionFactory().createPacketConnection(l_connectInfoForCustomPort);
        try
        {
            l_packetConnectionTo30718.addPacketConnectionListener(m_packetListener);
            l_connection = m_network.registerConnection(l_connectInfoForCustomPort , l_packetConnectionTo30718);
            l_connection.connect();
            l_connection.disconnect();
            return l_connection;
        }
        catch (IOException l_e)
        {
            l_packetConnectionTo30718.removePacketConnectionListener(m_packetListener);
            m_network.unregisterConnection(l_connection);
            ConnectInfo l_connectInfoForAnyPort = l_connectInfoForCustomPort.derive("UDP_LOCALPORT","0");
            IPacketConnection l_packetConnectionToAnyPort = new de.galrivio.sopas.communication.cola.ConnectionFactory().createPacketConnection(l_connectInfoForAnyPort);
            l_packetConnectionToAnyPort.addPacketConnectionListener(m_packetListener);
            return m_network.registerConnection(l_connectInfoForAnyPort, l_packetConnectionToAnyPort);
        }
    }
    
    /**
     * Creates, without connecting, a CoLa-2 TCP packet connection from COLA2_TCP_CONNECTINFO after
     * putting IP_ADDRESS and TCP_PORT into it.
     */
    private IPacketConnection registerTCPConnection(String ipAddress, int port)
    {
    	ConnectInfo l_connectInfo = COLA2_TCP_CONNECTINFO;
    	l_connectInfo.put("IP_ADDRESS", ipAddress);
    	l_connectInfo.put("TCP_PORT", port);
    	
    
        return new de.galrivio.sopas.communication.cola.ConnectionFactory().createPacketConnection(l_connectInfo);
    }

    /**
     * Detaches m_packetListener from the connection's packet layer; callers disconnect first.
     */
    private void unregisterConnection(IColaScanConnection connection)
    {
        IPacketConnection l_packetConnection = connection.getPacketConnection();
        l_packetConnection.removePacketConnectionListener(m_packetListener);
    }

    /**
     * First tries without binding to the host interface, then bound to it. If both stay empty,
     * NO_RESPONSE is thrown. Any other IOException is printed and rethrown.
     */
    private List<ColaScanEthernetTelegram> sendColaScanIPConfigTelegram(InetAddress ipAddress,
            boolean reachable, boolean unicastAble, InetAddress hostAddress, MacAddress macAddress,
            boolean supportsDHCP, final String sensorCidName, InetAddress newIPAddress, InetAddress newSubnetMask, InetAddress newGateway, boolean enableDHCP)
            throws IOException
    {

        // DHCP can only be requested from a device that reports DHCP support; the check runs
        // before anything is sent.
        if (!supportsDHCP && enableDHCP)
        {
            throw new IllegalArgumentException("Sensor " + sensorCidName + " does not support DHCP");
        }
        try
        {
            List<ColaScanEthernetTelegram> l_results = null;
            l_results = sendColaScanIPConfigTelegram0(ipAddress, reachable, unicastAble,
                    hostAddress, macAddress, newIPAddress, newSubnetMask,
                    newGateway, enableDHCP, false);
            if (l_results.isEmpty()){
                l_results = sendColaScanIPConfigTelegram0(ipAddress, reachable, unicastAble,
                        hostAddress, macAddress, newIPAddress, newSubnetMask,
                        newGateway, enableDHCP, true);
            }
            if (l_results.isEmpty()){
                throw DeviceScanException.NO_RESPONSE;
            }
            return l_results;

        }
        catch (IOException l_e)
        {
            if(l_e instanceof DeviceScanException){
                throw l_e;
            }
            l_e.printStackTrace();
            throw l_e;
        }
    }

    public static long toLong(byte[] bytes, int offset)
    {
        long l_ret = 0;
        for (int i = 0; i < 4 && ((i + offset) < bytes.length); i++)
        {
            l_ret <<= 8;
            l_ret |= (bytes[i + offset] & 0xFF);
        }
        return l_ret;
    }

    private List<ColaScanEthernetTelegram> sendColaScanIPConfigTelegram0(InetAddress ipAddress,
    		boolean reachable, boolean unicastAble, InetAddress hostAddress, final MacAddress macAddress, InetAddress newIPAddress, InetAddress newSubnetMask, InetAddress newGateway, boolean enableDHCP, boolean bindToInterface) throws IOException
    {
        final SafeSync l_sync = new SafeSync();
        final ArrayList<ColaScanEthernetTelegram> l_responseList = new ArrayList<ColaScanEthernetTelegram>();
        final int l_teleId = calculateNextTeleID();
        // set IP data
        ByteBuffer l_data = new ByteBuffer();
        IDANode l_dst = null;
        try
        {
            l_dst = new NodeFactory().createNode(IpConfigDescription.getParamDescription());
            // Addresses travel as unsigned 32-bit numbers built by toLong; with a null gateway,
            // DefaultGateway is not set here.
            l_dst.getChild("IPAddress").setNumber(toLong(newIPAddress.getAddress(), 0));
            l_dst.getChild("SubnetMask").setNumber(toLong(newSubnetMask.getAddress(), 0));
            if(newGateway != null)
            {
                l_dst.getChild("DefaultGateway").setNumber(toLong(newGateway.getAddress(), 0));
            }
            l_dst.getChild("DHCPEnabled").setBoolean(enableDHCP);
            TransformerFactory l_transformerFactory = new TransformerFactory();
            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
            Serializer l_ser = new Serializer(l_trafo);
            l_ser.serialize(l_dst, l_data, IpConfigDescription.getParamDescription());
        }
        catch (DAException l_e1)
        {
            l_e1.printStackTrace();
        }
        catch (SerializerException l_e1)
        {
            l_e1.printStackTrace();
        }
        // The fifth argument is true for unreachable devices.
        final ColaScanEthernetTelegram l_request = new ColaScanEthernetTelegram(
                IScanConstants.CMD_IPCONFIG, macAddress, l_teleId, l_data, !reachable);

        InetAddress l_hostAddress = (bindToInterface) ? hostAddress : InetAddress.getByAddress(new byte[4]);
        IColaScanConnection l_connection = null;
        if(unicastAble){
            l_connection = registerConnectionNonBroadcast(hostAddress, ipAddress);
        }else{
            l_connection = registerConnection(l_hostAddress);
        }
        l_connection.connect();
        IColaScanListener l_listener = new IColaScanListener()
        {
            @Override
            public void onReceive(ColaScanEthernetTelegram response)
            {
                synchronized (l_sync)
                {

                    // Ignores answers for other requests or devices, and any telegram carrying the
                    // request's own command.
                    if (response.getTeleID() != l_request.getTeleID() || !response.getMacAddress().equals(macAddress)
                            || response.getCommand() == IScanConstants.CMD_IPCONFIG)
                    {
                        return;
                    }
                    l_responseList.add(response);
                    l_sync.safeNotify();
                }

            }
        };
        l_connection.addColaScanListener(l_listener);

        // The lock is taken before sending, so an answer arriving before safeWait starts blocks in
        // onReceive until the wait releases the lock, and its notify is not lost. safeWait returns
        // at the first notify or after m_answerTimeout.
        synchronized (l_sync)
        {
            try
            {
                l_connection.sendColaScanTelegram(l_request);
                l_sync.safeWait(m_answerTimeout);
                // Devices whose MAC has the isDiv03Address prefix get a second wait of the same
                // length when nothing has arrived yet.
                if (l_responseList.isEmpty() && isDiv03Address(macAddress.getString())){
                    //2nd timeout
                    l_sync.safeWait(m_answerTimeout);
                }
            }
            catch (InterruptedException l_e)
            {
                Thread.currentThread().interrupt();
            }
        }
        // Listener removal, disconnect and unregistering follow the wait in this order, also after
        // an interrupt.
        l_connection.removeSopasScanListener(l_listener);
        l_connection.disconnect();
        unregisterConnection(l_connection);

        return l_responseList;
    }

    private List<ColaScanEthernetTelegram> sendFindMeTelegram0(
            final IEthernetColaDiscoveryResult sensor, int duration,
            boolean bindToInterface, boolean overrideBroadcast) throws IOException
    {
        final SafeSync l_sync = new SafeSync();
        final ArrayList<ColaScanEthernetTelegram> l_responseList = new ArrayList<ColaScanEthernetTelegram>();
        final int l_teleId = calculateNextTeleID();

        ByteBuffer l_data = new ByteBuffer();

        IDANode l_dst = null;
        try
        {
            l_dst = new NodeFactory().createNode(FindMeDescription.getFindMeDesription());
            l_dst.getChild("Duration").setNumber(duration);
            
            TransformerFactory l_transformerFactory = new TransformerFactory();
            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
            Serializer l_ser = new Serializer(l_trafo);
            l_ser.serialize(l_dst, l_data, FindMeDescription.getFindMeDesription());
        }
        catch (DAException l_e1)
        {
            l_e1.printStackTrace();
        }
        catch (SerializerException l_e1)
        {
            l_e1.printStackTrace();
        }
        
        final ColaScanEthernetTelegram l_request = new ColaScanEthernetTelegram(
                IScanConstants.CMD_BEEP, sensor.getMacAddress(), l_teleId, l_data, bindToInterface);

        InetAddress l_hostAddress = (bindToInterface) ? sensor.getHostAddress() : InetAddress.getByAddress(new byte[4]);
        
        final IColaScanConnection l_connection;
        if(sensor.isUnicastAble() && !overrideBroadcast)
        {
            l_connection = registerConnectionNonBroadcast(sensor.getHostAddress(), sensor.getIPAddress());
        }
        else
        {
            l_connection = registerConnection(l_hostAddress);
        }
        
        l_connection.connect();
        
        IColaScanListener l_listener = new IColaScanListener()
        {
            @Override
            public void onReceive(ColaScanEthernetTelegram response)
            {
                synchronized (l_sync)
                {
                    if (response.getTeleID() != l_request.getTeleID() || !response.getMacAddress().equals(sensor.getMacAddress()))
                    {
                        return;
                    }
                    l_responseList.add(response);
                    l_sync.safeNotify();
                }

            }
        };
        l_connection.addColaScanListener(l_listener);

        // Holding the lock across send and wait keeps an early answer's notify from being lost, as
        // in the IPCONFIG exchange.
        synchronized (l_sync)
        {
            try
            {
                l_connection.sendColaScanTelegram(l_request);
                l_sync.safeWait(m_answerTimeout);
                if (l_responseList.isEmpty() && isDiv03Address(sensor.getMacAddress().getString())){
                    //2nd timeout
                    l_sync.safeWait(m_answerTimeout);
                }
            }
            catch (InterruptedException l_e)
            {
                Thread.currentThread().interrupt();
            }
        }
        l_connection.removeSopasScanListener(l_listener);
        l_connection.disconnect();
        unregisterConnection(l_connection);

        return l_responseList;
    }

    /**
     * Sends an XML IPconfig request for an AutoIP device and decodes the first answer. Error text
     * comes from Error, or from ERROR when Error is missing or empty; error key -2 is set whenever
     * Success is absent or not "true". Example: Success=true, IPConfigDuration=3000 gives (0,
     * 3000, ""); Success=false, Error=busy gives (-2, duration, busy). No answer on either try
     * throws NO_RESPONSE.
     */
    private IIPConfigResult sendAutoIPConfigTelegram(IAutoIPScanResult sensor, Properties properties)
            throws IOException
    {
        String l_xmlData = encodeXMLData("IPconfig", sensor.getMacAddress(), properties);
        int l_configDuration = 0;
        int l_errorKey = 0;
        String l_errorText = "";
        try
        {
            // The first try goes out from the device's recorded host interface, the second from
            // 0.0.0.0.
            List<ColaScanEthernetTelegram> l_responseList =
                sendTelegram0(sensor, IScanConstants.CMD_IPCONFIG, IScanConstants.RPL_IPCONFIG, new ByteBuffer().append(l_xmlData.getBytes()), true);

            if (l_responseList.isEmpty())
            {
                l_responseList =
                    sendTelegram0(sensor, IScanConstants.CMD_IPCONFIG, IScanConstants.RPL_IPCONFIG, new ByteBuffer().append(l_xmlData
                            .getBytes()), false);
            }
            
            for (Iterator iterator = l_responseList.iterator(); iterator
                    .hasNext();)
            {
                ColaScanEthernetTelegram l_response = (ColaScanEthernetTelegram) iterator.next();

                byte[] l_dst = new byte[l_response.getData().getSize()];
                l_response.getData().copyInto(l_dst, 0, 0, l_response.getData().getSize());
                
                Document l_document = parseXmlAnswer(new String(l_dst));
                if (l_document == null)
                {
                    // A non-empty but unparsable answer is an IOException, not NO_RESPONSE.
                    throw new IOException("Unable to parse the IP config answer.");
                }
                Properties l_resultProperties = parseProperties(l_document);
                String l_successProperty = l_resultProperties.getProperty("Success");
                String l_errorProperty = l_resultProperties.getProperty("Error");
                String l_errorPropertyUpperCase = l_resultProperties.getProperty("Error".toUpperCase());
                if(l_errorProperty != null && !l_errorProperty.isEmpty())
                {
                    l_errorText = l_errorProperty;
                }else if(l_errorPropertyUpperCase != null && !l_errorPropertyUpperCase.isEmpty()){
                    l_errorText = l_errorPropertyUpperCase;
                }
                // IPConfigDuration must be present and numeric; otherwise Integer.parseInt throws
                // NumberFormatException, which the IOException catch does not handle.
                l_configDuration = Integer.parseInt(l_resultProperties.getProperty("IPConfigDuration"));
                if(l_errorText != null && (l_successProperty == null || !Boolean.parseBoolean(l_successProperty))){
                    l_errorKey = -2;
                }
                return new IPConfigResult(l_errorKey, l_configDuration, l_errorText);
            }

            // Reached only when both tries returned nothing, since any answer returns from the
            // loop.
            if (l_responseList.isEmpty())
            {
                throw DeviceScanException.NO_RESPONSE;
            }

        }
        catch (IOException l_e)
        {
            LOG.log(Level.SEVERE, l_e.toString());
            throw l_e;
        }
        return null;
    }
    

    /**
     * Generic XML exchange for AutoIP devices. It sends txCommand with the XML bytes to the
     * sensor's MAC over a broadcast connection and keeps only answers with the same telegram ID,
     * the same MAC string and command rxCommand. It waits like the other exchanges and returns the
     * answers, an empty list if none matched.
     */
    private List<ColaScanEthernetTelegram> sendTelegram0(final IAutoIPScanResult sensor,
            byte txCommand, final byte rxCommand, ByteBuffer xmlData, boolean bindToInterface) throws IOException
    {
        final SafeSync l_sync = new SafeSync();
        final ArrayList<ColaScanEthernetTelegram> l_responseList = new ArrayList<ColaScanEthernetTelegram>();
        final int l_teleId = calculateNextTeleID();
        final ColaScanEthernetTelegram l_request = new ColaScanEthernetTelegram(
                txCommand, new MacAddress(sensor.getMacAddress()), l_teleId, xmlData);

        InetAddress l_hostAddress = (bindToInterface) ? sensor.getHostAddress() : InetAddress.getByAddress(new byte[4]);
        IColaScanConnection l_connection = registerConnection(l_hostAddress);
        l_connection.connect();
        IColaScanListener l_listener = new IColaScanListener()
        {
            @Override
            public void onReceive(ColaScanEthernetTelegram response)
            {
                synchronized (l_sync)
                {
                    boolean l_teleIDEquals = response.getTeleID() == l_request.getTeleID();
                    // The MAC comparison is by exact string, so the device's textual form and the
                    // scan result's must match, case included.
                    boolean l_macAddressEquals = response.getMacAddress().getString().equals(sensor.getMacAddress());
                    boolean l_responseCommandEquals = response.getCommand() == rxCommand;
                    if ( !(l_teleIDEquals && l_macAddressEquals && l_responseCommandEquals) )
                    {
                        return;
                    }
                    l_responseList.add(response);
                    l_sync.safeNotify();
                }

            }
        };
        l_connection.addColaScanListener(l_listener);

        synchronized (l_sync)
        {
            try
            {
                l_connection.sendColaScanTelegram(l_request);
                l_sync.safeWait(m_answerTimeout);
                if (l_responseList.isEmpty() && isDiv03Address(sensor.getMacAddress())){
                    //2nd timeout
                    l_sync.safeWait(m_answerTimeout);
                }
            }
            catch (InterruptedException l_e)
            {
                Thread.currentThread().interrupt();
            }
        }
        l_connection.removeSopasScanListener(l_listener);
        l_connection.disconnect();
        unregisterConnection(l_connection);

        return l_responseList;
    }
    
    

    /**
     * Advances the counter by 16 and returns it. Example: starting at 5, the next IDs are 21, 37
     * and 53.
     */
    private int calculateNextTeleID()
    {
        m_currentTeleID += 16;
        return m_currentTeleID;
    }

    /**
     * Decides whether an Ethernet search waits a second period. For CoLa1 and CoLa1AndCoLa2 scans
     * it does when nothing at all was found, or when any AutoIP MAC has the isDiv03Address prefix.
     * For every other scan type it does only when no CoLa result was found.
     */
    private static boolean additionalTimeoutRequired(AggregatedScanResult results, ScanManager.ScanType type)
    {
        if (type == ScanManager.ScanType.CoLa1 || type == ScanManager.ScanType.CoLa1AndCoLa2)
        {
            Collection l_addressList = results.getAutoIPResults().keySet();
            synchronized (l_addressList)
            {
	            if (l_addressList.isEmpty() && results.getColaScanResults().isEmpty())
	            {
	                return true;
	            }
	
	            for (Object l_object : l_addressList)
	            {
	                MacAddress l_macAddress = ((MacAddress) l_object);
	                if (isDiv03Address(l_macAddress.getString()))
	                {
	                    return true;
	                }
	            }
	            return false;
            }
        }

        Set<String> l_addressList = results.getColaScanResults().keySet();
        synchronized (l_addressList)
        {
            if (l_addressList.isEmpty())
            {
                return true;
            }
            return false;
        }
    }

    /**
     * True when the MAC text starts with 00:06:77:03; such devices get an extra wait period in
     * searches and request exchanges.
     */
    private static boolean isDiv03Address(String macAddress)
    {
        return macAddress.startsWith("00:06:77:03");
    }
    
    /**
     * Bridges packet events from each scan connection to m_packetConnectionListenerSupport.
     */
    private final class PacketListener extends PacketConnectionListener
    {
        public PacketListener()
        {
            // nothing to do
        }

        @Override
		public void sendingPacket(ByteBuffer packet)
        {
        	m_packetConnectionListenerSupport.sendingPacket(packet);
        }

        @Override
		public void receivingPacket(ByteBuffer packet)
        {
        	// Each received packet is reported twice, first as raw data and then as a packet, so
        	// subscribers of either event see it.
        	m_packetConnectionListenerSupport.receivingRawData(packet);
        	m_packetConnectionListenerSupport.receivingPacket(packet);
        }
    }

    /**
     * Connects to the master behind result, asks it to make the remote device at remoteAddress
     * signal for duration, then disconnects. Throws IOException when no connection can be opened.
     */
    @Override
    public boolean findMeRemote(IColaDiscoveryResult result,final byte[] remoteAddress, final int duration, int interfaceNumber) throws IOException
    {
    	Cola2DeviceImpl l_masterDevice = getMasterDeviceForScan(result);
    	if(l_masterDevice == null){
    		throw new IOException("Cannot connect to device....Are you in the same Network?");
    	}
    	
    	boolean l_answer = findMeRemote(l_masterDevice, remoteAddress, duration, interfaceNumber);
    	l_masterDevice.getConnection().disconnect();
    	return l_answer;
    }
    
    /**
     * Runs performFindMeRemotely on the given interface with a 5000 ms timeout; true only when
     * exactly one answer came back. DAException is rethrown as IOException carrying its cause.
     */
    @Override
    public boolean findMeRemote(
    		IDADevice device, final byte[] remoteAddress, final int duration, int interfaceNumber) throws IOException{
    	Assert.evalAssertion(device instanceof Cola2DeviceImpl);
    	final Cola2DeviceImpl l_device = (Cola2DeviceImpl) device;
    	try {
			List<ByteBuffer> l_performFindMeRemotely = l_device.performFindMeRemotely(interfaceNumber, remoteAddress, duration, 5000);
			if(l_performFindMeRemotely == null || l_performFindMeRemotely.size()!=1){
				return false;
			}else{
				return true;
			}
		} catch (DAException e) {
			throw new IOException(e.getCause());
		}
    }

    /**
     * Same connect, delegate and disconnect pattern as findMeRemote, here for a remote address
     * change.
     */
    @Override
	public IIPConfigResult setNetworkAddressRemote(final IColaDiscoveryResult result, final byte[] remoteAddress, final byte[] newIPAddress,
    		final byte[] newSubnetMask, final byte[] newGateway, boolean isDHCPEnabled, int interfaceNumber) throws IOException
	{
		
    	Cola2DeviceImpl l_masterDevice = getMasterDeviceForScan(result);
    	if(l_masterDevice == null){
    		throw new IOException("Cannot connect to device....Are you in the same Network?");
    	}
    	IIPConfigResult l_answer = setNetworkAddressRemote(l_masterDevice, remoteAddress, newIPAddress, newSubnetMask, newGateway, isDHCPEnabled, interfaceNumber);
    	l_masterDevice.getConnection().disconnect();
    	return l_answer;
	}
    
    /**
     * Asks the master to change the network settings of remoteAddress and decodes the first answer
     * the way getIPConfigResult does. Returns null when no answer, or more than one, came back. A
     * decoding failure is printed and the defaults -1, 0 and empty text are returned. DAException
     * is rethrown as IOException carrying its cause.
     */
    @Override
	public IIPConfigResult setNetworkAddressRemote(IDADevice device, final byte[] remoteAddress, final byte[] newIPAddress,
    		final byte[] newSubnetMask, final byte[] newGateway, boolean isDHCPEnabled, int interfaceNumber) throws IOException
	{
		Assert.evalAssertion(device instanceof Cola2DeviceImpl);
    	final Cola2DeviceImpl l_device = (Cola2DeviceImpl) device;
    	try {
			List<ByteBuffer> l_performSetNetworkAddressRemotely = l_device.performSetNetworkAddressRemotely(interfaceNumber, remoteAddress, newIPAddress, newSubnetMask, newGateway, isDHCPEnabled, 5000);
			if(l_performSetNetworkAddressRemotely.size() ==0){
				return null;
			}
			ByteBuffer l_data = l_performSetNetworkAddressRemotely.get(0);
			IDANode l_dst = null;
            int l_errorCode = -1;
            int l_duration = 0;
            String l_userText = "";
			 try
		        {
		            l_dst = new NodeFactory().createNode(IpConfigDescription.getAnswerDescription());
		            TransformerFactory l_transformerFactory = new TransformerFactory();
		            IByteArrayTransformer l_trafo = l_transformerFactory.createColaBTransformer();
		            Serializer l_ser = new Serializer(l_trafo);
		            l_ser.deserialize(l_data, l_dst, IpConfigDescription.getAnswerDescription());
		            l_errorCode = l_dst.getChild("ErrorCode").getNumber().intValue();
		            l_duration = l_dst.getChild("IPConfigDuration").getNumber().intValue();
		            l_userText = l_dst.getChild("UserText").getString();
		        }
		        catch (DAException l_e1)
		        {
		            l_e1.printStackTrace();
		        }
		        catch (SerializerException l_e1)
		        {
		            l_e1.printStackTrace();
		        }
			if(l_performSetNetworkAddressRemotely == null || l_performSetNetworkAddressRemotely.size()!=1){
				return null;
			}else{
				return new IPConfigResult(l_errorCode,l_duration,l_userText);
			}
		} catch (DAException e) {
			throw new IOException(e.getCause());
		}
	}

	/**
	 * Affects only error reporting in getDeviceInfoTCP; the searches take their listeners as
	 * parameters.
	 */
	public void setScanListener(ScanListenerSupport listeners)
	{
		m_listener = listeners;		
	}


}
