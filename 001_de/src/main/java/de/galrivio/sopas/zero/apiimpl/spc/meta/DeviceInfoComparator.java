/*
 * Orders device infos by device name with String.compareTo, which is case-sensitive, so "Zeta"
 * sorts before "alpha".
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;

import java.util.Comparator;

/**
 * Compares two SpcDeviceInfos.
 */
public class DeviceInfoComparator implements Comparator<ISpcDeviceInfo>
{

   /*
    * (non-Javadoc)
    * 
    * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
    */
   @Override
   public int compare(final ISpcDeviceInfo deviceInfo, final ISpcDeviceInfo deviceInfo2)
   {

      // A null name on either side throws NullPointerException; equal names return zero.
      return deviceInfo.getDeviceName().compareTo(deviceInfo2.getDeviceName());
   }

}
