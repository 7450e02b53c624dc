/*
 * Shows the model's data records in a multi-select table and keeps the table, its context menu and
 * the ASCII/HEX toggle group in step with the model. The constructor builds the listeners and
 * loads the FXML, and initialize then wires the columns, cell factories, menu bindings and
 * listeners. The display representation moves through a local property that is bound both ways to
 * the model: picking a toggle sets it, and a change from the model selects the matching toggle.
 * Changes to representation, framing visibility or framing hide and re-show the data column so its
 * text is rebuilt, and Ctrl+C or the copy menu puts the selected records on the system clipboard.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

/**
 * View is responsible to show the data records from the model in a table.
 * It provides interactions for the user like selection (single, multiple with
 * keeping pressed CTRL or SHIFT) and clipboard interaction like copy to
 * clip board.
 * 
 */
public class DataTableView extends AnchorPane implements Initializable
{
  private static final Logger             LOG                    = Logger.getLogger(DataTableView.class.getName());

  private static final int                MAX_DATA_LENGTH        = 250;
  private static final String             DATA_ELLIPSIS          = "...";
  /**
   * Indexed by the com type byte of a record, in the order the static block loads them: 0
   * received, 1 send, 2 error, 3 online, 4 offline.
   */
  private static final Image[]            COMTYPE_IMAGES         = new Image[5];

  static {
    COMTYPE_IMAGES[0] = new Image(DataTableView.class.getResourceAsStream("received.png"));
    COMTYPE_IMAGES[1] = new Image(DataTableView.class.getResourceAsStream("send.png"));
    COMTYPE_IMAGES[2] = new Image(DataTableView.class.getResourceAsStream("error.png"));
    COMTYPE_IMAGES[3] = new Image(DataTableView.class.getResourceAsStream("online.png"));
    COMTYPE_IMAGES[4] = new Image(DataTableView.class.getResourceAsStream("offline.png"));
  }

  /**
   * Upper bound on lines put on the clipboard in one copy; a larger selection is cut to its first
   * 5000 entries.
   */
  private static final int                MAX_SUPPORTED_RECORDS_FOR_COPY = 5000;

  @FXML
  private TableView<DataRecord>           dataTable;

  @FXML
  private TableColumn<DataRecord, Integer> numberColumn;

  @FXML
  private TableColumn<DataRecord, Byte>    comColumn;

  @FXML
  private TableColumn<DataRecord, Integer> lengthColumn;

  @FXML
  private TableColumn<DataRecord, String> dataColumn;

  @FXML
  private MenuItem                        copy;

  @FXML
  private MenuItem                        export;

  @FXML
  private MenuItem                        selectAll;

  @FXML
  private MenuItem                        clear;

  @FXML
  private ToggleGroup                     dataRepresentationToggleGroup;

  @FXML
  private RadioMenuItem                   asciiDataRepresentation;

  @FXML
  private RadioMenuItem                   hexDataRepresentation;

  private final IDataModel                m_model;

  /**
   * The listeners are kept in final fields because they are only registered through weak wrappers,
   * so the fields keep them reachable for as long as this view lives.
   */
  private final ListChangeListener<DataRecord> m_dataChangedListener;

  private final ChangeListener<Boolean>   m_scrollbarVisibilityChangedListener;

  private final ChangeListener<DataRepresentation> m_dataRepresentationListener;

  private final ChangeListener<Boolean>   m_showFramingChangedListener;

  private final ChangeListener<Framing>   m_framingChangedListener;

  /**
   * Local mirror of the model's representation, bound to it both ways in initialize, so the toggle
   * group and the model each see the other's changes.
   */
  private final ObjectProperty<DataRepresentation> m_dataRepresentationProperty = new SimpleObjectProperty<>();

  /**
   * Cached on the first change of the item list, so the lookup and bindings run only once.
   */
  private ScrollBar                       m_verticalScrollBar            = null;

