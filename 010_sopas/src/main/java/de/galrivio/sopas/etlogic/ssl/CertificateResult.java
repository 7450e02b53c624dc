package de.galrivio.sopas.etlogic.ssl;

/**
 * This class represents the result of a certificate task.
 */
class CertificateResult
{
  private final boolean   m_successful;
  private final Exception m_exception;

  /**
   * Creates a new CertificateResult.
   *
   * @param successful {@code true} if the task succeeded, {@code false} otherwise.
   * @param exception An exception or {@code null}.
   */
  CertificateResult( boolean successful, Exception exception )
  {
    m_successful = successful;
    m_exception = exception;
  }

  /**
   * Returns whether the result is successful.
   *
   * @return {@code true} if successful, {@code false} otherwise.
   */
  public final boolean isSuccessful()
  {
    return m_successful;
  }

  /**
   * Gets the exception given on creation.
   *
   * @return exception or {@code null}.
   */
  public final Exception getException()
  {
    return m_exception;
  }
}
