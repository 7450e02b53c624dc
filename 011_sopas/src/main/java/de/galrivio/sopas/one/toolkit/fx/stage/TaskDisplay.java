/*
 * Shows a progress indicator with a title and a message label, built from FXML in which this pane
 * is both root and controller. The accessors hand out the injected controls' own properties so a
 * caller can bind task values to them.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;

public class TaskDisplay extends StackPane {
   @FXML private ProgressIndicator progressIndicator;
   @FXML private Label             progressTitle;
   @FXML private Label             progressMessage;
   
   /**
    * A load failure is rethrown unchecked, so no half-built display is returned.
    */
   public TaskDisplay() {
      try {
         FXUtil.loadFXML( this, this );
      } catch( IOException e ) {
         throw new RuntimeException( e );
      }
   }
   
   public StringProperty titleProperty() {
      return progressTitle.textProperty();
   }
   
   public StringProperty messageProperty() {
      return progressMessage.textProperty();
   }
   
   public DoubleProperty progressProperty() {
      return progressIndicator.progressProperty();
   }
}
