package de.galrivio.sopas.etlogic.tasks;

import java.io.File;

/**
 * A small wrapper class for files.
 */
public class FileWrapper {
  
  /**
   * This is a mutable holder. It stays null until set when the no-argument constructor is used.
   */
  private File m_file;
  
  /**
   * Constructor.
   */
  public FileWrapper() {
    
  }
  
  /**
   * Constructor.
   * @param aFile the wrapped file.
   */
  public FileWrapper(File aFile) {
    m_file = aFile;
  }
  
  /**
   * Change the wrapped file.
   * @param aFile the file to be wrapped.
   */
  public void setFile(File aFile) {
    m_file = aFile;
  }

  /**
   * Returns the wrapped file.
   * @return the wrapped file, maybe <code>null</code>.
   */
  public File getFile() {
    return m_file;
  }
  
}
