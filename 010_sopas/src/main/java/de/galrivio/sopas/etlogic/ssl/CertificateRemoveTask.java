package de.galrivio.sopas.etlogic.ssl;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificate;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * {@link CertificateRemoveTask} is the task for removing an existing certificate.
 */
public class CertificateRemoveTask extends LocalTask<CertificateResult>
{
  private static final ResourceDriver        RES = ResourceDriver.getResourceDriver(CertificateRemoveTask.class);

  private final ICertificateManager          m_certificateManager;
  private final ICertificate                 m_certificate;

  /**
   * {@link CertificateRemoveValidationHandler} is the {@link IValidationHandler} for the {@link CertificateRemoveTask}.
   */
  private static class CertificateRemoveValidationHandler implements IValidationHandler
  {
    private final ICertificateRemoveCallback m_callback;

    /**
     * Creates a new {@link CertificateRemoveValidationHandler}.
     *
     * @param callback must not be {@code null}
     */
    public CertificateRemoveValidationHandler( final ICertificateRemoveCallback callback )
    {
      m_callback = callback;
    }

    @Override
    public boolean isValid() throws InterruptedException
    {
      try
      {
        // The boolean from the callback is passed through unchanged. False means the user did not
        // approve the removal.
        return m_callback.requestAgreement();
      } catch (Exception e)
      {
        // Every callback failure, including interruption, is turned into IllegalArgumentException
        // without its cause.
        throw new IllegalArgumentException("Unable to request agreement for removing a certificate.");
      }
    }
  }

  /**
   * Creates a new {@link CertificateRemoveTask}.
   *
   * @param msgBoxHandler the message box handler
   * @param certificateManager the certificate manager to remove the existing certificate from
   * @param certificate the {@link ICertificate} to remove from the {@link ICertificateManager}
   * @param certificatesReloadRunnable the {@link Runnable} to reload the certificates
   * @param certificateRemoveCallback the {@link ICertificateRemoveCallback} for back channel communication
   */
  public CertificateRemoveTask( final IMessageBoxHandler msgBoxHandler,
      final ICertificateManager certificateManager, final ICertificate certificate,
      final Runnable certificatesReloadRunnable, final ICertificateRemoveCallback certificateRemoveCallback )
  {
    super( RES.getMessage( "CertificateRemoveTask.title" ), true,
        new CertificateRemoveValidationHandler( certificateRemoveCallback ),
        new CertificateRemoveResultHandler( msgBoxHandler, certificatesReloadRunnable ) );
    m_certificateManager = certificateManager;
    m_certificate = certificate;
  }

  @Override
  protected CertificateResult doWork() throws Exception
  {
    // Any exception from the manager propagates and reaches the result handler's error box.
    m_certificateManager.removeCertificate( m_certificate );
    
    // The result is always successful here, with no exception attached.
    return new CertificateResult( true, null );
  }
}
