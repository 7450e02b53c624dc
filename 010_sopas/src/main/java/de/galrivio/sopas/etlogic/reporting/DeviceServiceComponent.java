/*
 * Renders one device as a section of a PDF service report with the com.lowagie PDF classes. print
 * starts a new page and writes the header. It then fills one two-column table in a fixed order:
 * device facts and image, device window screenshots, driver build information and connection
 * details. The table is added to the document only at the end. Connection details come from the
 * device's scan result when one is present, otherwise from its stored settings, and each source
 * branches on the protocol and interface variant; the addValue overloads turn enum values into
 * display text.
 */
package de.galrivio.sopas.etlogic.reporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUDPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaEthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

/** A service component to print details of one device.
 */
class DeviceServiceComponent extends ServiceComponent
{
    /**
     * Resource lookup bound to this class; used here only for the localized progress message that
     * names the device.
     */
    private static final ResourceDriver RES =
            ResourceDriver.getResourceDriver(DeviceServiceComponent.class);

    /**
     * The device being reported; every section reads from it, and it is never null after
     * construction.
     */
    private final IETDevice m_device;
    /**
     * Source of the device's catalog image, which printDeviceDetails waits for through get().
     */
    private final IDeviceImageService m_imageService;
    /**
     * Captures the device window as encoded images for the screenshots section.
     */
    private final ISnapshotService m_snapshotService;

    /**
     * Convenience constructor that looks up the image service under the bean name
     * "DeviceImageService" in the application context; the cast throws ClassCastException if that
     * bean has another type.
     */
    public DeviceServiceComponent(IETDevice device, final ISnapshotService snapshotService)
    {
        this(device, (IDeviceImageService)AppContext.getBean("DeviceImageService"), snapshotService);
    }

    /**
     * All three arguments are required; a null one throws NullPointerException with the given
     * message here, not later while printing.
     */
    public DeviceServiceComponent(IETDevice device, final IDeviceImageService imageService, final ISnapshotService snapshotService)
    {
        m_device = Objects.requireNonNull(device, "Device is null!");
        m_imageService = Objects.requireNonNull(imageService, "DeviceImageRepository is null!");
        m_snapshotService = Objects.requireNonNull(snapshotService, "SnapshotService is null!");
    }

    @Override
    public void print(final ServiceDocument document, final ITaskProgressSupport task)
    {
        // The progress text is set before any output, so a slow image fetch or snapshot still
        // shows which device is being processed.
        task.updateMessage(RES.getMessage("DeviceServiceComponent.messages.start", m_device.getLabel()));
        // Each device starts on its own page, so its header and table never share a page with the
        // previous component.
        document.newPage();

        // The header is written outside the try block, so it still appears when building the table
        // fails.
        printHeader(document);

        try
        {
            // Two columns, key on the left and value on the right; rows that must fill the whole
            // width use a colspan of 2.
            PdfPTable pdfTable = new PdfPTable(2);
            pdfTable.setTotalWidth(100);
            pdfTable.setWidthPercentage(100F);
            // These are relative widths, giving 30% to the key column and 70% to the value column;
            // setWidths throws DocumentException if the array length differs from the column count
            // of 2.
            pdfTable.setWidths(new float[] {30, 70});

            // The call order fixes the order of the sections, since every helper appends cells to
            // the same table.
            printDeviceDetails(pdfTable);
            printDeviceWindow(pdfTable);
            printDriverDetails(pdfTable);
            printConnectionDetails(pdfTable);

            // The table is added only after all sections are filled; if this call or setWidths
            // throws, the device table is missing but print returns normally after logging.
            document.add(pdfTable);
        }
        catch(DocumentException e)
        {
            // The short message goes to SEVERE and the stack trace only to FINE, so normal logs
            // stay on one line.
            LOG.log(Level.SEVERE,
                    new StringBuilder("Failed to print device information: ").append(e.getMessage()).toString());
            LOG.log(Level.FINE, "Failed to print device information!", e);
        }
    }

