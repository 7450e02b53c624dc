package de.galrivio.sopas.idefix.model.api;

/**
 * Use case for the read from device function.
 *
 */
public enum DFXReadUseCase {
  /**
   * The initial upload has been requested (synchronously).
   */
  INITIAL_UPLOAD ,
  /**
   * A synchronization has been requested (asynchronously).
   */
  SYNCHRONIZATION ,
  /**
   * A manual upload has been performed (synchronously)
   */
  MANUAL_UPLOAD
}
