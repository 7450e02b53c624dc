/*
 * Checks that a property added through DFXValidator's dependency list makes the validator validate
 * again when the property changes.
 */
package de.galrivio.sopas.idefix.binding.api.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javafx.beans.property.SimpleBooleanProperty;

import org.junit.Test;

public class DFXValidatorTest {

    @Test
    public void dependencyAddedThroughListRunsValidation() {
        SimpleBooleanProperty l_ok = new SimpleBooleanProperty(true);
        DFXValidator l_validator = new DFXValidator() {
            @Override
            protected IDFXValidationResult doValidate() {
                // The result follows the property: true gives an ok result, false an error result.
                return l_ok.get() ? createOkResult() : createErrorResult();
            }
        };
        l_validator.getDependencies().add(l_ok);
        assertTrue(l_validator.isValidationOk());

        // No validation is triggered by hand, so the result can change only through the listener
        // the dependency list attached.
        l_ok.set(false);
        assertFalse(l_validator.isValidationOk());
    }
}
