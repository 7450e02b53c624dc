package de.galrivio.sopas.one.toolkit.fx.dialog;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * Extended {@link HBox} which places its associated {@link Button}s with the same width.
 * 
 *
 */
public class ButtonBar extends HBox {

    /* (non-Javadoc)
     * @see javafx.scene.layout.Region#computePrefWidth(double)
     */
    @Override
    protected double computePrefWidth(double height) {
        // Starts at -1, so with no children no button width is touched.
        double l_prefWidth = -1d;
        for (Node n : getChildren()) {
            // Take largest width as preference
            l_prefWidth = Math.max(l_prefWidth, Math.max(n.minWidth(-1d), n.prefWidth(-1d)));
        }
        // Only Button children get the shared width. Other nodes still count towards it. Example:
        // buttons needing 60 and 90 both get 90.
        if (l_prefWidth > 0) {
            // Set the preference of the buttons to the calculated
            // value - if wrong, the preference is not overwritten
            for (Node n : getChildren()) {
                if (n instanceof Button) {
                    ((Button) n).setPrefWidth(l_prefWidth);
                }
            }
        }
        // The HBox computes its own width after the buttons have been widened.
        return super.computePrefWidth(height);
    }

}
