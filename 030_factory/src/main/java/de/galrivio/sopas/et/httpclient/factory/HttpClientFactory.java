package de.galrivio.sopas.et.httpclient.factory;

import java.net.ProxySelector;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/** <p>
 * Factory for creating std. configured http-clients (see Ok-HTTP library). Solely chain API-calls to set configuration attributes
 * accordingly and use "createInstance()" to generate ready to use instances.
 * Timeouts outside the supported range are clamped to the nearest supported value.
 * </p>
 * */
public class HttpClientFactory {

   // /////////////////////////////////////////////////////////////////////////////////////////////
   // section: static fields

   /** Logger.*/
   private static final Logger LOG = Logger.getLogger(HttpClientFactory.class.getName());

   /** Minimum supported read, write, connect timeouts. */
   private static final long MINIMUM_TIMEOUT = 100;//ms

   /** Maximum supported read, write, connect timeouts. */
   private static final long MAXIMUM_TIMEOUT = 5 * 60 * 1000;//ms


   // /////////////////////////////////////////////////////////////////////////////////////////////
   // section: fields

   /** Fallback timeout values in ms*/
   private static final long DEFAULT_TIMEOUT = 30 * 1000;

   /** Proxy selector - unset unless you need special proxy settings.*/
   private ProxySelector m_proxySelector;

   /** Custom trust manager - null makes the client use the default ssl settings. */
   private X509TrustManager m_trustManager;

   /** Connect timeout in ms*/
   private long m_connectTimeout=DEFAULT_TIMEOUT;//30sec
   /** read timeout in ms*/
   private long m_readTimeout=DEFAULT_TIMEOUT;//30sec
   /** write timeout in ms*/
   private long m_writeTimeout=DEFAULT_TIMEOUT;//30sec



   // /////////////////////////////////////////////////////////////////////////////////////////////
   // section: setters

   /** <p>
    * Set custom proxy
    * </p>
    *
    * @param p_proxySelector custom proxy selector or null for default.
    */
   public HttpClientFactory setProxySelector(final ProxySelector p_proxySelector) {
      // Passing null restores the default proxy handling on the next createInstance call.
      m_proxySelector = p_proxySelector;
      return this;
   }

   /** <p>
    * Set custom trust manager.
    * </p>
    *
    * @param p_trustManager custom trust manager or null for default.
    */
   public HttpClientFactory setTrustManager(final X509TrustManager p_trustManager) {
      // Passing null restores default SSL settings on the next createInstance call.
      m_trustManager = p_trustManager;
      return this;
   }

   /** <p>
    * Maximum supported/forwarded connect timeout by this factory is 5min. If your provided connect timeout is bigger than this
    * the maximum value will serve.
    * </p>
    *
    * @param p_connectTimeoutMs millisecond connect timeout value. Values below 100ms are raised to 100ms.
    */
   public HttpClientFactory setConnectTimeout(final long p_connectTimeoutMs) {
      // Clamping rules out zero and negative values, which OkHttp would treat as no timeout or
      // reject. For example, 0 becomes 100ms.
      if (p_connectTimeoutMs < MINIMUM_TIMEOUT) {
         LOG.log(Level.WARNING, p_connectTimeoutMs + "ms is less than the minimum supported connect timeout of " + MINIMUM_TIMEOUT + "ms. Setting connect timeout minimum.");
         m_connectTimeout = MINIMUM_TIMEOUT;
      } else if (p_connectTimeoutMs > MAXIMUM_TIMEOUT) {
         // The maximum is 5 * 60 * 1000 = 300000ms. For example, 600000 becomes 300000.
         LOG.log(Level.WARNING, p_connectTimeoutMs + "ms is more than the maximum supported connect timeout of " + MAXIMUM_TIMEOUT + "ms. Setting connect timeout to maximum.");
         m_connectTimeout = MAXIMUM_TIMEOUT;
      } else {
         m_connectTimeout = p_connectTimeoutMs;
      }

      return this;
   }

