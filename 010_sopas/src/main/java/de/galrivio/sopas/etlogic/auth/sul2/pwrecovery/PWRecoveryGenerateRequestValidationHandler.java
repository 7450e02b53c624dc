/*
 * Asks the user for a target PDF file before the request form is generated, and checks that
 * choice. isValid prepares a save dialog that starts in the last used folder, with a suggested
 * name built from the order number, the serial number and today's date. It then loops until a
 * usable file is chosen or the user gives up. The chosen file is kept in a field and read back
 * through getSaveFile, so getSaveFile is only meaningful after isValid has returned true. On
 * success, the file's parent folder is stored as the new last location.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.FileChooserContent;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * Lets the user choose the target PDF file for the request form and validates the selection.
 */
class PWRecoveryGenerateRequestValidationHandler implements IValidationHandler {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryGenerateRequestValidationHandler.class);
    
    private final IMessageBoxHandler m_msgBoxHandler;
    private final IFileSelectionHandler m_fileSelectionHandler;
    private final String m_serialNumber;
    private final String m_orderNumber;
    
    /**
     * Stays null until a file passes the checks in isValid, and is set back to null when an
     * existing file is in use, so the dialog is shown again.
     */
    private File m_saveFile;


    public PWRecoveryGenerateRequestValidationHandler(
            IMessageBoxHandler msgBoxHandler,
            IFileSelectionHandler fileSelectionHandler, 
            String orderNumber, 
            String serialNumber) {
        m_msgBoxHandler = msgBoxHandler;
        m_fileSelectionHandler = fileSelectionHandler;
        m_orderNumber = orderNumber;
        m_serialNumber = serialNumber;
    }

    @Override
    public boolean isValid()
            throws InterruptedException {
        
        FileChooserContent.FileChooserBuilder l_fileChooserBuilder = FileChooserContent.FileChooserBuilder.create();
        l_fileChooserBuilder.title(RES.getString("PWRecoveryGenerateRequestValidationHandler.filechooser.title"));
        l_fileChooserBuilder.addExtensionFilter(RES.getString("PWRecoveryGenerateRequestValidationHandler.filechooser.pdf.description"), "*.pdf");
        // Falls back to the user's documents folder when no last location has been stored.
        String l_lastFileChooserLocation = ETPrefs.getUserSetting("Filechooser/LastLocation", ETFolders.getUserDocumentsFolder().getPath());
        l_fileChooserBuilder.initialDirectory(Paths.get(l_lastFileChooserLocation));

        // Example: order number 1234 and serial number 5678 give the fixed prefix followed by
        // -pn1234-sn5678- and an eight-digit date; a null number is appended as the text null.
        final StringBuilder l_initialFileName = new StringBuilder();
        l_initialFileName.append("SICK-PasswordRecoveryRequest");
        l_initialFileName.append("-pn").append(m_orderNumber);
        l_initialFileName.append("-sn").append(m_serialNumber);

        java.util.Date l_date = new java.util.Date();
        // The Timestamp only carries the current time in milliseconds, so the date ends up as now.
        l_date.setTime(new Timestamp(System.currentTimeMillis()).getTime());
        String l_formattedDate = new SimpleDateFormat("yyyyMMdd").format(l_date);

        l_initialFileName.append("-").append(l_formattedDate);

        l_fileChooserBuilder.initialFileName(l_initialFileName.toString());

        
        // A loop is needed because a file in use resets m_saveFile to null and opens the dialog
        // again; every other outcome either returns or ends the loop.
        while (m_saveFile == null) {
            m_saveFile = m_fileSelectionHandler.handleSaveFile(l_fileChooserBuilder.build());
            // A null from the file selection handler is treated as the user giving up, and
            // validation fails.
            if (m_saveFile == null) {
                return false;

            }

            // The extension is compared ignoring case, so report.PDF passes but report.txt or a
            // name without an extension fails; this ends validation instead of asking again.
            if (!isExtensionType("pdf", m_saveFile)) {
                MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("PWRecoveryGenerateRequestValidationHandler.title"))
                        .title(RES.getString("PWRecoveryGenerateRequestValidationHandler.fileformat.unsupported.title"))
                        .message(RES.getString("PWRecoveryGenerateRequestValidationHandler.fileformat.unsupported.message"))
                        .build();
                m_msgBoxHandler.handleAndWait(l_msgBoxContent);

                return false;
            }

            if (Files.exists(m_saveFile.toPath())) {
                // renaming the file onto itself fails if it is in use
                boolean l_canRename = m_saveFile.renameTo(m_saveFile);
                // A failed rename shows an error and sends the loop back to the dialog, while a
                // file that does not exist yet skips this check.
                if(!l_canRename) {
                    MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
                            .dialogTitle(RES.getString("PWRecoveryGenerateRequestValidationHandler.title"))
                            .title(RES.getString("PWRecoveryGenerateRequestValidationHandler.errors.fileinuse.title"))
                            .message(RES.getMessage("PWRecoveryGenerateRequestValidationHandler.errors.fileinuse.message", 
                                    m_saveFile.toPath().toAbsolutePath().toString()))
                            .build();

                    m_msgBoxHandler.handleAndWait(l_msgBoxContent);

                    m_saveFile = null;
                }
            }
        }

        // Only reached with a non-null file, so the chosen folder becomes the starting point of
        // the next dialog.
        ETPrefs.setUserSetting("Filechooser/LastLocation", m_saveFile.getParentFile().getAbsolutePath());

        return true;
    }

    public Path getSaveFile() {
        // Returns null until isValid has accepted a file.
        return m_saveFile == null ? null : m_saveFile.toPath();
    }

    /**
     * Checks if the new location has the wanted extension type.
     *
     * @param type      the wanted extension type
     * @param newLocation the file to check
     * @return {@code true} if extension matches, {@code false} otherwise
     */
    private boolean isExtensionType(String type, File newLocation) {
        // Null arguments count as no match rather than throwing.
        if (type == null || newLocation == null) {
            return false;
        }

        // FilenameUtils.getExtension takes the text after the last dot and is empty when the name
        // has no dot, so such names never match "pdf".
        return type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName()));
    }
    
    
    
}
