/*
 * Describes a device found over USB with the Cola2 protocol. Pipe, timeout, addressing and
 * interface answers are delegated to a ScanResultHelper built from the scanned node, and the
 * remote path is kept as passed in. The type checks report it as a Cola2 USB info and not a
 * TalreVia one.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;
import java.util.Map;

class USBCola2DeviceInfo extends AbstractCola2DeviceInfo implements ICola2USBDeviceInfo {

	/**
	 * Both fields are inherited from the base class and are set here once. The remote path list is
	 * stored as given, so getRemotePath hands back that same list.
	 */
	USBCola2DeviceInfo(IDANode dxNode, List<RemotePath> remotePath, SopasInfo sopasInfo) {
		super(sopasInfo);

		m_scanResultHelper = new ScanResultHelper(dxNode);
		m_remotePath = remotePath;
	}

	@Override
	public boolean isInputPipeShortPacketTerminateEnabled() {
		// Nothing is cached here; each getter asks the helper again.
		return m_scanResultHelper.isInputPipeShortPacketTerminateEnabled();
	}

	@Override
	public boolean isOutputPipeShortPacketTerminateEnabled() {
		return m_scanResultHelper.isOutputPipeShortPacketTerminateEnabled();
	}

	@Override
	public long getInputPipeTransferTimeout() {
		return m_scanResultHelper.getInputPipeTransferTimeout();
	}

	@Override
	public long getOutputPipeTransferTimeout() {
		return m_scanResultHelper.getOutputPipeTransferTimeout();
	}

	@Override
	public boolean isCola2USBDeviceInfo() {
		// Because this returns true, toCola2USBDeviceInfo can return this object itself without
		// any conversion.
		return true;
	}

	@Override
	public ICola2USBDeviceInfo toCola2USBDeviceInfo() {
		return this;
	}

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
		// This type is never TalreVia.
		return false;
	}

	@Override
	public TalreviaDeviceInfo toTalreviaDeviceInfo() {
		// Returns null, so callers should check isTalrevia first.
		return null;
	}
}
