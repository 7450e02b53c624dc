/*
 * Gives the topology view a toolbar with three buttons: rearrange, undo and redo. The constructor
 * loads the FXML layout into this pane and binds each button's disabled state to the project's
 * device list and to the rearrange command stack. Rearrange builds a RearrangeTask over the
 * project's devices and queues it on the global task manager. Undo and redo call the command stack
 * directly. The command stack and task manager are looked up from AppContext by bean name on each
 * use.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeTask;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * The toolbar for the topology view.
 */
public class TopologyViewToolbar extends AnchorPane {

    @FXML
    private Button rearrange;
    @FXML
    private Button undo;
    @FXML
    private Button redo;

    private final Project m_project;
    /**
     * Built once per toolbar from the repository and device matcher, and handed to every rearrange
     * task this toolbar creates.
     */
    private final ConnectionMatcher m_connectionMatcher;


    /**
     * Creates the toolbar.
     *
     * @param project            the project
     * @param repository         the scan result repository for matching
     * @param deviceMatcher      the matcher for matching
     */
    public TopologyViewToolbar(Project project, ScanResultRepository repository, IDeviceMatcher deviceMatcher) {
        m_project = project;
        m_connectionMatcher = new ConnectionMatcher(repository, deviceMatcher);

        try {
            // Must run before the bindings below, because they read the @FXML buttons that this
            // load injects. An IOException is rethrown unchecked, so construction fails instead of
            // leaving a half-built toolbar.
            FXUtil.loadFXML(this, this);

            // Rearrange stays disabled while the project has no devices, and re-enables as soon as
            // the device list becomes non-empty.
            rearrange.disableProperty().bind(Bindings.isEmpty(m_project.getDevices()));
            // Undo is off at the first command-stack entry, and also whenever rearrange is
            // disabled. disabledProperty is true if rearrange or any of its parents is disabled,
            // so with no devices undo and redo are both off.
            undo.disableProperty().bind(rearrangeCommandStack().isOnFirst().or(rearrange.disabledProperty()));
            redo.disableProperty().bind(rearrangeCommandStack().isOnLast().or(rearrange.disabledProperty()));
        } catch (IOException l_exception) {
            throw new RuntimeException(l_exception);
        }
    }

    /**
     * Method to handle rearrange command.
     *
     * @param event
     */
    @FXML
    public void onRearrange(ActionEvent event) {
        RearrangeTask l_rearrangeTask = new RearrangeTask(m_project.getDevices(),
                                                          m_connectionMatcher,
                                                          rearrangeCommandStack(),
                                                          new RearrangeResultHandler(this),
                                                          AppContext.getBean("PrimaryStage", Stage.class));
        // The task is only queued here and runs under the global task manager. Its outcome goes to
        // the RearrangeResultHandler built around this toolbar.
        globalTaskManager().enqueue(l_rearrangeTask);
    }

    /**
     * Looked up again on every call, so the constructor's bindings use whichever bean was
     * registered when the toolbar was built.
     */
    private IRearrangeCommandStack rearrangeCommandStack() {
        return AppContext.getBean("RearrangeCommandStack", IRearrangeCommandStack.class);
    }

    /**
     * Method to handle undo command.
     *
     * @param event
     */
    @FXML
    public void onUndo(ActionEvent event) {
        rearrangeCommandStack().undo();
    }

    /**
     * Method to handle redo command.
     *
     * @param event
     */
    @FXML
    public void onRedo(ActionEvent event) {
        rearrangeCommandStack().redo();
    }

    private GlobalTaskManager globalTaskManager() {
        return AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
    }
}
