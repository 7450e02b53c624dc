/*
 * Specializes the driver upload task for .ssd files. It supplies a description provider that
 * delegates to SystemBlockDescriptionProvider and builds its reader with
 * SDDReaderFactory.createSSDReader. It also passes the inherited settings through
 * SopasSystemUtils.ensureByNameAddressing, and it builds the file name from the device ident's
 * name and display version plus the .ssd extension.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.util.SopasSystemUtils;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.SDDReaderFactory;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.descriptionprovider.SystemBlockDescriptionProvider;

import java.io.IOException;

public class SsdUploadTask extends DriverUploadTask
{
  public SsdUploadTask(IETSystem system, Settings settings, IDeviceInfo slotDeviceInfo,
                       IResultHandler<Ident> driverUploadResultHandler)
  {
    // The base constructor takes slotDeviceInfo before settings, the reverse of this constructor's
    // own parameter order, so keep the two swapped here.
    super(system, slotDeviceInfo, settings, driverUploadResultHandler);
  }

  @Override
  protected DescriptionProvider createDescriptionProvider()
  {
    // Each getDescription call creates a new SystemBlockDescriptionProvider; the anonymous wrapper
    // only forwards deviceInfo and sddReader and lets its IOException propagate.
    return new DescriptionProvider()
    {
      @Override
      public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException
      {
        return new SystemBlockDescriptionProvider().getDescription(deviceInfo, sddReader);
      }
    };
  }

  @Override
  protected ISDDReader createSDDReader(IDADevice device)
  {
    return SDDReaderFactory.createSSDReader(device);
  }

  @Override
  protected Settings getSettings()
  {
    // The base settings are passed through ensureByNameAddressing before use, so anything in this
    // task that calls getSettings gets the adjusted settings rather than the raw inherited ones.
    return SopasSystemUtils.ensureByNameAddressing(super.getSettings());
  }

  @Override
  protected String createFileNamePrefix()
  {
    // Example: a device ident named X with display version 1.2 gives the prefix X_1.2; the
    // extension comes separately from getFileNameExtension.
    return getDevice().getIdent().getName() + "_" + getDevice().getIdent().getDisplayVersion();
  }

  @Override
  protected String getFileNameExtension()
  {
    return ".ssd";
  }
}
