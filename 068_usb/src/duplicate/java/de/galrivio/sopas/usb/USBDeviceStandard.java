/*
 * Windows-only binding of the USB device layer to a native SopasUSB library, which the static
 * initializer unpacks from classpath resources into a temp subdirectory and loads before any
 * native method is used. open stores the pipe policies, records the device path and then delegates
 * to the base class open, which runs the native initializeUsbDevice and creates the streams only
 * if isOpen reports an open handle. The base close calls dispose, which here only clears the path,
 * before closing the streams and the native device.
 */
package de.galrivio.sopas.usb;

import de.galrivio.sopas.utils.NativeSubmitter;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents the only one usage of the USB layer for accessing the USB layer via the SopasUsb.dll. The
 * abstract base class provides access primitives to USB.
 */
public final class USBDeviceStandard extends USBDeviceAbstract
{
	/**
	 * A logger.
	 */
	private static final Logger LOG = Logger.getLogger(USBDeviceStandard.class.getName());

	/**
	 * Native handles and settings of the opened USB device.
	 */
	private long m_usbDeviceHandle = -1;
	/**
	 * -1 marks an absent handle; isOpen reports the device open as soon as either the library or
	 * the FTDI handle differs from -1.
	 */
	private long m_usbLibraryDeviceHandle = -1;
	private long m_usbFtdiDeviceHandle = -1;
	private long m_usbFtdiEvent = -1;
	private short m_pipeInID = -1;
	private short m_pipeOutID = -1;
	private long m_pipeInTransferTimeout = -1;
	private long m_pipeOutTransferTimeout = -1;
	private boolean m_pipeInShortPacketTerminate = false;
	private boolean m_pipeOutShortPacketTerminate = false;
	private long m_usbLibraryContext = -1;
	private long m_transferInHandle = -1;
	private long m_transferOutHandle = -1;
	private String m_devicePath = "";
	private String m_deviceManufacturer = "";
	private String m_deviceProductName = "";
	private String m_deviceSerialNumber = "";
	private String m_deviceSpeed = "";
	/**
	 * The relative DLL sub path inside the system temporary directory.
	 */
	private static String DLL_SUB_DIR = "sopasUSB/";


	/**
	 * Static implementation to load the dynamic library. This library should load only once.
	 */
	static
	{
		// Runs once per class load; if the OS or bitness check fails, no library is loaded and
		// calls to the native methods throw UnsatisfiedLinkError.
		installDlls();
	}

	/**
	 * Installs the DLLs matching the bitness of the JVM (Windows only).
	 */
	private static void installDlls()
	{
		final String l_bitness = System.getProperty("sun.arch.data.model");
		final String l_os = System.getProperty("os.name").toLowerCase();
		// Try to get the bitness of the JVM and load the appropriate library.
		String l_dllRootPath = "native/";

		final String l_x86 = "x86/";
		String l_arch = l_x86;
		String l_dllPath;
		String l_dllName;

		// On any non-Windows OS nothing is copied or loaded.
		if (!l_os.contains("win"))
		{
			LOG.warning("SopasUSB is not supported on " + l_os);
			return;
		}
		l_dllRootPath += "SopasUSB.Windows/";
		if (l_bitness.equals("32"))
		{
			LOG.info("The bitness is 32, start loading 32bit library (SopasUSB)....");
			l_dllPath = l_dllRootPath + l_arch;
			l_dllName = "SopasUSB.dll";
			// DLL_SUB_DIR is static and only extended here, e.g. "sopasUSB/" becomes
			// "sopasUSB/x86/", so the native files land in an architecture-specific temp folder.
			DLL_SUB_DIR += l_arch;
		}
		else if (l_bitness.equals("64"))
		{
			LOG.info("The bitness is 64, start loading 64bit library (SopasUSB)....");
			// For a 64-bit JVM the resource becomes native/SopasUSB.Windows/x64/SopasUSB_64.dll.
			l_arch = "x64/";
			l_dllPath = l_dllRootPath + l_arch;
			l_dllName = "SopasUSB_64.dll";
			DLL_SUB_DIR += l_arch;
		}
		else
		{
			LOG.warning("Invalid bit settings: " + l_bitness);
			return;
		}

		final ClassLoader l_classLoader = USBDeviceStandard.class.getClassLoader();
		l_dllPath += l_dllName;

		// winusb.dll goes into the same subdirectory first; its returned path is ignored, and only
		// the SopasUSB copy decides whether loading continues.
		NativeSubmitter.copyDllToTempDir(l_classLoader.getResourceAsStream(l_dllRootPath + "WinUSB/winusb.dll"), DLL_SUB_DIR,
				"winusb.dll");
		final String l_destinationPath = NativeSubmitter.copyDllToTempDir(l_classLoader.getResourceAsStream(l_dllPath),
				DLL_SUB_DIR, l_dllName);

		// An empty destination path skips extending the library path and loading.
		if (!l_destinationPath.isEmpty())
		{
			NativeSubmitter.addPathToJavaLibraryPath(l_destinationPath);
			NativeSubmitter.installFTDXLibraries();
			// loadLibrary expects the name without extension, e.g. "SopasUSB_64".
			System.loadLibrary(l_dllName.replace(".dll", ""));
		}
	}

