package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

/**
 * To be implemented by classes which are interested in actions on a 
 * FileRequestPanel.
 * 
 */

public interface IFileSelectionListener
{
   /**
    * Carries no data. A listener has to query the panel it is registered on.
    */
   void selectionChanged ();
}
