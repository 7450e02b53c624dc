/*
 * Drives a ToggleSwitch with key and mouse events fired straight at the control, and checks its
 * selected state after each gesture. The handlers come from ToggleSwitchSkin, so newSwitch sets
 * the skin before any events are fired. The last checks dispose the skin and expect a click to
 * change nothing.
 */
package de.galrivio.sopas.one.fx.controls.toggleswitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.one.fx.controls.internal.skin.ToggleSwitchSkin;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The toggle switch's key and mouse handling, installed by its skin on SkinBase. */
public class ToggleSwitchTest {

    @BeforeClass
    public static void startToolkit() {
        // Platform.startup throws IllegalStateException if another test class in the same JVM has
        // already started the toolkit.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    private static ToggleSwitch newSwitch() {
        ToggleSwitch l_switch = new ToggleSwitch();
        // The switch is never shown in a scene, so no skin would be created for it; setting one
        // here installs the handlers under test.
        l_switch.setSkin(new ToggleSwitchSkin(l_switch));
        return l_switch;
    }

    private static void mouse(ToggleSwitch s, EventType<MouseEvent> type, boolean primaryDown) {
        // Fires at local and screen point 5,5 with a click count of 1 and a null pick result.
        // primaryDown fills the primary-button-down flag: true while pressing or leaving, false on
        // release.
        s.fireEvent(new MouseEvent(type, 5, 5, 5, 5, MouseButton.PRIMARY, 1, false, false, false, false,
                primaryDown, false, false, false, false, false, null));
    }

    @Test
    public void spaceReleaseTogglesUnlessDisabled() {
        ToggleSwitch l_switch = newSwitch();
        // Pressing space does not toggle yet; the switch changes only on release.
        l_switch.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
        assertFalse(l_switch.isSelected());
        l_switch.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, " ", " ", KeyCode.SPACE, false, false, false, false));
        assertTrue(l_switch.isSelected());

        // Once disabled, the switch ignores the space release and stays selected.
        l_switch.setDisable(true);
        l_switch.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, " ", " ", KeyCode.SPACE, false, false, false, false));
        assertTrue(l_switch.isSelected());
    }

    @Test
    public void clickTogglesAndLeavingBeforeReleaseCancels() {
        ToggleSwitch l_switch = newSwitch();
        mouse(l_switch, MouseEvent.MOUSE_PRESSED, true);
        // A press followed by a release over the control selects it.
        mouse(l_switch, MouseEvent.MOUSE_RELEASED, false);
        assertTrue(l_switch.isSelected());

        mouse(l_switch, MouseEvent.MOUSE_PRESSED, true);
        // Leaving between press and release cancels the gesture, so the release does not toggle
        // the switch back.
        mouse(l_switch, MouseEvent.MOUSE_EXITED, true);
        mouse(l_switch, MouseEvent.MOUSE_RELEASED, false);
        assertTrue(l_switch.isSelected());

        // a disposed skin leaves no handlers behind
        l_switch.getSkin().dispose();
        mouse(l_switch, MouseEvent.MOUSE_PRESSED, true);
        mouse(l_switch, MouseEvent.MOUSE_RELEASED, false);
        assertTrue(l_switch.isSelected());
    }
}
