/*
 * Builds a dialog stage by loading the FXML path as a URL with the settings' resource bundle, and
 * keeps the loaded controller for getController. The stage gets the title and parent, window
 * modality and the utility style, and it stays hidden until DialogBuilder.configStage calls
 * setVisible(true). A null path or a load failure returns null.
 */
package de.galrivio.davinci.ui.dialog;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * A dialog builder trait that creates the dialogs using JavaFX external FXML
 * files.
 *
 */
public class FXDialogBuilderTrait implements DialogBuilderTrait {
	private Stage _stg = null;
	private Object _controller;

	/**
	 * 
	 * Uses a JavaFX FXML file for creating visuals.
	 */
	public Stage createDialog(DialogBuilderSettings dialogBuilder) {
		// Reset so that a call with no FXML, or a failed one, returns null rather than a stage
		// from an earlier call.
		_stg = null;
		String fxml = dialogBuilder.getFXMLPath();
		if (fxml != null) {
		    FXMLLoader loader;
		    try {
				// The path must be a full URL string; a malformed one throws
				// MalformedURLException, which is an IOException and is caught below.
				loader = new FXMLLoader(new URL(fxml), dialogBuilder.getBundle());
				Node node = loader.load();
				_controller = loader.getController();
				
				Scene scene = new Scene((Parent) node);
				_stg = new Stage();
				this.setVisible(false);
				_stg.setTitle(dialogBuilder.getTitle());
				_stg.initOwner(dialogBuilder.getParentStage());
				_stg.initModality(Modality.WINDOW_MODAL);
				_stg.initStyle(StageStyle.UTILITY);
				_stg.setScene(scene);
			} catch (IOException e) {
				e.printStackTrace();
			}
		   
		}
		return _stg;
	}

	@Override
	public void setVisible(boolean visible) {
		// Acts on the stage from the most recent createDialog call.
		if (visible) {
			_stg.show();
		} else {
			_stg.hide();
		}
	}

	@Override
	public Object getController() {
		return _controller;
	}
}
