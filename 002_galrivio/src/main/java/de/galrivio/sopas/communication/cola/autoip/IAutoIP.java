/*
 * Declares operations to search for devices, check an address for a conflict, and assign a new IP
 * configuration.
 */
package de.galrivio.sopas.communication.cola.autoip;

import java.net.InetAddress;
import java.util.Map;

public abstract interface IAutoIP
{
  public abstract Map searchSensors();
  
  public abstract boolean hasAddressConflict(InetAddress ipAddress);
    
  public abstract IStatus setIP(ISensor sensor, InetAddress newIP, InetAddress mask, InetAddress gateway);
}
