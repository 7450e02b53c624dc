/*
 * Builds a two-pane file browser: the left side stacks a root combo box and a refresh button over
 * a directory tree, and the right side stacks a breadcrumb over a table with name, date and size
 * columns. All behaviour is delegated to a FileCommanderController that receives these controls
 * together with the pane's disable property. Whole file systems can be added by fetching their
 * root directories through AsyncUtils.doAsync and registering each root. The roots are remembered
 * per file system so that removeFileSystem can unregister the same paths.
 */
package de.galrivio.davinci.ui.filecommander;

import de.galrivio.davinci.ui.AsyncUtils;
import de.galrivio.davinci.ui.Breadcrumb;

import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * 
 *
 *         file commander dialog
 */
public class FileCommander extends BorderPane {

	private FileCommanderController _itsController;

	// input controls
	private ComboBox<Path> driveView;
	private Button refreshButton;

	// filecommander controls
	private TreeView<Path> navigationView;
	private TableView<Path> tableView;
	private TableColumn<Path, Path> columnName;
	private TableColumn<Path, Path> columnSize;
	private TableColumn<Path, Path> columnDate;

	private Breadcrumb<Path> breadCrumb;

	// filesystem map
	private Map<FileSystem, Iterable<Path>> _fsMap = new HashMap<>();
	
	public FileCommander() {

		driveView = new ComboBox<>();

		refreshButton = new Button();

		// The resource name is relative to this class's package, so the icon is loaded from its
		// utils subpackage.
		ImageView img = new ImageView(new Image(getClass().getResource("utils/refresh.png").toString()));
		img.setFitHeight(16.0);
		img.setFitWidth(16.0);
		img.setPickOnBounds(true);
		img.setPreserveRatio(true);
		img.setSmooth(false);
		refreshButton.setGraphic(img);

		refreshButton.setMnemonicParsing(false);
		refreshButton.setGraphicTextGap(0.0);

		navigationView = new TreeView<Path>();

		columnName = new TableColumn<Path, Path>("Name");

		columnSize = new TableColumn<Path, Path>("Size");

		columnDate = new TableColumn<Path, Path>("Date");

		tableView = new TableView<Path>();
		// The table shows the columns as Name, Date, Size, which is not the order in which the
		// fields are declared.
		tableView.getColumns().setAll(columnName, columnDate, columnSize);
		VBox.setVgrow(tableView, Priority.ALWAYS);
		// set size alignment
		columnSize.setStyle("-fx-alignment: CENTER_RIGHT;");

		breadCrumb = new Breadcrumb<>();

		// Create the splitpane for the filecommander panels
		VBox.setVgrow(navigationView, Priority.ALWAYS);

		HBox.setHgrow(driveView, Priority.ALWAYS);
		VBox.setVgrow(driveView, Priority.ALWAYS);
		driveView.setMaxWidth(Double.MAX_VALUE);
		HBox hBox = new HBox(driveView, refreshButton);
		VBox vBoxL = new VBox(hBox, navigationView);
		
		VBox vBoxR = new VBox(breadCrumb, tableView);
		SplitPane splitPane = new SplitPane(vBoxL, vBoxR);
		VBox.setVgrow(splitPane, Priority.ALWAYS);
		// The tree side starts at 30% of the width.
		splitPane.setDividerPosition(0, 0.3);

		// dialog area
		this.setCenter(new VBox(splitPane));

		// The controller receives the pane's disable property alongside the controls it drives.
		_itsController = new FileCommanderController(disableProperty(), driveView, refreshButton, navigationView,
				tableView, columnName,
				columnSize, columnDate, breadCrumb);
	}

	public void addRootPath(Path rootPath) {
		_itsController.addRootPath(rootPath);
	}

	public void removeRootPath(Path rootPath) {
		_itsController.removeRootPath(rootPath);
	}

	public void addFileSystem(FileSystem fsystem) {
		// Roots are stored and registered in the completion callback, once the asynchronous lookup
		// has delivered them.
		AsyncUtils.doAsync(() -> fsystem.getRootDirectories(), disableProperty()).thenAccept(dirs -> {
			_fsMap.put(fsystem, dirs);
			for (Path p : dirs) {
				addRootPath(p);
			}
		});

	}

	public void removeFileSystem(FileSystem fsystem) {
		// Expects a file system that was passed to addFileSystem earlier and whose root lookup has
		// already completed.
		Iterable<Path> dirs = _fsMap.get(fsystem);
		for (Path p : dirs) {
			removeRootPath(p);
		}

	}

}
