package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

/**
 * Factory used internally for obtaining and releasing Idefix objects.
 */
public class DFXInternalFactory
{
   /**
    * Returns an instance of {@link IDFXDevice} corresponding to the given model device.
    * 
    * @param device The model device for that an interface should be obtained.
    * @return The corresponding interface.
    */
   public static IDFXDevice obtainDevice(IDADevice device, SingleThreadedExecutor deviceExecutor)
   {
      // Each call creates a new wrapper, so two calls for the same device share no caches.
      DFXDevice l_dfxDevice = new DFXDevice();
      l_dfxDevice.initialize(device, deviceExecutor);
      return l_dfxDevice;
   }

   /**
    * Releases the given device.
    *
    * @param bindingDevice The device that should be released.
    */
   public static void releaseDevice(IDFXDevice bindingDevice)
   {
      // Other IDFXDevice implementations are ignored without error.
      if (bindingDevice instanceof DFXDevice)
      {
         ((DFXDevice) bindingDevice).terminate();
      }
   }
}
