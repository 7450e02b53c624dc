package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2CSBDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Device info of a CoLa2 device connected via CSB.
 *
 *
 */
class CSBCola2DeviceInfo extends AbstractCola2DeviceInfo implements ICola2CSBDeviceInfo
{

   /**
    * Constructor creates a Cola2DeviceInfo using both, the {@link IDANode}, it's a DeviceEntry, it's ident and the {@link List} of {@link RemotePath}s,
    * but it does no error handling only NPEs will be thrown if the {@link IDANode}s structure is not quite what was expected.
    *
    * @param p_dxNode
    *           The {@link IDANode} holding the device ident
    * @param p_remotePath
    *           The <code>RemotePath</code> to address the device.
    * @param p_sopasInfo
    *           The {@link SopasInfo} reported by the device
    */
   CSBCola2DeviceInfo(IDANode p_dxNode, List<RemotePath> p_remotePath, SopasInfo p_sopasInfo)
   {
      // The base constructor stores the SopasInfo. The helper must be assigned directly after it,
      // before any getter is used.
      super(p_sopasInfo);
      // Parses the device ident from the node. A node with an unexpected structure causes a
      // NullPointerException here.
      m_scanResultHelper = new ScanResultHelper(p_dxNode);
      m_remotePath = p_remotePath;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isCola2CSBDeviceInfo()
   {
      // Overrides the base false/null pair together with toCola2CSBDeviceInfo, so the type check
      // and the cast always agree.
      return true;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public ICola2CSBDeviceInfo toCola2CSBDeviceInfo()
   {
      return this;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public List<RemotePath> getRemotePath()
   {
      return null;
   }

   @Override
   public AddressingMode getAddressingMode()
   {
      // Taken from the scan result, so it reflects the device's reported mode.
      return m_scanResultHelper.getAddressingMode();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public Map<Integer, String> getScanInterfaces()
   {
      // Empty rather than null: a CSB device exposes no scan interfaces, and callers can iterate
      // without a null check.
      return Collections.emptyMap();
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public boolean isTalrevia()
   {
      return false;
   }

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public TalreviaDeviceInfo toTalreviaDeviceInfo()
   {
      return null;
   }
}
