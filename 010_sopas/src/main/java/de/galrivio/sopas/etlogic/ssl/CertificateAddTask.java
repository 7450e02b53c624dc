package de.galrivio.sopas.etlogic.ssl;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * {@link CertificateAddTask} is the task for adding a new trusted certificate.
 */
public class CertificateAddTask extends LocalTask<CertificateResult>
{

  private static final ResourceDriver      RES = ResourceDriver.getResourceDriver(CertificateAddTask.class);
  private final CertificateModel m_model;
  private final ICertificateManager        m_certificateManager;

  /**
   * {@link MetadataValidationHandler} is the {@link IValidationHandler} for the {@link CertificateAddTask}.
   */
  private static class MetadataValidationHandler implements IValidationHandler
  {
    private final CertificateModel   m_model;
    private final ICertificateAddCallback m_callback;

    /**
     * Creates a new {@link MetadataValidationHandler}.
     *
     * @param model the model, must not be {@code null}
     * @param callback must not be {@code null}
     */
    public MetadataValidationHandler( final CertificateModel model, final ICertificateAddCallback callback )
    {
      m_model = model;
      m_callback = callback;
    }

    @Override
    public boolean isValid() throws InterruptedException
    {
      try
      {
        // Per the callback contract, null means the user cancelled. Returning false reports the
        // request as not valid.
        final CertificateModel l_result = m_callback.handleCertificate();
        if( l_result == null )
        {
          return false;
        }
        // This writes into the same model instance the task holds, which is how doWork receives
        // the alias and path.
        m_model.setAlias(l_result.getAlias());
        m_model.setCrtPath(l_result.getCrtPath());
        return true;
      } catch (Exception e)
      {
        // Any callback failure, including an InterruptedException, is rethrown as
        // IllegalArgumentException. The original exception is not attached as its cause.
        throw new IllegalArgumentException("CertificateModel not filled!");
      }
    }
  }

  /**
   * Creates a new {@link CertificateAddTask}.
   *
   * @param msgBoxHander the message box handler
   * @param callback must not be {@code null}
   * @param certificateManager the certificate manager to add the trusted certificate
   * @param certificatesReloadRunnable the {@link Runnable} to reload the certificates
   */
  public CertificateAddTask( final IMessageBoxHandler msgBoxHander, final ICertificateAddCallback callback,
      final ICertificateManager certificateManager, final Runnable certificatesReloadRunnable )
  {
    // The fresh model stays empty until validation fills it from the callback.
    this(msgBoxHander, callback, new CertificateModel(), certificateManager, certificatesReloadRunnable);
  }

  /**
   * Creates a new {@link CertificateAddTask}.
   *
   * @param msgBoxHander the message box handler
   * @param callback must not be {@code null}
   * @param model the preset model, must not be {@code null}
   * @param certificateManager the certificate manager to add the trusted certificate
   * @param certificatesReloadRunnable the {@link Runnable} to reload the certificates
   */
  public CertificateAddTask( final IMessageBoxHandler msgBoxHander, final ICertificateAddCallback callback,
      final CertificateModel model, final ICertificateManager certificateManager,
      final Runnable certificatesReloadRunnable )
  {
    // The same model goes to the validation handler and into m_model. Replacing either reference
    // would cut doWork off from the callback's values.
    super( RES.getMessage( "CertificateAddTask.title" ), true, new MetadataValidationHandler( model, callback ),
        new CertificateAddResultHandler( msgBoxHander, certificatesReloadRunnable ) );
    m_model = model;
    m_certificateManager = certificateManager;
  }

  @Override
  protected CertificateResult doWork() throws Exception
  {
    // Try-with-resources closes the file even when parsing or adding the certificate fails. Such
    // failures propagate as exceptions.
    try (final InputStream l_newInputStream = Files.newInputStream(Paths.get(m_model.getCrtPath())))
    {
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      // Only the first certificate in the file is read and added.
      X509Certificate l_cert = (X509Certificate) cf.generateCertificate(l_newInputStream);
      m_certificateManager.addTrustedCertificate(l_cert, m_model.getAlias());
    }
    // Success is always reported here. Failures surface only as exceptions, never as an
    // unsuccessful result.
    return new CertificateResult( true, null );
  }
}
