package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.device.api.IDANode;

///@cond SPI
/** Implementation for discovery results with USB physical layer.
 *
 */
public class USBColaDiscoveryResult extends ColaDiscoveryResult implements IUSBColaDiscoveryResult {
    private String m_usbPath;
    
    /** Discovery result constructor.
     * @param usbPath USB path of the device.
     * @param scanResultNode Node with scan result attributes.
     */
    public USBColaDiscoveryResult( final String usbPath, final IDANode scanResultNode ) {
        // The superclass builds m_scanResultHelper from the node; the pipe getters below read it.
        super( scanResultNode );
        // The path is stored unchecked and may be null.
        m_usbPath = usbPath;
    }
    
	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isEthernet()
	 */
	public boolean isEthernet() {
		return false;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isUSB()
	 */
	public boolean isUSB() {
		return true;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isSerial()
	 */
	public boolean isSerial() {
		return false;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toEthernetScanResult()
	 */
	public IEthernetColaDiscoveryResult toEthernetScanResult() {
        // Throws rather than returning null, so callers must test isEthernet first.
        throw new UnsupportedOperationException( "USB result cannot be handled as Ethernet result" );
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toUSBScanResult()
	 */
	public IUSBColaDiscoveryResult toUSBScanResult() {
        return this;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toSerialScanResult()
	 */
	public IEthernetColaDiscoveryResult toSerialScanResult() {
        throw new UnsupportedOperationException( "USB result cannot be handled as Serial result" );
	}
    
    /** Gets if the device is reachable.
     *
     * @return Always true, because it is detected via USB.
     */
    public boolean isReachable() {
        // A device found over USB is always treated as reachable; no probe is made.
        return true;
    }

	/* (non-Javadoc)
	 * @see IUSBColaDiscoveryResult#isInputPipeShortPacketTerminateEnabled()
	 */
	public boolean isInputPipeShortPacketTerminateEnabled() {
        return m_scanResultHelper.isInputPipeShortPacketTerminateEnabled();
	}

	/* (non-Javadoc)
	 * @see IUSBColaDiscoveryResult#isOutputPipeShortPacketTerminateEnabled()
	 */
	public boolean isOutputPipeShortPacketTerminateEnabled() {
        return m_scanResultHelper.isOutputPipeShortPacketTerminateEnabled();
	}

	/* (non-Javadoc)
	 * @see IUSBColaDiscoveryResult#getInputPipeTransferTimeout()
	 */
	public long getInputPipeTransferTimeout() {
        return m_scanResultHelper.getInputPipeTransferTimeout();
	}

	/* (non-Javadoc)
	 * @see IUSBColaDiscoveryResult#getOutputPipeTransferTimeout()
	 */
	public long getOutputPipeTransferTimeout() {
        return m_scanResultHelper.getOutputPipeTransferTimeout();
	}

	/* (non-Javadoc)
	 * @see IUSBColaDiscoveryResult#getUSBPath()
	 */
	public String getUSBPath() {
	    return m_usbPath;
	}
}
///@endcond SPI
