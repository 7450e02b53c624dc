/*
 * Merges several Transferables into one by mapping each of their flavors to the Transferable that
 * offered it, so a request for a flavor is delegated to its owner. The map is built once in the
 * constructor and cannot change afterwards.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import de.galrivio.sopas.utils.Assert;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompoundTransferable implements Transferable
{
	private final Map<DataFlavor,Transferable> m_transferablesByFlavor;

	public CompoundTransferable(List<?> transferables)
	{
		Map<DataFlavor,Transferable> l_map = new HashMap<DataFlavor,Transferable>();
		
		Iterator<?> i = transferables.iterator();
		
		while(i.hasNext())
		{
			Transferable l_transferable = (Transferable) i.next();
			
			DataFlavor[] l_dataFlavors = l_transferable.getTransferDataFlavors();
			
			for(int j=0; j<l_dataFlavors.length; j++)
			{
				Object l_put = l_map.put(l_dataFlavors[j], l_transferable);

				// A flavor offered twice, even by the same Transferable, is rejected; since
				// flavors are HashMap keys, DataFlavor.equals decides, not identity.
				if(l_put!=null)
				{
					throw new IllegalArgumentException("The Transferables must not share DataFlavors!"); //$NON-NLS-1$
				}
			}
		}
		
		m_transferablesByFlavor = Collections.unmodifiableMap(l_map);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		Transferable l_transferable = m_transferablesByFlavor.get(flavor);

		if(l_transferable!=null)
		{
			Assert.evalAssertion(l_transferable.isDataFlavorSupported(flavor));
			
			return l_transferable.getTransferData(flavor);
		}
		
		// Flavors that no member offered throw UnsupportedFlavorException rather than returning
		// null.
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// The zero-length template only fixes the element type; toArray allocates a correctly
		// sized array, in HashMap order.
		DataFlavor[] l_arrayTemplate = new DataFlavor[]{};

		Set<DataFlavor> l_keySet = m_transferablesByFlavor.keySet();
		
		return l_keySet.toArray(l_arrayTemplate);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return m_transferablesByFlavor.containsKey(flavor);
	}
}