    /**
     * Adds a title row with the device label, an optional image row, then fixed identity and state
     * rows; an image failure never stops the later rows.
     */
    private void printDeviceDetails(PdfPTable table)
    {
        addTitleCell(table, m_device.getLabel());

        try
        {
            // get() blocks until the image service finishes; an interrupted, failed or cancelled
            // lookup drops only the image row.
            IDeviceImage<Image> image = m_imageService.getImage(m_device).get();

            try(ByteArrayOutputStream baos = new ByteArrayOutputStream())
            {
                // The NORMAL-size JavaFX image is converted to a Swing BufferedImage and encoded
                // as PNG in memory, because the PDF image factory takes encoded bytes.
                ImageIO.write(SwingFXUtils.fromFXImage(image.inSize(ImageSize.NORMAL), null),
                              ISnapshotService.ImageFormat.PNG.getName(), baos);

                com.lowagie.text.Image pdfImage = com.lowagie.text.Image.getInstance(baos.toByteArray());
                // Fits the image in a 40 x 40 box keeping its aspect ratio; for example an 80 x 40
                // source becomes 40 x 20.
                pdfImage.scaleToFit(40, 40);

                // Built by hand rather than with the key/value helper because the value cell holds
                // an image, not text.
                PdfPCell keyCell = new PdfPCell(new Phrase("Device image"));
                keyCell.setPaddingLeft(10);
                keyCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                PdfPCell valueCell = new PdfPCell(pdfImage);
                valueCell.setPadding(5);

                // The key cell is added before the value cell because a PdfPTable fills cells row
                // by row, left to right.
                table.addCell(keyCell);
                table.addCell(valueCell);
            }
            catch(IOException | BadElementException e)
            {
                // Encoding or image decoding failures log only a warning without a stack trace,
                // and the image row is left out.
                LOG.log(Level.WARNING, new StringBuilder("Failed to print device image: ").append(e.getMessage()).toString());
            }
        }
        catch(InterruptedException | ExecutionException | CancellationException e)
        {
            LOG.log(Level.WARNING, new StringBuilder("Failed to get device image from image service: ").append(e.getMessage()).toString());
            LOG.log(Level.FINE, "Failed to get device image from image service!", e);
        }

        addKeyValue(table, "Name", m_device.getIdent().getName());
        addKeyValue(table, "Location", m_device.getLocationName());
        addKeyValue(table, "Serialnumber", m_device.getSerialNumber());
        addKeyValue(table, "Firmware", m_device.getFirmware());
        // The user level is turned into display text by a new converter each call.
        addKeyValue(table, "UserLevel", new DAUserLevelConverter().toString(m_device.getUserLevel()));
        // name() prints the raw constant name of the model state enum.
        addKeyValue(table, "Status", m_device.getModelState().name());
        addKeyValue(table, "Synchron", Boolean.toString(m_device.isSynchron()));
    }

    /**
     * For an available device, prints the driver identity and its build information; otherwise
     * prints a single centered cell that spans both columns.
     */
    private void printDriverDetails(PdfPTable table)
    {
        addTitleCell(table, "Driver details");

        // The driver identity is read only for an available device; the else branch never calls
        // getDriverIdent.
        if(m_device.isAvailable())
        {
            Ident driverIdent = m_device.getDriverIdent();
            addKeyValue(table, "Name", driverIdent.getName());
            addKeyValue(table, "Version", driverIdent.getDisplayVersion());

            addKeyValue(table, "Build version", driverIdent.getBuildInfo().getVersion());
            addKeyValue(table, "Build number", driverIdent.getBuildInfo().getNumber());
            addKeyValue(table, "Build time", driverIdent.getBuildInfo().getTime());
            addKeyValue(table, "Version details", driverIdent.getBuildInfo().getVersionDetails());
            addKeyValue(table, "Generator version", driverIdent.getBuildInfo().getGenVersion());
            addKeyValue(table, "Minimum SOPAS ET", driverIdent.getBuildInfo().getCompiledAgainstETVersion());
        }
        else
        {
            PdfPCell noContentCell = new PdfPCell(new Phrase("No driver available"));
            // Spanning both columns fills the whole row, so the two-column grid stays aligned for
            // the rows that follow.
            noContentCell.setColspan(2);
            noContentCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(noContentCell);
        }
    }

