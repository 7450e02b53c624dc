package de.galrivio.sopas.fxdialogs;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * A horizontal UI row of buttons.
 * This buttonbar forces all buttons to have the same width.
 */
public class ButtonBar extends HBox
{

    @Override
    protected double computePrefWidth(double height)
    {
        // Starts at -1, so with no children, or only children reporting no positive width, the
        // check below fails and button widths stay as they are.
        double l_prefWidth = -1;

        for (Node n: getChildren())
        {
            l_prefWidth = Math.max(l_prefWidth, Math.max(n.minWidth(-1), n.prefWidth(-1)));
        }

        // The widest child sets the width, but only Button children receive it.
        if (l_prefWidth > 0)
        {
            for (Node n: getChildren())
            {
                if (n instanceof Button)
                {
                    ((Button)n).setPrefWidth(l_prefWidth);
                }
            }
        }
        return super.computePrefWidth(height);
    }
}
