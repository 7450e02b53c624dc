/*
 * An Updater for packages stored as Base64 text. The seamless path decodes the file into a
 * temporary file, sends it and then asks the device to store it. The partial path is not supported
 * and throws.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packformat.tools.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SRECUpdater extends Updater 
{

	public SRECUpdater(DownloadExecuter executer)
	{
		super(executer);
	}

	@Override
	public
	boolean updatePartial(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file) 
	{
		throw new RuntimeException("SREC download is still not supported");
	}

	@Override
	public
	boolean updateSeemless(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file)
	{
		boolean res = false;
		try
		{
			FileInputStream inStream = new FileInputStream(file);
			Base64.InputStream b64input = new Base64.InputStream( inStream );
			// The temp file holds the decoded bytes and is removed when the JVM exits.
			File outTemp = File.createTempFile("out", "temp");
			outTemp.deleteOnExit();
			FileOutputStream fout = new FileOutputStream(outTemp);
			
			// Copies one decoded byte at a time until read returns -1.
			for(int out = b64input.read(); out >= 0; out = b64input.read())
			{
				fout.write(out);
			}
			
			fout.close();
			b64input.close();
			inStream.close();

			// Storing runs only after the send succeeded; an IOException anywhere above, including
			// a missing file, leaves the result false.
			if(sendProgramData(devInterface, device, outTemp, true))
				res = storeData(devInterface, device, "Storing package (%currno of %maxno) \n \"%name\" ", false);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return res; 
	}

	
}
