/*
 * Shows a small "Downloading" dialog with a label and a progress bar that Executor updates, hides
 * and shows during a download. It listens on the parent frame so the dialog reappears when the
 * parent is shown, and Cleanup must be called to remove that listener. While the dialog is shown
 * the parent frame is disabled, and hideDialog enables it again.
 */
package de.galrivio.div05.firmwaredownload;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog
{
    /**
     * Owned by the parent frame given to the constructor; showDialog and hideDialog reach that
     * frame through getParent.
     */
    JDialog _dialog = null;
    
    private JProgressBar _downloadProgress = new JProgressBar();
    private JLabel _downloadLabel = new JLabel();
    
    private Frame m_Parent;
    
    /**
     * Passing this to Update switches the bar to indeterminate mode and leaves its value
     * unchanged.
     */
    public static final int INDETERMINATE = -1;
    
    public ProgressDialog(Frame parent, int locationX, int locationY) 
    {
        m_Parent = parent;
        
        _dialog = new JDialog(parent);
        
        _dialog.setLayout(new GridBagLayout());
        _dialog.setSize(400,200);
        // Example: a parent at y 300 puts the dialog at y 100, 200 pixels above the given point.
        if (parent.isVisible())
        {
          _dialog.setLocation(locationX, locationY-200);
        }
        _dialog.setTitle("Downloading");
        _dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        // The bar is configured for 0 to 100 only when the parent is visible; otherwise it keeps
        // its defaults.
        if (parent.isVisible())
        {
          _downloadProgress.setAlignmentY(0);
          _downloadProgress.setAlignmentX(0);
          _downloadProgress.setMinimum(0);
          _downloadProgress.setMaximum(100);
      
          _downloadProgress.setStringPainted(true);
          _downloadProgress.setIndeterminate(false);
      
          _downloadProgress.setSize(380,20);
          _downloadProgress.setVisible(true);
        }
        
        GridBagConstraints constraint = new GridBagConstraints();
        
        constraint.gridx = 0;
        constraint.gridy = 0;
        _dialog.getContentPane().add(_downloadLabel,constraint);
        
        constraint.gridx = 0;
        constraint.gridy = 2;
        _dialog.getContentPane().add(_downloadProgress,constraint);
        
        // Show the dialog again when the parent is shown
        parent.addComponentListener(listener);
    }
    
    /**
     * Without this call the parent keeps a reference to this dialog through the listener.
     */
    public void Cleanup()
    {
        m_Parent.removeComponentListener(listener);
    }
    
    /**
     * Any value other than INDETERMINATE is passed directly to setValue, for example 40 for 40
     * percent.
     */
    public void Update(String info, int iVal)
    {
        if (iVal == INDETERMINATE)
        {
            _downloadProgress.setIndeterminate(true);
        }
        else
        {
            _downloadProgress.setIndeterminate(false);
            _downloadProgress.setValue(iVal);
        }
        
        _downloadLabel.setText(info);
    }
    
    /**
     * The parent is disabled even when it is hidden and the dialog therefore stays invisible.
     */
    public void showDialog()
    {
        _dialog.getParent().setEnabled(false);
        if (_dialog.getParent().isVisible())
          _dialog.setVisible(true);
    }
    
    /**
     * Enables the parent again, so a modal login dialog opened next is not blocked.
     */
    public void hideDialog()
    {
        _dialog.getParent().setEnabled(true);
        _dialog.setVisible(false);
    }
    
  /**
   * Attached to the parent in the constructor; when the parent is shown, the dialog is made
   * visible again.
   */
  private ComponentListener listener = new ComponentAdapter()
    {
        public void componentShown(ComponentEvent e)
        {
            int id = e.getID();
            if (id == ComponentEvent.COMPONENT_SHOWN)
            {
                _dialog.setVisible(true);
            }
            if (id == ComponentEvent.COMPONENT_HIDDEN)
            {
                _dialog.setVisible(false);
            }
        }
    };
    
}
