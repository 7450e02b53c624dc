/*
 * Turns a Settings object into a connection by testing its runtime type and building the matching
 * connection class. Every branch passes along the shared DescriptionProvider and the two flags for
 * condition evaluation and value-change events. IO-Link settings take the longest path: for TMG
 * boxes the box version is probed, a low-level link is built and its poll delay set, and the
 * description provider is wrapped if needed. The IO-Link and Hiperface branches return null when
 * no link or box is available. Settings types with no matching branch raise
 * IllegalArgumentException.
 */
package de.galrivio.sopas.scl;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.scl.cola2.Cola2ByteSettings;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.communication.Cola2ByteConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2CSBConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2SerialConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2TCPConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2USBConnection;
import de.galrivio.sopas.scl.internal.communication.ColaByteConnection;
import de.galrivio.sopas.scl.internal.communication.ColaSerialConnection;
import de.galrivio.sopas.scl.internal.communication.ColaTCPConnection;
import de.galrivio.sopas.scl.internal.communication.ColaUDPConnection;
import de.galrivio.sopas.scl.internal.communication.ColaUSBConnection;
import de.galrivio.sopas.scl.internal.communication.TalreviaTCPConnection;
import de.galrivio.sopas.scl.internal.communication.HiperfaceUsbBox;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.scl.internal.communication.ODSeriesConnection;
import de.galrivio.sopas.scl.internal.communication.SerialLinkConnection;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

/**
 * Factory that creates connections to devices. 
 */
public class ConnectionFactory
{
  /**
   * Shared by the connections this factory creates; in the IO-Link branch it may be wrapped in an
   * IOLinkDescriptionProvider first.
   */
  private final DescriptionProvider m_descriptionProvider;

  public ConnectionFactory(DescriptionProvider descriptionProvider)
  {
    m_descriptionProvider = descriptionProvider;
  }

  public IConnection createConnection(Settings settings)
  {
    // Convenience overload that turns both condition evaluation and value-change events on.
    return createConnection(settings, true, true);
  }
  
  public IConnection createConnection(Settings settings, boolean evaluateConditions, boolean fireValueChange)
  {
    // The instanceof checks run top to bottom, so a settings class that is a subtype of an earlier
    // tested type is handled by that earlier branch.
    if (settings instanceof ColaTCPSettings)
    {
      return new ColaTCPConnection((ColaTCPSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof ColaUDPSettings)
    {
        return new ColaUDPConnection((ColaUDPSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof ColaSerialSettings)
    {
      return new ColaSerialConnection((ColaSerialSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof ColaUSBSettings)
    {
      return new ColaUSBConnection((ColaUSBSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof ColaByteSettings)
    {
      return new ColaByteConnection((ColaByteSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof Cola2TCPSettings)
    {
      return new Cola2TCPConnection((Cola2TCPSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof Cola2SerialSettings)
    {
      return new Cola2SerialConnection((Cola2SerialSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof Cola2USBSettings)
    {
      return new Cola2USBConnection((Cola2USBSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof Cola2ByteSettings)
    {
      return new Cola2ByteConnection((Cola2ByteSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof IOLinkSettings)
    {
      // Used as is when the connection type is not TMG_BOX; then no MasterInfo is fetched and null
      // is passed to the low-level factory.
      String l_boxVersion = "SiLink Box 1";
      MasterInfo l_info = null;
      
      ConnectionId l_connectionID = ((IOLinkSettings)settings).getConnectionID();
      if (l_connectionID.getConnectionType() == ConnectionType.TMG_BOX)
      {
        try
        {
          // Probes the box over its connection string; on success both the reported version string
          // and the MasterInfo go to the low-level factory.
          l_info = IOLinkUtils.getBoxVersion(l_connectionID.getConnectionString());
          l_boxVersion = l_info.getVersion();
        }
        catch (TmgException e)
        {
          // If the probe throws TmgException, the fixed second-box string is used and l_info stays
          // null.
          l_boxVersion = "SiLink Box 2";
        }
      }
      
      IIoLinkConnection l_iIOLinkConnection = IoLinkConnectionFactory.createConnection(((IOLinkSettings)settings).getConnectionID(), 
                                                                                       l_boxVersion, l_info);                                                                                   
      
      // A null from the low-level factory reaches the caller as null rather than as an exception,
      // so callers of createConnection must check the result.
      if (l_iIOLinkConnection == null)
      {
        return null;
      }
      
      // The poll delay from the settings is applied to the low-level link before it is wrapped.
      l_iIOLinkConnection.setProcessDataPollDelay(((IOLinkSettings)settings).getPollDelay());
      
      // A provider that already implements IIOLinkDescriptionProvider is passed through unchanged;
      // any other provider is wrapped first.
      if (m_descriptionProvider instanceof IIOLinkDescriptionProvider)
      {
        return new IOLinkConnection<>(m_descriptionProvider, 
                                      l_iIOLinkConnection, 
                                      (IOLinkSettings)settings, 
                                      evaluateConditions, 
                                      fireValueChange);
      }
      else
      {
        DescriptionProvider l_generatedProv = new IOLinkDescriptionProvider(m_descriptionProvider);
        return new IOLinkConnection<>(l_generatedProv, 
                                      l_iIOLinkConnection, 
                                      (IOLinkSettings)settings, 
                                      evaluateConditions, 
                                      fireValueChange);
      }
    }
    else if (settings instanceof HiperfaceSettings)
    {
      HiperfaceSettings l_hfSettings = (HiperfaceSettings) settings;
      // Looks up a box with the wildcard pattern; with none found the method returns null, and
      // otherwise the box itself builds the connection.
      HiperfaceUsbBox l_usbBox = HiperfaceUsbBox.findBox("*");
      if (l_usbBox == null)
      {
        return null;
      }
        
      return l_usbBox.createConnection(m_descriptionProvider, l_hfSettings, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof ODSeriesSettings)
    {
      return new ODSeriesConnection<>(m_descriptionProvider, (ODSeriesSettings)settings, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof SerialLinkSettings)
    {
      return new SerialLinkConnection<>(m_descriptionProvider, (SerialLinkSettings)settings, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof Cola2CSBSettings)
    {
      return new Cola2CSBConnection((Cola2CSBSettings)settings, m_descriptionProvider, evaluateConditions, fireValueChange);
    }
    else if (settings instanceof TalreviaSettings)
    {
      // Only TCP variants get a connection. If their settings are not TalreviaTCPSettings, the cast
      // throws ClassCastException.
      if (settings.toTalreviaVariant().isTCPVariant())
      {
        return new TalreviaTCPConnection<>(m_descriptionProvider, (TalreviaTCPSettings)settings, evaluateConditions, fireValueChange);
      }
      else
      {
        // Non-TCP Talrevia variants are rejected, and the message names the concrete settings
        // class.
        throw new IllegalArgumentException(
            "Talrevia settings class not supported: "
                + settings.getClass().getName());
      }
    }
    else
    {
      // A null settings argument also ends here, because every instanceof test is false for null;
      // settings.getClass() then throws NullPointerException instead of this exception.
      throw new IllegalArgumentException(
                                         "Settings class not supported: "
                                             + settings.getClass().getName());
    }
  }  

  
}
