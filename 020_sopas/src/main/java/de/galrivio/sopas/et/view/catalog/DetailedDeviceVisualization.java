/*
 * Builds the graphic shown for a catalog device marked as first. The top row holds an image beside
 * two aligned columns of build captions and values, and a name-and-version label sits below it.
 * CatalogItemCell owns one instance per cell and calls update each time the cell shows such a
 * device. update refreshes the image, the build values and the label from the device's Ident. The
 * image arrives through a callback, and m_currentIdent lets that callback tell whether the graphic
 * still shows the same device.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

class DetailedDeviceVisualization extends VBox {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DetailedDeviceVisualization.class);
    /**
     * Gap between stacked caption or value rows; DETAILS_SPACING separates the top row's parts and
     * the row from the label.
     */
    private static final double INFORMATION_SPACING = 1;
    private static final double DETAILS_SPACING = 5;

    private static final String DETAILED_DEVICE_VISUALIZATION = "detailed-device-visualization";
    private static final String DEVICE_LABEL = "device-label";

    private final ImageView m_deviceImage;
    private final Label m_buildVersion;
    private final Label m_buildNumber;
    private final Label m_buildTime;
    private final Label m_deviceLabel;
    private final IDeviceImageService m_deviceImageService;
    private Ident m_currentIdent;

    DetailedDeviceVisualization(final IDeviceImageService deviceImageService) {
        m_deviceImageService = deviceImageService;
        m_deviceImage = new ImageView();
        // Bounds the image to a square of ImageSize.NORMAL while keeping its aspect ratio, the
        // same size that updateImage requests.
        m_deviceImage.setFitHeight(ImageSize.NORMAL.getSize());
        m_deviceImage.setFitWidth(ImageSize.NORMAL.getSize());
        m_deviceImage.setPreserveRatio(true);

        m_buildVersion = new Label();
        m_buildNumber = new Label();
        m_buildTime = new Label();
        m_deviceLabel = new Label();

        m_deviceLabel.getStyleClass().add(DEVICE_LABEL);

        final HBox l_deviceDetails = initializeDeviceDetails();

        getChildren().add(l_deviceDetails);
        getChildren().add(m_deviceLabel);
        setSpacing(DETAILS_SPACING);

        getStyleClass().add(DETAILED_DEVICE_VISUALIZATION);
    }

    /**
     * Lays out the image, then a column of localized captions, then the value labels filled by
     * updateBuildInfo. Both columns use the same order and spacing so each caption lines up with
     * its value.
     */
    private HBox initializeDeviceDetails() {
        final String l_version = RES.getString("build.version");
        final String l_number = RES.getString("build.number");
        final String l_time = RES.getString("build.time");

        final VBox l_deviceInformationLabels = new VBox();
        l_deviceInformationLabels.setSpacing(INFORMATION_SPACING);
        l_deviceInformationLabels.getChildren().add(new Label(l_version));
        l_deviceInformationLabels.getChildren().add(new Label(l_number));
        l_deviceInformationLabels.getChildren().add(new Label(l_time));

        final VBox l_deviceInformation = new VBox();
        l_deviceInformation.setSpacing(INFORMATION_SPACING);
        l_deviceInformation.getChildren().add(m_buildVersion);
        l_deviceInformation.getChildren().add(m_buildNumber);
        l_deviceInformation.getChildren().add(m_buildTime);

        final HBox l_deviceDetails = new HBox();
        l_deviceDetails.setSpacing(DETAILS_SPACING);

        l_deviceDetails.getChildren().add(m_deviceImage);
        l_deviceDetails.getChildren().add(l_deviceInformationLabels);
        l_deviceDetails.getChildren().add(l_deviceInformation);

        return l_deviceDetails;
    }

    /**
     * All three steps dereference the device's Ident, and updateBuildInfo dereferences its
     * BuildInfo.
     */
    public void update(final ICatalogDevice device) {
        final Ident l_ident = device.getIdent();
        updateImage(l_ident);
        updateBuildInfo(l_ident.getBuildInfo());
        updateLabel(l_ident);
    }

    private void updateImage(final Ident ident) {
        // Recorded before the request so the callback can check whether this graphic has since
        // been updated for another device.
        m_currentIdent = ident;
        m_deviceImageService.getImage(ident, image ->
            FXUtil.runLaterAndWait(() -> {
                // Uses reference comparison. If update ran for another device before this image
                // arrived, the stale image is dropped.
                if (m_currentIdent == ident) {
                    m_deviceImage.setImage(image.inSize(ImageSize.NORMAL));
                }
            }));
    }

    private void updateBuildInfo(final BuildInfo buildInfo) {
        m_buildVersion.setText(buildInfo.getVersion());
        m_buildNumber.setText(buildInfo.getNumber());
        m_buildTime.setText(buildInfo.getTime());
    }

    private void updateLabel(final Ident ident) {
        m_deviceLabel.setText(ident.getName() + " - " + ident.getDisplayVersion());
    }

}
