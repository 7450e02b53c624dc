package de.galrivio.sopas.idefix.binding.api.validation;

/**
 * The state of a validation result.
 */
public enum DFXValidationState {
  /** The value is ok. */
  OK,
  /** The value is ok but there is something potential wrong. */
  WARNING,
  /** The value is wrong. */
  ERROR;
}
