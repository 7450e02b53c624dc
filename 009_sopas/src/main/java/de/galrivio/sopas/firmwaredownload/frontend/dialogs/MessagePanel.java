/*
 * Builds a panel with a centered HTML message label above a row of buttons built from the given
 * actions; setMessage is the only way to change the text afterwards.
 */
package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels.ButtonPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that covers
 * - message display
 * - button panel
 * 
 * The message to be displayed can be changed at runtime, 
 * using setMessage. See (#setMessage()).
 *       
 */

public class MessagePanel extends JPanel 
{
   private static final long serialVersionUID = 7651857083129582764L;

   private JLabel            m_messageLabel;
   
   public MessagePanel (Action[] buttonActions)
   {
      // The panel starts with no message, because setMessage(null) leaves the label text null.
      this (null, buttonActions);
   }
   public MessagePanel (String text, Action[] buttonActions)
   {
      super ();
      
      setLayout (new GridBagLayout());
      
      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0;
      c.gridy = 0;

      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.RELATIVE;

      c.weightx = 1.0;
      c.weighty = 1.0;

      c.anchor = GridBagConstraints.CENTER;
      c.fill   = GridBagConstraints.BOTH;

      c.insets = new Insets (4,4,4,4);
      c.ipadx  = 0;
      c.ipady  = 0;
      
      m_messageLabel = new JLabel ();
      m_messageLabel.setHorizontalAlignment (JLabel.CENTER);
      m_messageLabel.setVerticalAlignment (JLabel.CENTER);
      add (m_messageLabel, c);

      // The buttons take the remaining rows below the label, with no extra height and horizontal
      // fill only, so the label gets all spare vertical space.
      c.gridy  = GridBagConstraints.RELATIVE;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.weighty = 0.0;
      c.fill   = GridBagConstraints.HORIZONTAL;

      ButtonPanel bp = new ButtonPanel(buttonActions);
      add (bp, c);
      
      // This call comes last because it writes to m_messageLabel, which is created above.
      setMessage (text);
   }
   
   /**
    * Sets the message to be displayed.
    * 
    * @param txt the text to be displayed.
    */
   public void setMessage (String txt)
   {
      String l_message = txt;
      // null skips the HTML wrapping and clears the label; otherwise each newline becomes <BR>,
      // e.g. "Done\nRestart device" shows as two lines.
      if (l_message != null)
         l_message = "<HTML><BODY>" + l_message.replaceAll ("\\n", "<BR>") + "</BODY></HTML>";
      m_messageLabel.setText (l_message);
   }
}
