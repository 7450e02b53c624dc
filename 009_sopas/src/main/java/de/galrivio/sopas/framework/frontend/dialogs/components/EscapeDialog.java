package de.galrivio.sopas.framework.frontend.dialogs.components;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes as the window frame's close button does: its default close
 * operation and its window listeners apply.
 */
public class EscapeDialog extends JDialog
{
   private static final long serialVersionUID = 1L;

   private static final String ESCAPE_ACTION = "EscapeDialog.close";

   public EscapeDialog(Frame owner, boolean modal)
   {
      super(owner, modal);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION);
      getRootPane().getActionMap().put(ESCAPE_ACTION, new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            dispatchEvent(new WindowEvent(EscapeDialog.this, WindowEvent.WINDOW_CLOSING));
         }
      });
   }
}
