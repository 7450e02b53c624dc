/*
 * Renders a PasswordStrengthMeter as a five-segment color bar above a clickable strength label
 * with a help glyph. The constructor builds the nodes and registers a listener on the control's
 * strength score. At construction and on each score change, updateStrengthIndicators resets every
 * segment to grey, fills the leading segments in the score's color, sets the label text and
 * rebuilds the feedback text. Clicking the label row opens a Balloon with that feedback, and a
 * change of the control's password property hides the most recently opened balloon. All visible
 * texts come from a resource bundle named after this class.
 */
package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.balloon.Balloon;
import de.galrivio.sopas.one.fx.controls.common.Type;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.fx.controls.pwstrengthmeter.PasswordStrengthMeter;
import de.galrivio.sopas.one.fx.controls.pwstrengthmeter.PasswordStrengthScore;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;
import javafx.scene.control.SkinBase;

/**
 * Skin to realize the UI part of the
 * {@link de.galrivio.sopas.one.fx.controls.pwstrengthmeter.PasswordStrengthMeter}.
 * 
 */
public class PasswordStrengthMeterSkin extends SkinBase<PasswordStrengthMeter> {

  /**
   * Background is immutable, so these static fills are shared by every skin instance;
   * BG_PW_MISSING marks segments that the current score does not reach, the other five are the
   * per-score colors.
   */
  private static final Background BG_PW_MISSING      =  new Background(new BackgroundFill(Color.rgb(221, 221, 221), CornerRadii.EMPTY, Insets.EMPTY));
  private static final Background BG_PW_VERYBAD      =  new Background(new BackgroundFill(Color.rgb(139,   0,   0), CornerRadii.EMPTY, Insets.EMPTY));
  private static final Background BG_PW_BAD          =  new Background(new BackgroundFill(Color.rgb(255,  69,   0), CornerRadii.EMPTY, Insets.EMPTY));
  private static final Background BG_PW_RATHERBAD    =  new Background(new BackgroundFill(Color.rgb(255, 165,   0), CornerRadii.EMPTY, Insets.EMPTY));
  private static final Background BG_PW_GOOD         =  new Background(new BackgroundFill(Color.rgb(154, 205,  50), CornerRadii.EMPTY, Insets.EMPTY));
  private static final Background BG_PW_VERYGOOD     =  new Background(new BackgroundFill(Color.rgb(  0, 128,   0), CornerRadii.EMPTY, Insets.EMPTY));


  /**
   * The bundle path is built from this class's package and simple name, e.g.
   * "de/galrivio/sopas/one/fx/controls/internal/skin/PasswordStrengthMeterSkin" for the default
   * locale. Field initializers run after super(...) and before the constructor body, so the texts
   * below can already use it.
   */
  private final ResourceBundle m_resourceBundle = ResourceBundle.getBundle(this.getClass().getPackage().getName().replace(".", "/") + "/" + this.getClass().getSimpleName(), Locale.getDefault());

  
  /**
   * Segments are kept as fields so updateStrengthIndicators can recolor them on every score
   * change; the bar shows them left to right from very bad to very good.
   */
  private final HBox          m_psmSegmentVerybad;
  private final HBox          m_psmSegmentBad;
  private final HBox          m_psmSegmentRatherbad;
  private final HBox          m_psmSegmentGood;
  private final HBox          m_psmSegmentVerygood;
  private final Label         m_psmClassLabel;
  private final HBox          m_psmClass;  
  /**
   * Balloon opened by the most recent click, or null before the first click; each click replaces
   * it with a new one.
   */
  private       Balloon       m_balloon;
  
  /**
   * Held in a field because the password property only gets a WeakChangeListener wrapping it, and
   * without this strong reference the listener could be collected and stop hiding balloons while
   * the skin is alive.
   */
  private final ChangeListener<String> m_passwordChangeListener;

