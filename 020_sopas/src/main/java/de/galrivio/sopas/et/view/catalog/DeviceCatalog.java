/*
 * Shows installed devices from the device database as a JavaFX tree and reloads it whenever the
 * database or the device image repository reports a change. Enter queues the selected devices as
 * an AddOfflineDeviceTask on the global task manager, and Delete opens the management wizard on
 * its uninstall page. Files dropped onto the pane go to a drop handler, and dragging out of the
 * tree exports the description files of the selected devices. While the management wizard is open,
 * the m_wizardIsOpen flag stops reloads from changing the notice visibility.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogManagementWizardContent;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.etlogic.tasks.AddOfflineDeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.DefaultDeviceImageRepository;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.etlogic.view.catalog.model.DeviceFamilyFactory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.model.events.OpenDeviceCatalogEvent;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.IIdentListProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImageRepositoryListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.dialog.WizardContent;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TreeItem;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

/**
 * Implements a tree-catalog for devices.
 */

public class DeviceCatalog extends AnchorPane
		                   implements IDeviceTaskProvider, IDeviceDatabaseListener, IDeviceImageRepositoryListener {

    private static final Logger LOG = Logger.getLogger(DeviceCatalog.class.getName());

    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceCatalog.class);

	@FXML
	private DeviceTree					deviceTree;

	/**
	 * Set to true by openManagementWizard before the wizard is built and back to false after
	 * showModal returns; reloadDeviceTree reads it because database events can trigger reloads
	 * while the wizard is showing.
	 */
	private final AtomicBoolean         m_wizardIsOpen;
	
	public DeviceCatalog() {
		try {
			// Loading the FXML injects deviceTree, so it must come before every statement below
			// that touches the tree.
			FXUtil.loadFXML(this, this);
		} catch (IOException l_ex) {
			throw new RuntimeException(l_ex);
		}

        m_wizardIsOpen = new AtomicBoolean(false);
	
		final IDeviceImageService l_imageService = (IDeviceImageService) AppContext.getBean("DeviceImageService");
		CatalogCellFactory l_cellFactory = new CatalogCellFactory(l_imageService, this);
		deviceTree.getStylesheets().add(DeviceCatalog.class.getResource("DeviceCatalog.css").toExternalForm());
		deviceTree.setTreeItemFactory(new TreeItemFactory());
		deviceTree.initializeDeviceTreeMappingParser(new DeviceFamilyFactory());
		deviceTree.setCellFactory(l_cellFactory);


		
		// The handler reacts on key release, so holding a key down triggers only one add or
		// uninstall.
		deviceTree.getTreeView().setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					addSelectedDevices();
				} else if (event.getCode() == KeyCode.DELETE) {
					uninstallSelectedDevices();
				}
			}
		});
		
		setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// Drags that carry the ET_IDENT marker are refused, so a drag that started in this
				// tree cannot be dropped back onto the catalog.
				if (event.getDragboard().hasFiles() && !event.getDragboard().hasContent(ETDeviceDataFormat.ET_IDENT)) {
					event.acceptTransferModes(TransferMode.COPY);
				}
			}
		});
		setOnDragDropped(new DeviceCatalogDragDroppedEventHandler(globalTaskManager(),new FXMessageBoxHandler(deviceTree)));
		// Dragging out of the tree puts the device description files of the selection on the dragboard
		deviceTree.getTreeView().setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				Dragboard l_dragboard = deviceTree.getTreeView().startDragAndDrop(TransferMode.COPY);
				Set<File> l_files = new HashSet<>();
				ClipboardContent l_clipboardContent = new ClipboardContent();
				// Family and category nodes are expanded into every device below them, so the drag
				// carries the files of all devices those nodes contain.
				final List<Ident> l_collectDevicesToUninstall = collectDevicesToUninstall();
				// ET_IDENT is always put on the clipboard, using an existing value or 0. Its
				// presence marks the drag as coming from the tree, and the drag-over handler
				// checks for it.
				l_clipboardContent.put(ETDeviceDataFormat.ET_IDENT,Optional.ofNullable(l_dragboard.getContent(ETDeviceDataFormat.ET_IDENT)).orElse(new Integer(0)));
				Optional.ofNullable(l_dragboard.getContent(ETDeviceDataFormat.ET_SELECTED_DEVICES)).ifPresent(obj -> l_clipboardContent.put(ETDeviceDataFormat.ET_SELECTED_DEVICES,obj));
				// Files are collected in a set, so a file shared by several idents is added once;
				// if the lookup for one ident fails, the error is printed and that ident is
				// skipped.
				for (Ident l_ident : l_collectDevicesToUninstall) {
					try {
						List<File> l_filesForIdent = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class).getFilesForIdent(l_ident);
						l_files.addAll(l_filesForIdent);
					} catch (SQLException | RuntimeException e) {
						e.printStackTrace();
					}
				}
				l_clipboardContent.putFiles(l_files.stream().collect(Collectors.toList()));
			    l_dragboard.setContent(l_clipboardContent);
				event.consume();
			}
		});
		// Registers for update events and fills the tree, so a new catalog is populated without
		// any further call.
		activateUpdate();
	}


	/**
	 * Call this method after instantiating the view to show a center control which adds all devices to the tree
	 */
	public void activateDefaultControl() {
		deviceTree.activateDefaultControl();
	}

    public void activateBalloonTipps() {
        deviceTree.setNoticeContent(new DeviceCatalogNotice(this), new SimpleBooleanProperty(true));
    }

    @Override
    public void openCatalogWizard(DeviceCatalogWizardStartingMode mode) {
        // Each selected device becomes an equality predicate, which the wizard uses to preselect
        // exactly those devices.
        List<Predicate<Ident>> l_preselectedDevices = new ArrayList<>();
        for (Ident l_ident : collectDevicesToUninstall()) {
            l_preselectedDevices.add(createEqualsMatcher(l_ident));
        }


        // The wizard receives the application's "DeviceCatalog" bean, which need not be this
        // instance.
        WizardContent l_management =
              new DeviceCatalogManagementWizardContent(
                    AppContext.getBean("DeviceCatalog", DeviceCatalog.class), mode,l_preselectedDevices);

        // Uses the window of this pane's scene as the owner, so the pane must already be showing.
        new Wizard(l_management, getScene().getWindow(),
        		ResourceDriver.getResourceDriver(DeviceCatalog.class).getString("manage.installed.devices.dialog.title"), 640, 480)
              .showModal();

    }


    private Predicate<Ident> createEqualsMatcher(Ident ident) {
        return i -> ident.equals(i);
    }

    private List<Ident> collectDevicesToUninstall() {
        List<Ident> l_preselectedDevices = new ArrayList<Ident>();
        for (TreeItem<ICatalogItem> l_item : getDeviceTree().getSelectionModel().getSelectedItems()) {
            collectDevicesToUninstall(l_item, l_preselectedDevices);
        }
        return l_preselectedDevices;
    }

    /**
     * A device node adds its ident. A family or category node recurses into its children, and any
     * other value is ignored. For example, a category holding one family with two devices yields
     * two idents. If both a family and one of its devices are selected, that device's ident
     * appears twice.
     */
    private void collectDevicesToUninstall(TreeItem<ICatalogItem> item, List<Ident> preselectedDevices) {
        if (item.getValue() instanceof ICatalogDevice) {
            preselectedDevices.add(((ICatalogDevice) item.getValue()).getIdent());
        } else if (item.getValue() instanceof ICatalogDeviceFamily || item.getValue() instanceof ICatalogCategory) {
            for (TreeItem<ICatalogItem> l_cItem : item.getChildren()) {
                collectDevicesToUninstall(l_cItem, preselectedDevices);
            }
        }
    }

	@Override
	public void openManagementWizard(DeviceCatalogWizardStartingMode startOnPage) {
        // Setting the flag first stops reloads triggered during the wizard from changing the
        // notice, which is also hidden here.
        m_wizardIsOpen.set(true);
        deviceTree.hideNotice();

        WizardContent l_management =
			  new DeviceCatalogManagementWizardContent(this, startOnPage);

		// Without a scene there is no owner window. An OpenDeviceCatalogEvent is posted with a
		// latch, and the method waits up to 2 seconds for a receiver to count it down. If that
		// times out, it logs and returns without showing the wizard.
		if (getScene() == null) {
			CountDownLatch l_latch = new CountDownLatch(1);
			EventBus.post(new OpenDeviceCatalogEvent(l_latch));
			try {
				boolean l_await = l_latch.await(2, TimeUnit.SECONDS);
				if (!l_await) {
					LOG.severe("Could not open management wizard...DeviceCatalog was not opened");
					return;
				}
			} catch (InterruptedException e) {
				LOG.log(Level.SEVERE, "Open Management Wizard interrupted", e);
				// Restores the interrupt status and then carries on to show the wizard.
				Thread.currentThread().interrupt();
			}
		}

		new Wizard(l_management, getScene().getWindow(), RESOURCES.getString("manage.installed.devices.dialog.title"), 640, 480)
		  			.showModal();
        // Once the wizard returns, the notice visibility is recomputed for the new device set and
        // reload-driven notice updates are allowed again.
        deviceTree.updateNoticeVisibility();
        m_wizardIsOpen.set(false);
	}

	private void reloadDeviceTree() {
		// Always rebuilds the tree from the database bean; only the notice refresh depends on the
		// flag.
		deviceTree.loadDevices(AppContext.getBean("DeviceDatabase", IDeviceDatabase.class));
		if (!m_wizardIsOpen.get()) {
			deviceTree.updateNoticeVisibility();
		}
	}

	public void activateUpdate() {
		// Registers this pane with both sources whose events call reloadDeviceTree;
		// deactivateUpdate removes it from the same two.
		AppContext.getBean("DeviceDatabase", IDeviceDatabase.class).addDatabaseListener(this);
		AppContext.getBean("DeviceImageRepository", DefaultDeviceImageRepository.class).registerListener(this);
		reloadDeviceTree();
	}

	public void deactivateUpdate() {
		AppContext.getBean("DeviceDatabase", IDeviceDatabase.class).removeDatabaseListener(this);
		AppContext.getBean("DeviceImageRepository", DefaultDeviceImageRepository.class).removeListener(this);
	}

	@Override
	public void addDevice(Ident ident) {
		addDevices(Collections.singletonList(ident));
	}

	private void addDevices(final List<Ident> idents) {
		// An empty selection queues no task and never touches the scene.
		if (idents.isEmpty()) {
			return;
		}
		// The task gets the tree's window as its owner, so the tree must be attached to a scene
		// when devices are added.
		Window l_owner = deviceTree.getScene().getWindow();
		AddOfflineDeviceTask l_addDeviceTask = new AddOfflineDeviceTask(idents,l_owner);
		globalTaskManager().enqueue((GlobalTask) l_addDeviceTask);
	}

	private IGlobalTaskManager globalTaskManager() {
		return AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
	}

	@Override
	public void databaseUpdated() {
		reloadDeviceTree();
	}

	@Override
	public void repositoryUpdated() {
		reloadDeviceTree();
	}

	/**
	 * Inserts the first ident at the top, retains the order of the other items.
	 *
	 * @param firstIdent the first ident.
	 */
	@Override
	public void addSelectedDevicesStartWith(final Ident firstIdent) {
		List<Ident> l_selectedDevices = deviceTree.getSelectedDevices();
		// Reorders, in place, the list that getSelectedDevices returned before it is handed to
		// addDevices.
		Collections.sort(l_selectedDevices, new SpecifyFirstItemComparator(firstIdent));
		addDevices(l_selectedDevices);
	}

	@Override
	public void addSelectedDevices() {
		addDevices(deviceTree.getSelectedDevices());
	}

	@Override
	public void uninstallSelectedDevices() {
		// Checks selection with the all flag set to true; if it is empty, no wizard is opened.
		if (getSelectedDevices(true).isEmpty()) {
			return;
		}
		openCatalogWizard(DeviceCatalogWizardStartingMode.START_UNINSTALL);
	}

	public List<Ident> getSelectedDevices(boolean all) {
		return deviceTree.getSelectedDevices(all);
	}

	@Override
	public List<Ident> getSelectedDevices() {
		return deviceTree.getSelectedDevices();
	}

	public void loadDevices(IIdentListProvider fromProvider) {
		deviceTree.loadDevices(fromProvider);
	}

	/**
	 * True only when the selection holds no device or family node. A selection of only categories,
	 * or no selection at all, gives true.
	 */
	public ObservableValue<? extends Boolean> addEnabledBinding() {
		return containsTreeItemWithDeviceValue(deviceTree.getSelectionModel().getSelectedItems()).not();
	}
	
	/**
	 * True while the tree has no root item.
	 */
	public ObservableValue<? extends Boolean> addExpandableBinding() {
		return (Bindings.isNull(deviceTree.getTreeView().rootProperty()));
	}
	
	private static BooleanBinding containsTreeItemWithDeviceValue(final ObservableList<?> collection) {
		return new BooleanBinding() {
			{
				// Binding to the observable list invalidates the value on every selection change,
				// and computeValue rescans the whole list.
				super.bind(collection);
			}

			@Override
			protected boolean computeValue() {
				// Non-TreeItem entries are skipped, and the first device or family value found
				// ends the scan with true.
				for (Object l_item : collection) {

					if (l_item instanceof TreeItem) {
						Object l_treeItemValue = ((TreeItem<?>) l_item).getValue();
						if (l_treeItemValue instanceof ICatalogDevice || l_treeItemValue instanceof ICatalogDeviceFamily) {
							return true;
						}
					}
				}
				return false;
			}
		};
	}

	public DeviceTree getDeviceTree() {
		return deviceTree;
	}
	
	public void onExpandAll() {
		// Only the root's direct children are expanded; deeper levels keep their state.
		for (TreeItem<?> ti : deviceTree.getRoot().getChildren()) {
			ti.setExpanded(true);
		}
	}
	
	public void onCollapseAll() {
		// Collapses only the root's direct children; deeper nodes keep their own expanded flag and
		// reappear that way when a parent is reopened.
		for (TreeItem<?> ti : deviceTree.getRoot().getChildren()) {
			ti.setExpanded(false);
		}
	}

}
