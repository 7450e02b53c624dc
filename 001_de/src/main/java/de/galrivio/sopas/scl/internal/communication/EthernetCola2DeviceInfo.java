/*
 * Ethernet variant of the Cola2 device info. Port numbers, SSL capability, MAC address, addressing
 * mode and scan interfaces all come from a ScanResultHelper built from the scan node. The remote
 * path is the list passed in. Its type queries report it as a Cola2 Ethernet info and as neither a
 * USB nor a TalreVia info. The matching conversions return this or null.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;
import java.util.Map;

class EthernetCola2DeviceInfo extends AbstractCola2DeviceInfo implements ICola2EthernetDeviceInfo {

    /**
     * The superclass receives the SOPAS info; m_scanResultHelper and m_remotePath are inherited
     * fields filled in here.
     */
    EthernetCola2DeviceInfo(IDANode dxNode, List<RemotePath> remotePath, SopasInfo sopasInfo) {
        super(sopasInfo);
        m_scanResultHelper = new ScanResultHelper(dxNode);
        // The list is stored as given, without a copy, so getRemotePath returns the caller's own
        // list.
        m_remotePath = remotePath;
    }



    /* IEthernetDeviceInfo */

    @Override
    public long getPortNumber(String protocol) {
        return m_scanResultHelper.getPortNumber(protocol);
    }



    /* ICola2EthernetDeviceInfo */

    @Override
    public boolean isSSLCapable() {
        return m_scanResultHelper.isSSLCapable();
    }



    /* ICola2DeviceInfo */

    @Override
    public boolean isCola2EthernetDeviceInfo() {
        return true;
    }
    
    @Override
    public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo() {
        return this;
    }

    /**
     * @see de.galrivio.sopas.scl.IEthernetDeviceInfo#getMacAddress()
     */
    public byte[] getMacAddress() {
        return m_scanResultHelper.getMacAddress();
    }

    @Override
    public boolean isCola2USBDeviceInfo() {
        return false;
    }

    @Override
    public ICola2USBDeviceInfo toCola2USBDeviceInfo() {
        return null;
    }

    /**
     * @see de.galrivio.sopas.scl.internal.communication.AbstractCola2DeviceInfo#getAddressingMode()
     */
    @Override
    public AddressingMode getAddressingMode() {
        return m_scanResultHelper.getAddressingMode();
    }

    @Override
    public List<RemotePath> getRemotePath() {
        return m_remotePath;
    }

    @Override
    public Map<Integer, String> getScanInterfaces() {
        return m_scanResultHelper.getScanInterfaces();
    }

    @Override
    public boolean isTalrevia() {
        return false;
    }

    @Override
    public TalreviaDeviceInfo toTalreviaDeviceInfo() {
        return null;
    }

}
