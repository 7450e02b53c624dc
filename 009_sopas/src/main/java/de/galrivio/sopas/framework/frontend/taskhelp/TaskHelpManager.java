package de.galrivio.sopas.framework.frontend.taskhelp;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.help.HelpImageResolver;
import de.galrivio.sopas.framework.frontend.taskhelp.xml.TaskHelpParser;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.help.helppage.IHelpPage;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.utils.Safely;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TaskHelp Manager.
 * Nutzt die Helpsystem Klasse um verfuegbare Hilfetexte zu laden.
 * 
 * 
 */
public class TaskHelpManager
{

   /**
    * Logger.
    */
   private static final Logger LOG = Logger.getLogger( TaskHelpManager.class.getName() );
   
   /**
    * Prefix.
    */
   private final static String KEY_TASKHELP = "TASKHELP_";
   
   /**
    * Trennzeichen fuer die TaskTipDatei.
    */
   private static final String SNIPPETIDINDICATOR = "#";
  
   /**
    * die Instanz des Managers.
    */
   private static TaskHelpManager ms_instance;

   /**
    * Helpsystem.
    */
   private static HelpSystem ms_helpSystem;
   
   /**
    * der Parser.
    */
   private static TaskHelpParser ms_parser;

   /**
    * Cache.
    */
   private final Map<String, TaskHelp> m_cache = new HashMap<String, TaskHelp>();


   /**
    *  Privater Konstruktor.
    */
   private TaskHelpManager()
   {
      // If the help system reports itself disabled, the parser is never created. Later lookups
      // then fail inside getTaskHelp's try block and surface as TaskHelpNotFoundException.
      if (ms_helpSystem==null) ms_helpSystem = new HelpSystem(false);

      try
      {
         ms_helpSystem.setEnabled(true, ETPrefs.getSystemSetting("Path/Help"));
         ms_parser = new TaskHelpParser();
      }
      catch (HelpSystem.HelpDisabledException e)
      {
         LOG.log(Level.INFO, "The help system is disabled.");
      }

   }
   

    /**
     * Liefert die einzige Instanz des TaskHelpManagers.
     * 
     * @return      Referenz auf die einzige Instanz des TaskHelpManagers
     */
    public static TaskHelpManager getInstance()
    {
        // The instance is created lazily on first use and shared by all callers.
        if ( ms_instance == null )
            ms_instance = new TaskHelpManager();
        
        return ms_instance;
    }
    
    /**
     * Liefert eine TaskHelp.
     * Hilfe-ID hat das Format fileid#snippetid.
     * 
     * @param  taskHelpId Hilfe-ID
     * @return TaskHelp 
     */
    public TaskHelp getTaskHelp(String taskHelpId)
       throws TaskHelpNotFoundException
    {
       return getTaskHelp( taskHelpId, null);
    }
    
    
    
    /**
     * Liefert eine TaskHelp.
     * Falls ein parent object uebergeben wird und dieses das Property "HelpContext"
     * bereitstellt, wird dieses genutzt.
     * 
     * @param       taskHelpId Hilfe-ID    :  "fileid#snippetid"
     * @param       owner Parent Object
     * 
     * @return      TaskHelp 
     */
    public TaskHelp getTaskHelp(String taskHelpId, Object owner)
        throws TaskHelpNotFoundException
    {

		// Returns null without throwing when the id is null or lacks the "TASKHELP_" marker
		// anywhere in it, so callers must handle a null result as well as the exception.
		if (taskHelpId == null || !taskHelpId.contains( KEY_TASKHELP ))
			return null;
		
		String l_helpID;
		
      // A non-empty "HelpContext" property on a device object is prefixed to the id, e.g. "ctx"
      // and "TASKHELP_x" give "ctx::TASKHELP_x". That combined id is both the cache key and the id
      // resolved by the help system, so the same task help id is cached separately per context.
      if (owner instanceof IDeviceObject)
      {
         String l_strHelpCtx = ((IDeviceObject)owner).getProperty("HelpContext");
         
         if (l_strHelpCtx != null && l_strHelpCtx.length() > 0)
            l_helpID = l_strHelpCtx + "::" + taskHelpId;
         else
            l_helpID = taskHelpId;
      }
      else 
         l_helpID = taskHelpId;
				/*
				 * Es wird geschaut, ob bereits die Hilfe in der Cache gibt.. 
				 */
      TaskHelp l_cachedTaskHelp = m_cache.get(l_helpID);
		if (l_cachedTaskHelp != null) 
      {
			LOG.log( Level.FINE, "Load TaskHelp from cache");
			return l_cachedTaskHelp;
		}

		InputStream l_in = null;
		Object l_result = null;

		try 
      {
			/*
			 * Es wird geschaut ob die existiert und korrekt gefuellt ist..
			 */
			String l_helpKeyElems[] = getHelpKeyElems(l_helpID);
			String l_filename = l_helpKeyElems[0];
			String l_taskHelpId = l_helpKeyElems[1];

			/*
			 * Wir sind sicher, dass die Aufgabentipdatei gibt jetzt wollen wir
			 * auf des Inputstream holen.
			 */
			l_in = getInputStream(l_filename);

			/*
			 * Jetzt starten wir den parser.
			 */
			l_result = ms_parser.parse( l_in );
			if (l_result == null)
				return null;
			
			/*
			 * Wir nehmen aus Map den gewuenschte Task Help.
			 */
			TaskHelpInfo l_info = (TaskHelpInfo) ((Map<?,?>) l_result)
					.get(l_taskHelpId);
			if ( l_info != null) 
         {
				LOG.log( Level.FINE, "TaskHelp content found" );
				TaskHelp l_taskHelp = new TaskHelp( l_info, l_filename);
				// Only successful lookups are cached. A snippet missing from its file is read and
				// parsed again on every request.
				m_cache.put(l_helpID, l_taskHelp);
				return l_taskHelp;
			} 
         else
         {
				LOG.log(
						Level.SEVERE,
						"TaskHelp {0} not found in file {1}",
						new Object[] { l_taskHelpId, l_filename });
			}

		} 
      catch (Exception e) 
      {
         // Every failure inside the try is wrapped here, including a runtime exception from a null
         // parser. The message carries the caller's id, not the context-prefixed one.
         throw new TaskHelpNotFoundException("Error loading TaskHelp with ID "+taskHelpId, e);
		}
      finally 
      {
         // This closes the entry stream opened by getInputStream after parsing, on success and on
         // failure alike.
         if ( l_in != null )
            Safely.close( l_in );
      }
		
		/*
		 * Etwas ging schief.
		 */
		return null;
	}


