/*
 * An Updater stub: the partial path returns false without touching the device, and the seamless
 * path throws at runtime.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.io.File;

public class STAGBINUpdater extends Updater
{
	public STAGBINUpdater(DownloadExecuter executer)
	{
		super(executer);
	}
	
	@Override
	public boolean updatePartial(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file) {
		return false;
	}

	@Override
	public boolean updateSeemless(DownloadExecuter downloadExecuter, DeviceInterface devInterface, int device, File file) {
		throw new RuntimeException("not implemented");
	}

}
