/*
 * Handles a drop onto the plate view according to the data format the dragboard carries. Scan
 * results, selected offline devices and soft sensors are handled by base class methods, and files
 * go to handleDroppedFiles. For project files the user first picks replace or append in a modal
 * dialog, and that mode decides which open task is enqueued on the global task manager taken from
 * the application context.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.spc.ParametersetSelectionHandler;
import de.galrivio.sopas.et.spc.ProjectPasswordHandler;
import de.galrivio.sopas.et.view.dnd.DragDroppedHandler;
import de.galrivio.sopas.etlogic.tasks.OpenSprTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectResultHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectTask;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.stage.Stage;

/**
 * @category view
 */
public class PlateDragDroppedHandler extends DragDroppedHandler
{
    /**
     * Ctor to create the PlateDragDroppedHandler.
     * @param p_owner is the owner node of the handler.
     */
    public PlateDragDroppedHandler(Node p_owner)
    {
        super(p_owner);
    }

    @Override
    public void handle(DragEvent p_event)
    {
        // The formats are tested in a fixed order, so a dragboard holding both device data and
        // files is handled as a device drop, and one holding none of these formats is left
        // unconsumed.
        if (p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS))
            handleDroppedScannedDevices(p_event);
        else if (p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_DEVICES))
            handleDroppedOfflineDevices(p_event);
        else if (p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS))
            handleDroppedSoftSensors(p_event);
        else if (p_event.getDragboard().hasContent(DataFormat.FILES))
            handleDroppedFiles(p_event);
    }

    /**
     * Handles the 'DragEvent' when a file is dropped on the plate.
     *
     * @param p_event
     *        DragEvent which is all specific event for the drag operation.
     */
    private void handleDroppedFiles(DragEvent p_event)
    {
        // The file comes from the dragboard through Util and may be null; that case is ended below
        // by consuming the event without marking the drop complete.
        File l_file = Util.getDragboardSopasFile(p_event);

        Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);
        DragOptionDialog l_dlg = null;

        // Only sopas and spr files need the replace or append choice; for other extensions l_dlg
        // stays null and is read only inside the sopas and spr branches below.
        if (PlateViewController.isExtensionType("sopas", l_file) || PlateViewController.isExtensionType("spr", l_file))
        {
            l_dlg = new DragOptionDialog(l_stage);
            DialogOption l_showModal = l_dlg.showModal();
            // Cancelling returns before setDropCompleted, so the drop is consumed but not reported
            // as completed.
            if (l_showModal.equals(DialogOption.CANCEL))
            {
                p_event.consume();
                return;
            }
        }

        if (l_file == null)
        {
            p_event.consume();
            return;
        }

        if (PlateViewController.isExtensionType("sopas", l_file))
        {
            OpenProjectTask l_openProject = null;
            // APPEND selects the constructor with the true append flag, and REPLACE selects the
            // one without it.
            if (l_dlg.getMode().equals(DragOptionDialog.Mode.APPEND))
            {
                l_openProject = new OpenProjectTask(
                    l_file,
                    (IResultHandler)new OpenProjectResultHandler(getWindowOwner()),
                    new ProjectPasswordHandler(l_stage),
                    l_stage,
                    true, // append
                    new ParametersetSelectionHandler(getWindowOwner()));
            }
            else
            {
                l_openProject = new OpenProjectTask(
                    l_file,
                    (IResultHandler)new OpenProjectResultHandler(getWindowOwner()),
                    new ProjectPasswordHandler(l_stage),
                    l_stage,
                    new ParametersetSelectionHandler(getWindowOwner()));
            }
            // The task is only enqueued, and the method goes straight on to mark the drop complete
            // without waiting for any result here.
            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((GlobalTask)l_openProject);
        }
        else if (PlateViewController.isExtensionType("spr", l_file))
        {
            OpenSprTask l_openSprProject = null;

            // This is the same mode choice as for sopas files, here with a plain FX result handler
            // and a message box handler on the primary stage.
            if (l_dlg.getMode().equals(DragOptionDialog.Mode.APPEND))
            {
                l_openSprProject =
                    new OpenSprTask(
                        l_file,
                        new FXResultHandler(),
                        new ProjectPasswordHandler(l_stage),
                        new FXMessageBoxHandler(l_stage),
                        true //append
                    );
            }
            else
            {
                l_openSprProject = new OpenSprTask(l_file, new FXResultHandler(), new ProjectPasswordHandler(l_stage), new FXMessageBoxHandler(l_stage));
            }
            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue((GlobalTask)l_openSprProject);
        }
        else if (PlateViewController.isExtensionType("sdv", l_file))
        {
            // Device files skip the dialog and are imported directly, with the primary stage as
            // owner.
            DeviceImport l_deviceImport = new DeviceImport(l_stage);
            l_deviceImport.importDevices(l_file);
        }
        // Every non-null file reaches this point, including extensions that match no branch, so
        // such a drop is still reported as completed.
        p_event.setDropCompleted(true);
        p_event.consume();
    }
}
