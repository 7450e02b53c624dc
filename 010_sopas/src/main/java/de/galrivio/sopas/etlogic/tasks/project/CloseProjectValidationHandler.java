package de.galrivio.sopas.etlogic.tasks.project;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;

/**
 * Prevent asking on empty project.
 *
 */
public class CloseProjectValidationHandler extends FXValidationHandler {

    /**
     * True means the user is asked, and only a modified project triggers that. The project checked
     * is the one from AppContext, not one passed to the task.
     */
    @Override
    protected boolean validate() {
        Project l_project = AppContext.getBean("Project", Project.class);
        if (l_project.isModified()) {
            return true; // need to ask user
        } else {
            return false; // try closing without dialog, for easy handling
        }
    }

}
