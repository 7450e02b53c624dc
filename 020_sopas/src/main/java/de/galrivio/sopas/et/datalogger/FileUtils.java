/*
 * Helpers for the data logger's file dialogs: checking a file's extension, storing the last folder
 * used in user settings, and showing an open or save chooser. The chooser starts in that stored
 * folder and adds the selected filter's extension to the chosen name when it is missing.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility functions regarding files.
 *
 */
public class FileUtils {

    public enum FileChooserMode {
        OPEN, SAVE };
        private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(FileUtils.class);

        /**
         * The check ignores case: type "csv" matches "data.CSV". A null type or file, or a
         * different extension, gives false.
         */
        public static boolean isExtensionType(String type, File location) {
            if ( type == null || location == null) {
                return false;
            }
            return type.equalsIgnoreCase(FilenameUtils.getExtension(location.getName()));
        }

        public static void setLastDataFolderTo(File file) {
            // The file must have a parent; the setting stores the parent's absolute path, not the
            // file's own path.
            File l_parentFile = file.getParentFile();
            String l_absolutePath = l_parentFile.getAbsolutePath();
            ETPrefs.setUserSetting("datalogger.datafile.path", l_absolutePath);
        }


        public static File saveOrOpenFile(FileChooserMode mode, List<FileChooser.ExtensionFilter> filters, String initialFileName) {
            // Both the owner window and the chooser come from the application context.
            Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
            de.galrivio.sopas.one.toolkit.fx.stage.FileChooser l_fileChooser = AppContext.getBean("FileChooser",
                    de.galrivio.sopas.one.toolkit.fx.stage.FileChooser.class);
            if (initialFileName != null) {
                l_fileChooser.setInitialFileName(initialFileName);
            }
            l_fileChooser.setTitle(RESOURCES.getString("filechooser.title"));
            if (filters != null) {
                for (FileChooser.ExtensionFilter l_filter : filters) {
                    l_fileChooser.getExtensionFilters().add(l_filter);
                }
            }
            // Restores the folder saved by setLastDataFolderTo; a folder that no longer exists is
            // ignored and the chooser keeps its default.
            String l_lastDataFolderPath = ETPrefs.getUserSetting("datalogger.datafile.path");
            if (l_lastDataFolderPath != null) {
                File l_file = new File(l_lastDataFolderPath);
                if (l_file.exists()) {
                    l_fileChooser.setInitialDirectory(l_file);
                }
            }
            File l_newLocation = null;
            // Any mode other than OPEN, null included, shows a save dialog.
            if (FileChooserMode.OPEN.equals(mode)) {
                l_newLocation = l_fileChooser.showOpenDialog(l_primary.getScene().getWindow());
            } else {
                l_newLocation = l_fileChooser.showSaveDialog(l_primary.getScene().getWindow());
            }

            if ( l_newLocation != null) {
                // A pattern like "*.csv" becomes ".csv" and is appended when the chosen path lacks
                // it, ignoring case. Nothing is appended when no extension filter is selected.
                FileChooser.ExtensionFilter l_selectedFilter = l_fileChooser.getSelectedExtensionFilter();
                if ( l_selectedFilter != null) {
                    // Only the first pattern of the selected filter is used.
                    String l_extension = l_selectedFilter.getExtensions().get(0).substring(1).trim();
                    if ( ! l_newLocation.getAbsolutePath().toLowerCase(Locale.ROOT).endsWith(l_extension.toLowerCase(Locale.ROOT) )   ) {
                        l_newLocation = new File(l_newLocation.getAbsolutePath() + l_extension);
                    }
                }
                // Only a confirmed choice updates the stored folder; a cancelled dialog returns
                // null and leaves it unchanged.
                FileUtils.setLastDataFolderTo(l_newLocation);
            }
            return l_newLocation;
        }
}
