/*
 * A firmware-download entity whose settings are kept under the FirmwareDownloadSettings name,
 * start from an empty default and are saved whenever they change. Its cleanup, download and
 * prepare methods do nothing.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.et;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.repository.ConfigurableEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;

import java.util.Collections;
import java.util.Map;

public class FirmwareDownloadProxy 
  extends ConfigurableEntityBase 
  implements IFirmwareDownload 
{
  public void initialize(final PackageEntityHelper helper) 
  {
    super.initialize("FirmwareDownloadSettings", helper);
  }

  @Override
  public void terminate()
  {
    // never forget to call the super method
    super.terminate();
  }

  public void cleanUp(final String extArgs) {
  }

  public void download(final IProgressListener progress, final String extArgs)
  throws FirmwareDownloadException
  {
  }

  public void prepareData(final byte[] data, final String extArgs)
  throws FirmwareDownloadException 
  {
  }

  public void prepareDevice(final IDeviceObject device, final String extArgs)
  throws FirmwareDownloadException 
  {
  }

  protected Map<String, String> getDefaultConfig() 
  {
    // With an empty default, no setting exists until one is stored; the returned map cannot be
    // modified.
    return Collections.emptyMap();
  }

  protected void configChanged(final Map<String, String> newConfig)
  {
    // Each configuration change is persisted at once through saveConfig.
    saveConfig();
  }
}