    /**
     * Hilfsfunktion zum parsen der Hilfe-ID.
     * Ermittelt den Dateinamen und die interne Identifikationsnummer.
     * 
     * @param       helpID Id des Helpcontexts
     * @return      Dateiname und Identifier
     * @exception      TaskHelpNotFoundException Datei nicht gueltig, oder nicht zu finden
     */
    private static String[] getHelpKeyElems(String helpID )
       throws TaskHelpNotFoundException, HelpSystem.HelpDisabledException
    {
       IHelpPage l_helpPage = ms_helpSystem.resolveHelpID(helpID);

       String l_helpKey = l_helpPage.getFileName();
       
       LOG.log( Level.FINE, "Found file name: " + l_helpKey );

       /*
        * Hilfe-ID hat das Format: fileid#snippetid
        */
       if ( !l_helpKey.contains( SNIPPETIDINDICATOR) )
       {
          LOG.log( Level.INFO, "The help ID must have the format fileid#snippetid." );
          throw new TaskHelpNotFoundException("The help ID must have the format fileid#snippetid.");
       }

       // The separator is used as a regular expression. "a#b" gives two parts. "a#b#c" gives three
       // and is rejected. "a#" gives one, because trailing empty strings are dropped, and is
       // rejected. "#b" passes with an empty file part.
       String[] l_helpKeyElems = l_helpKey.split( SNIPPETIDINDICATOR);
       if ( l_helpKeyElems.length != 2 )
       {
          LOG.log( Level.INFO, "The help ID must have the format fileid#snippetid." );
          throw new TaskHelpNotFoundException("The help ID must have the format fileid#snippetid.");
       }

       return l_helpKeyElems; 
    }


    /**
     * Liefert den Inputstream auf diese Taskhilfedatei. Funktioniert nur wenn die Datei
     * in einer Jar Datei liegt.
     * 
     * @param       fileName Dateiname
     * @return      Inputstream
     * @exception      TaskHelpNotFoundException Datei konnte nicht geoeffnet werden
     */
    private static InputStream getInputStream( String fileName )
       throws TaskHelpNotFoundException
    {
    	BufferedInputStream l_bis = null;

    	try
    	{
    		// Expects a jar URL such as "jar:file:/C:/h/help.jar!/t/x.xml", giving the jar path
    		// "C:/h/help.jar" and the entry "t/x.xml". Without "!/" the index 1 access fails, and
    		// that failure is rethrown as TaskHelpNotFoundException.
    		String[] l_jarPathAndFile = fileName.split( "!/" );
    		String l_jarPath = HelpImageResolver.jarFilePath( l_jarPathAndFile[0] );

    		final JarFile l_jarFile = new JarFile( l_jarPath );
    		try
    		{
    			InputStream l_fis = l_jarFile.getInputStream( l_jarFile.getEntry( l_jarPathAndFile[1] ));

    			l_bis = new BufferedInputStream( l_fis )
    			{
    				@Override
    				public void close() throws IOException
    				{
    					try
    					{
    						super.close();
    					}
    					finally
    					{
    						l_jarFile.close();
    					}
    				}
    			};
    		}
    		finally
    		{
    			if ( l_bis == null )
    				l_jarFile.close();
    		}

    		LOG.log( Level.FINE, "Stream openend from file: " + fileName );

    		return l_bis;
    	}
    	catch ( Exception e )
    	{
           throw new TaskHelpNotFoundException("Could not open file "+fileName, e);
    	}
    }

}
