/*
 * Shows one scanned device as a header row (expander toggle, device label, connection id) above a
 * collapsible details row holding a 64x64 image, a column of captions and a matching column of
 * values that ends in a traffic-light status. updateItem can be called again and again to show
 * another device: it first detaches the listener and the bidirectional toggle binding from the
 * previous item, then fills the texts and attaches both to the new one. Because the toggle is
 * bound to the item's showDetails property, the expanded state belongs to the item rather than the
 * plate. ConnectionInvalidListener greys out the content whenever the current item's
 * connection-invalid flag changes.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.util.DeviceStatusHelper;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.LoadingImageView;
import de.galrivio.sopas.scl.ICola2DeviceInfo;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class ScanPlate extends VBox{

    /**
     * Expander whose selected state decides whether m_details is shown; while an item is set it is
     * kept in sync with that item's showDetails property.
     */
    private final ToggleButton m_toggleDetails;
    private final HBox m_details;
    private final Text m_deviceLabel;
    private final LoadingImageView m_deviceImage;
    private final Text m_connectionIdLabel;
    /**
     * Caption for the vendor row, while m_vendorIdLabel holds the value; both are shown only for
     * IO-Link results.
     */
    private final Text m_vendorId;
    private final Text m_vendorIdLabel;
    /**
     * Caption of the second row; it reads "version" normally and is switched to the device-id
     * caption for IO-Link results, with m_versionLabel holding the matching value.
     */
    private final Text m_version;
    private final Text m_versionLabel;
    private final Text m_serialNumberLabel;
    private final Text m_macAddressLabel;
    private final HBox m_deviceStatus;
    private final TrafficLight m_deviceStatusLights;
    private final Text m_deviceStatusMessage;
    private final Text m_deviceStatusLabel;
    /**
     * The device currently shown, kept so the next updateItem call can remove the listener and
     * binding it attached.
     */
    private IScannedDevice m_item;
    /**
     * Created once and reused, because removeListener only detaches the exact instance that was
     * added.
     */
    private ConnectionInvalidListener m_connectionInvalidListener;
    private final ResourceBundle m_resources;
    /**
     * Caption for the MAC row; it is hidden and shown together with m_macAddressLabel.
     */
    private Text m_lblMacAddress;
    
    /**
     * Forwards each new connection-invalid value of the current item to updateDisabledState.
     */
    private class ConnectionInvalidListener implements ChangeListener<Boolean>
    {

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
        {
            updateDisabledState(newValue);
        }
    }
    
    public ScanPlate(ResourceBundle resources)
    {
        m_resources = resources;
        setSpacing(3);
        final HBox hbox = new HBox(7);
        hbox.setAlignment(Pos.TOP_LEFT);
        
        //expander:        
        m_toggleDetails = new ToggleButton();
        m_toggleDetails.setId("toggleDetails");
        m_toggleDetails.getStyleClass().setAll("sk-expander");
        StackPane l_expanderContainer = new StackPane(m_toggleDetails);
        // The margin is set on a StackPane wrapper, so the 2 px left and 4 px right gap surrounds
        // the expander inside the header row.
        HBox.setMargin(l_expanderContainer, new Insets(0, 4, 0, 2));
        
        // header:
        m_deviceLabel = new Text();
        m_deviceLabel.setId("deviceLabel");
        m_deviceLabel.getStyleClass().addAll("sk-scan-result-header", "text");
        m_deviceLabel.setTextAlignment(TextAlignment.LEFT);
        m_connectionIdLabel = new Text();
        m_connectionIdLabel.setId("connectionIdLabel");
        m_connectionIdLabel.getStyleClass().setAll("text");
        hbox.getChildren().addAll(l_expanderContainer, m_deviceLabel, m_connectionIdLabel);
        
        // body:
        m_details = new HBox(7);
        m_details.setId("details");     
        
        m_deviceImage = new LoadingImageView();
        m_deviceImage.setId("deviceImage");
        m_deviceImage.setFitHeight(64);
        m_deviceImage.setFitWidth(64);
        
        final HBox l_imageBox = new HBox(0);
        l_imageBox.getStyleClass().add("image-box");
        l_imageBox.setAlignment(Pos.CENTER);
        l_imageBox.setMinWidth(64);
        l_imageBox.setMinHeight(64);
        l_imageBox.setMaxHeight(64);
        l_imageBox.setMaxWidth(64);
        
        l_imageBox.getChildren().add(m_deviceImage);
        
        final VBox l_vboxLabels = new VBox(3);
        
        // Captions come from the bundle; ResourceBundle.getString throws MissingResourceException
        // if a key is absent.
        m_version = new Text(m_resources.getString("ScanPlate.version"));
        m_version.getStyleClass().setAll("text");
        m_vendorId = new Text(m_resources.getString("ScanPlate.vendorid"));
        m_vendorId.getStyleClass().setAll("text");    
        
        final Label l_lblSerialNumber = new Label(m_resources.getString("ScanPlate.serialnumber"));       
        m_lblMacAddress = new Text(m_resources.getString("ScanPlate.macaddress"));
        m_lblMacAddress.getStyleClass().setAll("text"); 
        m_deviceStatusLabel = new Text(m_resources.getString("ScanPlate.devicestatus"));
        m_deviceStatusLabel.getStyleClass().setAll("text"); 
        // The order here (vendor, version, serial, MAC, status) must match the values column added
        // below: both VBoxes use spacing 3, so captions and values line up only row by row.
        l_vboxLabels.getChildren().addAll(m_vendorId, m_version, l_lblSerialNumber, m_lblMacAddress, m_deviceStatusLabel);
        
        final VBox l_vboxValues = new VBox(3);

        m_versionLabel = new Text();
        m_versionLabel.setId("versionLabel");
        m_versionLabel.getStyleClass().setAll("text");
        m_vendorIdLabel = new Text();
        m_vendorIdLabel.setId("vendorIdLabel");
        m_vendorIdLabel.getStyleClass().setAll("text");
        m_serialNumberLabel = new Text();
        m_serialNumberLabel.getStyleClass().setAll("text");
        m_serialNumberLabel.setId("serialNumberLabel");
        m_macAddressLabel = new Text();
        m_macAddressLabel.getStyleClass().setAll("text");
        m_macAddressLabel.setId("macAddress");
        m_deviceStatus = new HBox(3);

        m_deviceStatusLights = new TrafficLight();
        // Starts OFF; updateItem changes it only for devices that report a device status.
        m_deviceStatusLights.statusProperty().set(TrafficLight.Status.OFF);        
        m_deviceStatusMessage = new Text();
        m_deviceStatusMessage.getStyleClass().setAll("text");
        m_deviceStatus.getChildren().addAll(new StackPane(m_deviceStatusLights), m_deviceStatusMessage);
        
        l_vboxValues.getChildren().addAll(m_vendorIdLabel, m_versionLabel, m_serialNumberLabel, m_macAddressLabel, m_deviceStatus);
        
        m_details.getChildren().addAll(l_imageBox, l_vboxLabels, l_vboxValues);
        
        getChildren().addAll(hbox, m_details);
        
        // The 21 px left margin indents the details under the header text, past the expander.
        VBox.setMargin(m_details, new Insets(0, 0, 0, 21));
        
        // Ties the details row to the toggle's selected state, so collapsing the plate hides that
        // row.
        FXUtil.bindManagedAndVisible(m_toggleDetails.selectedProperty(), m_details);
        
        m_connectionInvalidListener = new ConnectionInvalidListener();
    }

    /**
     * Rebinds the plate to item; when item is null or empty is true, the texts and indentation are
     * cleared instead.
     */
    public void updateItem(final IScannedDevice item, boolean empty)
    {
        // Without this, the old item's listener would keep disabling this plate and its
        // showDetails property would stay synced with the toggle after the plate shows another
        // device.
        if(m_item != null){
            m_item.connectionInvalidProperty().removeListener(m_connectionInvalidListener);
            m_toggleDetails.selectedProperty().unbindBidirectional(m_item.showDetailsProperty());
        }
        m_item = item;
        if (item != null && !empty)
        {
            // The status row is available only for Cola2 results whose device info carries a
            // non-null device status.
            boolean l_isDeviceStatusAvailable = (item.getScanResult().isCola2ScanResult() && (item.getScanResult().toCola2ScanResult().getDeviceInfo().toCola2DeviceInfo().getDeviceStatus() != null)) ? true : false;
            // MAC is shown for Ethernet variants of Cola and Cola2 results; it is false when there
            // is no scan result.
            boolean l_isMACVisible = ((item.getScanResult() != null) && ((item.getScanResult().isColaScanResult() && item.getScanResult().toColaScanResult().isColaEthernet()) || 
                                                                          (item.getScanResult().isCola2ScanResult() && item.getScanResult().toCola2ScanResult().isCola2Ethernet()))) ? true : false;
            boolean l_isIoLinkDevice = ((item.getScanResult() != null) && (item.getScanResult().isIOLink())) ? true : false;
            m_deviceLabel.setText(item.getLabel());
            
            // For IO-Link the vendor row appears and the version row is reused for the device id;
            // otherwise the vendor row is removed and the version caption restored.
            if (l_isIoLinkDevice)
            {
                FXUtil.setManagedAndVisible(true,  m_vendorId, m_vendorIdLabel);
                m_version.setText(m_resources.getString("ScanPlate.deviceid"));
                m_versionLabel.setText(item.getScanResult().getDeviceInfo().toIOLinkDeviceInfo().getDeviceId());
                m_vendorIdLabel.setText(item.getScanResult().getDeviceInfo().toIOLinkDeviceInfo().getVendorName());
            }
            else
            {
                FXUtil.setManagedAndVisible(false,  m_vendorId, m_vendorIdLabel);
                m_version.setText(m_resources.getString("ScanPlate.version"));               
                m_versionLabel.setText(item.getVersion());
            }
            
            m_connectionIdLabel.setText(item.getConnectionId().getDisplayableValue());
            m_serialNumberLabel.setText(item.getSerialNumber());
            m_macAddressLabel.setText(item.getMacAddress());
            // Only visibility changes, so the MAC row keeps its space and the two columns stay
            // aligned.
            m_macAddressLabel.setVisible(l_isMACVisible);
            m_lblMacAddress.setVisible(l_isMACVisible);
            m_deviceImage.imageProperty().bind(item.deviceImageProperty());
            // When no status is available, the lights and message keep their earlier values but
            // are hidden just below.
            if(l_isDeviceStatusAvailable)
            {              
                ICola2DeviceInfo.DeviceStatus l_status = item.getScanResult().toCola2ScanResult().getDeviceInfo().toCola2DeviceInfo().getDeviceStatus();
                m_deviceStatusLights.statusProperty().set(DeviceStatusHelper.getTrafficLightFor(l_status));
                m_deviceStatusMessage.setText(DeviceStatusHelper.getDeviceStatusMessage(l_status));              
            }
            m_deviceStatusLabel.setVisible(l_isDeviceStatusAvailable);
            m_deviceStatus.setVisible(l_isDeviceStatusAvailable);            
            
            // use for CSS selection:
            setId(FXUtil.replaceSpecialCSSCharacters(item.getConnectionId().getDisplayableValue()));
            
            // Indents nested devices 21 px per level, using the longer of hub address and remote
            // path; for example, a hub address of size 2 and a remote path of size 1 give a left
            // padding of 42.
            setPadding(new Insets(0, 0, 0, 21 * Math.max(item.getHubAddress().size(), item.getRemotePath().size())));
            // The listener fires only on later changes, so the current value is applied right
            // away.
            item.connectionInvalidProperty().addListener(m_connectionInvalidListener);
            updateDisabledState(item.connectionInvalidProperty().getValue());
            // bindBidirectional first copies the item's showDetails value into the toggle, so each
            // device keeps its own expanded state.
            m_toggleDetails.selectedProperty().bindBidirectional(item.showDetailsProperty());
        }
        else
        {
            // Nothing was attached for a null or empty item, so only the texts, the CSS id and the
            // indentation need resetting.
            m_connectionIdLabel.setText((String) null);
            m_serialNumberLabel.setText((String) null);
            m_macAddressLabel.setText((String) null);
            setId(null);
            m_version.setText((String) null);
            m_versionLabel.setText((String) null);
            m_deviceLabel.setText((String) null);

            setPadding(new Insets(0));
            
        }
    }
    
    /**
     * Disables the details row and the header texts and image; the expander itself stays usable.
     */
    private void updateDisabledState(Boolean newValue)
    {
        m_details.setDisable(newValue);
        m_deviceLabel.setDisable(newValue);
        m_deviceImage.setDisable(newValue);
        m_connectionIdLabel.setDisable(newValue);
        m_versionLabel.setDisable(newValue);
        m_serialNumberLabel.setDisable(newValue); 
    }

}
