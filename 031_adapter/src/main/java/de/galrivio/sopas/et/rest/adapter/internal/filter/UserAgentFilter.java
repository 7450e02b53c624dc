/*
 * Rejects HTTP requests and websocket upgrades whose User-Agent header does not end with the
 * SOPAS_ET_USER_AGENT suffix, unless a system property switches the check off. doFilter applies
 * the check in the servlet chain and answers 403. The static isActive and isSopasUserAgent are
 * also called directly by the websocket creator, so both entry points share one rule. The switch
 * is read once, when the class loads.
 */
package de.galrivio.sopas.et.rest.adapter.internal.filter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;

public class UserAgentFilter implements Filter {

	private final static Logger LOG = Logger.getLogger(UserAgentFilter.class.getName());
	public static final String USER_AGENT = "User-Agent";
	private static final String SOPAS_ET_USER_AGENT = "SopasEngineeringTool";
	/**
	 * Any property value other than "false", in any letter case, keeps the check on; for example
	 * "FALSE" disables it, while "no" or an unset property leave it active.
	 */
	private static final boolean USER_AGENT_FILTER_ACTIVE = !Boolean.FALSE.toString().equalsIgnoreCase(
			System.getProperty("sopaset.etonair.useragentfilter.active", Boolean.TRUE.toString()));

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, new StringBuilder("doFilter(request='").append(request).append("', chain='").append(chain).append("') called.").toString());
		}
		// Non-HTTP requests skip the header check and pass straight down the chain.
		if (isActive()) {
			if (request instanceof HttpServletRequest) {
				String lUserAgentHeader = ((HttpServletRequest) request).getHeader(UserAgentFilter.USER_AGENT);
				if (!isSopasUserAgent(lUserAgentHeader)) {
					if (LOG.isLoggable(Level.WARNING)) {
						LOG.log(Level.WARNING, new StringBuilder("Not handling request '").append(request).append("' due to invalid user agent='")
								.append(lUserAgentHeader).append("'. Sending code 403 instead.").toString());
					}

					((javax.servlet.http.HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
					// Returning before chain.doFilter means no later filter or servlet sees the
					// rejected request.
					return;
				}
			}
		}
		chain.doFilter(request, response);
	}
	
	public boolean accept(ServletUpgradeRequest request) {
		// optional upgrade requests? check for the user agent header (or other headers)
		// before you actually do the upgrade, regardless of what
		// service has been mapped.
		
		if (isActive()) {
			// A null request is refused too, but only while the check is active; when it is
			// inactive every upgrade is accepted.
			boolean accept = request != null && isSopasUserAgent(request.getHeader(USER_AGENT)); // run the checks, reject if necessary
			return accept;
		}
		return true;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public static boolean isActive() {
		return USER_AGENT_FILTER_ACTIVE;
	}

	public static boolean isSopasUserAgent(String userAgent) {
		// A missing header yields false, so requests without a User-Agent are refused. Only the
		// suffix counts: a header with extra text before the constant passes, while one with text
		// after it fails.
		if (userAgent != null) {
			if (userAgent.endsWith(SOPAS_ET_USER_AGENT)) {
				return true;
			}
		}
		return false;
	}

}
