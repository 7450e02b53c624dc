/*
 * Handles the outcome of generating the request PDF. On success it opens the produced file in a
 * PDF viewer. If opening fails, it logs the error and shows an error box: an I/O error shows the
 * file's absolute path, and any other exception is attached as details. If generation itself
 * failed and was not cancelled, it shows a generic failure box with the exception. Every message
 * box here goes through handleAndWait.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.pdfviewer.api.IPdfViewer;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Result handler of generating the request PDF.
 */
public class PWRecoveryGenerateRequestResultHandler extends PWRecoveryResultHandler<Path> {
    private static final Logger LOG = Logger.getLogger(PWRecoveryGenerateRequestResultHandler.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryGenerateRequestResultHandler.class);
    
    private final IPdfViewer m_pdfViewer;


    /**
     * Looks the viewer up in the application context under the name "PdfViewer"; if that yields
     * null, the other constructor rejects it.
     */
    public PWRecoveryGenerateRequestResultHandler(IMessageBoxHandler messageBoxHandler) {
        this(
                (IPdfViewer) AppContext.getBean("PdfViewer"),
                messageBoxHandler
        );
    }

    /**
     * @param pdfviewer pdf viewer
     * @param messageBoxHandler message box handler
     */
    public PWRecoveryGenerateRequestResultHandler(IPdfViewer pdfviewer, IMessageBoxHandler messageBoxHandler) {
        super(messageBoxHandler);
        
        // Throws NullPointerException right away, so a missing viewer shows up at construction
        // rather than when a PDF is first opened.
        m_pdfViewer = Objects.requireNonNull(pdfviewer, "pdfViewer is null");
    }
    
    @Override
    public void handleResult(Path servicePdf) {        
        try {
            m_pdfViewer.openPdf(servicePdf);
        } catch (IOException e) {
            // The SEVERE entry carries only the message; the full stack trace is logged separately
            // at FINE.
            LOG.log(Level.SEVERE, "Failed to open service pdf: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to open service pdf!", e);
            
            // report exception from file operations
            MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryGenerateRequestTask.title"))
                    .title(RES.getString("PWRecoveryGenerateRequestTask.errors.openpdf.title"))
                    .message(RES.getMessage("PWRecoveryGenerateRequestTask.errors.openpdf.messages.ioerror", 
                            servicePdf.toAbsolutePath().toString()));

            handleAndWait(l_builder.build());
            
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Failed to open service pdf: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to open service pdf!", e);
            
            // report unexpected technical exception
            MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryGenerateRequestTask.title"))
                    .title(RES.getString("PWRecoveryGenerateRequestTask.errors.openpdf.title"))
                    .message(RES.getString("PWRecoveryGenerateRequestTask.errors.openpdf.messages.general"))
                    .details(e);

            handleAndWait(l_builder.build());
        }

    }


    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled generation or a null exception produces no dialog.
        if (!isCancelled && exception != null) {
            final MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryGenerateRequestTask.title"))
                    .title(RES.getString("PWRecoveryGenerateRequestTask.failed.title"))
                    .message(RES.getString("PWRecoveryGenerateRequestTask.failed.message"))
                    .details(exception);

            handleAndWait(l_builder.build());
        }
    }

}
