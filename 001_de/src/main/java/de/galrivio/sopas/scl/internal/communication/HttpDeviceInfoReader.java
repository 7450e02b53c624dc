package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class to query device information when connecting via TCP HTTP webserver.
 * <p>
 * This is used to query information such as {@code OrderNumber}.
 * @see HubAddress
 */
public class HttpDeviceInfoReader {

	private static final Logger LOG = Logger.getLogger(HttpDeviceInfoReader.class.getName());

	private final InetAddress m_webserverIp;
	private final int m_webserverPort;

	/**
	 * With -1 no connect timeout is set, so the connection's default applies. Only the connect
	 * timeout is affected, not the read timeout.
	 */
	private int m_scanTimeout = -1;

	/**
	 * Creates a reader for http information.
	 * @param webserverIp The IP of the webserver.
	 */
	public HttpDeviceInfoReader(InetAddress webserverIp) {
		this(webserverIp, 80);
	}

	/**
	 * Creates a reader for http information.
	 * @param webserverIp The IP of the webserver.
	 * @param webserverPort The port of the webserver.
	 */
	public HttpDeviceInfoReader(InetAddress webserverIp, int webserverPort) {
		m_webserverIp = webserverIp;
		m_webserverPort = webserverPort;
	}

	/**
	 * Set the connect timeout for all requests.
	 * @param timeout The supervision time or -1 to disable the timeout.
	 */
	public void setScanTimeout(int timeout) {
		m_scanTimeout = timeout;
	}

	/**
	 * Returns the URL for a specific suffix.
	 * @param value The Variable.
	 * @return The URL object
	 * @throws IOException Some IO-Exception was encountered.
	 */
	private URL getURL(String value) throws IOException {
		return new URL("http://" + NetworkUtil.toUrlHost(m_webserverIp) + ":" + m_webserverPort + value);
	}

	/**
	 * Sends a HTTP GET request to the device and returns the answer.
	 * @param variableURL The URL variable path.
	 * @return The JSONObject containing the response of the device.
	 * @throws IOException Some IO-Exception was encounteres or the response object is corrupted.
	 */
	private JSONObject sendRequest(String variableURL) throws IOException {
		URLConnection l_connection = getURL(variableURL).openConnection();
		if (!(l_connection instanceof HttpURLConnection)) {
			throw new IOException("Unexpected connection type! Expected HttpURLConnection.");
		}
		HttpURLConnection l_httpConnection = (HttpURLConnection) l_connection;
		// Only negative values skip the call. A value of 0 is passed on, and HttpURLConnection
		// treats 0 as an infinite timeout.
		if (m_scanTimeout >= 0) {
			l_httpConnection.setConnectTimeout(m_scanTimeout);
		}
		try {
			l_httpConnection.connect();
			// The whole body is parsed as a single JSON object. An HTTP error status makes
			// getInputStream throw an IOException.
			return new JSONObject(new JSONTokener(new InputStreamReader(l_connection.getInputStream())));
		} finally {
			// Disconnect runs after the body is parsed, or after a failure.
			l_httpConnection.disconnect();
		}
	}

	/**
	 * Reads the status integer from the JSON response string.
	 * @param response The JSON Object containing the response.
	 * @return The status integer.
	 * @throws IOException Object contains no status field.
	 */
	private int getStatus(JSONObject response) throws IOException {
		try {
			// A missing header or status is turned into an IOException, so callers handle it like
			// a transport failure.
			return response.getJSONObject("header").getInt("status");
		} catch (JSONException e) {
			throw new IOException("Invalid response received!");
		}
	}

