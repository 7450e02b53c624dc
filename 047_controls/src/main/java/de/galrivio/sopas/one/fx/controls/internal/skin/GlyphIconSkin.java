/*
 * Shows the control's glyph as a single centred Text child whose content, fill and CSS font come
 * from the control's properties. The constructor seeds the Text and registers listeners that pass
 * a property name to handleControlPropertyChanged, which updates only the affected Text attribute.
 * The glyph and the text property both write the same Text, so whichever changed last is
 * displayed. Sizes come from the control's fixed width and height when these are positive,
 * otherwise from the Text's preferred size plus insets.
 */
package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;

import java.util.Optional;

import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.control.SkinBase;

/**
 * <p>Skin class for the {@link GlyphIcon}.</p>
 *
 */
public class GlyphIconSkin extends SkinBase<GlyphIcon> {

  /** Internal glyph icon text. */
  private final Text m_glyphIconText;

  /**
   * Constructor.
   *
   * @param p_control The control that this skin should be installed onto.
   */
  public GlyphIconSkin(GlyphIcon p_control) {
    super(p_control);
    // The skin does not consume mouse events, so handlers on the control and its ancestors still
    // receive them.
    consumeMouseEvents(false);

    m_glyphIconText = new Text();
    // With no glyph set, the Text starts empty.
    Optional.ofNullable(p_control.getGlyph())
        .ifPresent(glyph -> m_glyphIconText.setText(String.valueOf(glyph.getUnicode())));
    m_glyphIconText.setFill(p_control.getGlyphFill());
    updateFontStyle();
    // Clicks pass through the Text to the control, and the Text itself never takes focus.
    m_glyphIconText.setMouseTransparent(true);
    m_glyphIconText.setFocusTraversable(false);
    m_glyphIconText.setTextAlignment(TextAlignment.CENTER);

    // Each name string must match a branch in handleControlPropertyChanged, otherwise that
    // property's change is silently ignored.
    registerChangeListener(p_control.glyphFillProperty(), p -> handleControlPropertyChanged("FILL"));
    registerChangeListener(p_control.glyphProperty(), p -> handleControlPropertyChanged("GLYPH"));
    registerChangeListener(p_control.glyphSizeProperty(), p -> handleControlPropertyChanged("GLYPH_SIZE"));
    registerChangeListener(p_control.textProperty(), p -> handleControlPropertyChanged("TEXT"));
    getChildren().addAll(m_glyphIconText);
  }

  /** Handles a change of the property registered under the given name. */
  protected void handleControlPropertyChanged(String p_propertyReference) {
    if ("GLYPH".equals(p_propertyReference)) {
      if (getSkinnable().getGlyph() != null) {
        m_glyphIconText.setText(String.valueOf(getSkinnable().getGlyph().getUnicode()));
        // The font family belongs to the glyph, so the style is rebuilt whenever the glyph
        // changes, not only when the size does.
        updateFontStyle();
      } else {
        m_glyphIconText.setText(null);
      }
    } else if ("GLYPH_SIZE".equals(p_propertyReference)) {
      updateFontStyle();
    } else if ("FILL".equals(p_propertyReference)) {
      m_glyphIconText.setFill(getSkinnable().getGlyphFill());
    } else if ("TEXT".equals(p_propertyReference)) {
      // The control's text replaces any glyph character until the glyph changes again.
      m_glyphIconText.setText(getSkinnable().getText());
    }
  }

  /**
   * <p>Updates the internal font style.</p>
   */
  private void updateFontStyle() {
    // Without a glyph or a glyph font, the previous style stays in place, so a size change then
    // has no effect.
    if (getSkinnable().getGlyph() != null && getSkinnable().getGlyph().getFont() != null) {
      // For family "Icons" and size 16 the style reads "-fx-font-family: Icons;-fx-font-size:
      // 16.0;", since %s prints the double with its decimal part.
      m_glyphIconText.setStyle(String.format("-fx-font-family: %s;-fx-font-size: %s;",
          getSkinnable().getGlyph().getFont().getFamily(), getSkinnable().getGlyphSize().doubleValue()));
    }
  }

  /**
   * @see javafx.scene.control.SkinBase#computeMinHeight(double, double, double, double,
   * double)
   */
  @Override
  protected double computeMinHeight(double width, double topInset, double rightInset,
                                    double bottomInset, double leftInset) {
    double l_fixedHeight = getSkinnable().getGlyphFixedHeight().doubleValue();
    // A fixed height of zero or less counts as unset. prefHeight(-1) asks for the Text's height
    // with no width constraint, so insets of 2 and 2 around a Text preferring 20 give 24.
    return l_fixedHeight > 0 ? l_fixedHeight : topInset + m_glyphIconText.prefHeight(-1) + bottomInset;
  }

  /**
   * @see javafx.scene.control.SkinBase#computeMaxHeight(double, double, double, double,
   * double)
   */
  @Override
  protected double computeMaxHeight(double width, double topInset, double rightInset,
                                    double bottomInset, double leftInset) {
    double l_fixedHeight = getSkinnable().getGlyphFixedHeight().doubleValue();
    // Without a fixed height, the maximum is capped at the preferred height.
    return l_fixedHeight > 0 ? l_fixedHeight : computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
  }

  /**
   * @see javafx.scene.control.SkinBase#computePrefHeight(double, double, double, double,
   * double)
   */
  @Override
  protected double computePrefHeight(double width, double topInset, double rightInset,
                                     double bottomInset, double leftInset) {
    double l_fixedHeight = getSkinnable().getGlyphFixedHeight().doubleValue();
    return l_fixedHeight > 0 ? l_fixedHeight : topInset + m_glyphIconText.prefHeight(-1) + bottomInset;
  }

  /**
   * @see javafx.scene.control.SkinBase#computeMinWidth(double, double, double, double,
   * double)
   */
  @Override
  protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset,
                                   double leftInset) {
    double l_fixedWidth = getSkinnable().getGlyphFixedWidth().doubleValue();
    // Widths mirror the heights, using the fixed width, the left and right insets, and the Text's
    // unconstrained preferred width.
    return l_fixedWidth > 0 ? l_fixedWidth : leftInset + m_glyphIconText.prefWidth(-1) + rightInset;
  }

  /**
   * @see javafx.scene.control.SkinBase#computeMaxWidth(double, double, double, double,
   * double)
   */
  @Override
  protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset,
                                   double leftInset) {
    double l_fixedWidth = getSkinnable().getGlyphFixedWidth().doubleValue();
    // Without a fixed width, the maximum is capped at the preferred width.
    return l_fixedWidth > 0 ? l_fixedWidth : computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
  }

  /**
   * @see javafx.scene.control.SkinBase#computePrefWidth(double, double, double, double,
   * double)
   */
  @Override
  protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset,
                                    double leftInset) {
    double l_fixedWidth = getSkinnable().getGlyphFixedWidth().doubleValue();
    return l_fixedWidth > 0 ? l_fixedWidth : leftInset + m_glyphIconText.prefWidth(-1) + rightInset;
  }
}
