/*
 * Downloads one PDF help file from the update repository into the help folder as a repository task
 * with progress reporting. The repository resolves src to a URL, and the local name is that URL's
 * file name with ".pdf" added when it is missing. An empty target file is created first, and it is
 * deleted again if the download fails.
 */
package de.galrivio.sopas.framework.sdd.help.impl;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.ProgressInputStream;
import de.galrivio.sopas.framework.sdd.update.RepositoryTask;
import de.galrivio.sopas.framework.sdd.update.URLParser;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.PdfHelp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class InstallPdfHelpFile extends RepositoryTask {

    private static final String PDF_FILEEXTENSION = ".pdf";
    private final Path m_helpFoler;
    private final PdfHelp m_pdfHelp;

    public InstallPdfHelpFile(PdfHelp pdfHelp, Path helpFoler, ISDDUpdateRepository onlineRepository, ISDDUpdateProgressListener progressListener) {
        super(onlineRepository, progressListener);
        m_pdfHelp = pdfHelp;
        m_helpFoler = helpFoler;
    }

    @Override
    public void execute() throws Exception {
        // The maintenance-mode check runs before any file is created or downloaded.
        cancelIfMaintenanceModeIsActive();
        URL l_fromRepository = m_repository.getSource(m_pdfHelp.getSrc());
        String l_sourceFileName = URLParser.getFileNameOf(l_fromRepository);
        // The ".pdf" check is case-sensitive. "guide" becomes "guide.pdf", while "GUIDE.PDF"
        // becomes "GUIDE.PDF.pdf".
        String l_helpFileName = l_sourceFileName.endsWith(PDF_FILEEXTENSION) ? l_sourceFileName : l_sourceFileName + PDF_FILEEXTENSION;
        Path l_fileInAllUsersHelp = Paths.get(m_helpFoler.toString(), l_helpFileName);
        boolean l_createdHere = false;
        // l_createdHere records whether this call made the file, so a failed download deletes only
        // a file created here and leaves an earlier one on disk.
        if (Files.notExists(l_fileInAllUsersHelp)) {
            Files.createFile(l_fileInAllUsersHelp);
            l_createdHere = true;
        }
        startStepWithDescription(l_helpFileName);
        try {
            copy(l_fromRepository, l_fileInAllUsersHelp);
        } catch (Exception e) {
            if (l_createdHere) {
                Files.deleteIfExists(l_fileInAllUsersHelp);
            }
            // The failure is rethrown so the caller, such as the retry wrapper in HelpDatabase,
            // sees it.
            throw e;
        }
        stepFinished();

    }

    private void copy(URL source, Path destination) throws IOException, FileNotFoundException {
        // The length comes from its own connection, separate from the stream opened on the next
        // line. URLConnection reports -1 when the server gives no length.
        long l_contentLength = source.openConnection().getContentLengthLong();
        try (ProgressInputStream l_fromServer = new ProgressInputStream(source.openStream(), l_contentLength, this);) {
            // REPLACE_EXISTING is required because the target may already exist, for example as
            // the empty file created in execute. Without it, Files.copy would throw
            // FileAlreadyExistsException.
            Files.copy(l_fromServer, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public String getTaskName() {
        return new StringBuilder("Downloading helpfile: ").append(m_pdfHelp.getSrc()).toString();
    }

}
