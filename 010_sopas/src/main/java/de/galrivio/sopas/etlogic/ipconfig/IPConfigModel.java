/*
 * Holds the editable IP settings of one discovered device and turns them into a configuration
 * task. The constructor reads the device's scan result through one of three branches (Cola, HTTP,
 * or anything else via the Cola2 conversion chain) and fills read-only host-side values and
 * editable device-side values from it. A modified flag is bound to compare the editable values
 * with the scanned ones. writeConfiguration then enqueues a DHCP or manual config task on the
 * global task manager, passing this model and the result handler.
 */
package de.galrivio.sopas.etlogic.ipconfig;

import static javafx.beans.binding.Bindings.and;
import static javafx.beans.binding.Bindings.equal;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.utils.NetworkUtil;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.IPManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.net.InetAddress;
import java.net.NetworkInterface;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;

/**
 * The IP Configuration Model reflect a device/result.
 * It stores the results data and allows the user to modify these data from
 * the IP Configuration Wizard UI.
 *
 */
public final class IPConfigModel
{
   /**
    * Device whose scan result seeds every value below; also returned to the config tasks through
    * getDevice.
    */
   private final IETDevice m_device;
   /**
    * Branch-specific discovery object taken from the scan result; its concrete type depends on
    * which constructor branch ran.
    */
   private final IDiscoveryResult m_discoveryResult;

   /**
    * Read-only values describing the device and the local host adapter that saw it; they are set
    * once in the constructor and never change.
    */
   private final ReadOnlyStringWrapper m_deviceLabel;
   private final ReadOnlyStringWrapper m_deviceMACAddress;
   private final ReadOnlyObjectWrapper<InetAddress> m_hostAddress;
   private final ReadOnlyObjectWrapper<InetAddress> m_hostNetmask;
   private final ReadOnlyStringWrapper m_hostAdapterName;

   /**
    * Editable device settings, initialised from the scan result; changing any of them feeds the
    * modified binding.
    */
   private final ObjectProperty<InetAddress> m_ipAddress;
   private final ObjectProperty<InetAddress> m_subnetMask;
   private final ObjectProperty<InetAddress> m_gateway;
   private final EnumProperty<IPAssigmentMethod> m_ipAssignment;
   private final ReadOnlyBooleanWrapper m_dhcpSupported;

   /**
    * Bound, so it cannot be set directly; it is true as soon as any editable value differs from
    * its scanned value.
    */
   private final ReadOnlyBooleanWrapper m_modified;

   /**
    * Handed to each config task so the GUI can be refreshed with the task's ConfigResult.
    */
   private final IResultHandler<ConfigResult> m_resultHandler;

