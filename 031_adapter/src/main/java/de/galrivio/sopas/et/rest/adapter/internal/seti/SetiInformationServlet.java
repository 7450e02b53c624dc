/*
 * Answers GET requests with JSON describing the running tool: its marketing version, its semantic
 * version and the protocol version from SetiProtocol.PROTOCOL_VERSION. Nothing is cached, so the
 * values are read on each request.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.internal.seti.dto.SetiEngineeringToolDto;
import de.galrivio.sopas.framework.VersionInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetiInformationServlet extends HttpServlet {

	private static final long serialVersionUID = 7362317784763141873L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		SetiEngineeringToolDto l_data = new SetiEngineeringToolDto(VersionInfo.getMarketingVersion(),
				VersionInfo.getVersionAsSemanticVersionString(), SetiProtocol.PROTOCOL_VERSION.toVersionString());
		// println appends a line break after the JSON.
		resp.getOutputStream().println(l_data.toJSONString());
	}
}
