/*
 * Supplies placeholder window content: a single workflow step named "Dummy" that shows a "No
 * content available!" label. The bind, unbind and dispose hooks do nothing.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.idefix.ui.api.DFXViewFactory;
import de.galrivio.sopas.idefix.ui.api.DFXWindow;
import de.galrivio.sopas.idefix.ui.api.IDFXWindowContent;
import de.galrivio.sopas.idefix.ui.api.IDFXWorkflowStep;

import javafx.scene.control.Label;

/**
 * Dummy implementation of the window content
 *
 */
public class DefaultDFXWindow extends DFXWindow {

    @Override
    public IDFXWindowContent initWindowContent() throws Exception {
        // A new label and workflow are built on each call.
        final IDFXWorkflowStep l_step = DFXViewFactory.createWorkflowStep("Dummy", "Dummy", new Label("No content available!"));
        return DFXViewFactory.createWorkflow(l_step);
    }

    /**
     * Nothing is ever bound, so unbinding, binding and disposing have no work to do.
     */
    @Override
    public void unbindWindowContent() throws Exception {
        //Do nothing
    }

    @Override
    public void bindWindowContent() throws Exception {
        //Do nothing
    }

    @Override
    public void disposeWindowContent() throws Exception {
        //Do nothing
    }

}
