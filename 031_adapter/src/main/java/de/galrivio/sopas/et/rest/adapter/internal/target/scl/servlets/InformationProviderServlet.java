/*
 * Serves HTTP GET requests with a JSON description of a device, using data fetched through an
 * SCLJSONProvider. It first asks the provider for "information". If that request throws, it builds
 * the description instead from the separate DeviceIdent, LocationName, FirmwareVersion and
 * SerialNumber variables through InformationBuilder. Otherwise it passes the fetched object
 * through, unwrapping its "data" member when RestAPI accepts it. Each reply is written as text to
 * the response output stream.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.et.rest.adapter.internal.target.common.RestAPI;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.SCLJSONProvider;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class InformationProviderServlet extends HttpServlet {

	private static final long serialVersionUID = -1830959686383577673L;

	private static final Logger LOG = Logger.getLogger(InformationProviderServlet.class.getName());
	
	private final SCLJSONProvider m_sclProvider; 
	
	public InformationProviderServlet(SCLJSONProvider provider) {
		m_sclProvider = Objects.requireNonNull(provider, "provider is null");
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Stays null when the "information" request throws; the DAException is logged and
		// swallowed so that the fallback below runs.
		JSONObject l_informationObject = null;
		try {
			l_informationObject = m_sclProvider.get("information");
		} catch (DAException e) {
			LOG.log(Level.INFO, "Failed to request information from device.");
			
			LOG.log(Level.FINE, "Failed to request information.", e);
		}
		
		// Template reply with status 0 and empty data; the data member is replaced below.
		JSONObject l_response = new JSONObject("{ \"header\" : { \"status\" : 0}, \"data\" : {}}");
		
		if (l_informationObject == null) {
			try {
				InformationBuilder l_infoBuilder = new InformationBuilder();
				
				// Any failure in these lookups, such as a thrown request or a missing key, lands
				// in the catch and yields a status 5 reply rather than partial data.
				JSONObject l_deviceIdent = m_sclProvider.get("DeviceIdent").getJSONObject("DeviceIdent");
				l_infoBuilder.name(l_deviceIdent.getString("Name"));
				l_infoBuilder.version(l_deviceIdent.getString("Version"));
				
				l_infoBuilder.location(m_sclProvider.get("LocationName").getString("LocationName"));
				
				l_infoBuilder.firmwareVersion(m_sclProvider.get("FirmwareVersion").getString("FirmwareVersion"));
				
				l_infoBuilder.serialNumber(m_sclProvider.get("SerialNumber").getString("SerialNumber"));
					
				l_response.put("data", l_infoBuilder.build());
				l_response.getJSONObject("data").put("useSetiProtocol", true);
			} catch (Exception e) {
				// This error reply has no data member, and the return skips the normal output at
				// the end.
				response.getOutputStream().println("{ \"header\": { \"status\" : 5, \"message\" : \"Variable Not Available\"}}");
				return;
			}
		} else {
			// Only a validated object has its nested "data" unwrapped and the useSetiProtocol flag
			// added; otherwise the whole object goes under data without the flag.
			if (RestAPI.validateInformation(l_informationObject)) {
				l_response.put("data", l_informationObject.getJSONObject("data"));
				l_response.getJSONObject("data").put("useSetiProtocol", true);;
			} else {
				l_response.put("data", l_informationObject);
			}
		}
		
		response.getOutputStream().println(l_response.toString());		
	}
}