	/**
	 * Reads the device information from the webserver. If the device does not answer the information request, the single variables are read instead.
	 * @return The {@link IHttpDeviceInfo} object or {@code null} if the device did not respond.
	 */
	public IHttpDeviceInfo readDeviceInfo() {
		try {
			final HttpDeviceInfo.Builder l_builder = new HttpDeviceInfo.Builder();
			// These apply to both the new and the fallback branch.
			l_builder.hubAddress(HubAddress.ROOT_ADDRESS);
			l_builder.additionalTimeout(0L);
			// The combined information request is tried first. A non-zero status falls back to
			// reading single variables.
			JSONObject l_apiInfoResponse = sendRequest("/api/information");
			if (getStatus(l_apiInfoResponse) == 0) {
				try {
					JSONObject l_infomation = l_apiInfoResponse.getJSONObject("data").getJSONObject("information");
					JSONObject l_device = l_infomation.getJSONObject("device");
					l_builder.deviceIdent(new DeviceIdent(l_device.getString("name"), convertVersionToString(l_device.getJSONObject("version"))));
					l_builder.locationName(l_device.getString("location"));
					l_builder.serialNumber(l_device.getString("serialNumber"));
					l_builder.firmwareVersion(l_device.getString("firmwareVersion"));
					l_builder.orderNumber(l_device.getString("orderNumber"));
					JSONObject l_capabilities = l_infomation.getJSONObject("capabilities");
					l_builder.msddDownload(l_capabilities.getBoolean("msddDownload"));
					l_builder.msddUpload(l_capabilities.getBoolean("msddUpload"));
					l_builder.backupRestore(l_capabilities.getBoolean("backupRestore"));
					l_builder.configurationPersistence(l_capabilities.getBoolean("configurationPersistence"));
					l_builder.applicationReset(l_capabilities.getBoolean("applicationReset"));
					l_builder.factoryReset(l_capabilities.getBoolean("factoryReset"));
				} catch (JSONException e) {
					// The error is only logged. Fields set before the failure are kept, and a
					// partly filled info object is still built.
					LOG.log(Level.SEVERE, "API information returned by the device was faulty: " + e.getMessage());
					LOG.log(Level.FINE, "API information returned by the device was faulty!", e);
				}
			} else {
				// In the fallback, DeviceIdent is required and throws, which makes the result
				// null. The other variables are optional.
				l_builder.deviceIdent(readDeviceIdent());
				String l_serialNumber = readStringValue("SerialNumber");
				if (l_serialNumber != null) {
					l_builder.serialNumber(l_serialNumber);
				}
				String l_firmwareVersion = readStringValue("FirmwareVersion");
				if (l_firmwareVersion != null) {
					l_builder.firmwareVersion(l_firmwareVersion);
				}
				String l_locationName = readStringValue("LocationName");
				if (l_locationName != null) {
					l_builder.locationName(l_locationName);
				}
				// In the fallback this is the only capability set to true; all others stay false.
				l_builder.msddUpload(true); // Always enabled for the old webinterface
			}
			return l_builder.build();
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Failed to read HTTPDeviceInfo from device: " + e.getMessage());
			return null;
		}
	}

	private String readStringValue(String variableName) throws IOException {
		JSONObject l_response = sendRequest("/api/" + variableName);
		if (getStatus(l_response) == 0) {
			try {
				// The value is stored under "data" with the variable name itself as its key.
				return l_response.getJSONObject("data").getString(variableName);
			} catch (JSONException e) {
				LOG.log(Level.SEVERE, "Failed to read variable " + variableName);
				return null;
			}
		} else {
			// A non-zero status yields null, and the caller then leaves the field unset.
			return null;
		}
	}

	/**
	 * Converts the webinterface JSON version to string.
	 * @param obj The object containing the version information.
	 * @return The version string.
	 */
	private String convertVersionToString(JSONObject obj) {
		String l_version = String.format("%d.%d.%d", obj.getInt("major"), obj.getInt("minor"), obj.getInt("patch"));
		String l_qualifier = obj.getString("qualifier");
		if (l_qualifier.equalsIgnoreCase("R") || l_qualifier.equalsIgnoreCase("Release")) {
			return l_version; // Releases get no build number and no suffix
		}
		// "build" is read only for qualifiers other than release.
		l_version += "." + String.valueOf(obj.getInt("build"));
		if (l_qualifier.equalsIgnoreCase("B") || l_qualifier.equalsIgnoreCase("Beta")) {
			return l_version + "B";
		} else if (l_qualifier.equalsIgnoreCase("C") || l_qualifier.equalsIgnoreCase("Release Candidate")) {
			return l_version + "C";
		} else if (l_qualifier.equalsIgnoreCase("S") || l_qualifier.equalsIgnoreCase("Special")) {
			return l_version + "S";
		} else {
			// Any qualifier not listed, including an empty one, gets the suffix "A".
			return l_version + "A";
		}
	}

	private IDeviceIdent readDeviceIdent() throws IOException {
		try {
			// A non-zero status and a malformed response both end in the same IOException.
			JSONObject l_response = sendRequest("/api/DeviceIdent");
			int l_status = getStatus(l_response);
			if (l_status == 0) {
				JSONObject l_deviceIdent = l_response.getJSONObject("data").getJSONObject("DeviceIdent");
				return new DeviceIdent(l_deviceIdent.getString("Name"), l_deviceIdent.getString("Version"));
			}
		} catch (JSONException e) {
			// handled by the exception below
		}
		throw new IOException("Unable to read DeviceIdent from device!");
	}

}
