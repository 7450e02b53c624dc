/*
 * Turns mouse, drag, scroll and modifier-key input on a plate grid view into plate selection,
 * plate placement and zoom. A primary press stores the pointer position and sets the state. A
 * press on empty space arms SELECT, and the following mouse drag draws a rubber band. A press on a
 * plate arms MOVE, and the plate then travels through drag-and-drop: drag-detected saves each
 * selected plate's translation, drag-over shifts plates by the offset from the press point and, in
 * RASTER mode, picks target cells, and drag-exited either commits or restores the positions. Ctrl
 * and shift come only from the scene filters installed by initKeyboardFilter.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.etlogic.project.IConnectionKeyListener;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.view.plate.PlateViewSettings;
import de.galrivio.sopas.etlogic.view.plate.PlateViewStrategy;
import de.galrivio.sopas.one.fx.controls.balloon.Balloon;
import de.galrivio.sopas.one.fx.controls.common.Type;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;

public class PlateViewController implements IPlateView, IDeviceDragConsumer, IConnectionKeyListener {
  /**
   * SELECT is set when a press hits no plate, so the following drag builds a rubber-band
   * selection. MOVE is set when a press hits a plate, and the plate is then moved by the
   * drag-and-drop handlers.
   */
  private enum State {
    SELECT, MOVE
  }

  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PlateViewController.class);
  private final Project m_project;
  private final ProjectObserver m_projectObserver;
  /**
   * Set only by the scene key filters from initKeyboardFilter or by setCtrlPressed. Until
   * initKeyboardFilter is called, every click acts as an unmodified click.
   */
  private boolean m_ctrlPressed = false;
  private boolean m_shiftPressed = false;
  private boolean m_leftMousePressed = false;
  private boolean m_rightMousePressed = false;
  /**
   * View coordinates of the last primary press. Drag-over offsets and the rubber band's anchor
   * corner are both measured from this point.
   */
  private double m_mousePressedX;
  private double m_mousePressedY;
  private final PlateView m_view;
  private final PlateViewModel m_model;
  private final PlateSelectionModel m_selectionModel;
  private final EnumProperty<PlateViewStrategy> m_strategy;
  public final static double PLATE_WIDTH = 210;
  public final static double PLATE_HEIGHT = 230;
  private final PlateViewSettings m_settings;
  /**
   * Plate that deferred focus requests target. A shift-click in RASTER mode uses the focused plate
   * as its range anchor.
   */
  private BasePlate m_lastFocussed = null;
  private final BooleanProperty m_zoomIndicatorVisibleProperty;
  /**
   * True while a hide task is scheduled on m_zoomTimer. A cancelled java.util.Timer cannot
   * schedule again, so each cancel is paired with a new timer.
   */
  private boolean m_zoomTimerRunning = false;
  private java.util.Timer m_zoomTimer;
  private Label m_zoomLevelLabel;
  private Button m_zoomResetButton;

  /**
   * Runs the base drag-exit handling and then finishes a plate move: it commits the new positions
   * if the group may move and restores them otherwise.
   */
  private class PlateViewDragExitedHandler extends DragExitedHandler {
    public PlateViewDragExitedHandler(IDeviceDragConsumer dragConsumer) {
      super(dragConsumer);
    }

    @Override
    public void handle(DragEvent event) {
      super.handle(event);
      handleOnDragExited(event);
    }

    private void handleOnDragExited(final DragEvent event) {
      // File drags carry no plate move, so they leave plate positions untouched.
      if (!event.getDragboard().hasContent(DataFormat.FILES)) {
        m_projectObserver.m_x = 0;
        m_projectObserver.m_y = 0;

        // In RASTER mode, missing, shared or occupied target cells send every selected plate back
        // to its drag-start translation.
        if (!isGroupMoveable()) {
          resetPlatePositions();
          return;
        }

        moveSelection();
      }
    }

  }

  /**
   * Moves the selected plates with the pointer during a plate drag and, in RASTER mode, marks the
   * cells they would snap to.
   */
  private class PlateViewDragOverHandler extends PlateDragOverHandler {
    public PlateViewDragOverHandler(IDeviceDragConsumer dragConsumer) {
      super(dragConsumer);
    }

    @Override
    public void handle(DragEvent event) {
      super.handle(event);
      handlePlateViewDrag(event);
    }

    private void handlePlateViewDrag(final DragEvent event) {
      if (event.getDragboard().hasContent(ETDeviceDataFormat.PLATE_UUID)) {
        // Clears every target chosen on the previous drag-over event, so cells the group has left
        // stop showing as drop targets.
        for (BasePlate l_plate : m_model.m_plates) {
          if (l_plate.targetCellProperty().get() != null) {
            l_plate.targetCellProperty().get().dropTargetProperty().set(false);
            l_plate.targetCellProperty().set(null);
          }
        }
        BoundingBox l_selectionBounds = getSelectionBounds();
        // The same offset is added to each plate's drag-start translation, so the group keeps its
        // layout. For a press at (100,50) and a pointer at (130,40), the offset is (30,-10), and a
        // plate that started at (210,0) moves to (240,-10).
        double l_deltaX = event.getX() - m_mousePressedX;
        double l_deltaY = event.getY() - m_mousePressedY;
        for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
          if (m_strategy.get() == PlateViewStrategy.RASTER) {
            // The plate's own cell is freed while it is dragged, so isGroupMoveable can accept it
            // as a target, including a drop back onto the same cell.
            l_plate.currentCellProperty().get().freeProperty().set(true);
            selectTargetCell(l_plate);
          }
          event.acceptTransferModes(TransferMode.MOVE);
          double l_xNew = l_plate.getDragStartTranslateX() + l_deltaX;
          double l_yNew = l_plate.getDragStartTranslateY() + l_deltaY;

          l_plate.translateXProperty().set(l_xNew);
          l_plate.translateYProperty().set(l_yNew);

          FXUtil.ensureVisibleInScrollPane(l_plate);

        }
        // This runs as a second pass after all plates have moved, so each drop-target flag
        // reflects the group's final positions for this event.
        for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
          if (l_plate.targetCellProperty().get() != null) {

            l_plate.targetCellProperty().get().dropTargetProperty().set(true);
            l_plate.currentCellProperty().get().freeProperty().set(true);
          }
        }
      }

    }
  }

  private State m_state = State.MOVE;

  /**
   * The model's plate list is replaced before PlateSelectionModel is built on it, so the
   * controller, the model and the selection model share one list. The strategy is set to RASTER
   * before the bidirectional binding, and bindBidirectional copies the argument's value into the
   * settings property, so the settings start with RASTER and with the view's row and column
   * counts.
   */
  public PlateViewController(Project project, ProjectViewSettings projectViewSettings, PlateView view, PlateViewModel model) {
    m_model = model;
    m_model.m_plates = FXCollections.observableArrayList();

    m_view = view;
    m_project = project;
    m_project.addConnectionKeyChangedListener(this);
    m_projectObserver = new ProjectObserver(m_model, m_view, this);
    m_project.getDevices().addListener(m_projectObserver);
    m_selectionModel = new PlateSelectionModel(m_model.m_plates);

    m_settings = new PlateViewSettings();
    projectViewSettings.setPlateViewSettings(m_settings);

    m_strategy = FXUtil.createEnumProperty(PlateViewStrategy.class);
    m_strategy.set(PlateViewStrategy.RASTER);
    m_settings.strategyProperty().bindBidirectional(m_strategy);
    m_settings.rowCountProperty().bindBidirectional((Property) m_view.m_rowCountProperty);
    m_settings.columnCountProperty().bindBidirectional((Property) m_view.m_columnCountProperty);
    initListeners();

    // The rubber band stays disabled until a drag in SELECT state enables it.
    m_view.getRubber().disable();

    m_zoomIndicatorVisibleProperty = new SimpleBooleanProperty(false);
  }

  /**
   * Clears m_lastFocussed once no plate in the model has its id anymore, so deferred focus
   * requests do not target a plate that has left the model. The ids come from addPlate.
   */
  public void update() {

    boolean l_found = false;
    for (BasePlate l_plate : m_model.m_plates) {
      if (m_lastFocussed != null && m_lastFocussed.getId().equals(l_plate.getId())) {
        l_found = true;
        break;
      }
    }

    if (!l_found) {
      m_lastFocussed = null;
    }

  }

  /**
   * Builds the zoom label and reset button inside a balloon below the anchor, shown while
   * zoomIndicatorVisibleProperty is true. This must run before any ctrl-scroll, because
   * handleOnScroll writes m_zoomLevelLabel and schedules on m_zoomTimer, both of which are created
   * here.
   */
  public void initZoomIndicator(Node anchor) {
    m_zoomLevelLabel = new Label();
    m_zoomLevelLabel.getStyleClass().add("zoom-indicator-label");
    m_zoomResetButton = new Button(RES.getString("zoomindicator.reset"));
    m_zoomResetButton.getStyleClass().add("zoom-indicator-button");
    m_zoomResetButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent e) {
        // Reset hides the indicator, restores 100% zoom and cancels any pending auto-hide. The
        // cancelled timer is replaced so that a later scroll can schedule on it.
        m_zoomIndicatorVisibleProperty.set(false);
        m_view.setZoomFactor(1d);
        if (m_zoomTimerRunning) {
          m_zoomTimer.cancel();
          m_zoomTimer = new java.util.Timer(true);
          m_zoomTimerRunning = false;
        }
      }
    });
    m_zoomIndicatorVisibleProperty.set(false);
    m_zoomTimer = new java.util.Timer(true);
    Stage bean = AppContext.getBean("PrimaryStage", Stage.class);
    VBox l_box = new VBox();
    l_box.setAlignment(Pos.CENTER);
    l_box.getStyleClass().add("zoom-indicator");
    l_box.getChildren().add(m_zoomLevelLabel);
    l_box.getChildren().add(m_zoomResetButton);
    Balloon.Builder
        .create(anchor, Type.NO_IMAGE, "", l_box)
        .activationProperty(zoomIndicatorVisibleProperty())
        .balloonPosition(Balloon.BalloonPosition.CENTER)
        .belowControl()
        .build();
  }



  /**
   * Called once from the constructor. It routes the view's input events and strategy changes to
   * the handler methods below.
   */
  private void initListeners() {
    m_view.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        handleMousePressed(event);
      }
    });

    m_view.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        handleMouseReleased(event);
      }
    });

    m_view.setOnMouseDragged(new EventHandler<MouseEvent>() {
      @Override
      public void handle(final MouseEvent event) {
        handleOnMouseDragged(event);
      }
    });
    m_view.setOnDragOver(new PlateViewDragOverHandler(this));
    m_view.setOnDragDetected(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        handleOnDragDetected(event);
      }
    });
    // Drops go to PlateDragDroppedHandler. Positions are committed or restored in the drag-exited
    // handler.
    m_view.setOnDragDropped(new PlateDragDroppedHandler(m_view));
    m_view.setOnDragExited(new PlateViewDragExitedHandler(this));

    m_view.setOnMouseMoved(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent arg0) {
        // A move with the left button up means no drag is in progress, so the pseudo plate is
        // hidden.
        if (!m_leftMousePressed) {
          m_view.getPseudoPlate().disable();
        }
      }
    });

    m_strategy.addListener(new ChangeListener<PlateViewStrategy>() {
      @Override
      public void changed(ObservableValue<? extends PlateViewStrategy> arg0, PlateViewStrategy oldStrategy, PlateViewStrategy newStrategy) {
        handleStrategyChanged(newStrategy);
      }
    });

  }

  /**
   * Scroll events are taken from the parent panel, so zooming works anywhere in that panel rather
   * than only over the plate grid.
   */
  public void initScrollListener(Panel parent) {
    parent.setOnScroll(new EventHandler<ScrollEvent>() {
      @Override
      public void handle(ScrollEvent event) {
        handleOnScroll(event);
      }
    });
  }



  /**
   * Saves each selected plate's translation at drag start. Drag-over adds offsets to these values,
   * and a rejected drop restores them.
   */
  protected void handleOnDragDetected(MouseEvent event) {
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      l_plate.setDragStartTranslateX(l_plate.getTranslateX());
      l_plate.setDragStartTranslateY(l_plate.getTranslateY());
    }
  }

  /**
   * Compares the file's extension case-insensitively. For example, type "XML" with file
   * "plate.xml" gives true, and a null type or file gives false.
   */
  public static boolean isExtensionType(String type, File newLocation) {
    if (type == null || newLocation == null) {
      return false;
    }
    return type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName()));
  }

  private void handleMousePressed(MouseEvent event) {
    // Only the primary button starts selection or moves. Other buttons return before any state is
    // touched.
    if (event.getButton() != MouseButton.PRIMARY) {
      return;
    }
    m_mousePressedX = event.getX();
    m_mousePressedY = event.getY();
    // Shrinks the rubber band so a leftover size from an earlier drag does not remain visible.
    m_view.getRubber().setMinSize(0, 0);

    if (event.getButton() == MouseButton.PRIMARY) {
      m_leftMousePressed = true;
    }
    else if (event.getButton() == MouseButton.SECONDARY) {
      m_rightMousePressed = true;
    }

    if (m_shiftPressed) {

      handleShiftClick(event);

    }
    else {
      handleSimpleClick(event);
    }

  }

  /**
   * Extends the selection from the current one to the clicked point. RASTER mode selects a range
   * of cells and FREE mode selects a rectangle.
   */
  private void handleShiftClick(MouseEvent event) {

    BoundingBox l_currentSelection = getSelectionBounds();

    if (m_strategy.get() == PlateViewStrategy.RASTER) {
      Cell l_source = null;
      Cell l_target = null;
      for (BasePlate l_p : m_model.m_plates) {
        // The focused plate is the range anchor and the plate under the pointer is the range end.
        // If several plates match, the last one in list order wins.
        if (l_p.isFocused()) {
          m_lastFocussed = l_p;
          l_source = l_p.currentCellProperty().get();
        }
        if (l_p.getBoundsInParent().contains(event.getX(), event.getY())) {
          l_target = l_p.currentCellProperty().get();
        }
      }
      // Without both a focused plate and a plate under the pointer, the selection stays as it was.
      if (l_source == null || l_target == null) {
        return;
      }

      // Orders the two ends with Cell.compareTo so that l_source is never greater than l_target.
      if (l_source.compareTo(l_target) > 0) {
        Cell l_temp = l_source;
        l_source = l_target;
        l_target = l_temp;
      }

      deselectAll();

      int l_sX = l_source.m_columnIndex.get();
      int l_sY = l_source.m_rowIndex.get();
      int l_tX = l_target.m_columnIndex.get();
      int l_tY = l_target.m_rowIndex.get();

      for (BasePlate l_p : m_model.m_plates) {
        int l_x = l_p.currentCellProperty().get().m_columnIndex.get();
        int l_y = l_p.currentCellProperty().get().m_rowIndex.get();

        // For source column 2 row 0 and target column 1 row 2, the first test matches nothing. The
        // second adds columns 0–1 of rows 1–2. The third adds columns 2 and up of rows 0–1.
        // Together these cover every cell from the source to the target in row-by-row order.
        if ((l_x >= l_sX && l_y >= l_sY && l_x <= l_tX && l_y <= l_tY) || (l_x < l_sX && l_y > l_sY && l_x <= l_tX && l_y <= l_tY)
            || (l_x > l_tX && l_y < l_tY && l_x >= l_sX && l_y >= l_sY))

        {
          select(l_p);
        }

      }

      // Refocuses the anchor after event handling ends, so the next shift-click extends from the
      // same plate.
      if (m_lastFocussed != null) {
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            m_lastFocussed.requestFocus();
          }
        });
      }
    }
    else {

      for (BasePlate l_p : m_model.m_plates) {
        // The rectangle runs from one pixel inside the selection's top-left corner to the pointer.
        // For a selection minimum of (100,40) and a click at (400,300), it is (101,41) with size
        // 300×260. Plates that intersect it are selected and all others are deselected.
        double l_x = l_currentSelection.getMinX() + 1;
        double l_y = l_currentSelection.getMinY() + 1;
        double l_width = event.getX() - l_currentSelection.getMinX();
        double l_height = event.getY() - l_currentSelection.getMinY();
        if (l_p.getBoundsInParent().intersects(l_x, l_y, l_width, l_height)) {
          select(l_p);
        }
        else {
          deselect(l_p);
        }
      }
    }
  }

  /**
   * With ctrl, a click toggles the plate under the pointer. Without ctrl, a click replaces the
   * selection, except when the plate is already selected. This lets a group be pressed and then
   * dragged as a whole.
   */
  private void handleSimpleClick(MouseEvent event) {
    boolean l_hit = false;
    for (BasePlate l_plate : m_model.m_plates) {
      if (l_plate.getBoundsInParent().contains(event.getX(), event.getY())) {
        if (m_ctrlPressed) {
          if (!l_plate.isSelected()) {
            select(l_plate);
            l_plate.toFront();
            setFocus(l_plate);
          }
          else {
            deselect(l_plate);
          }
        }
        else {
          boolean l_alreadySelected = false;
          if (m_selectionModel.getSelectedItems().size() == 1 && m_selectionModel.getSelectedItems().get(0).getBoundsInParent().contains(event.getX(), event.getY())) {
            l_alreadySelected = true;
          }
          if (!l_alreadySelected && !l_plate.isSelected()) {
            deselectAll();
            select(l_plate);
            l_plate.toFront();
            setFocus(l_plate);
          }
        }
        l_hit = true;
      }

    }
    // A press on empty space clears the selection and arms the rubber band for the following drag.
    if (!l_hit) {
      deselectAll();
      m_state = State.SELECT;

    }
    else {
      m_state = State.MOVE;
    }

  }



  private void handleMouseReleased(MouseEvent event) {
    if (event.getButton() == MouseButton.PRIMARY) {
      m_leftMousePressed = false;
    }
    else if (event.getButton() == MouseButton.SECONDARY) {
      m_rightMousePressed = false;
    }
    // Without modifiers and without a rubber band, release reduces the selection to the first
    // plate in list order under the pointer. A press on one plate of a group that was not dragged
    // therefore ends with only that plate selected.
    if (!m_ctrlPressed && !m_shiftPressed && !m_view.getRubber().isEnabled()) {
      deselectAll();
      for (BasePlate l_plate : m_model.m_plates) {
        if (l_plate.getBoundsInParent().contains(event.getX(), event.getY())) {
          select(l_plate);
          l_plate.requestFocus();
          break;
        }
      }
    }
    m_view.getRubber().disable();
    m_view.getPseudoPlate().disable();
  }

  

  /**
   * Keeps the rubber band's top-left corner at the smaller coordinate on each axis. For a press at
   * (200,150) and a pointer at (120,180), the size is 80×30 and the translation is (120,150).
   */
  private void handleOnMouseDragged(MouseEvent event) {

    double l_sizeX = Math.abs(event.getX() - m_mousePressedX);
    double l_sizeY = Math.abs(event.getY() - m_mousePressedY);

    if ((event.getX() - m_mousePressedX) < 0) {
      m_view.getRubber().translateXProperty().set(m_mousePressedX - l_sizeX);
    }
    else {
      m_view.getRubber().translateXProperty().set(m_mousePressedX);
    }
    if ((event.getY() - m_mousePressedY) < 0) {
      m_view.getRubber().translateYProperty().set(m_mousePressedY - l_sizeY);

    }
    else {
      m_view.getRubber().translateYProperty().set(m_mousePressedY);
    }

    m_view.getRubber().setMinSize(l_sizeX, l_sizeY);
    m_view.getRubber().toFront();

    // Only SELECT state shows the rubber band and updates plate flags. In MOVE state, plates are
    // moved by the drag-and-drop handlers.
    if (m_state.equals(State.SELECT)) {
      if (!m_view.getRubber().isVisible()) {
        m_view.getRubber().enable();
      }
      selectRange(m_view.getRubber().getBoundsInParent());
    }
    m_view.requestFocus();

  }


  private void handleOnScroll(ScrollEvent event) {

    // zooming only applies while no other view than the plate view is selected
    for (IView l_view : AppContext.getBean("ProjectPanel", Panel.class).getViews()) {
      if (l_view.selectedProperty().get() && !l_view.getContent().getId().equalsIgnoreCase("PlateView")) {
        return;
      }
    }

    // Each ctrl-scroll step changes zoom by 0.1. Zoom can only rise while it is below 2.0 and can
    // only fall while it is above 0.5.
    if (m_ctrlPressed) {

      m_zoomIndicatorVisibleProperty.set(true);
      if (event.getDeltaY() > 0) {
        if (m_view.getZoomFactor() < 2.0) {
          m_view.setZoomFactor(m_view.getZoomFactor() + 0.1);
        }
      }
      else {
        if (m_view.getZoomFactor() > 0.5) {
          m_view.setZoomFactor(m_view.getZoomFactor() - 0.1);
        }
      }
      // The int cast truncates the percentage. For example, a factor of 1.25 displays as 125%.
      m_zoomLevelLabel.setText(RES.getString("zoomindicator.zoom") + " : " + ((int) (m_view.getZoomFactor() * 100)) + "%");
      // Replaces a pending timer, so the indicator hides 3000 ms after the last ctrl-scroll rather
      // than the first. The timer thread is a daemon, and the hide is passed to the FX thread
      // through runLater.
      if (m_zoomTimerRunning) {
        m_zoomTimer.cancel();
        m_zoomTimer = new java.util.Timer(true);
        m_zoomTimerRunning = false;
      }
      m_zoomTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          Platform.runLater(new Runnable() {
            @Override
            public void run() {
              m_zoomIndicatorVisibleProperty.set(false);
            }
          });
        }
      }, 3000);
      m_zoomTimerRunning = true;
    }

  }

  /**
   * Reads m_strategy, which already holds the new value when the listener fires. Every plate is
   * then placed at its stored grid position or free position.
   */
  protected void handleStrategyChanged(PlateViewStrategy newStrategy) {
    for (BasePlate l_plate : m_model.m_plates) {
      if (m_strategy.get() == PlateViewStrategy.RASTER) {
        l_plate.translateToGridPosition();
      }
      else {
        l_plate.translateToFreePosition();
      }
    }
  }

  /**
   * A cell becomes the target when its overlap with the plate is at least a quarter of the cell's
   * area. A cell of 100×80 needs 2000 pixels of overlap. If several cells qualify, the last one in
   * child order wins, and if none do, the target stays as drag-over left it.
   */
  private void selectTargetCell(BasePlate plate) {
    for (Node l_node : m_view.m_gridPane.getChildren()) {
      if (l_node instanceof Cell) {
        Cell l_c = (Cell) l_node;
        int cellArea = l_c.widthProperty().intValue() * l_c.heightProperty().intValue();
        int overlapArea = Util.calculateOverlap(l_c.getBoundsInParent(), plate.getBoundsInParent());
        if (overlapArea >= cellArea / 4) {
          plate.targetCellProperty().set(l_c);
        }
      }
    }
  }



  /**
   * In RASTER mode, a plate with a target snaps to it and stores the result as its grid position.
   * A plate without one returns to its start translation and takes back its cell. In FREE mode,
   * the current translation becomes the free position and the current cell is marked occupied.
   */
  private void moveSelection() {
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {

      if (m_strategy.get() == PlateViewStrategy.RASTER) {
        if (l_plate.targetCellProperty().get() != null) {

          l_plate.translateToTargetCell();
          l_plate.gridXProperty().set(l_plate.translateXProperty().get());
          l_plate.gridYProperty().set(l_plate.translateYProperty().get());

          FXUtil.ensureVisibleInScrollPane(l_plate);

        }
        else {
          l_plate.translateXProperty().set(l_plate.m_dragStartTranslateX);
          l_plate.translateYProperty().set(l_plate.m_dragStartTranslateY);
          l_plate.currentCellProperty().get().freeProperty().set(false);
        }
      }
      else {
        l_plate.freeXProperty().set(l_plate.translateXProperty().get());
        l_plate.freeYProperty().set(l_plate.translateYProperty().get());
        if (l_plate.getCurrentCell() != null) {
          l_plate.getCurrentCell().setFree(false);
        }
      }

    }


  }

  /**
   * Undoes a drag-over for the selection: each plate returns to its start translation, takes back
   * the cell that drag-over freed and drops its target mark.
   */
  private void resetPlatePositions() {
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      l_plate.translateXProperty().set(l_plate.m_dragStartTranslateX);
      l_plate.translateYProperty().set(l_plate.m_dragStartTranslateY);
      l_plate.currentCellProperty().get().freeProperty().set(false);
      if (l_plate.m_targetCell.get() != null) {
        l_plate.m_targetCell.get().dropTargetProperty().set(false);
        l_plate.m_targetCell.set(null);
      }
    }
  }

  /**
   * Raster drops need a distinct, non-null target for every selected plate, and every target must
   * have its free flag set. Duplicate targets, including several null ones, collapse in the list and
   * fail the size check.
   */
  private boolean isGroupMoveable() {
    // Free placement accepts any position.
    if (m_strategy.get() == PlateViewStrategy.FREE) {
      return true;
    }
    List<Cell> l_targetCells = new ArrayList<>();
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      if (!l_targetCells.contains(l_plate.m_targetCell.get())) {
        l_targetCells.add(l_plate.m_targetCell.get());
      }
    }
    // For example, three plates with targets A, A and B give a list of two entries, so the group
    // is rejected.
    if (l_targetCells.size() != m_selectionModel.getSelectedItems().size()) {
      return false;
    }
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      if (l_plate.m_targetCell.get() == null) {
        return false;
      }
      if (l_plate.m_targetCell.get() != null) {
        if (!l_plate.m_targetCell.get().freeProperty().get()) {
          return false;
        }
      }
    }
    return true;
  }



  /**
   * The runnable reads m_lastFocussed when it runs, so the latest assignment before that moment
   * receives focus.
   */
  private void setFocus(BasePlate plate) {
    m_lastFocussed = plate;
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        m_lastFocussed.requestFocus();
      }
    });
  }

  /**
   * Keeps the plate's own flag and m_selectionModel in step. deselect does the reverse.
   */
  @Override
  public void select(BasePlate plate) {
    plate.setSelected(true);
    m_selectionModel.select(plate);

  }

  void deselect(BasePlate plate) {
    plate.setSelected(false);
    m_selectionModel.deselect(plate);
  }

  /**
   * Also clears the project selection and resets the flag on every plate, including plates marked
   * by selectRange that m_selectionModel does not hold.
   */
  void deselectAll() {
    m_project.clearSelection();
    m_selectionModel.clearSelection();
    for (BasePlate l_plate : m_model.m_plates) {
      l_plate.setSelected(false);
    }
  }

  @Override
  public void setPlateToDrag(BasePlate plate) {
  }

  /**
   * Searches a copy of the children and returns null when no node sits at the given column and
   * row.
   */
  private Cell findMyCellInGrid(int column, int row) {
    List<Node> l_children = new ArrayList<>(m_view.m_gridPane.getChildren());

    for (Node l_node : l_children) {
      if (GridPane.getColumnIndex(l_node) == column && GridPane.getRowIndex(l_node) == row) {
        return (Cell) l_node;
      }
    }

    return null;
  }

  /**
   * Grows the grid until the requested coordinates exist, treating the last child's column and row
   * as the current extent. For a last child at column 3 row 4, a request for (5,4) adds two
   * columns and no rows. The grid must hold at least one child, and the method throws if no cell
   * matches after growing.
   */
  @Override
  public Cell findCellInGrid(int column, int row) {
    List<Node> l_children = m_view.m_gridPane.getChildren();
    Node l_lastChild = l_children.get(l_children.size() - 1);
    int l_numberMissingColumns = column - GridPane.getColumnIndex(l_lastChild);
    for (int i = 0; i < l_numberMissingColumns; i++) {
      m_view.addColumn();
    }
    int l_numberMissingRows = row - GridPane.getRowIndex(l_lastChild);
    for (int i = 0; i < l_numberMissingRows; i++) {
      m_view.addRow();
    }
    for (Node l_node : m_view.m_gridPane.getChildren()) {
      if (GridPane.getColumnIndex(l_node) == column && GridPane.getRowIndex(l_node) == row) {
        return (Cell) l_node;
      }

    }
    throw new IndexOutOfBoundsException("There is no cell with the coordinates (" + column + ", " + row + ")");
  }

  public void addPlate(BasePlate plate) {
    m_model.m_plates.add(plate);
    m_view.addPlate(plate);
    // The id is the plate's index after insertion, so the third plate added gets "device-plate-2".
    // update() compares these ids.
    plate.setId("device-plate-" + m_model.m_plates.indexOf(plate));
  }

  @Override
  public PseudoPlate getPseudoPlate() {
    return m_view.getPseudoPlate();
  }

  /**
   * Unlike deselectAll, this leaves each plate's own selected flag unchanged.
   */
  @Override
  public void clearSelection() {
    m_selectionModel.clearSelection();
    m_project.clearSelection();
  }

  /**
   * Marks every plate that intersects b and clears the flag on every other plate. Only the plates'
   * own flags change, not m_selectionModel.
   */
  void selectRange(Bounds b) {
    for (final BasePlate l_plate : m_model.m_plates) {
      if (b.intersects(l_plate.getBoundsInParent())) {
        l_plate.setSelected(true);
      }
      else {
        l_plate.setSelected(false);
      }
    }
  }

  /**
   * Scene-level filters see key events before any target node does, so the modifier flags track
   * ctrl and shift whatever has focus.
   */
  @Override
  public void initKeyboardFilter(Stage stage) {
    stage.getScene().addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.CONTROL) {
          m_ctrlPressed = true;
        }
        if (event.getCode() == KeyCode.SHIFT) {
          m_shiftPressed = true;
        }
      }
    });

    stage.getScene().addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.CONTROL) {
          m_ctrlPressed = false;
        }
        if (event.getCode() == KeyCode.SHIFT) {
          m_shiftPressed = false;
        }
      }
    });
  }

  /**
   * Returns the first free cell in Cell's natural order and adds a row whenever no free cell
   * exists. The loop ends only once addRow yields a free cell.
   */
  Cell getNextFreeCell() {
    // adds rows until a free cell exists
    while (true) {
      List<Cell> l_cells = toCellList(m_view.m_gridPane.getChildren());
      Collections.sort(l_cells);
      for (Cell l_cell : l_cells) {
        if (l_cell.freeProperty().get()) {
          return l_cell;
        }
      }
      addRow();
    }
  }

  @Override
  public void setGridSize(int columns, int rows) {
    m_view.setGridSize(columns, rows);
  }

  /**
   * Casts every node. A child that is not a Cell throws ClassCastException.
   */
  private static List<Cell> toCellList(List<Node> nodes) {
    List<Cell> l_cells = new ArrayList<>();
    for (Node l_node : nodes) {
      l_cells.add((Cell) l_node);
    }
    return l_cells;
  }

  /**
   * Works on a copy of the selection, so selection changes during removal do not disturb the loop.
   * Only DevicePlate instances lead to a project change, through removeDevice.
   */
  @Override
  public void removePlates() {

    List<BasePlate> l_removePlates = new ArrayList<>();
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      l_removePlates.add(l_plate);
    }
    for (BasePlate l_plate : l_removePlates) {
      if (l_plate instanceof DevicePlate) {
        DevicePlate l_devicePlate = (DevicePlate) l_plate;
        m_project.removeDevice(l_devicePlate.getDevice());
      }
    }
  }

  /**
   * Returns the union of the selected plates' bounds. With nothing selected, the box keeps a
   * minimum of Double.MAX_VALUE and a maximum of 0, so its width and height are negative.
   */
  private BoundingBox getSelectionBounds() {
    double l_minx = Double.MAX_VALUE;
    double l_miny = Double.MAX_VALUE;
    double l_maxx = 0d;
    double l_maxy = 0d;
    for (BasePlate l_plate : m_selectionModel.getSelectedItems()) {
      if (l_plate.getBoundsInParent().getMinX() <= l_minx) {
        l_minx = l_plate.getBoundsInParent().getMinX();
      }
      if (l_plate.getBoundsInParent().getMinY() <= l_miny) {
        l_miny = l_plate.getBoundsInParent().getMinY();
      }
      if (l_plate.getBoundsInParent().getMaxX() >= l_maxx) {
        l_maxx = l_plate.getBoundsInParent().getMaxX();
      }
      if (l_plate.getBoundsInParent().getMaxY() >= l_maxy) {
        l_maxy = l_plate.getBoundsInParent().getMaxY();
      }
    }
    return new BoundingBox(l_minx, l_miny, l_maxx - l_minx, l_maxy - l_miny);
  }

  @Override
  public PlateView getView() {
    return m_view;
  }

  @Override
  public Node getParent() {
    return m_view.getParent();
  }



  @Override
  public void addRow() {
    m_view.addRow();
  }

  @Override
  public void addColumn() {
    m_view.addColumn();
  }

  @Override
  public void removeColumn() {
    m_view.removeColumn();
  }

  @Override
  public void removeRow() {
    m_view.removeRow();
  }

  /**
   * Builds a new list on each call. Changing it does not change the grid.
   */
  @Override
  public List<Cell> getCells() {
    return toCellList(m_view.m_gridPane.getChildren());
  }

  @Override
  public IntegerProperty rowCountProperty() {
    return m_view.m_rowCountProperty;
  }

  public int getRowCount() {
    return m_view.m_rowCountProperty.get();
  }

  @Override
  public IntegerProperty columnCountProperty() {
    return m_view.m_columnCountProperty;
  }

  public int getColumnCount() {
    return m_view.m_columnCountProperty.get();
  }

  /**
   * Returns the selection model itself rather than a property that wraps it.
   */
  @Override
  public MultipleSelectionModel<BasePlate> selectionModelProperty() {
    return m_selectionModel;
  }

  @Override
  public EnumProperty<PlateViewStrategy> strategyProperty() {
    return m_strategy;
  }

  public boolean isCtrlPressed() {
    return m_ctrlPressed;
  }

  public void setCtrlPressed(boolean ctrlPressed) {
    this.m_ctrlPressed = ctrlPressed;
  }

  @Override
  public Project getProject() {
    return m_project;
  }

  public BooleanProperty zoomIndicatorVisibleProperty() {
    return m_zoomIndicatorVisibleProperty;
  }

  public PlateSelectionModel getSelectionModel() {
    return m_selectionModel;
  }
}
