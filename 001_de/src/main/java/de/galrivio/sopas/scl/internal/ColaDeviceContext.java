/*
 * Device context addressed by a HubAddress, which it returns from getHubAddress in place of the
 * base class's null and from which it derives its depth.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

public class ColaDeviceContext extends AbstractDeviceContext implements IColaDeviceContext
{
   /**
    * Fixed at construction and never replaced.
    */
   private final HubAddress m_hubAddress;
   
   public ColaDeviceContext(IDeviceDescription description,
                            IDeviceInfo deviceInfo,
                            ISerializer serializer,
                            IConnection connection,
                            INodeFactory nodeFactory,
                            HubAddress hubAddress,
                            boolean evaluateConditions,
                            boolean fireValueChangeOnRead,
                            boolean isStandardBlockDevice)
   {
      super(description, deviceInfo, serializer, connection, nodeFactory, evaluateConditions, fireValueChangeOnRead, isStandardBlockDevice);
      m_hubAddress = hubAddress;
   }

   @Override
   public HubAddress getHubAddress()
   {
      return m_hubAddress;
   }

   @Override
   public int getDepth()
   {
      // Depth is the number of sub-addresses: an address with two gives 2 and one with none gives
      // 0; hubAddress must be non-null.
      return m_hubAddress.getSubAddresses().length;
   }
}
