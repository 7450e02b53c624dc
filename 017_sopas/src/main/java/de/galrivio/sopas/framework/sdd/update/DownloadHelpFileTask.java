/*
 * Downloads one help file from the online repository into the shared help folder, and skips the
 * transfer when a local file of the same size is already there. execute checks maintenance mode
 * first, then resolves the source URL and builds the target name from the URL's file name and
 * extension. It makes sure the target file exists, reports one progress step, and copies through a
 * ProgressInputStream, so the byte counts reach the listener via RepositoryTask. If createNewFile
 * reports that no file was created, the task returns without starting or finishing a step.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.update.repository.HelpFile;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadHelpFileTask extends RepositoryTask
{
    final HelpFile m_helpFile;
    private final File m_allUsersHelpFolder;

    public DownloadHelpFileTask(ISDDUpdateRepository onlineRepository, HelpFile helpFile, File allUsersHelpFolder, ISDDUpdateProgressListener progressListener)
    {
        super(onlineRepository, progressListener);
        m_helpFile = helpFile;
        m_allUsersHelpFolder = allUsersHelpFolder;
    }

    @Override
    public void execute() throws IOException, MaintenanceModeIsActiveException
    {
        cancelIfMaintenanceModeIsActive();
        URL l_fromRepository = m_repository.getSource(m_helpFile.getSource());
        String l_sourceFileName = URLParser.getFileNameOf(l_fromRepository);
        String l_sourceFileExtension = URLParser.getFileExtensionOf(l_fromRepository);
        // Name and extension are joined exactly as URLParser returns them, so any separator
        // between them has to come from getFileExtensionOf.
        String l_helpFileName = l_sourceFileName + l_sourceFileExtension;
        File l_toFileInAllUsersFolder = new File(m_allUsersHelpFolder, l_helpFileName);
        
        // A file created here has length 0, so the size check below starts a download unless the
        // online size is also 0.
        if (!l_toFileInAllUsersFolder.exists())
        {
            boolean l_fileHasNotBeenCreated = !l_toFileInAllUsersFolder.createNewFile();
            if (l_fileHasNotBeenCreated)
            {
                return;
            }
        }
        startStepWithDescription(l_helpFileName);
            
        long l_installedSize = l_toFileInAllUsersFolder.length();
        Long l_onlineSize = m_helpFile.getSize();
        // The Long is compared by value with the boxed local length; for example, an online size
        // of 2048 against a local 0 triggers a copy, while equal sizes still count as a finished
        // step.
        if (!l_onlineSize.equals(l_installedSize))
        {
            copy(l_fromRepository, l_toFileInAllUsersFolder);
        }
        
        // Reached only when no exception was thrown; on failure the step stays open and
        // Installer's RetryMethodWrapper runs the whole task again.
        stepFinished();
    }

    private void copy(URL source, File destination) throws IOException, FileNotFoundException
    {        
        // This connection is opened only to read the length, which is -1 when unknown and is
        // passed on unchanged; the data itself comes from a second stream opened by openStream.
        URLConnection l_urlConnection = source.openConnection();
        long l_contentLength = l_urlConnection.getContentLengthLong();
        
        try(ProgressInputStream l_fromServer = new ProgressInputStream(source.openStream(), l_contentLength, this))
        {
            // REPLACE_EXISTING is required because the target always exists by now;
            // try-with-resources closes the stream even when the copy fails.
            Files.copy(l_fromServer, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public String getTaskName()
    {
        // Used by RetryMethodWrapper to label failed attempts in its log.
        return "Downloading helpfile: " + m_helpFile.getSource();
    }
}
