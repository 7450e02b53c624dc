package de.galrivio.sopas.etlogic.ssl;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * This {@link IResultHandler} for the {@link CertificateAddTask} reloads the certificates on success or shows an
 * error message box.
 */
class CertificateAddResultHandler implements IResultHandler<CertificateResult>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CertificateAddResultHandler.class);

  private final IMessageBoxHandler    m_msgBoxHander;

  private final Runnable              m_certificatesReloadRunnable;

  /**
   * Creates a new {@link CertificateAddResultHandler}.
   *
   * @param msgBoxHander the message box handler
   * @param certificatesReloadRunnable the {@link Runnable} to reload the certificates
   */
  public CertificateAddResultHandler( final IMessageBoxHandler msgBoxHander, final Runnable certificatesReloadRunnable )
  {
    m_msgBoxHander = msgBoxHander;
    m_certificatesReloadRunnable = certificatesReloadRunnable;
  }

  @Override
  public void handleResult( final CertificateResult result )
  {
    // Reloads only on a non-null, successful result. An unsuccessful result is dropped without any
    // message.
    if( result != null && result.isSuccessful() )
    {
      m_certificatesReloadRunnable.run();
    }
  }

  @Override
  public void handleException( final Exception exception, final boolean cancelled )
  {
    // A cancelled task or a missing exception shows no error box. Only a real failure reaches the
    // user.
    if( !cancelled && exception != null )
    {
      MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create() //
          .dialogTitle( RES.getString( "CertificateAddTask.title" ) ) //
          .title( RES.getMessage( "CertificateAddTask.failed.title" ) ) //
          .message( RES.getMessage( "CertificateAddTask.failed.message" ) ) //
          .details( exception ) //
          .detailsTxt( exception.getMessage() );

      m_msgBoxHander.handle( l_errorBuilder.build() );
    }
  }
}
