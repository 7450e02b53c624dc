/*
 * Builds the main window's menu bar and toolbar from two FXML files, with this object as their
 * controller, then sets localized item texts and ties each item's disabled state to observables.
 * Those observables cover project selection, clipboard, device states, cloud login, open device
 * windows and firmware-download availability, so items enable and disable themselves as the model
 * changes. Most menu actions turn a click into a task enqueued on the global task manager, or into
 * a modal dialog owned by the parent or primary stage. The target devices come from either the
 * project's selected-device list or the plate view's selection. The five toolbar buttons copy the
 * disabled state of their menu counterparts, so the menu must be set up before the toolbar. The
 * recent-projects submenu is filled from the recent project list during construction and then kept
 * in step by a listener.
 */
package de.galrivio.sopas.et;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUIModel;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.cloud.assethub.CollectSelectAssetDialogHandler;
import de.galrivio.sopas.et.cloud.auth.AuthorizationCodeCallback;
import de.galrivio.sopas.et.cloud.consent.CloudConsentHandler;
import de.galrivio.sopas.et.cloud.system.CollectSystemConfigdataDialogHandler;
import de.galrivio.sopas.et.common.DeviceWindowManager;
import de.galrivio.sopas.et.common.FXFileSelectionHandler;
import de.galrivio.sopas.et.common.OpenMultipleDeviceWindowsTask;
import de.galrivio.sopas.et.common.OpenMultipleDevicesValidator;
import de.galrivio.sopas.et.common.OpenSingleDeviceValidator;
import de.galrivio.sopas.et.datalogger.DataLoggerPanel;
import de.galrivio.sopas.et.datalogger.SettingsDialog;
import de.galrivio.sopas.et.datalogger.diagnosis.DiagnosisWizard;
import de.galrivio.sopas.et.dialog.AboutDialog;
import de.galrivio.sopas.et.dialog.DeviceGroupDialog;
import de.galrivio.sopas.et.dialog.DeviceSettingsDialog;
import de.galrivio.sopas.et.dialog.ProjectPropertiesDialog;
import de.galrivio.sopas.et.dialog.SavePermanentDialog;
import de.galrivio.sopas.et.dialog.options.OptionsDialog;
import de.galrivio.sopas.et.print.CreatePdfTypesSelectionHandler;
import de.galrivio.sopas.et.print.PrintTask;
import de.galrivio.sopas.et.spc.DeviceExport;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.spc.ParametersetSelectionHandler;
import de.galrivio.sopas.et.spc.ProjectPasswordHandler;
import de.galrivio.sopas.et.spc.ProtectedDeviceExportDialog;
import de.galrivio.sopas.et.sul2.ForceChangePasswordDialogHandler;
import de.galrivio.sopas.et.sul2.UserlevelManagementDialog;
import de.galrivio.sopas.et.sul2.VerifyEnableUserlevelPasswordDialogHandler;
import de.galrivio.sopas.et.sul2.VerifyUserlevelAdminstratorPasswordDialogHandler;
import de.galrivio.sopas.et.sul2.pwrecovery.PWRecoveryDialogOpener;
import de.galrivio.sopas.et.view.device.actions.ConnectionSetter;
import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.et.view.plate.DeviceErrorHelper;
import de.galrivio.sopas.et.view.plate.DevicePlate;
import de.galrivio.sopas.et.view.plate.IPlateView;
import de.galrivio.sopas.et.view.plate.PlateViewController;
import de.galrivio.sopas.etlogic.IRecentProjectListener;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.auth.CloudLogoutTask;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.PasswordChangeDialog;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.IVerifyEnableUserlevelPasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.IVerifyUserlevelAdministratorPasswordDialogCallback;
import de.galrivio.sopas.etlogic.cloud.assethub.ICollectSelectAssetDialogCallback;
import de.galrivio.sopas.etlogic.cloud.assethub.SelectAssetDialogModel;
import de.galrivio.sopas.etlogic.cloud.consent.ConsentManagementServiceWrapper;
import de.galrivio.sopas.etlogic.cloud.consent.ICloudConsentCallback;
import de.galrivio.sopas.etlogic.cloud.system.ExportProjectToAssethubTask;
import de.galrivio.sopas.etlogic.cloud.system.ICollectSystemConfigdataDialogCallback;
import de.galrivio.sopas.etlogic.cloud.system.SystemConfigurationDialogModel;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowManager;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.datalogger.DataloggerManager;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadManager;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.reporting.CreateServiceDocumentTask;
import de.galrivio.sopas.etlogic.reporting.ISnapshotService;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.tasks.CheckForUpdatesTask;
import de.galrivio.sopas.etlogic.tasks.CopyDeviceTask;
import de.galrivio.sopas.etlogic.tasks.FileWrapper;
import de.galrivio.sopas.etlogic.tasks.IScanTask;
import de.galrivio.sopas.etlogic.tasks.MultiGoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.NewProjectTask;
import de.galrivio.sopas.etlogic.tasks.OpenSprTask;
import de.galrivio.sopas.etlogic.tasks.OpenTerminalTask;
import de.galrivio.sopas.etlogic.tasks.PasteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.exit.ExitETTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.tasks.multideviceview.IMultiDeviceViewOpener;
import de.galrivio.sopas.etlogic.tasks.multideviceview.OpenMultiDeviceViewTask;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectResultHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectTask;
import de.galrivio.sopas.etlogic.tasks.project.CloseProjectTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.etlogic.util.ProjectSaver;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.uiadapter.IDeviceWindowAdapter;
import de.galrivio.sopas.framework.device.view.IDeviceUI;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.services.sopaset.UnitSwitch;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfigCloud2;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.one.toolkit.fx.stage.WindowArranger;
import de.galrivio.sopas.one.toolkit.fx.styling.IStageStyling;
import de.galrivio.sopas.one.toolkit.fx.styling.IStylingManager;
import de.galrivio.sopas.one.toolkit.fx.styling.StageStylings;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FilenameUtils;

