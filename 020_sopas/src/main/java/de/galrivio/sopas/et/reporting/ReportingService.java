/*
 * Watches for Ctrl+Alt+P in two ways: a global AWT key listener for Swing and AWT windows, and a
 * key-pressed event filter on each JavaFX window. Either path starts a service-document task. The
 * constructor attaches the filter to windows that are already open, then follows the JavaFX window
 * list to add or remove the filter as windows appear and close. The task is queued on the global
 * task manager when that manager is idle; otherwise it runs at once on a daemon thread.
 */
package de.galrivio.sopas.et.reporting;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.FXFileSelectionHandler;
import de.galrivio.sopas.etlogic.reporting.CreateServiceDocumentTask;
import de.galrivio.sopas.etlogic.reporting.ISnapshotService;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The reporting service manages and organizes the work of creating a service document when Ctrl+Alt+P is pressed.
 */
public class ReportingService implements EventHandler<KeyEvent>, AWTEventListener
{
    private static final Logger LOG = Logger.getLogger(ReportingService.class.getName());

    private final IGlobalTaskManager m_taskManager;
    /**
     * Kept in a field because the window list only receives a weak wrapper around it. Without this
     * strong reference the listener could be garbage-collected, and windows opened later would get
     * no filter.
     */
    private final ListChangeListener<Window> m_listChangeListener;

    public ReportingService()
    {
        this((IGlobalTaskManager)AppContext.getBean("GlobalTaskManager"));
    }
    
    public ReportingService(IGlobalTaskManager taskManager)
    {
        m_taskManager = taskManager;
        m_listChangeListener = this::handleStagesChanged;

        // Registered with only the key event mask, so eventDispatched receives nothing but key
        // events.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);

        final ObservableList<Window> stages = Window.getWindows();

        // Windows opened before this service existed get their filter here, because the list
        // listener added below sees only later changes.
        stages.forEach(this::handleStageAdded);

        stages.addListener(new WeakListChangeListener<>(m_listChangeListener));
    }

    private void createServiceReport()
    {
        final Stage primaryStage = (Stage)AppContext.getBean("PrimaryStage");
        final ISnapshotService snapshotService = (ISnapshotService)AppContext.getBean("SnapshotService");
        // The task is built with file and message dialogs owned by the primary stage, plus the
        // snapshot service that supplies the images.
        final CreateServiceDocumentTask task = new CreateServiceDocumentTask(new FXFileSelectionHandler(primaryStage), new FXMessageBoxHandler(primaryStage), snapshotService);

        // When the manager is not idle, the task bypasses the queue and runs directly on a daemon
        // thread with a null argument. A failure there is only logged: the message at SEVERE and
        // the stack trace at FINE.
        if (m_taskManager.isGlobalLocalIdle())
        {
            m_taskManager.enqueue(task);
        }
        else
        {
            GlobalExecutor.submitAsDaemon(() -> {
                try
                {
                    task.execute(null);
                }
                catch (Exception ex)
                {
                    LOG.log(Level.SEVERE, "Failed to create service document: " + ex.getMessage());
                    LOG.log(Level.FINE, "Failed to create service document!", ex);
                }
            });
        }
    }

    private void handleStageAdded(Window stage)
    {
        stage.addEventFilter(KeyEvent.KEY_PRESSED, this);
    }

    private void handleStageRemoved(Window stage)
    {
        stage.removeEventFilter(KeyEvent.KEY_PRESSED, this);
    }

    private void handleStagesChanged(ListChangeListener.Change<? extends Window> change)
    {
        // One change can carry several steps. Each step attaches the filter to the windows it
        // added and detaches it from the windows it removed.
        while (change.next())
        {
            change.getAddedSubList().forEach(stage -> {
                handleStageAdded(stage);
            });
            change.getRemoved().forEach(stage -> {
                handleStageRemoved(stage);
            });
        }
    }

    @Override
    public void eventDispatched(AWTEvent event)
    {
        // The cast holds because the listener was registered for key events only.
        final java.awt.event.KeyEvent keyEvent = (java.awt.event.KeyEvent)event;

        if (keyEvent.getID() == java.awt.event.KeyEvent.KEY_PRESSED)
        {
            if (keyEvent.isControlDown() && keyEvent.isAltDown() && keyEvent.getKeyCode() == java.awt.event.KeyEvent.VK_P)
            {
                createServiceReport();
                // Marks the AWT event consumed once the report has been started.
                keyEvent.consume();
            }
        }
    }

    @Override
    public void handle(KeyEvent event)
    {
        // Runs as an event filter, so it sees the key press before any node in the window does.
        if (event.isControlDown() && event.isAltDown() && event.getCode() == KeyCode.P)
        {
            createServiceReport();
            // Consuming the event in the filter phase stops it from being dispatched on to the
            // focused node.
            event.consume();
        }
    }
}