    private String toString(final InetAddress inetAddress)
    {
        return inetAddress.toString().substring(1);
    }

    /**
     * Java picks each addValue overload from the static type of its argument. For the addressing
     * mode, underscores become spaces and the text is lower-cased, so a constant A_B prints as "a
     * b".
     */
    private void addValue(final PdfPTable table, final ColaAddressingMode mode)
    {
        addKeyValue(table, "Adressing mode", mode.name().replace("_", " ").toLowerCase());
    }

    private void addValue(final PdfPTable table, final Databits databits)
    {
        // Prints the constant name without its first character; a constant X8 would print as "8".
        addKeyValue(table, "Databits", databits.name().substring(1));
    }

    private void addValue(final PdfPTable table, final ColaDialect dialect)
    {
        // Underscores become spaces but the case is kept, unlike the addressing and duplex modes.
        addKeyValue(table, "Dialect", dialect.name().replace("_", " "));
    }

    private void addValue(final PdfPTable table, final Baudrate baudrate)
    {
        // As with data bits, the first character of the constant name is dropped and the rest is
        // printed unchanged.
        addKeyValue(table, "Baudrate", baudrate.name().substring(1));
    }

    private void addValue(final PdfPTable table, final Stopbits stopbits)
    {
        addKeyValue(table, "Stopbits", stopbits.name().substring(1));
    }

    /**
     * Underscores become hyphens and the text is lower-cased, so a constant A_B prints as "a-b".
     */
    private void addValue(final PdfPTable table, final ByteOrder byteOrder)
    {
        addKeyValue(table, "Byte order", byteOrder.name().replace("_", "-").toLowerCase());
    }

    private void addValue(final PdfPTable table, final Parity parity)
    {
        // Parity prints its constant name unchanged.
        addKeyValue(table, "Parity", parity.name());
    }

    private void addValue(final PdfPTable table, final DuplexMode mode)
    {
        // Same rule as the addressing mode: underscores become spaces and the text is lower-cased.
        addKeyValue(table, "Duplex mode", mode.name().replace("_", " ").toLowerCase());
    }

    /**
     * Always labelled "IP address"; the text comes from the slash-stripping toString helper.
     */
    private void addValue(final PdfPTable table, final InetAddress inetAddress)
    {
        addKeyValue(table, "IP address", toString(inetAddress));
    }

