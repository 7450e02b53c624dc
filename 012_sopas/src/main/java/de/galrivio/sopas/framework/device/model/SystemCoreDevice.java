package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.communicator.ICommunicatorFactory;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ISystemCoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.Assert;

import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SystemCoreDevice. Only the communication address mapping has to be provided during setup.
 */
public class SystemCoreDevice extends CoreDevice implements ISystemCoreDevice
{

  /**
   * Constructor.
   * @param deviceClassLoader Device class loader.
   * @param driverType  The {@link DriverType}.
   * @param ident Information about this device (SDD-ident-block).
   * @param uid Unique ID.
   * @param firmwareDownloaderInfo Firmware downloader info.
   * @param communicatorFactory Communicator factory.
   */
  SystemCoreDevice(DriverType driverType, Ident ident,  long uid, FirmwareDownloaderInfo firmwareDownloaderInfo, URLClassLoader deviceClassLoader, ICommunicatorFactory communicatorFactory)
  {
    super(driverType, ident, uid, firmwareDownloaderInfo, deviceClassLoader, communicatorFactory);
  }

  /**
   * Returns true if device is online.
   * This means it returns true, if all mandatory slots of the system device are online.
   *
   *{@inheritDoc}
   */
  @Override
  public boolean isOnline()
  {
    // Only mandatory slots count. With no mandatory slots this returns true, and optional slots
    // that are offline never make it false.
    for (ICoreDevice coreDevice : m_mandatorySlotDevices)
    {
      if (!coreDevice.isOnline())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Sets communication information of a device.
   *
   * @param hubAddress Hub address to be set.
   * @param settings Communication settings to be set.
   * @param additionalTimeout Not used.
   */
  @Override
  public void setMapping(List<Integer> hubAddress, Settings settings, int additionalTimeout)
  {
    // Settings are required, while the hub address may be null. The timeout argument is ignored.
    Assert.evalAssertion(settings != null , "Given communication settings must not be null");
    setHubAddress(hubAddress);
    setCommSettings(settings);
  }

   /**
   * Removes the communication mapping for this device.
   */
  @Override
  public void removeMapping()
  {
    // Only the hub address is cleared; the communication settings stay as they were.
    setHubAddress(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void terminate()
  {
    // Only the slot references are dropped here; the slot devices themselves are not terminated.
    m_mandatorySlotDevices.clear();
    m_optionalSlotDevices.clear();
    super.terminate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addSystemSlot(ICoreDevice slotDevice, boolean isMandatory)
  {
    // There is no duplicate check. Adding the same device twice, or once with each flag, makes it
    // appear more than once in getAllSlotDevices.
    if (isMandatory)
    {
      m_mandatorySlotDevices.add(slotDevice);
    }
    else
    {
      m_optionalSlotDevices.add(slotDevice);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSystemCoreDevice()
  {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISystemCoreDevice toSystemCoreDevice()
  {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ICoreDevice> getAllSlotDevices()
  {
    // A new list is built on each call, with optional slots first and then mandatory ones.
    // Changing the returned list does not affect the slots.
    List<ICoreDevice> allSlots = new ArrayList<>();
    m_optionalSlotDevices.forEach(slotDevice -> allSlots.add(slotDevice));
    m_mandatorySlotDevices.forEach(slotDevice -> allSlots.add(slotDevice));
    return allSlots;
  }
   
  /**
   * Linked lists keep insertion order, which getAllSlotDevices preserves.
   */
  private final List<ICoreDevice> m_optionalSlotDevices = new LinkedList<>();
  private final List<ICoreDevice> m_mandatorySlotDevices = new LinkedList<>();

}
