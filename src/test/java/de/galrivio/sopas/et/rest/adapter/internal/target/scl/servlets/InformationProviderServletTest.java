/*
 * Checks that the servlet writes the information it gets from the SCL JSON provider to the HTTP
 * response, and adds a useSetiProtocol flag to the data. The provider is subclassed so that get
 * returns a fixed JSON answer. The request and response are dynamic proxies, and the response's
 * output stream writes into a byte buffer that the test parses back as JSON.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.SCLJSONProvider;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallengeProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Test;

public class InformationProviderServletTest {

	@SuppressWarnings("unchecked")
	private static <T> T dummy(Class<T> type, Object answer) {
		// Each proxy call returns answer when the method's return type can hold it, and null
		// otherwise; for example, the response built from the stream returns it from
		// getOutputStream but returns null from getWriter, since a ServletOutputStream is not a
		// PrintWriter.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getReturnType().isInstance(answer) ? answer : null);
	}

	@Test
	public void validInformationFromTheDeviceIsAnswered() throws Exception {
		JSONObject l_information = new JSONObject(
				"{\"header\":{\"status\":0},\"data\":{\"information\":{\"device\":{\"name\":\"T\"}}}}");
		SCLJSONProvider l_provider = new SCLJSONProvider(dummy(IDADevice.class, null),
				dummy(IChallengeProvider.class, null)) {
			@Override
			public JSONObject get(String varName) {
				// The same object is returned whatever variable name is asked for.
				return l_information;
			}
		};
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		ServletOutputStream l_stream = new ServletOutputStream() {
			// Only the single-byte write is overridden; the bulk writes inherited from
			// OutputStream call it once per byte, so every byte reaches l_out.
			@Override public void write(int b) { l_out.write(b); }
			@Override public boolean isReady() { return true; }
			@Override public void setWriteListener(WriteListener writeListener) { }
		};

		new InformationProviderServlet(l_provider).doGet(dummy(HttpServletRequest.class, null),
				dummy(HttpServletResponse.class, l_stream));

		// The buffer is decoded as UTF-8 and must hold one JSON object, or the constructor throws.
		JSONObject l_data = new JSONObject(l_out.toString(StandardCharsets.UTF_8)).getJSONObject("data");
		assertEquals("T", l_data.getJSONObject("information").getJSONObject("device").getString("name"));
		// The servlet sets this flag itself; it is not in the fixed answer.
		assertTrue(l_data.getBoolean("useSetiProtocol"));
	}
}
