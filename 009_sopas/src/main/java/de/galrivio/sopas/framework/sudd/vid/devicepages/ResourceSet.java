package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.common.resources.Resources;

/**
 * Für den Zugriff auf Resourcekostanten innerhalb der Pages.
 * Jeder Parameter besitzt ein Resourceset, wobei in den Resourcedateien <Resourceset>.Caption,
 * <Resourceset>.ToolTip, <Resourceset>.HelpID und <Resourceset>.OnScrHelp als Zuordnung des Textes
 * zum Parameter verwendet werden.
 * Diese Klasse umfasst den Zugriff auf diese vier Eigenschaften.
 * Wenn keine Caption in der Resourcedatei gefunden wird, wird der Key in spitzen Klammern
 * als Caption gesetzt.
 */
public class ResourceSet {
   
   /**
    * The handle is only passed on to Resources.getText and is never inspected here.
    */
   private final Object m_resourceHandle;         
   private final String m_resourceSet; 
   
   /**
    * Konstruktor merkt sich Resourceset und Resourcehandle für spätere Abfragen.
    * @param resourceSet das Resourceset, das abgefragt werden soll
    * @param resourceHandle Resourcehandler, der die Resourcen beinhaltet
    */
   public ResourceSet( String resourceSet, Object resourceHandle ) 
   {
      m_resourceHandle = resourceHandle;
      m_resourceSet = resourceSet;
   }
      
   /**
    * Das Caption-Feld eines Resourcensets. Es wird der String im Resourcehandle
    * gesucht, der unter dem Key <ResourceSet>.Caption zu finden ist.
    * Wenn kein String gefunden wird, wird als Default der Key verwendet
    * und <> außen herum gehängt.
    * @return das Caption des Resourcensets.
    */
   public String getCaption(){
      String l_key = m_resourceSet + ".Caption" ;
      // A missing caption falls back to the key in angle brackets. For example, resource set
      // "Speed" without an entry yields "<Speed.Caption>", so an untranslated parameter still
      // shows up on the page.
      return ( Resources.getText( m_resourceHandle,l_key, "<" + l_key + ">" ));
   }
   
   /**
    * Das ToolTip-Feld eines Resourcensets. Es wird der String im Resourcehandle
    * gesucht, der unter dem Key <ResourceSet>.ToolTip zu finden ist.
    * @return das ToolTip des Resourcensets.
    */
   public String getToolTip(){
      // Unlike the caption, a missing tooltip yields an empty string rather than the key.
      return ( Resources.getText(m_resourceHandle,m_resourceSet + ".ToolTip", "" ) );
   }
   
   /**
    * Die Usermanual-Id eines Resourcensets. Es wird der String im Resourcehandle
    * gesucht, der unter dem Key <ResourceSet>.HelpID zu finden ist.
    * @return das HelpID des Resourcensets.
    */
   public String getHelpID(){
      // A missing help ID yields null, so callers must check for null before use.
      return ( Resources.getText(m_resourceHandle,m_resourceSet + ".HelpID" , null) );
   }  
   
   /**
    * Die ID der on-screen help-Id eines Resourcensets. Es wird der String im Resourcehandle
    * gesucht, der unter dem Key <ResourceSet>.OnScrHelp zu finden ist.
    * @return die onscr Id des Resourcensets.
    */
   public String getOnScrHelp(){
      // As with the help ID, a missing entry yields null.
      return ( Resources.getText(m_resourceHandle,m_resourceSet + ".OnScrHelp" , null) );
   }
      
   
}
