/*
 * Reacts to files dropped onto the device catalog by running two queued background tasks in turn.
 * SetFilesInListTask reads the dropped files into a list of DeviceFile entries. When it finishes,
 * SetFilesInListResultHandler either reports that nothing is installable or enqueues
 * InstallSDDsTask to install the files through an OfflineInstaller. The same list instance is
 * created in handle and passed to both the reading task and its result handler, so the handler
 * sees what the task put into it. After installation, or when no file is valid,
 * raiseInstallationFailedMessage shows the skipped files grouped by their DeviceFile subtype, and
 * errors from either task are shown in an error box and logged.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.view.catalog.management.AlreadyInstalledFile;
import de.galrivio.sopas.et.view.catalog.management.CorruptFile;
import de.galrivio.sopas.et.view.catalog.management.DeviceFile;
import de.galrivio.sopas.et.view.catalog.management.NotCompatibleFile;
import de.galrivio.sopas.et.view.catalog.management.OfflineInstaller;
import de.galrivio.sopas.et.view.catalog.management.SetFilesInListTask;
import de.galrivio.sopas.et.view.catalog.management.UnsupportedFile;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.view.catalog.management.UpdateStrategy;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Handles the {@link DragEvent} with drop functionality. If a file is dropped, it will be added
 * into the local disk manager if it is valid. If it consists a not valid file, it will be shown in
 * a message box.
 * 
 * @see DragEvent#DRAG_DROPPED
 */
public class DeviceCatalogDragDroppedEventHandler implements EventHandler<DragEvent>
{
    /**
     * Handles the result from the task that installs the dropped files.
     */
    private class InstallSDDsTaskResultHandler implements IResultHandler<Void>
    {
        /**
         * Texts come from the OfflineInstaller resource bundle, not from this class's own bundle.
         */
        private final ResourceDriver m_res = ResourceDriver.getResourceDriver(OfflineInstaller.class);
        private final ObservableList<DeviceFile> m_devicesToInstall;

        public InstallSDDsTaskResultHandler(final ObservableList<DeviceFile> devicesToInstall)
        {
            // Takes a copy of the list, so later changes to the caller's list do not change which
            // files are reported after installation.
            m_devicesToInstall = FXCollections.observableArrayList(devicesToInstall);
        }

        @Override
        public void handleResult(Void result)
        {
            // Runs after a successful install as well. raiseInstallationFailedMessage only lists
            // entries typed as already installed, not compatible, unsupported or corrupt, so if
            // none of those are present no dialog appears.
            raiseInstallationFailedMessage(m_devicesToInstall);
        }

