/*
 * Builds a vertical panel with a centered multi-line message on top, a file request panel in the
 * middle and a row of buttons from the given actions at the bottom. Filter, path and
 * selection-listener calls are all passed on to the inner file request panel.
 */
package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels.ButtonPanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels.FileRequestPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 *
 * Panel that covers
 * - message display
 * - file selection request
 * - button panel
 *
 * The message to be displayed is provided by the constructor and cannot
 * be changed later.
 *
 * The button panel is configured by the constructor and cannot be changed later.
 *
 * The file request panel is managed completely internally.
 */

public class FileNamePanel extends JPanel
{
   private static final long serialVersionUID = 4965869817657485870L;

   /**
    * Created once in the constructor and never replaced, so every setter, getter and listener
    * method below works on the same file request panel.
    */
   private FileRequestPanel  m_fp;

   public FileNamePanel (String text, Action[] buttonActions)
   {
      this (text, null, buttonActions);
   }
   public FileNamePanel (String text, FileFilter fileFilter, Action[] buttonActions)
   {
      super ();
      
      setLayout (new GridBagLayout());
      
      // One constraints object is reused for all three rows; each later add changes only the
      // fields that differ, so insets, fill and full-row width carry over.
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
      
      // text must not be null, since replaceAll is called on it. Each newline becomes an HTML line
      // break, e.g. "Select file\nthen press OK" becomes <HTML><BODY>Select file<BR>then press
      // OK</BODY></HTML>, shown as two lines.
      String l_txt = "<HTML><BODY>" + text.replaceAll ("\\n", "<BR>") + "</BODY></HTML>";
      JLabel lb = new JLabel (l_txt);
      lb.setHorizontalAlignment (JLabel.CENTER);
      lb.setVerticalAlignment (JLabel.CENTER);
      add (lb, c);

      // RELATIVE rows stack the file panel and the buttons below the message, and weighty 0 leaves
      // all extra height to the message label.
      c.gridy  = GridBagConstraints.RELATIVE;
      c.gridheight = GridBagConstraints.RELATIVE;
      c.weighty = 0.0;

      m_fp = new FileRequestPanel (fileFilter);
      add (m_fp, c);
      
      c.gridheight = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;

      ButtonPanel bp = new ButtonPanel(buttonActions);
      add (bp, c);
   } // FileNamePanel
   
   public void setFileFilter (FileFilter fileFilter)
   {
      m_fp.setFileFilter (fileFilter);
   }

   public void setPath (String path)
   {
      m_fp.setPath (path);
   }
   
   public String getPath ()
   {
      return m_fp.getPath ();
   }

   public void addSelectionListener (IFileSelectionListener listener)
   {
      m_fp.addSelectionListener (listener);
   }

   public void removeSelectionListener (IFileSelectionListener listener)
   {
      m_fp.removeSelectionListener (listener);
   }
}
