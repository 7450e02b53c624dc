/*
 * Checked exception for read or write failures of a file format. The three constructors pass
 * nothing, a message, or a message with its cause to Exception.
 */
package de.galrivio.sopas.fileformat.common;

/**
 * Thrown when a file of a (legacy) file format cannot be read or written.
 */
public class FileFormatException extends Exception {

   private static final long serialVersionUID = 1L;

   public FileFormatException() {
      super();
   }

   public FileFormatException(String message) {
      super(message);
   }

   public FileFormatException(String message, Throwable cause) {
      super(message, cause);
   }
}
