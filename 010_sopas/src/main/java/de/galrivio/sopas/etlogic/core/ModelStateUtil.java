package de.galrivio.sopas.etlogic.core;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;

/**
 * Helpers that tie JavaFX properties to the current ModelState.
 */
public class ModelStateUtil {
    
    /** Binds the disable property of the given Node to the observable model state
     * @param observable the model state
     * @param node the node to bind
     * @param modelStates the model states to choose enable/disable. As soon as the model state
     * is not equal to one of the given ones the node is disabled.
     */
    public static void bindEnabled(ObservableObjectValue<ModelState> observable, Node node, ModelState ... modelStates) {
        bindEnabled(observable, node.disableProperty(), modelStates);
    }

    /** Binds the disable property of the given MenuItem to the observable model state
     * @param observable the model state
     * @param menuItem the menu item to bind
     * @param modelStates the model states to choose enable/disable. As soon as the model state
     * is not equal to one of the given ones the node is disabled.
     */
    public static void bindEnabled(ObservableObjectValue<ModelState> observable, MenuItem menuItem, ModelState ... modelStates) {
        bindEnabled(observable, menuItem.disableProperty(), modelStates);
    }

    /**
     * The disable property is true while the state equals none of the given states. It is false as
     * soon as it equals any of them. Example: with ONLINE and GOING_ONLINE, state ONLINE gives
     * false AND true, so the node is enabled.
     */
    private static void bindEnabled(ObservableObjectValue<ModelState> observable, BooleanProperty disableProperty, ModelState ... modelStates) {
        // For null or empty states the property is set, not bound, and stays true until someone
        // changes it. Setting a property that is already bound throws in JavaFX.
        if (modelStates == null || modelStates.length == 0) {
            // No model states --> Never enable
            disableProperty.set(true);
        }
        else if (modelStates.length == 1) {
            // One model state:
            disableProperty.bind((ObservableValue<Boolean>) Bindings.notEqual(modelStates[0], observable));
        }
        else {
            // Multiple model states given --> AND binding of the "not equal" checks.
            BooleanBinding l_binding = Bindings.notEqual(modelStates[0], observable);
            // Starts at index 1 because the first state already seeded the binding.
            for (int i = 1; i < modelStates.length; ++i) {
                l_binding = l_binding.and(Bindings.notEqual(modelStates[i], observable));
            }
            disableProperty.bind((ObservableValue<Boolean>) l_binding);
        }
    }
    
    /** Creates a binding with returns true if the given state equals the observed model state
     * @param observable the model state
     * @param modelStates the model state to compare to
     * @return the observable boolean value
     */
    public static ObservableBooleanValue createModelStateIsBinding(ObservableObjectValue<ModelState> observable, ModelState ... modelStates) {
        // A new property is returned on every call. Callers that need one shared value must keep
        // the returned instance.
        BooleanProperty l_property = new SimpleBooleanProperty();
        // For null or empty states the result is constant false and never follows the observable.
        if (modelStates == null || modelStates.length == 0) {
            // No model states --> Never enable
            l_property.set(false); 
        }
        else if (modelStates.length == 1) {
            // One model state:
            l_property.bind((ObservableValue<Boolean>) Bindings.equal(modelStates[0], observable));
        }
        else {
            // Multiple model states given --> OR binding.
            BooleanBinding l_binding = Bindings.equal(modelStates[0], observable);
            // OR of equality checks: true while the state equals any given state.
            for (int i = 1; i < modelStates.length; ++i) {
                l_binding = l_binding.or(Bindings.equal(modelStates[i], observable));
            }
            l_property.bind((ObservableValue<Boolean>) l_binding);
        }
        
        return l_property;
    }
}
