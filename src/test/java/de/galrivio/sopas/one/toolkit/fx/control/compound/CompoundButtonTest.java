/*
 * Builds a CompoundButton over a two-constant enum and checks that its current-item property and
 * the selected state of its RadioggleButton children stay in step, whichever side changes.
 */
package de.galrivio.sopas.one.toolkit.fx.control.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

/** The compound button (e.g. ASCII/HEX input): its radioggle buttons keep exactly one item chosen. */
public class CompoundButtonTest {

    /**
     * Items whose id, label and tooltip are all the constant's name.
     */
    public enum Mode implements ICompoundItem {
        ASCII, HEX;

        @Override
        public String getId() {
            return name();
        }

        @Override
        public String getLabel() {
            return name();
        }

        @Override
        public String getTooltip() {
            return name();
        }
    }

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void firingTheChosenButtonAgainKeepsIt() {
        // The first item listed is the current one at start.
        CompoundButton<Mode> l_compound = new CompoundButton<>(Mode.class, Mode.ASCII, Mode.HEX);
        assertEquals(Mode.ASCII, l_compound.currentCompoundItemProperty().get());

        // The children are taken to be in item order, so index 1 is the HEX button.
        RadioggleButton l_hex = (RadioggleButton) l_compound.getChildren().get(1);
        l_hex.fire();
        assertEquals(Mode.HEX, l_compound.currentCompoundItemProperty().get());
        // Firing the button that is already chosen must not deselect it, so exactly one item stays
        // chosen.
        l_hex.fire();
        assertTrue(l_hex.isSelected());
        assertEquals(Mode.HEX, l_compound.currentCompoundItemProperty().get());

        // Setting the property from code selects the matching button.
        l_compound.currentCompoundItemProperty().set(Mode.ASCII);
        assertTrue(((RadioggleButton) l_compound.getChildren().get(0)).isSelected());
    }
}