   /**
    * Create a model for IP Configuration.
    * Read the input results data and use them to fill model fields.
    *
    * @param onlinedevice the results to be analyzed
    * @param resultHandler handler to refresh the gui after the config execution
    *
    */
   public IPConfigModel( IETDevice onlinedevice, IResultHandler<ConfigResult> resultHandler )
   {
      m_device = onlinedevice;
      m_resultHandler = resultHandler;
      m_deviceLabel = new ReadOnlyStringWrapper( m_device.getLabel() );
      // create the discovery results from the device scan results
      // for cola auto ip results
      if (m_device.getScanResult().getScanResult().isColaScanResult())
      {
         // Cola results are converted down to an auto-IP result, which serves both as the
         // discovery result and as the source of all values.
         m_discoveryResult = m_device.getScanResult().getScanResult().toColaScanResult()
                 .toColaEthernetScanResult().toAutoIPResult();

         // The cast assumes the auto-IP result also implements IAutoIPScanResult; otherwise it
         // throws ClassCastException and the model is not built.
         IAutoIPScanResult l_autoIpResult = (IAutoIPScanResult) m_discoveryResult;

         m_deviceMACAddress = new ReadOnlyStringWrapper( l_autoIpResult.getMacAddress() );

         m_hostAddress = new ReadOnlyObjectWrapper<>( l_autoIpResult.getHostAddress() );
         // Null when the netmask of the host address cannot be determined, since getNetmaskFor
         // swallows every exception.
         m_hostNetmask = new ReadOnlyObjectWrapper<>( getNetmaskFor( l_autoIpResult.getHostAddress() ) );
         // Empty string when no local interface owns the host address.
         m_hostAdapterName = new ReadOnlyStringWrapper( getInterfaceNameFor( l_autoIpResult.getHostAddress() ) );

         m_ipAddress = new SimpleObjectProperty<>( l_autoIpResult.getIPAddress() );
         m_subnetMask = new SimpleObjectProperty<>( l_autoIpResult.getNetmask() );
         m_gateway = new SimpleObjectProperty<>( l_autoIpResult.getGateway() );

         m_ipAssignment = FXUtil.createEnumProperty( IPAssigmentMethod.class );

         // The scanned DHCP-enabled state becomes the starting assignment and also the reference
         // value for the modified check.
         final IPAssigmentMethod l_ipAssigmentMethod =
                 l_autoIpResult.isDHCPClientEnabled() ? IPAssigmentMethod.DHCP : IPAssigmentMethod.MANUAL;
         m_ipAssignment.set( l_ipAssigmentMethod );

         m_dhcpSupported = new ReadOnlyBooleanWrapper( l_autoIpResult.hasDHCPClient() );

         m_modified = new ReadOnlyBooleanWrapper( false );
         m_modified.bind( and( equal( l_autoIpResult.getIPAddress(), m_ipAddress ),
                 equal( l_autoIpResult.getNetmask(), m_subnetMask ) )
                 .and( equal( l_autoIpResult.getGateway(), m_gateway ) )
                 .and( m_ipAssignment.enumIsProperty( l_ipAssigmentMethod ) ).not() );
      }
      // for nets http auto ip results
      else if (m_device.getScanResult().getScanResult().isHttpResult())
      {
         // The HTTP result itself is the discovery result; a second typed reference is fetched
         // below for reading its fields.
         m_discoveryResult = m_device.getScanResult().getScanResult().toHttpScanResult();

         IHttpScanResult l_autoIpResult = m_device.getScanResult().getScanResult().toHttpScanResult();

         m_deviceMACAddress = new ReadOnlyStringWrapper( l_autoIpResult.getMacAddress() );

         m_hostAddress = new ReadOnlyObjectWrapper<>( l_autoIpResult.getHostAddress() );
         m_hostNetmask = new ReadOnlyObjectWrapper<>( getNetmaskFor( l_autoIpResult.getHostAddress() ) );
         m_hostAdapterName = new ReadOnlyStringWrapper( getInterfaceNameFor( l_autoIpResult.getHostAddress() ) );

         m_ipAddress = new SimpleObjectProperty<>( l_autoIpResult.getIPAddress() );
         m_subnetMask = new SimpleObjectProperty<>( l_autoIpResult.getNetmask() );
         m_gateway = new SimpleObjectProperty<>( l_autoIpResult.getGateway() );

         m_ipAssignment = FXUtil.createEnumProperty( IPAssigmentMethod.class );

         final IPAssigmentMethod l_ipAssigmentMethod =
                 l_autoIpResult.isDHCPClientEnabled()
                         ? IPAssigmentMethod.DHCP : IPAssigmentMethod.MANUAL;
         m_ipAssignment.set( l_ipAssigmentMethod );

         m_dhcpSupported = new ReadOnlyBooleanWrapper( l_autoIpResult.hasDHCPClient() );

         m_modified = new ReadOnlyBooleanWrapper( false );
         m_modified.bind( and( equal( l_autoIpResult.getIPAddress(), m_ipAddress ),
                 equal( l_autoIpResult.getNetmask(), m_subnetMask ) )
                 .and( equal( l_autoIpResult.getGateway(), m_gateway ) )
                 .and( m_ipAssignment.enumIsProperty( l_ipAssigmentMethod ) ).not() );
      }
      // for cola2 auto ip results
      else
      {
         // Reached for every scan result that is neither Cola nor HTTP; the discovery result is
         // the sensor from the Cola2 discovery scan result.
         m_discoveryResult = m_device.getScanResult().getScanResult().toCola2ScanResult()
                 .toCola2EthernetScanResult().toCola2DiscoveryScanResult().getSensor();

         // The cast requires the sensor to be an EthernetColaDiscoveryResult, otherwise
         // ClassCastException.
         EthernetColaDiscoveryResult l_cola2Result = (EthernetColaDiscoveryResult) m_discoveryResult;

         // This result type exposes the MAC address as an object, so its string form is stored.
         m_deviceMACAddress = new ReadOnlyStringWrapper( l_cola2Result.getMacAddress().getString() );

         m_hostAddress = new ReadOnlyObjectWrapper<>( l_cola2Result.getHostAddress() );
         m_hostNetmask = new ReadOnlyObjectWrapper<>( getNetmaskFor( l_cola2Result.getHostAddress() ) );
         m_hostAdapterName = new ReadOnlyStringWrapper( getInterfaceNameFor( l_cola2Result.getHostAddress() ) );

         m_ipAddress = new SimpleObjectProperty<>( l_cola2Result.getIPAddress() );
         m_subnetMask = new SimpleObjectProperty<>( l_cola2Result.getNetmask() );
         // Here the gateway comes from getDefaultGateway; the modified binding below compares
         // against the same getter.
         m_gateway = new SimpleObjectProperty<>( l_cola2Result.getDefaultGateway() );

         m_ipAssignment = FXUtil.createEnumProperty( IPAssigmentMethod.class );
         final IPAssigmentMethod l_ipAssigmentMethod =
                 l_cola2Result.isUsingDHCP() ? IPAssigmentMethod.DHCP : IPAssigmentMethod.MANUAL;
         m_ipAssignment.set( l_ipAssigmentMethod );

         m_dhcpSupported = new ReadOnlyBooleanWrapper( l_cola2Result.supportsDHCP() );

         m_modified = new ReadOnlyBooleanWrapper( false );
         m_modified.bind(
                 and( equal( l_cola2Result.getIPAddress(), m_ipAddress ),
                 equal( l_cola2Result.getNetmask(), m_subnetMask ) )
                 .and( equal( l_cola2Result.getDefaultGateway(), m_gateway ) )
                 .and( m_ipAssignment.enumIsProperty( l_ipAssigmentMethod ) ).not() );
      }
   }

