/*
 * Sends a package file to a device through the Updater base class in one of two ways.
 * updatePartial sends 1024-byte chunks and stores after each chunk. updateSeemless sends the whole
 * file and then stores once.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUpdater extends Updater
{

	public FileUpdater(DownloadExecuter executer)
	{
		super(executer);
	}

	@Override
	public boolean updatePartial(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file)
	{
		boolean res = true;

		final int DESTSIZE = 1024;
		FileInputStream reader = null;
		try
		{
			reader = new FileInputStream(file);
			byte[] destDefault = new byte[DESTSIZE];
			int i = 0;// fileindex for mainwindow
			long filelen = file.length(); // filesize emu
			long len = filelen;
			while (res && (len > 0))
			{
				// The last chunk is sized to the remainder; for example, 2500 bytes gives chunks
				// of 1024, 1024 and 452.
				int realsize = (int) ((len >= DESTSIZE) ? DESTSIZE : len);
				byte[] dest = (realsize == DESTSIZE) ? destDefault : new byte[realsize];
				int refSize = reader.read(dest, 0, realsize);
				// A short read counts as failure. Through the && chain below, it skips sending and
				// storing and ends the loop.
				res = realsize == refSize;
			
				res = res && sendProgramData(devInterface, device, dest, false);
				res = res && storeData(devInterface, device, "Downloading and storing package (%currno of %maxno)\n \"%name\"", true);
								
				len -= DESTSIZE;
				i += DESTSIZE;
			}
			reader.close();
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
			res = false;
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			res = false;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	@Override
	public boolean updateSeemless(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file)
	{
		boolean res = false;
		// The whole file is sent in one call with the flag set to true, and the store happens only
		// if that send succeeds.
		if (sendProgramData(devInterface, device, file, true))
		{
			res = storeData(devInterface, device, "Storing package (%currno of %maxno) \n \"%name\" ", false);
		}
		return res;
	}

}
