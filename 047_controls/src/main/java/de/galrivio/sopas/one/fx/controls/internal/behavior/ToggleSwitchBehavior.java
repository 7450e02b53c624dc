package de.galrivio.sopas.one.fx.controls.internal.behavior;

import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.behavior.KeyBinding;

import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * <p>Basic implementation of the {@link com.sun.javafx.scene.control.behavior.BehaviorBase BehaviorBase} class that
 * implements
 * the
 * behavior of a {@link ToggleSwitch ToggleSwitch}.</p>
 *
 */
public class ToggleSwitchBehavior extends BehaviorBase<ToggleSwitch> {

  /** Action. */
  private static final String RELEASE_ACTION = "Release";
  /** Bindings. */
  private static final List<KeyBinding> BUTTON_BINDINGS = new ArrayList<>();

  static {
    // Only the SPACE release is bound, and the press is not, so one keyboard toggle happens per
    // key release.
    BUTTON_BINDINGS.add(new KeyBinding(KeyCode.SPACE, KeyEvent.KEY_RELEASED, RELEASE_ACTION));
  }

  /**
   * Constructor.
   *
   * @param p_control The control that this behavior is associated with.
   */
  public ToggleSwitchBehavior(final ToggleSwitch p_control) {
    super(p_control, BUTTON_BINDINGS);
  }

  /** {@inheritDoc} */
  @Override
  protected void callAction(String p_name) {
    // A disabled switch ignores every action, including those that would be passed on to the base
    // class.
    if (!getControl().isDisabled()) {
      if (RELEASE_ACTION.equals(p_name)) {
        getControl().fire();
      } else {
        super.callAction(p_name);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void mousePressed(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    super.mousePressed(p_event);
    if (!l_toggleSwitch.isFocused() && l_toggleSwitch.isFocusTraversable()) {
      l_toggleSwitch.requestFocus();
    }

    // Only a plain primary-button press arms the switch. With any other button or modifier held,
    // it stays unarmed and the release does nothing.
    boolean l_valid = (p_event.getButton() == MouseButton.PRIMARY && !(p_event.isMiddleButtonDown()
        || p_event.isSecondaryButtonDown() || p_event.isShiftDown() || p_event.isControlDown() || p_event.isAltDown() || p_event.isMetaDown()));

    if (!l_toggleSwitch.isArmed() && l_valid) {
      l_toggleSwitch.arm();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void mouseReleased(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    // The switch fires on release only while still armed. Leaving the control disarms it, so
    // dragging off cancels the toggle.
    if (l_toggleSwitch.isArmed()) {
      l_toggleSwitch.fire();
      l_toggleSwitch.disarm();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void mouseEntered(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    super.mouseEntered(p_event);
    // Coming back while the button is still down re-arms the switch, which undoes the cancel done
    // on exit.
    if (l_toggleSwitch.isPressed()) {
      l_toggleSwitch.arm();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void mouseExited(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    super.mouseExited(p_event);
    if (l_toggleSwitch.isArmed()) {
      l_toggleSwitch.disarm();
    }
  }
}
