/*
 * Drives a two-pane file browser: a drive combo box picks a root path, a TreeView shows that
 * root's folders, a TableView lists the folder chosen in the tree, and a breadcrumb follows the
 * tree selection. Most navigation goes through pushNewPath, which selects the matching tree item
 * and reloads the table. Delete, copy, new-folder and Enter-on-edit first rebuild the whole tree
 * from the selected drive with setTreeRoot, then push a path once that future completes.
 * _lastPath, set by the tree listener, is the folder that new folders, Backspace and drops on the
 * table background act on. Keyboard and context-menu actions find the visible cells of the current
 * selection by walking the scene graph.
 */
package de.galrivio.davinci.ui.filecommander;

import de.galrivio.davinci.core.MemorySizeUnit;
import de.galrivio.davinci.core.PathUtils;
import de.galrivio.davinci.core.SceneGraph;
import de.galrivio.davinci.ui.AsyncUtils;
import de.galrivio.davinci.ui.Breadcrumb;
import de.galrivio.davinci.ui.dnd.SourceDnDAdapter;
import de.galrivio.davinci.ui.dnd.TargetDnDAdapter;
import de.galrivio.davinci.ui.filecommander.utils.FileUIServices;
import de.galrivio.davinci.ui.filecommander.utils.IconProvider;
import de.galrivio.davinci.ui.key.KeyMapper;
import de.galrivio.davinci.ui.tableview.TableCellBuilder;
import de.galrivio.davinci.ui.treeview.StyledTreeItemFactory;
import de.galrivio.davinci.ui.treeview.TreeCellBuilder;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Cell;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.util.Callback;

/**
 * All controls come in through the constructor rather than being injected, and initialize wires
 * them together.
 */
public class FileCommanderController {

  // fxml injections
  private ComboBox<Path>            driveView;
  private Button                    refreshButton;
  private TreeView<Path>            navigationView;
  private TableView<Path>           tableView;
  private TableColumn<Path, Path>   columnName;
  private TableColumn<Path, Path>   columnSize;
  private TableColumn<Path, Path>   columnDate;
  private Breadcrumb<Path>          breadCrumb;

  // internal properties
  private BooleanProperty           disabledProp;
  /**
   * Backing list of driveView; because initDriveView installs it as the combo box items,
   * addRootPath and removeRootPath change the drive list directly.
   */
  private ObservableList<Path>      _rootPaths    = FXCollections.observableArrayList();
  /**
   * Path of the latest tree selection, null until the tree selects something; createFolder and
   * goOutside resolve against it, so they need a prior selection.
   */
  private Path                      _lastPath;
  /**
   * Temporary mirror directory made by createClipboard when dragging from a non-default file
   * system; the drag-done handlers hand it to a shutdown hook and reset it to null.
   */
  private Path                      _tempDir;
  private KeyMapper                 _mapper;
  /**
   * One context menu shared by every popup; createPopupMenu clears and refills it each time, and
   * any click on the table hides it.
   */
  private ContextMenu               menu = new ContextMenu();

  /**
   * Stores the controls and then calls initialize, so all listeners are in place before
   * addRootPath can select a drive.
   */
  public FileCommanderController(
      BooleanProperty disProp,
      ComboBox<Path> drive,
      Button refresh,
      TreeView<Path> navigation,
      TableView<Path> table,
      TableColumn<Path, Path> colName,
      TableColumn<Path, Path> colSize,
      TableColumn<Path, Path> colDate,
      Breadcrumb<Path> crumb) {
    disabledProp = disProp;
    driveView = drive;
    refreshButton = refresh;
    navigationView = navigation;
    tableView = table;
    columnName = colName;
    columnSize = colSize;
    columnDate = colDate;
    breadCrumb = crumb;
    initialize();
  }

  /**
   * Runs the setup steps in sequence; the two assertions only take effect when the JVM runs with
   * assertions enabled.
   */
  void initialize() {
    refreshButton.setOnAction(event -> onRefresh(event));
    assert navigationView != null : "fx:id=\"navigationView\" was not injected: check your FXML file 'FileExplorer.fxml'.";
    assert tableView != null : "fx:id=\"tableView\" was not injected: check your FXML file 'FileExplorer.fxml'.";

    initKeyMapping();
    initTree();
    initDriveView();
    initTableView();
    initBreadCrumb();
  }

