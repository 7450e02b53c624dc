/*
 * Stores and restores the data recorder's export choices in the Java user preferences, one
 * slash-named key per setting under a node chosen by this package. Each getter falls back to a
 * default from the option classes when its key is missing, so reads before any write still give
 * usable values. Split settings are written from the wizard options and read back either singly or
 * combined into export options.
 */
package de.galrivio.sopas.datalogger.api.common;

import java.io.File;
import java.util.prefs.Preferences;

import de.galrivio.sopas.datalogger.api.export.options.ExportFileInfo;
import de.galrivio.sopas.datalogger.api.export.options.ExportSplitOptions;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.WizardSplitOptions;

/**
 * User settings of the data recorder: the choices of the last export (file, format, splitting,
 * CSV separators) and the user's document folder, the default place of export files.
 */
public final class LoggerPrefs {
    private static final String KEY_EXPORT_FILE = "Export/File";
    private static final String KEY_EXPORT_FORMAT = "Export/FileFormat";
    private static final String KEY_ONE_FILE_PER_VAR = "Export/OneFilePerVariable";
    private static final String KEY_SPLIT_MODE = "Export/SplitMode";
    private static final String KEY_SPLIT_ROWS = "Export/SplitRowLimit";
    private static final String KEY_SPLIT_KBYTES = "Export/SplitSizeLimit";
    private static final String KEY_CSV_FIELD_SEPARATOR = "Csv/FieldSeparator";
    private static final String KEY_CSV_DECIMAL_SEPARATOR = "Csv/DecimalSeparator";
    private static final String DEFAULT_EXPORT_FILE_NAME = "export";

    /**
     * Starts as the user's home folder and is read only when building the default export file
     * path; setUserDocumentFolder replaces it for the whole process.
     */
    private static String ms_userDocumentFolder = System.getProperty("user.home");

    private LoggerPrefs() {
    }

    /**
     * @param folder folder an export file goes to if none was chosen before
     */
    public static void setUserDocumentFolder(String folder) {
        ms_userDocumentFolder = folder;
    }

    public static ExportFileInfo getExportFileInfo() {
        // The format is read first because the default file name takes its extension from it; a
        // stored name that is no FileFormat constant makes valueOf throw IllegalArgumentException.
        FileFormat l_format = FileFormat.valueOf(prefs().get(KEY_EXPORT_FORMAT, FileFormat.CSV.name()));
        String l_file = prefs().get(KEY_EXPORT_FILE, null);
        // With no stored file and format CSV, the result is the file export.csv in the user
        // document folder.
        return new ExportFileInfo(l_file != null ? new File(l_file)
                : new File(ms_userDocumentFolder, DEFAULT_EXPORT_FILE_NAME + "." + l_format.name().toLowerCase()), l_format);
    }

    public static void setExportFileInfo(ExportFileInfo fileInfo) {
        prefs().put(KEY_EXPORT_FILE, fileInfo.getFile().getPath());
        prefs().put(KEY_EXPORT_FORMAT, fileInfo.getFileFormat().name());
    }

    public static boolean getExportIsOneFilePerVariable() {
        return prefs().getBoolean(KEY_ONE_FILE_PER_VAR, ExportSplitOptions.DEFAULT_ONE_FILE_PER_VAR);
    }

    public static SplitMode.Mode getExportSplitMode() {
        return SplitMode.Mode.valueOf(prefs().get(KEY_SPLIT_MODE, SplitMode.DEFAULT_SPLIT_MODE.name()));
    }

    public static int getExportSplitRowLimit() {
        return prefs().getInt(KEY_SPLIT_ROWS, SplitMode.DEFAULT_ROW_LIMIT);
    }

    /**
     * @return size limit per file in kilobytes (1000 bytes)
     */
    public static long getExportSplitSizeLimit() {
        // The default is kept in bytes and divided with integer truncation, so a default of 1500
        // bytes reads back as 1 kilobyte.
        return prefs().getLong(KEY_SPLIT_KBYTES, SplitMode.DEFAULT_BYTE_LIMIT / 1000L);
    }

    /**
     * @return the splitting as last chosen in the export wizard
     */
    public static WizardSplitOptions getExportSplitUIOptions() {
        return new WizardSplitOptions();
    }

    public static void setExportSplitUIOptions(WizardSplitOptions splitOptions) {
        prefs().putBoolean(KEY_ONE_FILE_PER_VAR, splitOptions.isOneFilePerVar());
        prefs().put(KEY_SPLIT_MODE, splitOptions.getSplitMode().name());
        prefs().putInt(KEY_SPLIT_ROWS, splitOptions.getRowsPerFile());
        // All four keys are written whatever the mode is, so the limit of an unselected mode is
        // kept for the next time that mode is chosen.
        prefs().putLong(KEY_SPLIT_KBYTES, splitOptions.getKiloBytesPerFile());
    }

    /**
     * @return the stored splitting as options of an export run
     */
    public static ExportSplitOptions getExportSplitOptions() {
        SplitMode l_splitMode;
        // Only the limit that belongs to the stored mode is read; any other mode constant falls to
        // the default branch, so its stored limits are ignored.
        switch (getExportSplitMode()) {
            case SPLIT_BY_SIZE:
                // The stored value counts kilobytes of 1000 bytes, so a stored 500 becomes a limit
                // of 500000 bytes.
                l_splitMode = SplitMode.createSplitBySize(getExportSplitSizeLimit() * 1000L);
                break;
            case SPLIT_BY_ROWS:
                l_splitMode = SplitMode.createSplitByRows(getExportSplitRowLimit());
                break;
            default:
                l_splitMode = SplitMode.NONE;
                break;
        }
        return new ExportSplitOptions(l_splitMode, getExportIsOneFilePerVariable());
    }

    public static CsvOptions getCsvOptions() {
        // Both separators are kept as int values, and each is read on its own with its own
        // default.
        return new CsvOptions(prefs().getInt(KEY_CSV_FIELD_SEPARATOR, CsvOptions.DEFAULT_FIELD_SEPARATOR),
                prefs().getInt(KEY_CSV_DECIMAL_SEPARATOR, CsvOptions.DEFAULT_DECIMAL_SEPARATOR));
    }

    public static void setCsvOptions(CsvOptions csvOptions) {
        prefs().putInt(KEY_CSV_FIELD_SEPARATOR, csvOptions.getFieldSeparator());
        prefs().putInt(KEY_CSV_DECIMAL_SEPARATOR, csvOptions.getDecimalSeparator());
    }

    private static Preferences prefs() {
        // The node is looked up again on every call and depends only on this class's package.
        return Preferences.userNodeForPackage(LoggerPrefs.class);
    }
}
