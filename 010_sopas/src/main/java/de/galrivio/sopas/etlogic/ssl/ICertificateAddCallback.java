package de.galrivio.sopas.etlogic.ssl;

/**
 * A null return cancels adding. An exception makes validation throw IllegalArgumentException.
 */
public interface ICertificateAddCallback
{
  /**
   * Back channel communication to add a new trusted certificate. This shall return {@code null} if the operation
   * should not be executed. Otherwise the {@link CertificateModel} shall be set.
   *
   * @return a {@link CertificateModel}, this may be null if the request was canceled
   * @throws Exception containing the source of the failure
   */
  CertificateModel handleCertificate() throws Exception;
}