  public PasswordStrengthMeterSkin(PasswordStrengthMeter control) {
    super(control);
    // The meter only displays a value, so keyboard traversal skips it. The skin installs no key
    // handling.
    control.setFocusTraversable(false);
    
    VBox l_psmContainer = new VBox();
    
    // BEGIN colorbar
    HBox l_psmColorbar = new HBox();
    // The bar is a thin 5-pixel strip with 2 pixels between segments.
    l_psmColorbar.setPrefHeight(5);
    l_psmColorbar.setSpacing(2);

    m_psmSegmentVerybad = new HBox();
    m_psmSegmentVerybad.setId("verybad");

    // Each segment's preferred height and width follow the whole bar's size, so the segments are
    // sized by the HBox and by the bar rather than by any content.
    m_psmSegmentVerybad.prefHeightProperty().bind(l_psmColorbar.heightProperty());
    m_psmSegmentVerybad.prefWidthProperty().bind(l_psmColorbar.widthProperty());
    m_psmSegmentVerybad.setBackground(BG_PW_VERYBAD);

    m_psmSegmentBad = new HBox();
    m_psmSegmentBad.setId("bad");
    m_psmSegmentBad.prefHeightProperty().bind(l_psmColorbar.heightProperty());
    m_psmSegmentBad.prefWidthProperty().bind(l_psmColorbar.widthProperty());
    m_psmSegmentBad.setBackground(BG_PW_BAD);

    m_psmSegmentRatherbad = new HBox();
    m_psmSegmentRatherbad.setId("ratherbad");
    m_psmSegmentRatherbad.prefHeightProperty().bind(l_psmColorbar.heightProperty());
    m_psmSegmentRatherbad.prefWidthProperty().bind(l_psmColorbar.widthProperty());
    m_psmSegmentRatherbad.setBackground(BG_PW_RATHERBAD);

    m_psmSegmentGood = new HBox();
    m_psmSegmentGood.setId("good");
    m_psmSegmentGood.prefHeightProperty().bind(l_psmColorbar.heightProperty());
    m_psmSegmentGood.prefWidthProperty().bind(l_psmColorbar.widthProperty());
    m_psmSegmentGood.setBackground(BG_PW_GOOD);

    m_psmSegmentVerygood = new HBox();
    m_psmSegmentVerygood.setId("verygood");
    m_psmSegmentVerygood.prefHeightProperty().bind(l_psmColorbar.heightProperty());
    m_psmSegmentVerygood.prefWidthProperty().bind(l_psmColorbar.widthProperty());
    m_psmSegmentVerygood.setBackground(BG_PW_VERYGOOD);
    
    // The order here sets the left-to-right order that updateStrengthIndicators relies on when it
    // fills the first N segments for a score.
    l_psmColorbar.getChildren().setAll(m_psmSegmentVerybad, m_psmSegmentBad, m_psmSegmentRatherbad, 
        m_psmSegmentGood, m_psmSegmentVerygood);
    // END colorbar

    // BEGIN password class
    m_psmClass = new HBox();
    // The hand cursor signals the click handler that updateStrengthIndicators installs on this
    // row.
    m_psmClass.setCursor(Cursor.HAND);
    m_psmClass.setPrefHeight(10);
    m_psmClass.setAlignment(Pos.CENTER);
    m_psmClass.setSpacing(2);
    
    m_psmClassLabel = new Label();
    m_psmClassLabel.setId("strength-label");
    // One tooltip instance is shared by the label and the question glyph, so hovering either shows
    // the same text.
    Tooltip l_strengthTooltip = new Tooltip(m_resourceBundle.getString("strength.tooltip"));
    m_psmClassLabel.setTooltip(l_strengthTooltip);
    
    GlyphIcon l_questionGlyph = new GlyphIcon(FontAwesomeGlyphs.QUESTION_CIRCLE);
    l_questionGlyph.setTooltip(l_strengthTooltip);
    
    m_psmClass.getChildren().addAll(m_psmClassLabel, l_questionGlyph);
    // END password class

    l_psmContainer.getChildren().addAll(l_psmColorbar, m_psmClass);
    
    // The listener only fires on later changes, so the following call paints the initial score
    // once.
    registerChangeListener(control.strengthScoreProperty(), p -> handleControlPropertyChanged("STRENGTH")); //$NON-NLS-1$
    updateStrengthIndicators();
    
    getChildren().add(l_psmContainer);

    
    // to not show a remaining warning balloon any longer, if the user is starting to modify the password
    
    m_passwordChangeListener = (observable, oldValue, newValue) -> {
      if (m_balloon != null) {
        m_balloon.hide();
      }
    };
    
    // Wrapped weakly so the control's password property does not keep this skin reachable through
    // the listener.
    control.passwordProperty().addListener(new WeakChangeListener<>(m_passwordChangeListener));
    
  }

  protected void handleControlPropertyChanged(String p_propertyReference) {
    if ("STRENGTH".equals(p_propertyReference)) { //$NON-NLS-1$
      updateStrengthIndicators();
    }
  }

