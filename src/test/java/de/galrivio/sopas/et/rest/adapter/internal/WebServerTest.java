/*
 * Starts the local web server, registers a device with it and sends HTTP requests to the adapter's
 * port, checking the /api answers, the served page and the user-agent check; a second test times
 * stop. The device is an in-memory device with one DInt variable, Speed, wrapped in a dynamic
 * proxy that answers getUID with 7 and passes every other call on. start must come before
 * createDeviceAdapter, and stop sits in finally so a failed assertion does not leave the server
 * running.
 */
package de.galrivio.sopas.et.rest.adapter.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.et.rest.adapter.api.IDeviceAdapter;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.PortRange;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;

/**
 * ET-40: the local web server answers the device page's GET /api/&lt;variable&gt; with the variable's value, and lets only
 * the program's own browser in.
 */
public class WebServerTest {

	/**
	 * Every command returns false or null, so nothing checked here can depend on a SETI command
	 * succeeding.
	 */
	private static final ISetiCommandHandler NO_SETI = new ISetiCommandHandler() {
		@Override public boolean login(UserLevel userLevel, String password) { return false; }
		@Override public boolean logout() { return false; }
		@Override public boolean showGlassPane(String message) { return false; }
		@Override public boolean hideGlassPane() { return false; }
		@Override public boolean excecuteTask(String taskName) { return false; }
		@Override public void storeSettings(String name, String data) { }
		@Override public String getSettings(String name) { return null; }
	};

	private static HttpURLConnection get(int port, String path, String userAgent) throws Exception {
		// Only prepares the request; it is sent by the first call that needs the answer, such as
		// getResponseCode or getInputStream.
		HttpURLConnection l_http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		l_http.setRequestProperty("User-Agent", userAgent);
		return l_http;
	}

	@Test
	public void apiGetAnswersTheVariableValue() throws Exception {
		IDADevice l_memory = new SimpleInMemoryDevice(new DeviceDescription.Builder(new DeviceIdent("T", "1"))
				.variable(new VariableType.Builder("Speed", 1, new BasicTypeType.Builder(new DIntType.Builder().build()).name("Speed").build())
						.build())
				.build());
		// the program's devices carry a UID; the in-memory one has none
		IDADevice l_device = (IDADevice) Proxy.newProxyInstance(IDADevice.class.getClassLoader(), new Class<?>[] { IDADevice.class },
				(proxy, method, args) -> "getUID".equals(method.getName()) ? Long.valueOf(7) : method.invoke(l_memory, args));
		// Read, change and write back so the server has a known value to report; a negative number
		// also checks that the sign survives the JSON answer.
		IDAVariable l_speed = l_device.getVariable("Speed");
		IDANode l_value = l_speed.read();
		l_value.setNumber(-4711);
		l_speed.write(l_value);

		WebServer l_server = new WebServer();
		// Waits up to 10 seconds for the server to come up; isRunning below confirms that it did.
		l_server.start(10, TimeUnit.SECONDS);
		try {
			assertTrue(l_server.isRunning());
			// The adapter takes a port between 50000 and 52000, and the lambda serves the same
			// small HTML page whatever name is asked for.
			IDeviceAdapter l_adapter = l_server.createDeviceAdapter(l_device, new PortRange(50000, 52000), NO_SETI,
					name -> new ByteArrayInputStream("<html>device page</html>".getBytes(StandardCharsets.UTF_8)), null);
			int l_port = l_adapter.getLocalPort();

			HttpURLConnection l_http = get(l_port, "/api/Speed", "Mozilla/5.0 SopasEngineeringTool");
			assertEquals(200, l_http.getResponseCode());
			JSONObject l_answer = new JSONObject(IOUtils.toString(l_http.getInputStream(), StandardCharsets.UTF_8));
			// Status 0 in the header means success, and the value sits under data keyed by the
			// variable's name.
			assertEquals(0, l_answer.getJSONObject("header").getInt("status"));
			assertEquals(-4711, l_answer.getJSONObject("data").getInt("Speed"));

			JSONObject l_missing = new JSONObject(IOUtils.toString(get(l_port, "/api/NoSuchVariable", "SopasEngineeringTool").getInputStream(),
					StandardCharsets.UTF_8));
			// An unknown variable still yields a JSON answer, told apart only by a non-zero
			// status; the whole answer is the failure message.
			assertTrue(l_missing.toString(), l_missing.getJSONObject("header").getInt("status") != 0);

			HttpURLConnection l_page = get(l_port, "/index.html", "SopasEngineeringTool");
			// split drops any charset parameter, e.g. text/html; charset=UTF-8 becomes text/html.
			assertEquals("text/html", l_page.getContentType().split(";")[0]);

			// The same path that answered 200 above is refused with 403 when the user agent lacks
			// the program's own token.
			assertEquals(403, get(l_port, "/api/Speed", "Mozilla/5.0").getResponseCode());
		}
		finally {
			// Runs even when an assertion fails, so the server's threads and port are released.
			l_server.stop();
		}
	}

	@Test
	public void stopReturnsOnceTheServerHasShutDown() throws Exception {
		WebServer l_server = new WebServer();
		l_server.start(10, TimeUnit.SECONDS);
		long l_start = System.nanoTime();
		l_server.stop();
		// stop waits up to 3 s for the shutdown; an idle server shuts down long before
		long l_millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - l_start);
		// 2000 ms stays well below the 3 s wait, so a stop that ran into its timeout fails the
		// test.
		assertTrue("stop took " + l_millis + " ms", l_millis < 2000);
	}
}
