/*
 * Read-only enum-valued property that can also give a read-only boolean property for a given
 * constant.
 */
package de.galrivio.sopas.one.toolkit.fx;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectPropertyBase;

public abstract class ReadOnlyEnumProperty<T extends Enum<?>> extends ReadOnlyObjectPropertyBase<T>{

	public abstract ReadOnlyBooleanProperty enumIsProperty(T value);

}
