/*
 * Builds a JavaFX view of one device ident. A header row holds an expander toggle and a "name -
 * version" label. Below it sits a details strip with a 64x64 image and a version label, and the
 * strip is shown and laid out only while the toggle is selected. initialize fills the labels,
 * remembers the ident and asks the image service for a picture. The image callback moves to the FX
 * thread and applies the picture only if the same ident is still current, so a view reused for
 * another device never shows a late image from an earlier request.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DetailedDevDeviceVisualization extends VBox {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DetailedDevDeviceVisualization.class);
    private final ToggleButton m_toggleDetails;
    private final HBox m_details;
    private final Label m_deviceLabel;
    private final Label m_versionLabel;
    private final ImageView m_deviceImage;

    private final IDeviceImageService m_imageService;
    /**
     * The ident last passed to initialize; the image callback compares against it by reference to
     * drop results meant for an earlier item.
     */
    private Ident m_currentItem;

    public DetailedDevDeviceVisualization(IDeviceImageService imageService) {
        m_imageService = imageService;

        setSpacing(3);

        // device label & expander button
        HBox l_hbox = new HBox(7);
        l_hbox.setAlignment(Pos.TOP_LEFT);
        m_toggleDetails = new ToggleButton();
        m_toggleDetails.setId("toggleDetails");
        m_toggleDetails.getStyleClass().setAll("sk-expander");
        StackPane l_container = new StackPane(m_toggleDetails);
        HBox.setMargin(l_container, new Insets(2, 0, 0, 2));
        m_deviceLabel = new Label();
        m_deviceLabel.setId("deviceLabel");
        m_deviceLabel.setAlignment(Pos.CENTER_LEFT);
        l_hbox.getChildren().addAll(l_container, m_deviceLabel);

        // details
        m_details = new HBox(7);
        m_details.setId("details");

        // image
        m_deviceImage = new ImageView();
        m_deviceImage.setId("deviceImage");
        m_deviceImage.setFitHeight(64);
        m_deviceImage.setFitWidth(64);
        // With both fit sizes at 64 and the ratio preserved, the longer side is scaled to 64, so a
        // 128x64 source is shown at 64x32.
        m_deviceImage.setPreserveRatio(true);

        // Fixed 64x64 box so the labels beside it start at the same x whatever the image's aspect,
        // and even before an image has arrived.
        HBox l_imageBox = new HBox(0);
        l_imageBox.setAlignment(Pos.CENTER);
        l_imageBox.setMinWidth(64);
        l_imageBox.setMinHeight(64);
        l_imageBox.setMaxHeight(64);
        l_imageBox.setMaxWidth(64);
        l_imageBox.getChildren().add(m_deviceImage);

        // details labels
        VBox l_vboxLabels = new VBox(3);
        Label l_lblVersion = new Label(RES.getString("devdevice.visualization.version"));
        l_vboxLabels.getChildren().addAll(l_lblVersion);

        // details values
        VBox l_vboxValues = new VBox(3);
        m_versionLabel = new Label();
        m_versionLabel.setId("versionLabel");
        l_vboxValues.getChildren().addAll(m_versionLabel);

        m_details.getChildren().addAll(l_imageBox, l_vboxLabels, l_vboxValues);

        getChildren().addAll(l_hbox, m_details);
        // Indents the details strip 21 pixels to the right of the header row's left edge.
        VBox.setMargin(m_details, new Insets(0, 0, 0, 21));

        // hide/show depending on toggle selected state
        FXUtil.bindManagedAndVisible(m_toggleDetails.selectedProperty(), m_details);
    }

    public void initialize(Ident item) {
        // Header text joins name and version, so name "A" and version "2.1" give "A - 2.1".
        m_deviceLabel.setText(item.getName() + " - " + item.getVersion());

        // device details
        m_versionLabel.setText(item.getVersion());

        m_currentItem = item;
        // The request is sent again on every initialize, and the callback may arrive after later
        // calls.
        m_imageService.getImage(item, (IDeviceImage<Image> deviceImage) ->
                    Platform.runLater(() -> {
                        // If initialize ran again with another ident before this runs, the
                        // comparison fails and the result is discarded.
                        if (m_currentItem == item) {
                            // Takes the NORMAL size variant, which the fit settings above then
                            // scale into the 64x64 area.
                            m_deviceImage.setImage(deviceImage.inSize(ImageSize.NORMAL));
                        }
                    })
        );
        // Resets padding to zero on every initialize.
        setPadding(new Insets(0, 0, 0, 0));

    }
}
