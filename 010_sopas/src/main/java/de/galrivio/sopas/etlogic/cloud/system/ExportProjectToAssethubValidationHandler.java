package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.spc.system.SystemInfo;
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

/**
 * Validation handler for the export of a project to the AssetHub. Collects the system information and determines the save
 * file of the project.
 */
public class ExportProjectToAssethubValidationHandler implements IValidationHandler {

  // Resource drivers
  private static final ResourceDriver RES =
      ResourceDriver.getResourceDriver(ExportProjectToAssethubValidationHandler.class);

  private static final String PLACEHOLDER_SYSTEMNAME = "SystemName";
  private static final String PLACEHOLDER_SYSTEMID = "SystemID";

  private final IMessageBoxHandler m_msgBoxHandler;
  private final IFileSelectionHandler m_fileSelectionHandler;
  private final ICollectSystemConfigdataDialogCallback m_sysdataCollector;
  private final Project m_project;

  /** This will be set during validation */
  private File m_saveFile;

  /**
   * Constructs a new {@link ExportProjectToAssethubValidationHandler}.
   *
   * @param msgBoxHandler to show messageboxes during validation
   * @param fileSelectionHandler to do the save-file selection if the project is not prepared to save
   * @param sysdataCollector the collector to determine the system-id and the system-name
   * @param project the project to update with the given system information
   */
  public ExportProjectToAssethubValidationHandler(
      IMessageBoxHandler msgBoxHandler,
      IFileSelectionHandler fileSelectionHandler,
      ICollectSystemConfigdataDialogCallback sysdataCollector,
      Project project) {
    m_msgBoxHandler = msgBoxHandler;
    m_fileSelectionHandler = fileSelectionHandler;
    m_sysdataCollector = sysdataCollector;
    m_project = project;
  }

  /**
   * Returns true only when the dialog was confirmed and a save file is known. The collected
   * configuration is stored in the project even when the result is false.
   */
  @Override
  public boolean isValid() throws InterruptedException {
    // Collect the system-name and the system-id
    SystemConfigurationDialogModel l_model = m_sysdataCollector.handleSystemConfigdata();

    if (l_model == null) {
      // Clearing the configuration makes a later doWork fail with UnsupportedOperationException.
      m_project.setSystemConfiguration(null);
      return false;
    } else {
      // Save the systemconfiguration in the Project
      SystemConfiguration l_config = new SystemConfiguration(
          new SystemInfo(l_model.getSystemId(), l_model.getSystemName()),
          l_model.getSystemDeviceInfos());
      // Stored before the confirmation check, so an unconfirmed dialog still leaves its data in
      // the project.
      m_project.setSystemConfiguration(l_config);

      if (!(l_model.isDialogConfirmedByUser())) {
        return false;
      }

      if (!m_project.isPreparedToSave()) {
        // Provide file-location for the SOPAS package
        FileChooserContent.FileChooserBuilder l_fileChooserBuilder = FileChooserContent.FileChooserBuilder.create();
        l_fileChooserBuilder.title(RES.getString("ExportProjectToAssethubValidationHandler.filechooser.title"));
        l_fileChooserBuilder.addExtensionFilter(
            RES.getString("ExportProjectToAssethubValidationHandler.filechooser.spc.description"),
            "*.sopas");
        String l_lastFileChooserLocation = ETPrefs.getUserSetting("Filechooser/LastLocation",
            ETFolders.getUserDocumentsFolder().getPath());
        l_fileChooserBuilder.initialDirectory(Paths.get(l_lastFileChooserLocation));

        // Create suggested filename.
        StringBuilder l_initialFileName = new StringBuilder();

        // Give the SystemName precedence and use the placeholder name only in case no SystemName has been defined
        String l_suggestedName = l_config.getSystemInfo().getName().isEmpty()
            ? ExportProjectToAssethubValidationHandler.PLACEHOLDER_SYSTEMNAME
            : l_config.getSystemInfo().getName();
        l_initialFileName.append(l_suggestedName);

        // Give the SystemID precedence and use the placeholder ID only in case no SystemID has been defined
        String l_suggestedId = l_config.getSystemInfo().getId().isEmpty()
            ? ExportProjectToAssethubValidationHandler.PLACEHOLDER_SYSTEMID
            : l_config.getSystemInfo().getId();
        l_initialFileName.append("-").append(l_suggestedId);

        // Add date at the end
        Date l_date = new Date();
        l_date.setTime(new Timestamp(System.currentTimeMillis()).getTime());
        // With name "Press" and id "A12" the suggestion is "Press-A12-yyyyMMdd". Empty values
        // become "SystemName" or "SystemID".
        String l_formattedDate = new SimpleDateFormat("yyyyMMdd").format(l_date);
        l_initialFileName.append("-").append(l_formattedDate);

        l_fileChooserBuilder.initialFileName(l_initialFileName.toString());
        // Call the dialog handler incl. the file filter
        while (m_saveFile == null) {
          m_saveFile = m_fileSelectionHandler.handleSaveFile(l_fileChooserBuilder.build());
          // Abort if no file was selected
          if (m_saveFile == null) {
            // Cancelling leaves m_saveFile null, so getSaveFile returns null.
            return false;
          }
          // File is already existing. Make sure that we can overwrite the file
          if (Files.exists(m_saveFile.toPath()) && !m_saveFile.renameTo(m_saveFile)) {
            // An existing file counts as writable only if renaming it onto its own path succeeds;
            // otherwise the user is told it is in use.
            MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("ExportProjectToAssethubValidationHandler.title"))
                .title(RES.getString("ExportProjectToAssethubValidationHandler.errors.fileinuse.title"))
                .message(RES.getMessage("ExportProjectToAssethubValidationHandler.errors.fileinuse.message",
                    m_saveFile.toPath().toAbsolutePath().toString()))
                .build();
            // Waits for the user, then the loop below asks for another file.
            m_msgBoxHandler.handleAndWait(l_msgBoxContent);
            // Reset save location and request a new one in the next loop
            m_saveFile = null;
          }
        }

        // Save last location of filechooser
        setLastSaveProjectAsFolderTo(m_saveFile);
        return true;
      } else {
        // set save location to save file by defined project path, so that result handler can be executed with a save file
        m_saveFile = m_project.getSaveLocation();
        // Guarantees getSaveFile is non-null for doWork when no chooser was shown.
        return true;
      }
    }
  }

  /**
   * Store save folder of last "Save Project As" action
   *
   * @param file the file selected by the user, used to extract the folder
   */
  private void setLastSaveProjectAsFolderTo(File file) {
    File l_parentFile = file.getParentFile();
    String l_absolutePath = l_parentFile.getAbsolutePath();
    // Only the parent folder of the chosen file is stored.
    ETPrefs.setUserSetting("filechooser.save.project.path", l_absolutePath);
  }

  /**
   * @return the save location which was chosen by the user
   */
  public Path getSaveFile() {
    // null until isValid has chosen or taken a file.
    return m_saveFile == null ? null : m_saveFile.toPath();
  }
}
