/*
 * Builds a short, human-readable connection label from a communication Settings object and exposes
 * the class's text resource bundle. getConnectionId checks the settings' variant flags and formats
 * whichever branch matches, using InetAddressFormatter for network addresses. The CoLa checks run
 * first, and the CoLa-2 chain and the other protocol checks run after them as a separate if/else
 * chain. When no branch matches, the method returns an empty string.
 */
package de.galrivio.sopas.etlogic.settingslocalizer;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;
import java.util.ResourceBundle;

public class SettingsLocalizer
{

  /**
   * Looks up the ResourceDriver registered for this class and returns its text bundle;
   * getConnectionId builds its labels without this bundle.
   */
  public static ResourceBundle getResources()
  {
    return ResourceDriver.getResourceDriver(SettingsLocalizer.class).getTextResourceBundle();
  }

  /**
   * Get a localized string description of the given device's address.
   * @param p_settings The settings
   * @return the localized description, e.g. "192.168.0.1:2122"
   */
  public static String getConnectionId(Settings p_settings)
  {    
    // Stays the empty string if no variant check below matches, so callers get "" rather than null
    // for unknown settings.
    String l_ret = "";

    // ----------------------------------------------------
    // CoLa Version 
    // ----------------------------------------------------
    if (p_settings.isColaVariant()) 
    {
      // Each CoLa sub-check converts with toColaVariant again instead of caching the result; only
      // the first matching sub-branch sets the label.
      if (p_settings.toColaVariant().isColaTCPVariant()) 
      { 
        ColaTCPSettings l_colaTCPSettings = p_settings.toColaVariant().toColaTCPVariant();
        l_ret = InetAddressFormatter.formatInetAddressAndPortNumber(l_colaTCPSettings.getIpAddress(), l_colaTCPSettings.getPort()); 
      } 
      else if (p_settings.toColaVariant().isColaSerialVariant()) 
      {
        ColaSerialSettings l_colaSerialSettings = p_settings.toColaVariant().toColaSerialVariant();
        l_ret = "Serial: " + l_colaSerialSettings.getPortName();
      }
      else if (p_settings.toColaVariant().isColaUSBVariant()) 
      {
        l_ret = "USB";
      }
      else if (p_settings.isSerialLinkVariant())
      {
        l_ret = "SerialLink: " + p_settings.toSerialLinkVariant().getPortName();
      }
    }

    // ----------------------------------------------------
    // CoLa2 Version 
    // ----------------------------------------------------
    if (p_settings.isCola2Variant()) 
    {
      if (p_settings.toCola2Variant().isCola2TCPVariant()) 
      {
        Cola2TCPSettings l_colaTCPSettings = p_settings.toCola2Variant().toCola2TCPVariant();
        // A non-empty remote path means the device is reached through intermediate hops, so the
        // label names the final target and the TCP gateway separately.
        if (l_colaTCPSettings.getRemotePath() != null && !l_colaTCPSettings.getRemotePath().isEmpty())
        {
          List<RemotePath> l_remotePath = l_colaTCPSettings.getRemotePath();
          // The last list entry is the final hop; its address array is read at indices 0 to 3.
          short[] l_remotePath2 =   l_remotePath.get(l_remotePath.size()-1).getAddress();
          // For example, an address of {1,2,3,4} gives "1.2:3:4", and the next line appends " (via
          // " plus the formatted IP and port and ")".
          l_ret =    ""+l_remotePath2[0]+"."+l_remotePath2[1]+":"+l_remotePath2[2]+":"+l_remotePath2[3] ;
          l_ret += " (via " + InetAddressFormatter.formatInetAddressAndPortNumber(l_colaTCPSettings.getIpAddress(), l_colaTCPSettings.getPort())+")";
        }
        else
        {
          l_ret = InetAddressFormatter.formatInetAddressAndPortNumber(l_colaTCPSettings.getIpAddress(), l_colaTCPSettings.getPort()); 
        }
      } 
      else if (p_settings.toCola2Variant().isCola2USBVariant()) 
      {
        l_ret = "CoLa-2 USB";
      }
    } 
    else if (p_settings.isHiperfaceVariant()) 
    {
      l_ret =  "PGT08s";
    } 
    else if (p_settings.isIOLinkVariant() ) 
    {
      l_ret =  "IO-Link: " + p_settings.toIOLinkVariant().getConnectionID().getConnectionString();
    } 
    else if (p_settings.isODSeriesVariant()) 
    {
      l_ret =  "ODSeries: " + p_settings.toODSeriesVariant().getPortName();
    } 
    else if (p_settings.isHttpVariant()) 
    {
      // Joins the web server's host address text and its port with a colon, without going through
      // InetAddressFormatter.
      l_ret =  p_settings.toHttpVariant().getWebserverAddress().getHostAddress() + ":" + p_settings.toHttpVariant().getWebserverPort();
    }  
    
    return l_ret;  
  }

}
