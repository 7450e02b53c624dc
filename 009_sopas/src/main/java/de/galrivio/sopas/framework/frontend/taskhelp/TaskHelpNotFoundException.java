/*
 * Checked exception for task help lookups that fail. Its constructors are package-private, so only
 * this package creates it.
 */
package de.galrivio.sopas.framework.frontend.taskhelp;

public class TaskHelpNotFoundException extends Exception
{
   TaskHelpNotFoundException(String message)
   {
      super(message);
   }
   
   TaskHelpNotFoundException(String message, Throwable t)
   {
      super(message, t);
   }
}
