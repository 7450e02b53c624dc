package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.led.LED2;

import javafx.css.PseudoClass;
import javafx.scene.layout.StackPane;
import javafx.scene.control.SkinBase;

/**
 * <p>The skin for a JavaFX SkinBase implementation of the {@link LED2} control.</p>
 *
 */
public class LED2Skin extends SkinBase<LED2> {

  /** PseudoClass for css styling. */
  private static final PseudoClass ON = PseudoClass.getPseudoClass("on");

  /** Internal led representation. */
  private final StackPane m_led;

  /**
   * Constructor.
   *
   * @param p_control The led.
   */
  public LED2Skin(final LED2 p_control) {
    // The LED has no key handling.
    super(p_control);

    // This is set on the control at skin install, overriding any earlier focus-traversable
    // setting.
    p_control.setFocusTraversable(false);
    m_led = new StackPane();
    // The id lets stylesheets target the inner LED as #led.
    m_led.setId("led");
    // Computing once before the listeners are registered makes the initial color and on-state
    // visible.
    computeLightStatus();

    registerChangeListener(p_control.colorProperty(), p -> handleControlPropertyChanged("COLOR"));
    registerChangeListener(p_control.ledOnProperty(), p -> handleControlPropertyChanged("LED_ON"));

    getChildren().add(m_led);
  }

  /**
   * <p>Handles changes program wise done.</p>
   *
   * @param p_propertyReference The name of the property change event.
   */
  protected void handleControlPropertyChanged(final String p_propertyReference) {
    if ("COLOR".equals(p_propertyReference) || "LED_ON".equals(p_propertyReference)) {
      computeLightStatus();
    }
  }

  /**
   * <p>Computes the color state of the LED, depending to the control properties. Will be updated if needed.</p>
   */
  private void computeLightStatus() {
    final LED2 l_control = getSkinnable();
    if (l_control.getColor() != null) {
      // setAll replaces every style class of the inner pane, so the previous color class is
      // dropped. For example, constant RED gives "red". A null color keeps the last class.
      m_led.getStyleClass().setAll(l_control.getColor().name().toLowerCase());
    }
    // The on pseudo class is updated on every call, whether or not a color is set.
    m_led.pseudoClassStateChanged(ON, l_control.isLedOn());
  }

  /**
   * Layout the children of this Region.
   */
  @Override
  protected void layoutChildren(final double x, final double y,
                                final double w, final double h) {
    // The inner pane takes the full content size, snapped to pixel boundaries.
    m_led.resize(snapSize(w), snapSize(h));
  }

  /**
   * Computes and returns the minimum height based on the provided width and insets.
   *
   * @param p_width  the available width of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the minimum height based on the provided values
   */
  @Override
  protected double computeMinHeight(final double p_width, final double p_top,
                                    final double p_right, final double p_bottom, final double p_left) {
    // The minimum height is fixed at 16 regardless of insets.
    return 16;
  }

  /**
   * Computes and returns the max height based on the provided width and insets.
   *
   * @param p_width  the available width of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the max height based on the provided values
   */
  @Override
  protected double computeMaxHeight(final double p_width, final double p_top,
                                    final double p_right, final double p_bottom, final double p_left) {
    // Max equals pref, so the LED never grows taller than its preferred height.
    return computePrefHeight(p_width, p_top, p_right, p_bottom, p_left);
  }

  /**
   * Computes and returns the preferred height based on the provided width and insets.
   *
   * @param p_width  the available width of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the preferred height based on the provided values
   */
  @Override
  protected double computePrefHeight(final double p_width, final double p_top,
                                     final double p_right, final double p_bottom, final double p_left) {
    // The LED is at least 16 high. For example, insets 1 and 1 with an LED pref of 10 give 1 + 16
    // + 1 = 18.
    final double l_maxHeight = Math.max(16, snapSize(m_led.prefHeight(-1)));

    return p_top + l_maxHeight + p_bottom;
  }

  /**
   * Computes and returns the minimum width based on the provided height and insets.
   *
   * @param p_height the available height of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the minimum width based on the provided values
   */
  @Override
  protected double computeMinWidth(final double p_height, final double p_top,
                                   final double p_right, final double p_bottom, final double p_left) {
    // Min and pref width are both 8, and max follows pref, so the width always stays 8 whatever
    // the insets.
    return 8;
  }

  /**
   * Computes and returns the maximum width based on the provided height and insets.
   *
   * @param p_height the available height of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the maximum width based on the provided values
   */
  @Override
  protected double computeMaxWidth(final double p_height, final double p_top,
                                   final double p_right, final double p_bottom, final double p_left) {
    return computePrefWidth(p_height, p_top, p_right, p_bottom, p_left);
  }

  /**
   * Computes and returns the preferred width based on the provided height and insets.
   *
   * @param p_height the available height of the panel
   * @param p_top    the top inset
   * @param p_right  the right inset
   * @param p_bottom the bottom inset
   * @param p_left   the left inset
   * @return the preferred width based on the provided values
   */
  @Override
  protected double computePrefWidth(final double p_height, final double p_top,
                                    final double p_right, final double p_bottom, final double p_left) {
    return 8;
  }
}
