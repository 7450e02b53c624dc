/*
 * Forwards REST calls to provider entries: the first path segment after the servlet names the
 * entry, GET reads it with get, and POST writes a JSON object to it with set. Both handlers share
 * extractRequestedCIDEntry and the path-to-entry map, and both wrap successful results in a status
 * 0 envelope. Failures are reported as a Response DTO serialized to JSON, and the HTTP status code
 * itself is never set here.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.device.api.DACidItemException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.SCLJSONProvider;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This aims to be a proxy between REST commands and the SOPAS interface.
 *
 * A request "GET /api/command" reads the entry <command> from the provider,
 * a request "POST /api/command" passes the posted data to the entry <command>.
 */
public class SclProxyServlet extends HttpServlet {
	private static final long serialVersionUID = 2909716462116557875L;
	
	private static final Logger LOG = Logger.getLogger(SclProxyServlet.class.getName());

	private final SCLJSONProvider m_sclProvider;
	
	/**
	 * Lets a request path differ from its entry name; paths not in the map are used verbatim as
	 * entry names.
	 */
	private final Map<String, String> m_pathToCIDMap = new HashMap<>();
 
	public SclProxyServlet(SCLJSONProvider provider) {
		m_sclProvider = Objects.requireNonNull(provider, "provider is null");
		
		initializeMapper();
	}
	
	private void initializeMapper() {
		// maps a request path to the name of its CID entry
		m_pathToCIDMap.put("changePassword", "ChangePassword");
	}
	
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// These headers disable caching and allow any origin, and they are set before anything is
    	// written to the output.
    	response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
    	response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
    	response.setHeader("Pragma", "no-cache");
    	response.setHeader("Access-Control-Allow-Origin", "*");
    	response.setContentType("application/json");
    	
		String l_cidEntry = extractRequestedCIDEntry(request);

		// Only the first segment counts: for "changePassword/extra" the token is "changePassword",
		// which the map turns into "ChangePassword".
		StringTokenizer l_tokenizer = new StringTokenizer(l_cidEntry, "/");
		String l_token = "";

