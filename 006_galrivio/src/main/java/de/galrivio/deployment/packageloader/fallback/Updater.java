package de.galrivio.deployment.packageloader.fallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base for data-type-specific download strategies; getUpdater picks the subclass that matches a
 * package's data type.
 */
public abstract class Updater
{

	protected DownloadExecuter _executer = null;
	
	public Updater(DownloadExecuter executer)
	{
		_executer = executer;
	}


	// Implement a method for releasing internal buffers and left open input streams!
	
	public abstract boolean updatePartial(DownloadExecuter parent, DeviceInterface devInterface, int id, java.io.File binFile);
	public abstract boolean updateSeemless(DownloadExecuter parent, DeviceInterface devInterface, int id, java.io.File binFile);
	
	
	/**
	 * Starts the device download for id, then polls its status every 100 ms until it reaches 100
	 * or more. A negative status makes the result false and ends the loop. When partial is set,
	 * the status is read and reported once only.
	 */
	protected boolean storeData(DeviceInterface devInterface, int id, String msg, boolean partial)
	{
		int c = 0;
		boolean res = devInterface.executeDownload(id);
		if (res)
		{
			do
			{
				c = devInterface.statusDownload(id);
				if (c < 0)
					res = false;				/** @todo Error handling for statusDownload() */
				_executer.updateStatus(msg, c);
				if (c >= 100 || partial)
					break;
				// wait for next loop
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			while (c >= 0);
		}
		return res;
	}
	
	
	
	/**
	 * Sends srcBuffer in 1024-byte chunks and stops at the first chunk the device rejects. For
	 * 2500 bytes the chunks are 1024, 1024 and 452, with progress reported as 0, 40 and 81
	 * percent.
	 */
	protected boolean sendProgramData(DeviceInterface devInterface, int id, byte[] srcBuffer, boolean status)
	{
		boolean res = true;
		final int DESTSIZE = 1024;

		byte[] dest = new byte[DESTSIZE];

		int i = 0;
		int len = srcBuffer.length;
		while (res && len > 0)
		{
			// Set amount of valid bytes to the maximum allowed size
			int realsize = len >= DESTSIZE ? DESTSIZE : len;
			// The long cast keeps i * 100 from overflowing int on buffers larger than about 21 MB.
			if (status)
				_executer.updateStatus(
						"Downloading package (%currno of %maxno)\n \"%name\"",
						(int) ((long) i * 100 / srcBuffer.length));

			// Copy data from source to destination
			System.arraycopy(srcBuffer, i, dest, 0, realsize);

			// Send destination buffer to device
			res = res && devInterface.programData(id, realsize, dest);
			len -= DESTSIZE;
			i += DESTSIZE;
		}
		return res;
	}

	
	/**
	 * Same chunking as the buffer version, but read from the file. A read that returns fewer bytes
	 * than the chunk needs ends the transfer with false. The stream is always closed in the
	 * finally block.
	 */
	protected boolean sendProgramData(DeviceInterface devInterface, int id, java.io.File file, boolean status)
	{
		boolean res = true;
		final int DESTSIZE = 1024;

		byte[] dest = new byte[DESTSIZE];

		FileInputStream reader = null;
		try
		{
			reader = new FileInputStream(file);

			int i = 0;
			long filelen = file.length();
			long len = filelen;

			while (res && len > 0)
			{
				// Set amount of valid bytes to the maximum allowed size
				int realsize = len >= DESTSIZE ? DESTSIZE : (int) len;
				if (status)
					_executer.updateStatus(
							"Downloading package (%currno of %maxno)\n \"%name\"",
							(int) ((long) i * 100 / filelen));

				// Read the next chunk from the file
				int refSize = reader.read(dest, 0, DESTSIZE);
				res = realsize == refSize;

				// Send destination buffer to device
				res = res && devInterface.programData(id, realsize, dest);
				len -= DESTSIZE;
				i += DESTSIZE;
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			res = false;
		} catch (IOException e)
		{
			e.printStackTrace();
			res = false;
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	
	/**
	 * Returns null for an unknown data type. dataType must not be null.
	 */
	public static Updater getUpdater(String dataType, DownloadExecuter executer)
	{
		Updater updater = null;
		
		// Handle binaries differently according to their data type
		if (dataType.equals("STAGBIN"))
		{
			updater = new STAGBINUpdater(executer);
		} else if (dataType.equals("STAG"))
		{
			updater = new STAGUpdater(executer);				
		} else if (dataType.equals("SREC"))
		{
			updater = new SRECUpdater(executer);
		} else if (dataType.equals("FILE"))
		{
			updater = new FileUpdater(executer);
		}
		return updater;
	}
}
