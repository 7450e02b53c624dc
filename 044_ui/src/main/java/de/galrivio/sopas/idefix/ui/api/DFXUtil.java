/*
 * Static helpers for JavaFX views. The loadFXML overloads pass straight through to FXUtil. The
 * other methods set or bind the visible, managed and disable properties of several nodes or menu
 * items at once. Each bind method has an unbind counterpart, which must be called before the same
 * property is set directly, because JavaFX rejects setting a bound property.
 */
package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;

public class DFXUtil {

    public static FXMLLoader loadFXML(Object controller) throws IOException {
        // These overloads only delegate, so loader behaviour and exceptions come from FXUtil.
        return FXUtil.loadFXML(controller);
    }

    public static FXMLLoader loadFXML(Object controller, Parent root) throws IOException {
        return FXUtil.loadFXML(controller, root);
    }

    public static FXMLLoader loadFXML(URL url, Object controller) throws IOException {
        return FXUtil.loadFXML(url, controller);
    }

    public static FXMLLoader loadFXML(URL url, ResourceBundle textResources, Object controller) throws IOException {
        return FXUtil.loadFXML(url, textResources, controller);
    }

    public static FXMLLoader loadFXML(URL url, Object controller, Parent root) throws IOException {
        return FXUtil.loadFXML(url, controller, root);
    }

    public static FXMLLoader loadFXML(URL url, ResourceBundle textResources, Object controller, Parent root) throws IOException {
        return FXUtil.loadFXML(url, textResources, controller, root);
    }

    /**
     * Both flags change together, so a hidden node also gives up its layout space. A null array is
     * ignored, but a null element throws.
     */
    public static void setManagedAndVisible(boolean mav, Node... nodes) {
        if (null != nodes) {
            for (Node node : nodes) {
                node.setManaged(mav);
                node.setVisible(mav);
            }
        }
    }

    /**
     * Managed and visible follow the same value, so false hides the node and removes it from
     * layout. Unlike setManagedAndVisible, the nodes array must not be null here.
     */
    public static void bindManagedAndVisible(ObservableValue<? extends Boolean> mav, Node... nodes) {
        for (Node n : nodes) {
            n.managedProperty().bind(mav);
            n.visibleProperty().bind(mav);
        }
    }

    public static void unbindManagedAndVisible(Node... nodes) {
        for (Node n : nodes) {
            n.managedProperty().unbind();
            n.visibleProperty().unbind();
        }
    }

    /**
     * Only visibility follows the value, so a hidden node still keeps its layout space.
     */
    public static void bindVisible(ObservableValue<? extends Boolean> mav, Node... nodes) {
        for (Node n : nodes) {
            n.visibleProperty().bind(mav);
        }
    }

    public static void unbindVisible(Node... nodes) {
        for (Node n : nodes) {
            n.visibleProperty().unbind();
        }
    }

    public static void bindVisible(ObservableValue<? extends Boolean> mav, MenuItem... items) {
        for (MenuItem n : items) {
            n.visibleProperty().bind(mav);
        }
    }

    public static void unbindVisible(MenuItem... items) {
        for (MenuItem n : items) {
            n.visibleProperty().unbind();
        }
    }

    /**
     * Disable is bound to the negation: enabledProperty true gives disable false. The nodes stay
     * bound until unbindEnabled is called.
     */
    public static void bindEnabled(BooleanExpression enabledProperty, Node... nodes) {
        for (int i = 0; i < nodes.length; ++i) {
            nodes[i].disableProperty().bind(enabledProperty.not());
        }
    }

    public static void unbindEnabled(Node... nodes) {
        for (int i = 0; i < nodes.length; ++i) {
            nodes[i].disableProperty().unbind();
        }
    }

    /**
     * Menu items need their own overload because MenuItem is not a Node, but they get the same
     * inversion.
     */
    public static void bindEnabled(BooleanExpression enabledProperty, MenuItem... items) {
        for (int i = 0; i < items.length; ++i) {
            items[i].disableProperty().bind(enabledProperty.not());
        }
    }

    public static void unbindEnabled(MenuItem... items) {
        for (int i = 0; i < items.length; ++i) {
            items[i].disableProperty().unbind();
        }
    }
}