   public IETDevice getDevice()
   {
      return m_device;
   }

   public IDiscoveryResult getDiscoveryResult()
   {
      return m_discoveryResult;
   }

   public ReadOnlyStringProperty deviceLabelProperty()
   {
      // Only the read-only view is exposed, so callers can observe the label but cannot change it.
      return m_deviceLabel.getReadOnlyProperty();
   }

   public String getDeviceLabel()
   {
      return deviceLabelProperty().get();
   }

   public ReadOnlyStringProperty deviceMACAddressProperty()
   {
      return m_deviceMACAddress.getReadOnlyProperty();
   }

   public String getDeviceMACAddress()
   {
      return deviceMACAddressProperty().get();
   }

   public ReadOnlyObjectProperty<InetAddress> hostAddressProperty()
   {
      return m_hostAddress.getReadOnlyProperty();
   }

   public InetAddress getHostAddress()
   {
      return hostAddressProperty().get();
   }

   public ReadOnlyObjectProperty<InetAddress> hostNetmaskProperty()
   {
      return m_hostNetmask.getReadOnlyProperty();
   }

   public InetAddress getHostNetmask()
   {
      return hostNetmaskProperty().get();
   }

   public ReadOnlyStringProperty hostAdapterNameProperty()
   {
      return m_hostAdapterName.getReadOnlyProperty();
   }

   public ObjectProperty<InetAddress> ipAddressProperty()
   {
      // Returned writable so the UI can edit it; each change is picked up by the modified binding.
      return m_ipAddress;
   }

   public InetAddress getIpAddress()
   {
      return ipAddressProperty().get();
   }

   public ObjectProperty<InetAddress> subnetMaskProperty()
   {
      return m_subnetMask;
   }

   public InetAddress getSubnetMask()
   {
      return subnetMaskProperty().get();
   }

   public ObjectProperty<InetAddress> gatewayProperty()
   {
      return m_gateway;
   }

   public InetAddress getGateway()
   {
      return gatewayProperty().get();
   }

   public EnumProperty<IPAssigmentMethod> ipAssignmentProperty()
   {
      return m_ipAssignment;
   }

   public ReadOnlyBooleanProperty dhcpSupportedProperty()
   {
      return m_dhcpSupported.getReadOnlyProperty();
   }

   public ReadOnlyBooleanProperty modifiedProperty()
   {
      // Read-only view of the bound flag, suitable for enabling an apply action only when
      // something changed.
      return m_modified.getReadOnlyProperty();
   }

   public void writeConfiguration()
   {
      // The assignment must be non-null here, because a switch on a null enum throws
      // NullPointerException.
      switch (ipAssignmentProperty().get())
      {
         case DHCP:
            // A fresh IPManager is created for each write; the task receives this model and the
            // handler that will receive its ConfigResult.
            final SetDHCPConfigTask l_dhcpConfigTask = new SetDHCPConfigTask( this, new IPManager(), m_resultHandler );
            // The task is not run here; it is queued on the task manager bean looked up by name.
            AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue( l_dhcpConfigTask );
            break;
         case MANUAL:
            final SetManualConfigTask l_configTask = new SetManualConfigTask( this, new IPManager(), m_resultHandler );
            AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue( l_configTask );
      }
   }

   /**
    * Evaluate the netmask corresponding to the current host address
    *
    * @param hostAddress the current IP address of the host
    * @return the identified netmask for the current host address.
    * If no netmask can be identified then null will be returned.
    */
   private static InetAddress getNetmaskFor( final InetAddress hostAddress )
   {
      // Any failure during lookup, including a null address, is turned into a null netmask so the
      // constructor never fails on it.
      try
      {
         return NetworkUtil.getNetmask( hostAddress );
      }
      catch (final Exception e)
      {
         return null;
      }
   }

   /**
    * Gets the interface name for a specific interface address.
    *
    * @param hostAddress the current IP address of the host
    * @return the interface name for the specific interface address. If no interface could be
    * identified an empty string will be returned.
    */
   private static String getInterfaceNameFor( final InetAddress hostAddress )
   {
      try
      {
         // getByInetAddress returns null when no interface has this address, so getDisplayName
         // then throws NullPointerException, which the catch turns into an empty name.
         return NetworkInterface.getByInetAddress( hostAddress ).getDisplayName();
      }
      catch (final Exception e)
      {
         return "";
      }
   }
}
