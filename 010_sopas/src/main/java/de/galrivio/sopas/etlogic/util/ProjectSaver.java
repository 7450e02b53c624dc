package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.SaveProjectAsTask;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.EnumSet;

import javafx.collections.ObservableList;
import javafx.stage.Stage;

/**
 * Provides methods to store the properties of a {@link Project} and all added devices into the file system.
 */
public class ProjectSaver {

    /**
     * The resource driver of {@code ProjectSaver}.
     */
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(ProjectSaver.class);

    /**
     * Must be set through setProject before save or saveAs, because both dereference it.
     */
    private Project m_project;

    public void setProject(final Project p) {
        m_project = p;
    }

    /**
     * Saves the current parameter set of the {@link Project}.
     *
     * @return true if the project file was saved, false otherwise.
     */
    public boolean save() {
        // A project not yet prepared to save falls through to saveAs, so the user is asked for a
        // location.
        if (m_project.isPreparedToSave()) {
            final File l_projectSaveLocation = m_project.getSaveLocation();

            final Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);

            final String l_dlgTitle = RESOURCES.getString("project.save.error.title");
            final IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(new FXMessageBoxHandler(l_primary), l_dlgTitle);
            final GlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
            // The save runs as an enqueued task. Returning true means it was queued, not that the
            // file was written.
            l_globalTaskManager.enqueue(new SaveProjectAsTask(l_projectSaveLocation, l_messageBoxHandler, m_project.getDevices(),
                    EnumSet.of(SaveProjectAsTask.SaveOption.INCLUDE_PROJECT_SCANJOBS)));
            return true;
        } else {
            return saveAs();
        }
    }

    /**
     * First asks for a new location of the {@link Project} where it should be saved into.
     * Then it saves the current parameter set of the {@link Project}.
     *
     * @return true if the project file was saved, false otherwise
     */
    public boolean saveAs() {
        final Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);

        final FileChooser l_fileChooser = AppContext.getBean("FileChooser", FileChooser.class);
        l_fileChooser.setInitialFileName(m_project.getName());

        // Look for the description of the spc file type.
        l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(
                RESOURCES.getString("filechooser.spc.description"), new String[] { "*.sopas" }));

        // If there is a last import path, use it as the settings folder to show the file chooser.
        // If not, leave it as null and show the default load folder.
        String l_lastImportFolderPath = ETPrefs.getUserSetting("filechooser.save.project.path");

        // Look at the project´s projectRelatedPath value if it already was saved once before.
        if (m_project.getProjectRelatedPath() != null) {
            // A stored project path takes precedence over the last-used folder. A missing
            // directory is created with mkdir, which needs an existing parent. If creation fails,
            // neither path is used and the chooser opens at its default.
            final File projectDir = new File(m_project.getProjectRelatedPath());
            if (!projectDir.exists()) {
                if (projectDir.mkdir()) {
                    l_fileChooser.setInitialDirectory(projectDir);
                }
            } else {
                l_fileChooser.setInitialDirectory(projectDir);
            }
        } else if (l_lastImportFolderPath != null) {
            l_fileChooser.setInitialDirectory(new File(l_lastImportFolderPath));
        }

        // Null means the dialog was cancelled. Nothing is saved and false is returned.
        final File l_newLocation = l_fileChooser.showSaveDialog(l_primary);

        if (l_newLocation != null) {
            // The project name is the file name up to its first dot. For example, "plant.v2.sopas"
            // gives "plant".
            if (!l_newLocation.getName().contains(".")) {
                m_project.setName(l_newLocation.getName());
            } else {
                m_project.setName(l_newLocation.getName().substring(0, l_newLocation.getName().indexOf(".")));
            }

            // Only the parent folder is stored, and the next saveAs falls back to it when the
            // project has no related path.
            setLastSaveProjectAsFolderTo(l_newLocation);

            // The devices are taken from the "Project" bean, not from m_project.
            final ObservableList<IETDevice> l_devices = AppContext.getBean("Project", Project.class).getDevices();
            final String l_dlgTitle = RESOURCES.getString("project.save.error.title");
            final IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(new FXMessageBoxHandler(l_primary), l_dlgTitle);
            final GlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
            l_globalTaskManager.enqueue(new SaveProjectAsTask(l_newLocation, l_messageBoxHandler, l_devices,
                    EnumSet.of(SaveProjectAsTask.SaveOption.INCLUDE_PROJECT_SCANJOBS)));
            return true;
        } else {
            return false;
        }
    }

    private void setLastSaveProjectAsFolderTo(final File file) {
        final File l_parentFile = file.getParentFile();
        // The parent folder's absolute path is what gets persisted, under the same key that saveAs
        // reads.
        final String l_absolutePath = l_parentFile.getAbsolutePath();

        ETPrefs.setUserSetting("filechooser.save.project.path", l_absolutePath);
    }
}
