package de.galrivio.sopas.idefix.binding.api.validation;

/**
 * Result for a validation. A result does not provide any setters.
 */
public interface IDFXValidationResult {
  /**
   * The validator that created this result; title, message and exception may be null.
   */
  DFXValidator getValidator();

  DFXValidationState getState();

  String getTitle();

  String getMessage();

  Exception getException();
}