    /**
     * Handles three exclusive cases: a scan result with data, else stored settings, else a
     * placeholder cell. The "Scanned" row shows which of the first two sources was used.
     */
    private void printConnectionDetails(PdfPTable table)
    {
        addTitleCell(table, "Connection details");

        // Both the wrapper and its inner result are checked, so a scan entry without a result
        // falls through to the stored settings.
        if(m_device.getScanResult() != null && m_device.getScanResult().getScanResult() != null)
        {
            addKeyValue(table, "Scanned", Boolean.toString(true));

            IScanResult<? extends Settings, ? extends ScanSettings> scanResult = m_device.getScanResult().getScanResult();
            // Each is.../to... pair tests the result's kind and then views it as that kind. Only
            // the first matching branch prints, and a result that matches none adds only the
            // "Scanned" row.
            if(scanResult.isColaScanResult())
            {
                IColaScanResult<? extends Settings, ? extends ScanSettings> colaResult = scanResult.toColaScanResult();
                if(colaResult.isColaEthernet())
                {
                    addKeyValue(table, "Interface", "Ethernet TCP/IP");
                    addKeyValue(table, "Protocol", "CoLa");

                    // The settings block is skipped when absent, but the interface, protocol and
                    // address rows are printed regardless.
                    if(colaResult.getSettings() != null)
                    {
                        // Dialect, addressing mode, byte order and duplex mode are printed in that
                        // fixed order.
                        ColaSettings colaSettings = colaResult.getSettings().toColaVariant();
                        addValue(table, colaSettings.getColaDialect());
                        addValue(table, colaSettings.getColaAddressingMode());
                        addValue(table, colaSettings.getByteOrder());
                        addValue(table, colaSettings.getDuplexMode());

                        List<Integer> hubAddress = colaResult.getHubAddress();
                        // A null or empty hub address list adds no row; otherwise HubAddress
                        // serializes the list into one string.
                        if(hubAddress != null && hubAddress.size() > 0)
                        {
                            addKeyValue(table, "Hub address", HubAddress.create(hubAddress).serialize());
                        }
                    }

                    IColaEthernetScanResult ethernetScanSettings = colaResult.toColaEthernetScanResult();
                    // AutoIP results carry a status, netmask and gateway; other Ethernet results
                    // give only IP address, port and MAC address.
                    if(ethernetScanSettings.isAutoIPResult())
                    {
                        IAutoIPScanResult autoIPScanResult = ethernetScanSettings.toAutoIPResult();

                        // Only the four listed status values add a Status row; any other value
                        // adds none, and printing continues with the address.
                        switch(autoIPScanResult.getAutoIPStatus())
                        {
                            case REACHABLE:
                                addKeyValue(table, "Status", "Reachable");
                                break;
                            case UNREACHABLE:
                                addKeyValue(table, "Status", "Unreachable");
                                break;
                            case UNAVAILABLE:
                                addKeyValue(table, "Status", "Unavailable");
                                break;
                            case REACHABLE_DUPLICATE:
                                addKeyValue(table, "Status", "Reachable duplicate");
                                break;
                        }

                        addValue(table, autoIPScanResult.getIPAddress());

                        final int port = autoIPScanResult.getPort();
                        // A port of -1 prints as "N/A"; any other value prints as a number, so 80
                        // prints "80".
                        addKeyValue(table, "Port", (port != -1) ? String.valueOf(port) : "N/A");
                        addKeyValue(table, "MAC address", autoIPScanResult.getMACAddress());
                        // Netmask and gateway get the same leading-slash trim as the toString
                        // helper, written inline.
                        addKeyValue(table, "Subnetmask", autoIPScanResult.getNetmask().toString().substring(1));
                        addKeyValue(table, "Gateway", autoIPScanResult.getGateway().toString().substring(1));
                    }
                    else
                    {
                        addValue(table, ethernetScanSettings.getIPAddress());
                        addKeyValue(table, "Port", String.valueOf(ethernetScanSettings.getPort()));
                        addKeyValue(table, "MAC address", ethernetScanSettings.getMACAddress());
                    }
                }
                else if(colaResult.isColaSerial())
                {
                    addKeyValue(table, "Interface", "Serial");
                    addKeyValue(table, "Protocol", "CoLa");

                    // The settings are read through the serial view of the result, then the port
                    // name and the four serial line parameters are printed.
                    ColaSerialSettings colaSerialSettings = colaResult.toColaSerialScanResult().getSettings().toColaSerialVariant();
                    addKeyValue(table, "Serial port", colaSerialSettings.getPortName());

                    addValue(table, colaSerialSettings.getBaudrate());
                    addValue(table, colaSerialSettings.getDatabits());
                    addValue(table, colaSerialSettings.getParity());
                    addValue(table, colaSerialSettings.getStopbits());
                }
                else if(colaResult.isColaUSB())
                {
                    addKeyValue(table, "Interface", "USB");
                    addKeyValue(table, "Protocol", "CoLa");

                    ColaUSBSettings colaUSBSettings = colaResult.toColaUSBScanResult().getSettings().toColaUSBVariant();
                    addKeyValue(table, "USB device path", colaUSBSettings.getUSBDevicePath());
                }
            }
            else if(scanResult.isCola2ScanResult())
            {
                // CoLa-2 follows the CoLa branch but prints no dialect or duplex mode, and it
                // takes the hub address from the Ethernet device info.
                ICola2ScanResult<? extends Settings, ? extends ScanSettings> colaResult = scanResult.toCola2ScanResult();

                if(colaResult.isCola2Ethernet())
                {
                    addKeyValue(table, "Interface", "Ethernet TCP/IP");
                    addKeyValue(table, "Protocol", "CoLa-2");

                    if(colaResult.getSettings() != null)
                    {
                        Cola2Settings colaSettings = colaResult.getSettings().toCola2Variant();
                        addValue(table, colaSettings.getColaAddressingMode());
                        addValue(table, colaSettings.getByteOrder());

                        // A null or empty hub address list from the device info adds no row.
                        if (colaResult.isCola2Ethernet() && colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress() != null
                          && colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress().size() > 0)
                        {
                              addKeyValue(table, "Hub address", HubAddress.create(colaResult.toCola2EthernetScanResult().getDeviceInfo().getHubAddress()).serialize());
                        }
                    }

                    ICola2EthernetScanResult ethernetScanSettings = colaResult.toCola2EthernetScanResult();
                    // Discovery results add a status, netmask, gateway, an optional host IP and an
                    // optional web server port; other results give only IP address and port.
                    if(ethernetScanSettings.isCola2DiscoveryScanResult())
                    {
                        ICola2DiscoveryScanResult colaDiscRes = ethernetScanSettings.toCola2DiscoveryScanResult();

                        switch(colaDiscRes.getCola2DiscoveryStatus())
                        {
                            case REACHABLE:
                                addKeyValue(table, "Status", "Reachable");
                                break;
                            case UNREACHABLE:
                                addKeyValue(table, "Status", "Unreachable");
                                break;
                            case UNAVAILABLE:
                                addKeyValue(table, "Status", "Unavailable");
                                break;
                            case REACHABLE_DUPLICATE:
                                addKeyValue(table, "Status", "Reachable duplicate");
                                break;
                        }

                        addValue(table, colaDiscRes.getIPAddress());
                        addKeyValue(table, "Port", String.valueOf(colaDiscRes.getPort()));

                        if (colaDiscRes.isCola2Ethernet())
                        {
                            // The sensor is cast to EthernetColaDiscoveryResult to reach the
                            // netmask, gateway and host address; a null host address skips its
                            // row.
                            addKeyValue(table, "Subnetmask", ((EthernetColaDiscoveryResult) colaDiscRes.getSensor()).getNetmask().toString().substring(1));
                            addKeyValue(table, "Gateway", ((EthernetColaDiscoveryResult) colaDiscRes.getSensor()).getDefaultGateway().toString().substring(1));

                            InetAddress hostAddress = ((EthernetColaDiscoveryResult) colaDiscRes.getSensor()).getHostAddress();
                            if (hostAddress != null) {
                                addKeyValue(table, "Host IP address", toString(hostAddress));
                            }
                        }

                        // The web server port is optional, and null leaves the row out.
                        Integer webServerPortNumber = ((EthernetColaDiscoveryResult) colaDiscRes.getSensor()).getWebServerPortNumber();
                        if (webServerPortNumber != null) {
                            addKeyValue(table, "Webserver port", webServerPortNumber.toString());
                        }
                    }
                    else
                    {
                        addValue(table, ethernetScanSettings.getIPAddress());
                        addKeyValue(table, "Port", ethernetScanSettings.getPort());
                    }
                }
                else if(colaResult.isCola2USB())
                {
                    addKeyValue(table, "Interface", "USB");
                    addKeyValue(table, "Protocol", "CoLa-2");

                    Cola2USBSettings colaUSBSettings = colaResult.toCola2USBScanResult().getSettings().toCola2USBVariant();
                    addKeyValue(table, "USB device path", colaUSBSettings.getUSBDevicePath());
                }
            }
            else if(scanResult.isHiperface())
            {
                // Hiperface scan results print only the interface row.
                addKeyValue(table, "Interface", "Hiperface");
            }
            else if(scanResult.isIOLink())
            {
                addKeyValue(table, "Interface", "IO-Link");

                // The device info is cast to the IO-Link type, and the vendor and device
                // identifiers are printed as returned.
                IIOLinkDeviceInfo deviceInfo = (IIOLinkDeviceInfo)scanResult.getDeviceInfo();
                addKeyValue(table, "Vendor name", deviceInfo.getVendorName());
                addKeyValue(table, "Vendor ID", deviceInfo.getVendorId());
                addKeyValue(table, "Device ID", deviceInfo.getDeviceId());
                addKeyValue(table, "SiLink box version", deviceInfo.getBoxVersion());
            }
            else if(scanResult.isODSeries())
            {
                // OD series and serial link results print a serial port name followed by baud
                // rate, data bits, parity and stop bits.
                addKeyValue(table, "Interface", "OD-Serial");

                ODSeriesSettings odSeriesSettings = scanResult.toODSeriesScanResult().getSettings();
                addKeyValue(table, "Serial port", odSeriesSettings.getPortName());

                addValue(table, odSeriesSettings.getBaudrate());
                addValue(table, odSeriesSettings.getDatabits());
                addValue(table, odSeriesSettings.getParity());
                addValue(table, odSeriesSettings.getStopbits());
            }
            else if(scanResult.isSerialLink())
            {
                addKeyValue(table, "Interface", "Serial link");

                SerialLinkSettings serialLinkSettings = scanResult.toSerialLinkScanResult().getSettings();
                addKeyValue(table, "Serial port", serialLinkSettings.getPortName());

                addValue(table, serialLinkSettings.getBaudrate());
                addValue(table, serialLinkSettings.getDatabits());
                addValue(table, serialLinkSettings.getParity());
                addValue(table, serialLinkSettings.getStopbits());
            }
            else if (scanResult.isTalrevia())
            {
                // A Talrevia result that is not a TCP result prints only the protocol row, with no
                // interface row.
                if (scanResult.toTalreviaScanResult().isTCPScanResult())
                {
                    addKeyValue(table, "Interface", "Ethernet TCP/IP");
                }

                addKeyValue(table, "Protocol", "Talrevia");
            }
        }
        else if(m_device.getSettings() != null)
        {
            // Without a scan result, the connection is described from the settings stored on the
            // device.
            addKeyValue(table, "Scanned", Boolean.toString(false));
            printSettingsDetails(table, m_device.getSettings());
        }
        else
        {
            // Reached when the device has neither a scan result nor stored settings.
            PdfPCell noContentCell = new PdfPCell(new Phrase("No connection settings set"));
            noContentCell.setColspan(2);
            noContentCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(noContentCell);
        }
    }

