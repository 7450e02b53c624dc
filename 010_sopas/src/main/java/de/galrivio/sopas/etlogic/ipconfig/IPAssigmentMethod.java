package de.galrivio.sopas.etlogic.ipconfig;

/**
 * Kind of IP Assignment supported by the devices.
 *
 */
public enum IPAssigmentMethod
{
   /**
    * IPConfigModel picks DHCP when the device's DHCP client is enabled, otherwise MANUAL.
    */
   DHCP,
   MANUAL
}
