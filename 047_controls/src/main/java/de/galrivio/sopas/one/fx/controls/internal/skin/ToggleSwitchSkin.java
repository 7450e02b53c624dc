/*
 * Draws a ToggleSwitch as a track and a thumb, both StackPanes, with the thumb carrying an
 * optional ON/OFF label. The track is a whole multiple of the thumb width: 2 with thumb text, 3
 * without. layoutChildren right-aligns the track and puts the thumb at its left end when
 * deselected and at its right end when selected. A selection change only requests layout, and that
 * layout pass moves the thumb. The behavior object is created with the skin and disposed with it.
 */
package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.internal.behavior.ToggleSwitchBehavior;
import de.galrivio.sopas.one.fx.controls.toggleswitch.ToggleSwitch;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;

/**
 * Skin for building a toggle switch.
 * 
 */
public class ToggleSwitchSkin extends SkinBase<ToggleSwitch> {

  private static final String THUMB_STYLE_CLASS = "thumb";        // $NON-NLS-1$
  private static final String TRACK_STYLE_CLASS = "track";        // $NON-NLS-1$

  private final StackPane m_track = new StackPane();
  private final StackPane m_thumb;
  private final Label     m_label;
  private final ToggleSwitchBehavior m_behavior;
  
  /**
   * Track width in thumb widths. It is set only in the constructor, as is the thumb size, so both
   * reflect showThumbText as it was when the skin was created.
   */
  private int             m_factor;

  /**
   * Creates a new skin for the toggle control.
   * 
   * @param control
   *          the toggle switch control for which this skin is used.
   */
  public ToggleSwitchSkin(final ToggleSwitch control) {
    super(control);
    m_behavior = new ToggleSwitchBehavior(control);

    m_track.getStyleClass().setAll(TRACK_STYLE_CLASS);
    
    m_label = new Label();
    m_thumb = new StackPane(m_label);
    m_thumb.getStyleClass().setAll(THUMB_STYLE_CLASS);
    
    if (getSkinnable().isShowThumbText()) {
      // A wider thumb leaves room for the ON/OFF text, while a text-less thumb is a narrow
      // 15-pixel handle.
      m_thumb.setPrefSize(40, 30);
    }
    else {
      m_thumb.setPrefSize(15, 30);
    }

    // The binding depends only on selectedProperty, so the text is recomputed on selection
    // changes. showThumbText is read at that moment, which gives "ON", "OFF" or an empty string.
    m_label.textProperty().bind(Bindings.createStringBinding(() -> ((control.isShowThumbText() ? (control.isSelected() ? "ON" : "OFF") : "")), 
                                                    control.selectedProperty()));

    getChildren().addAll(m_track, m_thumb);

    m_factor = getSkinnable().isShowThumbText() ? 2 : 3;
    
    // Selection changes are routed through handleControlPropertyChanged, which triggers the
    // relayout that moves the thumb.
    registerChangeListener(control.selectedProperty(), p -> handleControlPropertyChanged("SELECTED")); //$NON-NLS-1$
  }

  @Override
  public void dispose() {
    // The behavior created in the constructor is released together with the skin.
    m_behavior.dispose();
    super.dispose();
  }

  protected void handleControlPropertyChanged(final String p_propertyName) {
    if ("SELECTED".equals(p_propertyName)) { //$NON-NLS-1$
      // Only layout needs to change. layoutChildren reads isSelected and places the thumb
      // accordingly.
      getSkinnable().requestLayout();
    }
  }

  @Override
  protected void layoutChildren(final double x, final double y, final double w, final double h) {

    double l_thumbWidth = snapSize(m_thumb.prefWidth(-1));
    double l_thumbHeight = m_thumb.prefHeight(-1);
    
    m_thumb.resize(l_thumbWidth, l_thumbHeight);
    m_track.resize(l_thumbWidth * m_factor, l_thumbHeight);
    
    // The track is aligned to the right edge of the given width. E.g. a thumb of 15, factor 3 and
    // w = 100 put the track at x 55 with width 45.
    m_track.setLayoutX(w - l_thumbWidth * m_factor);
    m_track.setLayoutY(snapSize(y));

    if (!getSkinnable().isSelected()) {
      m_thumb.setLayoutX(m_track.getLayoutX());
    } 
    else {
      if (getSkinnable().isShowThumbText()) {
        // With text the track is two thumbs wide, so one thumb width of offset puts the thumb
        // flush with the track's right end; e.g. a 40 thumb at track x + 40.
        m_thumb.setLayoutX(m_track.getLayoutX() + l_thumbWidth);
      }
      else {
        // Without text the track is three thumbs wide, so the offset is two thumb widths; in the
        // example above that is 55 + 30 = 85, ending exactly at 100.
        m_thumb.setLayoutX(m_track.getLayoutX() + l_thumbWidth * 2);

      }
    }
  }

  @Override
  protected double computeMinWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
    // Minimum and maximum width both equal the preferred width, so a parent can neither shrink nor
    // stretch the switch horizontally.
    return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
  }

  @Override
  protected double computeMaxWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
    return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
  }

  @Override
  protected double computePrefWidth(final double p_height, final double p_topInset, final double p_rightInset, final double p_bottomInset, final double p_leftInset) {
    // Width is the insets plus the snapped thumb width times the factor; e.g. zero insets and a 15
    // thumb give 45, and a 40 thumb with text gives 80.
    return (p_leftInset + snapSize(m_thumb.prefWidth(-1)) * m_factor + p_rightInset);
  }

  @Override
  protected double computeMinHeight(final double p_width, final double p_topInset, final double p_rightInset, final double p_bottomInset, final double p_leftInset) {
    // Heights are left to SkinBase, which derives them from the children, here the 30-pixel thumb
    // and the track.
    return super.computeMinHeight(p_width, p_topInset, p_rightInset, p_bottomInset, p_leftInset);
  }

  @Override
  protected double computeMaxHeight(final double p_width, final double p_topInset, final double p_rightInset, final double p_bottomInset, final double p_leftInset) {
    return super.computeMaxHeight(p_width, p_topInset, p_rightInset, p_bottomInset, p_leftInset);
  }

  @Override
  protected double computePrefHeight(final double p_width, final double p_topInset, final double p_rightInset, final double p_bottomInset, final double p_leftInset) {
    return super.computePrefHeight(p_width, p_topInset, p_rightInset, p_bottomInset, p_leftInset);
  }
}
