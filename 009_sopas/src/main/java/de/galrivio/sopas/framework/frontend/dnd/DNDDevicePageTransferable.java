/*
 * Carries one int node hash code through drag and drop; a drop target asking for DATA_FLAVOR gets
 * this object itself and reads the number.
 */
package de.galrivio.sopas.framework.frontend.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class DNDDevicePageTransferable implements Transferable
{
	private int m_nodeHashCode = 0;

	public void setNodeHashCode(int nodeHashCode)
	{
		m_nodeHashCode = nodeHashCode;
	}

	public int getNodeHashCode()
	{
		return m_nodeHashCode;
	}
	
	public static final DataFlavor DATA_FLAVOR = 
		new DataFlavor(DNDDevicePageTransferable.class, "DevicePage");

	private static final DataFlavor[] FLAVORS = { DATA_FLAVOR };

	@Override
	public Object getTransferData(DataFlavor flavor)
	{
		// Reference comparison: only the DATA_FLAVOR instance returns data, and any other flavor
		// gets null.
		if(flavor!=DATA_FLAVOR)
		{
			return null;
		}
		
		return this;
	}

	@Override
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return FLAVORS.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if(flavor==DATA_FLAVOR)
		{
			return true;
		}

		return false;
	}
}
