package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.usb.IUSBDevice;
import de.galrivio.sopas.usb.USBDeviceFactory;
import de.galrivio.sopas.usb.USBPipePolicies;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class USBConnection implements IStreamConnection {

	private static final Logger LOG = Logger.getLogger(USBConnection.class.getName());
	
	private final ConnectInfo m_connectInfo;
	private final IUSBDevice m_usbDevice;
	
	/**
	 * The device path entry is required here, though connect() may still open with an empty path.
	 * One device object serves every connect/disconnect cycle of this connection.
	 */
	USBConnection(ConnectInfo connectInfo) {
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("USB_DEVICEPATH"));
		
		m_connectInfo = connectInfo;
		m_usbDevice = USBDeviceFactory.INSTANCE.createUSBDevice();
	}
	
	@Override
	public synchronized void connect() throws IOException {
		// Calling connect while already connected does nothing.
		if (!isConnected()) {
			
			//create the required USB pipe policies (if any requested)
			USBPipePolicies l_inputPipePolicies = null;
			USBPipePolicies l_outputPipePolicies = null;
			
			//get USB input pipe transfer timeout, if defined
			String l_inputTimeout = (String)m_connectInfo.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT");
			// Input pipe policies are set only when a timeout is configured. A non-numeric value
			// throws NumberFormatException. A missing short-packet flag parses as false.
			if (l_inputTimeout != null) {
				Long l_inputPipeTransferTimeout = Long.valueOf(l_inputTimeout); 
				//get USB input pipe short packet termination flag
				Boolean l_inputPipeShortPacketTerminate = Boolean.valueOf((String)m_connectInfo.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE"));
				l_inputPipePolicies = new USBPipePolicies(l_inputPipeTransferTimeout, l_inputPipeShortPacketTerminate);
			}
					
			//get output pipe transfer timeout, if defined
			String l_outputTimeout = (String)m_connectInfo.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT");
			if (l_outputTimeout != null) {
				Long l_outputPipeTransferTimeout = Long.valueOf(l_outputTimeout); 
				//get USB output pipe short packet termination flag
				Boolean l_outputPipeShortPacketTerminate = Boolean.valueOf((String)m_connectInfo.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE"));
				l_outputPipePolicies = new USBPipePolicies(l_outputPipeTransferTimeout, l_outputPipeShortPacketTerminate);
			}

			// get CoLa protocol, possibly needed to determine USB interface type 
			boolean l_isCola2 = false;
			// COLA_2 is passed to the device open call only when the protocol entry is present and
			// matches.
			if ((m_connectInfo.get("COLA_PROTOCOL") != null) &&
			    (CoLaProtocol.findInstance((String)m_connectInfo.get("COLA_PROTOCOL")).equals(CoLaProtocol.COLA_2))) {
				l_isCola2 = true;
			}

			// get USB device path and trim it
			String l_devicePath = (String)m_connectInfo.get("USB_DEVICEPATH");
			// A blank or whitespace-only path opens without a device path.
			l_devicePath = l_devicePath.trim();

			// open without a device path if none is given, otherwise open the given device path
			if (l_devicePath.isEmpty()) {
				m_usbDevice.open(l_inputPipePolicies, l_outputPipePolicies, l_isCola2);
			}
			else {
				String l_devicePathLowerCase = l_devicePath.toLowerCase();
				String l_devicePathPrefix = "\\\\?\\";
				String l_sopasUsbSuffix = "#{40f8d7c6-6856-483d-ac31-dc646ca2d89b}";
				String l_ftdiSuffix = "#{36fc9e60-c465-11cf-8056-444553540000}";
										
				//adapt USB device to full UNC path (if neccessary) for further processing
				if (!(l_devicePath.startsWith(l_devicePathPrefix) || l_devicePathLowerCase.endsWith(l_sopasUsbSuffix) || l_devicePathLowerCase.endsWith(l_ftdiSuffix))) {
										
					String l_suffix = l_sopasUsbSuffix; 
					// The alternate suffix is chosen only for this vendor/product segment; all
					// other paths get the first suffix.
					if (l_devicePathLowerCase.contains("\\vid_403&pid_6001\\")) {
						l_suffix = l_ftdiSuffix;
					}
					//USB device path not given with \\?\ as start and with USB GUID as suffix => adapt USB device path with this path format
					l_devicePath = l_devicePathPrefix + l_devicePath.replace("\\", "#") + l_suffix;
				}
				
				//check for USB UNC, if not: exit
				String[] l_devicePathParts = l_devicePath.split("#");
				// At least three '#'-separated segments are required before segment 1 is used
				// below.
				if (l_devicePathParts.length < 3) {
					LOG.log(Level.SEVERE, "The USB device path" + l_devicePath + " is invalid.");
					throw new IOException("Could not establish connection [" + m_connectInfo + "]. The USB device path" + l_devicePath + " is invalid.");
				}
				
				//modify USB device path, to have a lower case second path segment
				l_devicePath = l_devicePath.replaceFirst(l_devicePathParts[1], l_devicePathParts[1].toLowerCase());

				// we need to open it by using a USB device path
				m_usbDevice.open(l_devicePath, l_inputPipePolicies, l_outputPipePolicies, l_isCola2);
			}

			// check if connected
			if (!isConnected()) {
				LOG.log(Level.WARNING, "Not connected: " + m_connectInfo);
				throw new IOException("Could not establish connection [" + m_connectInfo + "]");
			}
			
			//add USB device informations by USB device path
			String l_usbDevicePath = m_usbDevice.getUSBDevicePath();

			USBScanner.addUsbDeviceProductName(l_usbDevicePath, m_usbDevice.getDeviceProductName());
			USBScanner.addUsbDeviceManufacturer(l_usbDevicePath, m_usbDevice.getDeviceManufacturer());
			USBScanner.addUsbDeviceSerialNumber(l_usbDevicePath, m_usbDevice.getDeviceSerialNumber());
			USBScanner.addUsbDeviceSpeed(l_usbDevicePath, m_usbDevice.getDeviceSpeed());

			LOG.log(Level.FINE, "Connected: " + m_connectInfo);
		}
	}

	@Override
	public synchronized void disconnect() throws IOException {
		LOG.log(Level.FINE, "Disonnecting: " + m_connectInfo);
		
		// Closes the device without checking whether it is connected.
		m_usbDevice.close();
	}

	@Override
	public synchronized boolean isConnected() {
		return m_usbDevice.isConnected();
	}

	@Override
	public synchronized InputStream getInputStream() {
		return m_usbDevice.getInputStream();
	}

	@Override
	public synchronized OutputStream getOutputStream() {
		return m_usbDevice.getOutputStream();
	}

	@Override
	public String toString() {
		// the device path as given in the connect info, not usbDevice.getUSBDevicePath()
		return (String)m_connectInfo.get("USB_DEVICEPATH");
	}
}
