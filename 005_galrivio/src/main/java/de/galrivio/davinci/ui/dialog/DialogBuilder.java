package de.galrivio.davinci.ui.dialog;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * Implements a fluent API for building important dialogs.
 *
 */
public class DialogBuilder {
	/**
	 * Open dialogs keyed by dialog ID, shared by all builders. An entry is added in configStage
	 * and removed when the stage is hidden or replaced in handleReopening.
	 */
	private static Map<String, Stage> _openDialogs = Collections.synchronizedMap(new HashMap<>());
	private DialogBuilderTrait _builderTrait = new FXDialogBuilderTrait();
	private DialogBuilderSettings data;
	private Runnable _callbackOnClose = null;

	/**
	 * Create a builder from a non-FXML source.
	 * 
	 * @param id It is possible to not set the FXML path. In this case, you
	 *           have to set a name for the dialog, which has to be unique. If the dialogBuilder
	 *           creates a dialog by a non-FXML source using its builder trait, the dialog can later be activated
	 *           using this identifier (or re-opened at the last position).
	 * 
	 */
	private DialogBuilder(String id, String pathFXML) {
		data = new DialogBuilderSettings(id, pathFXML);
	}

	/**
	 * Create a builde from a FXML source.
	 * @param fxml This is the URL of the FXML file.
	 */
	public static DialogBuilder fromFXML(String fxml) {
		// The FXML URL doubles as the dialog ID, so every builder for the same file shares one
		// entry in _openDialogs.
		return new DialogBuilder(fxml, fxml);
	}

	/**
	 * If there is a need for implementing the DialogBuilderTrait for
	 * constructing builds which have not been constructed in an FXML file, you
	 * may want to use this method.
	 * 
	 * @param id this is the unique identifier for the dialog.
	 * @return the pre-constructed dialogbuilder. Use the set methods and proceed
	 *         with the .build() or .buildAndWait() methods.
	 */
	public static DialogBuilder fromId(String id) {
		return new DialogBuilder(id, null);
	}

	/**
	 * Sets the parent stage. If the dialog is modal, events of the parent stage
	 * are blocked until the dialog has been closed.
	 * 
	 * @param parent the parent stage of this dialog.
	 */
	public DialogBuilder setParentStage(Stage parent) {
		data.setParentStage(parent);
		return this;
	}

	/**
	 * If you need special handling concerning the implementation of the dialog
	 * creation, you may want to implement the dailogBuilderTrait interface.
	 * 
	 * @param trait The custom dialogBuilderTrait you want to implement.
	 */
	public DialogBuilder setDialogBuilderTrait(DialogBuilderTrait trait) {
		_builderTrait = trait;
		return this;
	}

	/**
	 * Sets a resource bundle for the dialog.
	 */
	public DialogBuilder setResourceBundle(ResourceBundle bundle) {
		data.setBundle(bundle);
		return this;
	}

	public DialogBuilder setResizable(boolean resizable) {
		data.setResizeable(resizable);
		return this;
	}

	public DialogBuilder setModal(boolean modal) {
		data.setModal(modal);
		return this;
	}

	public DialogBuilder setTitle(String title) {
		data.setTitle(title);
		return this;
	}

	/**
	 * Specifies, whether a second instance of this dialog can be opened. If it is not
	 * reopenable and has already been opened, the instance is closed, and the next creation attempt will open the dialog with the same position.
	 */
	public DialogBuilder setReopenable(boolean reopenable) {
		data.setReopenable(reopenable);
		return this;
	}
	
	public DialogBuilder setPosition(double x, double y){
		data.setPosition(x, y);
		return this;
	}

	/**
	 * When the dialog fires the close event and has been closed, this method is
	 * called.
	 */
	public DialogBuilder setOnCloseCallback(Runnable callback) {
		_callbackOnClose = callback;
		return this;
	}

	/**
	 * After having configured the dialog, this method is called to create the
	 * dialog and show it.
	 * 
	 * @return the controller object of the dialog.
	 */
	public Object build() {
		// Must run before createDialog so the previous dialog's position is stored in data before
		// configStage positions the new stage.
		handleReopening();
		Stage stg = _builderTrait.createDialog(data);
		// A null stage, for example from a null path or a failed load, skips configuration, but
		// the controller is still returned.
		if (stg != null) {
			this.configStage(stg);
		}
		return _builderTrait.getController();
	}

	/**
	 * After having configured the dialog, this method is called to create the
	 * dialog and show it. This method will block the calling thread with a
	 * secondary event queue and return after the dialog is closed.
	 * 
	 * @return the controller object of the dialog.
	 */
	public Object buildAndWait() {
		handleReopening();
		Stage stg = _builderTrait.createDialog(data);
		if (stg != null) {
			this.configStage(stg);
		} else {
			return _builderTrait.getController();
		}
		// configStage has already shown the stage, and showAndWait needs a hidden stage, so it is
		// hidden here. Its bounds are saved and restored around the hide.
		double x = stg.getX();
		double y = stg.getY();
		double w = stg.getWidth();
		double h = stg.getHeight();
		Runnable callback = _callbackOnClose;
		_callbackOnClose = null;
		_builderTrait.setVisible(false);
		_callbackOnClose = callback;
		_openDialogs.put(data.getDialogID(), stg);
		stg.setX(x);
		stg.setY(y);
		stg.setWidth(w);
		stg.setHeight(h);
		stg.showAndWait();
		return _builderTrait.getController();

	}

