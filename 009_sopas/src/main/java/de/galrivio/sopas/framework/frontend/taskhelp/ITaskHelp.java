package de.galrivio.sopas.framework.frontend.taskhelp;

import javax.swing.JComponent;

/**
 * Allgemeines Interface zur Darstellung von Task Hilfen im unteren bereich der
 * Oberflaeche.
 * 
 * 
 */
public interface ITaskHelp
{

   /**
    * Setzt die anzuzeigende Task Hilfe unabhaengig von der Device Page 
    * anhand der übergebenen Task-Help-Id.
    * 
    * @param           taskHelpId Id der Task Hilfe
    * 
    * @exception TaskHelpNotFoundException Exception falls beim Laden der Hilfe Fehler auftreten
    */
   void setToolTaskHelp(String taskHelpId) throws TaskHelpNotFoundException;

   /**
    * Setzt die anzuzeigende Task Hilfe innerhalb einer Device Page.
    * anhand der übergebenen Task-Help-Id.
    * 
    * @param           taskHelpId Id der Task Hilfe
    * @param           page Page, in dessen Bereich die Task Hilfe angezeigt werden soll
    * 
    * @exception TaskHelpNotFoundException Exception falls beim Laden der Hilfe Fehler auftreten
    */
  void setDeviceTaskHelp(String taskHelpId, Object page) throws TaskHelpNotFoundException;

   /**
    * Liefert die ID der zuletzt geladenen Hilfe.
    * 
    * @return            ID des Helpcontextes der zuletzt geladenen Hilfe
    */
   String getHelpId();
   
   /**
    * Liefert das Objekt, auf das sich die Hilfe bezieht. Dies kann eine Device-Page
    * sein, im Falle eine Tool bezogenen Hilfe wird <code>null</code> geliefert.
    * 
    * @return            Page, in dessen Bereich die Task Hilfe angezeigt wird
    */
   Object getOwner();

   /**
    * Liefert die Komponente uss dem Task Help UI Bereich.
    * 
    * @return            Komponente
    */
   JComponent getComponent();
   
}
