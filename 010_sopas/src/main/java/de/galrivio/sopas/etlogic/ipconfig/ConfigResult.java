package de.galrivio.sopas.etlogic.ipconfig;

import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;

/**
 * Outcome of one IP change action. Each constructor sets either the message content or the scan
 * result and leaves the other null, so callers must check which one is present.
 */
public class ConfigResult
{
   /**
    * The change action type like manual or dhcp ip assignments
    */
   public enum IPChangeActionType{ 
      MANUAL, DHCP  
   }

   // message content
   private final MessageBoxContent m_messageBoxContent;
   // scan result
   private final IIPConfigResult m_ipConfigResult;
   // flag to define if after the action the device was found
   private boolean m_deviceFound = true;
   // type of the change action
   private IPChangeActionType m_type;

   /**
    * The device-found flag starts as true and changes only through setDeviceFoundAfterAction.
    */
   ConfigResult( MessageBoxContent messageBoxContent, IPChangeActionType type )
   {
      m_messageBoxContent = messageBoxContent;
      m_ipConfigResult = null;
      m_type = type;
   }

   ConfigResult( IIPConfigResult ipConfigResult, IPChangeActionType type )
   {
      m_messageBoxContent = null;
      m_ipConfigResult = ipConfigResult;
      m_type = type;
   }

   public MessageBoxContent getMessageBoxContent()
   {
      return m_messageBoxContent;
   }

   public IIPConfigResult getIpConfigResult()
   {
      return m_ipConfigResult;
   }

   public void setDeviceFoundAfterAction( boolean deviceFound )
   {
      m_deviceFound = deviceFound;
   }

   public boolean isDeviceFound()
   {
      return m_deviceFound;
   }

   public IPChangeActionType getChangeActionType()
   {
      return m_type;
   }
}
