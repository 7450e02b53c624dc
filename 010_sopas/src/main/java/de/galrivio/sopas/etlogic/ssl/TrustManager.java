/*
 * Builds an X509TrustManager that passes every trust check to a single delegate. newTrustManager
 * collects OS, global and user trust managers from the factory, hands the new instance to the user
 * trust manager as its callback for untrusted chains, and then wraps the collected list into the
 * delegate. untrustedCertificateChain forwards to an error handler set later through
 * setErrorHandler, or returns the factory's no-op handler when none is set. If building the chain
 * throws, the delegate becomes the JRE default trust manager, or one that rejects every
 * certificate.
 */
package de.galrivio.sopas.etlogic.ssl;

import de.galrivio.sopas.one.trustmanager.api.ITrustManagerFactory;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateChainCallback;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandler;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandlerFactory;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManager
    implements X509TrustManager, IUntrustedCertificateChainCallback
{
  private static final Logger LOG = Logger.getLogger( TrustManager.class.getName() );

  private X509TrustManager    m_delegate;

  private IUntrustedCertificateChainCallback m_errorHandler = null;

  /**
   * Instances come only from newTrustManager, which always sets the delegate before returning;
   * until then m_delegate is null.
   */
  private TrustManager()
  {
  }

  private void setDelegate( X509TrustManager delegate )
  {
    // Because orElse takes a value rather than a supplier, createDefault runs on every call, even
    // when delegate is non-null; a null delegate is replaced by that default.
    m_delegate = Optional.ofNullable( delegate ).orElse( createDefault() );
  }

  @Override
  public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
  {
    m_delegate.checkClientTrusted( chain, authType );

  }

  @Override
  public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
  {
    m_delegate.checkServerTrusted( chain, authType );
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    return m_delegate.getAcceptedIssuers();
  }

  @Override
  public IUntrustedCertificateHandler untrustedCertificateChain( X509Certificate[] chain, IUntrustedCertificateHandlerFactory factory )
  {
    // The handler may still be null when the user trust manager calls back, for example if a
    // connection is made before setErrorHandler.
    if( m_errorHandler != null )
    {
      return m_errorHandler.untrustedCertificateChain( chain, factory );
    }
    // without an error handler a no-operation handler is used
    else
    {
      return factory.newNoOpHandler();
    }
  }

  /**
   * Set an error handler to enable BackChannel communication.
   *
   * @param handler The callback for untrusted certificate chains.
   */
  public void setErrorHandler( IUntrustedCertificateChainCallback handler )
  {
    m_errorHandler = handler;
  }

  private static X509TrustManager createDefault()
  {
    try
    {
      TrustManagerFactory l_trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
      // A null KeyStore makes the factory use the JRE's default trust store.
      l_trustManagerFactory.init( (KeyStore) null );

      javax.net.ssl.TrustManager[] l_trustManagers = l_trustManagerFactory.getTrustManagers();
      // The first X509TrustManager in the array is taken; any others are ignored.
      for (int i = 0; i < l_trustManagers.length; i++)
      {
        if (l_trustManagers[i] instanceof X509TrustManager)
        {
          return (X509TrustManager) l_trustManagers[i];
        }
      }
    }
    catch( Exception ex )
    {
      LOG.log( Level.SEVERE, "Failed to initialize default TrustManager: " + ex.getMessage() );
      LOG.log( Level.FINE, "Failed to initialize default TrustManager.", ex );
    }

    // Reached when the factory throws or yields no X509TrustManager; the returned manager fails
    // every check and reports no accepted issuers.
    LOG.log( Level.SEVERE, "No trust manager found. Setting trust manager which will trust nobody." );
    return new X509TrustManager()
    {
      @Override
      public void checkClientTrusted( final X509Certificate[] chain, final String authType ) throws CertificateException
      {
        throw new CertificateException();
      }

      @Override
      public void checkServerTrusted( final X509Certificate[] chain, final String authType ) throws CertificateException
      {
        throw new CertificateException();
      }

      @Override
      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    };
  }

  public static X509TrustManager newTrustManager(ITrustManagerFactory tmFactory, ICertificateManager certificateManager)
  {
    TrustManager l_trustManager = new TrustManager();
    try
    {
      List<X509TrustManager> l_trustManagerChain = new ArrayList<X509TrustManager>();
      try
      {
        // The OS manager is optional: if it fails, the chain holds only the global and user
        // managers.
        l_trustManagerChain.add(tmFactory.newOsTrustManager()); // OS Trust Manager
      }
      catch( Exception ex )
      {
        LOG.log( Level.WARNING, "Failed to initialize OS trust-manager: " + ex.getMessage() + ". Skipping trust-manager for chain." );
        LOG.log( Level.FINE, "Failed to initialize OS trust-manager.", ex );
      }
      l_trustManagerChain.add( tmFactory.newTrustManager() ); // Global Trust Manager
      l_trustManagerChain.add( tmFactory.newTrustManager( certificateManager, l_trustManager)); // User Trust Manager with a callback to this class
      // Managers are added in the order OS, global, user, and that array is what the factory
      // combines.
      l_trustManager.setDelegate(tmFactory.newTrustManager(l_trustManagerChain.toArray(new X509TrustManager[0])) ); // Combined trust manager (three above)
      
    }
    catch( Exception ex )
    {
      // Any failure in the global, user or combining steps lands here, so the user manager and its
      // callback are not part of the fallback.
      LOG.log( Level.SEVERE, "Failed to initialize trust-manager: " + ex.getMessage() + ". Falling back to default JRE trust-manager." );
      LOG.log( Level.FINE, "Failed to initialize trust-manager.", ex );
      l_trustManager.setDelegate( createDefault() );
    }
    // The return type is X509TrustManager, so callers must cast to TrustManager to call
    // setErrorHandler.
    return l_trustManager;
  }
}
