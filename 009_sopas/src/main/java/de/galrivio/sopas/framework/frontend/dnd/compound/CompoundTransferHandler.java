/*
 * Lets one Swing component serve several drag and drop behaviours by passing each TransferHandler
 * callback to a list of ITransferSupport members. On export, source actions are ORed, non-null
 * transferables merge into one CompoundTransferable, and exportDone reaches every member; on
 * import, the first member in list order that accepts the drop handles it.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CompoundTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = -9051577342235720656L;

	/**
	 * Every element must be an ITransferSupport, as each callback casts it; the list itself is
	 * stored, not copied.
	 */
	private final List<?> m_transferSupports;
	
	public CompoundTransferHandler(List<?> transferSupports)
	{
		super();
		
		m_transferSupports = transferSupports;
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		int l_sourceActions = ITransferSupport.NONE;

		Iterator<?> i = m_transferSupports.iterator();

		while(i.hasNext())
		{
			ITransferSupport l_dragOperation = (ITransferSupport) i.next();

			// Example: members returning COPY and MOVE give COPY_OR_MOVE, while an empty list
			// gives NONE.
			l_sourceActions |= l_dragOperation.getSourceActions(c);
		}

		return l_sourceActions;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		List<Transferable> l_transferables = new ArrayList<Transferable>();
		
		Iterator<?> i = m_transferSupports.iterator();
		
		while(i.hasNext())
		{	
			ITransferSupport l_dragOperation = (ITransferSupport) i.next();
			
			Transferable l_transferable = l_dragOperation.createTransferable(c);
			
			if(l_transferable!=null)
			{
				l_transferables.add(l_transferable);
			}
		}
		
		return new CompoundTransferable(l_transferables);
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action)
	{
		Iterator<?> i = m_transferSupports.iterator();

		while(i.hasNext())
		{
			ITransferSupport l_dragOperation = (ITransferSupport) i.next();

			l_dragOperation.exportDone(c, data, action);
		}
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support)
	{
		Iterator<?> i = m_transferSupports.iterator();
		
		while(i.hasNext())
		{
			ITransferSupport l_dropOperation = (ITransferSupport) i.next();
			
			if(l_dropOperation.canImport(support))
			{
				return true;
			}
		}		
		
		return false;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support)
	{
		Iterator<?> i = m_transferSupports.iterator();
		
		while(i.hasNext())
		{
			ITransferSupport l_dropOperation = (ITransferSupport) i.next();
			
			// canImport is asked again so the member that claimed the drop does the import; later
			// members are never tried even if that import fails.
			if(l_dropOperation.canImport(support))
			{
				return l_dropOperation.importData(support);
			}
		}		
		
		return false;
	}
}