        @Override
        public void handleException(Exception exception, boolean isCancelled)
        {
            // A cancel by the user only logs the exception and shows no error dialog.
            if (isCancelled)
            {
                LOG.log(Level.WARNING, "User cancelled task and an exception has been thrown.", exception);
                return;
            }
            String l_title = m_res.getString("installSDD.exception.title");
            String l_message = m_res.getString("installSDD.exception.message");
            // handleAndWait blocks until the error box is closed, and the log entry is written
            // after that.
            m_messageBoxHandler.handleAndWait(
                    MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title).title(l_title).message(l_message).details(exception).build());
            LOG.log(Level.WARNING, "Could not install devices from local disk.", exception);
        }
    }

    /**
     * Handles the result from the task that reads the dropped files and starts the installation of the valid ones.
     */
    private class SetFilesInListResultHandler implements IResultHandler<Void>
    {
        /**
         * Error texts here come from the SetFilesInListTask bundle.
         */
        private final ResourceDriver m_res = ResourceDriver.getResourceDriver(SetFilesInListTask.class);
        private final ObservableList<DeviceFile> m_devicesToInstall;

        public SetFilesInListResultHandler(final ObservableList<DeviceFile> devicesToInstall)
        {
            // Keeps the very list that SetFilesInListTask fills, so by the time handleResult runs
            // it holds the parsed files.
            m_devicesToInstall = devicesToInstall;
        }

        @Override
        public void handleResult(Void result)
        {
            // If no entry passes isValidForInstall, for example when two dropped files are both
            // already installed, no install task is queued and only the reasons are shown.
            if (m_devicesToInstall.filtered(file -> file.isValidForInstall()).isEmpty())
            {
                raiseInstallationFailedMessage(m_devicesToInstall);
                return;
            }

            // The installer receives the whole list, invalid entries included, together with an
            // installer taken from an UpdateStrategy marked as triggered by drag and drop.
            OfflineInstaller l_offlineInstaller = new OfflineInstaller(m_devicesToInstall,
                    new UpdateStrategy(ISDDUpdate.TriggeredBy.DRAGNDROP).getInstaller());
            // The Project is fetched from the application context when the task is queued, and the
            // result handler gets its own copy of the list for the final report.
            m_taskManager.enqueue(new InstallSDDsTask(l_offlineInstaller, (Project) AppContext.getBean("Project"), new InstallSDDsTaskResultHandler(m_devicesToInstall)));
        }

        @Override
        public void handleException(Exception exception, boolean isCancelled)
        {
            // Any failure while reading the dropped files is reported as a parse error, and
            // nothing is installed.
            String l_title = m_res.getString("parseJar.exception.title");
            String l_message = m_res.getString("parseJar.exception.message");
            m_messageBoxHandler.handleAndWait(
                    MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title).title(l_title).message(l_message).details(exception).build());
            LOG.log(Level.WARNING, "Cannot parse file.", exception);
        }

    }

    /**
     * Background task that runs the offline installation and then tells the project that the
     * device database changed.
     */
    private class InstallSDDsTask extends GlobalTask<Void>
    {
        private final OfflineInstaller m_installer;
        private final Project m_project;

        public InstallSDDsTask(OfflineInstaller installer, Project project, IResultHandler<Void> resultHandler)
        {
            // The progress title comes from this class's bundle, and the boolean flag and result
            // handler are passed straight to GlobalTask.
            super(RES.getString("check.sdddownload.title"), false, resultHandler);
            m_installer = installer;
            m_project = project;
        }

        @Override
        protected Void doWork() throws Exception
        {
            // The task itself and the message box handler are handed to the installer, which can
            // use them while it installs.
            m_installer.execute(this, m_messageBoxHandler);
            // Reached only if execute returns normally, so the project hears of a database change
            // only after the installation ran without throwing.
            m_project.databaseUpdated();
            return null;
        }

    }

    private static final Logger LOG = Logger.getLogger(DeviceCatalogDragDroppedEventHandler.class.getName());
    /**
     * Bundle for dialog and task titles, while message bodies use the OfflineInstaller bundle.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCatalogDragDroppedEventHandler.class);
    /**
     * Queue that runs both the file-reading task and the install task.
     */
    private final IGlobalTaskManager m_taskManager;
    /**
     * Shared by the inner handlers and the install task for every dialog they show.
     */
    private final IMessageBoxHandler m_messageBoxHandler;

    public DeviceCatalogDragDroppedEventHandler(final IGlobalTaskManager taskManager, final IMessageBoxHandler messageBoxHandler)
    {
        m_taskManager = taskManager;
        m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    public void handle(DragEvent event)
    {
        // Only drags that carry files and carry no ETDeviceDataFormat.ET_IDENT content are handled
        // here. Any other drop is left untouched and is not consumed.
        if (event.getDragboard().hasFiles() && !event.getDragboard().hasContent(ETDeviceDataFormat.ET_IDENT))
        {
            event.acceptTransferModes(TransferMode.COPY);
            // Starts empty. SetFilesInListTask fills it and SetFilesInListResultHandler reads it,
            // which is why both get this same instance.
            ObservableList<DeviceFile> l_devicesToInstall = FXCollections.observableArrayList();
            m_taskManager.enqueue(new SetFilesInListTask(event.getDragboard().getFiles(), l_devicesToInstall, new SetFilesInListResultHandler(l_devicesToInstall)));
            // Consuming the event keeps it from reaching other handlers once the files have been
            // taken.
            event.consume();
        }
    }

    /**
     * Shows up to two dialogs in a row: first a warning for already installed files, then an error
     * for files that are not compatible, unsupported or corrupt. Because handleAndWait waits, the
     * second dialog appears only after the first one is closed.
     */
    private void raiseInstallationFailedMessage(final ObservableList<DeviceFile> devicesToInstall)
    {
        ResourceDriver l_res = ResourceDriver.getResourceDriver(OfflineInstaller.class);
        // FilteredList is a live view over the given list, here selecting entries by their runtime
        // type.
        FilteredList<DeviceFile> l_alreadyInstalledFiles = devicesToInstall.filtered(file -> file instanceof AlreadyInstalledFile);
        if (!l_alreadyInstalledFiles.isEmpty())
        {
            // With several files the names go into the details text one per line, for example
            // a.jar and b.jar give "a.jar\nb.jar\n". With exactly one file, its name is put into
            // the message itself.
            if (l_alreadyInstalledFiles.size() > 1)
            {
                String l_detailsTxt = "";
                for (DeviceFile l_deviceFile : l_alreadyInstalledFiles)
                {
                    l_detailsTxt = l_detailsTxt + l_deviceFile.getFileName() + "\n";
                }
                m_messageBoxHandler
                        .handleAndWait(MessageBoxContent.WarningBuilder.create().dialogTitle(RES.getString("check.sdddownload.title"))
                                .title(RES.getString("installSDD.exception.title")).message(l_res.getString("management.files.already.installed"))
                                .detailsTxt(l_detailsTxt).build());
            } else
            {
                m_messageBoxHandler.handleAndWait(
                        MessageBoxContent.WarningBuilder.create().dialogTitle(RES.getString("check.sdddownload.title")).title(RES.getString("installSDD.exception.title"))
                                .message(l_res.getMessage("management.file.already.installed", l_alreadyInstalledFiles.get(0).getFileName())).build());
            }
        }

        // The details get one line per rejected file, in the order not compatible, then
        // unsupported, then corrupt.
        String l_detailsTxt = "";
        FilteredList<DeviceFile> l_notCompatibleFiles = devicesToInstall.filtered(file -> file instanceof NotCompatibleFile);
        FilteredList<DeviceFile> l_unsupportedFiles = devicesToInstall.filtered(file -> file instanceof UnsupportedFile);
        FilteredList<DeviceFile> l_corruptFiles = devicesToInstall.filtered(file -> file instanceof CorruptFile);
        for (DeviceFile l_deviceFile : l_notCompatibleFiles)
        {
            l_detailsTxt += l_res.getMessage("management.file.not.compatible", l_deviceFile.getFileName()) + "\n";
        }
        for (DeviceFile l_deviceFile : l_unsupportedFiles)
        {
            l_detailsTxt += l_res.getMessage("management.file.not.supported", l_deviceFile.getFileName()) + "\n";
        }
        for (DeviceFile l_deviceFile : l_corruptFiles)
        {
            l_detailsTxt += l_res.getMessage("management.file.not.supported", l_deviceFile.getFileName()) + "\n";
        }
        // The error box appears only when at least one file was rejected. With only already
        // installed files, or no files at all, this step shows nothing.
        if (!l_notCompatibleFiles.isEmpty() || !l_unsupportedFiles.isEmpty() || !l_corruptFiles.isEmpty())
        {
            MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("check.sdddownload.title"))
                    .title(RES.getString("installSDD.exception.title")).message(l_res.getString("management.files.not.installed")).detailsTxt(l_detailsTxt)
                    .build();
            m_messageBoxHandler.handleAndWait(l_messageBoxContent);
        }
    }
}