  public void onRefresh(ActionEvent event) {
    refreshDrive();
  }

  /**
   * Reads the selected drive through AsyncUtils.doAsync, rebuilds the tree from it, and only after
   * the new root is set pushes the drive path, so tree selection and table both return to the
   * drive root.
   */
  private void refreshDrive() {
    AsyncUtils.doAsync(
        () -> driveView.getSelectionModel().getSelectedItem(),
        disabledProp
        ).thenAccept(
            path -> setTreeRoot(path).thenRun(() -> pushNewPath(path))
        );
  }

  /**
   * Only the first added root is auto-selected, which fires the drive listener and builds the
   * tree; later additions leave the selection alone, and duplicates are kept as separate entries.
   */
  public void addRootPath(Path rootPath) {
    _rootPaths.add(rootPath);
    if (_rootPaths.size() == 1) {
      driveView.getSelectionModel().select(0);
    }
  }

  /**
   * List.remove(Object) drops only the first equal entry.
   */
  public void removeRootPath(Path rootPath) {
    _rootPaths.remove(rootPath);
  }


  /**
   * Each handler passes the event source on to a helper, which expects the TableView or TreeView,
   * and consumes the event so the control's own handling of that key does not also run.
   */
  private void initKeyMapping() {
    _mapper = new KeyMapper();
    _mapper.setAction(KeyCode.DELETE, ke -> {startDelete(ke.getSource()); ke.consume();});
    _mapper.setAction(KeyCode.CONTEXT_MENU, ke -> {launchContextMenuByKey(ke.getSource());ke.consume();});
    _mapper.setAction(KeyCode.F2, ke -> {startRename(ke.getSource());ke.consume();});
    _mapper.setAction(KeyCode.ENTER, ke -> {handleEnter(ke.getSource());ke.consume();});
    _mapper.setAction(KeyCode.ESCAPE, ke -> {handleESC(ke.getSource());ke.consume();});
    _mapper.setAction(KeyCode.BACK_SPACE, ke -> {goOutside(ke.getSource());ke.consume();});
    _mapper.registerNode(navigationView);
    _mapper.registerNode(tableView);
  }

  /**
   * Cancels only when exactly one selected cell is visible and it is editing; with several or no
   * visible selected cells the key does nothing.
   */
  private void handleESC(Object source) {
    List<Cell<Path>> cells = getSelectedCells(source);
    if (cells.size() == 1) {
      Cell<Path> cell = cells.get(0);
      if (cell.isEditing()) {
        cell.cancelEdit();
      }
    }
  }

  /**
   * Collects the selection from whichever view got the key (tree items are unwrapped to their
   * paths), asks for confirmation, deletes folders recursively and files directly, then rebuilds
   * the tree and shows the parent of the first path.
   */
  private void startDelete(Object source) {
    List<Path> paths = null;
    if (source instanceof TableView) {
      @SuppressWarnings("unchecked")
      TableView<Path> view = (TableView<Path>) source;
      paths = view.getSelectionModel().getSelectedItems();
    } else if (source instanceof TreeView) {
      @SuppressWarnings("unchecked")
      TreeView<Path> view = (TreeView<Path>) source;
      paths = view.getSelectionModel()
          .getSelectedItems()
          .stream()
          .map(ti -> ti.getValue())
          .collect(Collectors.toList());
    }

    // only delete folders or files having write access rights
    if (paths != null && !paths.isEmpty() && paths.stream().allMatch(p -> Files.isWritable(p))) {
      Alert alert = new Alert(AlertType.CONFIRMATION);
      String headerTxt = paths.stream().map(p -> p.toString()).collect(Collectors.joining(",\n"));
      alert.setHeaderText(new StringBuilder("Delete the following file(s) or folder(s):\n")
          .append("'")
          .append(headerTxt)
          .append("' ?")
          .toString()
          );
      // Any result other than OK, such as Cancel, leaves every file in place.
      if (alert.showAndWait().get() == ButtonType.OK) {
        // Taken before deleting, so the folder to show afterwards is still known; deleting
        // /data/a.txt and /data/b.txt ends with /data in both views.
        Path parent = paths.get(0).getParent();
        for (Path path : paths) {
          try {
            if (Files.isDirectory(path)) {
              PathUtils.deleteRecursive(path);
            } else {
              Files.delete(path);
            }
          }
          catch (IOException e) {
            // A failing path is only printed; the loop carries on with the others and the views
            // are refreshed anyway.
            e.printStackTrace();
          }
        }
        setTreeRoot(driveView.getSelectionModel().getSelectedItem()).thenRun(() -> pushNewPath(parent));
      }
    }
  }

