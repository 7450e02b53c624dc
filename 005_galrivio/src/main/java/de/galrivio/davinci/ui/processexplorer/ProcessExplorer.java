/*
 * Builds a JavaFX panel with a Request button, a system-task checkbox, a task-count row and an
 * eight-column table of TaskInfo rows. The constructor lays out the widgets, then hands the
 * checkbox, count label and table to a ProcessExplorerController, which fills them in. Pressing
 * Request forwards to the controller. setTaskListAcceptor must be called first; otherwise the
 * controller only prints an error and the table stays as it was.
 */
package de.galrivio.davinci.ui.processexplorer;

import de.galrivio.davinci.com.tasklist.TaskInfo;
import de.galrivio.davinci.com.tasklist.TaskListAcceptor;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ProcessExplorer extends BorderPane {

  private Button btnRequestTaskList = new Button("Request");
  private CheckBox enableSystemTasks = new CheckBox("System Tasks");
  private Label lblNumber = new Label("Number of tasks: ");
  private Label lblCount = new Label("0");
  private TableView<TaskInfo> taskList = new TableView<TaskInfo>();
  private TableColumn<TaskInfo, String> colName = new TableColumn<>("Name");
  private TableColumn<TaskInfo, Boolean> colDevice = new TableColumn<>("Device");
  private TableColumn<TaskInfo, Long> colId = new TableColumn<>("Id");
  private TableColumn<TaskInfo, Long> colPrio = new TableColumn<>("Prio");
  private TableColumn<TaskInfo, Long> colStack = new TableColumn<>("Stack");
  private TableColumn<TaskInfo, Long> colStackMaxUsage = new TableColumn<>("StackMaxUsage");
  private TableColumn<TaskInfo, Long> colMsgPool = new TableColumn<>("MsgPool");
  private TableColumn<TaskInfo, Double> colCPU = new TableColumn<>("CPU");

  /**
   * The corresponding controller
   */
  private ProcessExplorerController _itsController;

  /**
   * C'tor
   */
  public ProcessExplorer() {
    setCenter(initialize());
    // The controller gets the same widget instances that the layout shows, so its updates to the
    // count and the rows appear directly in this panel.
    _itsController = new ProcessExplorerController(enableSystemTasks, lblCount, taskList);
  }

  /**
   * Set the TaskListAcceptor
   * @param taskListAcceptor The TaskListAcceptor
   */
  public void setTaskListAcceptor(TaskListAcceptor taskListAcceptor) {
    _itsController.setTaskListAcceptor(taskListAcceptor);
  }

  /**
   * Wires the button, binds each column to a TaskInfo property, sets column widths and stacks
   * everything vertically with 5-pixel padding and spacing.
   */
  private Node initialize() {
    Insets inset = new Insets(5.0, 5.0, 5.0, 5.0);

    btnRequestTaskList.setOnAction(e -> requestTaskList(e));
    btnRequestTaskList.setMnemonicParsing(false);
    btnRequestTaskList.setOpaqueInsets(inset);

    enableSystemTasks.setMnemonicParsing(false);

    HBox labels = new HBox(lblNumber, lblCount);
    // The count row keeps its preferred height, so resizing the panel never stretches it.
    VBox.setVgrow(labels, Priority.NEVER);

    // define cell value factories for TableView
    colName.setCellValueFactory(item -> item.getValue().NameProperty());
    colDevice.setCellValueFactory(item -> item.getValue().DeviceProperty());
    // asObject turns the numeric property into an object property, which the column's Long type
    // requires; the other numeric columns do the same.
    colId.setCellValueFactory(item -> item.getValue().IdProperty().asObject());
    colPrio.setCellValueFactory(item -> item.getValue().PrioProperty().asObject());
    colStack.setCellValueFactory(item -> item.getValue().StackProperty().asObject());
    colStackMaxUsage.setCellValueFactory(
        item -> item.getValue().StackMaxUsageProperty().asObject());
    colMsgPool.setCellValueFactory(item -> item.getValue().MsgPoolProperty().asObject());
    colCPU.setCellValueFactory(item -> item.getValue().CPUProperty().asObject());

    colName.setPrefWidth(120.0d);
    colDevice.setPrefWidth(60.0d);
    colId.setPrefWidth(60.0d);
    colPrio.setPrefWidth(60.0d);
    colStack.setPrefWidth(60.0d);
    colStackMaxUsage.setPrefWidth(100.0d);
    colMsgPool.setPrefWidth(60.0);
    colCPU.setPrefWidth(60.0);

    // The array order sets the left-to-right column order shown in the table.
    taskList.getColumns().addAll(new TableColumn[] { colName, colDevice, colId, colPrio, colStack,
        colStackMaxUsage, colMsgPool, colCPU });

    // Gives the table all extra vertical space in the VBox.
    VBox.setVgrow(taskList, Priority.ALWAYS);

    VBox content = new VBox(btnRequestTaskList, enableSystemTasks, labels, taskList);
    content.setOpaqueInsets(inset);
    content.setPadding(inset);
    content.setSpacing(5.0d);

    return content;
  }

  /**
   * The event itself is not used; each press asks the controller for a fresh list.
   */
  private void requestTaskList(ActionEvent event) {
    _itsController.requestTaskList();
  }
}
