package de.galrivio.sopas.help;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the system's PDF viewer.
 * On Windows the file is opened through the Windows cmd; on other systems
 * Desktop.open(File) is used.
 */
public class CustomPDFViewer {
    private static final Logger LOG = Logger.getLogger(CustomPDFViewer.class.getName());


    /**
     * Creates an instnace of this PDF viewer starting the file passed as parameter.
     * 
     * @param file the PDF file which has to be opened.
     */
    public CustomPDFViewer(File file) {
        String osName = System.getProperty("os.name");
        LOG.log(Level.INFO, "starting viewer for file " + file
                            + " on "
                            + osName);
        try {
            // On Windows the quoted path is run through cmd, which opens the file with the program
            // associated with its type.
            if (osName.startsWith("Windows")) {
                // Paths built from help set URL strings keep "%20" escapes; they are turned back
                // into blanks so the file can be found.
                String command =
                    "cmd /c \"" + file.getAbsolutePath().replace("%20", " ") + "\"";
                java.lang.Runtime.getRuntime().exec(command);
                LOG.log(Level.INFO, "starting cmd " + command);
            } else {
                Desktop.getDesktop().open(file);
            }
        } catch (IOException ioEx) {
            // Only IOException is caught and logged; the caller never learns that opening failed.
            LOG.log(Level.WARNING, "Error starting viewer for file " + file, ioEx);
        }
    }


    /**
     * Main method for testing purposes only.
     * @param args parameter is ignored.
     */
    public static void main( String args[] ) {
        new CustomPDFViewer(new File ("C:/java/jh2.0/doc/jhug.pdf"));

      }

}