		try {
    		if (l_tokenizer.hasMoreTokens()) {
				l_token = l_tokenizer.nextToken();

    			// setHeader replaces the stricter Cache-Control value set above, so successful
    			// reads carry only "no-cache".
    			response.setHeader("Cache-Control", "no-cache");

				JSONObject l_response = new JSONObject("{ \"header\" : { \"status\" : 0}, \"data\" : {}}");
				
				String l_varName = m_pathToCIDMap.getOrDefault(l_token, l_token);
				
				// The provider's JSON result becomes the whole "data" member of the reply.
				l_response.put("data", m_sclProvider.get(l_varName));
				
		        response.getOutputStream().println(l_response.toString());
			} else {
				response.getOutputStream().println(new JSONObject(new Response(Status.NOT_FOUND, "Missing Variable/Method Name")).toString());
			}
		} catch (DACidItemException e) {
			LOG.log(Level.FINE, "Missing Variable/Method Name.", e);
			response.getOutputStream().println(new JSONObject(new Response(Status.NOT_FOUND, "Missing Variable/Method Name")).toString());
		} catch (Exception e) {
			LOG.log(Level.SEVERE, new StringBuilder().append("Failed to process request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, new StringBuilder().append("Failed to process request: ").append(request.toString()).toString(), e);
			
			response.getOutputStream().println(new JSONObject(new Response(Status.INTERAL_SERVER_ERROR, e.getMessage())).toString());
		}
    }
    
    /**
     * Uses the same envelope and error mapping as doGet, except that the provider call is set and
     * a DAConnectionException gets its own INTERAL_SERVER_ERROR reply.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
    	response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
    	response.setHeader("Pragma", "no-cache");
    	response.setHeader("Access-Control-Allow-Origin", "*");
    	response.setContentType("application/json");
    	
		String l_cidEntry = extractRequestedCIDEntry(request);

		StringTokenizer l_tokenizer = new StringTokenizer(l_cidEntry, "/");
		String l_token = "";

		try {
    		if (l_tokenizer.hasMoreTokens()) {
				l_token = l_tokenizer.nextToken();
				
				// A "data" request parameter takes precedence over the request body.
				String l_param = request.getParameter("data");
				if (l_param == null) {
					try (Scanner l_scanner = new Scanner(request.getInputStream(), StandardCharsets.UTF_8.name())) {
						// The "\\A" delimiter matches only at the start of input, so next()
						// returns the entire body as one token.
						l_scanner.useDelimiter("\\A");
						// an empty body has no token and falls back to empty data below
				        l_param = l_scanner.hasNext() ? l_scanner.next() : "";
				    }
				}

				// Absent or empty input becomes "{}", which parses and then yields empty data.
				if (l_param == null || l_param.isEmpty()) {
					l_param = "{}";
				}
				
				JSONObject l_jsonDataObject = null;
				try {
					// The payload must be a JSON object with a "data" member; for example,
					// {"data":{"a":1}} passes {"a":1}. A missing member or unparsable text falls
					// back to an empty object rather than failing the request.
					JSONObject l_jsonObject = new JSONObject(l_param);
					if (l_jsonObject.has("data")) {
						l_jsonDataObject = l_jsonObject.getJSONObject("data");
					} else {
						LOG.log(Level.FINE, "Request parameter do not contain a data object. Using empty data.");
						
						l_jsonDataObject = new JSONObject();
					}
				} catch (Exception e) {
					LOG.log(Level.WARNING, new StringBuilder().append("Failed to get data from request parameters: ").append(e.getMessage()).toString());
					if (LOG.isLoggable(Level.FINE)) {
						// Only the payload's length is logged, not its content.
						LOG.log(Level.FINE, String.format("Failed to get data from request parameters (%d characters)", l_param.length()), e);
					}
					
					l_jsonDataObject = new JSONObject();
				}

				JSONObject l_response = new JSONObject("{ \"header\" : { \"status\" : 0}, \"data\" : {}}");
				
				String l_methodName = m_pathToCIDMap.getOrDefault(l_token, l_token);
				
				l_response.put("data", m_sclProvider.set(l_methodName, l_jsonDataObject));
				
		        response.getOutputStream().println(l_response.toString());
    		} else {
    			response.getOutputStream().println(new JSONObject(new Response(Status.NOT_FOUND, "Missing Variable/Method Name")).toString());
    		}
		} catch (DACidItemException e) {
			LOG.log(Level.FINE, "Failed to process request: Missing Variable/Method name.", e);
			response.getOutputStream().println(new JSONObject(new Response(Status.NOT_FOUND, "Missing Variable/Method Name")).toString());
		} catch (DAConnectionException e) {
			LOG.log(Level.FINE, "Failed to process request: Device is offline.", e);
			response.getOutputStream().println(new JSONObject(new Response(Status.INTERAL_SERVER_ERROR, e.getMessage())).toString());
		} catch (Exception e) {
			LOG.log(Level.SEVERE, new StringBuilder().append("Failed to process POST request: ").append(e.getMessage()).toString());
			LOG.log(Level.FINE, new StringBuilder().append("Failed to process request: ").append(request.toString()).toString(), e);
			
			response.getOutputStream().println(new JSONObject(new Response(Status.INTERAL_SERVER_ERROR, e.getMessage())).toString());
		}
    }
 
    /**
     * Returns the path after the servlet mapping without its leading slash; the result may still
     * contain further segments, and the tokenizer in the callers keeps only the first.
     */
    private String extractRequestedCIDEntry(final HttpServletRequest request) {
    	String l_pathInfo = request.getPathInfo();
    	if (l_pathInfo != null) {
    		return l_pathInfo.startsWith("/") ? l_pathInfo.substring(1) : l_pathInfo;
    	} else {
    		// Without path info, the URI is taken to look like /api/<entry>, so
    		// "/api/LocationName/x" yields "LocationName" and a URI with fewer than two segments
    		// yields "".
    		String l_requestURI = request.getRequestURI();
    		if ((l_requestURI == null) || (l_requestURI.isEmpty())) {
				return "";
			}
    		
    		String l_requestPath = l_requestURI.startsWith("/") ? l_requestURI.substring(1) : l_requestURI;
    		
    		// api/<cid-entry>
    		String[] l_requestUriParts = l_requestPath.split("/");
    		
    		return l_requestUriParts.length >= 2 ? l_requestUriParts[1] : "";
    	}
    }
}
