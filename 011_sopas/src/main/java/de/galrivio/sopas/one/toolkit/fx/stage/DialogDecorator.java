package de.galrivio.sopas.one.toolkit.fx.stage;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Decorator for dialogues in contrast to the {@link FrameDecorator} the content
 * is bound only once and no menu and status bar are put into the frame.
 */
public class DialogDecorator extends StageDecorator {

  private final Node m_content;

  private DialogDecorator(Stage stage, String title, List<Image> favicons, Node content) {
    super(stage, title, favicons, DialogDecorator.class.getResource("DialogDecorator.fxml"));
    m_content = content;
  }

  /**
   * Only the content is placed. Unlike the frame decorators, there is no header, menu or status
   * bar.
   */
  @Override
  public void initialize() {
    getContentPane().setCenter(m_content);
  }

  @Override
  protected void focusMenu() {
    // no Menu here!
  }

  /**
   * The constructor is private, so this factory is the only way to get an instance, and it always
   * decorates before returning.
   */
  public static DialogDecorator decorate(Stage stage, String title, List<Image> favicons, Node content) {
    DialogDecorator l_decorator = new DialogDecorator(stage, title, favicons, content);
    l_decorator.decorate();
    return l_decorator;
  }
}
