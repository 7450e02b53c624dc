package de.galrivio.sopas.one.toolkit.fx.internal.skin;

import javafx.css.PseudoClass;
import javafx.scene.control.Slider;

/**
 * Slider does not show ticks and labels as default.
 * Slider shows labels and ticks if {@link javafx.scene.control.Slider#showTickMarksProperty()} or
 * {@link javafx.scene.control.Slider#showTickLabelsProperty()} is set to true.
 */
public class SliderSkin extends javafx.scene.control.skin.SliderSkin {

    public SliderSkin(Slider control) {
        super(control);

        // Sets the "labeled" pseudo-class when tick labels or tick marks are shown, so CSS can
        // style that case.
        control.pseudoClassStateChanged(PseudoClass.getPseudoClass("labeled"),
                control.isShowTickLabels() || control.isShowTickMarks());
    }

}
