/*
 * Defines one drag or drop behaviour that CompoundTransferHandler combines with others; its
 * methods mirror TransferHandler callbacks, and its constants copy TransferHandler action values
 * so implementors can use them directly.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public interface ITransferSupport
{
	int NONE = TransferHandler.NONE;
	int COPY = TransferHandler.COPY;;
	int MOVE = TransferHandler.MOVE;
	int COPY_OR_MOVE = TransferHandler.COPY_OR_MOVE;;
	int LINK = TransferHandler.LINK;;

	public int getSourceActions(JComponent c);
	public Transferable createTransferable(JComponent c);
	public void exportDone(JComponent c, Transferable t, int act);
	public boolean canImport(TransferHandler.TransferSupport support);
	public boolean importData(TransferHandler.TransferSupport support);
}
