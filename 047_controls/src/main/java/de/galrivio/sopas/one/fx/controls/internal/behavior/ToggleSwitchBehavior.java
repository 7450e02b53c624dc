package de.galrivio.sopas.one.fx.controls.internal.behavior;

import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * <p>Implements the behavior of a {@link ToggleSwitch ToggleSwitch}: its mouse and key handlers are installed on the
 * control by the constructor and removed by {@link #dispose()}.</p>
 *
 */
public class ToggleSwitchBehavior {

  /** Action. */
  private static final String RELEASE_ACTION = "Release";
  /** The control. */
  private final ToggleSwitch m_control;
  /** Key binding: only the SPACE release without modifiers is bound, and the press is not, so one keyboard toggle
   * happens per key release. A bound key event is consumed. */
  private final EventHandler<KeyEvent> m_keyHandler = e -> {
    if (e.getCode() == KeyCode.SPACE && !(e.isShiftDown() || e.isControlDown() || e.isAltDown() || e.isMetaDown())) {
      callAction(RELEASE_ACTION);
      e.consume();
    }
  };
  private final EventHandler<MouseEvent> m_mousePressed = this::mousePressed;
  private final EventHandler<MouseEvent> m_mouseReleased = this::mouseReleased;
  private final EventHandler<MouseEvent> m_mouseEntered = this::mouseEntered;
  private final EventHandler<MouseEvent> m_mouseExited = this::mouseExited;

  /**
   * Constructor.
   *
   * @param p_control The control that this behavior is associated with.
   */
  public ToggleSwitchBehavior(final ToggleSwitch p_control) {
    m_control = p_control;
    p_control.addEventHandler(KeyEvent.KEY_RELEASED, m_keyHandler);
    p_control.addEventHandler(MouseEvent.MOUSE_PRESSED, m_mousePressed);
    p_control.addEventHandler(MouseEvent.MOUSE_RELEASED, m_mouseReleased);
    p_control.addEventHandler(MouseEvent.MOUSE_ENTERED, m_mouseEntered);
    p_control.addEventHandler(MouseEvent.MOUSE_EXITED, m_mouseExited);
  }

  /** @return the control this behavior is associated with. */
  public ToggleSwitch getControl() {
    return m_control;
  }

  /** Removes the handlers from the control. */
  public void dispose() {
    m_control.removeEventHandler(KeyEvent.KEY_RELEASED, m_keyHandler);
    m_control.removeEventHandler(MouseEvent.MOUSE_PRESSED, m_mousePressed);
    m_control.removeEventHandler(MouseEvent.MOUSE_RELEASED, m_mouseReleased);
    m_control.removeEventHandler(MouseEvent.MOUSE_ENTERED, m_mouseEntered);
    m_control.removeEventHandler(MouseEvent.MOUSE_EXITED, m_mouseExited);
  }

  /** Runs the named action; a disabled switch ignores every action. */
  protected void callAction(String p_name) {
    if (!getControl().isDisabled()) {
      if (RELEASE_ACTION.equals(p_name)) {
        getControl().fire();
      }
    }
  }

  /** Handles a mouse press. */
  public void mousePressed(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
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

  /** Handles a mouse release. */
  public void mouseReleased(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    // The switch fires on release only while still armed. Leaving the control disarms it, so
    // dragging off cancels the toggle.
    if (l_toggleSwitch.isArmed()) {
      l_toggleSwitch.fire();
      l_toggleSwitch.disarm();
    }
  }

  /** Handles the mouse entering the control. */
  public void mouseEntered(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    // Coming back while the button is still down re-arms the switch, which undoes the cancel done
    // on exit.
    if (l_toggleSwitch.isPressed()) {
      l_toggleSwitch.arm();
    }
  }

  /** Handles the mouse leaving the control. */
  public void mouseExited(MouseEvent p_event) {
    ToggleSwitch l_toggleSwitch = getControl();
    if (l_toggleSwitch.isArmed()) {
      l_toggleSwitch.disarm();
    }
  }
}
