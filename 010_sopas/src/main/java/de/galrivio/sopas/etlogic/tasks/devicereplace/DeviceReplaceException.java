package de.galrivio.sopas.etlogic.tasks.devicereplace;

/**
 * Exception that is thrown during a device replacement and that encapsulates
 * the cause of a failure and the kind of failure.
 *
 */
public class DeviceReplaceException extends Exception {

  /**
   * Failures that can be handled by the result handler.
   */
  public enum Failure {
    /** The parameter backup fails.*/
    PARAMETER_BACKUP,
    /** The pre-replace-callback fails */
    PRE_REPLACE_CALLABLE,
    /** The scan yields no result. */
    NO_SCAN_RESULT,
    /** The device cannot be added to the project. */
    ADD_TO_PROJECT,
    /** The device cannot go online */
    GO_ONLINE,
    /** The login fails. */
    LOGIN,
    /** The parameter restore fails. */
    PARAMETER_RESTORE,
    /** The Parameter cannot be written. */
    PARAMETER_WRITE,
    /** The parameter cannot be read. */
    PARAMETER_READ
  }

  //=================================================================
  // MEMBERS ====================================================

  /** The failure. */
  private final Failure m_failure;

  //=================================================================
  // CONSTRUCTORS ================================================

  /**
   * Create the exception.
   * 
   * @param a_failure the failure.
   * @param a_cause the nested cause.
   */
  DeviceReplaceException(Failure a_failure, Exception a_cause) {
    super(a_cause);
    // The cause passed to the superclass is what getCause() returns; the result handler shows it
    // as details. Each Failure name maps to resource keys, e.g. NO_SCAN_RESULT becomes
    // "device.replace.failure.no.scan.result". Renaming a constant changes its keys.
    m_failure = a_failure;
  }
  
  /**
   * The failure that should be handled by the result handler.
   * 
   * @return the failure to handle in the result handler.
   */
  public Failure getFailure() {
    return m_failure;
  }

}