	/**
	 * Default constructor.
	 */
	USBDeviceStandard()
	{
		super();
	}

	@Override
	public synchronized String getUSBDevicePath()
	{
		return m_devicePath;
	}

	@Override
	public synchronized String getDeviceManufacturer()
	{
		return m_deviceManufacturer;
	}

	@Override
	public synchronized String getDeviceProductName()
	{
		return m_deviceProductName;
	}

	@Override
	public synchronized String getDeviceSerialNumber()
	{
		return m_deviceSerialNumber;
	}

	@Override
	public synchronized String getDeviceSpeed()
	{
		return m_deviceSpeed;
	}

	@Override
	public synchronized boolean isOpen()
	{
		return (m_usbLibraryDeviceHandle != -1) || (m_usbFtdiDeviceHandle != -1);
	}

	@Override
	public synchronized boolean open(String usbDeviceHandlePath, USBPipePolicies inputPipePolicies,
			USBPipePolicies outputPipePolicies, boolean isCola2) throws IOException
	{
		LOG.log(Level.INFO, "Open USB device: '" + usbDeviceHandlePath + "'");

		boolean l_result = false;

		// A connected device is closed first, so a second open releases the previous streams and
		// native device before reinitializing.
		if (isConnected())
		{
			close();
		}

		// A null policy keeps the previously stored timeout and short-packet setting for that
		// pipe.
		if (inputPipePolicies != null)
		{
			m_pipeInTransferTimeout = inputPipePolicies.getTransferTimeout();
			m_pipeInShortPacketTerminate = inputPipePolicies.isShortPacketTerminate();
		}
		if (outputPipePolicies != null)
		{
			m_pipeOutTransferTimeout = outputPipePolicies.getTransferTimeout();
			m_pipeOutShortPacketTerminate = outputPipePolicies.isShortPacketTerminate();
		}

		// A null or empty path returns false without any native call.
		if (usbDeviceHandlePath != null && !usbDeviceHandlePath.isEmpty())
		{
			m_devicePath = usbDeviceHandlePath;
			l_result = super.open(usbDeviceHandlePath, inputPipePolicies, outputPipePolicies, isCola2);
		}
		return l_result;
	}

	@Override
	public synchronized void dispose()
	{
		// Called by the base close before the streams and the native device are closed; it only
		// resets the path shown by getUSBDevicePath.
		m_devicePath = "";
	}

	@Override
	protected native void initializeUsbDevice() throws USBException;

	@Override
	protected native void disposeUsbDevice() throws USBException;

	@Override
	protected native List<String> getSopasUsbDevices() throws USBException;

	@Override
	protected native long writeSopasData(byte[] data) throws USBException;

	@Override
	protected native long readSopasData(byte[] data) throws USBException;

	@Override
	protected native void abortReadSopasData() throws USBException;

}
