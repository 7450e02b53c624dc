/*
 * Wraps a byte stream of device data as a drag-and-drop payload under one custom flavor whose
 * representation class is ByteArrayOutputStream; the stream object given to the constructor is
 * handed out as is.
 */
package de.galrivio.sopas.framework.frontend.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeviceDataTransferable implements Transferable
{
	public static final DataFlavor DEVICE_DATA_FLAVOR = new DataFlavor(ByteArrayOutputStream.class, "DeviceDataStream");
	
	private final ByteArrayOutputStream m_data;
	
	public DeviceDataTransferable(ByteArrayOutputStream data)
	{
		m_data = data;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// An unmatched flavor yields null, not UnsupportedFlavorException.
		if(isDataFlavorSupported(flavor))
		{
			return m_data;
		}
		
		return null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[]{DEVICE_DATA_FLAVOR};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DEVICE_DATA_FLAVOR.equals(flavor);		
	}
}
