/*
 * Default stage styling: adds three stylesheets found beside this class to the scene and marks the
 * root node with its style class, then undoes both on remove.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.styling;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;

public class DefaultStageStyling extends StylingBase {

    /* STATIC FIELDS */
    private static final String DEFAULT_STYLE_CLASS = "sick-uiglv2";

    /* CONSTRUCTORS */
    public DefaultStageStyling() {
        // The sheets are listed colors first, then controls, then stage, and StylingBase adds them
        // to the scene in that order; each must exist as a resource, since toExternalForm is
        // called directly on the result of getResource.
        super(getStylesheets());
    }

    private static List<String> getStylesheets() {
        List<String> l_stylesheets = new ArrayList<>();

        l_stylesheets.add(DefaultStageStyling.class.getResource("sick-colors-uiglv2.css").toExternalForm());
        l_stylesheets.add(DefaultStageStyling.class.getResource("sick-controls-uiglv2.css").toExternalForm());
        l_stylesheets.add(DefaultStageStyling.class.getResource("sick-stage-uiglv2.css").toExternalForm());

        return l_stylesheets;
    }

    @Override
    public String getName() {
        return "default";
    }

    @Override
    public void apply(Scene scene, Node root) {
        super.apply(scene, root);

        // The check keeps the class from being added twice when apply runs again.
        if (!root.getStyleClass().contains(DEFAULT_STYLE_CLASS)) {
            root.getStyleClass().add(DEFAULT_STYLE_CLASS);
        }
    }

    @Override
    public void remove(Scene scene, Node root) {
        super.remove(scene, root);

        root.getStyleClass().remove(DEFAULT_STYLE_CLASS);
    }
}
