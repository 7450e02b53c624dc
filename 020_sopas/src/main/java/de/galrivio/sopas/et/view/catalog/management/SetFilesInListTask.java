/*
 * A background task that turns a list of chosen files into DeviceFile entries in an observable
 * list. doWork empties the target list, then for each file picks a DeviceFile subtype through a
 * chain of checks and appends it, reporting progress and stopping early when cancelled. Each
 * change to the observable list goes through FXUtil.runLaterAndWait, while classification stays on
 * the worker thread. The default result handler does nothing on success, since the outcome is
 * already in the list, and shows an error box and logs on failure.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.SupportedLocales;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.util.SDDUtilities;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;

public class SetFilesInListTask extends LocalTask<Void>
{
    private static class ResultHandler implements IResultHandler<Void>
    {

        private IMessageBoxHandler m_messageBoxHandler;

        public ResultHandler(final IMessageBoxHandler messageBoxHandler)
        {
            this.m_messageBoxHandler = messageBoxHandler;
        }

        @Override public void handleResult(Void result)
        {
            // do nothing
        }

        /**
         * The cancelled flag is ignored, so a cancelled run that threw is reported the same way as
         * a failure.
         */
        @Override public void handleException(Exception exception, boolean isCancelled)
        {
            String l_title = SetFilesInListTask.RESOURCES.getString("parseJar.exception.title");
            String l_message = SetFilesInListTask.RESOURCES.getString("parseJar.exception.message");

            m_messageBoxHandler.handleAndWait(
                    MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(l_title)
                    .title(l_title)
                    .message(l_message)
                    .details(exception)
                    .build()
            );
            
            LOGGER.log(Level.WARNING, "Cannot parse file.", exception);           
        }
    }

    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SetFilesInListTask.class);
    private static final Logger LOGGER = Logger.getLogger(SetFilesInListTask.class.getName());

    private final ObservableList<DeviceFile> m_filesToInstall;
    private final List<File> m_selectedFiles;


    public SetFilesInListTask(final List<File> selectedFiles, final ObservableList<DeviceFile> filesToInstall, final IMessageBoxHandler msgBoxHandler)
    {
        this(selectedFiles, filesToInstall, new ResultHandler(msgBoxHandler));
    }

    public SetFilesInListTask(final List<File> selectedFiles, final ObservableList<DeviceFile> filesToInstall, final IResultHandler<Void> resultHandler)
    {
        super("Select files", true, resultHandler);
        this.m_selectedFiles = selectedFiles;
        this.m_filesToInstall = filesToInstall;
    }

    @Override protected Void doWork() throws Exception
    {
        // Clearing first makes the list hold only this run's files; an empty selection leaves it
        // empty and reports progress 0 of 0.
        clear();

        for (int l_currentIndex = 0; l_currentIndex < m_selectedFiles.size(); l_currentIndex++)
        {
            // Progress is reported before each file, so three files give 0/3, 1/3 and 2/3, then
            // 3/3 after the loop.
            updateProgress(l_currentIndex, m_selectedFiles.size());
            File l_file = m_selectedFiles.get(l_currentIndex);

            // Cancellation is checked before each file; entries already added stay in the list.
            if (isCancelled())
            {
                LOGGER.log(Level.INFO, "User canceled parsing files for installation.");
                return null;
            }

            add(l_file);
        }

        updateProgress(m_selectedFiles.size(), m_selectedFiles.size());

        return null;
    }

    private void clear()
    {
        FXUtil.runLaterAndWait(m_filesToInstall::clear);
    }

    /**
     * The file is classified before the hand-off, so only the list change itself waits on the FX
     * thread.
     */
    private void add(File file) throws MalformedURLException
    {
        DeviceFile l_deviceFile = deviceFileFor(file);

        FXUtil.runLaterAndWait(() -> m_filesToInstall.add(l_deviceFile));
    }

    /**
     * The order of checks decides the type. An SDD already in the database counts as installed
     * even if incompatible. A supported SDD is checked for ET compatibility, then for its soft
     * sensor path, and otherwise becomes an SDDFile carrying its compatibility result. An SDD that
     * is not supported falls through to the help check and then to UnsupportedFile.
     */
    private DeviceFile deviceFileFor(File file) throws MalformedURLException
    {
        URL l_url = file.toURI().toURL();

        IDeviceDatabase l_deviceDatabase = (IDeviceDatabase) AppContext.getBean("DeviceDatabase");

        // A MalformedURLException from building the URL propagates out of doWork and reaches the
        // result handler.
        if (SDDUtilities.isSDD(l_url))
        {
            if (SDDUtilities.isAlreadyInstalled(l_url, l_deviceDatabase))
            {
                return new AlreadyInstalledFile(l_url);
            }

            if (SDDUtilities.isSupported(file))
            {
                if (!SDDUtilities.checkETCompatibityOf(file))
                {
                    return new NotCompatibleFile(l_url, SDDUtilities.getLowestETVersion(file));
                }

                if (SDDUtilities.isSoftSensorExecutablePathMaliciousOf(file))
                {
                    return new CorruptFile(l_url);
                }

                return new SDDFile(l_url, SDDUtilities.checkCompatibilityOf(file));
            }
        }

        if (SDDUtilities.isHelp(l_url, SupportedLocales.getAll()))
        {
            return new HelpFile(l_url);
        }

        return new UnsupportedFile(l_url);        
    }

}
