/*
 * Builds SSL sockets from a TLS context whose only trust manager has empty check methods, so no
 * client or server certificate chain is rejected. The constructor creates and initialises that
 * context once. Every createSocket variant and both cipher suite queries are passed unchanged to
 * the context's socket factory, so the sockets differ from default ones only in how certificates
 * are checked.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory for device connections that accepts every server certificate, since the
 * devices present self-signed ones.
 */
final class TrustAllSocketFactory extends SSLSocketFactory {

  /** Trust manager that accepts every certificate chain. */
  private static final TrustManager TRUST_ALL = new X509TrustManager() {

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
      // every client is accepted
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
      // every server is accepted
    }

    // An empty array means no issuer is named as accepted.
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  };

  /** The factory of the TLS context all calls go to. */
  private final SSLSocketFactory m_delegate;

  /**
   * Throws NoSuchAlgorithmException if the platform has no TLS context and KeyManagementException
   * if initialisation fails, so no half-built factory is created.
   */
  TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
    SSLContext l_context = SSLContext.getInstance("TLS");
    // Null key managers and a null random source leave those to the installed security providers'
    // defaults; only the trust check is replaced.
    l_context.init(null, new TrustManager[] {TRUST_ALL}, null);
    m_delegate = l_context.getSocketFactory();
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return m_delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return m_delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket() throws IOException {
    return m_delegate.createSocket();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    return m_delegate.createSocket(s, host, port, autoClose);
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return m_delegate.createSocket(host, port);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return m_delegate.createSocket(host, port, localHost, localPort);
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return m_delegate.createSocket(host, port);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return m_delegate.createSocket(address, port, localAddress, localPort);
  }
}
