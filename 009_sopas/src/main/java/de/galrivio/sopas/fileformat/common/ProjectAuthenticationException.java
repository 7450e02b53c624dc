package de.galrivio.sopas.fileformat.common;

/**
 * File format exception for project authentication failures; can also mark the authentication as cancelled.
 */
public class ProjectAuthenticationException extends FileFormatException {

   private static final long serialVersionUID = -2325283772736918078L;
   private boolean m_bCancelled = false;
   
   /**
    * Leaves the cancelled flag false.
    */
   public ProjectAuthenticationException(String message) {
      super(message);
   }

   /**
    * Sets the cancelled flag but no message.
    */
   public ProjectAuthenticationException( boolean bCancelled ) {
      m_bCancelled = bCancelled;
   }
   
   public boolean IsCancelled() {
      return m_bCancelled;
   }
   
}
