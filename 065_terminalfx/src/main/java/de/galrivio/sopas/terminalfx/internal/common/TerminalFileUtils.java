package de.galrivio.sopas.terminalfx.internal.common;

import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.recorder.LogFileReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TerminalFileUtils {

    private static final Logger LOG = Logger.getLogger(TerminalFileUtils.class.getName());
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Find a valid file name to write a file to in the given folder, names that are taken will get suffixed with a counter.
     * @param targetFolder
     * @param desiredFileName
     * @param fileExtension
     * @return the free file name including the extension
     */
    public static String findFileName(File targetFolder, String desiredFileName, String fileExtension) {

        // The extension may come with or without a dot and is stripped from the desired name
        // before counting. E.g. "trace.log" with trace.log and trace_1.log present gives
        // "trace_2.log".
        String newFileName = desiredFileName;
        final String extension = fileExtension.startsWith(".") ? fileExtension : "." + fileExtension;

        if (desiredFileName.endsWith(extension)) {
            newFileName = desiredFileName.substring(0, desiredFileName.lastIndexOf(extension));
        }
        while (Files.exists(Paths.get(targetFolder.toString(), newFileName + extension))) {
            final int delimiterPos = newFileName.lastIndexOf("_");
            if (delimiterPos == -1 || delimiterPos == newFileName.length()) {
                newFileName += "_1";
                continue;
            }

            try {
                // The number after the last underscore is incremented, so "scan_09" becomes
                // "scan_10". A non-numeric suffix such as "scan_a" becomes "scan_a_1".
                final int fileCount = Integer.parseInt(newFileName.substring(delimiterPos + 1)) + 1;
                newFileName = newFileName.substring(0, delimiterPos + 1) + fileCount;
            } catch (NumberFormatException e) {
                newFileName += "_1";
            }
        }
        newFileName += extension;
        return newFileName;
    }

    public static DataRepresentation getPreferredDataFormat(Path file){
        // Any file that isn't .txt, including null, is shown as HEX.
        return TerminalFileFormats.isTextFile(file) ? DataRepresentation.ASCII : DataRepresentation.HEX;
    }

    /**
     * Copies log/text files.<br>
     *
     * @param inputFile
     *            the source path of the file to copy. Just Log and text files are supported.
     * @param outputFile
     *            the target path.
     * @param copyOptions
     *            {@link CopyOption}s indicating how the copy should be performed.
     *
     * @exception UnsupportedOperationException
     *                - if you try to copy from text to log file.
     * @see {@link Files#copy(Path, Path, CopyOption...)} for possible error conditions.
     */
    public static void copyTerminalFile(Path inputFile, Path outputFile, CopyOption... copyOptions) throws java.io.IOException {

        // Chosen by extension only. Same type is a plain copy honoring copyOptions, and log to
        // text converts and ignores them. Text to log is refused; anything else throws
        // IllegalArgumentException.
        if ((TerminalFileFormats.isLogFile(inputFile) && TerminalFileFormats.isLogFile(outputFile))
                        || (TerminalFileFormats.isTextFile(inputFile) && TerminalFileFormats.isTextFile(outputFile))) {
            Files.copy(inputFile, outputFile, copyOptions);

        } else if (TerminalFileFormats.isLogFile(inputFile) && TerminalFileFormats.isTextFile(outputFile)) {
            copyLogFileToTextFile(inputFile, outputFile);
        }

        else if (TerminalFileFormats.isTextFile(inputFile) && TerminalFileFormats.isLogFile(outputFile)) {
            throw new UnsupportedOperationException("Converting text file to log file is not possible!");
        }

        else {
            throw new IllegalArgumentException("Unsupported terminal files. Please make sure that you copy just for .txt and .log files!");
        }

    }

    /**
     * Converts the specified log file into a text file.
     *
     * @param logFile
     *            the source log file
     * @param textFile
     *            the target text file
     * @throws IOException
     */
    private static void copyLogFileToTextFile(Path logFile, Path textFile) throws IOException {
        // Deleted first so CREATE_NEW cannot fail on an existing target, which means the target is
        // always replaced.
        Files.deleteIfExists(textFile);
        try (BufferedWriter l_writer = Files.newBufferedWriter(textFile, CHARSET, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
            LogFileReader reader = new LogFileReader(logFile);
            reader.read(record -> {
                // Records with errors are skipped. A write failure is logged and reading goes on,
                // so the text file can lack records.
                if (!record.hasError()) {
                    try {
                        // Each record is written as ASCII in its own timestamp format, one per
                        // line.
                        l_writer.write(record.getDataRecord().getLogOutputString(record.getTimestampFormat(), DataRepresentation.ASCII));
                        l_writer.newLine();
                    } catch (IOException e) {
                        LOG.log(Level.SEVERE, "Failed to write data record to text file: " + e.getMessage());
                        LOG.log(Level.FINE, "Failed to write data record to text file!", e);
                    }
                }
            });

        }
    }

}
