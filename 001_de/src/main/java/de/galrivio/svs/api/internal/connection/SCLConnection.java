/*
 * Wraps one CoLa-B TCP connection to a device, together with the device object reached through it.
 * The constructor chooses how the device description is obtained (uploaded from the device, or
 * loaded from an SDD or XML file), builds the connection settings and the connection, and
 * registers a state listener. connect then opens the link and selects a device, after which the
 * read, invoke and logout methods act on that device. A description is accepted only when its name
 * equals the device's and its version passes the DeviceVersion checks. Most failures are logged
 * rather than thrown.
 */
package de.galrivio.svs.api.internal.connection;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCLConnection {

	protected static final int MAX_NO_ATTEMPTS = 2;
	private static final Logger LOGGER = Logger.getLogger(SCLConnection.class
			.getName());

	private String m_ipAddress;
	private DescriptionProvider m_sddDescrProvider;
	private IConnection m_connection;
	private IDADevice m_device;
	/**
	 * Defaults only; the constructor always replaces both with its arguments.
	 */
	private int m_connectionTimeout = 2000;
	private int m_tcpPort = 2112;
	private ColaAddressingMode m_addressing = ColaAddressingMode.BY_NAME;
	private List<IDeviceDescription> m_deviceDescriptionList;
	private ColaSettings m_colaSettings;

	/**
	 * fileName and addressing must not be null, since their methods are called without a check;
	 * isEncrypted is used only by the XML provider.
	 */
	public SCLConnection(String ipAddress, String fileName, int tcpPort,
			int connectionTimeOut, String addressing, boolean isEncrypted) {

		this.m_ipAddress = ipAddress;
		this.m_tcpPort = tcpPort;
		this.m_connectionTimeout = connectionTimeOut;

		// Any value other than "byIndex", ignoring case, keeps addressing by name.
		if (addressing.equalsIgnoreCase("byIndex")) {
			this.m_addressing = ColaAddressingMode.BY_INDEX;
		}

		// An empty name means the description is uploaded from the device; a name that ends in
		// neither sdd nor xml, in one of the accepted cases, leaves the provider null.
		if (fileName.length() == 0) {
			LOGGER.log(Level.INFO, "Uploading SDD from device to host.");
			m_sddDescrProvider = new DescriptionUploader();
		}

		else if (fileName.endsWith("sdd") || fileName.endsWith("SDD")) {
			final File sddFile = new File(fileName);
			m_sddDescrProvider = new DescriptionProvider() {
				@Override
				public IDeviceDescription getDescription(
						IDeviceInfo deviceInfo, ISDDReader sddReader)
						throws IOException {

					// The file is parsed once, on the first description request, and the list is
					// cached in the shared field for later requests.
					if (m_deviceDescriptionList == null) {
						LOGGER.log(Level.INFO, "Loading the sdd file:"
								+ sddFile.getAbsolutePath());
						m_deviceDescriptionList = createFromSDD(sddFile.toURI()
								.toURL());
					}

					for (IDeviceDescription l_description : m_deviceDescriptionList) {

						String hostName = l_description.getDeviceIdent()
								.getName();
						String deviceName = deviceInfo.getDeviceIdent()
								.getName();

						if (hostName.equals(deviceName)) {

							String hostVersion = l_description
									.getDeviceIdent().getVersion();
							String deviceVersion = deviceInfo.getDeviceIdent()
									.getVersion();

							DeviceVersion host = new DeviceVersion(hostVersion);
							DeviceVersion device = new DeviceVersion(
									deviceVersion);

							if (host.compatibleWith(device)) {

								if (!host.perfectMatch(device)) {
									LOGGER.warning("Mismatch in patch, buildnumber or release type between host ("
											+ host.getVersion()
											+ ") and device ("
											+ device.getVersion() + ").");
								}

								host = null;
								device = null;

								return l_description;
							}
						}
					}

					LOGGER.severe("SDD version does not match the device");
					throw new IOException(
							"SDD version does not match the device");
				}
			};

		} else if (fileName.endsWith("xml") || fileName.endsWith("XML")) {

			final File xmlFile = new File(fileName);

			m_sddDescrProvider = new DescriptionProvider() {
				@Override
				public IDeviceDescription getDescription(
						IDeviceInfo deviceInfo, ISDDReader sddReader)
						throws IOException {

					if (m_deviceDescriptionList == null) {
						LOGGER.log(Level.INFO,
								"Loading device decriptiosn from the xml file:"
										+ xmlFile.getAbsolutePath());
						m_deviceDescriptionList = createFromCID(xmlFile
								.toURI().toURL(), isEncrypted);
					}

					for (IDeviceDescription l_description : m_deviceDescriptionList) {

						String hostName = l_description.getDeviceIdent()
								.getName();
						String deviceName = deviceInfo.getDeviceIdent()
								.getName();

						if (hostName.equals(deviceName)) {

							String hostVersion = l_description
									.getDeviceIdent().getVersion();
							String deviceVersion = deviceInfo.getDeviceIdent()
									.getVersion();

							// An equal version string, ignoring case, is accepted at once without
							// being parsed.
							if (hostVersion.equalsIgnoreCase(deviceVersion)) {

								return l_description;

							} else {

								// Versions starting with "V" are never parsed; if they differ from
								// the other side, the whole lookup fails here, even if a later
								// description could have matched.
								if (deviceVersion.startsWith("V")
										|| hostVersion.startsWith("V")) {

									LOGGER.severe("XML version is old and does not match the device");
									throw new IOException(
											"XML version is old and does not match the device");
								}

								DeviceVersion host = new DeviceVersion(
										hostVersion);
								DeviceVersion device = new DeviceVersion(
										deviceVersion);

								if (host.compatibleWith(device)) {

									if (!host.perfectMatch(device)) {
										LOGGER.warning("Mismatch in patch, buildnumber or release type between host ("
												+ host.getVersion()
												+ ") and device ("
												+ device.getVersion() + ").");
									}

									host = null;
									device = null;

									return l_description;
								}
							}

						}
					}
					LOGGER.severe("XML version does not match the device");
					throw new IOException(
							"XML version does not match the device");
				}
			};
		}

		// Create a Connection Factory with the SDDDescriptionProvider
		try {

			// Resolves the host name; if that fails or an argument is rejected, m_connection stays
			// null, the listener below is not added, and connect later returns without doing
			// anything.
			m_colaSettings = createConnectionSettings();

			ConnectionFactory cf = new ConnectionFactory(m_sddDescrProvider);

			m_connection = cf.createConnection(m_colaSettings);

		} catch (UnknownHostException e) {

			LOGGER.log(Level.SEVERE, "Could not create connection, Host problem: "
					+ e.getMessage());
			return;

		} catch (IllegalArgumentException e) {

			LOGGER.log(Level.SEVERE, "Could not create connection, Illegal argument: "
					+ e.getMessage());
			return;
		}

		m_connection.addStateChangedListener(new StateChangeListener());

	}

	/**
	 * Reads the description from the device into a temporary file that is deleted when the JVM
	 * exits, then matches it in the same way as the SDD file provider. Nothing is cached, so every
	 * call uploads and parses again.
	 */
	private static final class DescriptionUploader extends DescriptionProvider {

		@Override
		public IDeviceDescription getDescription(IDeviceInfo deviceInfo,
				ISDDReader sddReader) throws IOException {

			File l_tmp = File.createTempFile("SDDUpload", null);
			l_tmp.deleteOnExit();

			OutputStream l_os = new FileOutputStream(l_tmp);

			sddReader.readSDD(l_os, new MyProgressListener(),
					new CancelCallback() {
						@Override
						public boolean isCancelled() {
							// The base class decides on cancellation; this override only adds a
							// warning.
							if (super.isCancelled()) {

								LOGGER.warning("Reading SDD from device has been cancelled.");
								return true;
							} else
								return false;
						}
					});

			// Closed before createFromSDD reads the file back.
			l_os.close();

			for (IDeviceDescription l_description : createFromSDD(l_tmp.toURI()
					.toURL())) {

				String hostName = l_description.getDeviceIdent().getName();
				String deviceName = deviceInfo.getDeviceIdent().getName();

				if (hostName.equals(deviceName)) {

					String hostVersion = l_description.getDeviceIdent()
							.getVersion();
					String deviceVersion = deviceInfo.getDeviceIdent()
							.getVersion();

					DeviceVersion host = new DeviceVersion(hostVersion);
					DeviceVersion device = new DeviceVersion(deviceVersion);

					if (host.compatibleWith(device)) {

						if (!host.perfectMatch(device)) {
							LOGGER.warning("Mismatch in minor, patch, buildnumber or release type between host ("
									+ host.getVersion()
									+ ") and device ("
									+ device.getVersion() + ").");
						}

						return l_description;
					}
				}
			}

			LOGGER.severe("Uploaded SDD version does not match the device");
			throw new IOException(
					"Uploaded SDD version does not match the device.");
		}
	}

	private static final class MyProgressListener extends ProgressListener {
		@Override
		public void progress(int percent) {
			LOGGER.log(Level.INFO, "Upload progress: " + percent + "%");
		}
	}

	/**
	 * Errors from opening the link are logged and swallowed; the declared IOException can come
	 * from listing the devices afterwards.
	 */
	public void connect() throws IOException {

		// The constructor leaves no connection for an address it could not resolve, and has
		// logged why.
		if (m_connection == null) {
			return;
		}

		try {

			m_connection.connect();

		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Could not connect: " + e.getMessage());
			return;
		}

		// Each listed device overwrites m_device, so the last one listed is kept; with an empty
		// list, m_device keeps its previous value.
		for (IDeviceInfo l_deviceInfo : m_connection.toColaConnection()
				.listDevices()) {
			m_device = m_connection.toColaConnection().getDevice(
					l_deviceInfo.getHubAddress());
		}
	}

	/**
	 * Only the ONLINE state leads to an actual disconnect; GOING_ONLINE just waits and then
	 * returns, so a second call is needed once the device is online.
	 */
	public void disconnect() {

		if (m_connection != null) {

			switch (m_connection.getState()) {
			case GOING_OFFLINE:
				LOGGER.warning("Already going offline.");
				break;
			case GOING_ONLINE:

				LOGGER.warning("Still going online.");
				long sleepingTime = 50;
				long waitingTime = 0;
				long maxWaitingTime = 1000;
				boolean timeOut = false;

				while ((m_connection.getState().compareTo(
						IConnection.State.GOING_ONLINE) == 0)
						&& (!timeOut)) {

					try {
						Thread.sleep(sleepingTime);
						// Only uninterrupted sleeps count toward the limit: with 50 ms steps the
						// wait gives up after the 21st sleep, at 1050 ms, because 1000 is not yet
						// greater than the limit.
						waitingTime = waitingTime + sleepingTime;
					} catch (InterruptedException e) {

						LOGGER.severe("Going online was interrupted: "
								+ e.getMessage());
					}

					timeOut = (waitingTime > maxWaitingTime);
				}

				break;
			case OFFLINE:
				LOGGER.warning("No need to disconnect. Device is already OFFLINE.");
				break;
			case ONLINE:

				try {
					m_connection.disconnect();
					// The device is forgotten only when the disconnect succeeds.
					m_device = null;

				} catch (IOException e) {

					LOGGER.log(Level.SEVERE, "Could not disconnect."
							+ e.getMessage());
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * States other than ONLINE, including GOING_ONLINE, count as not connected.
	 */
	public boolean isConnected() {

		if (m_connection != null) {
			return (m_connection.getState().compareTo(IConnection.State.ONLINE) == 0);

		} else
			return false;
	}

	public boolean isSynchron() {

		if (m_device != null) {
			return m_device.isSynchron();
		} else
			return false;
	}

	private class StateChangeListener extends ConnectionObserver implements
			IConnectionStateListener {

		/**
		 * Counts consecutive failed reads: the first two failures answer RETRY, the third and any
		 * later ones answer THROW, and a successful read resets the count to zero.
		 */
		private int m_readErrorCount = 0;

		@Override
		public Instruction reportReadVariable(List<Integer> hubAddress,
				IDAVariable variable, IDANode value, DAException exception) {

			if (exception != null) {

				m_readErrorCount++;

				return (m_readErrorCount >= 3) ? Instruction.THROW
						: Instruction.RETRY;
			} else {
				m_readErrorCount = 0;
				return Instruction.PASS;
			}
		}

		@Override
		public void connectionStateChanged(IConnection.State oldState,
				IConnection.State newState) {

			if (newState.compareTo(IConnection.State.OFFLINE) == 0) {
				LOGGER.log(Level.INFO, "Device is now offline.");
			} else if (newState.compareTo(IConnection.State.ONLINE) == 0) {
				LOGGER.log(Level.INFO, "Device is now online.");
			}
		}

	}

	/**
	 * Resolves the address on every call, so it can throw UnknownHostException; the settings use
	 * the CoLa-B dialect and the stored port, timeout and addressing mode.
	 */
	public ColaSettings createConnectionSettings() throws UnknownHostException {
		return new ColaTCPSettings.Builder(InetAddress.getByName(m_ipAddress),
				m_tcpPort, ColaDialect.COLA_B).connectTimeout(
				m_connectionTimeout).colaAddressingMode(m_addressing).build();
	}

	/**
	 * Invokes the method with freshly created default arguments and discards the result apart from
	 * a null check; a DAException also leaves the result null, so both messages are then logged.
	 */
	public void invokeMethod(String methodName) {

		if (m_device != null) {

			IDAMethod l_method = m_device.getMethod(methodName);

			IDANode l_args, l_methodResult = null;

			if (l_method != null) {
				l_args = l_method.createArgs();

				try {
					l_methodResult = l_method.invoke(l_args);
				} catch (DAException e) {
					LOGGER.log(Level.SEVERE, "Could not invoke device method:"
							+ e.getMessage());
				}

				if (l_methodResult == null) {
					LOGGER.severe("Invoked method did not return a valid value.");
				}

			} else
				LOGGER.log(Level.SEVERE, "Method does not exist:" + methodName);

		} else
			LOGGER.log(Level.WARNING,
					"Device is not properly connected. Could not invoke method.");

	}

	/**
	 * Returns false for every failure, so a false result cannot be told apart from a variable that
	 * really reads false.
	 */
	public boolean readBooleanVariable(String variableName) {

		if (m_device != null) {

			try {
				return m_device.getVariable(variableName).read().getBoolean();

			} catch (DAInvalidTypeException e) {
				LOGGER.log(Level.SEVERE,
						"Variable type is not boolean. Returning false."
								+ e.getMessage());
				return false;
			} catch (DAException e) {
				LOGGER.log(Level.SEVERE,
						"Variable not available. Returning false."
								+ e.getMessage());
				return false;
			}
		} else {
			LOGGER.log(Level.WARNING,
					"Device is not properly connected. Could not read variable. Returning false.");
			return false;
		}
	}

	public IDADevice getDevice() {
		return m_device;
	}
	
	/**
	 * Acts on the device selected by connect; without one, it only logs a warning.
	 */
	public void logout() {

		if (m_device != null) {
			m_device.logout();
		} else
			LOGGER.log(Level.WARNING,
					"Device is not properly connected. Could not log out.");
	}

	/**
	 * Unlike connect, this does not check m_connection, so it needs a connection the constructor
	 * managed to create; an IOException from listing yields an empty list.
	 */
	public List<IDeviceInfo> getConnectedDevices() {
		try {
			return m_connection.toColaConnection().listDevices();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "No connected devices: "
					+ e.getMessage());
			return new ArrayList<IDeviceInfo>();
		}
	}
}
