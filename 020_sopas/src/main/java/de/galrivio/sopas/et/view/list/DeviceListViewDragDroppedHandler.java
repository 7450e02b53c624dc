/*
 * Handles drops on the device list as a whole. It dispatches on the first dragboard format that
 * matches, in a fixed priority: scan results, selected devices, soft sensors, then files. For a
 * dropped .spc or .spr file, the user first picks a mode in DragOptionDialog, and an open task is
 * then enqueued on the task manager. A dropped .sdv file is imported directly as new devices.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.spc.ParametersetSelectionHandler;
import de.galrivio.sopas.et.spc.ProjectPasswordHandler;
import de.galrivio.sopas.et.view.dnd.DragDroppedHandler;
import de.galrivio.sopas.et.view.plate.DragOptionDialog;
import de.galrivio.sopas.et.view.plate.Util;
import de.galrivio.sopas.etlogic.FileFormatConstants;
import de.galrivio.sopas.etlogic.tasks.OpenSprTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectResultHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectTask;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.io.File;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;

public class DeviceListViewDragDroppedHandler extends DragDroppedHandler
{
    /**
     * Receives the open-project tasks. Tests can supply it through the second constructor.
     */
    private final IGlobalTaskManager m_taskManager;

    public DeviceListViewDragDroppedHandler(Node node)
    {
        // The default constructor looks up the "GlobalTaskManager" bean from AppContext.
        this(node, (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class));
    }

    public DeviceListViewDragDroppedHandler(Node node, IGlobalTaskManager taskManager)
    {
        super(node);

        m_taskManager = Objects.requireNonNull(taskManager, "taskManager must not be null");
    }

    @Override
    public void handle(DragEvent event)
    {
        // A dragboard may carry several formats at once, and the first matching branch wins. The
        // internal device formats therefore take precedence over FILES.
        if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS))
        {
            handleDroppedScannedDevices(event);
        }
        else if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_DEVICES))
        {
            handleDroppedOfflineDevices(event);
        }
        else if (event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS))
        {
            handleDroppedSoftSensors(event);
        }
        else if (event.getDragboard().hasContent(DataFormat.FILES))
        {
            handleDroppedFiles(event);
        }
    }

    private void handleDroppedFiles(DragEvent event)
    {
        File l_file = Util.getDragboardSopasFile(event);
        // When Util yields no file, the event is consumed without setDropCompleted, so the drag
        // source sees the drop as not completed.
        if (l_file == null)
        {
            event.consume();
            return;
        }

        if (FileFormatConstants.isSpcFile(l_file) || FileFormatConstants.isSprFile(l_file))
        {
            DragOptionDialog l_dragOptionDialog = new DragOptionDialog(getWindowOwner());
            // Cancelling the dialog also consumes the event without completing the drop.
            if (DialogOption.CANCEL.equals(l_dragOptionDialog.showModal()))
            {
                event.consume();
                return;
            }

            if (FileFormatConstants.isSpcFile(l_file))
            {
                // APPEND mode passes an extra true flag to the task. Any other mode uses the
                // constructor without it.
                if (DragOptionDialog.Mode.APPEND.equals(l_dragOptionDialog.getMode()))
                {
                    m_taskManager.enqueue(new OpenProjectTask(l_file, new OpenProjectResultHandler(getWindowOwner()), new ProjectPasswordHandler(getWindowOwner()),
                            getWindowOwner(), true, new ParametersetSelectionHandler(getWindowOwner())));
                }
                else
                {
                    m_taskManager.enqueue(new OpenProjectTask(l_file, new OpenProjectResultHandler(getWindowOwner()), new ProjectPasswordHandler(getWindowOwner()),
                            getWindowOwner(), new ParametersetSelectionHandler(getWindowOwner())));
                }
            }
            else
            {
                if (DragOptionDialog.Mode.APPEND.equals(l_dragOptionDialog.getMode()))
                {
                    // .spr files get a generic FXResultHandler and a message box handler instead
                    // of OpenProjectResultHandler. The APPEND mode again adds a trailing true.
                    m_taskManager.enqueue(new OpenSprTask(l_file, new FXResultHandler(), new ProjectPasswordHandler(getWindowOwner()), new FXMessageBoxHandler(getWindowOwner()),
                            true));
                }
                else
                {
                    m_taskManager.enqueue(
                            new OpenSprTask(l_file, new FXResultHandler(), new ProjectPasswordHandler(getWindowOwner()), new FXMessageBoxHandler(getWindowOwner())));
                }
            }
        }
        else if (FileFormatConstants.isSdvFile(l_file))
        {
            // Unlike a drop on a row, this import is given no target device and skips the option
            // dialog.
            new DeviceImport(getWindowOwner()).importDevices(l_file);
        }

        // This line is reached for any non-null file, including types that matched no branch. For
        // .spc and .spr files the drop is reported complete as soon as the task is enqueued.
        event.setDropCompleted(true);
        event.consume();
    }
}
