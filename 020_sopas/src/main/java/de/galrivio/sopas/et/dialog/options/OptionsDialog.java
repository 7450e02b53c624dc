/*
 * Settings dialog whose controls are bound two ways to an OptionsDialogModel, so edits go into the
 * model and model changes show in the controls. createContent loads the FXML layout and adds a
 * proxy tab. It wires the unit system, project naming, update, scan, logging and certificate table
 * controls. Then it installs a glass pane that covers the dialog while certificate-add,
 * certificate-remove or proxy-configuration tasks run. The pane is registered with the
 * TaskDisplayRegistry in createContent and unregistered in close, so the two must run in that
 * order. Adding a certificate goes through the model with a CertificateAddHandler that opens
 * CertificateAddDialog.
 */
package de.galrivio.sopas.et.dialog.options;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.dialog.options.model.OptionsDialogModel;
import de.galrivio.sopas.et.project.ProjectNameViewMode;
import de.galrivio.sopas.etlogic.ssl.CertificateAddTask;
import de.galrivio.sopas.etlogic.ssl.CertificateRemoveTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.proxy.ConfigureProxyTask;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.frontend.services.sopaset.UnitSwitch;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.one.trustmanager.api.certificate.CertificateStates;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificate;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Window;
import javafx.util.StringConverter;

/**
 * The options dialog.
 *
 */
