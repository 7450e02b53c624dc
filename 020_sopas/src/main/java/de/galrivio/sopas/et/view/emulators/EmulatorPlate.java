/*
 * Shows one emulator as a two-row plate: a header with an expander toggle and a "name - version"
 * label, and a details row with a 64x64 device image beside caption and value labels. The details
 * row's managed and visible state is tied to the toggle's selected property. Calling initialize
 * fills the labels at once and requests the image asynchronously. The plate may be re-initialized
 * with another item before an earlier image request returns, so the callback applies the image
 * only if the plate still shows that same item.
 */
package de.galrivio.sopas.et.view.emulators;

import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A plate representing an emulators image and infos.
 */
public class EmulatorPlate extends VBox {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(EmulatorPlate.class);

	private final ToggleButton m_toggleDetails;
	private final HBox m_details;
	private final Label m_deviceLabel;
	private final Label m_versionLabel;
	private final Label m_softSensorVersionLabel;
	private final ImageView m_deviceImage;
	
	private final IDeviceImageService m_imageService;
	/**
	 * Item most recently passed to initialize; compared by identity in the image callback to drop
	 * images that arrive for an older item.
	 */
	private SoftSensorIdent m_currentItem;

	/**
	 * Initialize an empty GUI.
	 * @param imageRepo the repository for getting the image. 
	 */
	public EmulatorPlate(final IDeviceImageService imageRepo) {
		super();
		
		m_imageService = imageRepo;
		setSpacing(3);

		final HBox l_hbox = new HBox(7);
		l_hbox.setAlignment(Pos.TOP_LEFT);
		m_toggleDetails = new ToggleButton();
		m_toggleDetails.setId("toggleDetails");
		m_toggleDetails.getStyleClass().setAll("sk-expander");
		final StackPane l_container = new StackPane(m_toggleDetails);
		HBox.setMargin(l_container, new Insets(0, 4, 0, 2));

		m_deviceLabel = new Label();
		m_deviceLabel.setId("deviceLabel");
		m_deviceLabel.setAlignment(Pos.CENTER_LEFT);

		l_hbox.getChildren().addAll(l_container, m_deviceLabel);
		
		m_details = new HBox(7);
		m_details.setId("details");

		m_deviceImage = new ImageView();
		m_deviceImage.setId("deviceImage");
		// Fitting to 64 on both sides with the ratio kept scales any image into the 64x64 box,
		// e.g. 128x64 becomes 64x32.
		m_deviceImage.setFitHeight(64);
		m_deviceImage.setFitWidth(64);
		m_deviceImage.setPreserveRatio(true);
		final HBox l_imageBox = new HBox(0);
		l_imageBox.getStyleClass().add("image-box");
		l_imageBox.setAlignment(Pos.CENTER);
		l_imageBox.setMinWidth(64);
		l_imageBox.setMinHeight(64);
		l_imageBox.setMaxHeight(64);
		l_imageBox.setMaxWidth(64);
		l_imageBox.getChildren().add(m_deviceImage);
		
		final VBox l_vboxLabels = new VBox(3);
		final Label l_lblVersion = new Label(RES.getString("EmulatorPlate.version"));
		final Label l_lblSoftSensorVersion = new Label(RES.getString("EmulatorPlate.softSensorVersion"));
		l_vboxLabels.getChildren().addAll(l_lblVersion, l_lblSoftSensorVersion);
		final VBox l_vboxValues = new VBox(3);
		m_versionLabel = new Label();
		m_versionLabel.setId("versionLabel");
		m_softSensorVersionLabel = new Label();
		m_softSensorVersionLabel.setId("softVersionLabel");
		l_vboxValues.getChildren().addAll(m_versionLabel, m_softSensorVersionLabel);
		
		m_details.getChildren().addAll(l_imageBox, l_vboxLabels, l_vboxValues);

		getChildren().addAll(l_hbox, m_details);
		// The 21-pixel left inset indents the details row under the header.
		VBox.setMargin(m_details, new Insets(0, 0, 0, 21));
		
		FXUtil.bindManagedAndVisible(m_toggleDetails.selectedProperty(), m_details);
	}

	public void initialize(final SoftSensorIdent item) {
		// Header text joins name and version, e.g. name "X" and version "1.0" give "X - 1.0".
		m_deviceLabel.setText(item.getDeviceIdent().getName() + " - " + item.getDeviceIdent().getVersion());

		m_versionLabel.setText(item.getDeviceIdent().getVersion());
		m_softSensorVersionLabel.setText(item.getDeviceIdent().getVersion());

		m_currentItem = item;
		// The callback is wrapped in Platform.runLater so the ImageView is only changed on the
		// JavaFX application thread, whichever thread calls back.
		m_imageService.getImage(item.getDeviceIdent(), image -> {
			Platform.runLater(() -> {
				// If initialize ran again with another item before this image arrived, the check
				// fails and the stale image is discarded.
				if (m_currentItem == item) {
					m_deviceImage.setImage(image.inSize(ImageSize.NORMAL));
				}
			});
		});
		
		// Clears any padding on every initialize.
		setPadding(new Insets(0, 0, 0, 0));
	}
}
