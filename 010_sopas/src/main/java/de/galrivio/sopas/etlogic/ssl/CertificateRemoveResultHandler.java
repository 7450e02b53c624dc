package de.galrivio.sopas.etlogic.ssl;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * This {@link IResultHandler} for the {@link CertificateRemoveTask} reloads the certificates on success or shows an
 * error message box.
 */
class CertificateRemoveResultHandler implements IResultHandler<CertificateResult>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CertificateRemoveResultHandler.class);

  private final IMessageBoxHandler    m_msgBoxHandler;

  private final Runnable              m_certificatesReloadRunnable;

  /**
   * Creates a new {@link CertificateRemoveResultHandler}.
   *
   * @param msgBoxHandler the message box handler
   * @param certificatesReloadRunnable the {@link Runnable} to reload the certificates
   */
  public CertificateRemoveResultHandler( final IMessageBoxHandler msgBoxHandler, final Runnable certificatesReloadRunnable )
  {
    m_msgBoxHandler = msgBoxHandler;
    m_certificatesReloadRunnable = certificatesReloadRunnable;
  }

  @Override
  public void handleResult( final CertificateResult result )
  {
    // An unsuccessful or null result is ignored without reloading or informing the user.
    if( result != null && result.isSuccessful() )
    {
      m_certificatesReloadRunnable.run();
    }
  }

  @Override
  public void handleException( final Exception exception, final boolean cancelled )
  {
    // A cancellation or a null exception is deliberately silent.
    if( !cancelled && exception != null )
    {
      MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create() //
          .dialogTitle( RES.getString( "CertificateRemoveTask.title" ) ) //
          .title( RES.getMessage( "CertificateRemoveTask.failed.title" ) ) //
          .message( RES.getMessage( "CertificateRemoveTask.failed.message" ) ) //
          .details( exception ) //
          .detailsTxt( exception.getMessage() );

      m_msgBoxHandler.handle( l_errorBuilder.build() );
    }
  }
}