public class SopasMenuAndToolBar {
	/**
	 * Source of every localized string used here, both menu texts (looked up as key plus ".text"
	 * in localize) and dialog titles and messages.
	 */
	static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SopasMenuAndToolBar.class);
	static final Logger LOGGER = Logger.getLogger(SopasMenuAndToolBar.class.getName());


	/**
	 * Owner window passed to the message boxes, dialogs and message box handlers that most actions
	 * create; some actions use the primary stage's window from the context instead.
	 */
	private final Stage m_parent;

	private final MenuBar m_menuBar;
	private final ToolBar m_toolBar;

	private final ProjectSaver m_saver;
	private final Project m_project;
	private final IGlobalTaskManager m_taskManager;
	private final FirmwareDownloadManager m_firmwareDownloadManager;
	private final ICloudUserService m_cloudUserService;
	/**
	 * Created in the constructor from the project and cloud user service and handed out by
	 * getMenuAndToolbarBindings; initializeMenu routes most enable and disable rules through it.
	 */
	private final MenuAndToolbarBindings m_menuAndToolbarBindings;
	
	// id based content inserted by FXML loader
	@FXML Menu projectMenu;
	@FXML MenuItem projectNewItem;
	@FXML MenuItem projectOpenItem;
	@FXML MenuItem projectSaveItem;
	@FXML MenuItem projectSaveAsItem;
	@FXML MenuItem projectExportToAssetHubItem;
	@FXML Menu projectRecentProjectsMenu;
	@FXML MenuItem projectExportToPDFItem;
	@FXML MenuItem projectPropertiesItem;
	@FXML MenuItem projectExitItem;
	
	@FXML Menu deviceMenu;
	@FXML MenuItem deviceScanForDevicesItem;
	@FXML MenuItem deviceOpenItem;
	@FXML MenuItem deviceDiagnosisItem;
	@FXML MenuItem deviceCopyItem;
	@FXML MenuItem devicePasteItem;
	@FXML MenuItem selectAllItem;
	@FXML MenuItem selectNoneItem;
	@FXML MenuItem deviceDeleteItem;
	@FXML MenuItem deviceGoOnlineItem;
	@FXML MenuItem deviceGoOfflineItem;
	@FXML MenuItem deviceChangeConnectionItem;
	@FXML MenuItem deviceLoginItem;
	@FXML MenuItem deviceLogoutItem;
	@FXML MenuItem deviceChangePasswordItem;
	@FXML MenuItem devicePwRecoveryItem;
	@FXML MenuItem deviceUserlevelManagementItem;
	@FXML Menu deviceImportMenu;
	@FXML MenuItem deviceImportOverwriteDeviceItem;
	@FXML MenuItem deviceImportAsNewDeviceItem;
	@FXML MenuItem deviceExportItem;
	@FXML MenuItem protectedDeviceExportItem;
	@FXML MenuItem deviceDeviceGroupItem;
	@FXML MenuItem deviceCompareDevicesItem;
	@FXML MenuItem devicePropertiesItem;
	@FXML MenuItem deviceFirmwareDownloadItem;
	
	@FXML Menu parameterMenu;
	@FXML MenuItem parameterDownloadToDeviceItem;
	@FXML MenuItem parameterUploadFromDeviceItem;
	@FXML MenuItem parameterSavePermanentItem;
	@FXML MenuItem uploadGroupParametersItems;
	@FXML MenuItem downloadGroupParametersItems;
	
	@FXML Menu cloudMenu;
	@FXML MenuItem cloudLoginItem;
	@FXML MenuItem cloudLogoutItem;
	
	@FXML Menu viewMenu;
	@FXML CheckMenuItem viewDeviceCatalogCheck;
	@FXML CheckMenuItem viewScanResultCheck;
	@FXML CheckMenuItem viewEmulatorsCheck;
	@FXML MenuItem arrangeDeviceWindows;
	@FXML MenuItem arrangeDeviceWindowsInTiles2Cols;
	@FXML MenuItem arrangeDeviceWindowsInTiles3Cols;
	@FXML MenuItem arrangeDeviceWindowsInTilesLeft;
	@FXML MenuItem arrangeDeviceWindowsInTilesLeft2Rows;
	@FXML MenuItem arrangeDeviceWindowsInTilesRight;
	@FXML MenuItem arrangeDeviceWindowsInTilesRight2Rows;
	@FXML CheckMenuItem viewHighContrast;
	
	@FXML Menu toolsMenu;
	@FXML MenuItem toolsTerminalItem;
	@FXML MenuItem toolsGroupItem;
	@FXML MenuItem toolsMultiDeviceViewItem;
	@FXML Menu toolsLanguageMenu;
	@FXML ToggleGroup languageGroup;
	@FXML RadioMenuItem languageEnglishRadio;
	@FXML RadioMenuItem languageGermanRadio;
	@FXML RadioMenuItem languageFrenchRadio;
	@FXML RadioMenuItem languageItalianRadio;
	@FXML RadioMenuItem languageSpanishRadio;
	@FXML RadioMenuItem languageRussianRadio;
	@FXML RadioMenuItem languageChineseRadio;
	@FXML RadioMenuItem languagePortugueseRadio;
	@FXML RadioMenuItem languageJapaneseRadio;
	@FXML RadioMenuItem languageCzechRadio;
	@FXML MenuItem toolsOptionsItem;
	@FXML MenuItem dataRecorderConfigItem;
	@FXML MenuItem dataRecorderItem;
	
	@FXML Menu helpMenu;
	@FXML MenuItem helpSopasManualItem;
	@FXML MenuItem helpServiceReport;
	@FXML MenuItem helpCheckForUpdatesItem;
	@FXML MenuItem helpAboutItem;

	/**
	 * Injected when toolBar.fxml is loaded; their disable properties are bound to the matching
	 * menu items in initializeToolBar, so these buttons have no enable rules of their own.
	 */
	@FXML Button projectNewButton;
	@FXML Button projectOpenButton;
	@FXML Button projectSaveButton;
	@FXML Button cloudLoginButton;
	@FXML Button cloudLogoutButton;

	
	
	/**
	 * The order of steps matters here. The beans and the bindings helper must exist before
	 * initializeMenu uses them. The menu must be loaded and initialized before the toolbar,
	 * because initializeToolBar binds buttons to menu item properties. The recent-projects menu
	 * field must be injected before the list is copied into it.
	 */
	public SopasMenuAndToolBar(Stage parent) {
		m_parent = parent;
		
		// Collaborators are looked up by bean name once and kept in final fields; the handlers
		// below reuse them instead of querying the context again.
		m_saver = AppContext.getBean("ProjectSaver", ProjectSaver.class);
		m_project = AppContext.getBean("Project", Project.class);
		m_taskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
		m_firmwareDownloadManager = AppContext.getBean("FirmwareDownloadManager", FirmwareDownloadManager.class);
		m_cloudUserService = AppContext.getBean("CloudUserService", ICloudUserService.class);
		
		// Built before any FXML is loaded because initializeMenu, called during loading below,
		// binds items through this helper.
		m_menuAndToolbarBindings = new MenuAndToolbarBindings(m_project, m_cloudUserService);
		
		try {
			// Passing this as the controller makes the loader inject the menu fields by id and
			// wire the onAction handlers below; the loaded root is a Parent, not the menu bar
			// itself.
			Parent l_root = FXUtil.loadFXML(SopasMenuAndToolBar.class.getResource("menuBar.fxml"), this).getRoot();
			// Takes the first child of the FXML root as the menu bar, so the FXML must keep the
			// MenuBar as the first child of its root.
			m_menuBar = (MenuBar) l_root.getChildrenUnmodifiable().get(0);
			initializeMenu();
			// Unlike the menu, whose texts are set afterwards by localize, the toolbar FXML is
			// loaded with its own resource bundle for the default locale, so its texts are
			// resolved by the loader.
			m_toolBar = FXUtil.loadFXML(SopasMenuAndToolBar.class.getResource("toolBar.fxml"), ResourceBundle.getBundle("de.galrivio.sopas.et.toolBar", Locale.getDefault(), getClass().getClassLoader()), this).getRoot();
			initializeToolBar();
		} catch (IOException l_e) {
			// A load failure aborts construction, because both final view fields would otherwise
			// stay unassigned.
			throw new RuntimeException("Failed to load menu bar", l_e);
		}
		
		// Recent projects
		RecentProjectList l_rpl = AppContext.getBean("RecentProjectList", RecentProjectList.class);
		// Each recent entry string becomes the item's text, its id and the file opened on click;
		// itemRemoved later matches on that same text.
		for (String l_project : l_rpl.getItems()) {
			MenuItem l_item = new MenuItem(l_project);
			l_item.setOnAction(new EventHandler<ActionEvent>() {
				
				@Override
				public void handle(ActionEvent arg0) {
                    // The primary stage is fetched from the context at click time and used as
                    // owner of the open-project handlers, instead of this object's parent stage.
                    Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);
                    // Opening a recent project goes straight to an OpenProjectTask, without the
                    // open-device-window check or the unsaved-changes question that
                    // onProjectOpenAction makes first.
                    OpenProjectTask l_openProjectTask = new OpenProjectTask(new File(l_project), new OpenProjectResultHandler(l_stage), new ProjectPasswordHandler(l_stage), l_stage, new ParametersetSelectionHandler(l_stage));
                    AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_openProjectTask);
				}

			});
			l_item.setId(l_project);
			projectRecentProjectsMenu.getItems().add(l_item);
		}

		// register new listener for dynamic updates of the recent projects
		l_rpl.addRecentProjectListener(new IRecentProjectListener() {
			
			@Override
			public void itemRemoved(final String name) {	
				// Removes only the first item whose text equals the removed name, then stops; the
				// break also ends the loop before the list it iterates is changed further.
				for (MenuItem l_recentProjectItem : projectRecentProjectsMenu.getItems()) {
					if (name.equals(l_recentProjectItem.getText())) {
						final MenuItem l_itemToRemove = l_recentProjectItem;
						// The removal is passed to the FX thread and the listener waits for it to
						// finish, so the submenu is only ever changed on that thread even if the
						// list notifies from elsewhere.
						FXUtil.runLaterAndWait(() -> projectRecentProjectsMenu.getItems().remove(l_itemToRemove));
						break;
					}
				}
			}
			
			@Override
			public void itemAdded(final String name) {
				// New entries are appended after the existing ones and get the same click
				// behaviour as the entries created at startup; unlike removal, this addition runs
				// on the calling thread.
				MenuItem l_item = new MenuItem(name);
				l_item.setOnAction(new EventHandler<ActionEvent>() {
					
					@Override
					public void handle(ActionEvent arg0) {
	                    Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);
	                    OpenProjectTask l_openProjectTask = new OpenProjectTask(new File(name), new OpenProjectResultHandler(l_stage), new ProjectPasswordHandler(l_stage), l_stage, new ParametersetSelectionHandler(l_stage));
	                    AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_openProjectTask);
					}
				});
				l_item.setId(name);
				projectRecentProjectsMenu.getItems().add(l_item);
			}
		});
	}
	
	public MenuAndToolbarBindings getMenuAndToolbarBindings() {
		return m_menuAndToolbarBindings;
	}

	public MenuBar getMenuBar() {
		return m_menuBar;
	}
	
	public ToolBar getToolBar() {
		return m_toolBar;
	}
	
	/**
	 * Appends ".text" to the key, so "project.menu" reads "project.menu.text". A null item,
	 * meaning an id that the FXML did not define, is skipped instead of throwing. Menu and
	 * RadioMenuItem are both MenuItem subtypes, so menus, radio items and check items all go
	 * through this one method.
	 */
	private void localize(MenuItem item, String key) {
		if (item != null) {
			item.setText(RESOURCES.getString(key + ".text"));
		}
	}
	
	/**
	 * Needs the injected fields, so it only works after menuBar.fxml is loaded with this
	 * controller. The bindings made here are also the sources that initializeToolBar later
	 * mirrors. Items such as the parameter download and upload items get their enable rules only
	 * through the bindings helper, whose conditions are defined there.
	 */
	private void initializeMenu() {
		localize(projectMenu, "project.menu");
		localize(projectNewItem, "project.new.item");
		localize(projectOpenItem, "project.open.item");
		localize(projectSaveItem, "project.save.item");
		localize(projectSaveAsItem, "project.save.as.item");
		localize(projectExportToAssetHubItem, "project.export.to.assethub.item");
		localize(projectRecentProjectsMenu, "project.recent.projects.menu");
		localize(projectExportToPDFItem, "project.export.to.pdf.item");
		// PDF export stays disabled while the project's device list is empty and enables as soon
		// as one device is added.
		projectExportToPDFItem.disableProperty().bind(m_project.devicesProperty().emptyProperty());
		localize(projectPropertiesItem, "project.properties.item");
		localize(projectExitItem, "project.exit.item");

		localize(deviceMenu, "device.menu");
		localize(deviceScanForDevicesItem, "device.scan.for.devices.item");
		
		localize(deviceOpenItem, "device.open.item");
		// Opening is governed by the helper's multi-selection rule; onDeviceOpenAction itself
		// handles single, focused and multiple selections separately.
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdle(deviceOpenItem);
		
		/*
		 * Device diagnostics: The menu item is enabled only if exactly one device is selected AND this device has diagnostic features.
		 */
		localize(deviceDiagnosisItem, "device.diagnosis.item");
		// The binding recomputes by calling DiagnosisItemHandler every time the selected devices
		// property changes. The item is then disabled exactly when that handler returns false.
		BooleanBinding l_enabled = Bindings.createBooleanBinding(new DiagnosisItemHandler(), m_project.selectedDevicesProperty());
		deviceDiagnosisItem.disableProperty().bind(l_enabled.not());
		
		localize(deviceCopyItem, "device.copy.item");
		localize(devicePasteItem, "device.paste.item");
		m_menuAndToolbarBindings.bindEnabledOneSelectedIdle(deviceCopyItem);
		// Paste is disabled when the clipboard holds nothing or when more than one device is
		// selected. Zero or one selected device is allowed, matching onDevicePasteAction, which
		// pastes next to the first selected device or with no target.
		devicePasteItem.disableProperty().bind(m_project.clipBoardProperty().isNull().or(m_project.selectedDevicesProperty().sizeProperty().greaterThan(1)));
		
		localize(selectAllItem, "device.selectall.item");
		localize(selectNoneItem, "device.selectnone.item");
		
		localize(deviceDeleteItem, "device.delete.item");
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdle(deviceDeleteItem);
		
		localize(deviceGoOnlineItem, "device.go.online.item");
		localize(deviceGoOfflineItem, "device.go.offline.item");
		localize(deviceLoginItem, "device.login.item");
		localize(deviceLogoutItem, "device.logout.item");
		localize(deviceChangePasswordItem, "device.changepassword.item");
		localize(deviceUserlevelManagementItem, "device.userlevelmanagement.item");
		localize(devicePwRecoveryItem, "device.pwrecovery.item");
		// Each login, logout, password and user level item gets a condition named by the helper
		// method it is passed to; these menu handlers then re-check the selection themselves
		// before acting.
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleAvailableFirstSupportsMultipleUserlevels(deviceLoginItem);
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleOnlineAvailable(deviceGoOfflineItem);
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleAvailable(deviceLogoutItem);
		m_menuAndToolbarBindings.bindEnableOneSelectedOnlineChangepasswordsupported(deviceChangePasswordItem);
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleMappedOfflineAvailable(deviceGoOnlineItem);
		m_menuAndToolbarBindings.bindEnableOneSelectedOnlineUserleveladminsupported(deviceUserlevelManagementItem);
		m_menuAndToolbarBindings.bindEnableOneSelectedOnlineRecoverableuserlevelsupported(devicePwRecoveryItem);

		localize(deviceChangeConnectionItem, "device.change.connection.item");
		// The connection change item gets the helper's single-selection rule, and
		// onDeviceChangeConnectionAction also checks that exactly one device is selected.
		m_menuAndToolbarBindings.bindEnabledOneSelectedIdleOfflineAvailable(deviceChangeConnectionItem);
		
		localize(deviceExportItem, "device.export.item");
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleAvailable(deviceExportItem);
		
		localize(deviceImportMenu, "device.import.menu");
		localize(deviceImportAsNewDeviceItem, "import.asnew.devices.item");
		
		localize(deviceImportOverwriteDeviceItem, "import.overwrite.device.item");
		// The overwrite import needs a single selected target device; import as new has no binding
		// and is always available.
		m_menuAndToolbarBindings.bindEnabledOneSelectedIdle(deviceImportOverwriteDeviceItem);

		localize(protectedDeviceExportItem, "protected.device.export.item");
		m_menuAndToolbarBindings.bindEnabledOneSelectedIdleAvailable(protectedDeviceExportItem);
		
		localize(deviceDeviceGroupItem, "device.device.group.item");
		// The device group item follows the project filters' availableDevicesMinimumForGroup
		// binding and is disabled while it is false.
		deviceDeviceGroupItem.disableProperty().bind(m_project.getFilters().availableDevicesMinimumForGroup().not());
		
		localize(deviceCompareDevicesItem, "device.compare.devices.item");
		
		localize(devicePropertiesItem, "device.properties.item");
		m_menuAndToolbarBindings.bindEnabledOneSelectedIdleAvailable(devicePropertiesItem);
		
		localize(deviceFirmwareDownloadItem, "device.firmwaredownload.item");
		// Firmware download is enabled only while the firmware download manager reports that
		// download is possible; onDeviceDownloadFirmwareAction further requires exactly one
		// selected device.
		deviceFirmwareDownloadItem.disableProperty().bind(m_firmwareDownloadManager.getFwdlEnabledProperty().not());

		localize(parameterMenu, "parameter.menu");
		localize(parameterDownloadToDeviceItem, "parameter.download.to.device.item");
		localize(parameterUploadFromDeviceItem, "parameter.upload.from.device.item");
		localize(parameterSavePermanentItem, "parameter.save.permanent.item");

		localize(uploadGroupParametersItems, "parameter.uploadGroupParameters");
		localize(downloadGroupParametersItems, "parameter.downloadGroupParameters");
		// One helper call covers both group parameter items, so they always share the same enabled
		// state.
		m_menuAndToolbarBindings.bindEnabledMultiSelectedIdleOnline(uploadGroupParametersItems, downloadGroupParametersItems);
		
		m_menuAndToolbarBindings.bindEnableUploadDownload(parameterDownloadToDeviceItem, parameterUploadFromDeviceItem);
		m_menuAndToolbarBindings.bindEnableOnline(parameterSavePermanentItem);
		
		localize(cloudMenu, "cloud.menu");
		localize(cloudLoginItem, "cloud.login.item");
		localize(cloudLogoutItem, "cloud.logout.item");
		// Login is disabled while logged in and logout is disabled while logged out, so exactly
		// one of the two cloud items is usable at any time, and the toolbar buttons copy this.
		cloudLoginItem.disableProperty().bind((m_cloudUserService.loggedInProperty()));
		cloudLogoutItem.disableProperty().bind((m_cloudUserService.loggedInProperty()).not());

		localize(viewMenu, "view.menu");
		localize(viewDeviceCatalogCheck, "view.device.catalog.check");
		localize(viewScanResultCheck, "view.scan.result.check");
		localize(viewEmulatorsCheck, "view.emulators.check");
		localize(viewHighContrast, "view.highcontrast.check");
		IStageStyling l_currentStyling = IStylingManager.getInstance().getStyling();
		// The check only reflects the styling that is active at startup; onViewHighContrast
		// switches the styling whenever the check is toggled.
		viewHighContrast.setSelected(l_currentStyling.getName().equals("high-contrast"));
		localize(arrangeDeviceWindows,"view.arrange.device.windows");
		DeviceWindowManager l_deviceWindowManager = AppContext.getBean("DeviceWindowManager", DeviceWindowManager.class);
		// Arranging is disabled while the device window manager reports no open device windows;
		// the tiling handlers collect the current windows again on every click.
		arrangeDeviceWindows.disableProperty().bind(l_deviceWindowManager.noDeviceWindowsOpenProperty());
		localize(arrangeDeviceWindowsInTiles2Cols,"view.arrange.device.windows.tile.screen.two.cols");
		localize(arrangeDeviceWindowsInTiles3Cols,"view.arrange.device.windows.tile.screen.three.cols");
		localize(arrangeDeviceWindowsInTilesLeft,"view.arrange.device.windows.tile.left");
		localize(arrangeDeviceWindowsInTilesLeft2Rows,"view.arrange.device.windows.tile.left.two.rows");
		localize(arrangeDeviceWindowsInTilesRight,"view.arrange.device.windows.tile.right");
		localize(arrangeDeviceWindowsInTilesRight2Rows,"view.arrange.device.windows.tile.right.two.rows");

		localize(toolsMenu, "tools.menu");
		localize(toolsTerminalItem, "tools.terminal.item");
		localize(toolsGroupItem, "tools.group.item");
		
		localize(toolsLanguageMenu, "tools.language.menu");
		localize(languageEnglishRadio, "language.english.radio");
		localize(languageGermanRadio, "language.german.radio");
		localize(languageFrenchRadio, "language.french.radio");
		localize(languageItalianRadio, "language.italian.radio");
		localize(languageSpanishRadio, "language.spanish.radio");
		localize(languageRussianRadio, "language.russian.radio");
		localize(languageChineseRadio, "language.chinese.radio");
		localize(languagePortugueseRadio, "language.portuguese.radio");
		localize(languageJapaneseRadio, "language.japanese.radio");
		
		localize(toolsOptionsItem, "tools.options.item");
		localize(dataRecorderConfigItem, "tools.datarecorder.config.item");
		localize(dataRecorderItem, "tools.datarecorder.item");
		
		localize(helpMenu, "help.menu");
		localize(helpSopasManualItem, "help.sopas.manual.item");
		localize(helpServiceReport, "help.create.service.report.item");
		localize(helpCheckForUpdatesItem, "help.check.for.updates.item");
		localize(helpAboutItem, "help.about.item");
		
		// set graphics for toggle menu item
		languageEnglishRadio.setGraphic(getLocaleImage(SupportedLocales.ENGLISH));
		languageGermanRadio.setGraphic(getLocaleImage(SupportedLocales.GERMAN));
		languageFrenchRadio.setGraphic(getLocaleImage(SupportedLocales.FRENCH));
		languageItalianRadio.setGraphic(getLocaleImage(SupportedLocales.ITALIAN));
		languageSpanishRadio.setGraphic(getLocaleImage(SupportedLocales.SPANISH));
		languageRussianRadio.setGraphic(getLocaleImage(SupportedLocales.RUSSIAN));
		languageChineseRadio.setGraphic(getLocaleImage(SupportedLocales.CHINESE));
		languagePortugueseRadio.setGraphic(getLocaleImage(SupportedLocales.PORTUGESE));
		languageJapaneseRadio.setGraphic(getLocaleImage(SupportedLocales.JAPANESE));
		languageCzechRadio.setGraphic(getLocaleImage(SupportedLocales.CZECH));
		
		// set graphics for toggle parent menu item
		toolsLanguageMenu.setGraphic(getLocaleImage(SupportedLocales.ms_currentLocale.getValue()));
		
		// createEnumBinding receives the SupportedLocales enum and the ten language radio items.
		// The bidirectional binding then keeps this property and the shared current locale in step
		// both ways, so picking a radio changes the locale and a locale change selects its radio.
		EnumProperty<SupportedLocales> l_localesBinding = FXUtil.createEnumBinding(SupportedLocales.class,
				languageEnglishRadio, languageGermanRadio, languageFrenchRadio, languageItalianRadio, languageSpanishRadio,
				languageRussianRadio, languageChineseRadio, languagePortugueseRadio, languageJapaneseRadio, languageCzechRadio);
		
		l_localesBinding.bindBidirectional(SupportedLocales.ms_currentLocale);   // bind language to menu radio control
		
		// accelerators
		helpAboutItem.setAccelerator(KeyCombination.keyCombination("F1"));
		// F1 opens the about dialog and F8 opens device properties through the same handlers as
		// the menu clicks.
		devicePropertiesItem.setAccelerator(KeyCombination.keyCombination("F8"));
	}
	
	/**
	 * A new ImageView is created on every call because a JavaFX node can belong to only one
	 * parent, so each radio item and the language menu need their own instance. ENGLISH, and any
	 * constant without its own case, falls through to the English image.
	 */
	private Node getLocaleImage(SupportedLocales locale) {		
		switch (locale) {
		case GERMAN:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_german_16x16.png").toExternalForm()); 
		case FRENCH:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_french_16x16.png").toExternalForm());
		case ITALIAN:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_italian_16x16.png").toExternalForm());
		case SPANISH:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_spanish_16x16.png").toExternalForm());
		case RUSSIAN:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_russian_16x16.png").toExternalForm());
		case CHINESE:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_chinese_16x16.png").toExternalForm());
		case PORTUGESE:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_portuguese_16x16.png").toExternalForm());
		case JAPANESE:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_japanese_16x16.png").toExternalForm());
		case CZECH:
			return new ImageView(SopasMenuAndToolBar.class.getResource("language_czech_16x16.png").toExternalForm());
			default:
				// ENGLISH => Default
				return new ImageView(SopasMenuAndToolBar.class.getResource("language_english_16x16.png").toExternalForm());
		}
	}
	
	/**
	 * Binds each toolbar button's disabled state to its menu item's disabled state, so the button
	 * follows whatever rule, if any, controls that item. Calling this before initializeMenu would
	 * bind to item properties that have not yet received their own bindings.
	 */
	private void initializeToolBar() {
		 projectNewButton.disableProperty().bind(projectNewItem.disableProperty());
		 projectOpenButton.disableProperty().bind(projectOpenItem.disableProperty());
		 projectSaveButton.disableProperty().bind(projectSaveItem.disableProperty());
		 
		 cloudLoginButton.disableProperty().bind(cloudLoginItem.disableProperty());
		 cloudLogoutButton.disableProperty().bind(cloudLogoutItem.disableProperty());
		}
		
	/**
	 * Starting a new project is refused while any device of the current project has an open device
	 * window. The first such device shows an error and ends the handler; otherwise a
	 * NewProjectTask is enqueued.
	 */
	@FXML
	public void onProjectNewAction(ActionEvent e) {
		for (IETDevice l_device : m_project.getDevices()) {
			if (l_device.isDeviceWindowOpen()) {
				String l_title = RESOURCES.getString("error.devicewindowopen.title");
				String l_message = RESOURCES.getString("error.devicewindowopen.message");
				MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(l_title).title(l_title).message(l_message).build().showModal();
				return;
			}
		}
		
		m_taskManager.enqueue(new NewProjectTask(new FXMessageBoxHandler(m_parent)));
	}
	
	/**
	 * Refuses with an error while any device window is open. Otherwise, for a modified project, it
	 * asks a Yes/No/Cancel question with Cancel as default. Cancel aborts; No enqueues a close
	 * without saving; Yes saves and then enqueues a close. Only after that does openProject show
	 * the file chooser. An unmodified project goes straight to the chooser.
	 */
	@FXML
	public void onProjectOpenAction(ActionEvent e) {
		for (IETDevice l_device : m_project.getDevices()) {
			if (l_device.isDeviceWindowOpen()) {
				String l_title = RESOURCES.getString("error.devicewindowopen.title");
				String l_message = RESOURCES.getString("error.devicewindowopen.message");
				MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(l_title).title(l_title).message(l_message).build().showModal();
				return;
			}
		}
		
		
		if (m_project.isModified()) {
			String l_dialogTitle = RESOURCES.getString("project.open.modified.dialogtitle");
			String l_title = RESOURCES.getString("project.open.modified.title");
			String l_message = RESOURCES.getString("project.open.modified.message");
			DialogOption l_dlgOption = MessageBox.QuestionBuilder.create()
				.owner(m_parent)
				.dialogTitle(l_dialogTitle)
				.title(l_title)
				.message(l_message)
				.defaultOption(DialogOption.CANCEL)
				.build()
				.showModal();
			// A dialog result other than the three handled options falls through to openProject,
			// leaving the current project untouched.
			if (DialogOption.CANCEL.equals(l_dlgOption)) {
				return;
			} else if (DialogOption.NO.equals(l_dlgOption)) {
				closeProject();
			} else if (DialogOption.YES.equals(l_dlgOption)) {
				m_saver.save();
				closeProject();
			}
		}
		
		openProject();
	}
	
	/**
	 * Starts the chooser in the folder saved from the last successful open, but only if that
	 * folder still exists. A cancelled dialog gives null, which neither extension check accepts,
	 * so nothing happens. A ".sopas" file is opened as a project, a ".spr" file through
	 * OpenSprTask, and any other extension is ignored.
	 */
	private void openProject() {
		FileChooser l_fileChooser = AppContext.getBean("FileChooser", FileChooser.class);
		
		l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(RESOURCES.getString("filechooser.projectfiletypes.description"),"*.sopas", "*.spr"));
		String l_lastImportFolderPath = ETPrefs.getUserSetting("filechooser.open.project.path");
		if(l_lastImportFolderPath != null){
			File l_value = new File(l_lastImportFolderPath);
			if(l_value.exists())
				l_fileChooser.setInitialDirectory(l_value);
		}
		File l_newLocation = l_fileChooser.showOpenDialog(m_parent);
		// Extensions are compared without regard to case, so "Line1.SOPAS" opens as a project and
		// "Line1.Spr" goes to the spr branch.
		if (isExtensionType("sopas", l_newLocation)){ 
			setLastOpenProjectFolderTo(l_newLocation);
			
			OpenProjectTask l_openProject = new OpenProjectTask(l_newLocation, new OpenProjectResultHandler(m_parent), new ProjectPasswordHandler(m_parent), m_parent, new ParametersetSelectionHandler(m_parent));
			m_taskManager.enqueue(l_openProject);
		}else if (isExtensionType("spr", l_newLocation)){
			setLastOpenProjectFolderTo(l_newLocation);
			OpenSprTask l_openProject = new OpenSprTask(l_newLocation, newOpenSprResultHandler(), new ProjectPasswordHandler(m_parent), new FXMessageBoxHandler(m_parent));
			m_taskManager.enqueue(l_openProject);
		}
	}
	
	/**
	 * Only enqueues the close task and returns at once; the caller does not wait for the project
	 * to actually close.
	 */
	private void closeProject() {
		DeviceWindowManager l_deviceWindowManager = AppContext.getBean("DeviceWindowManager", DeviceWindowManager.class);
		CloseProjectTask l_openProject = new CloseProjectTask(m_project, l_deviceWindowManager,new FXMessageBoxHandler(m_parent) );
		m_taskManager.enqueue(l_openProject);
	}
	
	/**
	 * Checks whether an extension type of a {@link File} equals a given extension.
	 * 
	 * @param type A {@link String} describing the extension to check
	 * @param newLocation A {@link File} object whose extension type is to be compared
	 * @return  true, if the extension type of the {@link File} object passed as "newLocation"
	 * is equals the extension type passed as "type", false otherwise
	 */
	private boolean isExtensionType(final String type, final File newLocation){
		boolean isType = false;
		if(type != null && newLocation != null){
			// FilenameUtils.getExtension returns the text after the last dot of the name.
			// "plant.sopas" gives "sopas" and matches, "plant.sopas.bak" gives "bak" and does not,
			// and a name without a dot gives an empty extension that matches neither type.
			String l_fileType = FilenameUtils.getExtension(newLocation.getName());
			if(type.equalsIgnoreCase(l_fileType)){
				isType = true;
			}
		}
		return isType;
	}
	
	/**
	 * Sets the last opened project folder of a {@link FileChooser} to the 
	 * folder that contains a {@link File} passed as "file"
	 * as the delivered {@link File} should not be null this is not checked.
	 * 
	 * @param file A {@link File} object that contains the folder to which the last 
	 * opened project folder shall be set, must not be null
	 */
	private void setLastOpenProjectFolderTo(final File file){
		// Stores the absolute path of the chosen file's folder under the same user setting key
		// that openProject reads, so the next open dialog starts in that folder.
		File l_parentFile = file.getParentFile();
		String l_absolutePath = l_parentFile.getAbsolutePath();
		ETPrefs.setUserSetting("filechooser.open.project.path",l_absolutePath);
	}
	
	/**
	 * The result map collects errors from opening a spr file, and an empty map means success, so
	 * no dialog is shown. With three entries the message becomes "3 " plus the localized text. The
	 * details list one "key, value" pair per line.
	 */
	private IResultHandler<Map<String, String>> newOpenSprResultHandler() {
		return new IResultHandler<Map<String, String>>() {
			@Override
			public void handleResult(Map<String, String> result) {
				// check if there were errors
				if(!result.isEmpty()){
					// errors, display dialog
					String l_dlgTitle = RESOURCES.getString("project.open.spr.error.dialogtitle");
					String l_title = RESOURCES.getString("project.open.spr.error.title");
					String l_message = result.size() + " " + RESOURCES.getString("project.open.spr.error.message");

					MessageBox.ErrorBuilder l_builder = MessageBox.ErrorBuilder.create()
						.owner(m_parent)
						.dialogTitle(l_dlgTitle)
						.title(l_title)
						.message(l_message);
					
					StringBuilder l_strb = new StringBuilder();
					for (Map.Entry<String, String> l_entry : result.entrySet()) {
						l_strb.append(l_entry.getKey() + ", " + l_entry.getValue() + "\n");
					}
					// Builds and shows the error dialog on the FX thread and waits until the modal
					// dialog has closed before the handler returns.
					FXUtil.runLaterAndWait(() -> l_builder.detailsTxt(l_strb.toString()).build().showModal());
				} 
			}
			
			@Override
			public void handleException(Exception e, boolean isCancelled) {
				// A failed open is logged at SEVERE with its exception, and the same exception is
				// attached as details to the error dialog shown on the FX thread.
				LOGGER.log(Level.SEVERE, "Could not open project.", e);
				
				String l_title = RESOURCES.getString("project.open.error.title");
				String l_message = RESOURCES.getString("project.open.error.message");
				MessageBox.ErrorBuilder l_details = MessageBox.ErrorBuilder.create()
					.owner(m_parent)
					.dialogTitle(l_title)
					.title(l_title)
					.message(l_message)
					.details(e);
				FXUtil.runLaterAndWait(() -> l_details.build().showModal());
			}
		};
	}
	
	@FXML
	public void onProjectSaveAction(ActionEvent event) {
		m_saver.save();
	}
	
	@FXML
	public void onProjectSaveAsAction(ActionEvent event) {
		m_saver.saveAs();
	}
	
	@FXML
	public void onProjectExportToAssetHubAction(ActionEvent event) {
		// When the project has no system configuration, a new empty one is used so the dialog
		// model always has one to edit.
		Optional<SystemConfiguration> l_optSystemConfiguration = m_project.getSystemConfiguration();
		SystemConfiguration l_systemConfiguration = l_optSystemConfiguration.orElse(new SystemConfiguration());
		SystemConfigurationDialogModel l_sysConfigurationModel = new SystemConfigurationDialogModel(l_systemConfiguration, m_project.getDevices());
		
		SelectAssetDialogModel l_selectAssetModel = new SelectAssetDialogModel();
		TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
		GlobalTaskManager l_gtm = (GlobalTaskManager) AppContext.getBean("GlobalTaskManager");
		// The export task receives callbacks for collecting system configuration data, selecting
		// an asset and asking for cloud consent. Each callback is created here with the parent
		// stage as owner and the dialog models built above.
		ICollectSystemConfigdataDialogCallback l_sysdataCollector = new CollectSystemConfigdataDialogHandler(m_parent, m_project.getDevices(), l_sysConfigurationModel, l_taskDisplayRegistry, l_gtm);
		ICollectSelectAssetDialogCallback l_selectAssetCollector = new CollectSelectAssetDialogHandler(m_parent, l_selectAssetModel);
		ICloudConsentCallback l_consentCallback = new CloudConsentHandler(m_parent);
		
		ExportProjectToAssethubTask l_exportTask = new ExportProjectToAssethubTask(
				new FXMessageBoxHandler(m_parent),
				new FXFileSelectionHandler(m_parent),
				m_project.getDevices(),
				l_sysdataCollector,
				l_selectAssetCollector,
				m_project,
				AppContext.getBean("AssetHub", IAssetHub.class),
				AppContext.getBean("ConfigCloud2", IConfigCloud2.class),
				AppContext.getBean("ConsentManagementServiceWrapper", ConsentManagementServiceWrapper.class),
				l_consentCallback,
				new CloudLoginTask(new FXMessageBoxHandler(m_parent), new AuthorizationCodeCallback(m_parent), m_cloudUserService));
		
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_exportTask);
	}
	
	@FXML
	public void onProjectExportToPDFAction(ActionEvent e) {
		GlobalTaskManager l_gtm = (GlobalTaskManager) AppContext.getBean("GlobalTaskManager");

		// The print task is created with an empty list of its own and a new PDF type selection
		// handler for each export.
		l_gtm.enqueue(new PrintTask(m_parent, new FileWrapper(), new CreatePdfTypesSelectionHandler(), new ArrayList<>(), new FXMessageBoxHandler(m_parent)));
	}
	
	@FXML
	public void onProjectPropertiesAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		// The properties dialog is owned by the primary stage's window taken from the context, not
		// by this object's parent stage.
		new ProjectPropertiesDialog(l_primary.getScene().getWindow()).showModal();
	}
	
	@FXML
	public void onProjectExitAction(ActionEvent e) {
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(new ExitETTask(m_parent, m_project));
	}
	
	@FXML
	public void onDeviceScanForDevicesAction(ActionEvent e) {
	    // The scan result panel bean is cast to IScanTask and asked to scan directly, without
	    // going through the task manager.
	    IScanTask l_scanTask = (IScanTask) AppContext.getBean("ScanResultPanel");
	    l_scanTask.doScan();
	}

	@FXML
	public void onDeviceOpenAction(ActionEvent e) {
		IETDevice l_device = null;
		
		// The target device is resolved first. Exactly one selected device is used as is. With no
		// selected devices, the focused plate among the plate view's selected plates is used. With
		// several selected devices, none is resolved here and the multi-window path below runs.
		if (m_project.getSelectedDevices().size() == 1) {
			l_device = m_project.getSelectedDevices().get(0);
		} else if (m_project.getSelectedDevices().isEmpty()) {
			PlateViewController l_controller = AppContext.getBean("PlateViewController", PlateViewController.class);
			for (BasePlate l_plate : l_controller.selectionModelProperty().getSelectedItems()) {
				if (l_plate.isFocused()) {
					// Treats the focused selected plate as a DevicePlate to get its device.
					DevicePlate l_dp = (DevicePlate) l_plate;
					l_device = l_dp.getDevice();
					break;
				}
			}
		}
		
		if (l_device != null) { // single selection: open device window
			// A resolved system device is ignored. An available device gets an open-device-window
			// task from its own task factory. An unavailable device shows its open error through
			// DeviceErrorHelper instead.
			if (!l_device.isSystem()) {
				if (l_device.isAvailable()) {
					AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(
							l_device.getTaskFactory().createOpenDeviceWindowTask(
									new OpenSingleDeviceValidator(m_parent, l_device), 
									new FXResultHandler(), false));
				} else {
					Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
					new DeviceErrorHelper(l_device).showErrorOnOpen(l_primary);
				}
			}
			return;
		}
		  
		
		// enqueue tasks open device windows for each selected device
		if (m_project.getSelectedDevices().size() <= 1) { // multi select open
		    return;
		}
		// Several selected devices are opened by one OpenMultipleDeviceWindowsTask that receives
		// the whole selection list, a validator for it and this object.
		OpenMultipleDeviceWindowsTask l_openMultipletask = new OpenMultipleDeviceWindowsTask(
				new FXMessageBoxHandler(m_parent), 
				m_project.getSelectedDevices(), 
				new OpenMultipleDevicesValidator(m_parent, m_project.getSelectedDevices()), 
				new FXResultHandler(), 
				this);
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_openMultipletask);
	}

	public void onDeviceDiagnosisAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		// The diagnosis wizard opens over the primary stage with a size of 640 by 480. The menu
		// item is enabled only when DiagnosisItemHandler finds one selected device with diagnosis
		// profiles.
		new DiagnosisWizard(m_project, l_primary, 640, 480).showModal();
	}

	@FXML
	public void onDeviceCopyAction(ActionEvent e) {
		// Copying needs exactly one selected device; any other count returns without enqueuing
		// anything.
		if (m_project.getSelectedDevices().size() != 1) {
			return;
		}
			
		m_taskManager.enqueue(new CopyDeviceTask(m_project.getSelectedDevices().get(0), new FXMessageBoxHandler(m_parent)));
	}

	@FXML
	public void onDevicePasteAction(ActionEvent e) {
// With a selection, the paste goes next to the first selected device; with none, the paste task is
// created without a target device.
if (m_project.getSelectedDevices().size() > 0) {
	m_taskManager.enqueue(new PasteDeviceTask(m_project.getSelectedDevices().get(0), m_parent));
		} else {
	m_taskManager.enqueue(new PasteDeviceTask(m_parent));
}
	}
	
	@FXML
	public void onSelectAllAction(ActionEvent e) {
		// Selects every plate through the application's plate view, then moves focus back to the
		// plate view controller's view after the menu click.
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		l_plateView.selectionModelProperty().selectAll();
		AppContext.getBean("PlateViewController", PlateViewController.class).getView().requestFocus();
	}
	
	@FXML
	public void onSelectNoneAction(ActionEvent e) {
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		l_plateView.selectionModelProperty().clearSelection();
	}

	@FXML
	public void onDeviceDeleteAction(ActionEvent e) {
		// The delete task receives the project's selected-device list as a whole, along with a
		// message box handler for its questions.
		m_taskManager.enqueue(new DeleteDeviceTask(m_project.getSelectedDevices(), new FXMessageBoxHandler(m_parent)));
	}

	@FXML
	public void onDeviceGoOnlineAction(ActionEvent e) {
		// One SynchCheckHandler is sized with the total selection count and shared by every
		// go-online task. With three selected devices of which two are in COMMUNICATION_SET, the
		// handler is told three and two SYNCHRONIZE tasks are enqueued.
		ISynchCheckCallback l_synchCheckHandler = new SynchCheckHandler(m_project.getSelectedDevices().size());
		for (IETDevice l_device : m_project.getSelectedDevices()) {
			if (l_device.getModelState() == ModelState.COMMUNICATION_SET) {
				AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, new FXMessageBoxHandler(m_parent), l_synchCheckHandler, new ForceChangePasswordDialogHandler(m_parent, l_device), null));
			}
		}	
	}

	@FXML
	public void onDeviceGoOfflineAction(ActionEvent e) {
		List<IETDevice> l_selectedDevices = m_project.getSelectedDevices();
		// A single selected device goes offline through its own task only if it is ONLINE; a
		// single device in any other state does nothing. With several selected devices, only the
		// ONLINE ones go into one MultiGoOfflineTask, whose list may be empty.
		if (l_selectedDevices.size() == 1 && m_project.getSelectedDevices().get(0).getModelState() == ModelState.ONLINE) {
			AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_project.getSelectedDevices().get(0).getTaskFactory().createGoOfflineTask(new FXMessageBoxHandler(m_parent)));
		} else if (l_selectedDevices.size() > 1 ) {
			List<IETDevice> l_devices = new ArrayList<>();
			for (IETDevice d: m_project.getSelectedDevices()) {
				if (d.getModelState() == ModelState.ONLINE) {
					l_devices.add(d);
				}
			}
			m_taskManager.enqueue(new MultiGoOfflineTask(l_devices, new FXMessageBoxHandler(m_parent)));
		}
	}
	
	@FXML 
	public void onDeviceChangeConnectionAction(ActionEvent e) {
		if (m_project.getSelectedDevices().size() == 1) {
			// Editing the connection only happens with exactly one selected device;
			// ConnectionSetter opens the edit over the primary stage.
			new ConnectionSetter(m_project.getSelectedDevices().get(0), AppContext.getBean("PrimaryStage", Stage.class)).triggerEditConnection();
		}
	}
	@FXML
	public void onDeviceLoginAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		// Unlike most device actions, login reads the plate view's selection rather than the
		// project's list. Every selected plate is treated as a DevicePlate, and the first device
		// acts as the representative passed to LoginDialog together with the full list.
		if (l_plateView.selectionModelProperty().getSelectedItems().isEmpty()) {
			return;
		}
		if (l_plateView.selectionModelProperty().getSelectedItems().size() > 0){
			List<IETDevice> l_selectedItems = new ArrayList<IETDevice>();
			for (BasePlate l_plate : l_plateView.selectionModelProperty().getSelectedItems()) {
				l_selectedItems.add(((DevicePlate)l_plate).getDevice());
			}
			IETDevice l_device = l_selectedItems.get(0); // take first one as representative
			Window l_parent = l_primary.getScene().getWindow();
			new LoginDialog(l_parent, l_device, l_selectedItems, new ForceChangePasswordDialogHandler(l_parent, l_device), new PWRecoveryDialogOpener(l_device)).showModal();
			return;
		}
	}

	@FXML
	public void onCloudLoginAction(ActionEvent e) {
		m_taskManager.enqueue(new CloudLoginTask(new FXMessageBoxHandler(m_parent), new AuthorizationCodeCallback(m_parent), m_cloudUserService));
	}
	
	@FXML
	public void onCloudLogoutAction(ActionEvent e) {
		m_taskManager.enqueue(new CloudLogoutTask(new FXMessageBoxHandler(m_parent), m_cloudUserService));
	}

	@FXML
	public void onPasswordChangeAction(ActionEvent e) {
		// The password change dialog opens only when getSingleSelectedDevice finds exactly one
		// selected plate; otherwise nothing happens.
		IETDevice l_device = getSingleSelectedDevice();
		if (l_device != null) {
			Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
			new PasswordChangeDialog(l_primary.getScene().getWindow(), l_device).showModal();
		}
	}

	@FXML
	public void onDevicePwRecoveryAction(ActionEvent e) {
        // Opens password recovery only for a single selected plate; a null device from
        // getSingleSelectedDevice makes the Optional empty, so nothing is opened.
        Optional.ofNullable(getSingleSelectedDevice()).ifPresent(device -> new PWRecoveryDialogOpener(device).open());
	}
	
	
	@FXML
	public void onDeviceUserlevelManagementAction(ActionEvent e) {
		IETDevice l_device = getSingleSelectedDevice();
		if (l_device == null) {
			return;
		}
		
		DAUserLevel l_userlevelAdministrator = l_device.getCoreDevice().getAuthenticator().getUserlevelAdministrator();
		DAUserLevel l_currentUserlevel = l_device.getCoreDevice().getAuthenticator().getCurrentUserLevel();
		// A current user level that compares lower than the device's administrator level gives a
		// negative compareTo. In that case an info box names the required level, converted to text
		// by DAUserLevelConverter, and the dialog is not opened.
		if (l_currentUserlevel.compareTo(l_userlevelAdministrator) < 0) {
			// need more rights...
			String l_userlevelAdminName = new DAUserLevelConverter().toString(l_userlevelAdministrator);
			
			MessageBox.InfoBuilder.create()
				.owner(m_parent)
				.dialogTitle(RESOURCES.getString("UserlevelManagement.dlgTitle"))
				.title(RESOURCES.getString("UserlevelManagement.conditions.notfullfilled.title"))
				.message(RESOURCES.getMessage("UserlevelManagement.no.uladmin.message", l_userlevelAdminName))
				.build().showModal();
			return;
		}
		
		// The management dialog gets the task manager, the task display registry and three
		// password callbacks, all owned by the primary stage; the force-change callback reads the
		// single selected device again.
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
		TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
		IVerifyUserlevelAdministratorPasswordDialogCallback l_adminPwHandler = new VerifyUserlevelAdminstratorPasswordDialogHandler(l_primary);
		IVerifyEnableUserlevelPasswordDialogCallback l_enableUlTarget = new VerifyEnableUserlevelPasswordDialogHandler(l_primary);
		IForceChangePasswordDialogCallback l_ulEnableForceChangePasswordCallback = new ForceChangePasswordDialogHandler(l_primary, getSingleSelectedDevice());
		new UserlevelManagementDialog(l_primary, l_device, l_globalTaskManager, l_taskDisplayRegistry, l_adminPwHandler, l_enableUlTarget, l_ulEnableForceChangePasswordCallback).showModal();
	}

	/**
	 * @return a single selected device if exactly one is selected, null otherwise.
	 */
	private IETDevice getSingleSelectedDevice() {
		// Reads the plate view selection: no selected plate or more than one gives null, and
		// exactly one gives that plate's device, treating the plate as a DevicePlate.
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		if (l_plateView.selectionModelProperty().getSelectedItems().isEmpty()) {
			return null;
		}
		if (l_plateView.selectionModelProperty().getSelectedItems().size() == 1){
			return ((DevicePlate)l_plateView.selectionModelProperty().getSelectedItems().get(0)).getDevice();
		}
		return null;
	}
	
	@FXML
	public void onDeviceLogoutAction(ActionEvent e) {
		for (IETDevice l_device : m_project.getSelectedDevices()) {
			// Only devices that are available and not busy get a logout task from their own task
			// factory; the rest of the selection is skipped without notice.
			if(l_device.isAvailable() && !l_device.isBusy()) {
				// Each task gets its own result handler, which shows a warning with the
				// exception's message if that device's logout fails.
				IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>() {
					@Override
					protected void doHandleException(Exception exception, boolean isCancelled) {
						MessageBox.WarningBuilder.create()
							.title("Logout failed")
							.message(exception.getMessage())
							.build()
							.showModal();
					}
				};
				
				m_taskManager.enqueue(l_device.getTaskFactory().createLogoutTask(l_resultHandler));
			}
		}
	}
	
	@FXML
	public void onDeviceImportOverwriteAction(ActionEvent e) {
		// Overwrite import needs exactly one selected device as its target and passes null to
		// importDevices.
		if (m_project.getSelectedDevices().size() == 1) {
			IETDevice l_device = m_project.getSelectedDevices().get(0);
			new DeviceImport(m_parent, l_device).importDevices(null);
		}
	}
	
	@FXML 
	public void onDeviceImportAsNewAction(ActionEvent e) {
		// Import as new creates DeviceImport without a target device and passes null to
		// importDevices.
		new DeviceImport(m_parent).importDevices(null);
	}
	
	@FXML
	public void onDeviceExportAction(ActionEvent e) {
		// Export receives the whole selected-device list, which the item's binding requires to be
		// non-empty and available.
		DeviceExport l_deviceExport = new DeviceExport(m_parent, m_project.getSelectedDevices());
		l_deviceExport.export();
	}
	
	@FXML
	public void onProtectedDeviceExportAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		// Protected export opens only when exactly one plate is selected and that plate is a
		// DevicePlate; any other kind of plate is ignored.
		if (l_plateView.selectionModelProperty().getSelectedItems().size() == 1 
				&& l_plateView.selectionModelProperty().getSelectedItem() instanceof DevicePlate) {
			DevicePlate l_selectedItem = (DevicePlate)l_plateView.selectionModelProperty().getSelectedItem();
			new ProtectedDeviceExportDialog(l_primary.getScene().getWindow(), l_selectedItem.getDevice()).showModal();
		}
	}
	
	@FXML
	public void onDeviceDeviceGroupAction(ActionEvent e) {
		DeviceGroupDialog l_dlg = new DeviceGroupDialog(m_parent, m_project);
		l_dlg.showModal();
	}
	
	@FXML
	public void onDeviceCompareDevicesAction(ActionEvent e) {
		// The compare window comes from the compare window manager bean and receives the project's
		// selected-device list.
		AppContext.getBean("DeviceCompareWindowManager", IDeviceCompareWindowManager.class).getDeviceCompareWindow().open(m_project.getSelectedDevices());
	}
	
	@FXML
	public void onDevicePropertiesAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		SopasET l_app = AppContext.getBean("Application", SopasET.class);
		IPlateView l_plateView = l_app.getPlateView();
		// Device properties, also reachable by F8, open only when exactly one plate is selected
		// and that plate is a DevicePlate.
		if (l_plateView.selectionModelProperty().getSelectedItems().size() == 1 
				&& l_plateView.selectionModelProperty().getSelectedItem() instanceof DevicePlate) {
			DevicePlate l_selectedItem = (DevicePlate)l_plateView.selectionModelProperty().getSelectedItem();
			new DeviceSettingsDialog(l_primary.getScene().getWindow(), l_selectedItem.getDevice()).showModal();
		}
	}

	@FXML
	public void onDeviceDownloadFirmwareAction(ActionEvent e) {
		FirmwareDownloadManager l_fdm = (FirmwareDownloadManager) AppContext.getBean("FirmwareDownloadManager");
		List<IETDevice> l_selectedDevices = m_project.getSelectedDevices();
		// Firmware download needs exactly one selected device. If its device window is open, the
		// user is asked to close it, with Yes as default and no cancel button. Any answer other
		// than YES aborts. On YES, a close-window task runs, and only when it succeeds is the
		// firmware download task enqueued; a failed close shows an error with details instead.
		if (l_selectedDevices.size() != 1) {
			return;
		}
		IETDevice l_ietDevice = l_selectedDevices.get(0);
		if (l_ietDevice.isDeviceWindowOpen()) {
			
			String l_title = RESOURCES.getString("firmware.downloader.device.window.open.title");
			String l_text = RESOURCES.getString("firmware.downloader.device.window.open.message");
			
			MessageBoxContent l_shouldCloseDeviceWindow = MessageBoxContent.QuestionBuilder.create()
				.defaultOption(MessageOption.YES)
				.hideCancel()
				.dialogTitle(RESOURCES.getString("firmware.downloader.device.window.open.title"))
				.title(l_title)
				.message(l_text)
				.build();
			
			IMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_parent);
			MessageOption l_dlgOption = l_messageBoxHandler.handleAndWait(l_shouldCloseDeviceWindow);
			
			if (l_dlgOption != MessageOption.YES) {
				return;
			}
			
			IResultHandler<Void> l_resHandler = new IResultHandler<Void>() {
				
				@Override
				public void handleResult(Void result) {
					 // The current firmware downloader is read from the manager's property only
					 // after the device window has closed, not when the menu was clicked.
					 m_taskManager.enqueue(new FirmwareDownloadTask(l_fdm.getCurrentFirmwareDownloaderProperty().get(), m_parent));
				}
				
				@Override
				public void handleException(Exception exception, boolean isCancelled) {
					MessageBox.ErrorBuilder.
					create()
						.owner(m_parent)
						.title(RESOURCES.getString("close.devicewindow.error.title"))
						.message(RESOURCES.getString("close.devicewindow.error.message"))
						.details(exception)
						.build()
						.showModal();
				}
			};
			m_taskManager.enqueue(l_ietDevice.getTaskFactory().createCloseDeviceWindowTask(l_resHandler));
		} else {
			// Without an open device window, the firmware download task is enqueued at once with
			// the manager's current downloader.
			m_taskManager.enqueue(new FirmwareDownloadTask(l_fdm.getCurrentFirmwareDownloaderProperty().get(), m_parent));
		}
			
	}
	
	@FXML
	public void onParameterDownloadToDeviceAction(ActionEvent e) {
		List<IETDevice> l_selectedDevices = m_project.getSelectedDevices();
		for (IETDevice l_device : l_selectedDevices) {
			// Only selected devices that are ONLINE and not isSopasAirDevice get a download task;
			// other selected devices are skipped.
			if (l_device.getModelState() == ModelState.ONLINE && !l_device.isSopasAirDevice()) {
				m_taskManager.enqueue(l_device.getTaskFactory().createSafeDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, new FXMessageBoxHandler(m_parent)));
			}
		}
	}
	
	@FXML
	public void onParameterUploadFromDeviceAction(ActionEvent e) {
		List<IETDevice> l_selectedDevices = m_project.getSelectedDevices();
		for (IETDevice l_device : l_selectedDevices) {
			// Uploads follow the same filter as downloads: each selected device that is ONLINE and
			// not isSopasAirDevice gets its own upload task.
			if (l_device.getModelState() == ModelState.ONLINE && !l_device.isSopasAirDevice()) {
				AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, new FXMessageBoxHandler(m_parent)));
			}
		}
	}

	@FXML
	public void onParameterSavePermanentAction(ActionEvent e) {
		
		// Saving permanently is handled entirely by the modal SavePermanentDialog, which receives
		// only the parent stage.
		SavePermanentDialog l_savePermanentDialog = new SavePermanentDialog(m_parent);
		l_savePermanentDialog.showModal();
	}

	@FXML
	public void onDownloadGroupParametersAction(ActionEvent e) {
		// The group actions work on the project's device group instead of the selection, and
		// enqueue one task for each group device that is ONLINE.
		List<IETDevice> l_selectedDevices = m_project.getDeviceGroup();
		for (IETDevice l_device : l_selectedDevices) {
			if (l_device.getModelState() == ModelState.ONLINE) {
				m_taskManager.enqueue(l_device.getTaskFactory().createSafeDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, new FXMessageBoxHandler(m_parent)));
			}
		}
	}
	
	@FXML
	public void onUploadGroupParametersAction(ActionEvent e) {
		// Every ONLINE device of the project's device group gets its own manual upload task;
		// devices in other states are skipped.
		List<IETDevice> l_selectedDevices = m_project.getDeviceGroup();
		for (IETDevice l_device : l_selectedDevices) {
			if (l_device.getModelState() == ModelState.ONLINE) {
				m_taskManager.enqueue(l_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, new FXMessageBoxHandler(m_parent)));
			}
		}
	}
	
	/**
	 * Collects the window object of every device window adapter known to the manager into a new
	 * list on each call, so the tiling handlers always act on the windows open at click time.
	 */
	private List<?> getDeviceWindows() {
		DeviceWindowManager l_deviceWindowManager = AppContext.getBean("DeviceWindowManager", DeviceWindowManager.class);
		List<Object> l_windows = new ArrayList<>();
		for(IDeviceWindowAdapter l_deviceWindowAdapter : l_deviceWindowManager.getDeviceWindows()){
			l_windows.add(l_deviceWindowAdapter.getWindow());
		}
		return l_windows;
	}
	
	@FXML
	public void onArrangeDeviceWindowsInTiles2Cols(ActionEvent e) {
		// WindowArranger receives the parent stage and the current device windows; 2 and 3 are
		// passed as column counts for the two tile-screen items.
		new WindowArranger(m_parent).arrangeWindowsInColumns(2,getDeviceWindows());
	}
	
	@FXML
	public void onArrangeDeviceWindowsInTiles3Cols(ActionEvent e) {
		new WindowArranger(m_parent).arrangeWindowsInColumns(3,getDeviceWindows());
	}
	
	@FXML
	public void onArrangeDeviceWindowsInTilesLeft(ActionEvent e) {
		// The left and right tiling items pass 1 for the single variant and 2 for the two-row
		// variant named by the menu keys.
		new WindowArranger(m_parent).arrangeWindowsLeft(1,getDeviceWindows());
	}

	@FXML
	public void onArrangeDeviceWindowsInTilesLeft2Rows(ActionEvent e) {
		new WindowArranger(m_parent).arrangeWindowsLeft(2,getDeviceWindows());
	}
	
	@FXML
	public void onArrangeDeviceWindowsInTilesRight(ActionEvent e) {
		new WindowArranger(m_parent).arrangeWindowsRight(1,getDeviceWindows());
	}

	@FXML
	public void onArrangeDeviceWindowsInTilesRight2Rows(ActionEvent e) {
		new WindowArranger(m_parent).arrangeWindowsRight(2,getDeviceWindows());
	}
	
	@FXML
	public void onViewHighContrast(ActionEvent e) {
		// The check's new state picks the styling by name, "high-contrast" when checked and
		// "default" when unchecked, and applies it through the styling manager.
		IStylingManager.getInstance().setStyling(StageStylings.getStylingByName(viewHighContrast.isSelected()?"high-contrast":"default"));
	}
	
	@FXML
	public void onToolsTerminalAction(ActionEvent e) {
		// The terminal is opened through a task with a generic FX result handler rather than
		// directly.
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(new OpenTerminalTask(new FXResultHandler()));
	}
	
	@FXML
	public void onToolsMultiDeviceView(ActionEvent e) {
		// The multi-device view task receives the MultiDeviceViewManager bean as its opener.
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(new OpenMultiDeviceViewTask(AppContext.getBean("MultiDeviceViewManager", IMultiDeviceViewOpener.class)));
	}
	
	@FXML
	public void onToolsOptionsAction(ActionEvent e) {		
		// The options dialog receives the unit switches, task manager, certificate manager, task
		// display registry and proxy service, each looked up from the context.
		TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
		UnitSwitch l_unitSwitch = AppContext.getBean("UnitSwitch", UnitSwitch.class);
		UnitSystemSwitch l_unitSystemSwitch = AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class);
		IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
		ICertificateManager l_certificateManager = AppContext.getBean("CertificateManager", ICertificateManager.class);
		IProxyService l_proxyService = AppContext.getBean("ProxyService", IProxyService.class);
		new OptionsDialog(m_parent, l_unitSwitch, l_unitSystemSwitch, l_globalTaskManager, l_certificateManager, l_taskDisplayRegistry, l_proxyService).showModal();
	}
	
	@FXML
	public void onDataRecorderConfigAction(ActionEvent e) {
		Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		IDatalogger l_logger = AppContext.getBean("DataLoggerManager", DataloggerManager.class).getLogger();
		IDataloggerUIModel l_model = AppContext.getBean("DataLoggerUIModel", IDataloggerUIModel.class);
		DataLoggerPanel l_panel = AppContext.getBean("DataLoggerPanel", DataLoggerPanel.class);
		SettingsDialog l_dlg = new SettingsDialog(l_primary.getScene().getWindow(), l_logger.getConfiguration(), l_model);
		l_dlg.showModal();
		// After the settings dialog closes, a non-empty file path becomes the data recorder
		// panel's file; a null or empty path leaves the current file unchanged.
		if(l_dlg.getFilePath() != null && (l_dlg.getFilePath().length() > 0))
			l_panel.setRecorderFile(new File(l_dlg.getFilePath()));
	}
	
	@FXML
	public void onDataRecorderAction(ActionEvent e) {
		Panel l_panel = AppContext.getBean("ProjectPanel", Panel.class);
		// Switches the project panel to its details view at index 1 and expands the details area
		// if it is collapsed.
		l_panel.setDetailsView(l_panel.getDetails().get(1));
		if(!l_panel.isDetailsExpanded())
			l_panel.setDetailsExpanded(true);
	}
	
	@FXML
	public void onHelpSopasManualAction(ActionEvent e) {
		// Desktop::open blocks, and on GTK it never returns on the FX thread, so it runs on its own thread.
		new Thread(() -> {
		try {
			// The manual path is the help folder under the program folder plus "Manual_" and the
			// default locale's language code, so a German locale opens "Manual_de.pdf". An
			// IOException is only logged as a warning.
			Desktop.getDesktop().open(new File(ETFolders.getProgramFolder()+File.separator+"help", "Manual_" + Locale.getDefault().getLanguage() + ".pdf"));
		} catch (IOException e1) {
			LOGGER.log(Level.WARNING, "Failed to open SOPAS manual", e1);
		}
		}).start();
	}
	
	@FXML
	public void onHelpCreateServiceReport(ActionEvent e) {
 		// The service report task receives a file selection handler, a message box handler and the
 		// snapshot service bean.
 		m_taskManager.enqueue(new CreateServiceDocumentTask(new FXFileSelectionHandler(m_parent), new FXMessageBoxHandler(m_parent), (ISnapshotService) AppContext.getBean("SnapshotService")));
	}
	
	@FXML
	public void onHelpCheckForUpdatesAction(ActionEvent e) {
		// Checking for updates runs as a task, with a message box handler owned by the parent
		// stage for its messages.
		m_taskManager.enqueue(new CheckForUpdatesTask(new FXMessageBoxHandler(m_parent)));
	}
	
	@FXML
	public void onHelpAboutAction(ActionEvent e) {
		// The about dialog, also reachable by F1, is shown modally over the parent stage.
		new AboutDialog(m_parent).showModal();
	}
	
	public CheckMenuItem getViewEmulatorsCheck() {
		return viewEmulatorsCheck;
	}
	
	public CheckMenuItem getViewDeviceCatalogCheck() {
		return viewDeviceCatalogCheck;
	}
	
	public CheckMenuItem getViewScanResultCheck() {
		return viewScanResultCheck;
	}
	
	/**
	 * Returns the submenu's own item list rather than a copy, so changes a caller makes to it show
	 * up in the menu directly.
	 */
	public ObservableList<MenuItem> getRecentProjectItems() {
		return projectRecentProjectsMenu.getItems();
	}
	
	/**
	 * Handler for enabling device diagnostics:
	 */
	private class DiagnosisItemHandler implements Callable<Boolean> {
		/**
		 * Supplies the value of the diagnosis item's enabled binding. It returns true only when
		 * exactly one device is selected and that device's UI has VID info with at least one
		 * diagnosis profile. Missing VID info or an empty profile list gives false.
		 */
		@Override
		public Boolean call() throws Exception {
			if (m_project.selectedDevicesProperty().size() != 1) {
				return false;
			}
			IDeviceUI l_deviceUI = m_project.selectedDevicesProperty().get().get(0).getUI();
			if ((l_deviceUI.getVidInfo() != null) && (l_deviceUI.getVidInfo().getDiagnosisProfiles().size() > 0)) {
				return true;
			}
			return false;
		}
	}
}
