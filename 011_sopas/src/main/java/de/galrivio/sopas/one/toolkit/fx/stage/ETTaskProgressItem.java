/*
 * List cell that shows a task's title, message, progress and a cancel button. The constructor
 * loads the FXML layout and a stylesheet named after the class, and bind() ties the controls to
 * the task's properties.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.CancelTaskListener;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskBase;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ETTaskProgressItem extends DynamicCell<TaskBase< ? >> {

  @FXML
  private Label message;
  @FXML
  private ProgressBar progress;
  @FXML
  private Button cancel;
  @FXML
  private Label taskTitle;

  public ETTaskProgressItem() {
    try {
      FXUtil.loadFXML(this, this);

      String l_cssFileName = getClass().getSimpleName() + ".css";
      String l_cssFile = getClass().getResource(l_cssFileName).toExternalForm();
      getStylesheets().addAll(l_cssFile);

      // Keeps the cell at its preferred height inside the list's VBox.
      VBox.setVgrow(this, Priority.NEVER);

      // setAll replaces the button's default style classes, so only the custom class styles it.
      cancel.getStyleClass().setAll("task-cancel-button");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void bind(TaskBase< ? > task) {
    if (task != null) {

      // The id is taken from the title once, so later title changes do not update it.
      setId(FXUtil.replaceSpecialCSSCharacters(task.getTitle()));
      taskTitle.textProperty().bind(task.titleProperty());
      message.textProperty().bind(task.messageProperty());
      progress.progressProperty().bind(task.progressProperty());

      cancel.pressedProperty().addListener(new CancelTaskListener(task));

      // Cancelability is read once at bind time, not followed afterwards.
      cancel.setDisable(!task.isCancelable());
    }
  }

}