    /**
     * Dispatches on the settings variant in a fixed order, and only the first matching check
     * prints. Each variant prints its shared fields before the transport-specific ones, and an
     * unknown variant gets a full-width placeholder cell.
     */
    private void printSettingsDetails(final PdfPTable table, final Settings settings)
    {
        if(settings.isColaVariant())
        {
            ColaSettings colaSettings = settings.toColaVariant();
            addValue(table, colaSettings.getColaDialect());
            addValue(table, colaSettings.getColaAddressingMode());
            addValue(table, colaSettings.getByteOrder());
            addValue(table, colaSettings.getDuplexMode());

            // Only one transport sub-variant is printed, tested in the order USB, UDP, TCP,
            // serial; a CoLa settings object that matches none prints only the four shared rows.
            if(colaSettings.isColaUSBVariant())
            {
                ColaUSBSettings colaUSBSettings = colaSettings.toColaUSBVariant();
                addKeyValue(table, "USB device path", colaUSBSettings.getUSBDevicePath());
            }
            else if(colaSettings.isColaUDPVariant())
            {
                ColaUDPSettings colaUDPSettings = colaSettings.toColaUDPVariant();

                // UDP converts its port with Integer.toString and also prints the fragment size.
                addKeyValue(table, "IP address", toString(colaUDPSettings.getIpAddress()));
                addKeyValue(table, "Port", Integer.toString(colaUDPSettings.getPort()));
                addKeyValue(table, "Fragment size", colaUDPSettings.getFragmentSize());
            }
            else if(colaSettings.isColaTCPVariant())
            {
                ColaTCPSettings colaTCPSettings = colaSettings.toColaTCPVariant();

                addKeyValue(table, "IP address", toString(colaTCPSettings.getIpAddress()));
                addKeyValue(table, "Port", colaTCPSettings.getPort());
            }
            else if(colaSettings.isColaSerialVariant())
            {
                ColaSerialSettings colaSerialSettings = colaSettings.toColaSerialVariant();
                addKeyValue(table, "Serial port", colaSerialSettings.getPortName());

                addValue(table, colaSerialSettings.getBaudrate());
                addValue(table, colaSerialSettings.getDatabits());
                addValue(table, colaSerialSettings.getParity());
                addValue(table, colaSerialSettings.getStopbits());
            }
        }
        else if(settings.isCola2Variant())
        {
            // CoLa-2 shares only addressing mode and byte order, then checks USB, TCP, serial and
            // CSB in that order.
            Cola2Settings cola2Settings = settings.toCola2Variant();

            addValue(table, cola2Settings.getColaAddressingMode());
            addValue(table, cola2Settings.getByteOrder());

            if(cola2Settings.isCola2USBVariant())
            {
                Cola2USBSettings cola2usbSettings = cola2Settings.toCola2USBVariant();
                addKeyValue(table, "USB device path", cola2usbSettings.getUSBDevicePath());
            }
            else if(cola2Settings.isCola2TCPVariant())
            {
                Cola2TCPSettings cola2tcpSettings = cola2Settings.toCola2TCPVariant();

                addKeyValue(table, "IP address", toString(cola2tcpSettings.getIpAddress()));
                addKeyValue(table, "Port", cola2tcpSettings.getPort());
            }
            else if(cola2Settings.isCola2SerialVariant())
            {
                Cola2SerialSettings cola2SerialSettings = cola2Settings.toCola2SerialVariant();
                // Here the serial port name is labelled "Port", not "Serial port" as in the CoLa
                // branch.
                addKeyValue(table, "Port", cola2SerialSettings.getPortName());

                addValue(table, cola2SerialSettings.getBaudrate());
                addValue(table, cola2SerialSettings.getDatabits());
                addValue(table, cola2SerialSettings.getParity());
                addValue(table, cola2SerialSettings.getStopbits());
            }
            else if(cola2Settings.isCola2CSBVariant())
            {
                Cola2CSBSettings cola2csbSettings = cola2Settings.toCola2CSBVariant();

                addKeyValue(table, "Port", cola2csbSettings.getPortName());

                addValue(table, cola2csbSettings.getBaudrate());
                addValue(table, cola2csbSettings.getDatabits());
                addValue(table, cola2csbSettings.getParity());
                addValue(table, cola2csbSettings.getStopbits());

                // After the serial line rows, CSB adds bus address, MTU, both timeouts and the
                // polling interval, each passed to the helper without conversion.
                addKeyValue(table, "Bus address", cola2csbSettings.getBusAddress());
                addKeyValue(table, "MTU", cola2csbSettings.getMTU());
                addKeyValue(table, "Timeout", cola2csbSettings.getTimeout());
                addKeyValue(table, "Inter byte timeout", cola2csbSettings.getInterByteTimeout());
                addKeyValue(table, "Polling interval", cola2csbSettings.getPollIntervall());
            }
        }
        else if(settings.isHiperfaceVariant())
        {
            HiperfaceSettings hiperfaceSettings = settings.toHiperfaceVariant();
            // NONE prints "none"; any other rate prints its constant name lower-cased with the
            // first character dropped.
            addKeyValue(table, "USB baudrate", (hiperfaceSettings.getBaudRate() == UsbBaudRate.NONE) ?
                        "none" : hiperfaceSettings.getBaudRate().name().toLowerCase().substring(1));
        }
        else if(settings.isTalreviaVariant())
        {
            // Every Talrevia variant prints client ID, addressing mode, both timeouts and byte
            // order; only the TCP variant adds IP address and port.
            TalreviaSettings talreviaSettings = settings.toTalreviaVariant();
            addKeyValue(table, "Client ID", talreviaSettings.getClientID());
            addValue(table, talreviaSettings.getColaAddressingMode());
            addKeyValue(table, "Connection timeout", talreviaSettings.getConnectTimeout());
            addKeyValue(table, "Timeout", talreviaSettings.getTimeout());
            addValue(table, talreviaSettings.getByteOrder());

            if (talreviaSettings.isTCPVariant())
            {
                TalreviaTCPSettings tcpSettings = talreviaSettings.toTCPVariant();
                addKeyValue(table, "IP address", toString(tcpSettings.getIpAddress()));
                addKeyValue(table, "Port", tcpSettings.getPort());
            }
        }
        else if(settings.isIOLinkVariant())
        {
            IOLinkSettings ioLinkSettings = settings.toIOLinkVariant();
            // IO-Link settings are summed up by the connection ID's connection string.
            addKeyValue(table, "Connection", ioLinkSettings.getConnectionID().getConnectionString());
        }
        else if(settings.isODSeriesVariant())
        {
            ODSeriesSettings odSeriesSettings = settings.toODSeriesVariant();
            addKeyValue(table, "Serial port", odSeriesSettings.getPortName());

            addValue(table, odSeriesSettings.getBaudrate());
            addValue(table, odSeriesSettings.getDatabits());
            addValue(table, odSeriesSettings.getParity());
            addValue(table, odSeriesSettings.getStopbits());
        }
        else if(settings.isSerialLinkVariant())
        {
            SerialLinkSettings serialLinkSettings = settings.toSerialLinkVariant();
            addKeyValue(table, "Serial port", serialLinkSettings.getPortName());

            addValue(table, serialLinkSettings.getBaudrate());
            addValue(table, serialLinkSettings.getDatabits());
            addValue(table, serialLinkSettings.getParity());
            addValue(table, serialLinkSettings.getStopbits());
        }
        else if(settings.isHttpVariant())
        {
            HttpSettings httpSettings = settings.toHttpVariant();
            // HTTP settings print the web server address with the same slash trim, followed by its
            // port.
            addKeyValue(table, "Webserver IP address", toString(httpSettings.getWebserverAddress()));
            addKeyValue(table, "Webserver port", httpSettings.getWebserverPort());
        }
        else
        {
            PdfPCell noContentCell = new PdfPCell(new Phrase("Unknown connection settings set"));
            noContentCell.setColspan(2);
            noContentCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(noContentCell);
        }
    }

