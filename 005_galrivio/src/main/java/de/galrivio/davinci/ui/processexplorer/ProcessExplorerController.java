package de.galrivio.davinci.ui.processexplorer;

import de.galrivio.davinci.com.tasklist.TaskInfo;
import de.galrivio.davinci.com.tasklist.TaskListAcceptor;

import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class ProcessExplorerController {

  private CheckBox enableSystemTasks;
  private Label lblCount;
  private TableView<TaskInfo> taskList;
  private TaskListAcceptor _acceptor = null;

  /**
   * C'tor
   * @param enable The CheckBox which indicates that system tasks should be displayed
   * @param count The Label which displays the number of tasks
   * @param taskListTable the TableView which displays the task list
   */
  public ProcessExplorerController(CheckBox enable, Label count,
      TableView<TaskInfo> taskListTable) {
    enableSystemTasks = enable;
    lblCount = count;
    taskList = taskListTable;
  }

  /**
   * Request the task list
   */
  public void requestTaskList() {
    // With no acceptor, the table and count stay unchanged.
    if (_acceptor != null)
      {
        // The checkbox is read only when a request is made. Toggling it shows nothing until the
        // next Request.
        ObservableList<TaskInfo> list = _acceptor.getTaskList(enableSystemTasks.isSelected());
        // The count is taken once per request and does not follow later changes to the list.
        lblCount.setText(new StringBuilder().append(list.size()).toString());
        taskList.setItems(list);
      }
    else
      System.err.println("missing TaskListAcceptor");
  }

  /**
   * Set the TaskListAcceptor
   * @param taskListAcceptor The TaskListAcceptor
   */
  public void setTaskListAcceptor(TaskListAcceptor taskListAcceptor) {
    _acceptor = taskListAcceptor;
  }

}
