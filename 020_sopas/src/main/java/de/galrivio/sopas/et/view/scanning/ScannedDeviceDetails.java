/*
 * Dialog listing everything known about one scanned device. createContent loads the FXML, which
 * fills the @FXML fields, and keeps the loader's bundle; loadData reads both, so it depends on
 * createContent having run. loadData first sets the general fields, then fields for the specific
 * kind of result (Cola2 Ethernet or USB sensor data, or IO-Link vendor, device id and box
 * version), then the driver section from the first device match. Last, it adds one caption/value
 * row per entry from ScanResultLocalizer, and copyable values get a clipboard icon and a context
 * menu that copy the value.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.settingslocalizer.ScanResultLocalizer;
import de.galrivio.sopas.etlogic.settingslocalizer.ScanResultLocalizer.LocalizedScanResult;
import de.galrivio.sopas.etlogic.settingslocalizer.ScanResultLocalizer.LocalizedScanResult.Data;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher.Match;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2USBScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.USBColaDiscoveryResult;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

final class ScannedDeviceDetails extends Dialog{

    /**
     * The device shown, fixed for the dialog's lifetime.
     */
    private final IScannedDevice m_scannedDevice;
    
    /**
     * Null until createContent runs; loadData and convertToNode use it for hint and tooltip texts.
     */
    private ResourceBundle m_resources;

    /**
     * These fields are filled by the FXML load in createContent, matched by name, and are null
     * before it.
     */
    @FXML
    private Label deviceType;
    @FXML
    private Label vendorIdLabel;
    @FXML
    private Label vendorId;
    @FXML
    private Label deviceIdLabel;
    @FXML
    private Label deviceId;
    @FXML
    private Label deviceVersionLabel;
    @FXML
    private Label deviceVersion;
    @FXML
    private Label deviceName;
    @FXML
    private Label projectName;
    @FXML
    private Label serialNumber;
    @FXML
    private Label orderNumber;
    @FXML
    private Label typeCode;
    @FXML
    private Label macAddressLabel;    
    @FXML
    private Label macAddress;
    @FXML
    private Label firmwareVersion;
    @FXML
    private Label silinkBoxVersion;
    @FXML
    private Label silinkBoxVersionLabel;
    @FXML
    private HBox driverDetails;
    @FXML
    private Label driverHint;
    @FXML
    private Label driverType;
    @FXML
    private Label driverVersion;
    @FXML
    private Label driverVersionDetails;
    @FXML
    private Label driverBuildDate;
    @FXML
    private Label commComponent;
    @FXML
    private VBox deviceLabels;
    @FXML
    private VBox driverLabels;
    @FXML
    private Label driverVersionDetailsLabel;
    @FXML
    private VBox connectionInfoLabelContainer;   
    @FXML
    private VBox connectionInfoValueContainer;
    
    ScannedDeviceDetails(Node owner, IScannedDevice scannedDevice)
    {
        // The empty title is replaced from the bundle once the content is created.
        super(owner, false, false, "");
        m_scannedDevice = scannedDevice;
    }

    protected Node createContent()
    {
        try
        {
            final FXMLLoader l_loader = FXUtil.loadFXML(this);
            m_resources = l_loader.getResources();
            
            setTitle(m_resources.getString("dialogTitle"));
            
            return l_loader.getRoot();
        }
        catch (final IOException e)
        {
            // The IOException is wrapped because createContent declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void loadData()
    {
        // General fields, set for every kind of scan result.
        deviceType.setText(m_scannedDevice.getType());
        deviceVersion.setText(m_scannedDevice.getVersion());
        deviceName.setText(m_scannedDevice.getLocationName());
        serialNumber.setText(m_scannedDevice.getSerialNumber());
        macAddress.setText(m_scannedDevice.getMacAddress());
        firmwareVersion.setText(m_scannedDevice.getFirmwareVersion());
        // Cola2-only fields and the box version are hidden by default; the box version caption is
        // removed from layout and its value made invisible.
        orderNumber.setVisible(false);
        typeCode.setVisible(false);
        projectName.setVisible(false);
        silinkBoxVersion.setVisible(false);
        silinkBoxVersionLabel.setManaged(false);
        // Cola2 results show the three fields, but values are filled only for an Ethernet
        // discovery result or a USB result that has a sensor; otherwise they keep the text from
        // the FXML.
        if(m_scannedDevice.getScanResult().isCola2ScanResult())
        {
            orderNumber.setVisible(true);
            typeCode.setVisible(true);
            projectName.setVisible(true);
                        
            if(m_scannedDevice.getScanResult().toCola2ScanResult().isCola2Ethernet())
            {
                ICola2EthernetScanResult  l_colaScanResult = m_scannedDevice.getScanResult().toCola2ScanResult().toCola2EthernetScanResult();
                
                if (l_colaScanResult.isCola2DiscoveryScanResult())
                {
                    // The downcast gives access to type code, order number and project name, which
                    // the discovery-result type exposes.
                    EthernetColaDiscoveryResult l_sensor = (EthernetColaDiscoveryResult) l_colaScanResult.toCola2DiscoveryScanResult().getSensor();
                    typeCode.setText(l_sensor.getTypeCode());
                    orderNumber.setText(l_sensor.getOrderNumber());
                    projectName.setText(l_sensor.getProjectName());
                }
            }
            else if (m_scannedDevice.getScanResult().toCola2ScanResult().isCola2USB())
            {
                ICola2USBScanResult l_cola2usbScanResult = m_scannedDevice.getScanResult().toCola2ScanResult().toCola2USBScanResult();
                if (l_cola2usbScanResult.getSensor() != null)
                {
                    USBColaDiscoveryResult l_sensor = (USBColaDiscoveryResult) l_cola2usbScanResult.getSensor();
                    typeCode.setText(l_sensor.getTypeCode());
                    orderNumber.setText(l_sensor.getOrderNumber());
                    projectName.setText(l_sensor.getProjectName());
                }
            }
        }
        else if (m_scannedDevice.getScanResult().isIOLink())
        {
            // IO-Link shows vendor, device id and box version, and removes the version and MAC
            // rows from layout.
            IIOLinkDeviceInfo l_deviceInfo = ((IIOLinkDeviceInfo)m_scannedDevice.getScanResult().getDeviceInfo());
            vendorId.setText(l_deviceInfo.getVendorName());
            FXUtil.setManagedAndVisible(true, vendorIdLabel, vendorId);
            deviceId.setText(l_deviceInfo.getDeviceId());
            FXUtil.setManagedAndVisible(true, deviceIdLabel, deviceId);
            silinkBoxVersion.setVisible(true);
            silinkBoxVersionLabel.setManaged(true);
            silinkBoxVersion.setText(l_deviceInfo.getBoxVersion());
            FXUtil.setManagedAndVisible(false, deviceVersionLabel, deviceVersion);
            FXUtil.setManagedAndVisible(false, macAddressLabel, macAddress);
        }
        
        // Only the first match is used; for example, with matches [PERFECT_MATCH,
        // SDD_DEVICE_UPLOAD] the driver name, version and build date are shown and the hint is
        // hidden.
        if(m_scannedDevice.getMatches().size() > 0){
            
            final Match match = m_scannedDevice.getMatches().get(0);
            switch(match.getType())
            {
                case PERFECT_MATCH:
                case COMPATIBILITY_MATCH:
                    {
                        driverType.setText(match.getIdent().getName());
                        driverVersion.setText(match.getIdent().getVersion());
                        displayVersionDetails(match);
                        driverBuildDate.setText(match.getIdent().getBuildInfo().getTime());
                        FXUtil.setManagedAndVisible(false, driverHint);
                        break;
                    }
                    
                // Upload and download matches show only a hint text and remove the driver details;
                // a match type not listed here leaves the FXML defaults as they are.
                case SDD_DEVICE_UPLOAD: 
                    {
                        driverHint.setText(m_resources.getString("driver.upload"));
                        driverDetails.setManaged(false);
                        driverDetails.setVisible(false);
                        break;
                    }
                case SDD_INTERNET_DOWNLOAD:
                    {
                        driverHint.setText(m_resources.getString("driver.download"));
                        driverDetails.setManaged(false);
                        driverDetails.setVisible(false);
                        break;
                    }
            }
        } else {
                // With no match at all, only the "driver.none" hint remains.
                driverHint.setText(m_resources.getString("driver.none"));
                FXUtil.setManagedAndVisible(driverDetails, false);
        }

        // A null result leaves the communication component and connection rows empty.
        LocalizedScanResult l_localizedSettings = ScanResultLocalizer.getLocalizedScanResult(m_scannedDevice.getScanResult());
        if(l_localizedSettings != null){
            commComponent.setText(l_localizedSettings.getCommunicationComponent());
            for(Data l_data : l_localizedSettings.getData())
            {
                // Each entry adds a caption to one container and its value to the other, so row i
                // of both columns belongs together.
                connectionInfoLabelContainer.getChildren().add(new Label(l_data.getLabel() + ":"));
                connectionInfoValueContainer.getChildren().add(convertToNode(l_data));
            }
        }
    }
    
    /**
     * Returns a plain label, or for copyable data an HBox with 5 px spacing holding the label and
     * a clipboard icon; clicking the icon or using the label's context menu both copy the same
     * value.
     */
    private Node convertToNode(Data data)
    {
        Label l_valueLabel = new Label(data.getValue());
        
        if (data.isCopyable())
        {
            Label l_copyToClipboardLabel = new Label(null, new GlyphIcon(FontAwesomeGlyphs.CLIPBOARD));
            l_copyToClipboardLabel.getStyleClass().setAll("copyToClipboard");
            l_copyToClipboardLabel.setTooltip(new Tooltip(m_resources.getString("copytoclipboard")));
            // data::getValue is read when the user clicks, not when the row is built.
            l_copyToClipboardLabel.setOnMouseClicked(e -> copyToClipboard(data::getValue));
            
            MenuItem l_copyToClipboardItem = new MenuItem(m_resources.getString("copytoclipboard"), new GlyphIcon(FontAwesomeGlyphs.CLIPBOARD));
            l_copyToClipboardItem.setOnAction(e -> copyToClipboard(data::getValue));
            l_valueLabel.setContextMenu(new ContextMenu(l_copyToClipboardItem));
            
            return new HBox(5, l_valueLabel, l_copyToClipboardLabel);
        }
        
        return l_valueLabel;
    }
    
    /**
     * Replaces the whole system clipboard content with the supplied string.
     */
    private void copyToClipboard(Supplier<String> contentSupplier)
    {
        ClipboardContent l_clipboardContent = new ClipboardContent();
        l_clipboardContent.putString(contentSupplier.get());
        Clipboard.getSystemClipboard().setContent(l_clipboardContent);
    }

    private void displayVersionDetails(Match match) {
        // Shows the details text only when it is non-null and non-empty; for example, "" hides
        // both the caption and the value.
        if(match.getIdent().getBuildInfo().getVersionDetails() != null && !match.getIdent().getBuildInfo().getVersionDetails().isEmpty()){
            driverVersionDetails.setText(match.getIdent().getBuildInfo().getVersionDetails());
        } else {
            FXUtil.setManagedAndVisible(driverVersionDetailsLabel, false);
            FXUtil.setManagedAndVisible(driverVersionDetails, false);
        }
    }
}
