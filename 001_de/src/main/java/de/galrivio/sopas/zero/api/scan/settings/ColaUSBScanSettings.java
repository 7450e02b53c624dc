package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ColaDialect;

import javax.xml.bind.annotation.XmlAttribute;

public class ColaUSBScanSettings extends ColaScanSettings {

	/**
	 * These defaults apply until the builder overrides them. The input and output pipes have
	 * different default timeouts: -1 for input and 10000 for output.
	 */
	private static final String DEFAULT_USB_DEVICEPATH = "";
	private static final long DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1;
	private static final long DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000;
	private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;
	private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;

	/**
	 * The path defining the USB device.
	 */
	protected String m_usbDevicePath							= DEFAULT_USB_DEVICEPATH;

	// pipe timeouts
	@XmlAttribute(name = "usbInputPipeTransferTimeout", required = true)
	/**
	 * Transfer timeout for the input pipe (from device view to the host system, receiving)
	 */
	protected long  m_usbInputPipeTransferTimeout				= DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;
	
	/**
	 * The XML attribute names are the serialized form. Renaming one stops that value from being
	 * read out of existing settings documents.
	 */
	@XmlAttribute(name = "usbOutputPipeTransferTimeout", required = true)
	/**
	 * Transfer timeout for the output pipe (from host system to the device view, sending)
	 */
	protected long  m_usbOutputPipeTransferTimeout				= DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;
	
	@XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = true)
	/**
	 * Flag whether short packets on the input pipe are treated as errors.
	 */
	protected boolean m_usbInputPipeShortPacketTerminate		= DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;
	
	@XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = true)
	/**
	 * Flag whether short packets on the output pipe are treated as errors.
	 */
	protected boolean m_usbOutputPipeShortPacketTerminate		= DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;

	/**
	 * Returns the usb devicepath for later connections.
	 * @return the devicepath.
	 */
	public String getUSBDevicePath() {
		return m_usbDevicePath;
	}

	/**
	 * The value is in milliseconds, as the builder's setter documents. The default is -1.
	 */
	public long getUSBInputPipeTransferTimeout() {
		return m_usbInputPipeTransferTimeout;
	}

	public long getUSBOutputPipeTransferTimeout() {
		return m_usbOutputPipeTransferTimeout;
	}

	public boolean isUSBInputPipeShortPacketTerminate() {
		return m_usbInputPipeShortPacketTerminate;
	}

	public boolean isUSBOutputPipeShortPacketTerminate() {
		return m_usbOutputPipeShortPacketTerminate;
	}

	@Override
	public boolean isColaUSBVariant() { return true; }
	@Override
	public ColaUSBScanSettings toColaUSBVariant() { return this; }

	public static final class Builder extends ColaScanSettings.Builder<Builder, ColaUSBScanSettings>
	{
		public Builder(final ColaDialect colaDialect) {
			super(new ColaUSBScanSettings(), colaDialect);
		}

		/**
		 * Copies every common and USB-specific field into a new product, so the copy does not
		 * share state with the source. Any new field needs a matching line here.
		 */
		public Builder(final ColaUSBScanSettings scanSettings) {
			super(new ColaUSBScanSettings(), scanSettings.getDialect());
			getProduct().m_additionalTimeout = scanSettings.getAdditionalTimeout();
			getProduct().m_byteOrder = scanSettings.getByteOrder();
			getProduct().m_colaAddressingMode = scanSettings.getAddressingMode();
			getProduct().m_connectTimeout = scanSettings.getConnectTimeout();
			getProduct().m_deviceFilter = scanSettings.getDeviceFilter();
			getProduct().m_duplexMode = scanSettings.getDuplexMode();
			getProduct().m_hubscanEnabled = scanSettings.isHubscanEnabled();
			getProduct().m_scanTimeout = scanSettings.getScanTimeout();
			// The device path is copied as well, so the copy addresses the same USB device.
			getProduct().m_usbDevicePath = scanSettings.getUSBDevicePath();
			getProduct().m_usbInputPipeShortPacketTerminate = scanSettings.isUSBInputPipeShortPacketTerminate();
			getProduct().m_usbInputPipeTransferTimeout = scanSettings.getUSBInputPipeTransferTimeout();
			getProduct().m_usbOutputPipeShortPacketTerminate = scanSettings.isUSBOutputPipeShortPacketTerminate();
			getProduct().m_usbOutputPipeTransferTimeout = scanSettings.getUSBOutputPipeTransferTimeout();
		}

		/**
		 * Sets the path of the USB device.
		 */
		public Builder usbDevicePath(String usbDevicePath){
			getProduct().m_usbDevicePath = usbDevicePath;
			return this;
		}

		/**
		 * Sets the transfer timeout in milliseconds for the input pipe. Defaults to -1.
		 * @param usbInputPipeTransferTimeout Transfer timeout for the input pipe (from device view to the host system, receiving).
		 */
		public Builder usbInputPipeTransferTimeout(long usbInputPipeTransferTimeout){
			// No range check is made here, so negative values are stored exactly as given.
			getProduct().m_usbInputPipeTransferTimeout = usbInputPipeTransferTimeout;
			return this;
		}
		/**
		 * Sets the transfer timeout in milliseconds for the output pipe. Defaults to 10000ms.
		 * @param usbOutputPipeTransferTimeout Transfer timeout for the output pipe (from host system to the device view, sending).
		 */
		public Builder usbOutputPipeTransferTimeout(long usbOutputPipeTransferTimeout){
			getProduct().m_usbOutputPipeTransferTimeout = usbOutputPipeTransferTimeout;
			return this;
		}
		/**
		 * Sets whether short packets on the input pipe are treated as errors.
		 * @param usbInputPipeShortPacketTerminate Flag whether short packets on the input pipe are treated as errors.
		 */
		public Builder usbInputPipeShortPacketTerminate(boolean usbInputPipeShortPacketTerminate){
			getProduct().m_usbInputPipeShortPacketTerminate = usbInputPipeShortPacketTerminate;
			return this;
		}
		/**
		 * Sets whether short packets on the output pipe are treated as errors.
		 * @param usbOutputPipeShortPacketTerminate Flag whether short packets on the output pipe are treated as errors.
		 */
		public Builder usbOutputPipeShortPacketTerminate(boolean usbOutputPipeShortPacketTerminate){
			getProduct().m_usbOutputPipeShortPacketTerminate = usbOutputPipeShortPacketTerminate;
			return this;
		}

	}
}
