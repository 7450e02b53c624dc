package de.galrivio.sopas.datalogger.frontend.components;

import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser for logger files whose title, filters and dialog type depend on FileChooserKind.
 */
public class LogFileChooser extends JFileChooser {
  private static final long serialVersionUID = 1L;
  
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LogFileChooser.class);

  /**
   * Extensions are held without a leading dot; the dot is prepended wherever they are matched.
   */
  private static final String DB_EXTENSION = RES.getString("filechooser.filter.db.extension");
  private static final String XLSX_EXTENSION = RES.getString("filechooser.filter.xlsx.extension");
  private static final String XLS_EXTENSION = RES.getString("filechooser.filter.xls.extension");
  private static final String CSV_EXTENSION = RES.getString("filechooser.filter.csv.extension");
  private static final String ZIP_EXTENSION = RES.getString("filechooser.filter.zip.extension");
  
  private static final String[] ALL_EXTENSIONS = { DB_EXTENSION, XLSX_EXTENSION, XLS_EXTENSION, CSV_EXTENSION, ZIP_EXTENSION };

  /**
   * Filters are shared static instances because getFileFormat recognises them only by identity.
   */
  private static final FileNameExtensionFilter DATABASE_FILTER = createFilter("filechooser.filter.db.name", DB_EXTENSION);
  private static final FileNameExtensionFilter XSLX_FILTER = createFilter("filechooser.filter.xlsx.name", XLSX_EXTENSION);
  private static final FileNameExtensionFilter XLS_FILTER = createFilter("filechooser.filter.xls.name", XLS_EXTENSION);
  private static final FileNameExtensionFilter CSV_FILTER = createFilter("filechooser.filter.csv.name", CSV_EXTENSION);
  private static final FileNameExtensionFilter ZIP_FILTER = createFilter("filechooser.filter.zip.name", ZIP_EXTENSION);
  
  private final FileChooserKind m_kind;
  
  private static FileNameExtensionFilter createFilter(String p_resKey, String p_extension) {
    return new FileNameExtensionFilter(RES.getString(p_resKey), p_extension);
  }
  
  /**
   * Constructs a new filechooser with default context (this corresponds to
   * {@link FileChooserKind#PickRecordTarget}).
   */
  public LogFileChooser() {
    this(FileChooserKind.PickRecordTarget);
  }
  
  /**
   * Constructs a new filechooser with the given context.
   */
  public LogFileChooser(FileChooserKind p_kind) {
    m_kind = p_kind;
    
    // A null kind throws NullPointerException here.
    switch (p_kind) {
      case PickRecordTarget:
        setDialogTitle(RES.getString("filechooser.title.record"));
        addChoosableFileFilter(DATABASE_FILTER);
        addChoosableFileFilter(XSLX_FILTER);
        addChoosableFileFilter(XLS_FILTER);
        addChoosableFileFilter(CSV_FILTER);
        setFileFilter(DATABASE_FILTER);
        break;
        
      case PickExportTarget:
        setDialogTitle(RES.getString("filechooser.title.export"));
        addChoosableFileFilter(XSLX_FILTER);
        addChoosableFileFilter(XLS_FILTER);
        addChoosableFileFilter(CSV_FILTER);
        addChoosableFileFilter(ZIP_FILTER);
        // The database format is not offered for export.
        setFileFilter(CSV_FILTER);
        break;
    }
    
    // Without the all-files filter, the offered choices are only the extension filters that
    // getFileFormat can map.
    setAcceptAllFileFilterUsed(false);
    setFileHidingEnabled(true);
    setMultiSelectionEnabled(false);
  }

  public int showDialog(Component p_parent) {
    // The dialog is parented to the enclosing window rather than to the component itself.
    p_parent = SwingUtilities.getWindowAncestor(p_parent);

    // Recording uses its own approve button text, while export uses the standard save dialog.
    switch (m_kind) {
      case PickRecordTarget:
        return super.showDialog(p_parent, RES.getString("filechooser.button.approve.record"));
    
      case PickExportTarget:
        return super.showSaveDialog(p_parent);
    
      default:
        return JFileChooser.ERROR_OPTION;
    }
  }
  
  @Override
  protected JDialog createDialog(Component p_parent) throws HeadlessException {
    JDialog l_dialog = super.createDialog(p_parent);
    l_dialog.setName("LogFileChooser");
    return l_dialog;
  }
  
  /**
   * Returns the selected file. When exporting or when the file does not exist
   * yet, its name is given the extension of the selected file filter.
   */
  public File getSelectedLoggerFile() {
    File l_selectedFile = super.getSelectedFile();
    
    boolean l_isExport = m_kind == FileChooserKind.PickExportTarget;
    // Existing files chosen for recording are returned unchanged. Export targets always get the
    // extension of the filter.
    boolean l_isNewFile = (l_selectedFile != null) && !l_selectedFile.exists();
    
    if (l_isExport || l_isNewFile) {
      FileFilter l_fileFilter = getFileFilter();
      if (l_fileFilter instanceof FileNameExtensionFilter) {
        FileNameExtensionFilter l_extensionFilter = (FileNameExtensionFilter)l_fileFilter;
        
        String[] l_extensions = l_extensionFilter.getExtensions();
        // Only the first extension of the filter is used, and an empty one leaves the name
        // unchanged.
        if ((l_extensions.length > 0) && (l_extensions[0].length() > 0)) {
          return fixFileName(l_selectedFile, l_extensions[0]);
        }
      }
    }
    
    return l_selectedFile;
  }
  
  /**
   * Returns the fixed representation of the given file. The following
   * scenarios are considered:
   * <ol>
   * <li>If {@code p_file} points to an existing file it is assumed to
   *     be intentional. The method returns it without further modification
   *     if it has the correct file extension for the given
   *     {@code p_fileFormat}, otherwise {@code null}.</li>
   * <li>If the given file points to a non-existing file and has the correct
   *     file extension for the given {@code p_fileFormat} then the method
   *     will return it without further modification.</li>
   * <li>If the given file points to a non-existing file and has the wrong
   *     file extension for the given {@code p_fileFormat} then any known
   *     extension is removed and the correct extension is appended.</li>
   * <li>If the parameters are {@code null} or {@code p_fileFormat} resolves
   *     to an unknown extension then the file will be discarded and the method
   *     will return {@code null}.
   * </ol>
   */
  public static File fixFileName(File p_file, FileFormat p_fileFormat) {
    if ((p_file == null) || (p_fileFormat == null)) {
      return null;
    }
    
    // An existing file with the wrong extension yields null rather than a renamed file. A
    // directory of that name is not treated as existing and goes on to renaming.
    if (p_file.exists() && p_file.isFile()) { // assume intentional
      if (!hasCorrectFileExtension(p_file, p_fileFormat)) {
        return null;
      }
      return p_file;
    }

    switch (p_fileFormat) {
      case ZIP:
        return fixFileName(p_file, ZIP_EXTENSION);
        
      case CSV:
        return fixFileName(p_file, CSV_EXTENSION);
         
      case XLS:
        return fixFileName(p_file, XLS_EXTENSION);

      case XLSX:
        return fixFileName(p_file, XLSX_EXTENSION);
        
      case DATABASE:
        return fixFileName(p_file, DB_EXTENSION);
        
      default:
        return null;
    }
  }

  /**
   * Replaces the extension of the file with the given {@code p_extension}.
   * The {@code p_extension} is given without the leading dot (e.g. "csv").
   */
  private static File fixFileName(File p_file, String p_extension) {
    String l_fileName = p_file.getName();
    String l_dotExtension = '.' + p_extension;
    
    // This match is case-sensitive.
    if (l_fileName.endsWith(l_dotExtension.toString())) {
      return p_file;
    }
    
    // For csv, "log.xls" becomes "log.csv" and "log.txt" becomes "log.txt.csv".
    String l_fixedFileName = removeKnownExtensions(l_fileName) + l_dotExtension;

    // For a bare name with no parent, the result is a relative file of the new name.
    return new File(p_file.getParentFile(), l_fixedFileName);
  }
  
  /**
   * Attempts to remove any known file extensions from the given {@code p_fileName}.
   * If the string does not end on any such known file extension then it is returned
   * unmodified.
   */
  private static String removeKnownExtensions(String p_fileName) {
    // The builder is cleared and reused on every iteration. The capacity is only an initial size.
    StringBuilder l_dotExtension = new StringBuilder(4);
    
    for (String l_extension : ALL_EXTENSIONS) {
      l_dotExtension.setLength(0);
      l_dotExtension.append('.').append(l_extension);
      
      // Only the first matching extension, in ALL_EXTENSIONS order, is removed. For example,
      // "a.csv.zip" becomes "a.csv".
      if (p_fileName.endsWith(l_dotExtension.toString())) {
        return p_fileName.substring(0, p_fileName.length() - l_dotExtension.length());
      }
    }
    
    return p_fileName;
  }
 
  /**
   * Retrieves the file format of the selected file filter. If no such file
   * format is known then {@code null} is returned.
   */
  public FileFormat getFileFormat() {
    FileFilter l_fileFilter = getFileFilter();
    
    // A filter other than the shared instances yields null.
    if (l_fileFilter == DATABASE_FILTER) {
      return FileFormat.DATABASE;
    }
    if (l_fileFilter == CSV_FILTER) {
      return FileFormat.CSV;
    }
    if (l_fileFilter == XLS_FILTER) {
      return FileFormat.XLS;
    }
    if (l_fileFilter == XSLX_FILTER) {
      return FileFormat.XLSX;
    }
    if (l_fileFilter == ZIP_FILTER) {
      return FileFormat.ZIP;
    }
    
    return null;
  }

  public void setFileFormat(FileFormat p_fileFormat) {
    // A null format throws NullPointerException. An unlisted format leaves the current filter
    // selected.
    switch (p_fileFormat) {
      case ZIP:
        setFileFilter(ZIP_FILTER);
        break;
        
      case CSV:
        setFileFilter(CSV_FILTER);
        break;
        
      case XLS:
        setFileFilter(XLS_FILTER);
        break;
        
      case XLSX:
        setFileFilter(XSLX_FILTER);
        break;
        
      case DATABASE:
        setFileFilter(DATABASE_FILTER);
        break;
    }
  }

  /**
   * Returns {@code true} if {@code p_file} is actually a file that
   * has an extension corresponding to that of {@code p_fileFormat}.
   */
  private static boolean hasCorrectFileExtension(File p_file, FileFormat p_fileFormat) {
    switch (p_fileFormat) {
      case ZIP:
        return hasExtension(p_file, ZIP_EXTENSION);
        
      case CSV:
        return hasExtension(p_file, CSV_EXTENSION);
        
      case XLS:
        return hasExtension(p_file, XLS_EXTENSION);

      case XLSX:
        return hasExtension(p_file, XLSX_EXTENSION);
        
      case DATABASE:
        return hasExtension(p_file, DB_EXTENSION);
      
      default:
        return false;
    }
  }

  private static boolean hasExtension(File p_file, String p_extension) {
    // Directories and missing paths never count as having a correct extension.
    if ((p_file == null) || !p_file.isFile()) {
      return false;
    }
    
    String l_fileName = p_file.getName();
    // Case-insensitive, so "DATA.CSV" matches csv.
    return l_fileName.toLowerCase().endsWith('.' + p_extension.toLowerCase());
  }
}
