/*
 * Downloads one device's SDD from the repository and streams it into the device database. execute
 * checks maintenance mode, takes the file name and extension from the source URL, and reports
 * their joined form as a progress step. It then hands a ProgressInputStream to safeInstall, so
 * download progress flows back through RepositoryTask to the update listener.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

public class InstallSDD extends RepositoryTask
{
    private final Ident m_device;
    private final IDeviceDatabase m_deviceDatabase;

    public InstallSDD(ISDDUpdateRepository repository, Ident device, IDeviceDatabase deviceDatabase, ISDDUpdateProgressListener progressListener)
    {
        super(repository, progressListener);
        m_device = device;
        m_deviceDatabase = deviceDatabase;
    }

    @Override
    public void execute() throws IOException, SQLException, MaintenanceModeIsActiveException
    {
        cancelIfMaintenanceModeIsActive();
        
        URL l_fromRepository = m_repository.getSource(m_device);
        String l_toFile = URLParser.getFileNameOf(l_fromRepository);
        String l_withFileExtension = URLParser.getFileExtensionOf(l_fromRepository);
        // The joined name serves only as the step description; safeInstall receives the name and
        // the extension separately.
        String l_file = l_toFile + l_withFileExtension;
        startStepWithDescription(l_file);
        install(l_fromRepository, l_toFile, l_withFileExtension);
        stepFinished();
    }

    private void install(URL source, String fileName, String fileExtension) throws IOException, SQLException
    {
        // The first connection only supplies the length (-1 when unknown); the data is read from a
        // second stream opened by openStream.
        long l_contentLength = source.openConnection().getContentLengthLong();
        try (
                ProgressInputStream l_progressInputStream = new ProgressInputStream(source.openStream(), l_contentLength, this); 
                )
        {
            // try-with-resources closes the download stream whether safeInstall returns or throws,
            // and stepFinished is not reached when it throws.
            m_deviceDatabase.safeInstall(m_device, l_progressInputStream, fileName, fileExtension);
        }
    }

    @Override
    public String getTaskName()
    {
        return "Installing SDD: " + m_device.toString();
    }
}
