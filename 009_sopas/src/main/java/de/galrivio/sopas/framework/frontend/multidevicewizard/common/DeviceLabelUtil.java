/*
 * Builds a display label for a device from its device name and, when set, its location name,
 * falling back to a label built from the device UID when the name cannot be read.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.common;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

public final class DeviceLabelUtil {

   private DeviceLabelUtil() {}

   public static String getDeviceLabel(IDADevice device) {
      StringBuilder l_shortIdent = new StringBuilder();

      // Example: a device with UID 255 whose name cannot be read and whose location is "Hall"
      // gives "Device ff (Hall)"; a null device gives "Device null".
      if (device != null) {
         String l_defaultOnError = new StringBuilder("Device ").append(Long.toHexString(device.getUID().longValue()))
              .toString();

         // The name is read from the child node "Name" of the DeviceIdent variable.
         IDAVariable l_identVar = device.getVariable("DeviceIdent");
         String l_deviceName = tryReadStringVariable(l_identVar, "Name", l_defaultOnError);
         l_shortIdent.append(l_deviceName);

         IDAVariable l_locationNameVar = device.getVariable("LocationName");
         String l_locationName = null;
         if (l_locationNameVar != null) {
            // With a null default, a missing or failing location read adds nothing to the label.
            l_locationName = tryReadStringVariable(l_locationNameVar, null, null);
            if (l_locationName != null && l_locationName.length() > 0) {
               l_shortIdent.append(" (").append(l_locationName).append(')');
            }
         }
      } else {
         l_shortIdent.append("Device null");
      }
      return l_shortIdent.toString();
   }

   /**
    * Returns defaultOnError when the variable is null or reading throws a DAException; with a
    * path, the string of that child node is returned instead of the variable's own value.
    */
   private static String tryReadStringVariable(IDAVariable var, String path, String defaultOnError) {
      if (var == null) {
         return defaultOnError;
      }

      try {
         IDANode l_value = var.read();
         if (path != null) {
            l_value = l_value.getChild(path);
         }
         return l_value.getString();
      } catch (DAException e) {
         return defaultOnError;
      }
   }

}