  /**
   * Editing is switched on just for this edit; rename switches it off again once the cell commits.
   * The table edits the name column of the selection model's selected index, the tree edits its
   * selected item.
   */
  private void startRename(Object source) {
    if (source instanceof TableView) {
      @SuppressWarnings("unchecked")
      TableView<Path> view = (TableView<Path>) source;
      int index = view.getSelectionModel().getSelectedIndex();
      view.setEditable(true);
      view.edit(index, columnName);
    } else if (source instanceof TreeView) {
      @SuppressWarnings("unchecked")
      TreeView<Path> view = (TreeView<Path>) source;
      TreeItem<Path> item = view.getSelectionModel().getSelectedItem();
      view.setEditable(true);
      view.edit(item);
    }
  }

  /**
   * Tries "newFolder" inside _lastPath first; when that name is taken, a random number is appended
   * and the loop tries again. An IOException from createDirectories leaves the loop, and the loop
   * also ends once the new directory exists.
   */
  private void createFolder() {
    String newFolderName = "newFolder";
    int attempts = 0;
    // try to find a unique name
    do {
      Path newPath = _lastPath.resolve(newFolderName);
      if (!Files.exists(newPath)) {
        try {
          Files.createDirectories(newPath);
        } catch (IOException e)  {
          break;
        }
        if (Files.exists(newPath)) break;
      }
      newFolderName = newFolderName.replace("\\d.", "");
      // (int)(Math.random() * Integer.MAX_VALUE) lies in 0..2147483646, giving names such as
      // newFolder1234567.
      newFolderName = newFolderName + Integer.toString((int)(Math.random() * Integer.MAX_VALUE));
    } while (attempts < 100);
    // select the new folder if it has been created indeed
    Path newPath = _lastPath.resolve(newFolderName);
    if (Files.exists(newPath)) {
      setTreeRoot(driveView.getSelectionModel().getSelectedItem()).thenRun(() -> pushNewPath(newPath.getParent()));
    }
  }

  /**
   * Opens the shared menu over the first visible selected cell, since a keyboard event has no
   * mouse position to use.
   */
  private void launchContextMenuByKey(Object source) {
    List<Cell<Path>> list = getSelectedCells(source);
    if (!list.isEmpty()) {
      Cell<?> cell = list.get(0);
      Bounds bounds = cell.localToScreen(cell.getBoundsInLocal());
      // One sixth in from the cell's top-left corner: bounds x 100..160 give (160 + 5*100) / 6 =
      // 110, and y works the same way.
      double x = (bounds.getMaxX() + 5 * bounds.getMinX()) / 6;
      double y = (bounds.getMaxY() + 5 * bounds.getMinY()) / 6;
      createPopupMenu(cell, x, y);
    }
  }

