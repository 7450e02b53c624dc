package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.serializer.trafo.Constants;

import java.io.IOException;
import java.nio.charset.CharsetEncoder;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Shows some useful information about a connected device
 *
 */
public class DeviceSettingsDialog extends Dialog {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( DeviceSettingsDialog.class );

	private final IETDevice m_device;
        
        private ChangeListener<DownloadMode> m_downloadModeListener;

	@FXML
	Label deviceName;
	@FXML
	Label deviceVersion;
        @FXML
	Label versionDetailsLabel;
        @FXML
	Label versionDetails;
	@FXML
	Label buildVersion;
	@FXML
	Label buildNumber;
	@FXML
	Label buildTime;
	@FXML
	Label buildGenerator;
        @FXML
        Label infoLabel;
        @FXML
        RadioButton downloadImmediately;
        @FXML
        RadioButton downloadOnDemand;
        @FXML
        ToggleGroup tGroup;
        @FXML
        VBox downloadModeBox;
        @FXML
        TextField deviceLocationName;

	public DeviceSettingsDialog(Window owner, IETDevice device) {

		super( owner, true, false, RES.getString( "device.dialog.title" ) , RES.getString( "device.dialog.titlebar" ), 420, 580, 420, 580);
		m_device = device;
	}

	@Override
	protected Node createContent() {
		Node l_content = null;

		try {
			l_content = FXUtil.loadFXML( this ).getRoot();
		} catch ( IOException e ) {
			throw new RuntimeException( "Cannot create device dialog", e );
		}

                // The version-details row is shown and laid out only while its text is non-empty.
                FXUtil.bindManagedAndVisible( versionDetails.textProperty().isEmpty().not(), versionDetailsLabel, versionDetails );
		if ( m_device != null ) {
			deviceName.setText( m_device.getIdent().getName() );
			deviceVersion.setText( m_device.getIdent().getVersion() );

			// The build fields are filled only when a core device with build info exists;
			// otherwise they keep their FXML values.
			if ( m_device.getCoreDevice() != null && m_device.getCoreDevice().getIdent().getBuildInfo() != null ) {
				buildVersion.setText( m_device.getCoreDevice().getIdent().getBuildInfo().getVersion() );
				buildNumber.setText( m_device.getCoreDevice().getIdent().getBuildInfo().getNumber() );
				buildTime.setText( m_device.getCoreDevice().getIdent().getBuildInfo().getTime() );
				buildGenerator.setText( m_device.getCoreDevice().getIdent().getBuildInfo().getGenVersion() );
                                versionDetails.setText( m_device.getCoreDevice().getIdent().getBuildInfo().getVersionDetails() );
			}
                        // Show the info label when the deviceLocationName textField is not editable
                        infoLabel.visibleProperty().bind( deviceLocationName.editableProperty().not() );
                        // Set the deviceLocationName text with the current deviceLocationName value
                        deviceLocationName.setText(m_device.getLocationName());
                        deviceLocationName.setEditable(m_device.isLocationNameWritable());
                        // Add a TextListener to the deviceLocationName TextField to cut the string, if it's exceeding the deviceLocationName fieldsize
                        int l_maxLength = m_device.getLocationNameMaxLength();
                        // Encoder to check whether the textField value can be encoded with the device charset
                        CharsetEncoder l_encoder = Constants.DEFAULT_CHARSET.newEncoder();
                        // Edits are checked in two steps. Text the device charset cannot encode is
                        // reverted to the old value. Text longer than the limit is cut; -1 means
                        // no limit. For example, with a limit of 4, pasting "ABCDEF" leaves
                        // "ABCD".
                        deviceLocationName.textProperty().addListener((observable, oldValue, newValue) -> {                        
                            // Check if the newValue is encodable with the Charset
                            if(!l_encoder.canEncode(newValue)){
                                // This setText fires the listener again with the restored value,
                                // and that call then sees encodable text.
                                deviceLocationName.setText(oldValue);
                            }
                            // Restrict the deviceLocationName TextField
                            if(l_maxLength != -1 && deviceLocationName.getText().length()>l_maxLength){                             
                                // Setting the shortened text re-enters the listener once more,
                                // where the length check no longer triggers.
                                String l_fragmentedText = deviceLocationName.getText().substring(0,l_maxLength);
                                // Set the previously cutted String back to the deviceLocationName textField.
                                deviceLocationName.setText(l_fragmentedText);                                                                
                            }                        
                        });
                        // Set the deviceLocationName TextField's ID
                        deviceLocationName.setId("deviceLocationName");
                        // The radio buttons are initialised and kept in sync only when the device
                        // exposes a download mode property.
                        if(m_device.downloadModeProperty() != null){
                            // Check what kind of download mode is set in the connected Sensor
                            if(m_device.getDownloadMode().equals(DownloadMode.IMMEDIATE)){
                                downloadImmediately.setSelected(true);
                            }else{
                                downloadOnDemand.setSelected(true);
                            }              
                            // Add a changeHandler, so the download mode Radiobuttons are getting updated, when the download mode is changed from outside this Dialog.
                            m_downloadModeListener = (observable, oldValue, newValue) -> {                        
                                if(newValue.equals(DownloadMode.IMMEDIATE)){
                                    downloadImmediately.setSelected(true);
                                }else{
                                    downloadOnDemand.setSelected(true);
                                }                   
                            };
                            // The listener is kept in a field so applyChanges can detach it.
                            m_device.downloadModeProperty().addListener(m_downloadModeListener);
                        }                        
                        // If there is no core device, the downloadMode VBox gets disabled
			downloadModeBox.disableProperty().bind(m_device.coreDeviceProperty().isNull());			                      
		}

		return l_content;

	}        

	@Override
	protected boolean applyChanges() {      
                // The name is written only when the device allows it. The listener has already
                // limited its charset and length.
                if(m_device.isLocationNameWritable()){
                    m_device.setLocationName(deviceLocationName.getText().toString());
                }
                // Remove the download mode ChangeListener, before the new state gets set
                if(m_downloadModeListener != null){
                    // Detached before the new mode is written so that the device's change does not
                    // drive the radio buttons back.
                    m_device.downloadModeProperty().removeListener(m_downloadModeListener);
                }                
                // If there is no device Connected, don't change/set the download mode
                if(m_device.coreDeviceProperty() != null && m_device.getCoreDevice() != null){
                    // Every state other than "immediately" selected is written as ON_DEMAND.
                    m_device.getCoreDevice().setDownloadMode(downloadImmediately.isSelected() ? DownloadMode.IMMEDIATE : DownloadMode.ON_DEMAND);
                }                          
		return true;
	}        
}
