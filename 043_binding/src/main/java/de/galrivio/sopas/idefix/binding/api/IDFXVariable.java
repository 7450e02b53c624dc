package de.galrivio.sopas.idefix.binding.api;

import de.galrivio.sopas.device.api.IDANode;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

import javax.annotation.Nullable;

/**
 * Public interface for a variable binding.
 */
public interface IDFXVariable extends IDFXCidItem {

    /**
     * Observes the synchron state.
     *
     * @return Observable synchron property.
     */
    ReadOnlyBooleanProperty synchronProperty();

    /**
     * Obtains the synchron state.
     *
     * @return Synchron state.
     */
    boolean isSynchron();

    /**
     * Obtains an observable to access the variable's actual value.
     *
     * @return Variable value property.
     */
    ObjectProperty<IDANode> valueProperty();

    /**
     * Obtains the variable's actual value.
     *
     * @return Variable value.
     */
    IDANode getValue();

    /**
     * Sets a new value to write for the variable.
     *
     * @param a_value Value to write.
     */
    void setValue(IDANode a_value);

    /**
     * Obtains an observable holding the last exception, if any, when writing has failed.
     *
     * @return Observable write exception property.
     */
    ReadOnlyObjectProperty<Exception> writeExceptionProperty();

    /**
     * Obtains the last exception, if any, when writing has failed.
     *
     * @return Write exception, or <code>null</code>.
     */
    @Nullable
    Exception getWriteException();

}
