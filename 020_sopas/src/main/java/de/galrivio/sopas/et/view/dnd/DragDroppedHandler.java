/*
 * Turns a JavaFX drop of scan results, offline devices or soft sensors into work items queued on
 * the application's global task manager. handle picks a branch by the dragboard's data format,
 * unpacks the list stored under that format and passes it to the matching list-based overload,
 * which builds the add tasks. For scan results it also sorts devices into unconnectable,
 * inaccessible and lacking-description groups. After all add tasks are queued, it queues one
 * information task for each non-empty group, and that task shows a message box. Beans are looked
 * up from AppContext on each call, and every dialog is owned by the window of the node given at
 * construction.
 */
package de.galrivio.sopas.et.view.dnd;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultIdentifier;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.AddOfflineDeviceTask;
import de.galrivio.sopas.etlogic.tasks.AddScannedDeviceTask;
import de.galrivio.sopas.etlogic.tasks.AddSoftSensorTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.util.MessageBoxContentUtils;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.DragEvent;
import javafx.stage.Window;

/**
 * Handles all dropped objects (scan results, offline devices and soft sensors).
 */
public class DragDroppedHandler implements EventHandler<DragEvent> {
    /**
     * Node whose scene supplies the owning window; it is read only when a dialog is needed, so the
     * node may be attached to a scene after construction.
     */
    private final Node m_owner;

    /**
     * Constructs {@link DragDroppedHandler}.
     *
     * @param owner the owner of dialog
     */
    public DragDroppedHandler(Node owner) {
        m_owner = owner;
    }

