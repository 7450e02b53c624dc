package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDANode;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Public interface for an event binding.
 */
public interface IDFXEvent extends IDFXCidItem
{
   /**
    * Obtains an observable holding the last value of the event.
    * @return Event value property.
    */
   ReadOnlyObjectProperty<IDANode> valueProperty ();
   
   /**
    * Obtains the last received value of the event.
    * @return Event value.
    */
   IDANode getValue ();
}
