package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels.ButtonPanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels.ComboPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that covers
 * - message display
 * - select combobox to select from a map of any objects
 * - button panel
 * 
 * The message to be displayed is provided by the constructor and cannot
 * be changed later.
 * 
 * The choices to be selected from are given by the constructor or set by a public function.
 * 
 */

public class SelectChoicePanel extends JPanel
{
   private static final long   serialVersionUID = 2131982353044420085L;

   private ComboPanel          m_comboPanel;

   public SelectChoicePanel (String text, String label, Action[] buttonActions)
   {
      // Starts without choices. setChoices supplies them later.
      this (text, label, null, buttonActions);
   }
   /**
    * The LinkedHashMap type fixes the entries' iteration order to the order in which they were
    * inserted.
    */
   public SelectChoicePanel (String text, String label, LinkedHashMap<?, ?> choices, Action[] buttonActions)
   {

      super ();
      
      setLayout (new GridBagLayout());
      
      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0;
      c.gridy = 0;

      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.gridheight = 1;

      c.weightx = 1.0;
      c.weighty = 1.0;

      c.anchor = GridBagConstraints.CENTER;
      c.fill   = GridBagConstraints.BOTH;

      c.insets = new Insets (4,4,4,4);
      c.ipadx  = 0;
      c.ipady  = 0;
      
      // text must not be null. Newlines become HTML line breaks, so "A\nB" shows as two lines.
      String l_txt = "<HTML><BODY>" + text.replaceAll ("\\n", "<BR>") + "</BODY></HTML>";
      JLabel lb = new JLabel (l_txt);
      lb.setHorizontalAlignment (JLabel.CENTER);
      lb.setVerticalAlignment (JLabel.CENTER);
      add (lb, c);

      c.gridy  = GridBagConstraints.RELATIVE;
      c.gridheight = GridBagConstraints.RELATIVE;
      // Only the message row grows vertically. The combo row and the button row keep their
      // preferred height.
      c.weighty = 0.0;

      m_comboPanel = new ComboPanel (label, choices);  
      add (m_comboPanel, c);
      
      c.gridheight = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;

      ButtonPanel bp = new ButtonPanel(buttonActions);
      add (bp, c);
   }

   /**
    * Sets the choices to be displayed in selection combobox.
    * 
    * @param choices objects to be displayed in selection combobox.
    */
   public void setChoices (LinkedHashMap<?, ?> choices)
   {
      m_comboPanel.setChoices (choices);
   }
   
   /**
    * Marks the specified object as selected in the combobox.
    * The specified object has to be contained in the choices given 
    * by the constructor or by {@link #setChoices(LinkedHashMap) setChoices}
    * 
    * @param anItem the object to be selected.
    */
   public void setSelected (Object anItem)
   {
      m_comboPanel.setChoice (anItem);
   }
   
   /**
    * Gets the item currently selected in the combobox.
    * 
    * @return the object selected in the combobox.
    */
   public Object getChoice ()
   {
      return m_comboPanel.getChoice ();
   }
}
