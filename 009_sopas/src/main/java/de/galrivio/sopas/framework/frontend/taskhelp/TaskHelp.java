package de.galrivio.sopas.framework.frontend.taskhelp;

import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;
import de.galrivio.sopas.framework.frontend.help.HelpImageResolver;

/**
 * Eine geparsete TaskHelp.
 * 
 * 
 */
class TaskHelp
{

   /**
    * Der ImageResolver.
    */
   private final IImageResolver m_resolver;

   /**
    * Der Inhalt.
    */
   private final TaskHelpInfo m_info;

   /**
    * TaskHelp Objekt.
    * 
    * @param info Info Objekt
    * @param fileName Datei
    */
   TaskHelp(TaskHelpInfo info, String fileName)
   {
      // Images referenced in the help content are resolved relative to the file the help was
      // parsed from.
      m_resolver = new HelpImageResolver(fileName);
      m_info = info;
   }

   /**
    * Getter.
    * 
    * @return der ImageResolver
    */
   IImageResolver getImageResolver()
   {
      return m_resolver;
   }

   /**
    * Getter.
    * 
    * @return Info Object
    */
   TaskHelpInfo getTaskHelpInfo()
   {

      return m_info;
   }

}
