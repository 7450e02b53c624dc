/*
 * Decides whether an exit or restart may proceed. When the current project has unsaved changes, it
 * shows a modal question owned by the given stage and turns the answer into a yes or no for the
 * task. An unmodified project always passes.
 */
package de.galrivio.sopas.etlogic.tasks.exit;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.util.ProjectSaver;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Stage;

public class ExitValidationHandler extends FXValidationHandler
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExitValidationHandler.class);

    private final ProjectSaver m_saver;

    private final Stage m_stage;

    public ExitValidationHandler(final Stage stage)
    {
        m_stage = stage;
        m_saver = AppContext.getBean("ProjectSaver", ProjectSaver.class);
    }

    protected boolean validate() {
        // The project is fetched from the application context at validation time, not in the
        // constructor.
        Project project = AppContext.getBean("Project", Project.class);
        if (project.isModified())
        {

            final DialogOption result = MessageBox.QuestionBuilder.create()
                    .owner(m_stage)
                    .defaultOption(DialogOption.YES)
                    .dialogTitle(RES.getString("ExitETTask.title"))
                    .title(RES.getString("quitwithoutsave.title"))
                    .message(RES.getString("quitwithoutsave.message"))
                    .build()
                    .showModal();

            // YES saves, and the task proceeds only if the save reports success. CANCEL aborts.
            // Any other answer falls through to true and exits without saving.
            if (result.equals(DialogOption.YES))
            {
                return m_saver.save();
            }
            else if (result.equals(DialogOption.CANCEL))
            {
                return false;
            }
        }
        return true;
    }
}
