/*
 * Shows a WizardContent as a window-modal wizard dialog and connects the back, next, finish and
 * cancel buttons to it. The constructor loads the FXML layout and decorates the stage. It then
 * listens for page changes on the content and rebinds the title, the centre node and the button
 * states to the new page's properties. Each button handler sets m_direction before it calls into
 * the content, and the page and showing listeners pass that value on to activate and deactivate.
 * showModal blocks until the window is hidden and returns OK only after a successful finish,
 * otherwise CANCEL.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.fx.controls.glyphfont.IGlyph;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class Wizard extends Stage {

  /**
   * Direction of the navigation step that caused a page change, passed to a page's activate and
   * deactivate.
   */
  public static enum Direction {

    BACKWARD, FORWARD

  }

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Wizard.class);
  private static final IGlyph BACK_GLYPH = FontAwesomeGlyphs.CHEVRON_CIRCLE_LEFT;
  private static final IGlyph NEXT_GLYPH = FontAwesomeGlyphs.CHEVRON_CIRCLE_RIGHT;

  private final WizardContent m_content;

  /**
   * Result returned by showModal, reset to CANCEL before each show and set to OK only by a
   * successful finish.
   */
  private DialogOption m_option;
  /**
   * Set by every button handler before it calls into the content, so the listeners see the
   * direction of the current step.
   */
  private Direction m_direction;

  /**
   * Injected from the FXML layout and used by the constructor only after that layout has been
   * loaded.
   */
  @FXML
  protected Label titleLabel;
  @FXML
  protected BorderPane contentPane;
  @FXML
  protected Button backButton;
  @FXML
  protected Button nextButton;
  @FXML
  protected Button finishButton;
  @FXML
  protected Button cancelButton;

  /**
   * Fixed-size variant: the minimum size equals the given size and the window cannot be resized.
   */
  public Wizard(WizardContent content, Window owner, String title, double width, double height) {
    this(Objects.requireNonNull(content, "WizardContent is null!"), owner, title, width, height, width, height);

    setResizable(false);
  }

  public Wizard(WizardContent content, Window owner, String title, double width, double height,
                double minWidth, double minHeight) {

    // WINDOW_MODAL blocks input only to the owner window, and modality must be set before the
    // stage is first shown.
    initModality(Modality.WINDOW_MODAL);
    initOwner(owner);
    setTitle(title);

    setWidth(width);
    setHeight(height);
    setMinWidth(minWidth);
    setMinHeight(minHeight);

    try {
      // The owner's icons are reused for the decorated title bar only when the owner is a Stage,
      // otherwise null is passed.
      List<Image> l_favicons = owner instanceof Stage ? ((Stage)owner).getIcons() : null;
      FXMLLoader l_loader = FXUtil.loadFXML(Dialog.class.getResource("Wizard.fxml"), this);
      DialogDecorator.decorate(this, title, l_favicons, (Node) l_loader.getRoot());
    } catch (IOException ex) {
      // Rethrown unchecked so construction fails instead of leaving the @FXML button fields null.
      throw new RuntimeException("Failed to create wizard window", ex);
    }

    m_content = content;

    backButton.setGraphic(new GlyphIcon(BACK_GLYPH));
    nextButton.setGraphic(new GlyphIcon(NEXT_GLYPH));

    // Back stays disabled until a page is bound, and the page listener then replaces this value
    // with a binding.
    backButton.setDisable(true);
    // Finish is laid out only on the last page, and the default (Enter) role moves from next to
    // finish as lastPage becomes true.
    FXUtil.bindManagedAndVisible(m_content.lastPageProperty(), finishButton);
    nextButton.defaultButtonProperty().bind(m_content.lastPageProperty().not());
    finishButton.defaultButtonProperty().bind(m_content.lastPageProperty());

    // While the window is hidden no page has been activated, so the previous page is deactivated
    // only while showing.
    m_content.currentPageProperty().addListener(new ChangeListener<WizardPage>() {

      @Override
      public void changed(ObservableValue<? extends WizardPage> observable, WizardPage previousPage, WizardPage currentPage) {
        if (Wizard.this.isShowing()) {
          if (previousPage != null) {
            previousPage.deactivate(m_direction);
          }
        }

        if (currentPage != null) {
          contentPane.centerProperty().bind(currentPage.contentProperty());
          titleLabel.textProperty().bind(currentPage.titleProperty());

          // Back is disabled on the first page, or when the current page does not allow going
          // backwards.
          backButton.disableProperty()
                  .bind(m_content.firstPageProperty().or(currentPage.backwardsValidProperty().not()));

          // the arrow glyph is hidden only while a custom next text is shown
          nextButton.graphicProperty().bind(
                  Bindings.createObjectBinding(() -> {
                    return (!m_content.lastPageProperty().get() && currentPage.getNextButtonText() != null && !currentPage.getNextButtonText().isEmpty()) ? null : new GlyphIcon(NEXT_GLYPH);
                  }, currentPage.nextButtonTextProperty())
          );
          nextButton.textProperty().bind(
                  Bindings.createStringBinding(() -> {
                    return (!m_content.lastPageProperty().get()) ? currentPage.getNextButtonText() : null;
                  }, currentPage.nextButtonTextProperty())
          );
          nextButton.disableProperty().bind(
                  Bindings.createBooleanBinding(() -> {
                    // Next is enabled only when the page is valid and it is not the last page:
                    // valid=true and last=false enables it, while a valid last page leaves it
                    // disabled and finish takes over.
                    return (!currentPage.validProperty().not().getValue() && !m_content.lastPageProperty().getValue()) ? false : true;
                  }, currentPage.validProperty(), m_content.lastPageProperty())
          );
          // Finish depends only on validity, because its visibility is already tied to lastPage.
          finishButton.disableProperty().bind(currentPage.validProperty().not());

          // Before the window shows, the current page is activated by the showing listener
          // instead.
          if (Wizard.this.isShowing()) {
            currentPage.activate(m_direction);
          }
        } else {
          // With no current page every binding is released before the reset, because setting a
          // bound property throws.
          contentPane.centerProperty().unbind();
          contentPane.setCenter(null);

          titleLabel.textProperty().unbind();
          titleLabel.setText(null);

          backButton.disableProperty().unbind();
          backButton.setDisable(true);

          nextButton.disableProperty().unbind();
          nextButton.setDisable(true);
          nextButton.textProperty().unbind();
          nextButton.setText(null);
          nextButton.graphicProperty().unbind();
          nextButton.setGraphic(new GlyphIcon(NEXT_GLYPH));

          finishButton.disableProperty().unbind();
          finishButton.setDisable(true);
        }
      }
    });

    // When the window shows, the current page is activated before content.show. When it hides, the
    // page is deactivated before content.hide.
    showingProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        WizardPage l_page = m_content.currentPageProperty().get();
        if (newValue) {
          if (l_page != null) {
            l_page.activate(m_direction);
          }
          m_content.show();
        } else {
          if (l_page != null) {
            l_page.deactivate(m_direction);
          }
          m_content.hide();
        }
      }
    });
    this.showingProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {

    });

    // Runs after both listeners are registered, so a page set during init is bound at once but is
    // activated only when the window shows.
    m_content.init();
  }

  /**
   * Called by FXMLLoader after field injection, and sets the finish and cancel captions from the
   * resource bundle.
   */
  @FXML
  protected void initialize() {
    localize(finishButton, "finish.button");
    localize(cancelButton, "cancel.button");
  }

  /**
   * Looks up key plus ".text", e.g. "finish.button" reads "finish.button.text". A null control is
   * skipped.
   */
  private void localize(Labeled labeled, String key) {
    if (labeled != null) {
      labeled.setText(RES.getString(key + ".text"));
    }
  }

  /**
   * Resetting both fields lets a wizard be shown again starting FORWARD with a CANCEL result.
   * showAndWait blocks until the stage is hidden.
   */
  public DialogOption showModal() {
    m_direction = Direction.FORWARD;
    m_option = DialogOption.CANCEL;

    FXUtil.centerInOwner(this);

    this.showAndWait();

    return m_option;
  }

  @FXML
  protected void onBackAction(ActionEvent e) {
    m_direction = Direction.BACKWARD;
    m_content.back();
  }

  @FXML
  protected void onNextAction(ActionEvent e) {
    m_direction = Direction.FORWARD;
    m_content.next();
  }

  @FXML
  protected void onFinishAction(ActionEvent e) {
    doFinish();
  }

  /**
   * Closes only when content.finish returns true, otherwise the wizard stays open on the current
   * page. The OK result is stored before close so showModal returns it.
   */
  protected final void doFinish() {
    m_direction = Direction.FORWARD;
    if (m_content.finish()) {
      m_option = DialogOption.OK;
      close();
      finishedAndClosed();
    }
  }

  @FXML
  protected void onCancelAction(ActionEvent e) {
    // Leaves m_option at CANCEL, and BACKWARD is what the showing listener passes to the current
    // page's deactivate.
    m_direction = Direction.BACKWARD;
    close();
    cancelledAndClosed();
  }

  @Override
  public void close() {
    // Hiding fires the showing listener (deactivate, then hide) before the content is terminated.
    super.close();
    m_content.terminate();
  }

  protected WizardContent getContent() {
    return m_content;
  }

  /**
   * Hooks that do nothing by default and run after the window has closed.
   */
  protected void finishedAndClosed() { }

  protected void cancelledAndClosed() { }

}
