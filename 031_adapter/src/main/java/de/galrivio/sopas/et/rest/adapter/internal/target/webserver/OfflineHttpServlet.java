/*
 * Serves a placeholder HTML page while the target is offline. doGet picks one of two bundled HTML
 * pages depending on the last value passed to setCommunicationSet. replaceAndWriteHtmlContent
 * looks up a localized text under a key, puts it in place of every occurrence of that same key in
 * the page, and writes the result to the response as UTF-8.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.resources.ResourceDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OfflineHttpServlet extends HttpServlet
{
	private static final long serialVersionUID = 5792677881833748813L;

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OfflineHttpServlet.class);

	private static final String MISSING_HTTPSETTINGSTXT_KEY = "missing.httpsettings.txt";
	private static final String GOONLINETXT_KEY = "goonline.txt";

	/**
	 * Read on every GET request: true selects the go-online page, false (the initial value) the
	 * missing-settings page.
	 */
	private boolean m_communicationSet = false;

	public void setCommunicationSet(boolean value)
	{
		m_communicationSet = value;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		if (m_communicationSet)
		{
			replaceAndWriteHtmlContent(resp, GOONLINETXT_KEY, "goOnline.html");
		}
		else
		{
			replaceAndWriteHtmlContent(resp, MISSING_HTTPSETTINGSTXT_KEY, "missingHttpSettings.html");
		}
	}

	private void replaceAndWriteHtmlContent(HttpServletResponse resp, String txtKey, String htmlPageName) throws IOException, UnsupportedEncodingException
	{
		String l_htmlContent = RES.getString(txtKey);

		try (BufferedReader l_rdr = new BufferedReader(new InputStreamReader(OfflineHttpServlet.class.getResourceAsStream(htmlPageName))))
		{
			StringBuffer l_localizedHtmlPage = new StringBuffer();

			String l_buf = null;

			while (null != (l_buf = l_rdr.readLine()))
			{
				if (l_buf.contains(txtKey))
				{
					l_localizedHtmlPage.append(l_buf.replaceAll(txtKey, l_htmlContent));
				}
				else
				{
					l_localizedHtmlPage.append(l_buf);
				}
				// readLine strips line terminators, so each line gets a newline back to keep the
				// page's line structure.
				l_localizedHtmlPage.append("\n");
			}

			resp.getOutputStream().write(l_localizedHtmlPage.toString().getBytes("UTF-8"));
		}
	}
}
