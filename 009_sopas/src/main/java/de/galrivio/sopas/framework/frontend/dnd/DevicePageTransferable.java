package de.galrivio.sopas.framework.frontend.dnd;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * <code>Transferable</code> to transfer an <code>IDevicePageContext</code>
 * via Drag and Drop.
 *
 */
public class DevicePageTransferable implements Transferable
{
	/**
	 * Same name as DNDDevicePageTransferable.DATA_FLAVOR, but the representation class differs, so
	 * DataFlavor.equals keeps the two flavors apart.
	 */
	public static final DataFlavor DEVICE_PAGE_FLAVOR = new DataFlavor(DevicePageTransferable.class, "DevicePage");

	private static final DataFlavor[] FLAVORS = {DEVICE_PAGE_FLAVOR};

	private final IDevicePageContext m_pageContext;

	/**
	 * Create a <code>Transferable</code> for the given <code>IDevicePageContext</code>.
	 * 
	 * @param pageContext
	 * 		<code>IDevicePageContext</code> to transfer.
	 */
	public DevicePageTransferable(IDevicePageContext pageContext)
	{
		m_pageContext = pageContext;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		// A copy is returned so callers cannot alter the shared flavor array.
		return FLAVORS.clone();
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Uses equals, so an equal flavor built elsewhere also matches.
		return DEVICE_PAGE_FLAVOR.equals(flavor);
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		return m_pageContext;
	}
}
