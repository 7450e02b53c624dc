/*
 * Device context addressed by a list of RemotePath entries; it hands all shared state to
 * AbstractDeviceContext and derives its depth from the list length.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

public class Cola2DeviceContext extends AbstractDeviceContext implements ICola2DeviceContext
{
   private List<RemotePath> m_remotePath;
   
   public Cola2DeviceContext(IDeviceDescription description,
                             IDeviceInfo deviceInfo,
                             ISerializer serializer,
                             IConnection connection,
                             INodeFactory nodeFactory,
                             List<RemotePath> remotePaths,
                             boolean evaluateConditions,
                             boolean fireValueChangeOnRead,
                             boolean isStandardBlockDevice)
   {
      super(description, deviceInfo, serializer, connection, nodeFactory, evaluateConditions, fireValueChangeOnRead, isStandardBlockDevice);
      // The caller's list reference is kept, so later changes to that list show in getRemotePath
      // and getDepth.
      m_remotePath = remotePaths;
   }

   @Override
   public List<RemotePath> getRemotePath()
   {
      return m_remotePath;
   }

   @Override
   public int getDepth()
   {
      // Depth is the entry count: three RemotePath entries give 3 and an empty list gives 0; the
      // list must be non-null.
      return m_remotePath.size();
   }
}
