/*
 * Header pane that shows one device's name, version, connection id, status text and image, or a
 * placeholder while no device is set. The device property starts bound to an outside value. Each
 * device change moves the ident listener to the new device, requests its image and rebinds the
 * labels. An ident change fetches the image again.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class DeviceInfoHeader extends StackPane implements Initializable
{
	private static final Logger LOG = Logger.getLogger(DeviceInfoHeader.class.getName());

	@FXML
	private StackPane devicePlaceholder;

	@FXML
	private GridPane deviceContent;

	@FXML
	private Label deviceName;

	@FXML
	private Label deviceVersion;

	@FXML
	private Label deviceConnectionInfo;

	@FXML
	private Label deviceStatus;

	@FXML
	private ImageView deviceImage;

	private final IDeviceCompareModel m_model;
	private final IDeviceImageService m_imageService;

	private final ObjectProperty<IETDevice> m_deviceProperty = new SimpleObjectProperty<>(null);

	private final ChangeListener<Ident> m_identChangedListener;

	public DeviceInfoHeader(IDeviceCompareModel model, IDeviceImageService imageService,
			ObservableValue<? extends IETDevice> device)
	{
		m_model = model;
		m_imageService = imageService;

		m_deviceProperty.bind(device);

		m_identChangedListener = (observable, oldIdent, newIdent) -> {
			handleDeviceIdentChanged(observable, oldIdent, newIdent);
		};

		try
		{
			// The device handler uses the @FXML labels, so loading happens before that handler is
			// attached. A load failure aborts construction with a RuntimeException.
			FXUtil.loadFXML(this, this);
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "Unable to load FXML for DeviceInfoHeader!", e);
			throw new RuntimeException(e);
		}

		m_deviceProperty.addListener((observable, oldDevice, newDevice) -> {
			deviceChangedListener(observable, oldDevice, newDevice);
		});

		// A change listener fires only on later changes, so a device already present from the
		// bound source is applied here by hand.
		if (m_deviceProperty.get() != null)
		{
			deviceChangedListener(m_deviceProperty, null, m_deviceProperty.get());
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		// Only one of placeholder and content is visible and managed at a time; they switch as the
		// device becomes null or non-null.
		FXUtil.bindManagedAndVisible(m_deviceProperty.isNull(), devicePlaceholder);
		FXUtil.bindManagedAndVisible(m_deviceProperty.isNotNull(), deviceContent);
	}

	@FXML
	private void removeDeviceAction(ActionEvent event)
	{
		m_model.removeDevice(getDevice());
	}

	public ObjectProperty<IETDevice> deviceProperty()
	{
		return m_deviceProperty;
	}

	public IETDevice getDevice()
	{
		return m_deviceProperty.get();
	}

	public void setDevice(IETDevice device)
	{
		// A bound property throws when set, so the binding to the outside source is dropped first;
		// from then on the header keeps its own device.
		m_deviceProperty.unbind();
		m_deviceProperty.set(device);
	}

	public void clearDevice()
	{
		setDevice(null);
	}

	private void handleDeviceIdentChanged(ObservableValue<? extends Ident> observable, Ident oldIdent, Ident newIdent)
	{
		m_imageService.getImage(m_deviceProperty.get(), this::updateDeviceImage);
	}

	/**
	 * Null clears the image; otherwise the NORMAL size is shown. Runs via Platform.runLater so the
	 * ImageView is changed only on the JavaFX application thread.
	 */
	private void updateDeviceImage(IDeviceImage<Image> image)
	{
		Platform.runLater(() -> {
			deviceImage.setImage((image != null) ? image.inSize(ImageSize.NORMAL) : null);
		});
	}

	private void deviceChangedListener(ObservableValue<? extends IETDevice> observable, IETDevice oldDevice,
			IETDevice newDevice)
	{
		if (oldDevice != null)
		{
			// Detaches from the previous device so its ident changes no longer trigger image
			// requests.
			oldDevice.identProperty().removeListener(m_identChangedListener);
		}

		if (newDevice != null)
		{
			newDevice.identProperty().addListener(m_identChangedListener);

			m_imageService.getImage(newDevice, this::updateDeviceImage);

			// bind replaces any earlier binding, so switching directly between two devices needs
			// no unbind.
			deviceName.textProperty().bind(newDevice.labelProperty());
			deviceVersion.textProperty().bind(newDevice.versionProperty());
			deviceConnectionInfo.textProperty().bind(newDevice.connectionIdProperty());
			deviceStatus.textProperty().bind(newDevice.getAggregatedDeviceStates().statusTextBinding());
		}
		else
		{
			updateDeviceImage(null);

			// Unbinding leaves the last texts in place; they stay hidden because the content pane
			// is hidden while the device is null.
			deviceName.textProperty().unbind();
			deviceVersion.textProperty().unbind();
			deviceConnectionInfo.textProperty().unbind();
			deviceStatus.textProperty().unbind();
		}
	}
}
