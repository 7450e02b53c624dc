package de.galrivio.sopas.idefix.model.api;

/**
 * Use case for the write to device function.
 *
 */
public enum DFXWriteUseCase {
  /**
   * The initial download has been requested (synchronously).
   */
  INITIAL_DOWNLOAD ,
  /**
   * A synchronization has been requested (asynchronously).
   */
  SYNCHRONIZATION ,
  /**
   * A manual download has been performed (synchronously)
   */
  MANUAL_DOWNLOAD
}
