/*
 * Gives every ITransferSupport method a do-nothing default, so a subclass overrides only the drag
 * or drop side it needs. With the defaults a member adds no source actions, contributes no
 * transferable and never claims a drop, leaving it inert inside CompoundTransferHandler.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class TransferSupportAdapter implements ITransferSupport
{
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport#canImport(javax.swing.TransferHandler.TransferSupport)
	 */
	public boolean canImport(TransferHandler.TransferSupport support)
	{
		// False here lets later members in the list handle the drop.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport#createTransferable(javax.swing.JComponent)
	 */
	public Transferable createTransferable(JComponent c)
	{
		// Returning null keeps this member out of the CompoundTransferable, since
		// CompoundTransferHandler skips null results.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
	 */
	public void exportDone(JComponent c, Transferable t, int act)
	{
		// intentionally blank
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport#getSourceActions(javax.swing.JComponent)
	 */
	public int getSourceActions(JComponent c)
	{
		return TransferSupportAdapter.NONE;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport#importData(javax.swing.TransferHandler.TransferSupport)
	 */
	public boolean importData(TransferHandler.TransferSupport support)
	{
		return false;
	}
}
