package de.galrivio.sopas.terminalfx.internal.common;

import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/**
 * Collection of constants for file formats.
 */
public class TerminalFileFormats {

    /**
     * The bare forms are what isExtensionType compares; the dotted forms are what getExtensionFor
     * returns.
     */
    public static final String MAC_EXTENSION = "mac";
    public static final String MAC_EXTENSION_DOTTED = "." + "mac";
    public static final String MAC_FILECHOOSER_EXTENSION_FILTER = "*."+ MAC_EXTENSION;

    public static final String XML_EXTENSION = "xml";
    public static final String XML_EXTENSION_DOTTED = "." + XML_EXTENSION;
    public static final String XML_FILECHOOSER_EXTENSION_FILTER = "*."+ XML_EXTENSION;

    public static final String LOG_EXTENSION = "log";
    public static final String LOG_EXTENSION_DOTTED = "." + LOG_EXTENSION;
    public static final String LOG_FILECHOOSER_EXTENSION_FILTER = "*."+ LOG_EXTENSION;

    public static final String TXT_EXTENSION = "txt";
    public static final String TXT_EXTENSION_DOTTED = "." + TXT_EXTENSION;
    public static final String TXT_FILECHOOSER_EXTENSION_FILTER = "*."+ TXT_EXTENSION;

    /**
     * Distinct from "mac" because only the whole extension is compared, so "x.macp" is a profile
     * and not a mac file.
     */
    public static final String PROFILE_EXTENSION = "macp";
    public static final String PROFILE_EXTENSION_DOTTED = "." + PROFILE_EXTENSION;
    public static final String PROFILE_FILECHOOSER_EXTENSION_FILTER = "*."+ PROFILE_EXTENSION;

    /**
     * Returns the dotted form; formats other than XML and MACRO give null.
     */
    public static String getExtensionFor(MacroFormat format) {
        switch (format) {
            case XML:
                return XML_EXTENSION_DOTTED;
            case MACRO:
                return MAC_EXTENSION_DOTTED;
            default:
                return null;
        }
    }

    /**
     * Expects the extension without a dot and compares it case-insensitively with the text after
     * the last dot. So "a.LOG" is a log file, but "a.log.bak" is not. Null arguments give false.
     */
    public static boolean isExtensionType(String extension, File file) {
        if (extension != null && file != null) {
            String fileExtension = FilenameUtils.getExtension(file.getName());
            return extension.equalsIgnoreCase(fileExtension);
        }
        return false;
    }

    /**
     * Checks whether the specified file is a log file.
     * @param file
     * @return <code>true</code> if the supported file is specified, <code>false</code> otherwise.
     */
    public static boolean isLogFile(File file) {
        return isExtensionType(LOG_EXTENSION, file);
    }
    public static boolean isLogFile(Path file) {
        // Null gives false. Only the file name is examined, so the file need not exist.
        if(file != null && isLogFile(file.toFile())) return true;
        return false;
    }

    /**
     * Checks whether the specified file is a text file.
     * @param file
     * @return <code>true</code> if the supported file is specified, <code>false</code> otherwise.
     */
    public static boolean isTextFile(File file) {
        return isExtensionType(TXT_EXTENSION, file);
    }
    public static boolean isTextFile(Path file) {
        if(file != null && isTextFile(file.toFile())) return true;
        return false;
    }

    /**
     * Checks whether the specified file is a xml file.
     * @param file
     * @return <code>true</code> if the supported file is specified, <code>false</code> otherwise.
     */
    public static boolean isXmlFile(File file) {
        return isExtensionType(XML_EXTENSION, file);
    }
    public static boolean isXmlFile(Path file) {
        if(file != null && isXmlFile(file.toFile())) return true;
        return false;
    }

    /**
     * Checks whether the specified file is a mac file.
     * @param file
     * @return <code>true</code> if the supported file is specified, <code>false</code> otherwise.
     */
    public static boolean isMacFile(Path file) {
        if(file != null && isMacFile(file.toFile())) return true;
        return false;
    }
    public static boolean isMacFile(File file) {
        return isExtensionType(MAC_EXTENSION, file);
    }

    /**
     * Checks whether the specified file is a mac profile file.
     * @param file
     * @return <code>true</code> if the supported file is specified, <code>false</code> otherwise.
     */
    public static boolean isMacProfileFile(Path file) {
        if(file != null && isMacProfileFile(file.toFile())) return true;
        return false;
    }
    public static boolean isMacProfileFile(File file) {
        return isExtensionType(PROFILE_EXTENSION, file);
    }
}
