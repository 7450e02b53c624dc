/*
 * Builds a search field from one HBox that holds a text field, a search button and a clear button.
 * The box is styled as a text field while the inner field is drawn without its own background,
 * border or padding. The onSearch handler is bound to the field's action and the search button's
 * action, so pressing Enter and clicking search run the same handler. The clear button empties the
 * text, moves focus back to the field and then calls onClear. Text, prompt text and focus requests
 * are passed through to the inner field.
 */
package de.galrivio.sopas.one.fx.controls.searchbox;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * This class represents a searchable text box with some buttons.
 */
public class SearchBox extends HBox {

   /**
    * Both icons are loaded once per class from resources next to this class and shared by the
    * image views of every instance.
    */
   private static final Image SEARCH_ICON = new Image(SearchBox.class.getResourceAsStream("start-search.png"));
   private static final Image CLEAR_ICON = new Image(SearchBox.class.getResourceAsStream("clear-search.png"));

   /**
    * The outer box takes this pseudo-class while the inner field has focus, so focus styling is
    * drawn around the whole box.
    */
   private static final PseudoClass FOCUSED_PSEUDOCLASS = PseudoClass.getPseudoClass("focused");
   private static final String DEFAULT_STYLE_CLASS = "search-box";

   private final TextField m_filterBox;
   private final Button m_searchButton;
   private final Button m_clearButton;

   private final ObjectProperty<EventHandler<ActionEvent>> m_onSearchProperty;
   private final ObjectProperty<EventHandler<ActionEvent>> m_onClearProperty;

   /**
    * Creates a new search box.
    */
   public SearchBox() {
      // These style classes make the HBox look like a text field; the inner field is transparent,
      // so the visible border and background come from this box.
      getStyleClass().setAll("text-field", "text-input", DEFAULT_STYLE_CLASS);
      setStyle("-fx-padding: 0 4 0 4");
      setAlignment(Pos.CENTER_LEFT);

      m_filterBox = createFilterBox();
      m_searchButton = createSearchButton();
      m_clearButton = createClearButton();

      m_onSearchProperty = new SimpleObjectProperty<>();
      m_onClearProperty = new SimpleObjectProperty<>();
      
      // Because these are bindings, replacing the onSearch handler updates both controls at once,
      // and calling setOnAction on either control would fail.
      m_filterBox.onActionProperty().bind(m_onSearchProperty);
      m_searchButton.onActionProperty().bind(m_onSearchProperty);

      m_filterBox.focusedProperty().addListener((observable, oldValue, newValue) -> {pseudoClassStateChanged(FOCUSED_PSEUDOCLASS, newValue);});
      // Clear is the only button wired directly; onClear is looked up on each click, so a handler
      // set later still runs.
      m_clearButton.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Emptying the text first makes the visibility bindings hide the clear button and show
            // the search button again.
            setText("");
            m_filterBox.requestFocus();
            
            // onClear runs after the text is already empty; a null handler is skipped.
            if(getOnClear() != null) {
               getOnClear().handle(event);
            }
         }
      });
      
      // The buttons swap places: with text "" only search is shown, and with "abc" only clear is
      // shown. Managed is bound along with visible, so a hidden button takes no width in the row.
      bindManagedAndVisible(textProperty().isNull().or(textProperty().isEqualTo("")), m_searchButton);
      bindManagedAndVisible(textProperty().isNotEqualTo(""), m_clearButton);
      
      getChildren().addAll(m_filterBox, m_searchButton, m_clearButton);
   }
   
   private TextField createFilterBox() {
      TextField l_textField = new TextField();
      // The id follows the box id, so a box with id "find" gives the field "find-text", and later
      // id changes carry through.
      l_textField.idProperty().bind(idProperty().concat("-text"));
      
      // Style
      l_textField.setText("");
      l_textField.setStyle("-fx-background-color: transparent; -fx-border-color: transparent; -fx-padding: 0;");
      // The field always takes the full height of the box.
      l_textField.prefHeightProperty().bind(heightProperty());

      // Layout
      HBox.setHgrow(l_textField, Priority.ALWAYS);      

      return l_textField;
   }
   
   private Button createSearchButton() {
      Button l_button = createButton();
      l_button.idProperty().bind(idProperty().concat("-search"));
      l_button.setGraphic(new ImageView(SEARCH_ICON));
      return l_button;
   }
   
   private Button createClearButton() {
      Button l_button = createButton();
      l_button.idProperty().bind(idProperty().concat("-clear"));
      l_button.setGraphic(new ImageView(CLEAR_ICON));
      return l_button;
   }

   /**
    * Shared settings for both icon buttons; Priority.NEVER leaves all spare width to the text
    * field.
    */
   private Button createButton() {
      Button l_button = new Button();
      
      // Style
      l_button.setStyle("-fx-background-color: transparent; -fx-border-color: transparent; -fx-padding: 0; -fx-cursor: default;");
      l_button.getStyleClass().add("flat");

      // Layout
      HBox.setHgrow(l_button, Priority.NEVER);
      
      return l_button;
   }

   public ObjectProperty<EventHandler<ActionEvent>> onSearchProperty() {
      return m_onSearchProperty;
   }

   public void setOnSearch(EventHandler<ActionEvent> eventHandler) {
      m_onSearchProperty.set(eventHandler);
   }

   public EventHandler<ActionEvent> getOnSearch() {
      return m_onSearchProperty.get();
   }

   public ObjectProperty<EventHandler<ActionEvent>> onClearProperty() {
      return m_onClearProperty;
   }

   public void setOnClear(EventHandler<ActionEvent> eventHandler) {
      m_onClearProperty.set(eventHandler);
   }

   public EventHandler<ActionEvent> getOnClear() {
      return m_onClearProperty.get();
   }

   public StringProperty textProperty() {
      return m_filterBox.textProperty();
   }

   public void setText(String text) {
      m_filterBox.setText(text);
   }

   public String getText() {
      return m_filterBox.getText();
   }

   public StringProperty promptTextProperty() {
      return m_filterBox.promptTextProperty();
   }

   public void setPromptText(String text) {
      m_filterBox.setPromptText(text);
   }

   public String getPromptText() {
      return m_filterBox.getPromptText();
   }

   /**
    * Focus goes to the inner field rather than to the box, so the caller can type at once.
    */
   public void requestFocus() {
      m_filterBox.requestFocus();
   }
   
   /**
    * Once bound, managed and visible on these nodes can no longer be set directly.
    */
   private static void bindManagedAndVisible(ObservableValue<? extends Boolean> mav, Node...nodes) {
      for(Node n : nodes) {
         n.managedProperty().bind(mav);
         n.visibleProperty().bind(mav);
      }
   }
}
