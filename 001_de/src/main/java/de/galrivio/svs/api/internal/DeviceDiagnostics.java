package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceDiagnostics;
import de.galrivio.svs.api.diagnostics.IDeviceStatus;
import de.galrivio.svs.api.diagnostics.IOperatingData;
import de.galrivio.svs.api.internal.diagnostics.DeviceStatus;
import de.galrivio.svs.api.internal.diagnostics.OperatingData;

/**
 * This is the implementation class of the IDeviceDiagnostics interface.
 * This gives access to camera diagnostic information and operating data.
 * 
 */

public class DeviceDiagnostics implements IDeviceDiagnostics {
   
   private IDeviceStatus m_deviceStatus;
   private IOperatingData m_operatingData;
   
   /**
    * This constructor creates an instance of <code>DeviceDiagnostics</code> with the given
    * device and with its corresponding device status and operating data.
    * 
    * @param device
    */
   public DeviceDiagnostics(IDevice device) {
      
      // Both objects are built once here for this device. The getters always return these same
      // instances rather than fresh reads.
      this.m_deviceStatus = new DeviceStatus(device);
      this.m_operatingData = new OperatingData(device);
   }

   @Override
   public IDeviceStatus getDeviceStatus() {
      
      return this.m_deviceStatus;   
   }

   @Override
   public IOperatingData getOperatingData() {
      
     return this.m_operatingData;
   }
}
