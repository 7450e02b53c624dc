/*
 * Wraps a JavaFX Stage with a scene loaded from an FXML file, with this object as the controller,
 * so the injected root, content and glass panes belong to the decorator. The constructor sets up
 * bindings that derive a coarse State and a WindowState from the stage's maximized, iconified and
 * x properties. A subclass must call decorate() once to build and install the scene, add the
 * keyboard handlers and put a progress view on the glass pane. From then on, styling changes from
 * the styling manager are removed from and applied to the scene, and the scene must not be
 * replaced.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.styling.IStageStyling;
import de.galrivio.sopas.one.toolkit.fx.styling.IStylingManager;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public abstract class StageDecorator {
   /**
    * Of these values, the constructor's binding only ever produces NORMAL and MAXIMIZED.
    */
   public static enum State {
      NORMAL,
      MAXIMIZED,
      DOCK_LEFT,
      DOCK_RIGHT,
      HINT_MAXIMIZE,
      HINT_DOCK_LEFT,
      HINT_DOCK_RIGHT,
      
      ;
      
      public final static State[]   VALUES = values();
   }
   
   private enum WindowState {
      NORMAL,
      MINIMIZED,
      MAXIMIZED
   }
   
   @FXML private AnchorPane      rootPane;
   @FXML private BorderPane      contentPane;
   @FXML protected StackPane     glassPane;
   
   private final Stage           m_stage;
   private final String          m_title;
   private final List<Image>     m_favicons;
   private final URL             m_fxml;
   
   /**
    * Kept in a field because the styling property only gets a WeakChangeListener wrapper; this
    * strong reference keeps the listener alive as long as the decorator lives.
    */
   private final ChangeListener<IStageStyling> m_stylingChangedListener   = this::handleStageStylingChanged;

   private final IStylingManager             m_stylingManager;
   
   /**
    * Bound to m_stateBinding except during setState, so it always follows the stage's maximized
    * flag.
    */
   private final ObjectProperty<State>       m_state                      = new SimpleObjectProperty<>( State.NORMAL );
   
   /**
    * Tracks minimized, maximized or normal so that updateWindowState can react when the window is
    * restored.
    */
   private final ObjectProperty<WindowState> m_windowState                = new SimpleObjectProperty<>( this, "windowState", WindowState.NORMAL );
   
   private GlassPaneProgressView m_progressView;
   private ObjectBinding<State>  m_stateBinding;
   
   
   protected StageDecorator( Stage stage, String title, List<Image> favicons, URL fxml ) {
      this( stage, title, favicons, fxml, IStylingManager.getInstance() );
   }
   
   protected StageDecorator( Stage stage, String title, List<Image> favicons, URL fxml, IStylingManager stylingManager ) {
      m_stage                = Objects.requireNonNull( stage, "Stage for StageDecorator is null!" );
      m_title                = title;
      m_favicons             = favicons;
      m_fxml                 = fxml;
      m_stylingManager       = stylingManager;
      
      m_stylingManager.stylingProperty().addListener( new WeakChangeListener<>( m_stylingChangedListener ) );
      
      // The same binding object is stored so that setState can bind m_state to it again after
      // unbinding.
      m_stateBinding = Bindings.createObjectBinding( () -> m_stage.isMaximized()?State.MAXIMIZED:State.NORMAL, m_stage.maximizedProperty() );
      m_state.bind( m_stateBinding );
      
      
      m_windowState.bind( Bindings.createObjectBinding( () -> {
         boolean l_isMaximized = stage.isMaximized();
         boolean l_isMinimized = stage.isIconified();
         if( l_isMaximized && l_isMinimized ) {
            //inconsistent state: an x position of -32000 or less means the window is minimized
            return stage.getX()<=-32000 ? WindowState.MINIMIZED : WindowState.MAXIMIZED;
         } else if( l_isMaximized ) {
            return WindowState.MAXIMIZED;
         } else if( l_isMinimized ) {
            return WindowState.MINIMIZED;
         }
         return WindowState.NORMAL;
      }, stage.iconifiedProperty(), stage.maximizedProperty(), stage.xProperty() ) );
      
      // The cast picks the ChangeListener overload of addListener for the method reference.
      m_windowState.addListener( (ChangeListener<WindowState>) this::updateWindowState );
   }
   

   
   /**
    * Must run before getITaskProgressDisplay, getRootPane or getContentPane return anything but
    * null, because the FXML load injects the panes. An IOException from loading is rethrown
    * unchecked.
    */
   protected void decorate() {
      try {
         final FXMLLoader l_loader = FXUtil.loadFXML( m_fxml, this );
         final Scene l_scene = new Scene( l_loader.getRoot(), Color.WHITE );

         // A styling already active when the scene is built is applied here; later changes arrive
         // through handleStageStylingChanged.
         if( m_stylingManager.getStyling()!=null ) {
            m_stylingManager.getStyling().apply( l_scene, rootPane );
         }

         m_stage.setScene( l_scene );

         m_stage.setTitle( m_title );
         if( m_favicons!=null ) {
            m_stage.getIcons().setAll( m_favicons );
         }

         // Enter on an enabled, non-default button fires it, deferred with runLater, and the event
         // is consumed; default buttons are left to their own Enter handling.
         l_scene.setOnKeyPressed( ( e ) -> {
            if( (e.getTarget() instanceof Button) && (e.getCode()==KeyCode.ENTER) ) {
               final Button l_button = (Button) e.getTarget();
               if( !l_button.isDisabled() && !l_button.isDefaultButton() ) { //'default' buttons work by default
                  Platform.runLater( l_button::fire );
                  e.consume();
               }
            }

         } );
         // Only a bare ALT release moves focus to the menu; with Control, Meta or Shift held, the
         // event passes on.
         l_scene.setOnKeyReleased( ( event )-> {
            if( (event.getCode()==KeyCode.ALT) && !event.isControlDown() && !event.isMetaDown() && !event.isShiftDown() ) {
               focusMenu();
               event.consume();
            }
         } ); 
      } catch( IOException e ) {
         throw new RuntimeException( "Failed to create Acme stage", e );
      }

      // Any later scene change on the stage throws, because the bindings, handlers and styling
      // here are tied to this one scene.
      m_stage.sceneProperty().addListener( (ChangeListener<? super Scene>) ( observable, oldScene, newScene ) -> {
         throw new RuntimeException( "Do not change the scene when the Acme stage decorator is applied" );
      } );

      m_progressView = new GlassPaneProgressView( m_stage, glassPane );
      glassPane.getChildren().add( m_progressView );
      // The progress view may take at most 60% of the glass pane in each direction, for example at
      // most 600 by 300 on a 1000 by 500 pane.
      m_progressView.maxWidthProperty().bind( glassPane.widthProperty().multiply( 0.6 ) );
      m_progressView.maxHeightProperty().bind( glassPane.heightProperty().multiply( 0.6 ) );
      // On hiding, the progress view is removed from the glass pane and both key handlers are
      // cleared from the scene.
      m_stage.addEventHandler( WindowEvent.WINDOW_HIDDEN, ( e ) -> Platform.runLater( () -> {glassPane.getChildren().remove( m_progressView );} ) );
      m_stage.addEventHandler( WindowEvent.WINDOW_HIDDEN, ( e ) -> m_stage.getScene().setOnKeyPressed( null ) );
      m_stage.addEventHandler( WindowEvent.WINDOW_HIDDEN, ( e ) -> m_stage.getScene().setOnKeyReleased( null ) );
   }
   
   /**
    * Moves the focus to the menu. Invoked when the ALT key is released
    * without other modifiers.
    */
   protected abstract void focusMenu();
   
   @FXML
   protected void initialize() {
   }

   public ObjectProperty<State> stateProperty() {
      return m_state;
   }
   
   /**
    * m_state is bound and cannot be set directly, so it is unbound, the stage's maximized flag is
    * set, and it is bound again, which recomputes the value. Only MAXIMIZED maximizes:
    * setState(DOCK_LEFT) un-maximizes the stage and the state reads NORMAL. A null argument
    * throws.
    */
   public void setState( State s ) {
      m_state.unbind();
      m_stage.setMaximized( s.equals( State.MAXIMIZED ) );
      m_state.bind( m_stateBinding );
   }
   
   private void updateWindowState( ObservableValue<? extends WindowState> observable, WindowState oldState, WindowState newState ) {

      // On leaving the minimized state, the root pane's background is cleared and then set back to
      // the same value, so the background is applied again.
      if( WindowState.MINIMIZED.equals( oldState ) ) {
         if( rootPane != null ) {
            final Background l_background = rootPane.backgroundProperty().get();
            rootPane.setBackground( null );
            rootPane.setBackground( l_background );
         }
      }
   }
   
   public State getState() {
      return m_state.get();
   }
   
   protected Stage getStage() {
      return m_stage;
   }
   
   protected AnchorPane getRootPane() {
      return rootPane;
   }
   
   protected BorderPane getContentPane() {
      return contentPane;
   }
   
   public StringProperty titleProperty() {
      return m_stage.titleProperty();
   }
   

   
   public void setCloseRequestHandler( EventHandler<WindowEvent> closeRequestHandler ) {
      m_stage.setOnCloseRequest( closeRequestHandler );
   }
   
   /**
    * The old styling is removed before the new one is applied; either may be null. This uses the
    * stage's current scene and the injected root pane, so it expects decorate to have run.
    */
   private void handleStageStylingChanged( ObservableValue<? extends IStageStyling> observable, IStageStyling oldStyling, IStageStyling newStyling ) {
      if( oldStyling != null ) {
         oldStyling.remove( getStage().getScene(), rootPane );
      }
      if( newStyling != null ) {
         newStyling.apply( getStage().getScene(), rootPane );
      }
   }
   
   /**
    * Null until decorate has created the glass pane progress view.
    */
   public ITaskProgressDisplay getITaskProgressDisplay() {
      return m_progressView;
   }
}
