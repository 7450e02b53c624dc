/*
 * Shows the model's available devices in a filterable list and lets the user add one to the
 * comparison by menu item, Enter key, double-click, toolbar button or by dragging its UID out of
 * the list. The search box text is bound into the model's filter, and the list, its empty notice
 * and the add controls all follow the model's lists. Each list cell owns a content node that binds
 * its labels and image to one device at a time and must be unbound before it moves on to another.
 * The resource bundle is stored only in initialize, so cell content and toSopasPanel rely on that
 * having run first.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.fx.controls.notice.Notice;
import de.galrivio.sopas.one.fx.controls.searchbox.SearchBox;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.LoadingImageView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * Panel to choose devices to compare.
 */
public class DeviceCompareDevicesPanel extends AnchorPane implements Initializable
{
    private static final Logger LOG = Logger.getLogger(DeviceCompareDevicesPanel.class.getName());
    /**
     * Extra width added in toSopasPanel on top of the panel's own minimum width; for example, a
     * minimum width of 250 gives the panel a minimum and preferred width of 280.
     */
    private static final double SPACE_TO_AVOID_SCROLLBAR = 30;

    @FXML
    private ScrollPane devicesScrollPane;

    @FXML
    private SearchBox deviceFilter;

    @FXML
    private ListView<IETDevice> devicesList;

    @FXML
    private Notice emptyNotice;

    @FXML
    private MenuItem menuItemAdd;

    /**
     * Stays null until initialize runs; getString calls in toSopasPanel and in the cell content
     * constructor would throw NullPointerException before that.
     */
    private ResourceBundle m_resources;
    /**
     * Final but assigned only after the FXML load, because it needs the selection property of the
     * injected device list.
     */
    private final DeviceCompareDevicesPanelToolbar m_toolbar;
    private final IDeviceImageService m_deviceImageService;
    private final IDeviceCompareModel m_model;

    /**
     * Create a new device compare device panel with default services from the application context.
     * 
     * @param model the model belonging to this panel.
     */
    public DeviceCompareDevicesPanel(IDeviceCompareModel model)
    {
        // Looks the image service up by bean name; a bean of another type makes this cast throw
        // ClassCastException.
        this(model, (IDeviceImageService) AppContext.getBean("DeviceImageService"));
    }

    /**
     * Create a new device compare device panel customized with alternative services.<br/>
     * The {@link IDeviceImageService} is responsible to deliver the correct product images for each scanned device.
     * 
     * @param model the model belonging to this panel.
     * @param imageService The {@link IDeviceImageService} used to determine images for all devices.
     */
    public DeviceCompareDevicesPanel(IDeviceCompareModel model, IDeviceImageService imageService)
    {
        // The same id is reused in toSopasPanel as both the panel id and the view id.
        setId("devicecompare-sourcepanel");

        this.m_model = model;
        this.m_deviceImageService = imageService;

        try
        {
            // Injects the @FXML fields; the toolbar construction at the end depends on devicesList
            // already being set here.
            FXUtil.loadFXML(this, this);
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Unable to load FXML for DeviceCompareSourcePanel!", e);
            // Rethrown unchecked so construction fails outright instead of returning a panel with
            // null controls.
            throw new RuntimeException(e);
        }

        // The toolbar button shares this list's selection, so it and the context menu always act
        // on the same device.
        m_toolbar = new DeviceCompareDevicesPanelToolbar(model, devicesList.getSelectionModel().selectedItemProperty());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        m_resources = resources;
        
        // One-way binding: the model's filter now follows the search text, and any other attempt
        // to set that property would throw because it is bound.
        m_model.deviceFilterProperty().bind(deviceFilter.textProperty());

        // The list view does no filtering itself; it shows whatever the model exposes, and the
        // filter reaches the model only through the binding above.
        devicesList.setItems(m_model.getAvailableDevicesUnmodifiable());
        // This condition and the one for the empty notice below are opposites, so the list area
        // and the notice swap with each other as the model's list fills or empties.
        FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(m_model.getAvailableDevicesUnmodifiable()), devicesScrollPane);
        devicesList.setCellFactory(listView -> createDeviceListCell(listView));

        FXUtil.bindManagedAndVisible(Bindings.isEmpty(m_model.getAvailableDevicesUnmodifiable()), emptyNotice);

