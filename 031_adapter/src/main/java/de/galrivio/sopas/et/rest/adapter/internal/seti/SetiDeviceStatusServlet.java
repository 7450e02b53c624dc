/*
 * Answers GET requests with the current device connection status as JSON. The value comes from a
 * supplier on each request, so it is read fresh every time. A null status yields HTTP 500 with a
 * short reason instead of a body.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.internal.seti.dto.SetiDeviceStatusDto;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetiDeviceStatusServlet extends HttpServlet {

	private static final Logger LOG = Logger.getLogger(SetiDeviceStatusServlet.class.getName());
	
	private static final long serialVersionUID = 2367024644724374932L;

	/**
	 * Queried anew on every GET and never cached here; it must not be null, which the constructor
	 * enforces.
	 */
	private final Supplier<SetiDeviceConnectionStatus> m_connectionStatus;

	public SetiDeviceStatusServlet(Supplier<SetiDeviceConnectionStatus> connectionStatus) {
		m_connectionStatus = Objects.requireNonNull(connectionStatus, "connectionStatus is null");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		SetiDeviceConnectionStatus l_connectionStatus = m_connectionStatus.get();
		// A supplier that cannot tell the status returns null; this is logged at SEVERE and the
		// response is an error.
		if (l_connectionStatus == null) {
			LOG.log(Level.SEVERE, "Failed to resolve connection status. Connection status is null.");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to resolve connection status.");
			return;
		}
		
		SetiDeviceStatusDto l_data = new SetiDeviceStatusDto(l_connectionStatus);
		// The DTO's JSON text is written followed by a line break; no content type is set here.
		resp.getOutputStream().println(l_data.toJSONString());
	}
}
