package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

/**
 * The page which is used to select files for the offline installation process.
 */
public class SelectFilesPage extends DynamicWizardPage {
	/** Customized ListCell for the devicefiles list. */
	public class FilesCellFactory implements Callback<ListView<DeviceFile>,ListCell<DeviceFile>> {
		@Override
		public ListCell<DeviceFile> call(ListView<DeviceFile> listView) {
			return (new ListCell<DeviceFile>() {
				@Override
				protected void updateItem(DeviceFile item, boolean empty) {
					super.updateItem(item, empty);

						// item is null for empty or reused cells.
						if (item != null) {
							// The id is built from the file name with special CSS characters
							// replaced, so it can be used as a CSS id.
							setId(ListCell.class.getSimpleName() + "-" + FXUtil.replaceSpecialCSSCharacters(item.getFileName()));
								setGraphic(item.getImage());
								setText(item.getFileName());
						}
						else {
								// Cells are reused, so the previous file's icon and text have to
								// be cleared.
								setGraphic(null);
								setText("");
						}
				}
			});
		}
	}

	/** resource driver for resources of this class */
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SelectFilesPage.class);

	/** zero index of the actual files list */
	private static final int FIRST_FILE = 0;

	/** view for the list of files collected so far */
	@FXML
	private ListView<DeviceFile> files;

	/** HBox container for the {@link ProgressBar} and the cancel Button */
	@FXML
	private HBox progressParent;

	/** animated progress bar */
	@FXML
	private ProgressBar progress;

	/** text field to show details about the selected system file */
	@FXML
	private TextArea detailsTextfield;

	/** cancel button of the task */
	@FXML
	private Button cancelTaskButton;

	/** property object of the current device manager (to forward the files to) */
	private final ObjectProperty<IDeviceManager> m_managerProperty;

	/** the custom offline installer which collects the selected files and then installs them */
	private final IDeviceManager m_offlineInstaller;

	/** property for the content node of this wizard page, will be filled with the controls of the fxml file */
	private final ObjectProperty<Node> m_contentProperty;

	/** list of files to install */
	private ObservableList<DeviceFile> m_filesToInstall;

	/** task management part of this page */
	private ITaskDisplay m_taskDisplay;

	/**
	 * Constructor for creating a new {@link SelectFilesPage}
	 *
	 * @param managerProperty reference to the {@link Property} of the {@link IDeviceManager}
	 * @param sddUpdate instance of the upper {@link ISDDUpdate} to deliver local SDD files to
	 */
	public SelectFilesPage(ObjectProperty<IDeviceManager> managerProperty, ISDDUpdate sddUpdate) {
		super(RESOURCES.getString("management.select.offline.devices"));

			m_contentProperty = new SimpleObjectProperty<>();
			try {
				FXMLLoader l_loader = FXUtil.loadFXML(this);
				cancelTaskButton.getStyleClass().setAll("task-cancel-button");

				m_contentProperty.set(l_loader.getRoot());

				m_managerProperty = managerProperty;

				// Only SetFilesInListTask instances drive this page's progress bar.
				m_taskDisplay = new AcceptClassTaskDisplay(SetFilesInListTask.class);

				m_filesToInstall = FXCollections.observableArrayList();
				// The installer shares the same list instance, so files that are added here are
				// the files it installs.
				m_offlineInstaller = new OfflineInstaller(m_filesToInstall, sddUpdate);

				files.setItems(m_filesToInstall);
				files.setCellFactory(new FilesCellFactory());

				// The page is valid only when there is at least one file, no file-loading task is
				// running, and at least one file can be installed.
				validProperty().bind(Bindings.not(Bindings.isEmpty(m_filesToInstall))
						.and(Bindings.not(m_taskDisplay.submittedProperty()))
						.and(bindValidFileBinding()));

				progress.progressProperty().bind(m_taskDisplay.progressProperty());
				progressParent.visibleProperty().bind(m_taskDisplay.submittedProperty());
				// The list is locked while the loading task is filling it.
				files.disableProperty().bind(m_taskDisplay.submittedProperty());

				files.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DeviceFile>() {
					@Override
					public void changed(ObservableValue<? extends DeviceFile> observable, DeviceFile oldValue, DeviceFile newValue) {
							detailsTextfield.clear();

							// This is the same value as newValue.
							DeviceFile l_selectedDeviceFile = observable.getValue();
							if (l_selectedDeviceFile == null) {
								return;
							}

							// The first matching type wins. Keep the order if any of these types
							// are subclasses of one another.
							if (l_selectedDeviceFile instanceof AlreadyInstalledFile) {
								detailsTextfield.appendText(RESOURCES.getMessage("management.file.already.installed", l_selectedDeviceFile.getFileName()));
							} else if (l_selectedDeviceFile instanceof UnsupportedFile) {
								detailsTextfield.appendText(RESOURCES.getMessage("management.file.not.supported", l_selectedDeviceFile.getFileName()));
							} else if (l_selectedDeviceFile instanceof NotCompatibleFile) {
								detailsTextfield.appendText(RESOURCES.getMessage("management.file.not.compatible", l_selectedDeviceFile.getFileName()));
							} else if (l_selectedDeviceFile instanceof CorruptFile) {
								// Corrupt files are shown with the same text as unsupported ones.
								detailsTextfield.appendText(RESOURCES.getMessage("management.file.not.supported", l_selectedDeviceFile.getFileName()));
							} else if (l_selectedDeviceFile instanceof SDDFile) {
								SDDFile l_sddFile = (SDDFile) l_selectedDeviceFile;

								if (!l_sddFile.isCompatible()) {
									detailsTextfield.appendText(RESOURCES.getMessage("management.file.might.not.compatible", l_selectedDeviceFile.getFileName()));
								} else { //compatible sdd file
									detailsTextfield.appendText(RESOURCES.getMessage("management.file.compatible", l_selectedDeviceFile.getFileName()));
								}
							} else {
								// Any other file type is reported as compatible.
								detailsTextfield.appendText(RESOURCES.getMessage("management.file.compatible", l_selectedDeviceFile.getFileName()));
							}
					}
				});
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
	}

	/** Creates a binding which is true if at least one of the files is valid for install. */
	private BooleanBinding bindValidFileBinding() {
			// This is re-evaluated only when the list itself changes. A change in a file's own
			// validity does not trigger it.
			return Bindings.createBooleanBinding(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (DeviceFile l_file : m_filesToInstall) {
						if (l_file.isValidForInstall()) {
							return true;
						}
					}

					return false;
				}
			}, m_filesToInstall);
	}

	public ObjectProperty<Node> contentProperty() {
		return m_contentProperty;
	}

	/** overrides activate to register the taskdisplay and set the offline installer as current device manager */
	@Override
	protected void activate(Wizard.Direction dir) {
			super.activate(dir);

			TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
			l_taskDisplayRegistry.register(m_taskDisplay);

			// The offline installer becomes the current manager, so the progress page later runs
			// the install with the files collected here.
			m_managerProperty.set(m_offlineInstaller);
	}

	/** overrides deactivate to unregister the taskdisplay */
	@Override
	protected void deactivate(Wizard.Direction dir) {
				TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
				l_taskDisplayRegistry.unregister(m_taskDisplay);
				super.deactivate(dir);
	}

	/** handles the event of pressing the browse button */
	@FXML
	public void doBrowse(ActionEvent event) {
			FileChooser l_fileChooser = AppContext.getBean("FileChooser", FileChooser.class);

			// The stored folder is used only if it still exists.
			String l_lastImportFolderPath = ETPrefs.getUserSetting("filechooser.select.download.path");
			if (l_lastImportFolderPath != null) {
				File l_lastFolder = new File(l_lastImportFolderPath);
				if (l_lastFolder.exists()) {
					l_fileChooser.setInitialDirectory(l_lastFolder);
				}
			}

			String l_description = RESOURCES.getString("filetype.sopas.device.description");
			l_fileChooser.getExtensionFilters()
			    .add(new javafx.stage.FileChooser.ExtensionFilter(l_description, "*.sdd", "*.jar", "*.ssd")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			List<File> l_selectedFiles = l_fileChooser.showOpenMultipleDialog(files.getScene().getWindow());
			// The chooser returns null when the dialog is cancelled.
			if (l_selectedFiles == null || l_selectedFiles.isEmpty()) {
				return;
			}

			// Only the folder of the first selected file is remembered.
			setLastImportFolderTo(l_selectedFiles.get(FIRST_FILE));

			IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
			// The files are added to the list asynchronously by the task. Errors are reported
			// through message boxes owned by the files view.
			l_globalTaskManager.enqueue(new SetFilesInListTask(l_selectedFiles, m_filesToInstall, new FXMessageBoxHandler(files)));
	}

	/** Remembers the folder from the last selected file */
	private void setLastImportFolderTo(File file) {
			File l_parentFile = file.getParentFile();
			String l_absolutePath = l_parentFile.getAbsolutePath();
			ETPrefs.setUserSetting("filechooser.select.download.path", l_absolutePath);
	}

	/** action method of an {@link ActionEvent} when the cancel button is pressed */
	@FXML
	public void onCancelTask(ActionEvent event) {
			// Only the flag is set. The loading task must check it to stop.
			m_taskDisplay.cancelledProperty().set(true);
	}
}
