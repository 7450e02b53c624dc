/*
 * Starts a 1280x960 main window showing scaled-up text. It then builds a dialog from test.fxml
 * with a resource bundle, a title and a close callback that prints to the console. The dialog is
 * modal, resizable and not reopenable, and the main window is its parent.
 */
package de.galrivio.davinci.ui.dialog;

import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * 
 * This a test harness for the dialog test module.
 * 
 */
public class Demo extends Application {
	public void start(Stage primaryStage) {
		Text text = new Text("Main Window");
		text.setScaleX(5);
		text.setScaleY(5);
		BorderPane pane = new BorderPane(text);
		Scene scene = new Scene(pane, 1280, 960);
		primaryStage.setScene(scene);
		primaryStage.show();
		
		// The base name is looked up on the classpath as a properties bundle for the default
		// locale.
		ResourceBundle bundle = ResourceBundle.getBundle("de.galrivio.davinci.ui.dialog.test");
		DialogBuilder builder = DialogBuilder
				.fromFXML(DialogBuilder.class.getResource("test.fxml").toString())
				.setTitle("Hallo")
				.setModal(true)
				.setResizable(true)
				.setReopenable(false)
				.setOnCloseCallback(() -> System.out.println("YOOHOOO"))
				.setParentStage(primaryStage)
				.setResourceBundle(bundle);
		builder.build();
	}
	
	public static void main (String[] args) { launch(args); }
}