    /**
     * Adds one full-width cell per snapshot, or a placeholder when the snapshot service returns an
     * empty list.
     */
    private void printDeviceWindow(PdfPTable table)
    {
        addTitleCell(table, "Device window screenshots");

        // Snapshots come back as PNG bytes, one list entry per window image; the list must not be
        // null.
        List<byte[]> snapshot = m_snapshotService.takeDeviceWindowSnapshot(m_device, ISnapshotService.ImageFormat.PNG);
        if(!snapshot.isEmpty())
        {
            for(int i = 0; i < snapshot.size(); ++i)
            {
                // Each image has its own try block, so an undecodable snapshot is logged and
                // skipped while the rest still print.
                try
                {
                    com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(snapshot.get(i));
                    // the first snapshot is the main window, the others are shown smaller
                    if(i == 0)
                    {
                        // Fits within 500 x 325 keeping the aspect ratio; a 1000 x 500 capture
                        // scales by min(0.5, 0.65) = 0.5 to 500 x 250.
                        image.scaleToFit(500, 325);
                    }
                    else
                    {
                        // Fits within 200 x 100; a 400 x 400 capture scales by min(0.5, 0.25) =
                        // 0.25 to 100 x 100.
                        image.scaleToFit(200, 100);
                    }

                    PdfPCell imageCell = new PdfPCell(image);
                    // Spans both columns with no border, so screenshots appear as centered images
                    // rather than framed table cells.
                    imageCell.setColspan(2);
                    imageCell.setPaddingTop(10);
                    imageCell.setPaddingLeft(5);
                    imageCell.setPaddingRight(5);
                    imageCell.setPaddingBottom(10);
                    imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    imageCell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(imageCell);
                }
                catch(BadElementException | IOException e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Failed to print screenshot: ").append(e.getMessage()).toString());
                    LOG.log(Level.FINE, "Failed to print screenshot", e);
                }
            }
        }
        else
        {
            // Placeholder shown when the snapshot service finds no device window to capture.
            PdfPCell noContentCell = new PdfPCell(new Phrase("No device window found"));
            noContentCell.setColspan(2);
            noContentCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(noContentCell);
        }
    }
}
