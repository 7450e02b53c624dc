/*
 * Runs a JDK HttpServer on a free loopback port and points an AssetHubProvider at it. The
 * /devices/exist handler records the Authorization header and the query of each request in seen,
 * and answers with the code held in status, so one test can switch the outcome between calls. A
 * second test adds a /trees context of its own. The server is created and started before each test
 * and stopped after it.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;
import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationToken;
import de.galrivio.sopas.one.cloudservices.api.error.CloudAccessException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The AssetHub client against a local stand-in server (the address is a setting, here 127.0.0.1). */
public class AssetHubProviderTest {

	private HttpServer server;
	/**
	 * The code the handler answers with: 200 sends a body with exists true, any other code sends
	 * an error body.
	 */
	private final AtomicInteger status = new AtomicInteger(200);
	/**
	 * The last Authorization header and query, joined by a space. It is set on the server's thread
	 * and read by the test thread, hence the atomic reference.
	 */
	private final AtomicReference<String> seen = new AtomicReference<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which provider() reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/devices/exist", exchange -> {
			seen.set(exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestURI().getQuery());
			answer(exchange, status.get(), status.get() == 200 ? "{\"exists\":true}" : "{\"error\":\"x\"}");
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		// The length given here becomes the fixed Content-Length, so it must equal the number of
		// bytes written below.
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** @return a provider for the stand-in server that sends the token "tok123" */
	private AssetHubProvider provider() {
		IAuthorizationToken token = () -> "tok123";
		// The token supplier always returns the token, and the base URL ends in a slash, to which
		// the provider's request paths are added.
		return new AssetHubProvider("http://127.0.0.1:" + server.getAddress().getPort() + "/", () -> Optional.of(token));
	}

	@Test
	public void deviceExistsSendsTokenAndMapsErrors() throws Exception {
		AssetHubProvider provider = provider();

		assertTrue(provider.deviceExists(1234567, 89));
		// The token is sent as the bare header value, and deviceExists(1234567, 89) puts the
		// second argument first in the query: serialNumber=89&partNumber=1234567.
		assertEquals("tok123 serialNumber=89&partNumber=1234567", seen.get());

		status.set(404);
		// A 404 answer maps to false, not to an exception.
		assertFalse(provider.deviceExists(1234567, 89));

		status.set(401);
		// A 401 answer must throw CloudAccessException with a message ending in the status text
		// and the code. Reaching the AssertionError means nothing was thrown.
		try {
			provider.deviceExists(1234567, 89);
			throw new AssertionError("no exception");
		} catch (CloudAccessException e) {
			assertEquals("Failed to check if the given device exists Unauthorized (401)", e.getMessage());
		}
	}

	@Test
	public void availableTreesKeepOwnedTreesWhenInheritedListIsMissing() throws Exception {
		// The body has an owned list and no inherited list; the provider must still return the one
		// owned tree.
		server.createContext("/trees", exchange -> answer(exchange, 200, "{\"owned\":[{\"name\":\"Plant\"}]}"));
		AssetHubProvider provider = provider();

		List<ITree> trees = provider.getAvailableTrees();

		assertEquals(1, trees.size());
		assertEquals("Plant", trees.get(0).getName());
	}
}