	private void configStage(Stage stg) {
		// initStyle, initOwner and initModality only work before the stage is first shown, which
		// happens at setVisible(true) below. This style replaces the one set by the trait.
		stg.initStyle(StageStyle.TRANSPARENT);
		_openDialogs.put(data.getDialogID(), stg);

		// a close request just hides the stage
		stg.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, (event) -> {
			stg.hide();
		});
		
		// Every hide, including the one from a close request, removes the ID from _openDialogs and
		// runs the close callback.
		stg.addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
			onStageClose(data.getDialogID());
		});

		stg.setResizable(data.isResizeable());
		stg.initOwner(data.getParentStage());

		// With a parent, only the parent is blocked. Without one, the whole application is
		// blocked.
		if (data.isModal()) {
			if (data.getParentStage() != null) {
				stg.initModality(Modality.WINDOW_MODAL);
			} else {
				stg.initModality(Modality.APPLICATION_MODAL);
			}
		}
	
		// Shown before sizing and positioning so the stage and its root have real sizes for
		// centering and decoration.
		_builderTrait.setVisible(true);
		stg.sizeToScene();
		
		// A negative X, including the default -1, means no stored position. A dialog left of the
		// primary screen therefore gets centered again.
		if ( data.getX() < 0){
			centerDialog(stg, data.getParentStage());
		} else {
			stg.setX(data.getX());
			stg.setY(data.getY());
		}

		decorate(stg, data.getTitle(), data.isResizeable(), true);
	}

	private void onStageClose(String snippedID) {
		_openDialogs.remove(snippedID);
		if (_callbackOnClose != null)
			_callbackOnClose.run();

	}

	/**
	 * Only when the dialog is not reopenable and its ID is open: its position is copied into data,
	 * and it is closed via a close request. That hides it and runs the old dialog's close
	 * callback. The second remove is a no-op if the hidden handler already removed it.
	 */
	private void handleReopening() {
		// If there is already an open dialog with the specified ID, handle it
		// accordingly.
		if (!data.isReopenable() && _openDialogs.containsKey(data.getDialogID())) {
			Stage openDialog = _openDialogs.get(data.getDialogID());
			data.setPosition(openDialog.getX(), openDialog.getY());
			openDialog.fireEvent(new WindowEvent(_openDialogs.get(data.getDialogID()), WindowEvent.WINDOW_CLOSE_REQUEST));
			_openDialogs.remove(data.getDialogID());

		}
	}

	/**
	 * Centers the root's preferred size on the reference area. For example, parent x 100 and width
	 * 800 with a root width of 400 give x = 100 + (800 - 400) / 2 = 300.
	 */
	private void centerDialog(Stage stg, Stage parentStg) {
		Parent root = stg.getScene().getRoot();
		double refX = 0;
		double refY = 0;
		double refWidth = 0;
		double refHeight = 0;

		if (parentStg != null) {
			refX = parentStg.getX();
			refY = parentStg.getY();
			refWidth = parentStg.getWidth();
			refHeight = parentStg.getHeight();
		} else {
			// no parent: center on the screen under the mouse pointer
			PointerInfo pInfo = MouseInfo.getPointerInfo();
			Point loc = pInfo.getLocation();
			// A 1x1 rectangle at the pointer; the first matching screen is used.
			ObservableList<Screen> screensForRectangle = Screen.getScreensForRectangle(loc.getX(), loc.getY(), 1, 1);
			Screen screen = screensForRectangle.get(0);
			Rectangle2D visualBounds = screen.getVisualBounds();
			refX = visualBounds.getMinX();
			refY = visualBounds.getMinY();
			refWidth = visualBounds.getWidth();
			refHeight = visualBounds.getHeight();
		}

		stg.setX(refX + ((refWidth - root.prefWidth(-1)) / 2));
		stg.setY(refY + ((refHeight - root.prefHeight(-1)) / 2));
	}

	/**
	 * Decorates the window with our own stuff.
	 * 
	 * @param stg        The stage to decorate.
	 * @param label      A label to show as headline.
	 * @param resizeable Specifies whether this window should be resizeable.
	 */
	private static void decorate(Stage stg, String label, boolean resizeable, boolean closeable) {
		// Wraps the current root in DialogDecorator.fxml and uses a null scene fill so the
		// transparent stage shows only the decorator. On IOException the stage keeps its original
		// root.
		Parent child = stg.getScene().getRoot();
		Parent root = null;
		try {
			URL url = DialogBuilder.class
					.getResource("resources/DialogDecorator.fxml");
			FXMLLoader fxmlloader = new FXMLLoader(url);
			root = (Parent) fxmlloader.load();
			stg.getScene().setFill(null);
			stg.getScene().setRoot(root);

			Node content = root.lookup("#sick-stage-content");
			// Without a BorderPane of this ID, the old root is not placed anywhere and the title,
			// resize and close settings are not applied.
			if (content != null && content instanceof BorderPane) {
				child.setStyle("-fx-background-color: transparent, #FFFFFF;");
				((BorderPane) content).setCenter(child);

				DialogDecoratorController controller = (DialogDecoratorController) fxmlloader.getController();
				controller.setTitle(label);
				controller.setResizeable(resizeable);
				controller.setCloseable(closeable);
			}

			// Makes room for the decorator frame: 30 extra width and 60 extra height. For
			// resizable dialogs these enlarged sizes become the minimum.
			stg.setHeight(stg.getHeight() + 60);
			stg.setWidth(stg.getWidth() + 30);

			if (resizeable) {
				stg.setMinHeight(stg.getHeight());
				stg.setMinWidth(stg.getWidth());
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
