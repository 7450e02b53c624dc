/*
 * Opens a PDF at a named destination on Windows by asking the shell which file type ".pdf" maps
 * to, then which command line that type runs, and launching that command with an "/A
 * nameddest=..." argument and the file path in place of the quoted "%1" placeholder. Each lookup
 * waits for its shell process, reads only the first output line, and throws IOException when that
 * line is missing or empty.
 */
package de.galrivio.sopas.one.pdfviewer.opener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

/**
 * Windows specific PDF opener.
 */
class WindowsPDFOpener implements IPDFOpener {

    private final Path m_file;
    private final String m_anchor;

    /**
     * Initializes a new instance of WindowsPDFOpener.
     * @param file pdf file
     */
    public WindowsPDFOpener(final Path file) {
        this(file, null);
    }

    /**
     * Initializes a new instance of WindowsPDFOpener.
     * @param file pdf file
     * @param anchor anchor
     */
    public WindowsPDFOpener(final Path file, final String anchor) {
        m_file = Objects.requireNonNull(file, "file is null");
        // A null anchor becomes "", so the destination argument is then just "nameddest=".
        m_anchor = Optional.ofNullable(anchor).orElse("");
    }

    @Override
    public void open() throws Exception {
        BufferedReader l_reader = null;

        Process l_process = Runtime.getRuntime().exec("cmd /c assoc .pdf");
        l_process.waitFor();

        l_reader = new BufferedReader(new InputStreamReader(l_process.getInputStream()));
        String l_line = l_reader.readLine();

        if (l_line == null || l_line.isEmpty()) {
            throw new IOException("No pdf viewer found on system");
        }

        // "assoc" prints "ext=type", so the text after the first '=' is the type; with no '=',
        // indexOf gives -1 and the whole line is kept.
        String l_type = l_line.substring(l_line.indexOf("=") + 1);
        l_reader.close();

        if (l_type == null || l_type.isEmpty()) {
            throw new IOException("No pdf viewer found on system");
        }

        l_process = Runtime.getRuntime().exec("cmd /c ftype " + l_type);
        l_process.waitFor();

        l_reader = new BufferedReader(new InputStreamReader(l_process.getInputStream()));
        l_line = l_reader.readLine();

        l_reader.close();

        if (l_line == null || l_line.isEmpty()) {
            throw new IOException("Executable of pdf-viewer is missing on system");
        }

        String l_exec = l_line.substring(l_line.indexOf("=") + 1);

        if (l_exec == null || l_exec.isEmpty()) {
            throw new IOException("extracting executable of pdf-viewer failed.");
        }

        String l_commandParams = String.format("/A \"%s\" \"%s\"", "nameddest=" + m_anchor, m_file.toFile().getAbsolutePath());
        // If the template has no quoted "%1", replace leaves it unchanged and the viewer is
        // started without file or anchor.
        String l_command = l_exec.replace("\"%1\"", l_commandParams);

        // The viewer is launched without waiting, so open returns right after starting it.
        l_process = Runtime.getRuntime().exec(l_command);
    }
}
