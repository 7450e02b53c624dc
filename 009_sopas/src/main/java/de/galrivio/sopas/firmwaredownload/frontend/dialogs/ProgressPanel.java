package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

import de.galrivio.sopas.framework.common.IProgressListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Panel that covers
 * - message display
 * - progress
 * 
 * The message to be displayed is provided by the constructor and cannot
 * be changed later.
 * 
 * The progress is provided by a progress adapter.
 * There are two progress functions:
 * - progress by message: text is displayed in the message label
 * - progress by integer (0..100), the progress in % is displayed in the 
 *   progress bar.
 *   If -1 is given, an indeterminate progress is displayed.
 * 
 */

public class ProgressPanel extends JPanel
{
   private static final long        serialVersionUID = -4074390482920928194L;

   private IProgressListener        m_progressListener;

   private JProgressBar             m_progressBar;
   private JLabel                   m_progressMessage;

   /**
    * Listener calls may arrive on any thread. Every label and bar update is handed to the Swing
    * event thread with invokeLater.
    */
   private class MyProgressAdapter implements IProgressListener
   {
      public void progress (String text)
      {
         // A null text is ignored and the previous message stays.
         if( text != null)
         {
            // Converted on the calling thread. Only setText runs later.
            String l_txt = "<HTML><BODY>" + text.replaceAll ("\\n", "<BR>") + "</BODY></HTML>";
            SwingUtilities.invokeLater (new Runnable ()
            {
               public void run ()
               {
                  m_progressMessage.setText(l_txt);
               }
            });
         }
      }
      public void progress (final int percentage)
      {
         SwingUtilities.invokeLater (new Runnable ()
         {
            public void run ()
            {
               // -1 switches the bar to indeterminate mode and hides the percentage text.
               if (percentage == -1)
               {
                  m_progressBar.setIndeterminate (true);
                  m_progressBar.setStringPainted (false);
               }
               else
               {
                  // The bar's model clamps values outside 0..100, so 120 shows as 100.
                  m_progressBar.setIndeterminate (false);
                  m_progressBar.setValue(percentage);
                  m_progressBar.setStringPainted (true);
               }
            }
         });
      }
   }

   public ProgressPanel (String text)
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
      
      // text must not be null.
      String l_txt = "<HTML><BODY>" + text.replaceAll ("\\n", "<BR>") + "</BODY></HTML>";
      JLabel lb = new JLabel (l_txt);
      lb.setHorizontalAlignment (JLabel.CENTER);
      lb.setVerticalAlignment (JLabel.CENTER);
      add (lb, c);

      c.gridy  = GridBagConstraints.RELATIVE;
      c.gridheight = GridBagConstraints.RELATIVE;
      c.weighty = 0.0;

      m_progressBar = new JProgressBar(0, 100);
      m_progressBar.setStringPainted (true);
      add (m_progressBar, c);
      
      c.gridheight = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;

      // Starts with the same text as the top label until the first progress message arrives.
      m_progressMessage = new JLabel (l_txt);
      m_progressMessage.setHorizontalAlignment (JLabel.CENTER);
      m_progressMessage.setVerticalAlignment (JLabel.CENTER);
      add (m_progressMessage, c);
   }
   
   /**
    * Gets the progress listener for this panel.
    * 
    * @return the progress listener.
    */
   public IProgressListener getProgressListener ()
   {
      // Created lazily. The same listener is returned on every call.
      if (m_progressListener == null)
      {
         m_progressListener = new MyProgressAdapter ();
      }
      return m_progressListener;
   }
}
