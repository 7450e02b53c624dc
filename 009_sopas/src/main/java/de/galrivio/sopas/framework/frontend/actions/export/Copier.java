/*
 * Copies each direct entry of an input folder into an output folder under the same name, using
 * Guava's Files.copy. Before each entry it checks the progress manager for cancellation and
 * reports the entry's name. Cancelling stops before the next entry and leaves copied files in
 * place. A copy failure is logged as a warning and rethrown, ending the run. Equality and hash
 * code depend only on the input folder.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Copier implements ICopier {

    private final File m_inputFolder;

    public Copier(File inputFolder) {
	m_inputFolder = inputFolder;
    }

    @Override
    public void to(File toOutputFolder, ICopierProgressManager progressManager) throws IOException {
	copy(inputFiles(), toOutputFolder, progressManager);
    }

    private File[] inputFiles() {
	// listFiles yields null when the path is not a readable directory, and that case becomes an
	// empty array, so nothing is copied.
	return m_inputFolder.listFiles() == null ? new File[0] : m_inputFolder.listFiles();
    }

    private void copy(File[] files, File toOutputFolder, ICopierProgressManager progressManager) throws IOException {
	// Creates the output folder and any missing parents, and this happens even when there are no
	// files to copy.
	toOutputFolder.mkdirs();
	for (File l_file : files) {
	    // Checked before each entry, so the current copy always completes and cancellation only
	    // skips the entries after it.
	    if (progressManager.isCancelActivated()) {
		return;
	    }
	    progressManager.progressNext(l_file.getName());
	    copy(l_file, toOutputFolder);
	}
    }

    private void copy(File file, File outputFolder) throws IOException {
	String l_name = file.getName();
	// An existing file of the same name in the output folder is overwritten by Files.copy.
	File l_toExportFile = new File(outputFolder, l_name);
	try {
	    copyFileToFile(file, l_toExportFile);
	}
	catch (IOException l_exception) {
	    String l_withDescription = new StringBuilder("Error copying file ").append(l_name).append(" to ").append(
		    outputFolder.getAbsolutePath()).toString();
	    // The output folder's absolute path goes into the log message before the original
	    // exception is rethrown unchanged.
	    log(l_exception, l_withDescription);
	    throw l_exception;
	}
    }

    void log(final Exception expection, final String message) {
	final Logger l_logger = Logger.getLogger(Copier.class.getName());
	l_logger.log(Level.WARNING, message, expection);
    }

    void copyFileToFile(final File inputFile, final File toOutputFile) throws IOException {
	Files.copy(inputFile, toOutputFile);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        l_result = prime * l_result + ((m_inputFolder == null) ? 0 : m_inputFolder.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
	    return true;
        if (obj == null)
	    return false;
        if (getClass() != obj.getClass())
	    return false;
        final Copier l_other = (Copier)obj;
        if (m_inputFolder == null) {
	    if (l_other.m_inputFolder != null)
	        return false;
        }
        else
	    if (!m_inputFolder.equals(l_other.m_inputFolder))
	        return false;
        return true;
    }
}
