package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

/**
 * An instance of this class represents several exception states for the file
 * recorder.
 *
 **/
final class FileRecorderException extends IOException {

  /**
   * Messages are looked up on every call, under the key "FileRecorderException." followed by the
   * type.
   */
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(FileRecorderException.class);

  /**
   * Thrown when the user selects a directory but an file has to be selected.
   */
  static final FileRecorderException SELECTED_FILE_IS_DIRECTORY = new FileRecorderException(
      "selected_file_is_directory");

  /**
   * Thrown when the selected file does not exist. Like the other constants, this is one shared
   * instance, so its stack trace is the one captured when this class was initialized, not where it
   * is thrown.
   */
  public static final FileRecorderException FILE_NOT_FOUND = new FileRecorderException("file_not_found");

  /**
   * Thrown when the creation of the file fails.
   */
  public static final FileRecorderException CREATING_FILE_FAILED = new FileRecorderException(
      "creating_file_failed");

  private final String m_type;

  /**
   * Default Constructor for the <tt>FileRecorderException</tt>.
   * 
   * @param type
   *          The type of error which occurred.
   */
  private FileRecorderException(final String type) {
    m_type = type;
  }

  /**
   * Returns an identifier for a exception type.
   * 
   * @return The type of this exception.
   */
  private String getType() {
    return m_type;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object o) {

    if (o instanceof FileRecorderException) {

      // Equality depends only on the type key, so two instances with the same key are equal.
      // hashCode uses the same key to stay consistent.
      return ((FileRecorderException) o).getType().equals(this.getType());
    }

    return false;
  }

  /**
   * Get localized message.
   * 
   * @return The localized message.
   */
  @Override
  public String getLocalizedMessage() {
    // For example, FILE_NOT_FOUND looks up "FileRecorderException.file_not_found".
    return RES.getString("FileRecorderException." + m_type);
  }

  /**
   * Get message.
   * 
   * @return The localized message.
   */
  @Override
  public String getMessage() {
    return getLocalizedMessage();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return getType().hashCode();
  }
}