  private void updateStrengthIndicators() {
    PasswordStrengthMeter l_pwStrengthMeter = getSkinnable();
    
    // Everything is reset to the missing-input state first, so a drop in score leaves no stale
    // fill; e.g. going from VERYGOOD to BAD turns all five segments grey and then colors only the
    // first two.
    m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.missinginput"));
    
    m_psmSegmentVerybad.setBackground(BG_PW_MISSING);
    m_psmSegmentBad.setBackground(BG_PW_MISSING);
    m_psmSegmentRatherbad.setBackground(BG_PW_MISSING);
    m_psmSegmentGood.setBackground(BG_PW_MISSING);
    m_psmSegmentVerygood.setBackground(BG_PW_MISSING);
    
    // The score picks how many leading segments get that score's color: VERYBAD 1, BAD 2,
    // RATHERBAD 3, GOOD 4, VERYGOOD 5. Any other value, such as UNDEFINED, falls to default and
    // keeps the grey bar and missing-input label.
    switch (l_pwStrengthMeter.strengthScoreProperty().get()) {
      case VERYBAD:
        m_psmSegmentVerybad.setBackground(BG_PW_VERYBAD);
        m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.verybad"));
        break;

      case BAD:
        m_psmSegmentVerybad.setBackground(BG_PW_BAD);
        m_psmSegmentBad.setBackground(BG_PW_BAD);
        m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.bad"));
        break;

      case RATHERBAD:
        m_psmSegmentVerybad.setBackground(BG_PW_RATHERBAD);
        m_psmSegmentBad.setBackground(BG_PW_RATHERBAD);
        m_psmSegmentRatherbad.setBackground(BG_PW_RATHERBAD);
        m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.ratherbad"));
        break;

      case GOOD:
        m_psmSegmentVerybad.setBackground(BG_PW_GOOD);
        m_psmSegmentBad.setBackground(BG_PW_GOOD);
        m_psmSegmentRatherbad.setBackground(BG_PW_GOOD);
        m_psmSegmentGood.setBackground(BG_PW_GOOD);
        m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.good"));
        break;

      case VERYGOOD:
        m_psmSegmentVerybad.setBackground(BG_PW_VERYGOOD);
        m_psmSegmentBad.setBackground(BG_PW_VERYGOOD);
        m_psmSegmentRatherbad.setBackground(BG_PW_VERYGOOD);
        m_psmSegmentGood.setBackground(BG_PW_VERYGOOD);
        m_psmSegmentVerygood.setBackground(BG_PW_VERYGOOD);
        m_psmClassLabel.setText(m_resourceBundle.getString("strength.label.verygood"));
        break;
        
      default:
        break;
    }
    
    // the balloon shows a "not available" text unless a strength is known and there are suggestions or a warning
    
    Label l_helium = new Label();
    l_helium.setText(m_resourceBundle.getString("strength.feedback.notavailable"));

    // Feedback is only assembled for a known score. For UNDEFINED the balloon keeps the
    // not-available text even if suggestions or a warning are present.
    if (l_pwStrengthMeter.strengthScoreProperty().get() != PasswordStrengthScore.UNDEFINED) {
      StringBuilder l_sbHelium = new StringBuilder();
      
      // Suggestions are joined one per line; e.g. two suggestions "a" and "b" give "a\nb". After
      // the header this appends "a\nb\n\n", and the blank line separates them from a following
      // warning block.
      final String l_suggestions = l_pwStrengthMeter.strengthSuggestionsProperty().stream().map(Object::toString).collect(Collectors.joining("\n"));
      if (!l_suggestions.isEmpty()) {
        l_sbHelium.append(m_resourceBundle.getString("strength.feedback.suggestions")).append("\n");
        l_sbHelium.append(l_suggestions).append("\n\n");
      } 
      
      final String l_warning = l_pwStrengthMeter.strengthWarningProperty().get();
      if (!l_warning.isEmpty()) {
        l_sbHelium.append(m_resourceBundle.getString("strength.feedback.warning")).append("\n");
        l_sbHelium.append(l_warning).append("\n");
      } 
      
      // If both suggestions and warning are empty, nothing was appended and the not-available text
      // stays.
      if (!l_sbHelium.toString().isEmpty()) {
        l_helium.setText(l_sbHelium.toString());
      }      
    }
    
    final StackPane l_heliumContainer = new StackPane(l_helium);          
    // The handler is replaced on every update, and each one captures the container built in this
    // call, so a click always shows the feedback for the latest score.
    m_psmClass.setOnMouseClicked(event -> {
      Balloon.Builder l_balloonBuilder = Balloon.Builder.create(m_psmClassLabel, Type.INFORMATION, m_resourceBundle.getString("strength.feedback.label"), l_heliumContainer);
      l_balloonBuilder.balloonPosition(Balloon.BalloonPosition.CENTER);
      // The balloon disappears on its own after five seconds, unless a password change hides it
      // first.
      l_balloonBuilder.visbilityDuration(Duration.millis(5000));
      m_balloon = l_balloonBuilder.build();
      // The click can only happen on a displayed node, so the label already has a scene and window
      // to anchor the balloon to.
      m_balloon.show(m_psmClassLabel.getScene().getWindow());
    });
  }

}
