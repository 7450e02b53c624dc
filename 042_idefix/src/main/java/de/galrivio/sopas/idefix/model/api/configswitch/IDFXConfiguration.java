package de.galrivio.sopas.idefix.model.api.configswitch;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;

/**
 * Model for each configuration in ConfigSwitch.
 */
public interface IDFXConfiguration
{
    /**
     * Retrieves the property for configurations name.
     * @return configurations name property
     */
    StringProperty nameProperty();
    
    /**
     * Sets configurations name.
     * @param name configurations name.
     */
    void setName( String name );
    
    /**
     * Return configurations name.
     * @return configurations name
     */
    String getName();
    
    /**
     * Retrieves the property for configurations image.
     * @return configurations image property
     */
    ObjectProperty<Image> imageProperty();
    
    /**
     * Sets configurations image.
     * @param image configurations image.
     */
    void setImage( Image image );
    
    /**
     * Return configurations image.
     * @return configurations image
     */
    Image getImage();
    
    /**
     * Returns the unique identifier for a configuration.
     * @return int id
     */
    int getId();
}
