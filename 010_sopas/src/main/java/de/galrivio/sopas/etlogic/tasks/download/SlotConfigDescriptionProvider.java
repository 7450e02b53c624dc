/*
 * Builds a minimal device description from a core device model: the device's ident plus only the
 * type of its slotConfig variable. The passed device info and reader are ignored.
 * DownloadSlotConfigVariableTask gives it to ConnectionFactory so the opened connection can
 * address that one variable.
 */
package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;

class SlotConfigDescriptionProvider extends DescriptionProvider
{
  private final ICoreDevice m_coreDevice;

  SlotConfigDescriptionProvider(ICoreDevice coreDevice)
  {
    m_coreDevice = coreDevice;
  }

  @Override
  public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException
  {
    // The cast assumes getVariable returns an ICoreVariable; a variable of another type fails with
    // ClassCastException rather than the declared IOException.
    IVariableType l_slotConfig = ((ICoreVariable) m_coreDevice.getVariable("slotConfig")).getVariableType();

    return new DeviceDescription.Builder(m_coreDevice.getIdent()).variable(l_slotConfig).build();
  }
}
