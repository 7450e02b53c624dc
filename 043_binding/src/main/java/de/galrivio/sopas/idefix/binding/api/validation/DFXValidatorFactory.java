package de.galrivio.sopas.idefix.binding.api.validation;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNumberValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;

/**
 * Factory for standard validators.
 */
public final class DFXValidatorFactory {
  private DFXValidatorFactory() {
    // No instantiation
  }

  /**
   * Creates a validator that validates a range of a number.
   * 
   * @param numberValue Number to validate.
   * @return Return a validator object to validate.
   */
  public static final <T extends Number & Comparable<T>> DFXValidator createNumberRangeValidator(IDFXReadOnlyNumberValue<T> numberValue) {
    // Only valueProperty is a dependency, so a change to the descriptor's range does not rerun
    // this validation.
    return new DFXValidator(numberValue.valueProperty()) {
      @Override
      protected IDFXValidationResult doValidate() {
        // Any nonzero result from check gives an error; this validator never produces a warning.
        int l_check = numberValue.getDescriptor().getRange().check(numberValue.getValue());
        if (l_check == 0) {
          return createOkResult();
        }
        return createErrorResult();
      }
    };
  }

  /**
   * Creates a validator that validates the length of a string.
   * 
   * @param stringValue String to validate.
   * @return Return a validator object to validate the length.
   */
  public static final DFXValidator createStringLengthValidator(IDFXReadOnlyStringValue stringValue) {
    // Only the length is observed, which is all doValidate() reads from the value.
    return new DFXValidator(stringValue.lengthProperty()) {
      @Override
      protected IDFXValidationResult doValidate() {
        boolean l_fixedLength = stringValue.getDescriptor().isFixedLength();
        int l_currentLength = stringValue.getLength();
        int l_maxLength = stringValue.getDescriptor().getMaxLength();
        // With a fixed length, only exactly maxLength passes: a maximum of 8 accepts length 8
        // alone, otherwise lengths 0 to 8 pass.
        if (l_fixedLength ? (l_currentLength == l_maxLength) : (l_currentLength <= l_maxLength)) {
          return createOkResult();
        }
        return createErrorResult();
      }
    };
  }
}
