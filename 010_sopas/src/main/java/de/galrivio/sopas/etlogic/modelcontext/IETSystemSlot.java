package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;

/**
 * Interface of a system slot.
 * 
 */
public interface IETSystemSlot extends IDFXSystemSlot {

    /**
     * @return the system image
     */
    Image getImage();

    /**
     * @return the system image property
     */
    ReadOnlyObjectProperty<Image> imageProperty();

    /**
     * Checks whether the device is online.
     *
     * @return true, if the device is online. Otherwise false.
     */
    boolean isOnline();

    /**
     * Getter method for the context menu.
     *
     * @return the context menu items
     */
    ReadOnlyListProperty<MenuItem> getContextMenu();

    /**
     * @return selected property
     */
    BooleanProperty selectedProperty();
}
