/*
 * List label whose text comes from a MessageFormat pattern filled with a 1-based row count.
 */
package de.galrivio.sopas.framework.frontend.undo;

import de.galrivio.sopas.framework.frontend.undo.pulldownbutton.DefaultListLabel;

import java.text.MessageFormat;

// ********************************************************************
/**
 * This class can be used to label a UndoableEdit implementor
 * somehow.
 */
public class UndoableEditListLabel extends DefaultListLabel
{
   private String m_formatString;

   // ***************************************************************
   /** Constructor
    */
   public UndoableEditListLabel(String formatString)
   {
      m_formatString = formatString;
   }

   // ***************************************************************
   /** {@inheritDoc}
    *
    */
   @Override
   public void updateListLabel(Object value, int index)
   {
      // Placeholder {0} receives index+1, so row 0 yields 1 and row 2 yields 3, the count of rows
      // from the first through that one.
      setText(MessageFormat.format(m_formatString,  new Integer(index+1)));
   }
}
