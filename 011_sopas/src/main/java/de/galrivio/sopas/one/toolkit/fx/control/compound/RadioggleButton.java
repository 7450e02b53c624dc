/*
 * A ToggleButton whose fire ignores activation of an already selected button that belongs to a
 * group, so the user cannot leave the group with no selection.
 */
package de.galrivio.sopas.one.toolkit.fx.control.compound;

import javafx.scene.Node;
import javafx.scene.control.ToggleButton;

/**
 * A toggle button that behaves like a radio button: within a toggle group, firing the selected button keeps it
 * selected, so exactly one button of the group stays selected. Without a group it toggles like a
 * {@link ToggleButton}.
 */
public class RadioggleButton extends ToggleButton
{
    public RadioggleButton()
    {
        super();
    }

    public RadioggleButton(String text)
    {
        super(text);
    }

    public RadioggleButton(String text, Node graphic)
    {
        super(text, graphic);
    }

    @Override
    public void fire()
    {
        // For example, in a group of A and B with A selected, firing A does nothing, while firing
        // B selects B and the group deselects A.
        if (getToggleGroup() == null || !isSelected())
        {
            super.fire();
        }
    }
}
