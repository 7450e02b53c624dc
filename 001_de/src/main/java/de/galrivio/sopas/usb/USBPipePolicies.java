package de.galrivio.sopas.usb;

/**
 * <p>
 * Policies of a USB pipe.
 * </p>
 */
public class USBPipePolicies {

    /**
     * Sets the pipe transfer timeout in milliseconds. If a transfer cannot be
     * completed within the timeout period, an error is thrown by the I/O
     * streams.
     */
    private long    m_transferTimeout      = -1;

    /**
     * Sets the USB_LOWLEVEL_PIPE_INFORMATION::ShortPacketTerminate flag on USB
     * transfers of this pipe.
     */
    private boolean m_shortPacketTerminate = false;

    /**
     * Constructor.
     * 
     * @param transferTimeout This timeout for a transfer in milliseconds.
     * @param shortPacketTerminate If this flag is set, a short packet (i.e. a
     *            packet smaller than the wMaxPacketSize authorized by the USB
     *            controller) will terminate the transfer even if the requested
     *            amount of bytes have not been completely exchanged. Thus the
     *            BytesTransferred value is smaller than the length passed in
     *            the method call in case of short packet termination.
     */
    public USBPipePolicies(long transferTimeout, boolean shortPacketTerminate) {
        // Values are stored without checks. USBDeviceStandard copies them when a device is opened.
        this.m_transferTimeout = transferTimeout;
        this.m_shortPacketTerminate = shortPacketTerminate;
    }

    /**
     * The transferTimeout for a transfer in milliseconds.
     * 
     * @return The transferTimeout for a transfer.
     */
    public long getTransferTimeout() {
        return m_transferTimeout;
    }

    /**
     * The transferTimeout for a transfer in milliseconds.
     * 
     * @param transferTimeout The transferTimeout for a transfer.
     */
    public void setTransferTimeout(long transferTimeout) {
        // A change affects only a later open, because an open device keeps its own copy of the
        // value.
        this.m_transferTimeout = transferTimeout;
    }

    /**
     * Returns true if a short packet (i.e. a packet smaller than the
     * wMaxPacketSize authorized by the USB controller) will terminate the
     * transfer even if the requested amount of bytes have not been completely
     * exchanged. Thus the BytesTransferred value is smaller than the length
     * passed in the method call in case of short packet termination.
     * 
     * @return True if ShortPacketTerminate is activated
     */
    public boolean isShortPacketTerminate() {
        return m_shortPacketTerminate;
    }

    /**
     * Set to true to allow short packets (i.e. a packet smaller than the
     * wMaxPacketSize authorized by the USB controller) to terminate the
     * USB transfer. If not set, short packet will not interrupt a transfer,
     * even if the total amount of bytes to send has not been reached yet.
     * 
     * @param shortPacketTerminate Activate or deactivate ShortPacketTerminate
     */
    public void setShortPacketTerminate(boolean shortPacketTerminate) {
        // As with the timeout, this takes effect only on the next open that receives this object.
        this.m_shortPacketTerminate = shortPacketTerminate;
    }
}
