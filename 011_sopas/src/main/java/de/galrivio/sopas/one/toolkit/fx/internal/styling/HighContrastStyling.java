/*
 * High-contrast stage styling: works like the default styling, except that a high-contrast colors
 * sheet replaces the default colors sheet and the root gets a second style class. apply adds the
 * sheets and both classes; remove strips both.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.styling;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;

public class HighContrastStyling extends StylingBase {

    /* STATIC FIELDS */
    private static final String DEFAULT_STYLE_CLASS = "sick-uiglv2";
    /**
     * Carried alongside the default class, not in place of it.
     */
    private static final String HIGH_CONTRAST_STYLE_CLASS = "sick-highcontrast";

    /* CONSTRUCTORS */
    public HighContrastStyling() {
        super(getStylesheets());
    }

    private static List<String> getStylesheets() {
        List<String> l_stylesheets = new ArrayList<>();

        l_stylesheets.add(HighContrastStyling.class.getResource("sick-high-contrast-colors-uiglv2.css").toExternalForm());
        l_stylesheets.add(HighContrastStyling.class.getResource("sick-controls-uiglv2.css").toExternalForm());
        l_stylesheets.add(HighContrastStyling.class.getResource("sick-stage-uiglv2.css").toExternalForm());

        return l_stylesheets;
    }

    @Override
    public String getName() {
        return "high-contrast";
    }

    @Override
    public void apply(Scene scene, Node root) {
        super.apply(scene, root);

        // Each class is added only if absent, so repeated apply calls leave one copy.
        if (!root.getStyleClass().contains(DEFAULT_STYLE_CLASS)) {
            root.getStyleClass().add(DEFAULT_STYLE_CLASS);
        }

        if (!root.getStyleClass().contains(HIGH_CONTRAST_STYLE_CLASS)) {
            root.getStyleClass().add(HIGH_CONTRAST_STYLE_CLASS);
        }
    }

    @Override
    public void remove(Scene scene, Node root) {
        super.remove(scene, root);

        // The default class shared with DefaultStageStyling is removed as well, so when switching
        // stylings the old one must be removed before the new one is applied, or the root loses
        // that class.
        root.getStyleClass().remove(HIGH_CONTRAST_STYLE_CLASS);
        root.getStyleClass().remove(DEFAULT_STYLE_CLASS);
    }
}
