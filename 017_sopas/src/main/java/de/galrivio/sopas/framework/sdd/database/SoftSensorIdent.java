/*
 * Bundles what a soft sensor needs: the device Ident, its executable file, optional command-line
 * arguments, and the CoLa connection settings. No setters exist, so every value is fixed by the
 * constructor chosen. The two- and three-argument constructors leave the description version and
 * all connection settings unset. In that case the reference fields read back as null and both
 * timeouts as 0.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;

import java.io.File;

public final class SoftSensorIdent {

	/**
	 * The device identity and executable are final and set by every constructor through the
	 * two-argument one.
	 */
	private final Ident m_deviceIdent;
	private final File m_executable;
	private String m_commandlineArgs;
	private String m_descriptionVersion;
	private ColaAddressingMode m_addressingMode;
	private CoLaProtocol m_protocol;
	private ColaDialect m_dialect;
	private ByteOrder m_byteOrder;
	private DuplexMode m_duplexmode;
	private int m_connectionTimeout;
	private int m_sessionTimeout;

	public SoftSensorIdent(Ident deviceIdent, File executable) {
		m_deviceIdent = deviceIdent;
		m_executable = executable;
	}

	public SoftSensorIdent(Ident deviceIdent, File executable, String commandlineArgs) {
		this(deviceIdent, executable);
		m_commandlineArgs = commandlineArgs;
	}

	/**
	 * Note the parameter order here: commandlineArgs comes before descriptionVersion. This
	 * constructor delegates to the ten-argument form, which takes no arguments string, and then
	 * adds commandlineArgs itself.
	 */
	public SoftSensorIdent(Ident deviceIdent, File executable, String commandlineArgs, String descriptionVersion, CoLaProtocol coLaProtocol,
			ColaDialect colaDialect, ColaAddressingMode addressingMode, ByteOrder byteOrder, DuplexMode duplexmode, int connectionTimeout, int sessionTimeout) {
		this(deviceIdent, executable, descriptionVersion, coLaProtocol, colaDialect, addressingMode, byteOrder, duplexmode, connectionTimeout, sessionTimeout);
		m_commandlineArgs = commandlineArgs;
	}

	public SoftSensorIdent(Ident deviceIdent, File executable, String descriptionVersion, CoLaProtocol coLaProtocol, ColaDialect colaDialect, ColaAddressingMode addressingMode,
			ByteOrder byteOrder, DuplexMode duplexmode, int connectionTimeout, int sessionTimeout) {
		this(deviceIdent, executable);
		m_descriptionVersion = descriptionVersion;
		m_protocol = coLaProtocol;
		m_dialect = colaDialect;
		m_addressingMode = addressingMode;
		m_byteOrder = byteOrder;
		m_duplexmode = duplexmode;
		m_connectionTimeout = connectionTimeout;
		m_sessionTimeout = sessionTimeout;
	}

	public Ident getDeviceIdent() {
		return m_deviceIdent;
	}

	public String getDescriptionVersion() {
		return m_descriptionVersion;
	}

	public File getExecutable() {
		return m_executable;
	}

	public String getCommandlineArgs() {
		return m_commandlineArgs;
	}

	@Override
	public String toString() {
		// Only the device ident appears in the text, for example "SoftSensor[" + ident + "]"; the
		// executable and settings are left out.
		return new StringBuilder().append("SoftSensor[").append(m_deviceIdent).append("]").toString();
	}

	public ColaAddressingMode getAddressingMode() {
		return m_addressingMode;
	}

	public CoLaProtocol getProtocol() {
		return m_protocol;
	}

	public ColaDialect getDialect() {
		return m_dialect;
	}

	public ByteOrder getByteOrder() {
		return m_byteOrder;
	}

	public DuplexMode getDuplexmode() {
		return m_duplexmode;
	}

	public int getConnectionTimeout() {
		return m_connectionTimeout;
	}

	public int getSessionTimeout() {
		return m_sessionTimeout;
	}

}
