package de.galrivio.sopas.idefix.model.api.configswitch;

import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXHandler;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Interface that should be implemented for developing a specific configuration manager.
 * The configuration manager manages the configurations which are shown in config switch panel.
 * Each configuration manager has a list of configurations and an active configuration.
 */
public interface IDFXConfigurationManager
{
    /**
     * Adds configuration with the parameterset name.
     * @param name name of the parameterset
     * @param handler invoked with the newly created configuration's ID.
     * @param onError invoked in case of an error.
     */
    void addConfiguration(String name, IDFXHandler<Number> handler, IDFXHandler<Exception> onError);

    /**
     * Retrieves add configuration disabled property.
     *
     * @return add configuration disabled property.
     */
    ReadOnlyBooleanProperty addConfigurationDisabledProperty();

    /**
     * Checks if adding configuration is disabled.
     *
     * @return true if adding configuration is disabled.
     */
    boolean isAddConfigurationDisabled();

    /**
     * Removes a configuration.
     * @param config configuration that needs to be removed.
     */
    void removeConfiguration( IDFXConfiguration config, IDFXHandler<Exception> onError );

    /**
     * Retrieves remove configuration disabled property.
     *
     * @return remove configuration disabled property.
     */
    ReadOnlyBooleanProperty removeConfigurationDisabledProperty();

    /**
     * Checks if removing configuration is disabled.
     * @return true if removing configuration is disabled.
     */
    boolean isRemoveConfigurationDisabled();

    /**
     * Updates name for a configuration.
     * @param config configuration whose name needs to be updated.
     * @param name new name for a configuration.
     */
    void updateConfigurationName( IDFXConfiguration config, String name );

    /**
     * Retrieves update configuration disabled property.
     *
     * @return update configuration disabled property.
     */
    ReadOnlyBooleanProperty updateConfigurationDisabledProperty();

    /**
     * Checks if updating configuration is disabled.
     *
     * @return true if updating configuration is disabled.
     */
    boolean isUpdateConfigurationDisabled();

    /**
     * Clones a configuration.
     * @param config existing configuration which needs to be cloned.
     */
    void cloneConfiguration( IDFXConfiguration config, IDFXHandler<Exception> onError );

    /**
     * Retrieves clone configuration disabled property.
     *
     * @return clone configuration disabled property.
     */
    ReadOnlyBooleanProperty cloneConfigurationDisabledProperty();
    
    /**
     * Checks if cloning configuration is disabled.
     * @return true if cloning configuration is disabled.
     */
    boolean isCloneConfigurationDisabled();

    /**
     * Retrieves the list of configurations.
     * @return list of available configuration.
     */
    ObservableList<IDFXConfiguration> getConfigurations();

    /**
     * Sets an active configuration.
     * @param config active configuration.
     */
    void setActiveConfiguration( IDFXConfiguration config );
    
    /**
     * Retrieves active configuration property.
     * @return active configuration property.
     */
    ObjectProperty<IDFXConfiguration> activeConfigurationProperty();
    
    /**
     * Retrieves the active configuration.
     * @return active configuration.
     */
    IDFXConfiguration getActiveConfiguration();
    
    /**
     * Sets the event handler which is invoked when manage configuration tool part is clicked.
     * @param mangeConfigurationHandler event handler which is invoked when manage configuration tool part is clicked.
     */
    void setOnManageConfiguration( EventHandler<ActionEvent> mangeConfigurationHandler );

    /**
     * Retrieves manage configuration property.
     *
     * @return manage configuration property.
     */
    ObjectProperty<EventHandler<ActionEvent>> onManageConfigurationProperty();

    /**
     * Retrieves manage configuration button event handler.
     *
     * @return event handler when the same is clicked.
     */
    EventHandler<ActionEvent> getOnManageConfiguration();

    /**
     * Retrieves enabled property.
     *
     * @return enabled property.
     */
    ReadOnlyBooleanProperty enabledProperty();

    /**
     * Checks if enabled property.
     *
     * @return true if enabled property.
     */
    boolean isEnabled();

    /**
     * Retrieves job space full property.
     *
     * @return job space full property.
     */
    ObservableBooleanValue jobSpaceFullProperty();

    /**
     * Checks if job space is full.
     *
     * @return true if job space is full.
     */
    boolean isJobSpaceFull();

    /**
     * Retrieves new configuration property.
     *
     * @return new configuration property.
     */
    ObjectProperty<EventHandler<ActionEvent>> onNewConfigurationProperty();

    /**
     * Sets the event handler which is invoked when new configuration button is clicked.
     * @param handler event handler which is invoked when new configuration button is clicked.
     */
    void setOnNewConfiguration( EventHandler<ActionEvent> handler );

    /**
     * Retrieves on new configuration button event handler.
     *
     * @return event handler when the same is clicked.
     */
    EventHandler<ActionEvent> getOnNewConfiguration();
    
    /**
     * Retrieves select configuration disabled property.
     *
     * @return select configuration disabled property.
     */
    ReadOnlyBooleanProperty selectConfigurationDisabledProperty();

    /**
     * Checks if select configuration is disabled.
     * @return true if select configuration is disabled.
     */
    boolean isSelectConfigurationDisabled();
}
