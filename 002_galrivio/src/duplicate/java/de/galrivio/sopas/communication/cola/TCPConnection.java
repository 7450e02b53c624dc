/*
 * Opens a TCP socket to the IP_ADDRESS and TCP_PORT of a ConnectInfo and exposes its streams. The
 * stream getters return null until connect has run. disconnect closes and drops both streams and
 * the socket.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.StringTokenizer;

final class TCPConnection implements IStreamConnection {

	private static final int DEFAULT_CONNECT_TIMEOUT = 1000;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private final Map commInfo;

	TCPConnection(final ConnectInfo connectInfo)  {
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("IP_ADDRESS"));
		Assert.evalAssertion(connectInfo.containsKey("TCP_PORT"));
		this.commInfo = Collections.unmodifiableMap(connectInfo);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void connect() throws IOException {
		// Calling connect again first closes the current socket and streams.
		if (isConnected()) {
			disconnect();
		}
		this.socket = new Socket();
		// getByAddress builds the address from the raw bytes and keeps the string as host name, so
		// no name lookup takes place.
		final InetAddress addr = InetAddress.getByAddress((String) commInfo.get("IP_ADDRESS"), parseInetAddress((String) commInfo
				.get("IP_ADDRESS")));
		final InetSocketAddress sockAddress = new InetSocketAddress(addr, Integer.parseInt((String) commInfo
				.get("TCP_PORT")));
		// CONNECT_TIMEOUT, in milliseconds, replaces the 1000 ms default when present.
		int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
		if (commInfo.containsKey("CONNECT_TIMEOUT")) {
			connectTimeout = Integer.parseInt((String) commInfo.get("CONNECT_TIMEOUT"));
		}
		this.socket.connect(sockAddress, connectTimeout);
		this.outputStream = this.socket.getOutputStream();
		this.inputStream = this.socket.getInputStream();
	}

	/**
	 * Accepts exactly four dot-separated numbers in 0..255; values above 127 are stored
	 * two's-complement, e.g. 200 becomes -56. Three tokens or a token of 256 give null, and a
	 * non-numeric token throws NumberFormatException.
	 */
	static byte[] parseInetAddress(final String inetAddress) {
		final StringTokenizer tokenizer = new StringTokenizer(inetAddress, ".");
		if (tokenizer.countTokens() == 4) {
			final byte[] retVal = new byte[4];
			for (int i = 0; i < 4; ++i) {
				final int tok = Integer.parseInt(tokenizer.nextToken());
				if (tok < 0 || tok > 255) {
					return null;
				}
				retVal[i] = (byte) tok;
			}
			return retVal;
		}
		return null;
	}

	public void disconnect() throws IOException {
		if (this.inputStream != null) {
			this.inputStream.close();
		}
		if (this.outputStream != null) {
			this.outputStream.close();
		}
		// Nulling the fields makes isConnected return false and makes a second call do nothing.
		this.inputStream = null;
		this.outputStream = null;
		if (this.socket != null) {
			this.socket.close();
		}
		this.socket = null;
	}

	public boolean isConnected() {
		return (this.socket != null) && this.socket.isConnected();
	}
}
