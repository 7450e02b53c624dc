/*
 * Contract for list items shown as check boxes by FXUtil: a selected flag, a disabled flag and a
 * read-only label, each with its JavaFX property.
 */
package de.galrivio.sopas.one.toolkit.fx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;

public interface ISelectable {
    boolean isSelected();

    BooleanProperty selectedProperty();

    void setSelected(boolean value);

    boolean isDisabled();

    BooleanProperty disabledProperty();

    void setDisabled(boolean value);

    String getLabel();

    ReadOnlyStringProperty labelProperty();
}
