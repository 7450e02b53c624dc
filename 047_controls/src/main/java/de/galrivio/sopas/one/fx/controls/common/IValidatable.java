/*
 * Declares a validation state held in a JavaFX object property, with a getter and setter, plus
 * four CSS pseudo-classes, :valid, :confirmation, :warning and :error. The nested ValidationState
 * enum pairs each state with its pseudo-class, so code that holds a state also holds the selector
 * that goes with it.
 */
package de.galrivio.sopas.one.fx.controls.common;

import javafx.beans.property.ObjectProperty;
import javafx.css.PseudoClass;

/**
 * The {@link IValidatable} interface.
 *
 */
public interface IValidatable {

   /**
    * getPseudoClass returns one shared instance per name, so these constants match the same
    * selectors as any other lookup of the same names.
    */
   static final PseudoClass VALID_PSEUDOCLASS = PseudoClass.getPseudoClass("valid");
   static final PseudoClass CONFIRMATION_PSEUDOCLASS = PseudoClass.getPseudoClass("confirmation");
   static final PseudoClass WARNING_PSEUDOCLASS = PseudoClass.getPseudoClass("warning");
   static final PseudoClass ERROR_PSEUDOCLASS = PseudoClass.getPseudoClass("error");

   //------------------------------------------------------------------------------------------------------------------

   ObjectProperty<ValidationState> validationStateProperty();

   //------------------------------------------------------------------------------------------------------------------

   void setValidationState(ValidationState state);

   //------------------------------------------------------------------------------------------------------------------

   ValidationState getValidationState();

   //------------------------------------------------------------------------------------------------------------------

   public enum ValidationState {
      /**
       * Each constant takes the interface field of the same name, so a state and its pseudo-class
       * line up, e.g. WARNING with :warning.
       */
      VALID(VALID_PSEUDOCLASS),
      CONFIRMATION(CONFIRMATION_PSEUDOCLASS),
      WARNING(WARNING_PSEUDOCLASS),
      ERROR(ERROR_PSEUDOCLASS);

      private PseudoClass m_pseudoClass;

      /**
       * Enum constructors are private by rule; only the four constants above call it.
       */
      private ValidationState(PseudoClass stateClass) {
         m_pseudoClass = stateClass;
      }

   }
   //------------------------------------------------------------------------------------------------------------------
}