public class OptionsDialog extends Dialog {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OptionsDialog.class);

    private static final Logger LOG = Logger.getLogger(OptionsDialog.class.getName());

    /**
     * Never null; it is also handed to CertificateAddHandler, so the certificate folder chosen
     * there is kept for later adds from this dialog.
     */
    private final OptionsDialogModel m_model;

    /**
     * Parent for the add-certificate handler, its message boxes and the logging file chooser,
     * rather than this dialog.
     */
    private final Window m_owner;

    private final TaskDisplayRegistry m_taskDisplayRegistry;

    /**
     * Null until createContent runs; close hands this same object back to the registry.
     */
    private CertificateOperationGlasspane m_glassPane;

    @FXML
    private TabPane optionsTabs;

    @FXML
    ComboBox<IUnitSystem> unitSelector;

    @FXML
    ComboBox<ProjectNameViewMode> projectNameViewModeSelector;

    @FXML
    CheckBox update;

    @FXML
    CheckBox transferRateCheck;

    @FXML
    CheckBox autoAddDevice;

    @FXML
    CheckBox autostartScan;

    @FXML
    Button resetButton;

    @FXML
    CheckBox activateLogging;

    @FXML
    TextField loggingPath;

    @FXML
    Button removeCertificateButton;

    @FXML
    private TableView<ICertificate> certificateTable;

    @FXML
    private TableColumn<ICertificate, Boolean> certificateStateColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateSubjectdnColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateAliasColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateIssuerdnColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateNotbeforeColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateNotafterColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateSerialnumberColumn;

    @FXML
    private TableColumn<ICertificate, String> certificateAlgnameColumn;

    /**
     * Constructor of class.
     * @param owner the owner window
     * @param unitSwitch the global unit switch
     * @param unitSystemSwitch the global unit system switch
     * @param globalTaskManager the global task manager
     * @param certificateManager the trust manager api
     * @param taskDisplayRegistry a registry to register and unregister the {@link ITaskDisplay}
     * @param proxyService the proxy service
     */
    public OptionsDialog(final Window owner, final UnitSwitch unitSwitch, final UnitSystemSwitch unitSystemSwitch, final IGlobalTaskManager globalTaskManager,
            final ICertificateManager certificateManager, final TaskDisplayRegistry taskDisplayRegistry, final IProxyService proxyService) {
        // Builds the model from the global services and delegates to the package-private
        // constructor.
        this(owner, new OptionsDialogModel(unitSwitch, unitSystemSwitch, globalTaskManager, certificateManager, proxyService), taskDisplayRegistry);
    }

    /**
     * Constructor of class.
     * @param owner the owner window
     * @param model the model
     * @param taskDisplayRegistry a registry to register and unregister the {@link ITaskDisplay}
     */
    OptionsDialog(final Window owner, final OptionsDialogModel model, final TaskDisplayRegistry taskDisplayRegistry) {
        super(owner, false, false, RES.getString("settings.dialog.title"), RES.getString("settings.dialog.titlebar"));
        m_owner = owner;
        m_model = Objects.requireNonNull(model, "model must not be null");
        m_taskDisplayRegistry = Objects.requireNonNull(taskDisplayRegistry, "taskDisplayRegistry must not be null");
        // Model messages raised by the dialog are shown in message boxes parented to this dialog.
        m_model.setMessageBoxHandler(new FXMessageBoxHandler(this));
    }

    @Override
    protected Node createContent() {

        Node l_content = null;
        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create settings dialog", e);
        }

        // The OK button label is replaced after the layout has loaded.
        setOKButtonText(RES.getString("settings.dialog.okbutton.label"));

        // add proxy tab
        optionsTabs.getTabs().add(new ProxySettingsTab(m_model.getProxySettingsModel()));

        // Unit system
        unitSelector.setItems(m_model.getUnitList());
        // bindBidirectional first copies the model's value into the control, so the selector opens
        // showing the current setting.
        unitSelector.valueProperty().bindBidirectional(m_model.globalUnitSystemProperty());

        // Project naming
        projectNameViewModeSelector.setItems(m_model.getProjectNameViewModes());
        projectNameViewModeSelector.valueProperty().bindBidirectional(m_model.projectNameViewModeProperty());
        // Cells are reused, so an empty or null item must clear the text, or an old label would
        // remain.
        projectNameViewModeSelector.setCellFactory(listView -> new ListCell<ProjectNameViewMode>() {

            @Override
            public void updateItem(final ProjectNameViewMode item, final boolean empty) {
                super.updateItem(item, empty);
                if (item != null && !empty) {
                    setText(item.getLabel());
                } else {
                    setText(null);
                }
            }
        });
        // Supplies the label shown in the closed combo box; fromString returns null and builds no
        // mode from text.
        projectNameViewModeSelector.setConverter(new StringConverter<ProjectNameViewMode>() {

            @Override
            public String toString(final ProjectNameViewMode object) {
                // Only to String conversion is needed.
                return object.getLabel();
            }

            @Override
            public ProjectNameViewMode fromString(final String string) {
                return null;
            }
        });

        // Update
        update.selectedProperty().bindBidirectional(m_model.autoUpdateEtProperty());

        // TransferRateCheck
        transferRateCheck.selectedProperty().bindBidirectional(m_model.transferRateCheckProperty());

        // AutoAddDevice
        autoAddDevice.selectedProperty().bindBidirectional(m_model.autoAddDeviceProperty());

        // AutoStartScan
        autostartScan.selectedProperty().bindBidirectional(m_model.autoStartScanProperty());

        // Logging
        activateLogging.selectedProperty().bindBidirectional(m_model.communicationLoggingActivatedProperty());
        // The field first takes the model's value through the binding, and from then on every edit
        // flows back to the model.
        loggingPath.textProperty().bindBidirectional(m_model.communicationLoggingOutfileProperty());
        loggingPath.setText(m_model.getCommunicationLoggingOutfile());

        // certificates list
        certificateTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // Both icons are loaded once from resources next to this class and shared by every state
        // cell.
        Image l_trusted = new Image(OptionsDialog.class.getResourceAsStream("16x16_confirmation.png"));
        Image l_notTrusted = new Image(OptionsDialog.class.getResourceAsStream("16x16_error.png"));
        certificateStateColumn.setCellFactory(column -> new StateImageTableCell<ICertificate>(l_trusted, l_notTrusted));
        // True only when the state equals TRUSTED; every other state shows the not-trusted icon.
        certificateStateColumn.setCellValueFactory(cellData -> new SimpleBooleanProperty(CertificateStates.TRUSTED.equals(cellData.getValue().getState())));
        // Each text column wraps the certificate's getter in a new property per cell request, so
        // cells show values read at that moment.
        certificateAliasColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getAlias()));
        certificateSubjectdnColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSubject()));
        certificateIssuerdnColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getIssuer()));
        certificateNotbeforeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNotBefore()));
        certificateNotafterColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNotAfter()));
        certificateSerialnumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSerialNumber()));
        certificateAlgnameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSigAlgName()));
        // The table shows the model's own certificate list.
        certificateTable.setItems(m_model.getCertificates());

        // The model's selected certificate follows the table selection; while bound, it cannot be
        // set directly on the model.
        m_model.selectedCertificateProperty().bind(certificateTable.getSelectionModel().selectedItemProperty());

        // enable remove certificate button only if there is a selection
        removeCertificateButton.disableProperty().bind(certificateTable.getSelectionModel().selectedItemProperty().isNull());

        // show the glass pane while certificate or proxy tasks are running
        final Node l_glassPane = getScene().lookup("#sick-stage-glass-pane");
        ITaskProgressDisplay l_gppv = (ITaskProgressDisplay) ((Parent) l_glassPane).getChildrenUnmodifiable().get(0);
        // The wait cursor covers the dialog whenever the pane is shown.
        l_glassPane.setCursor(Cursor.WAIT);
        m_glassPane = new CertificateOperationGlasspane();
        l_gppv.setTaskDisplay(m_glassPane);
        // The pane is shown and takes part in layout only while the display's submitted flag is
        // true.
        FXUtil.bindManagedAndVisible(m_glassPane.submittedProperty(), l_glassPane);
        // Registration here is matched by unregister in close.
        m_taskDisplayRegistry.register(m_glassPane);

        return l_content;
    }

    @FXML
    public void onResetAction(final ActionEvent e) {

        try {
            // A failure to reset is only logged; the dialog stays open and unchanged.
            DialogSupport.resetDialogSettings();
        } catch (BackingStoreException exp) {
            LOG.log(Level.SEVERE, "Error resetting dialog settings.", exp);
        }
    }

    @FXML
    public void onCertificateAddAction(final ActionEvent e) {

        // This message box handler is parented to the owner window, unlike the one given to the
        // model in the constructor.
        m_model.addCertificate(new FXMessageBoxHandler(m_owner), new CertificateAddHandler(m_owner, m_model));
    }

    @FXML
    public void onCertificateRemoveAction(final ActionEvent e) {

        m_model.removeCertificate();
    }

    @FXML
    public void onOpenLoggingPathAction(final ActionEvent e) {

        // get file chooser from the application context
        final FileChooser l_fileChooser = (FileChooser) AppContext.getBean("FileChooser");

        final String l_communicationLoggingOutfile = m_model.getCommunicationLoggingOutfile();
        // Same starting-folder rule as in CertificateAddDialog: only a non-empty stored path with
        // a parent sets the folder.
        if (l_communicationLoggingOutfile != null && !l_communicationLoggingOutfile.isEmpty()
            && Paths.get(l_communicationLoggingOutfile).getParent() != null) {

            Path l_parentPath = Paths.get(l_communicationLoggingOutfile).getParent().toAbsolutePath();
            l_fileChooser.setInitialDirectory(l_parentPath.toFile());
        }

        l_fileChooser.setTitle(RES.getString("general.loggingpath.saveas.dialog.title"));
        File l_file = l_fileChooser.showSaveDialog(m_owner);
        if (l_file != null) {
            // Picking a file also turns logging on; the new text reaches the model through the
            // binding on loggingPath.
            activateLogging.setSelected(true);

            loggingPath.setText(l_file.getAbsolutePath());
        }
    }

    @Override
    public void close() {
        // Removes the glass pane from the registry before the dialog closes.
        m_taskDisplayRegistry.unregister(m_glassPane);
        super.close();
    }

    /**
     * Task display that only drives the glass pane: its submitted flag controls visibility, and
     * the other properties hold what the progress view shows.
     */
    private class CertificateOperationGlasspane implements ITaskDisplay {

        /**
         * Starts with no title or message, progress 0, and not submitted, cancelled, cancelable or
         * visible.
         */
        private final StringProperty m_taskTitle = new SimpleStringProperty(null);

        private final StringProperty m_message = new SimpleStringProperty(null);

        private final DoubleProperty m_progress = new SimpleDoubleProperty(0);

        private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);

        private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);

        private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);

        private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

        @Override
        public StringProperty titleProperty() {
            return m_taskTitle;
        }

        @Override
        public StringProperty messageProperty() {
            return m_message;
        }

        @Override
        public DoubleProperty progressProperty() {
            return m_progress;
        }

        @Override
        public BooleanProperty submittedProperty() {
            return m_submitted;
        }

        @Override
        public BooleanProperty cancelledProperty() {
            return m_cancelled;
        }

        @Override
        public BooleanProperty cancelableProperty() {
            return m_cancelable;
        }

        @Override
        public BooleanProperty visibleProperty() {
            return m_visible;
        }

        @Override
        public boolean acceptTask(final LocalTask<?> task) {

            // only certificate and proxy tasks are displayed
            if (task instanceof CertificateAddTask || task instanceof CertificateRemoveTask || task instanceof ConfigureProxyTask) {
                return true;
            }
            return false;
        }
    }

    /**
     * Cell for the state column: one ImageView is created and set as the graphic once, and
     * updateItem only swaps its image.
     */
    private class StateImageTableCell<T> extends TableCell<T, Boolean> {

        private final ImageView m_imageView;

        private final Image m_trusted, m_untrusted;

        public StateImageTableCell(final Image trusted, final Image notTrusted) {
            m_imageView = new ImageView();
            setGraphic(m_imageView);
            m_trusted = trusted;
            m_untrusted = notTrusted;
        }

        @Override
        protected void updateItem(final Boolean item, final boolean empty) {
            super.updateItem(item, empty);

            // Reused cells must drop the image when empty or holding null, or a previous row's
            // icon would stay.
            if (empty || item == null) {
                m_imageView.setImage(null);
            } else {
                m_imageView.setImage(item.booleanValue() ? m_trusted : m_untrusted);
            }
        }
    }
}
