/*
 * Abstract base for a multi-step dialog whose content pane is a card layout of named panels that
 * subclasses add through addDialogContents and addPanel. Subclasses switch steps with show, first,
 * next, previous and last. They build buttons from cached actions that route clicks to the
 * abstract *Pressed callbacks. initialize supplies the download and device objects the getters
 * return. Closing the window, pressing Escape while it is enabled, or calling terminate all clear
 * the actions, clean up the download object and dispose the dialog.
 */
package de.galrivio.sopas.firmwaredownload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.common.SimpleAction;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Dialog wrapper for FirmwareDownloader.
 * 
 * It provides means to handle
 * - ESCAPE by window-wrapper
 * - information needed by inheriting classes
 * - cardlayout (content panel)
 * 
 */

public abstract class FirmwareDownloadDialog extends JDialog
{
   private static final long   serialVersionUID = -5662512549111081139L;

   /**
    * ESCAPE-action to escape the window.
    * See #enableEscape(), #disableEscape().
    */
   private final static Object ESCAPE_ACTION = "ESCAPE_ACTION";

   /**
    * The same CardLayout instance is installed on the content pane and used by the navigation
    * methods, so they all operate on getContentPane().
    */
   private CardLayout          m_layout       = new CardLayout ();

   private IFirmwareDownload   m_downLoad;
   private IDeviceObject       m_device;

   private Action              m_proceedAction;
   private Action              m_downloadAction;
   private Action              m_abortAction;
   private Action              m_finishAction;
   private Action              m_retryAction;

   /**
    * Maps card names to panels so that show can focus the panel it makes visible; addPanel is the
    * only method that fills it.
    */
   private HashMap<String, JComponent> m_panelMap;

   public FirmwareDownloadDialog (Frame owner)
   {
      super (owner);

      getContentPane ().setLayout (m_layout);

      setTitle (Resources.getText ("DOWNLOAD_WINDOW_TITLE"));
      setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
      
      // Closing through the window frame goes through terminate, so the download object is cleaned
      // up as well as the window disposed.
      addWindowListener (new WindowAdapter ()
      {
         public void windowClosing (WindowEvent e)
         {
            terminate ();
         }
      });

      // The map must exist before addDialogContents runs, because subclass code calls addPanel
      // from there. That call runs during this superclass constructor, before the subclass's own
      // field initializers, so it must not rely on them.
      m_panelMap = new HashMap<String, JComponent> ();
      addDialogContents();
      // pack runs after the contents are added, so the dialog sizes to the largest card, and
      // centering then uses that size.
      pack ();

      SwingUtil.centerOnWindow(this, owner);
      
      // The Escape action is registered once in the action map; enableEscape and disableEscape
      // only add or remove the key binding that points to it.
      getRootPane().getActionMap().put (ESCAPE_ACTION, new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            terminate ();
         }
      });
      enableEscape (); 
   }
   public FirmwareDownloadDialog (Frame owner, boolean isDownload)
   {
      // The delegated constructor has already set the download title; it is replaced here when
      // isDownload is false.
      this (owner);
      
      if (isDownload)
         setTitle (Resources.getText ("DOWNLOAD_WINDOW_TITLE"));
      else
         setTitle (Resources.getText ("UPLOAD_WINDOW_TITLE"));
   }

   /**
    * Construct the dialogs contents, to be implemented by derived classes.
    */
   protected abstract void addDialogContents();

   public void initialize (IFirmwareDownload dl, IDeviceObject dev)
   {
      // Both arguments are required; a null in either throws before any field changes, so earlier
      // values stay in place.
      if (dl == null || dev == null) throw new NullPointerException ();
      m_downLoad = dl;
      m_device = dev;
   }

   public void enableEscape()
   {
      KeyStroke l_keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW ).put(l_keyStroke, ESCAPE_ACTION);
   }

   public void disableEscape()
   {
      KeyStroke l_keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(l_keyStroke);
   }

   /**
    * finish download and close dialog
    */
   public void terminate ()
   {
      // Clearing the cached actions makes any later getter call build a new action.
      m_abortAction    = null;
      m_downloadAction = null;
      m_finishAction   = null;
      m_proceedAction  = null;
      m_retryAction    = null;
      
      // The null check stops a second terminate, or one before initialize, from calling cleanUp.
      // The field is cleared afterwards, so getFirmwareDownload returns null.
      if (m_downLoad != null)
      {
         m_downLoad.cleanUp (null);
         m_downLoad = null;
      }
      m_device = null;
      dispose ();
   }

   /**
    * Getter for iobject.
    */
   public IFirmwareDownload getFirmwareDownload ()
   {
      return m_downLoad;
   }
   public IDeviceObject getDevice ()
   {
      return m_device;
   }

   /**
    * Functions to access the card layout
    */
   protected void addPanel (JComponent panel, String name)
   {
      m_panelMap.put (name, panel);
      getContentPane().add (panel, name);
   }
   public void first ()
   {
      m_layout.first (getContentPane ());
   }
   public void last ()
   {
      m_layout.last (getContentPane ());
   }
   public void next ()
   {
      m_layout.next (getContentPane ());
   }
   public void previous ()
   {
      m_layout.previous (getContentPane ());
   }
   /**
    * name must have been registered through addPanel with a JPanel; otherwise the focus call fails
    * with a NullPointerException or ClassCastException.
    */
   public void show (String name)
   {
      m_layout.show (getContentPane(), name);
      
      // Focus the shown panel so that it receives key events
      ((JPanel)m_panelMap.get (name)).requestFocusInWindow ();
   }

   /**
    * different actions with different action names.
    */
   public Action getProceedAction ()
   {
      // The action is created on first request and cached, so all buttons built from this getter
      // share one action; the other four getters follow the same pattern with their own label and
      // callback.
      if (m_proceedAction == null)
      {
         m_proceedAction = new SimpleAction (Resources.getText ("BTN_PROCEED"))
         {
            public void actionPerformed (ActionEvent e)
            {
               proceedPressed ();
            }
         };
      }
      return m_proceedAction;
   }
   public Action getDownloadAction ()
   {
      if (m_downloadAction == null)
      {
         m_downloadAction = new SimpleAction (Resources.getText ("BTN_DOWNLOAD"))
         {
            public void actionPerformed (ActionEvent e)
            {
               downloadPressed ();
            }
         };
      }
      return m_downloadAction;
   }
   public Action getAbortAction ()
   {
      if (m_abortAction == null)
      {
         m_abortAction = new SimpleAction (Resources.getText ("BTN_ABORT"))
         {
            public void actionPerformed (ActionEvent e)
            {
               abortPressed ();
            }
         };
      }
      return m_abortAction;
   }
   public Action getFinishAction ()
   {
      if (m_finishAction == null)
      {
         m_finishAction = new SimpleAction (Resources.getText ("BTN_FINISH"))
         {
            public void actionPerformed (ActionEvent e)
            {
               finishPressed ();
            }
         };
      }
      return m_finishAction;
   }
   public Action getRetryAction ()
   {
      if (m_retryAction == null)
      {
         m_retryAction = new SimpleAction (Resources.getText ("BTN_RETRY"))
         {
            public void actionPerformed (ActionEvent e)
            {
               retryPressed ();
            }
         };
      }
      return m_retryAction;
   }

   /**
    * Button callbacks
    */
   protected abstract void proceedPressed ();
   protected abstract void downloadPressed ();
   protected abstract void abortPressed ();
   protected abstract void finishPressed ();
   protected abstract void retryPressed ();
}
