package de.galrivio.sopas.idefix.model.api;

/**
 * Possible task result of read/write operations.
 */
public enum DFXTaskResult {
  /**
   * The operation was successful.
   */
  SUCCESS ,
  /**
   * The operation completed with warnings.
   */
  COMPLETED_WITH_WARNINGS ,
  /**
   * The operation failed with an error.
   */
  ERROR
}
