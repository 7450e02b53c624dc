package de.galrivio.sopas.etlogic.ssl;

/**
 * False rejects the removal. An exception becomes IllegalArgumentException.
 */
public interface ICertificateRemoveCallback
{
  /**
   * Back channel communication to request agreement to remove an existing certificate.
   *
   * @return {@code true} if the removal was approved, {@code false} otherwise
   * @throws Exception containing the source of the failure
   */
  boolean requestAgreement() throws Exception;
}
