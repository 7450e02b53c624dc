/*
 * Picks the first dropped file whose name ends in .sdv, in any letter case, from a Swing file-list
 * drop, or gives null when there is none.
 */
package de.galrivio.sopas.framework.frontend.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

public final class DeviceFileUtil
{
	private static final String DEVICE_FILE_EXTENSION = ".sdv";

	public static File getDeviceFile(TransferHandler.TransferSupport transferSupport)
	{
		File l_result = null;
		
		try
		{
			// Drops that do not offer a file list, such as plain text, return null without reading
			// any data.
			if(transferSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				Transferable l_transferable = transferSupport.getTransferable();
				
				if(l_transferable!=null)
				{
					@SuppressWarnings("unchecked")
					List<File> l_fileList = (List<File>) l_transferable.getTransferData(DataFlavor.javaFileListFlavor);
					
					Iterator<File> i = l_fileList.iterator();
					
					while(i.hasNext())
					{
						File l_file = i.next();

						// Lower-casing first makes DEVICE.SDV and device.sdv both match.
						String l_lowerFileName = l_file.getName().toLowerCase();

						if(l_lowerFileName.endsWith(DEVICE_FILE_EXTENSION))
						{
							l_result = l_file;
							break;
						}
					}
				}
			}
		}
		catch(UnsupportedFlavorException ufe1)
		{
			// Errors are only printed; the caller then sees null, just as for a drop with no
			// device file.
			ufe1.printStackTrace();
		}
		catch(IOException ioe1)
		{
			ioe1.printStackTrace();
		}

		return l_result;
	}

	private DeviceFileUtil()
	{
		// intentionally blank
	}
}
