/*
 * Builds and tears down device contexts. Obtaining wraps the device from the internal factory,
 * bound to the given executor, in a new context that tracks the global unit system. Releasing
 * disposes that context first and then hands its device back.
 */
package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.internal.DFXInternalFactory;
import de.galrivio.sopas.idefix.binding.internal.DeviceContext;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import javafx.beans.property.ReadOnlyObjectProperty;

public final class DFXDeviceContextFactory
{
   public static IDFXDeviceContext obtainDeviceContext (IDADevice a_device, SingleThreadedExecutor a_deviceExecutor, ReadOnlyObjectProperty<DFXUnitSystem> a_globalUnitSystem)
   {
      IDFXDevice l_device = DFXInternalFactory.obtainDevice (a_device, a_deviceExecutor);
      return new DeviceContext (l_device, a_globalUnitSystem);
   }

   public static void releaseDeviceContext (IDFXDeviceContext a_deviceContext)
   {
      ( (DeviceContext) a_deviceContext).dispose ();
      // The cast above throws ClassCastException for a context that is not a DeviceContext.
      DFXInternalFactory.releaseDevice (a_deviceContext.getDevice ());
   }
}
