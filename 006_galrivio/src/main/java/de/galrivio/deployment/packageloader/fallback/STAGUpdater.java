/*
 * An Updater for STAG packages. The partial path Base64-decodes the file, reads it part by part,
 * re-encodes each part and sends and stores it in turn, stopping at the first failure. The
 * seamless path sends the file unchanged and then stores it.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packformat.tools.Base64;
import de.galrivio.deployment.packformat.tools.STAGIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class STAGUpdater extends Updater 
{

	public STAGUpdater(DownloadExecuter executer)
	{
		super(executer);
	}

	@Override
	public boolean updatePartial(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file)
	{ 
		boolean res = true;
		FileInputStream inStream = null;
		Base64.InputStream b64input = null;
		
		try
		{
			inStream = new FileInputStream(file);
			b64input = new Base64.InputStream( inStream );
			STAGIn stagin = new STAGIn(b64input);
			// An empty part ends the loop, so a file with no parts returns true without sending
			// anything.
			byte[] part = stagin.readPart();
			
    		_executer.updateStatus("Erasing Flash...", -1);
			
			while(part.length > 0 && res)
			{
				String b64 = Base64.encodeBytes(part, 8);
				byte[] bs = b64.getBytes();
				
				// Short-circuiting skips storing once a send fails, and the false result then
				// stops the loop.
				res = res && sendProgramData(devInterface, device, bs, false);
				res = res && storeData(devInterface, device, "Downloading and storing package (%currno of %maxno)\n \"%name\"", true);
				
				part = stagin.readPart();
			}
			
		}
		catch (FileNotFoundException e) 
		{
			res = false;
			e.printStackTrace();
		}
		finally
		{
			// Both streams are closed even after a failure, the Base64 wrapper before the file
			// stream it reads from.
			try 
			{
				if(b64input != null)
					b64input.close();
  				
				if(inStream != null)
					inStream.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		
		return res; 
	}

	@Override
	public boolean updateSeemless(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file) 
	{
		boolean res = false;
		// The file goes out as is, without decoding, and storing runs only if the send succeeded.
		if(sendProgramData(devInterface, device, file, true))
			res = storeData(devInterface, device, "Storing package (%currno of %maxno)\n \"%name\"", false);
		
		return res;
	}

}
