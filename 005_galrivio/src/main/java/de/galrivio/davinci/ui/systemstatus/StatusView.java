package de.galrivio.davinci.ui.systemstatus;

import de.galrivio.davinci.com.systemstatus.ISystemStatusAccessor;
import de.galrivio.davinci.com.systemstatus.StatusMessage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

/**
 * View class. This class is passive: an underlying data model is set via that {@link #setAccessor(ISystemStatusAccessor)} call.
 * The data model object does the updates itself.
 * 
 */
public class StatusView {

  private TableView<StatusMessage> _table;

  private ISystemStatusAccessor _systemStatusAccessor;

  private BooleanProperty messagesChanged = new SimpleBooleanProperty();

  private static final Map<Color, String> COLOR2ICONRES = new HashMap<>();

  static {
    COLOR2ICONRES.put(Color.RED, "IMG_LED_RED");
    COLOR2ICONRES.put(Color.GREEN, "IMG_LED_GREEN");
    COLOR2ICONRES.put(Color.YELLOW, "IMG_LED_YELLOW");
    COLOR2ICONRES.put(Color.BLUE, "IMG_LED_BLUE");
  }

  public StatusView(ISystemStatusAccessor systemStatusAccessor) {
    // create columns
    final TableColumn<StatusMessage, String> typeColumn = new TableColumn("Type");
    typeColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    typeColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getType()));

    final TableColumn<StatusMessage, String> firstColumn = new TableColumn("First Appearance");
    firstColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    firstColumn.setCellValueFactory(param -> new SimpleStringProperty( param.getValue().getFirstAppearance()));

    final TableColumn<StatusMessage, String> lastColumn = new TableColumn("Last Appearance");
    lastColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    lastColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getLastAppearance()));

    final TableColumn<StatusMessage, String> descColumn = new TableColumn("Description");
    descColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    descColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getDescription()));

    TableColumn<StatusMessage, String> infoColumn = new TableColumn("Info");
    infoColumn.setCellFactory(new Callback<TableColumn<StatusMessage, String>, TableCell<StatusMessage, String>>() {
      @Override
      public TableCell<StatusMessage, String> call(TableColumn<StatusMessage, String> param) {
        // A StatusMessage has the following format
        //
        // Type           : StatusMessageType SingleLifeSign: SLS_RsScanApp  (SLS)
        // Error state    : NO_ERROR (0), non-zero means a dvError
        // Info           : RS_SCAN_APP,200,1532608522  (e,g, <systemAate>,0)
        // Description    : Single LifeSignal for RS_ScanApp. Last LifeSign Check: 1532608830
        // Counter        : 1
        // First Apperance: 0
        // Last Apperance : 1532608521
        // First Number   : 3
        // Last Number    : 2
        //
        // Now we need for a correct Style sheet application a possibility of addressing
        // the TableCell pictorially. The built-in id property is for that the best.
        // The documentation of Node says this:
        //
        // An id that can be specified for find lookup. This id must be unique per scene.
        //
        // When we iterate over the filtered table (aka StatusView)
        // we set the id of particular cells to Info:<type>:x where x is the error state of the current row.
        // The non-zero case indicates an error situation
        TextFieldTableCell<StatusMessage, String> cell = new TextFieldTableCell<>();
        @SuppressWarnings("rawtypes")
        final ChangeListener cl = (obs, o, n) -> {
            // Cells are reused across rows, and an empty row reports index -1. So the row is
            // checked against the current items before its id is set.
            int index = cell.getTableRow().getIndex();
            if (index >= 0 && index < _table.getItems().size()) {
              cell.setId("Info:" + _table.getItems().get(index).getType() + ":" +
                         _table.getItems().get(index).getErrorState());
            }
          };
          // The id is refreshed only when the cell text changes, i.e. when the cell shows a new
          // value.
          cell.textProperty().addListener(cl);
        return cell;
      }
    });
    infoColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getInfo().toString()));

    final TableColumn<StatusMessage, ImageView> statusColumn = new TableColumn("State");
    // PropertyValueFactory finds the value by reflection from the name "Status". Renaming the
    // StatusMessage accessor breaks this column without a compile error.
    statusColumn.setCellValueFactory(new PropertyValueFactory<>("Status"));

    final TableColumn<StatusMessage, String> counterColumn = new TableColumn("Counter");
    counterColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    counterColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getCounter()));

    final TableColumn<StatusMessage, String> numberColumn = new TableColumn("Number");
    numberColumn.setCellFactory(TextFieldTableCell.forTableColumn());
    numberColumn.setCellValueFactory(
        param -> new SimpleStringProperty( param.getValue().getNumber()));

    //
    // setup table and columns
    //

    _table = new TableView<>();
    List<TableColumn<StatusMessage, ?>> columnList = new ArrayList<>();
    columnList.add(typeColumn);
    columnList.add(firstColumn);
    columnList.add(lastColumn);
    columnList.add(descColumn);
    columnList.add(infoColumn);
    columnList.add(statusColumn);

    columnList.add(counterColumn);
    columnList.add(numberColumn);

    // the two appearance columns get twice the width of the type column
    final double width = typeColumn.getWidth() * 2.0d;
    firstColumn.setPrefWidth(width);
    lastColumn.setPrefWidth(width);

    for (TableColumn<StatusMessage, ?> column : columnList) {
      // TextFieldTableCell can edit, so every column is locked to keep the view read-only.
      column.setEditable(false);
      _table.getColumns().add(column);
    }

    // connect own data model with external data model
    setAccessor(systemStatusAccessor);

    // A change listener on a boolean fires only when the value flips. The accessor must toggle its
    // flag on every change to get one update each.
    messagesChanged.addListener( (obs, oldVal, newVal) -> update());

    // layout info and description columns to fill remaining table width
    _table.widthProperty().addListener(n -> {
        // Description and Info share what the six other columns leave, minus a 5 px margin. A 1000
        // px table with 700 px of other columns gives (1000 - 700 - 5) / 2 = 147.5 each.
        final double prefWidth = (_table.getWidth() - typeColumn.getWidth()
                                  - firstColumn.getWidth() - lastColumn.getWidth() - statusColumn.getWidth()
                                  - counterColumn.getWidth() - numberColumn.getWidth() - 5.0) / 2.0;

        descColumn.setPrefWidth(prefWidth);
        infoColumn.setPrefWidth(prefWidth);

      });
  }

  public TableView<StatusMessage> getTable() {
    return _table;
  }

  private void update() {
    // This runs on the JavaFX thread, so the accessor may signal changes from any thread.
    Platform.runLater( () -> {
        // The selection is restored by index, so after new items arrive the same position is
        // selected, not the same message.
        int selected = _table.getSelectionModel().getSelectedIndex();
        Callback<TableView<StatusMessage>, Boolean> sorting
          = _table.getSortPolicy();
        _table.setItems(_systemStatusAccessor.getStatusMessages());
        _table.getSelectionModel().select(selected);

        _table.setSortPolicy(sorting);
        _table.sort();
      });
  }

  public void reset() {
    _systemStatusAccessor.deleteStatusMessages();
  }

  public void reload() {
    _systemStatusAccessor.reloadStatusMessages();
  }

  public void setAccessor(ISystemStatusAccessor accessor) {
    _systemStatusAccessor = accessor;

    // Unbinding first detaches the previous accessor, so only the new one drives updates. update()
    // then fills the table at once.
    messagesChanged.unbind();
    messagesChanged.bind(_systemStatusAccessor.getMessagesChangedProperty());

    update();
  }
}
