/*
 * Turns device scan results into display data. getLocalizedScanResult picks a communication
 * component by testing the result's type in a fixed order, then fills a LocalizedScanResult with
 * label/value rows whose labels come from the text resource bundle. getConnectionID picks an
 * identifier for the same kinds of result. localize turns enum settings such as baud rate or
 * parity into display text through a bundle key built from the enum's class name and constant
 * name. LocalizedScanResult and its nested Data only hold values; rows are added only from the
 * outer class, and callers read them through an unmodifiable list.
 */
package de.galrivio.sopas.etlogic.settingslocalizer;

import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponentId;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaEthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaSerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.ConnectionID;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Localizes scan results for display.
 */
public class ScanResultLocalizer
{
    /**
     * Instantiates a new scan result localizer.
     */
    public ScanResultLocalizer() {
    }

    /**
     * This method keeps no cached copy, so each of the many calls below goes through
     * ResourceDriver again.
     */
    public static ResourceBundle getResources() 
    {
        return ResourceDriver.getResourceDriver(ScanResultLocalizer.class).getTextResourceBundle();
    }

    /**
     * Gets the localized value of an enumeration value, looked up with the key [EnumName].[EnumValue].
     *
     * @param <T> Enum type
     * @param enumValue the enum value
     * @return the localized value
     */
    public static <T extends Enum<T>> String localize(T enumValue)
    {
        // The key prefix is the class name after its last dot, so the package is dropped: a
        // constant EVEN of an enum a.b.Parity gives the key "Parity.EVEN". A nested enum keeps its
        // outer class in the prefix, because getName writes it as Outer$Inner. A null enumValue
        // throws NullPointerException here.
        String l_prefix = enumValue.getClass().getName()
                .substring(enumValue.getClass().getName().lastIndexOf(".") + 1);
        // ResourceBundle.getString throws MissingResourceException when the key is absent, so
        // every enum constant that reaches this method needs an entry in the bundle.
        return getResources().getString(l_prefix + "." + enumValue.name());
    }

    /**
     * Gets the connection ID of a scan result.
     *
     * @return the connection ID
     */
    public static IConnectionID getConnectionID(IScanResult<? extends Settings, ? extends ScanSettings> scanResult)
    {
        // Returned unchanged when the result matches no branch, and for a Talrevia result that is
        // not a TalreviaTCPScanResult.
        IConnectionID l_connectionID = new ConnectionID("");
        // The type checks run in a fixed order, so a result that answers true to more than one
        // predicate is handled by the first branch that matches.
        if (scanResult.isColaScanResult())
        {
            IColaScanResult<? extends Settings, ? extends ScanSettings> l_colaResult = scanResult.toColaScanResult();
            if (l_colaResult.isColaEthernet())
            {
                IColaEthernetScanResult l_colaEthernetScanResult = l_colaResult.toColaEthernetScanResult();
                l_connectionID = new ConnectionID(l_colaEthernetScanResult.getIPAddress().getHostAddress());
            }
            else if (l_colaResult.isColaSerial())
            {
                IColaSerialScanResult l_colaSerialScanResult = l_colaResult.toColaSerialScanResult();
                l_connectionID = l_colaSerialScanResult.getConnectionId();
            }
            else if (l_colaResult.isColaUSB())
            {
                l_connectionID = new ConnectionID("USB");
            }
            l_connectionID = l_colaResult.getConnectionId();
        }
        else if (scanResult.isCola2ScanResult())
        {
            ICola2ScanResult<? extends Settings, ? extends ScanSettings> l_colaResult = scanResult.toCola2ScanResult();
            if (l_colaResult.isCola2Ethernet())
            {
                ICola2EthernetScanResult l_colaEthernetScanResult = l_colaResult.toCola2EthernetScanResult();
                l_connectionID = new ConnectionID(l_colaEthernetScanResult.getIPAddress().getHostAddress());
            }
            else if (l_colaResult.isCola2USB())
            {
                l_connectionID = new ConnectionID("Cola2-USB");
            }
            l_connectionID = l_colaResult.getConnectionId();
        }
        else if (scanResult.isTalrevia())
        {
            // toTalreviaScanResult returns the concrete class, which lets the instanceof test
            // below pick out TCP results.
            TalreviaScanResult l_talreviaScanResult = scanResult.toTalreviaScanResult();
            // Only TCP Talrevia results supply an ID. Other Talrevia results keep the initial ID.
            if (l_talreviaScanResult instanceof TalreviaTCPScanResult)
            {
                l_connectionID = l_talreviaScanResult.getConnectionId();
            }
        }
        else if (scanResult.isHttpResult())
        {
            // HTTP results are not converted first; the ID comes straight from the generic result.
            l_connectionID = scanResult.getConnectionId();
        }
        // For a result that matches no branch, this is the ID object built at the start.
        return l_connectionID;
    }