  public DataTableView(IDataModel model)
  {
    m_model = model;

    // Once the content grows enough to show the vertical scroll bar, the table is scrolled towards
    // the end of the item list.
    m_scrollbarVisibilityChangedListener = (observable, oldValue, newValue) -> {
      if (newValue)
      {
        dataTable.scrollTo(dataTable.getItems().size());
      }
    };

    m_dataRepresentationListener = (observable, oldRepresentation, newRepresentation) -> {
      updateDataColumn();
    };

    m_showFramingChangedListener = (observable, oldValue, newValue) -> {
      updateDataColumn();
    };

    m_framingChangedListener = (observable, oldValue, newValue) -> {
      updateDataColumn();
    };

    m_dataChangedListener = new ListChangeListener<DataRecord>() {

      @Override
      public void onChanged(ListChangeListener.Change<? extends DataRecord> c)
      {
        // The scroll bar is looked up only when the items first change; the null check makes every
        // later change a no-op.
        if (m_verticalScrollBar == null)
        {
          m_verticalScrollBar = (ScrollBar) dataTable.lookup(".scroll-bar:vertical");
          // Set listener for visibility of the scroll-bar for tracking the position for the logic
          m_verticalScrollBar.visibleProperty().addListener(
              (ChangeListener<Boolean>) new WeakChangeListener<>(m_scrollbarVisibilityChangedListener));
          // Get the value of the position of the scroll-bar
          m_model.scrollBarPositionProperty().bind(m_verticalScrollBar.valueProperty());
        }
      }

    };

    try
    {
      // A load failure is logged and rethrown unchecked, so no half-built view is returned.
      FXUtil.loadFXML(this, this);
    }
    catch (IOException e)
    {
      LOG.log(Level.SEVERE, "Unable to create DataTableView: " + e);
      throw new RuntimeException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(URL location, ResourceBundle resources)
  {
    // Setup data table
    numberColumn.setCellValueFactory(new PropertyValueFactory<>("sequenceNumber"));
    comColumn.setCellValueFactory(new PropertyValueFactory<>("comType"));
    lengthColumn.setCellValueFactory(new PropertyValueFactory<>("length"));
    // The data text is not read from a record property but built by the model, with a limit of
    // MAX_DATA_LENGTH (250) and the "..." ellipsis passed in.
    dataColumn.setCellValueFactory(cellData -> {
      SimpleStringProperty data = new SimpleStringProperty(m_model.createDisplayableString(cellData.getValue(),
          MAX_DATA_LENGTH, DATA_ELLIPSIS));
      return data;
    });
    // Setup table cell factories
    numberColumn.setCellFactory(column -> createNumberTableCell(column));
    comColumn.setCellFactory(column -> createComTableCell(column));
    lengthColumn.setCellFactory(column -> createLengthTableCell(column));
    dataColumn.setCellFactory(column -> createDataTableCell(column));
    // Setup selection mode
    dataTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // Bind the data for the table
    dataTable.setItems(m_model.dataProperty());
    // Set listener for the logical call
    dataTable.getItems().addListener(
        (ListChangeListener<? super DataRecord>) new WeakListChangeListener<>(m_dataChangedListener));
    // Manifest the selected data record to the corresponding property
    m_model.selectedDataRecordProperty().bind(dataTable.getSelectionModel().selectedItemProperty());

    // set listener for key pressed events with at the moment only supported CTRL key
    dataTable.addEventHandler(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
      handleKeyPressed(event);
    });

    // Copy and export are enabled only while at least one row is selected, and select all only
    // while the table has rows.
    copy.disableProperty().bind(Bindings.isEmpty(dataTable.getSelectionModel().getSelectedItems()));
    export.disableProperty().bind(Bindings.isEmpty(dataTable.getSelectionModel().getSelectedItems()));
    selectAll.disableProperty().bind(Bindings.isEmpty(dataTable.getItems()));

    // Clear is enabled only while the model reports its data as clearable.
    clear.disableProperty().bind(m_model.clearableProperty().not());
    clear.setOnAction((ActionEvent e) -> m_model.clearData());

    // The user data on each radio item is what the toggle listener below and
    // handleDataRepresentationChanged compare against.
    asciiDataRepresentation.setUserData(DataRepresentation.ASCII);
    hexDataRepresentation.setUserData(DataRepresentation.HEX);

    // Registered before the bidirectional binding, so when binding copies the model's current
    // value into the property, the matching toggle is already selected through this listener.
    m_dataRepresentationProperty.addListener((observable, oldValue, newValue) -> {
      handleDataRepresentationChanged(observable, oldValue, newValue);
    });
    m_dataRepresentationProperty.bindBidirectional(m_model.dataRepresentationProperty());

    dataRepresentationToggleGroup.selectedToggleProperty().addListener(
        (ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) -> {
          // A null new toggle, for example while the selection is cleared, is ignored so the
          // property keeps its last value.
          if (newToggle != null)
          {
            m_dataRepresentationProperty.set((DataRepresentation) newToggle.getUserData());
          }
        });

    // The model's representation, framing visibility and framing all trigger the same column
    // refresh; each uses a weak wrapper around a field-held listener.
    m_model.dataRepresentationProperty().addListener(
        (ChangeListener<? super DataRepresentation>) new WeakChangeListener<>(m_dataRepresentationListener));
    m_model.showFramingProperty().addListener(
        (ChangeListener<? super Boolean>) new WeakChangeListener<>(m_showFramingChangedListener));
    m_model.framingProperty().addListener(
        (ChangeListener<? super Framing>) new WeakChangeListener<>(m_framingChangedListener));
  }

  /**
   * Hiding the data column and showing it again so that the data
   * column will be updated.
   */
  private void updateDataColumn()
  {
    // Two separate runLater calls run in order on the FX thread, so the column is hidden and then
    // shown, which makes its cells ask for their values again with the new settings.
    Platform.runLater(() -> dataColumn.setVisible(false));
    Platform.runLater(() -> dataColumn.setVisible(true));
  }

  @FXML
  public void onSelectAllAction(ActionEvent event)
  {
    dataTable.getSelectionModel().selectAll();
  }

  @FXML
  public void onCopyAction(ActionEvent event)
  {
    handleCopySelectedItemsToClipBoard();
  }

  @FXML
  public void onExportAction(ActionEvent event)
  {
    // Needs the view to be in a scene with a window, because both handlers are created for that
    // window; only the selected records are passed on.
    m_model.exportDataRecords(//
        new FXFileSelectionHandler(getScene().getWindow()), //
        new FXMessageBoxHandler(getScene().getWindow()), //
        dataTable.getSelectionModel().getSelectedItems());
  }

  private void handleKeyPressed(KeyEvent event)
  {
    // Only Ctrl+C is handled; every other key, with or without Ctrl, passes through unchanged.
    if (event.isControlDown())
    {
      switch (event.getCode())
      {
      case C:
        handleCopySelectedItemsToClipBoard();
        break;
      default:
      }
    }
  }

  private TableCell<DataRecord, Integer> createNumberTableCell(TableColumn<DataRecord, Integer> column)
  {
    return new TableCell<DataRecord, Integer>() {
      @Override
      protected void updateItem(Integer item, boolean empty)
      {
        super.updateItem(item, empty);

        // Cells are reused, so empty rows must clear both text and graphic or they would keep a
        // previous row's content.
        if (empty || item == null)
        {
          setText(null);
          setGraphic(null);
        }
        else
        {
          setText(item.toString());
        }
      }
    };
  }

  private TableCell<DataRecord, Byte> createComTableCell(TableColumn<DataRecord, Byte> column)
  {
    return new TableCell<DataRecord, Byte>() {
      @Override
      protected void updateItem(Byte item, boolean empty)
      {
        super.updateItem(item, empty);

        if (empty || item == null)
        {
          setText(null);
          setGraphic(null);
        }
        else
        {
          // A cell whose type equals DataRecord.ComType.UNDEFINED gets no image; any other byte
          // picks the image at that index, for example 2 shows the error image.
          if (item.compareTo(DataRecord.ComType.UNDEFINED) != 0)
          {
            setGraphic(new ImageView(COMTYPE_IMAGES[item]));
          }
        }
      }
    };
  }

  private TableCell<DataRecord, Integer> createLengthTableCell(TableColumn<DataRecord, Integer> column)
  {
    return new TableCell<DataRecord, Integer>() {
      @Override
      protected void updateItem(Integer item, boolean empty)
      {
        super.updateItem(item, empty);

        if (empty || item == null)
        {
          setText(null);
          setGraphic(null);
        }
        else
        {
          // A negative length is shown as an empty cell, for example -1 gives "", while 0 still
          // shows "0".
          setText(item < 0 ? "" : item.toString());
        }
      }
    };
  }

  private TableCell<DataRecord, String> createDataTableCell(TableColumn<DataRecord, String> column)
  {
    return new TableCell<DataRecord, String>() {
      @Override
      protected void updateItem(String item, boolean empty)
      {
        super.updateItem(item, empty);

        if (empty || item == null)
        {
          setText(null);
          setGraphic(null);
        }
        else
        {
          setText(item);
        }
      }
    };
  }

  private void handleCopySelectedItemsToClipBoard()
  {
    // With nothing selected the clipboard is left untouched.
    if (!dataTable.getSelectionModel().isEmpty())
    {
      StringBuilder l_sBuilder = new StringBuilder();
      // The loop stops at the selection size or at MAX_SUPPORTED_RECORDS_FOR_COPY, whichever comes
      // first: 3 selected rows give 3 lines, and 6000 give the first 5000 in selection order.
      for (int recordIndex = 0; recordIndex < dataTable.getSelectionModel().getSelectedItems().size()
          && recordIndex < MAX_SUPPORTED_RECORDS_FOR_COPY; recordIndex++)
      {
        DataRecord l_dataRecord = dataTable.getSelectionModel().getSelectedItems().get(recordIndex);

        // Each line uses the record's log output without timestamp, in the representation
        // currently shown, and ends with a newline, including the last one.
        final String l_logOutputString = l_dataRecord.getLogOutputString(TimestampSetting.NONE,
            m_dataRepresentationProperty.get());
        l_sBuilder.append(new String(l_logOutputString.getBytes(), Charset.forName("UTF-8"))).append("\n");
      }

      // save as clip board content
      final ClipboardContent l_clipboardContent = new ClipboardContent();
      l_clipboardContent.putString(l_sBuilder.toString());
      // The system clipboard content is replaced as a whole with this plain string.
      Clipboard.getSystemClipboard().setContent(l_clipboardContent);
    }
  }

  private void handleDataRepresentationChanged(ObservableValue<? extends DataRepresentation> observable,
      DataRepresentation oldValue, DataRepresentation newValue)
  {
    // Selects every toggle whose user data equals the new representation; in a toggle group that
    // leaves exactly that item checked, and a value that no toggle matches changes nothing.
    dataRepresentationToggleGroup.getToggles().filtered(toggle -> ((DataRepresentation) toggle.getUserData())
        .equals(newValue)).forEach(toggle -> toggle.setSelected(true));
  }

}