   /** <p>
    * Maximum supported/forwarded read timeout by this factory is 5min. If your provided read timeout is bigger than this
    * the maximum value will serve.
    * </p>
    *
    * @param p_readTimeoutMs millisecond read timeout value. Values below 100ms are raised to 100ms.
    */
   public HttpClientFactory setReadTimeout(final long p_readTimeoutMs) {
      // Same clamping rule as the connect timeout, applied to reads.
      if (p_readTimeoutMs < MINIMUM_TIMEOUT) {
         LOG.log(Level.WARNING, p_readTimeoutMs + "ms is less than the minimum supported read timeout of " + MINIMUM_TIMEOUT + "ms. Setting read timeout minimum.");
         m_readTimeout = MINIMUM_TIMEOUT;
      } else if (p_readTimeoutMs > MAXIMUM_TIMEOUT) {
         LOG.log(Level.WARNING, p_readTimeoutMs + "ms is more than the maximum supported read timeout of " + MAXIMUM_TIMEOUT + "ms. Setting read timeout to maximum.");
         m_readTimeout = MAXIMUM_TIMEOUT;
      } else {
         m_readTimeout = p_readTimeoutMs;
      }

      return this;
   }

   /** <p>
    * Maximum supported/forwarded write timeout by this factory is 5min. If your provided write timeout is bigger than this
    * the maximum value will serve.
    * </p>
    *
    * @param p_writeTimeoutMs millisecond write timeout value. Values below 100ms are raised to 100ms.
    */
   public HttpClientFactory setWriteTimeout(final long p_writeTimeoutMs) {
      // Same clamping rule as the connect timeout, applied to writes.
      if (p_writeTimeoutMs < MINIMUM_TIMEOUT) {
         LOG.log(Level.WARNING, p_writeTimeoutMs + "ms is less than the minimum supported write timeout of " + MINIMUM_TIMEOUT + "ms. Setting write timeout minimum.");
         m_writeTimeout = MINIMUM_TIMEOUT;
      } else if (p_writeTimeoutMs > MAXIMUM_TIMEOUT) {
         LOG.log(Level.WARNING, p_writeTimeoutMs + "ms is more than the maximum supported write timeout of " + MAXIMUM_TIMEOUT + "ms. Setting write timeout to maximum.");
         m_writeTimeout = MAXIMUM_TIMEOUT;
      } else {
         m_writeTimeout = p_writeTimeoutMs;
      }

      return this;
   }


   // /////////////////////////////////////////////////////////////////////////////////////////////
   // section: public methods

   /** <p>
    * Create std. http-client.
    * </p>
    *
    * @return created client.
    */
   public OkHttpClient createInstance() {
      // Settings are read only at this point, so setter calls made later affect only instances
      // created afterwards.
      final OkHttpClient.Builder l_builder = new OkHttpClient.Builder();

      //timeouts
      l_builder.connectTimeout(m_connectTimeout, TimeUnit.MILLISECONDS);
      l_builder.readTimeout(m_readTimeout, TimeUnit.MILLISECONDS);
      l_builder.writeTimeout(m_writeTimeout, TimeUnit.MILLISECONDS);


      //set the proxy selector if call has been made
      if (null != m_proxySelector) {
         // A null selector leaves OkHttp's default proxy selection in place.
         l_builder.proxySelector(m_proxySelector);
      }//else use default

      //create ssl context only if a trust manager is defined.
      if (null != m_trustManager) {
         try {
            final SSLContext l_sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented. The custom trust manager
            // alone decides which server certificates are accepted.
            l_sslContext.init(null, new TrustManager[] { m_trustManager }, new SecureRandom());
            final SSLSocketFactory l_sslSocketFactory = l_sslContext.getSocketFactory();
            // OkHttp needs the same trust manager that backs the socket factory. Passing both from
            // one source keeps handshake validation and certificate chain cleaning in agreement.
            l_builder.sslSocketFactory(l_sslSocketFactory, m_trustManager);
         } catch (final GeneralSecurityException e) {
            // The builder keeps its default TLS settings here, so the returned client still works
            // but uses default trust, not the custom manager. createInstance never throws for this
            // failure.
            LOG.log(Level.SEVERE, "Failed to initialize SSLContext for http-client: " + e.getMessage() + ". Skipping ssl socket factory for http-client.");
            LOG.log(Level.FINE, "Failed to initialize SSLContext for hhtp-client.", e);
         }
      }//no trust manager defined.


      // Each call returns a separate client with its own connection pool. Callers that want shared
      // connections should reuse one instance.
      return l_builder.build();
   }
}
