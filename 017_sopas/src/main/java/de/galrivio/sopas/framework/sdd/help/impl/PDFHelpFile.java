package de.galrivio.sopas.framework.sdd.help.impl;

import de.galrivio.sopas.framework.sdd.help.IHelp;
import de.galrivio.sopas.utils.SemanticVersion;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Help entry backed by a PDF file on disk. Opening without an anchor uses the desktop's default
 * handler; opening with an anchor first tries an OS-specific viewer launch.
 */
public class PDFHelpFile implements IHelp {

   /**
    * Logger class instance.
    */
   private final static Logger LOG = Logger.getLogger(PDFHelpFile.class.getName());

   /**
    * Path to source file.
    */
   final private String m_src;

   /**
    * Version of help file.
    */
   final private SemanticVersion m_version;

   /**
    * PDFFile containing help information.
    */
   final private Path m_helpFile;

   /**
    * Constructor.
    *
    * @param src Source path
    * @param version File version
    */
   public PDFHelpFile(String src, String version) {
      this(src, SemanticVersion.parseString(version));
   }

   /**
    * Constructor.
    *
    * @param src Source path
    * @param version File version
    * @param file PDF file with help content
    */
   public PDFHelpFile(String src, String version, Path file) {
      this(src, SemanticVersion.parseString(version), file);
   }

   /**
    * Constructor.
    *
    * @param src Source path
    * @param version File version
    */
   public PDFHelpFile(String src, SemanticVersion version) {
      // Leaves the help file null, so open() needs an instance built with a file.
      this(src, version, null);
   }

   /**
    * Constructor.
    *
    * @param src Source path
    * @param version File version
    * @param file PDF file with help content
    */
   public PDFHelpFile(String src, SemanticVersion version, Path file) {
      m_src = src;
      m_version = version;
      m_helpFile = file;
   }

   /**
    * Getter of the source path.
    *
    * @return Source path
    */
   public String getSource() {
      return this.m_src;
   }

   /**
    * Getter of the help file version.
    *
    * @return File version
    */
   public SemanticVersion getVersion() {
      return this.m_version;
   }

   /**
    * Opens the help content as PDF document.
    *
    * @throws IOException In case of file is not available for open in current system
    */
   @Override
   public void open() throws IOException {
      // The file is checked before desktop support, so a missing or unreadable file is reported as
      // such on every platform.
      ensureHelpFileAvailable();

      if (!Desktop.isDesktopSupported()) {
         throw new IOException("Unable to open PDF. No desktop support available.");
      }

      if (!Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
         throw new IOException("Unable to open PDF. No desktop support for open files.");
      }

      Desktop.getDesktop().open(m_helpFile.toFile());
   }

   /**
    * Opens the help content as PDF document.
    *
    * @param anchor additional anchor to open the help content taged by the anchor
    * @throws IOException In case of file is not available for open in current system
    */
   @Override
   public void open(String anchor) throws IOException {
      // A null or empty anchor means a plain open of the whole document.
      if (anchor == null || anchor.isEmpty()) {
         open();
         return;
      }
      ensureHelpFileAvailable();

      try {
         // Without an OS-specific opener, the fallback opens the document without jumping to the
         // anchor.
         getPdfOpenerByOS().orElse(new IPdfOpener() {
            @Override
            public void open(String anchor) throws IOException {
               PDFHelpFile.this.open();
            }
         }).open(anchor);
      } catch (IOException e) {
         // A failed anchor launch is logged and retried as a plain open, so the caller sees an
         // exception only if the desktop open also fails.
         LOG.log(Level.WARNING, "Failed to open PDF: "+e.getMessage()+". Try to open PDF without anchor!");
         open();
      }
   }

   /**
    * Retrieval of the file type.
    *
    * @return File type
    */
   @Override
   public HelpType getType() {
      return HelpType.PDF;
   }

   /**
    * Rejects a missing path, a directory, or an unreadable file. Files.notExists is false when
    * existence cannot be determined, so such a path only fails on the readability check.
    */
   private void ensureHelpFileAvailable() throws IOException {
      if (Files.notExists(m_helpFile) || Files.isDirectory(m_helpFile)) {
         throw new IOException("File not found!");
      }

      if (!Files.isReadable(m_helpFile)) {
         throw new IOException("File not readable!");
      }
   }

   /**
    * Decides by substrings of the lowercased "os.name" property, e.g. "Windows 10" contains
    * "windows". Only Windows yields an opener; every other name returns empty.
    */
   private Optional<IPdfOpener> getPdfOpenerByOS() {
      String l_osName = System.getProperty("os.name");
      if (l_osName == null || l_osName.isEmpty()) {
         LOG.log(Level.WARNING, "Unable to detect OS name from system!");
         return Optional.empty();
      }
      l_osName = l_osName.toLowerCase();
      if (l_osName.contains("linux")) {
      } else if (l_osName.contains("windows")) {
         return Optional.of(this::openPdfOnWindows);
      } else if (l_osName.contains("solaris") || l_osName.contains("sunos")) {
      } else if (l_osName.contains("mac os") || l_osName.contains("macos")) {
      } else if (l_osName.contains("darwin")) {
      }
      LOG.log(Level.INFO, "No special PDFReader implemented for OS: "+l_osName);
      return Optional.empty();
   }

   private void openPdfOnWindows(String anchor) throws IOException {
      try {
         String l_line;
         BufferedReader l_reader = null;
         // The output is read only after the process has exited.
         Process process = Runtime.getRuntime().exec("cmd /c assoc .pdf"); //find file type associated with .pdf
         process.waitFor();
         l_reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         l_line = l_reader.readLine();
         if (l_line == null || l_line.isEmpty()) {
            throw new IOException("No pdf viewer found on system");
         }
         // For output ".pdf=SomeType" this yields "SomeType". With no '=', indexOf gives -1 and
         // the whole line is kept.
         String l_type = l_line.substring(l_line.indexOf("=") + 1); //extract the file type
         l_reader.close();
         if (l_type == null || l_type.isEmpty()) {
            throw new IOException("No pdf viewer found on system");
         }
         //-assoc output ".pdf=<type>" => .pdf extension is associated to "<type>"
         process = Runtime.getRuntime().exec("cmd /c ftype " + l_type); //looking for the executable
         process.waitFor();
         l_reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         l_line = l_reader.readLine();
         l_reader.close();
         if (l_line == null || l_line.isEmpty()) {
            throw new IOException("Executable of pdf-viewer is missing on system");
         }
         // ftype prints "<type>=<command template>"; the text after the first '=' is the viewer
         // command.
         String l_exec = l_line.substring(l_line.indexOf("=") + 1);
         if (l_exec == null || l_exec.isEmpty()) {
            throw new IOException("extracting executable of pdf-viewer failed.");
         }

         String l_commandParams = String.format("/A \"%s\" \"%s\"",
                                                "nameddest="+anchor,
                                                m_helpFile.toFile().getAbsolutePath());
         //-ftype output <type>="<viewer>.exe" "%1" => replace "%1" by file to open
         String l_command = l_exec.replace("\"%1\"", l_commandParams);
         // The viewer is started and not waited for. A launch failure surfaces as an IOException
         // and triggers the plain-open retry in open(String).
         process = Runtime.getRuntime().exec(l_command); // creating the subprocess
      } catch (InterruptedException e) {
         LOG.log(Level.INFO, "Interrupted while waiting for process!");
      }
   }

   /**
    * Opener for a given anchor. Throwing IOException makes open(String) fall back to a plain open.
    */
   @FunctionalInterface
   private interface IPdfOpener {
      void open(String anchor) throws IOException;
   }
}