  /**
   * Makes every tree cell both a drag source and a drop target, builds its text, icon, rename and
   * editor behaviour, and keeps breadcrumb, table and _lastPath in step with the tree selection.
   */
  @SuppressWarnings("unchecked")
  private void initTree() {
    TargetDnDAdapter<TreeCell<Path>> targetDnDAdapter = new TargetDnDAdapter<>();
    targetDnDAdapter.setCopyAction(this::doCopyToTree);
    targetDnDAdapter.setDropChecker(this::checkDrop);
    SourceDnDAdapter<TreeCell<Path>> sourceDnDAdapter = new SourceDnDAdapter<>();
    sourceDnDAdapter.setClipboardCreator(() -> createClipboard(navigationView));
    // The mirror stays on disk until the JVM shuts down, not when the drag ends; clearing the
    // field makes the next drag create its own directory.
    sourceDnDAdapter.setDoneHandler(() -> {
      if (_tempDir != null) {
        // Captured in a local because the field is set to null right after and the hook runs much
        // later.
        Path dir = _tempDir;
        Runtime.getRuntime().addShutdownHook(
            new Thread(() -> { try { PathUtils.deleteRecursive(dir); } 
            catch (IOException e) { e.printStackTrace(); } }
            )
            );
        _tempDir = null;
      }
    });
    sourceDnDAdapter.setDragChecker(this::isValidNode);
    // cell builder
    TreeCellBuilder<Path> builder = new TreeCellBuilder<>();
    Callback<TreeView<Path>, TreeCell<Path>> cellFactory = builder
        .setTextGetter(FileUIServices::getFileName)
        .setGraphicGetter(IconProvider::getIcon)
        .setCellModifier(cell -> { targetDnDAdapter.setupNode(cell); sourceDnDAdapter.setupNode(cell); })
        .setItemRenamer(this::rename)
        .setEditorSelectedRangeGetter(FileUIServices::getEditorRange)
        .setItemEditableGetter(path -> Files.isWritable(path))
        .setContextMenuCreator((event,item)->createPopupMenu(event,item))
        .build();
    // navigationView configuration
    navigationView.setCellFactory(cellFactory);
    // Editing stays off until startRename turns it on for a single edit.
    navigationView.setEditable(false);
    navigationView.getSelectionModel().selectedItemProperty().addListener(
        (observable, oldValue, newValue) -> {
          // A null new value, as when the selection is cleared, is skipped so breadcrumb and table
          // keep their state.
          if (newValue != null) {
            Path path = newValue.getValue();
            breadCrumb.setTreeItem(newValue);
            setTableViewPath(path);
            _lastPath = path;
          }
        }
        );
  }

