package de.galrivio.sopas.idefix.binding.api;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Readable condition access.
 */
public interface IDFXCondition
{
   /**
    * Observes the condition state.
    * @return Condition state property.
    */
   ReadOnlyBooleanProperty stateProperty ();
}
