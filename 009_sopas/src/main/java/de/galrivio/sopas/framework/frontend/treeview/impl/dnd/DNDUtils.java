/*
 * Static helpers that read a Swing TransferSupport during a tree drop: bit tests on the drop
 * action and the user drop action, the node and child index of a JTree drop location, and
 * transferable data with checked exceptions turned unchecked. The location helpers assume the
 * support belongs to a drop onto a JTree.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;
import javax.swing.tree.TreePath;

public final class DNDUtils
{
   public static boolean isMove(TransferSupport transferSupport)
   {
      // A bit test rather than equality, so a combined action such as COPY_OR_MOVE (COPY 1 | MOVE
      // 2 = 3) counts as a move and also as a copy.
      if ((transferSupport.getDropAction() & TransferHandler.MOVE) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isCopy(TransferSupport transferSupport)
   {
      if ((transferSupport.getDropAction() & TransferHandler.COPY) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isLink(TransferSupport transferSupport)
   {
      if ((transferSupport.getDropAction() & TransferHandler.LINK) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isReference(TransferSupport transferSupport)
   {
      // DnDConstants.ACTION_REFERENCE has the same value as ACTION_LINK, so this answers exactly
      // as isLink does.
      if ((transferSupport.getDropAction() & DnDConstants.ACTION_REFERENCE) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isUserMove(TransferSupport transferSupport)
   {
      // Uses the user drop action, the one the user picked (for example by modifier keys), instead
      // of the drop action that will be performed.
      if ((transferSupport.getUserDropAction() & TransferHandler.MOVE) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isUserCopy(TransferSupport transferSupport)
   {
      if ((transferSupport.getUserDropAction() & TransferHandler.COPY) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isUserLink(TransferSupport transferSupport)
   {
      if ((transferSupport.getUserDropAction() & TransferHandler.LINK) != 0)
      {
         return true;
      }
      return false;
   }


   public static boolean isUserReference(TransferSupport transferSupport)
   {
      if ((transferSupport.getUserDropAction() & DnDConstants.ACTION_REFERENCE) != 0)
      {
         return true;
      }
      return false;
   }


   public static Object getTargetNode(TransferSupport transferSupport)
   {
      // The cast holds only for drops on a JTree; getDropLocation throws IllegalStateException
      // when the support is not for a drop.
      JTree.DropLocation l_dropLocation = (JTree.DropLocation) transferSupport.getDropLocation();
      TreePath l_path = l_dropLocation.getPath();
      // A drop location without a path gives null instead of a node.
      if (l_path != null)
      {
         return l_path.getLastPathComponent();
      }
      else
      {
         return null;
      }
   }


   public static int getChildIndex(TransferSupport transferSupport)
   {
      JTree.DropLocation l_dropLocation = (JTree.DropLocation) transferSupport.getDropLocation();
      return l_dropLocation.getChildIndex();
   }


   private DNDUtils()
   {
      // no instances of this class possible
   }


   public static boolean isDropOnNode(TransferSupport transferSupport)
   {
      int l_dropPlace = getChildIndex(transferSupport);

      // JTree reports child index -1 when the drop lands on the path's node itself; any other
      // value, e.g. 2, means insertion as the child at that index.
      if (l_dropPlace == -1)
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   public static Object getTransferData(TransferSupport transferSupport, DataFlavor flavor)
   {
      try
      {
         Transferable l_transferable = transferSupport.getTransferable();

         // Both checked exceptions are wrapped in RuntimeException, so a flavor the transferable
         // lacks surfaces as an unchecked failure to the caller.
         return l_transferable.getTransferData(flavor);
      }
      catch (UnsupportedFlavorException e)
      {
         throw new RuntimeException(e);
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }
}