    /**
     * Localized scan result.
     *
     * @return the localized scan result
     */
    public static LocalizedScanResult getLocalizedScanResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult)
    {
        // Stays null when no branch matches, and also for a Cola result that is neither Ethernet,
        // serial nor USB, so callers must handle a null return.
        LocalizedScanResult l_localizedSettings = null;
        // The order of tests is Cola, Cola2, Hiperface, IO-Link, OD series, serial link, Talrevia;
        // the first predicate that answers true decides the component name and its rows.
        if (scanResult.isColaScanResult())
        {
            IColaScanResult<? extends Settings, ? extends ScanSettings> l_colaResult = scanResult.toColaScanResult();
            if (l_colaResult.isColaEthernet())
            {
                IColaEthernetScanResult l_ethernetScanSettings = l_colaResult.toColaEthernetScanResult();
                // Rows are appended to an ArrayList, so getData returns them in the order they are
                // added here.
                l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.COLA_ETHERNET.getLocalizedName());
                // An AutoIP result adds status, address, optional port, netmask and gateway rows;
                // a plain Ethernet result adds only address and port.
                if (l_ethernetScanSettings.isAutoIPResult())
                {
                    IAutoIPScanResult l_autoIPScanResult = l_ethernetScanSettings.toAutoIPResult();
                    // Each of the four listed statuses adds one status row with its own text. Any
                    // other status falls to default and adds no status row, but the address rows
                    // below are still added.
                    switch (l_autoIPScanResult.getAutoIPStatus())
                    {
                        case REACHABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.reachable")));
                            break;
                        case UNREACHABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.unreachable")));
                            break;
                        case UNAVAILABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.unavailable")));
                            break;
                        case REACHABLE_DUPLICATE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.reachableDuplicate")));
                            break;
                        default:
                            break;
                    }
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.ipAddress"),
                            InetAddressFormatter.formatInetAddress(l_autoIPScanResult.getIPAddress())));
                    // A port of -1 leaves out the port row; a port of 2111, for example, gives a
                    // row whose value is the text "2111".
                    int l_port = l_autoIPScanResult.getPort();
                    if (l_port != -1)
                    {
                        l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.port"),
                                String.valueOf(l_port)));
                    }
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.netmask"),
                            InetAddressFormatter.formatInetAddress(l_autoIPScanResult.getNetmask())));
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.gateway"),
                            InetAddressFormatter.formatInetAddress(l_autoIPScanResult.getGateway())));
                }
                else
                {
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.ipAddress"),
                            InetAddressFormatter.formatInetAddress(l_ethernetScanSettings.getIPAddress())));
                    // Unlike the AutoIP branch, the port row is always added here, with whatever
                    // getPort returns.
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.port"),
                            String.valueOf(l_ethernetScanSettings.getPort())));
                }
            }
            else if (l_colaResult.isColaSerial())
            {
                // The serial settings are read through the serial result's settings as their
                // serial variant. Baud rate, data bits, parity and stop bits are shown through
                // localize, so each of their constants needs a bundle key.
                ColaSerialSettings l_colaSerialSettings = l_colaResult.toColaSerialScanResult().getSettings().toColaSerialVariant();
                l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.COLA_SERIAL.getLocalizedName());
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.serialPort"), l_colaSerialSettings.getPortName()));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.baudrate"), localize(l_colaSerialSettings.getBaudrate())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.databits"), localize(l_colaSerialSettings.getDatabits())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.parity"), localize(l_colaSerialSettings.getParity())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.stopbits"), localize(l_colaSerialSettings.getStopbits())));
            }
            else if (l_colaResult.isColaUSB())
            {
                ColaUSBSettings l_colaUSBSettings = l_colaResult.toColaUSBScanResult().getSettings().toColaUSBVariant();
                l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.COLA_USB.getLocalizedName());
                // The third argument marks the device path row as copyable; in this class, only
                // USB device path rows set that flag.
                l_localizedSettings.m_data
                        .add(new LocalizedScanResult.Data(getResources().getString("label.usbDevicePath"), l_colaUSBSettings.getUSBDevicePath(), true));
            }
            // The shared Cola rows come after the transport rows, and only when a transport branch
            // built a result and settings exist. Otherwise the result holds the transport rows
            // alone.
            if ((l_localizedSettings != null) && (l_colaResult.getSettings() != null))
            {
                ColaSettings l_colaSettings = l_colaResult.getSettings().toColaVariant();
                List<Integer> l_hubAddress = l_colaResult.getHubAddress();
                // A null or empty hub address list adds no row; otherwise HubAddress turns the
                // list into one string.
                if ((l_hubAddress != null) && (l_hubAddress.size() > 0))
                {
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.hubAddress"),
                            HubAddress.create(l_hubAddress).serialize()));
                }
                // These four rows always follow the optional hub row. Each value goes through
                // localize, so dialect, addressing mode, byte order and duplex mode constants all
                // need bundle keys.
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.colaDialect"), localize(l_colaSettings.getColaDialect())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.colaAddressingMode"),
                        localize(l_colaSettings.getColaAddressingMode())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.byteOrder"), localize(l_colaSettings.getByteOrder())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.duplexMode"), localize(l_colaSettings.getDuplexMode())));
            }
        }
        else if (scanResult.isCola2ScanResult())
        {
            ICola2ScanResult<? extends Settings, ? extends ScanSettings> l_colaResult = scanResult.toCola2ScanResult();
            if (l_colaResult.isCola2Ethernet())
            {
                ICola2EthernetScanResult l_ethernetScanSettings = l_colaResult.toCola2EthernetScanResult();
                l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.COLA2_ETHERNET.getLocalizedName());
                // Discovery results reuse the AutoIP status label and texts, and also add netmask,
                // gateway, host address and web server rows that a plain Ethernet result lacks.
                if (l_ethernetScanSettings.isCola2DiscoveryScanResult())
                {
                    ICola2DiscoveryScanResult l_colaDiscRes = l_ethernetScanSettings.toCola2DiscoveryScanResult();
                    // As in the Cola branch, only the four listed statuses add a status row; any
                    // other status adds none, and the address and port rows still follow.
                    switch (l_colaDiscRes.getCola2DiscoveryStatus())
                    {
                        case REACHABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.reachable")));
                            break;
                        case UNREACHABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.unreachable")));
                            break;
                        case UNAVAILABLE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.unavailable")));
                            break;
                        case REACHABLE_DUPLICATE:
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.autoIPStatus"),
                                    getResources().getString("autoIPStatus.reachableDuplicate")));
                            break;
                        default:
                            break;
                    }
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.ipAddress"),
                            InetAddressFormatter.formatInetAddress(l_colaDiscRes.getIPAddress())));
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.port"),
                            String.valueOf(l_colaDiscRes.getPort())));
                    // Netmask, gateway and host address are read from the sensor object cast to
                    // EthernetColaDiscoveryResult. The host address row is skipped when that
                    // address is null.
                    if (l_colaDiscRes.isCola2Ethernet())
                    {
                        l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.netmask"),
                                InetAddressFormatter.formatInetAddress(((EthernetColaDiscoveryResult) l_colaDiscRes.getSensor()).getNetmask())));
                        l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.gateway"),
                                InetAddressFormatter.formatInetAddress(((EthernetColaDiscoveryResult) l_colaDiscRes.getSensor()).getDefaultGateway())));
                        InetAddress l_hostAddress = ((EthernetColaDiscoveryResult) l_colaDiscRes.getSensor()).getHostAddress();
                        if (l_hostAddress != null)
                        {
                            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.hostaddress"),
                                    InetAddressFormatter.formatInetAddress(l_hostAddress)));
                        }
                    }

                    // This cast and check sit outside the Ethernet test above; the web server row
                    // is added only for a non-null port number.
                    Integer l_webServerPortNumber = ((EthernetColaDiscoveryResult) l_colaDiscRes.getSensor()).getWebServerPortNumber();
                    if (l_webServerPortNumber != null)
                    {
                        l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.webserver"),
                                l_webServerPortNumber.toString()));
                    }
                }
                else
                {
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.ipAddress"),
                            InetAddressFormatter.formatInetAddress(l_ethernetScanSettings.getIPAddress())));
                    // As in the Cola branch, a non-discovery Ethernet result always gets a port
                    // row.
                    l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.port"),
                            String.valueOf(l_ethernetScanSettings.getPort())));
                }
            }
            else if (l_colaResult.isCola2USB())
            {
                Cola2USBSettings l_colaUSBSettings = l_colaResult.toCola2USBScanResult().getSettings().toCola2USBVariant();
                l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.COLA2_USB.getLocalizedName());
                l_localizedSettings.m_data
                        .add(new LocalizedScanResult.Data(getResources().getString("label.usbDevicePath"), l_colaUSBSettings.getUSBDevicePath(), true));
            }
            // Cola2 adds only addressing mode and byte order, not dialect or duplex mode, and it
            // takes the hub address from the device info instead of from the result itself.
            if ((l_localizedSettings != null) && (l_colaResult.getSettings() != null))
            {
                Cola2Settings l_colaSettings = l_colaResult.getSettings().toCola2Variant();
                // The hub address row needs an Ethernet result whose device info holds a non-null,
                // non-empty list, so Cola2 USB results never get it.
                if (l_colaResult.isCola2Ethernet() && l_colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress() != null
                        && l_colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress().size() > 0)
                {
                    l_localizedSettings.m_data.add(
                            new LocalizedScanResult.Data(getResources().getString("label.hubAddress"), HubAddress
                                    .create(l_colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress()).serialize()));
                }
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.colaAddressingMode"),
                        localize(l_colaSettings.getColaAddressingMode())));
                l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.byteOrder"), localize(l_colaSettings.getByteOrder())));
            }
        }
        else if (scanResult.isHiperface())
        {
            // Hiperface, IO-Link and Talrevia results carry only the component name, with an empty
            // data list.
            l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.HIPERFACE.getLocalizedName());
        }
        else if (scanResult.isIOLink())
        {
            l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.IO_LINK.getLocalizedName());
        }
        else if (scanResult.isODSeries())
        {
            // OD series results show only the serial port name.
            ODSeriesSettings l_odSeriesSettings = scanResult.toODSeriesScanResult().getSettings();
            l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.OD_SERIES.getLocalizedName());
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.serialPort"), l_odSeriesSettings.getPortName()));
        }
        else if (scanResult.isSerialLink())
        {
            // Adds the same serial rows as a Cola serial result, but no protocol rows follow.
            SerialLinkSettings l_serialLinkSettings = scanResult.toSerialLinkScanResult().getSettings();
            l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.SERIAL_LINK.getLocalizedName());
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.serialPort"), l_serialLinkSettings.getPortName()));
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.baudrate"), localize(l_serialLinkSettings.getBaudrate())));
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.databits"), localize(l_serialLinkSettings.getDatabits())));
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.parity"), localize(l_serialLinkSettings.getParity())));
            l_localizedSettings.m_data.add(new LocalizedScanResult.Data(getResources().getString("label.stopbits"), localize(l_serialLinkSettings.getStopbits())));
        }
        else if (scanResult.isTalrevia())
        {
            // Every Talrevia result gets the TCP component name, whatever its subtype; unlike
            // getConnectionID, this method makes no instanceof test.
            l_localizedSettings = new LocalizedScanResult(CommunicationComponentId.TALREVIA_TCP.getLocalizedName());

        }
        // Null when no branch matched, as noted where the variable is declared.
        return l_localizedSettings;
    }

    /**
     * This is the LocalizedScanResult class..
     */
    public static final class LocalizedScanResult
    {
        /**
         * The localized component name, taken from CommunicationComponentId when the result is
         * built.
         */
        private String m_communicationComponent;
        /**
         * The rows in insertion order. Methods of the outer class add to this list directly; it is
         * never replaced after construction.
         */
        private List<Data> m_data;

        /**
         * Instantiates a new localized scan result.
         *
         * @param communicationComponent the communication component
         */
        LocalizedScanResult(String communicationComponent)
        {
            // The constructor is package-private, so only code in this package can create results.
            m_communicationComponent = communicationComponent;
            // The row list starts empty and stays empty for results whose branch adds no rows.
            m_data = new ArrayList<Data>();
        }

        /**
         * Gets the communication component.
         *
         * @return the communication component
         */
        public String getCommunicationComponent()
        {
            return m_communicationComponent;
        }

        /**
         * Gets the data.
         *
         * @return the data
         */
        public List<Data> getData()
        {
            // Callers get a read-only view over the live list. add or remove throws
            // UnsupportedOperationException, but rows this class adds later still show through the
            // view.
            return Collections.unmodifiableList(m_data);
        }

        /**
         * This is the Data class..
         */
        public final static class Data
        {
        	/** The label. */
            private String m_label;
            
            /** The value. */
            private String m_value;
            
            /** The copyable. */
            private boolean m_copyable;

            /**
             * Instantiates a new data.
             *
             * @param label the label
             * @param value the value
             */
            Data(String label, String value)
            {
                // Rows built with two arguments are not copyable.
                this(label, value, false);
            }

            /**
             * Instantiates a new data.
             *
             * @param label the label
             * @param value the value
             * @param copyable the copyable
             */
            Data(String label, String value, boolean copyable)
            {
                m_label = label;
                m_value = value;
                // Data has no setters, so a row never changes after it is built.
                m_copyable = copyable;
            }

            /**
             * Gets the label.
             *
             * @return the label
             */
            public String getLabel()
            {
                return m_label;
            }

            /**
             * Gets the value.
             *
             * @return the value
             */
            public String getValue()
            {
                return m_value;
            }

            /**
             * Checks if is copyable.
             *
             * @return true, if is copyable
             */
            public boolean isCopyable()
            {
                // True only for rows built with the three-argument constructor and a true flag,
                // which in this class means USB device path rows.
                return m_copyable;
            }
        }
    }
}