  /**
   * Every drive selection rebuilds the tree from that root, then selects row 0 and expands it; the
   * tree listener then fills the table and sets _lastPath.
   */
  private void initDriveView() {
    driveView.setItems(_rootPaths);
    driveView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>() {
      @Override
      public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
        final Path path = (Path) newValue;
        setTreeRoot(path)
        .thenRun(() -> { // after generate a path for this tree view
          navigationView.getSelectionModel().select(0);
          navigationView.getRoot().setExpanded(true);
        });
      }
    });
  }

  /**
   * Lets the table select several rows, opens folders on double click, shows the menu on a right
   * click over an empty listing, and accepts drops on its background.
   */
  @SuppressWarnings("unchecked")
  private void initTableView() {
    tableView.setStyle("-fx-table-cell-border-color: transparent;");
    tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    // Any click hides the open menu first; a primary double click opens the selection only if a
    // selected name cell is currently visible.
    tableView.setOnMouseClicked(evt -> {
      menu.hide();
      if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() > 1) {
        if (getSelectedCells((Node)evt.getSource()).size() > 0) {
          goInto(tableView);
          evt.consume();
        }
      } else if (evt.getButton() == MouseButton.SECONDARY && evt.getClickCount() == 1 && tableView.getItems().size() == 0) {
        createPopupMenu((Node)evt.getSource(), evt.getScreenX(), evt.getScreenY());
        evt.consume();
      }
    });

    // configure drag'n drop...
    TargetDnDAdapter<TableView<Path>> targetDnDAdapter = new TargetDnDAdapter<>();
    // Drops on the table itself copy into the shown folder and are refused while no folder has
    // been selected yet.
    targetDnDAdapter.setCopyAction((node,board) -> doCopy(board,_lastPath));
    targetDnDAdapter.setDropChecker((node,board)-> _lastPath != null);
    targetDnDAdapter.setupNode(tableView);

    // initialize table columns
    initNameColumn();
    initDateColumn();
    initSizeColumn();
  }

  /**
   * Needs exactly one visible selected cell: while it is editing, the edit is committed and, for a
   * directory, tree and table are rebuilt around it; otherwise Enter opens the item through
   * goInto.
   */
  private void handleEnter(Object source) {
    List<Cell<Path>> cells = getSelectedCells(source);
    if (cells.size() == 1) {
      Cell<Path> cell = cells.get(0);
      if (cell.isEditing()) {
        cell.commitEdit(cell.getItem()); // event will be consumed by the cell
        if (Files.isDirectory(cell.getItem())) {
          updateViews(cell.getItem());
        }
      } else {
        goInto(source); 
      }
    }
  }

  /**
   * Checks the source view for one visible selected cell, but always takes the path from
   * tableView's selection; for a file, setTableViewPath leaves the listing unchanged because it
   * only replaces items for directories.
   */
  private void goInto(Object source) {
    List<Cell<Path>> cells = getSelectedCells(source);
    if (cells.size() == 1) {
      Path path = tableView.getSelectionModel().getSelectedItem();
      pushNewPath(path); // select path in tree view too
    }
  }

  /**
   * Moves to the parent of the shown folder; at a file-system root getParent is null and nothing
   * happens.
   */
  private void goOutside(Object source) {
    Path p = _lastPath.getParent();
    if (p != null) {
      pushNewPath(p);
    }
  }

  /**
   * After a rename commit, the parent of the new path is pushed so the listing reloads with the
   * new name. Name cells are also drag sources and drop targets like the tree cells.
   */
  private void initNameColumn() {
    columnName.setOnEditCommit(
        event -> {
          // rename changed - update view
          pushNewPath(event.getNewValue().getParent());
        }
        );
    // Each column carries the whole Path as its value, so its comparator and cells work out their
    // own text from it.
    columnName.setCellValueFactory(cellData -> new SimpleObjectProperty<Path>(cellData.getValue())
        );
    columnName.setComparator(FileUIServices::compareName);
    columnName.setSortable(true);

    // define dnd actions
    TargetDnDAdapter<TableCell<Path,Path>> targetDnDAdapter = new TargetDnDAdapter<>();
    targetDnDAdapter.setCopyAction(this::doCopyToTable);
    targetDnDAdapter.setDropChecker(this::checkDrop);
    SourceDnDAdapter<TableCell<Path,Path>> sourceDnDAdapter = new SourceDnDAdapter<>();
    sourceDnDAdapter.setClipboardCreator(() -> createClipboard(tableView));
    sourceDnDAdapter.setDoneHandler(()-> {
      if (_tempDir != null) {
        Path dir = _tempDir;
        Runtime.getRuntime().addShutdownHook(
            new Thread(() -> { try { PathUtils.deleteRecursive(dir); } 
            catch (IOException e) { e.printStackTrace(); } }
            )
            );
        _tempDir = null;
      }
    });
    sourceDnDAdapter.setDragChecker(this::isValidNode);
    // cell building
    TableCellBuilder<Path, Path> tcb = new TableCellBuilder<Path,Path>();
    tcb
    .setTextGetter(FileUIServices::getFileName)
    .setGraphicGetter(IconProvider::getIcon)
    .setContextMenuCreator((event,item)->createPopupMenu(event,item))
    .setItemRenamer(this::rename)
    .setEditorSelectedRangeGetter(FileUIServices::getEditorRange)
    .setItemEditableGetter(path -> Files.isWritable(path))
    .setCellModifier(cell -> { targetDnDAdapter.setupNode(cell); sourceDnDAdapter.setupNode(cell); });
    
    columnName.setCellFactory(tcb.build());
    columnName.setEditable(true);
  }

  /**
   * Shows the last-modified time using the pattern dd.MM.yyyy HH:mm and sorts by date; empty or
   * reused cells are set to "" so no stale text stays behind.
   */
  private void initDateColumn() {
    columnDate.setCellValueFactory(cellData -> new SimpleObjectProperty<Path>(cellData.getValue())
        );
    columnDate.setComparator(FileUIServices::compareLastModifiedDate);
    columnDate.setCellFactory(cc -> new TableCell<Path, Path>() {
      @Override
      protected void updateItem(Path item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null && !empty) {
          setText(PathUtils.getLastModified(item, "dd.MM.yyyy HH:mm"));
        } else {
          setText("");
        }
      };
    });
  }

  /**
   * Shows the size as IEC text based on kibibytes and sorts by size; empty cells are blanked like
   * in the date column.
   */
  private void initSizeColumn() {
    columnSize.setCellValueFactory(cellData -> new SimpleObjectProperty<Path>(cellData.getValue())
        );
    columnSize.setComparator(FileUIServices::compareSize);
    columnSize.setCellFactory(cc -> new TableCell<Path, Path>() {
      @Override
      protected void updateItem(Path item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null && !empty) {
          setText(PathUtils.getIECSizeText(item, MemorySizeUnit.KIBIBYTE));
        } else {
          setText("");
        }
      };
    });
  }

  /**
   * A breadcrumb click selects that tree item, and the tree listener then updates breadcrumb,
   * table and _lastPath.
   */
  private void initBreadCrumb() {
    breadCrumb.setOnItemClick(item -> navigationView.getSelectionModel().select(item));
    breadCrumb.setTextGetter(FileUIServices::getFileName);
    breadCrumb.setGraphicGetter(IconProvider::getIcon);
  }

  /**
   * Main navigation step; a null path, such as the parent of a root, is ignored.
   */
  private void pushNewPath(Path path) {
    if (path != null) {
      selectNavigationViewItem(path);
      setTableViewPath(path);
    }
  }

  /**
   * Lists the directory's direct children in directory-stream order inside the supplier given to
   * AsyncUtils.doAsync and installs the list in the continuation. An unreadable folder prints a
   * message and shows whatever was read, possibly nothing; a non-directory returns null and the
   * table keeps its old items.
   */
  private void setTableViewPath(Path path) {
    AsyncUtils.doAsync(() -> {
      if (Files.isDirectory(path)) {
        ObservableList<Path> list = FXCollections.observableArrayList();
        try (DirectoryStream<Path> children = Files.newDirectoryStream(path)) {
          for (Path p1 : children) {
            list.add(p1);
          }
        } catch (IOException e) {
          System.err.println(new StringBuilder("'").append(path.toString()).append("' not accessible.").toString());
        }
        return list;
      } else {
        // this also could happen if a file has been renamed
        return null;
      }
    }, disabledProp
        ).thenAccept(list -> {
          if (list != null) {
            tableView.getItems().clear();
            tableView.setItems(list);
          }
        }
            );
  }

  /**
   * Selects the deepest tree item matching the path and points the breadcrumb at it; the selection
   * also fires the tree listener, which loads the table again.
   */
  private void selectNavigationViewItem(Path path) {
    TreeItem<Path> treeItem = findTreeItem(path);
    breadCrumb.setTreeItem(treeItem);
    navigationView.getSelectionModel().select(treeItem);
  }

  /**
   * Walks the path one element at a time from its root, looking among the current item's children
   * for one whose absolute path equals the prefix built so far. Matched ancestors are expanded but
   * not the target, and elements with no match are skipped, so the deepest match is returned. The
   * path must be absolute, because curPath starts at path.getRoot().
   */
  private TreeItem<Path> findTreeItem(Path path) {
    TreeItem<Path> treeItem = navigationView.getRoot();
    treeItem.setExpanded(true);
    if (path != null) {
      Path curPath = path.getRoot();
      Iterator<Path> i = path.iterator();
      TREE_PARTS:
        while (i.hasNext()) {
          Path p = i.next();
          curPath = curPath.resolve(p);
          for (TreeItem<Path> item: treeItem.getChildren()) {
            Path childPath = item.getValue().toAbsolutePath();
            // Example: for C:\a\b, prefix C:\a matches the child a, which is expanded; C:\a\b then
            // matches in a's children and is returned unexpanded.
            if (childPath.equals(curPath)){
              if (!path.equals(curPath)) {
                item.setExpanded(true);
              }
              treeItem = item;
              continue TREE_PARTS;
            }
          }
        }

      return treeItem;
    } else {
      return treeItem;
    }
  }

  /**
   * Runs two chained doAsync steps, building the item factory and then its root item, sets the
   * tree root, and only then completes the returned future; callers chain pushNewPath on it so the
   * lookup sees the new tree.
   */
  private CompletableFuture<Void> setTreeRoot(Path path) {
    final CompletableFuture<Void> done = new CompletableFuture<Void>();
    AsyncUtils
    .doAsync(() -> new StyledTreeItemFactory<>(path, FileUIServices::getSubDirs, FileUIServices::isLeaf), disabledProp)
    .thenAccept(itemFactory -> {
      AsyncUtils
      .doAsync(() -> itemFactory.getRootTreeItem(), disabledProp)
      .thenAccept(root -> navigationView.setRoot(root))
      .thenRun(() -> done.complete(null));
    });
    return done;
  }

  /**
   * Rebuilds the tree, shows the target's parent folder, and expands that folder's tree item;
   * copying to /data/x/file.txt ends with /data/x shown and expanded.
   */
  private void updateViews(Path target) {
    setTreeRoot(driveView.getSelectionModel().getSelectedItem()).thenRun(() -> {
      pushNewPath(target.getParent()); // this updates table-view
      findTreeItem(target.getParent()).setExpanded(true);
    });
  }

  /**
   * Turns editing back off on both views before the rename, so F2 or the Rename menu item stays
   * the only way into edit mode; returns the path given by FileUIServices.rename.
   */
  Path rename(String newtext, Path oldItem) {
    tableView.setEditable(false);
    navigationView.setEditable(false);
    return FileUIServices.rename(newtext, oldItem);
  }

  // helpers to find the cells showing the selected items

  @SuppressWarnings("rawtypes")
  private List<Cell<Path>> getSelectedCellsFromNode(Object obj) {
    List<Cell<Path>> cells = new Vector<>();
    if (obj instanceof TableCell) {
      TableView view = ((TableCell)obj).getTableView();
      getSelectedTableCells(view, cells);
    } else if (obj instanceof TreeCell) {
      TreeView view = ((TreeCell)obj).getTreeView();
      getSelectedTreeCells(view, cells);
    }
    return cells;
  }

  @SuppressWarnings("rawtypes")
  private List<Cell<Path>> getSelectedCells(Object obj) {
    List<Cell<Path>> founds = new Vector<>();
    if (obj instanceof TableView) {
      getSelectedTableCells((TableView)obj, founds);
    } else if (obj instanceof TreeView) {
      getSelectedTreeCells((TreeView)obj, founds);
    }
    return founds;
  }

  @SuppressWarnings({ "unchecked" })
  private void getSelectedTableCells(TableView<Path> view, List<Cell<Path>> founds) {
    ObservableList<Path> items = view.getSelectionModel().getSelectedItems();
    SceneGraph.traverse(view, node -> {
      boolean callChildren = true;
      if (node instanceof TableCell) {
        TableCell<Path, Path> cell = (TableCell<Path, Path>) node;
        Path path = cell.getItem();
        if (path != null && cell.getTableColumn() == columnName && items.stream().anyMatch(p -> p != null && p.equals(path))) {
          founds.add(cell);
          // Returning false stops the walk from going into a cell that was already found.
          callChildren = false;
        }
      }
      return callChildren;
    });
  }

  @SuppressWarnings({ "unchecked" })
  private void getSelectedTreeCells(TreeView<Path> view, List<Cell<Path>> founds) {
    ObservableList<TreeItem<Path>> items = view.getSelectionModel().getSelectedItems();
    SceneGraph.traverse(view, node -> {
      boolean callChildren = true;
      if (node instanceof TreeCell) {
        TreeCell<Path> cell = (TreeCell<Path>) node;
        if (items.stream().anyMatch(p->p.getValue().equals(cell.getItem()))) {
          founds.add((Cell<Path>) cell);
          callChildren = false; // no need to look inside a found cell
        }
      }
      return callChildren;
    });
  }

  // creator for clip-board that can share between different filesystems
  private ClipboardContent createClipboard(Node node) {
    ClipboardContent content = new ClipboardContent();
    List<String> filePaths = new Vector<>();
    // Reset on every drag so an earlier mirror is never reused.
    _tempDir = null;
    if (driveView.getValue().getFileSystem() != FileSystems.getDefault()) {
      // support drag over file systems by using a temporary directory
      try {
        _tempDir = Files.createTempDirectory("fs2mirror");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    List<Path> paths = null;
    if (node instanceof TableView) {
      @SuppressWarnings("unchecked")
      TableView<Path> view = (TableView<Path>) node;
      paths = view.getSelectionModel().getSelectedItems();
    } else if (node instanceof TreeView) {
      @SuppressWarnings("unchecked")
      TreeView<Path> view = (TreeView<Path>) node;
      paths = view.getSelectionModel()
          .getSelectedItems()
          .stream()
          .map(ti -> ti.getValue())
          .collect(Collectors.toList());
    }

    for(Path p : paths) {
      if (_tempDir != null) {
        try {
          // The copy keeps the source's last name element, e.g. /docs/a.txt becomes <temp>/a.txt,
          // and p is reassigned so the mirrored path is what gets listed.
          Path dest = _tempDir.resolve(p.getFileName().toString());
          PathUtils.copyRecursive(p, dest);
          p = dest;
        } catch (IOException e) {
          e.printStackTrace();
        }
      } 
      filePaths.add(p.toString());
    }
    content.putFilesByPath(filePaths);
    return content;
  }

  // -------------------------------------------------------
  // callbacks for dnd actions
  // -------------------------------------------------------
  private boolean checkDrop(Cell<Path> cell, Dragboard board) {
    boolean res = true;
    if (cell != null) {
      Path item = cell.getItem();
      res = item == null || (Files.isWritable(item) && Files.isDirectory(item));
    }
    return res;
  }

  /**
   * A drop on an empty table row goes into the shown folder.
   */
  private void doCopyToTable(Cell<Path> cell, Dragboard board) {
    Path path = cell.getItem();
    if (path == null) {
      path = _lastPath;
    }
    doCopy(board, path);
  }

  /**
   * A drop on an empty tree cell goes into the selected drive's root.
   */
  private void doCopyToTree(Cell<Path> cell, Dragboard board) {
    Path path = cell.getItem();
    if (path == null) {
      path = driveView.getValue();
    }
    doCopy(board,path);
  }

  /**
   * Copies each dragged file into the target directory under its own name, folders recursively; a
   * non-directory target is ignored. Files.copy without options throws if the target already
   * exists, which ends in the error alert, and each successful copy triggers a full updateViews.
   */
  private void doCopy(Dragboard board, Path path) {
    if (Files.isDirectory(path)) {
      board
      .getFiles()
      .stream()
      .forEach(file -> {
          final Path fromPath = file.toPath();
          try {
            Path target = path.resolve(fromPath.getFileName().toString());
            if (Files.isDirectory(fromPath)) {
              PathUtils.copyRecursive(fromPath, target);
            } else {
              Files.copy(fromPath, target);
            }
            updateViews(target); // copy done, update all
          } catch (IOException e) {
            // show message
            new Alert(AlertType.ERROR, "Files could not be copied.").showAndWait();
          }
      });
    }
  }

  // -------------------------------------------------------
  // common context menu 
  // -------------------------------------------------------
  private void createPopupMenu(ContextMenuEvent event, Path path) {
    // Anchors the menu at the node that raised the event, at the event's screen coordinates.
    createPopupMenu((Node)event.getSource(), event.getScreenX(), event.getScreenY());
  }

  /**
   * Rebuilds the shared menu each time: Rename (only with one visible selected cell) and Delete
   * are added only for a non-empty cell whose visible selected cells are all writable, and New
   * folder is always added last.
   */
  private void createPopupMenu(Node node, double screenX, double screenY) {
    menu.getItems().clear();
    if (isValidNode(node) && isEditable(node)){
      MenuItem itemDelete = new MenuItem("Delete");
      itemDelete.setOnAction(evt -> {
        // The actions read the selection from a view, so the view is chosen from the kind of cell
        // that opened the menu.
        Node n = (node instanceof TreeCell) ? navigationView : tableView;
        startDelete(n);
      });

      if (getSelectedCellsFromNode(node).size() == 1) {
        MenuItem itemRename = new MenuItem("Rename");
        itemRename.setOnAction(evt -> {
          Node n = (node instanceof TreeCell) ? navigationView : tableView;
          startRename(n);
        });
        menu.getItems().add(itemRename);
      }

      menu.getItems().add(itemDelete);
    }
    // create new folder
    MenuItem itemNewFolder = new MenuItem("New folder");
    itemNewFolder.setOnAction(evt -> {
      createFolder();
    });
    menu.getItems().add(itemNewFolder);

    if (menu.getItems().size() > 0) {
      menu.show(node, screenX, screenY);
    }
  }

  /**
   * Only tree or table cells holding an item count; a view itself, such as the empty table
   * background, gives false, so its menu only offers New folder.
   */
  private boolean isValidNode(Node node) {
    boolean valid = false;
    if (node instanceof TreeCell) {
      valid = ((TreeCell<?>)node).getItem() != null;
    } else if (node instanceof TableCell) {
      valid = ((TableCell<?,?>)node).getItem() != null;
    }
    return valid;
  }

  /**
   * True when every visible selected cell's path is writable; with no such cells found, 0 equals 0
   * and the result is also true.
   */
  private boolean isEditable(Node node) {
    int editable = 0;
    List<Cell<Path>> cells = getSelectedCellsFromNode(node);
    for (Cell<Path> c : cells) {
      if (Files.isWritable(c.getItem())) {
        editable++;
      }
    }
    if (editable == cells.size()) {
      return true;
    }
    return false;
  }
}