    @Override
    public void handle(DragEvent event) {
        // The formats are tested in this order and only the first one present is handled, so a
        // dragboard holding both scan results and devices only adds the scan results. When none
        // matches, the drop is neither completed nor consumed. Completion is reported as soon as
        // the tasks are queued, not when they finish.
        if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS)) {
            handleDroppedScannedDevices(event);
            event.setDropCompleted(true);
            event.consume();
        } else if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_DEVICES)) {
            handleDroppedOfflineDevices(event);
            event.setDropCompleted(true);
            event.consume();
        } else if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS)) {
            handleDroppedSoftSensors(event);
            event.setDropCompleted(true);
            event.consume();
        }
    }

    
    /**
     * Looked up again on every call instead of cached, so each enqueue goes to the bean AppContext
     * holds at that moment.
     */
    private IGlobalTaskManager globalTaskManager() {
        return AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
    }

    /**
     * The bean is fetched as the concrete SoftSensorManager class and returned through the
     * interface.
     */
    private ISoftSensorManager softsensorManager() {
        return AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
    }
    
    protected void handleDroppedOfflineDevices(DragEvent event) {
        // The content under this format must be a List, otherwise the cast throws
        // ClassCastException; element types are not checked here.
        @SuppressWarnings("unchecked")
		List<Ident> l_deviceIdents = (List<Ident>) event.getDragboard().getContent(ETDeviceDataFormat.ET_SELECTED_DEVICES);
        handleDroppedOfflineDevices(l_deviceIdents);        
    }

    protected void handleDroppedOfflineDevices(List<Ident> deviceIdents) {
        // All idents go into a single task rather than one task per device.
        AddOfflineDeviceTask l_addDeviceTask = new AddOfflineDeviceTask(deviceIdents, getWindowOwner());
        globalTaskManager().enqueue(l_addDeviceTask);
    }

    
    protected void handleDroppedSoftSensors(DragEvent event) {
        @SuppressWarnings("unchecked")
		List<Ident> l_softSensorIdents = (List<Ident>) event.getDragboard().getContent(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS);
        handleDroppedSoftSensors(l_softSensorIdents);        
    }
    
    protected void handleDroppedSoftSensors(List<Ident> softSensorIdents) {
        ISoftSensorManager l_softSensorManager = softsensorManager();
        
        // Each ident is resolved through the soft sensor manager; idents it resolves to null are
        // skipped without notice, and each resolved one gets its own task.
        for (Ident l_ident : softSensorIdents) {
        	SoftSensorIdent l_softIdent = l_softSensorManager.getSoftSensorIdentFor(l_ident);
        	if (l_softIdent != null) {
        		globalTaskManager().enqueue(new AddSoftSensorTask(l_softIdent, new FXMessageBoxHandler(getWindowOwner())));
        	}
		}	
	}
    
    

    protected void handleDroppedScannedDevices(DragEvent event) {
        @SuppressWarnings("unchecked")
        List<ScanResultIdentifier> l_results = (List<ScanResultIdentifier>) event.getDragboard().getContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS);
        handleDroppedScannedDevices(l_results);
    }

    /**
     * Checks for connectability and matching against SDDs and opens corresponding dialogs or launches corresponding tasks depending on the result.
     *
     * @param results List of scan results.
     */
    protected void handleDroppedScannedDevices(List<ScanResultIdentifier> results) {
        ScanResultRepository l_scanResultRepo = AppContext.getBean("ScanResultRepository", ScanResultRepository.class);
        

        List<IScannedDevice> l_unconnectableDevices = new ArrayList<>();
        List<IScannedDevice> l_unaccessibleDevices = new ArrayList<>();
        List<IScannedDevice> l_uninstalledDevices = new ArrayList<>();

        Project l_project = AppContext.getBean("Project", Project.class);
        // The project selection is cleared before any scanned device is queued.
        l_project.clearSelection();
        
        for (ScanResultIdentifier l_id : results) {
            IScannedDevice l_scannedDevice = l_scanResultRepo.getScanResult(l_id);
            // Ids missing from the repository and devices already in the project are skipped
            // entirely, producing neither a task nor a message. An inaccessible or unconnectable
            // device is still queued for adding after being recorded. The inaccessible check comes
            // first, so a device lands in at most one of those two lists.
            if (l_scannedDevice != null && !l_project.contains(l_scannedDevice)) {
            	
            	// check if device is accessible / connectable
            	if (!l_scannedDevice.isAccessible()) {
            		l_unaccessibleDevices.add(l_scannedDevice);
            	} else if (!l_scannedDevice.isConnectable()) {
            		l_unconnectableDevices.add(l_scannedDevice);
            	}
            	
            	// check if device can be matched against SDDs
                List<DeviceMatcher.Match> l_matches = l_scannedDevice.getMatches();
                // A device is treated as lacking an installed device description when it has no
                // matches or its first match is of type SDD_DEVICE_UPLOAD.
                if(l_matches.isEmpty() || 
                        l_matches.get(0).getType().equals(DeviceMatcher.MatchType.SDD_DEVICE_UPLOAD) ||
                        l_matches.get(0).getType().equals(DeviceMatcher.MatchType.SDD_DEVICE_UPLOAD)) {
                    // Only one entry per type and version pair is kept: two scanned devices with
                    // the same type and version yield a single entry in the message.
                    boolean l_exists = false;
                    for (IScannedDevice l_checkDevice : l_uninstalledDevices) {
                        if (l_checkDevice.getVersion().equals(l_scannedDevice.getVersion()) &&
                                l_checkDevice.getType().equals(l_scannedDevice.getType())) {
                            l_exists = true;
                            break;
                        }
                    }
                    // Devices already recorded as inaccessible or unconnectable are left out, so
                    // each device appears in at most one message.
                    if (!l_exists && !l_unconnectableDevices.contains(l_scannedDevice) && !l_unaccessibleDevices.contains(l_scannedDevice)) {
                        l_uninstalledDevices.add(l_scannedDevice);
                    }
                }
                
                // add scanned device
                globalTaskManager().enqueue(new AddScannedDeviceTask(l_scannedDevice, new FXMessageBoxHandler(getWindowOwner())));
            }
        }

        // The messages are queued only after the loop, so they follow every add task for this
        // drop, in the order unconnectable, inaccessible, missing descriptions.
        if (!l_unconnectableDevices.isEmpty()) {
            createMessageDevicesUnreachable(l_unconnectableDevices);
        }

        if (!l_unaccessibleDevices.isEmpty()) {
            createMessageDevicesUnaccessible(l_unaccessibleDevices);
        }

        if(!l_uninstalledDevices.isEmpty()) {
            // The message is built from the devices' idents, not from the scanned devices
            // themselves.
            createMessageSddsUnavailable(l_uninstalledDevices.stream().map((IScannedDevice device) -> device.getDeviceIdent())
                    .collect(Collectors.toList()));
        }
    }

    private void createMessageDevicesUnreachable(List<IScannedDevice> unreachableDevices) {
       MessageBoxContent l_content = MessageBoxContentUtils.createMessageBoxContentDevicesUnreachable(unreachableDevices);
       // A task whose doWork does nothing is used so the message box is shown through the task
       // manager's result handling, queued behind the add tasks; the content is captured once when
       // the task is built.
       GlobalTask<Void> l_informUserTask = new GlobalTask<Void>(l_content.getDialogTitle(), false, new FXResultHandler<Void>() {
    	   @Override
    	   protected void doHandleResult(Void result) {
    		   new FXMessageBoxHandler(getWindowOwner()).handleAndWait(l_content);
    	   }
       }) {
		@Override
		protected Void doWork() throws Exception {
			return null;
		}
		   
	   };
	   globalTaskManager().enqueue(l_informUserTask);
    }

    private void createMessageDevicesUnaccessible(List<IScannedDevice> unaccessibleDevices) {
        MessageBoxContent l_content = MessageBoxContentUtils.createMessageBoxContentDevicesUnaccessible(unaccessibleDevices);
        // Same empty-task pattern as for unconnectable devices, carrying the inaccessible-devices
        // content.
        GlobalTask<Void> l_informUserTask = new GlobalTask<Void>(l_content.getDialogTitle(), false, new FXResultHandler<Void>() {
        	@Override
        	protected void doHandleResult(Void result) {
        		new FXMessageBoxHandler(getWindowOwner()).handleAndWait(l_content);
        	}
        }) {
        	@Override
        	protected Void doWork() throws Exception {
        		return null;
        	}
        	
        };
        globalTaskManager().enqueue(l_informUserTask);
    }

    /**
     * Returns {@link Window} used as owner param on dialog opening if not null.
     */
    protected Window getWindowOwner() {
        // Returns null while the owner node has no scene; the result is passed as given to the
        // message handlers and tasks.
        Scene l_scene = m_owner.getScene();
        if (l_scene != null) {
            return l_scene.getWindow();
        } 
        
        return null;
      
        
    }

    

    private void createMessageSddsUnavailable(List<IDeviceIdent> uninstalledDevices) {
    	MessageBoxContent l_content = MessageBoxContentUtils.createMessageBoxContentSddsUnavailable(uninstalledDevices);
        // Same empty-task pattern again, carrying the message about device descriptions that are
        // not available.
        GlobalTask<Void> l_informUserTask = new GlobalTask<Void>(l_content.getDialogTitle(), false, new FXResultHandler<Void>() {
        	@Override
        	protected void doHandleResult(Void result) {
        		new FXMessageBoxHandler(getWindowOwner()).handleAndWait(l_content);
        	}
        }) {
        	@Override
        	protected Void doWork() throws Exception {
        		return null;
        	}
        	
        };
        globalTaskManager().enqueue(l_informUserTask);
    }

   
}