        // Recomputed when either the selection or the compared devices list changes, since the
        // result of isAddingPossible can depend on both.
        menuItemAdd.disableProperty().bind(Bindings.createBooleanBinding(
                () -> !m_model.isAddingPossible(devicesList.getSelectionModel().getSelectedItem()),
                devicesList.getSelectionModel().selectedItemProperty(), m_model.getComparedDevicesUnmodifiable()));

        devicesList.setOnKeyPressed(event -> {
            // Checks only that something is selected; whether the device is accepted is left to
            // addDevice.
            if (event.getCode().equals(KeyCode.ENTER) && !devicesList.getSelectionModel().isEmpty())
            {
                m_model.addDevice(devicesList.getSelectionModel().getSelectedItem());
            }
        });
    }

    /**
     * Handler for add device action. Adds selected device to the model.
     * 
     * @param event the action event.
     */
	@FXML
	public void addSelectedDeviceAction(ActionEvent event) {
		// Passes the current selection unchanged; the disable binding on this menu item decides
		// when the action can fire.
		m_model.addDevice(devicesList.getSelectionModel().getSelectedItem());
	}

    /**
     * The list view argument is not used; every call returns a fresh cell, which the list view
     * then reuses for different items.
     */
    private ListCell<IETDevice> createDeviceListCell(ListView<IETDevice> device)
    {
        return new DeviceListCell();
    }

    /**
     * Returns this panel as <tt>SOPAS</tt> panel.
     * 
     * @return the SOPAS panel.
     */
    public Panel toSopasPanel()
    {
        // The title comes from the bundle key "title" and the view wraps this panel together with
        // its toolbar.
        Panel l_panel = new Panel(getId(), m_resources.getString("title"),
                View.Builder.create(getId(), this).toolbar(m_toolbar).build());
        l_panel.setMinSize(getMinWidth() + SPACE_TO_AVOID_SCROLLBAR, getMinHeight());
        l_panel.setPrefSize(getMinWidth() + SPACE_TO_AVOID_SCROLLBAR, getPrefHeight());

        return l_panel;
    }

    /**
     * Cell displayed in the device list. A device list cell consists of an image, name, serial number, location and version label.
     */
    public class DeviceListCell extends ListCell<IETDevice>
    {
        private static final String DEFAULT_STYLECLASS = "device-list-cell";

        /**
         * Handlers are kept as fields so updateItem can remove exactly the instances it added; a
         * new lambda would not match on removal.
         */
        private final EventHandler<MouseEvent> m_dragDetectedEventFilter;
        private final EventHandler<MouseEvent> m_dragDetectedEventHandler;

        /**
         * Replaced with a new content node every time the cell shows a device, and set to null
         * once the cell becomes empty.
         */
        private DeviceListCellContent m_content;

        public DeviceListCell()
        {
            getStyleClass().add(DEFAULT_STYLECLASS);

            m_dragDetectedEventFilter = event -> filterDragDetectedEvent(event);
            m_dragDetectedEventHandler = event -> handleDragDetectedEvent(event);
        }

        @Override
        protected void updateItem(IETDevice item, boolean empty)
        {
            // Must run first so getItem and isEmpty already reflect the new state for the handlers
            // below.
            super.updateItem(item, empty);

            if (empty || item == null)
            {
                // remove cell content
                if (m_content != null && m_content.isBound())
                {
                    m_content.unbind();
                    m_content = null;
                }
                setGraphic(null);
                setOnMouseClicked(null);

                // With both handlers removed, an empty cell cannot start a drag.
                removeEventFilter(MouseEvent.DRAG_DETECTED, m_dragDetectedEventFilter);
                removeEventHandler(MouseEvent.DRAG_DETECTED, m_dragDetectedEventHandler);
            }
            else
            {
                // release the content of a previously shown device
                if (m_content != null && m_content.isBound())
                {
                    m_content.unbind();
                }

                // add cell content
                m_content = new DeviceListCellContent();
                m_content.bind(item);
                setGraphic(m_content);
                setOnMouseClicked(event -> handleMouseClicked(event));

                addEventFilter(MouseEvent.DRAG_DETECTED, m_dragDetectedEventFilter);
                addEventHandler(MouseEvent.DRAG_DETECTED, m_dragDetectedEventHandler);
            }
        }

        private void handleMouseClicked(MouseEvent event)
        {
            // Needs exactly two primary-button clicks and re-checks isAddingPossible before
            // adding.
            if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY && getItem() != null
                    && m_model.isAddingPossible(getItem()))
            {
                m_model.addDevice(getItem());
            }
        }

        /**
         * Registered as a filter, so it runs before the drag handler; consuming the event stops a
         * drag for devices the model would not accept.
         */
        private void filterDragDetectedEvent(MouseEvent event)
        {
            if (!m_model.isAddingPossible(getItem()))
            {
                event.consume();
            }
        }

        private void handleDragDetectedEvent(MouseEvent event)
        {
            Dragboard l_dragboard = startDragAndDrop(TransferMode.ANY);

            ClipboardContent l_content = new ClipboardContent();
            // The UID is stored under the custom format so a drop target can read the device back
            // from the dragboard.
            l_content.put(DeviceCompareDataFormats.DEVICE_UUID, getItem().getUID());
            l_dragboard.setContent(l_content);

            SnapshotParameters l_parameters = new SnapshotParameters();
            // Opaque light background for the drag image, so transparent areas of the content do
            // not show through.
            l_parameters.setFill(Color.web("#EFF3F5", 1.0));
            l_dragboard.setDragView(m_content.snapshot(l_parameters, null));

            // forward the drag detected event to the window manually
            Event.fireEvent(getScene().getWindow(), event);
        }

        private class DeviceListCellContent extends StackPane
        {
            /**
             * Null means unbound; isBound and unbind both rely on this.
             */
            private IETDevice m_device = null;

            private final LoadingImageView m_deviceImage;
            private final GridPane m_deviceInfoGrid;
            private final Label m_deviceName;
            private final Label m_deviceVersion;
            private final Label m_deviceSerialNumber;
            private final Label m_deviceLocation;

            /**
             * A single listener instance, so unbind can remove the same object that bind added.
             */
            private final ChangeListener<IDeviceIdent> m_deviceIdentChangedListener;

            public DeviceListCellContent()
            {
                // initialize fields
                m_deviceImage = new LoadingImageView();
                m_deviceInfoGrid = new GridPane();
                m_deviceName = new Label();
                m_deviceVersion = new Label();
                m_deviceSerialNumber = new Label();
                m_deviceLocation = new Label();

                // style grid
                m_deviceInfoGrid.getStyleClass().add("device-list-cell-content");

                // fixed minimum and preferred width for the cell content
                setMinWidth(0);
                // A tiny preferred width keeps long label text from asking for extra width; the
                // content takes whatever width the cell gives it.
                setPrefWidth(1);

                m_deviceImage.setFitHeight(40);
                m_deviceImage.setFitWidth(40);
                m_deviceInfoGrid.add(m_deviceImage, 0, 0);

                // columns: image, labels, values
                m_deviceInfoGrid.getColumnConstraints().add(
                        new ColumnConstraints(53, 53, 53, Priority.NEVER, HPos.LEFT, true));
                // Second column holds the captions with a minimum of 60; the third column holds
                // the values and is the only one allowed to grow.
                m_deviceInfoGrid.getColumnConstraints()
                        .add(new ColumnConstraints(60, USE_COMPUTED_SIZE, USE_COMPUTED_SIZE, Priority.NEVER,
                                HPos.LEFT, true));
                m_deviceInfoGrid.getColumnConstraints().add(
                        new ColumnConstraints(50, USE_COMPUTED_SIZE, Double.NEGATIVE_INFINITY, Priority.SOMETIMES,
                                HPos.LEFT, true));

                // The image spans all four rows; its 5 left inset, 40 width and 8 right inset add
                // up to the fixed 53 of the first column.
                GridPane.setConstraints(m_deviceImage, 0, 0, 1, 4, HPos.CENTER, VPos.TOP, Priority.NEVER,
                        Priority.NEVER, new Insets(0, 8, 0, 5));

                // add device name label
                Label l_nameLabel = new Label(m_resources.getString("devicelistcell.labels.name"));
                m_deviceInfoGrid.add(l_nameLabel, 1, 0);
                m_deviceInfoGrid.add(m_deviceName, 2, 0);

                // add device version label
                Label l_versionLabel = new Label(m_resources.getString("devicelistcell.labels.version"));
                m_deviceInfoGrid.add(l_versionLabel, 1, 1);
                m_deviceInfoGrid.add(m_deviceVersion, 2, 1);
                GridPane.setConstraints(l_versionLabel, 1, 1, 1, 1, HPos.LEFT, VPos.CENTER, Priority.NEVER,
                        Priority.ALWAYS, new Insets(0, 3, 0, 1));

                // serial number might be unavailable
                Label l_serialNumberLabel = new Label(m_resources.getString("devicelistcell.labels.serialnumber"));
                m_deviceInfoGrid.add(l_serialNumberLabel, 1, 2);
                m_deviceInfoGrid.add(m_deviceSerialNumber, 2, 2);
                // Caption and value are both tied to whether the serial number text is non-empty,
                // so an empty serial hides the whole row.
                FXUtil.bindManagedAndVisible(m_deviceSerialNumber.textProperty().isNotEmpty(), l_serialNumberLabel,
                        m_deviceSerialNumber);
                GridPane.setConstraints(l_serialNumberLabel, 1, 2, 1, 1, HPos.LEFT, VPos.CENTER, Priority.NEVER,
                        Priority.ALWAYS, new Insets(0, 3, 0, 1));

                // location might be unavailable
                Label l_locationLabel = new Label(m_resources.getString("devicelistcell.labels.location"));
                m_deviceInfoGrid.add(l_locationLabel, 1, 3);
                m_deviceInfoGrid.add(m_deviceLocation, 2, 3);
                // Uses bindVisible instead of the bindManagedAndVisible call used for the serial
                // number row.
                FXUtil.bindVisible(m_deviceLocation.textProperty().isNotEmpty(), l_locationLabel, m_deviceLocation);
                GridPane.setConstraints(l_locationLabel, 1, 3, 1, 1, HPos.LEFT, VPos.CENTER, Priority.NEVER,
                        Priority.ALWAYS, new Insets(0, 3, 0, 0));

                getChildren().add(m_deviceInfoGrid);

                m_deviceIdentChangedListener = (observable, oldIdent, newIdent) -> handleDeviceIdentChanged(observable,
                        oldIdent, newIdent);
            }

            private void handleDeviceIdentChanged(ObservableValue<? extends IDeviceIdent> observable,
                    IDeviceIdent oldIdent, IDeviceIdent newIdent)
            {
                // Ignores the ident values and fetches the image again for the currently bound
                // device.
                m_deviceImageService.getImage(m_device, this::updateDeviceImage);
            }

            private void updateDeviceImage(IDeviceImage<Image> image)
            {
                // The image service calls back through this method, and runLater moves the image
                // update onto the JavaFX application thread.
                Platform.runLater(() -> {
                    // A null result clears the image view.
                    m_deviceImage.setImage(image != null ? image.inSize(ImageSize.NORMAL) : null);
                });
            }

            /**
             * Checks whether this device entry is currently bound to a device.
             * 
             * @return <tt>true</tt> If the entry is bound to a device.
             */
            public boolean isBound()
            {
                if (m_device != null)
                    return true;
                return false;
            }

            /**
             * Binds this device entry the given device.
             * 
             * @param device The device to bind this entry to.
             */
            public void bind(IETDevice device)
            {
                // Unbinding first makes sure no listener stays registered on the previous device.
                if (isBound())
                {
                    unbind();
                }

                m_device = device;
                m_device.identProperty().addListener(m_deviceIdentChangedListener);

                // The image arrives later through updateDeviceImage, while the label bindings
                // below take effect at once.
                m_deviceImageService.getImage(m_device, this::updateDeviceImage);
                m_deviceName.textProperty().bind(m_device.labelProperty());
                m_deviceVersion.textProperty().bind(m_device.versionProperty());
                m_deviceSerialNumber.textProperty().bind(m_device.serialNumberProperty());
                m_deviceLocation.textProperty().bind(m_device.locationNameProperty());
            }

            /**
             * Unbinds this device entry from the device set in the {@link #bind(IETDevice) bind} method.<br/>
             * 
             * After unbinding the values of this entry are reset to the default values.
             */
            public void unbind()
            {
                // Each property is unbound before setText, because setting a bound property
                // throws.
                m_deviceName.textProperty().unbind();
                m_deviceName.setText("");
                m_deviceVersion.textProperty().unbind();
                m_deviceVersion.setText("");
                m_deviceSerialNumber.textProperty().unbind();
                m_deviceSerialNumber.setText("");
                m_deviceLocation.textProperty().unbind();
                m_deviceLocation.setText("");
                m_deviceImage.setImage(null);

                // Expects a bound device; calling this on an unbound entry throws
                // NullPointerException, which is why callers check isBound first.
                m_device.identProperty().removeListener(m_deviceIdentChangedListener);
                m_device = null;
            }
        }
    }
}
