/*
 * Saves and restores a window's layout: its bounds, a state stored as a StageDecorator.State
 * ordinal, and per-node settings for split panes, tab panes, titled panes and navigation bars,
 * keyed by node id. collect reads these from a JavaFX Stage or a Swing JFrame, and apply writes
 * them back after moving bounds that don't fit wholly on a screen. JAXB maps only the annotated
 * fields. readPreferences and writePreferences are hooks with empty bodies here, run by initialize
 * and at the end of each collect.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.jaxb.RectangleXmlAdapter;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With access type NONE, only the fields annotated below are written to or read from XML.
 */
@XmlAccessorType( XmlAccessType.NONE )
public class StageInfo {
   @XmlAttribute( name = "bounds", required = false )
   @XmlJavaTypeAdapter( RectangleXmlAdapter.class )
   private Rectangle                   m_bounds = new Rectangle();

   /**
    * Saved as an ordinal, so its meaning depends on the order of the State constants.
    */
   @XmlAttribute( name = "state", required = false )
   private int                         m_state  = StageDecorator.State.NORMAL.ordinal();

   /**
    * Holds divider positions for each SplitPane id.
    */
   @XmlElementWrapper( name = "SplitPanes", required = false )
   private Map<String, double[]>       m_splitPanes   = new HashMap<String, double[]>();

   @XmlElementWrapper( name = "TabPanes", required = false )
   private Map<String, Integer>        m_tabPanes  = new HashMap<String, Integer>();

   @XmlElementWrapper( name = "TitledPanes", required = false )
   private Map<String, Boolean>        m_titledPanes  = new HashMap<String, Boolean>();

   /**
    * Maps each NavigationBar id to its selected index.
    */
   @XmlElementWrapper( name = "Workflows", required = false )
   private Map<String, Integer>        m_navigationBars = new HashMap<String, Integer>();

   public StageInfo() {
      initialize();
   }

   protected Rectangle getBounds() {
      return m_bounds;
   }

   protected void setBounds( Rectangle bounds ) {
      m_bounds = bounds;
   }

   protected int getState() {
      return m_state;
   }

   protected void setState( int state ) {
      m_state = state;
   }

   protected void readPreferences() {
   }
   
   protected void writePreferences() {
   }
   
   private void initialize() {
      // Starts the bounds at extreme values: each position is Integer.MAX_VALUE and each size
      // Integer.MIN_VALUE, unless readPreferences replaces them.
      m_bounds = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
      readPreferences();

      // Delete old data (if any)
      m_splitPanes.clear();
      m_tabPanes.clear();
      m_titledPanes.clear();
   }

   /**
    * Iconified or maximized windows leave the bounds as initialize set them, so only normal-window
    * geometry is recorded. When a decorator is given, its state ordinal replaces the one taken
    * from the stage. The whole scene graph is then walked to record node settings.
    */
   public void collect(final Stage stage, final StageDecorator decorator) {
      initialize();
      if (!stage.isIconified() && !stage.isMaximized()) {
         m_bounds.setRect(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
      }
      m_state = getStageState( stage );

      if (decorator == null) {
         if (!stage.isIconified() && !stage.isMaximized()) {
            m_bounds.setRect(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
         }
      } else {
         m_state = decorator.getState().ordinal();
      }

      collectParentInfo( stage.getScene().getRoot() );
      writePreferences();
   }

   /**
    * Visits the parent and then every descendant depth-first, so nested panes at any depth are
    * recorded.
    */
   private void collectParentInfo( final Parent parent ) {
      collectNodeInfo( parent );
      for( Node n : parent.getChildrenUnmodifiable() ) {
         if( n instanceof Parent ) {
            Parent child = (Parent)n;
            collectParentInfo( child );
         } else {
            collectNodeInfo( n );
         }
      }
   }

   private void collectNodeInfo( final Node node ) {
      // Nodes without a non-empty id are skipped, because the id is the map key used by apply.
      if ((node.getId() != null) && (node.getId().length() > 0)) {
         if (node instanceof SplitPane) {
            final SplitPane splitPane = (SplitPane)node;
            m_splitPanes.put( node.getId(), splitPane.getDividerPositions() );
         } else if (node instanceof TabPane) {
            final SingleSelectionModel<Tab> tabSelecitonModel = ((TabPane)node).getSelectionModel();
            // Stores -1 when no tab is selected; apply ignores negative indices.
            m_tabPanes.put( node.getId(), tabSelecitonModel.getSelectedIndex() );
         } else if (node instanceof TitledPane) {
            m_titledPanes.put( node.getId(), ((TitledPane)node).isExpanded() );
         } else if (node instanceof NavigationBar) {
            final NavigationBar navigationBar = (NavigationBar)node;
            m_navigationBars.put( node.getId(), navigationBar.getSelectionModel().getSelectedIndex() );
         }
      }
   }

   /**
    * A frame that is iconified or maximized in either direction keeps the bounds from initialize,
    * and the state is reduced to NORMAL or MAXIMIZED.
    */
   public void collect(final JFrame frame) {
      initialize();
      if (((frame.getState() & Frame.ICONIFIED) == 0) && ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)) {
         m_bounds.setRect(frame.getBounds());
      }
      m_state = getJFrameState( frame );
      writePreferences();
   }

   /**
    * Bounds are fixed up before they are set. m_state must be a valid State ordinal when a
    * decorator is given, since it indexes values(). The scene must already be set, because node
    * settings are applied by walking its root.
    */
   public void apply(final Stage stage, final StageDecorator decorator, Rectangle ownerBounds) {
      adaptBounds(ownerBounds);
      stage.setX(m_bounds.x);
      stage.setY(m_bounds.y);
      stage.setWidth(m_bounds.width);
      stage.setHeight(m_bounds.height);
      if (decorator == null) {
         stage.setMaximized(isMaximized( m_state ));
      } else {
         decorator.setState(StageDecorator.State.values()[m_state]);
      }
      applyParentInfo( stage.getScene().getRoot() );
   }

   private void applyParentInfo( final Parent parent ) {
      applyNodeInfo( parent );
      for (Node n : parent.getChildrenUnmodifiable()) {
         if (n instanceof Parent) {
            Parent child = (Parent)n;
            applyParentInfo( child );
         } else {
            applyNodeInfo( n );
         }
      }
   }

   private void applyNodeInfo( final Node node ) {
      if ((node.getId() != null) && (node.getId().length() > 0)) {
         if (node instanceof SplitPane) {
            final SplitPane splitPane = (SplitPane)node;
            double[] l_positions = m_splitPanes.get( node.getId() );
            if (l_positions != null) {
               splitPane.setDividerPositions( l_positions );
            }
         } else if (node instanceof TabPane) {
            final TabPane tabPane = (TabPane)node;
            Integer l_pos = m_tabPanes.get( node.getId() );
            // Negative or missing tab indices leave the current selection alone.
            if ((l_pos != null) && (l_pos >= 0)) {
               tabPane.getSelectionModel().select( l_pos );
            }
         } else if (node instanceof TitledPane) {
            Boolean l_expanded = m_titledPanes.get( node.getId() );
            if (l_expanded != null) {
               ((TitledPane)node).setExpanded( l_expanded );
            }
         } else if (node instanceof NavigationBar) {
            final NavigationBar l_navigationBar = (NavigationBar)node;
            Integer l_index = m_navigationBars.get( node.getId() );
            // An index outside the bar's items is ignored; a valid index whose item is hidden or
            // disabled selects index 0 instead.
            if ((l_index != null) && (l_index >= 0) && (l_index < l_navigationBar.getItemsUnmodifiable().size())) {
               NavigationBarItem l_item = l_navigationBar.getItemsUnmodifiable().get( l_index );
               if( l_item.isVisible() && !l_item.isDisabled() ) {
                  l_navigationBar.getSelectionModel().clearAndSelect( l_index );
               } //else - the item is hidden or disabled - select the first item
               else {
                  l_navigationBar.getSelectionModel().clearAndSelect( 0 );
               }
            }
         }
      }
   }

   public void apply(final JFrame frame, Rectangle ownerBounds) {
      adaptBounds(ownerBounds);
      frame.setBounds( m_bounds );
      frame.setExtendedState( isMaximized( m_state ) ? Frame.MAXIMIZED_BOTH : Frame.NORMAL );
   }
   
   /**
    * When the saved bounds don't fit on a single screen, the window is placed on the default
    * screen, or on the first screen that intersects the owner's bounds, then inset by 100 pixels
    * per side. For example, a 1920 by 1080 screen at the origin gives x 100, y 100, width 1720 and
    * height 880.
    */
   private void adaptBounds(Rectangle ownerBounds) {
      if (!isCompletelyVisible( m_bounds )) {
         m_bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
               .getDefaultConfiguration().getBounds();
         
         /**
          * if the owner of current window is given take the screen the owner is using
          */
         if (ownerBounds != null) {
            for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
               Rectangle l_rc = gd.getDefaultConfiguration().getBounds();
               if (l_rc.intersects( ownerBounds )) {
                  m_bounds = l_rc;
                  break;
               }
            }
         }
         
         m_bounds.x += 100;
         m_bounds.y += 100;
         m_bounds.width -= 2 * 100;
         m_bounds.height -= 2 * 100;
      }
   }

   /**
    * Each candidate is first shrunk by one pixel per side, so a window that overhangs a screen by
    * one pixel still counts as visible: bounds of -1, -1, 1922 by 1082 become 0, 0, 1920 by 1080.
    */
   private boolean isCompletelyVisible( Rectangle dwBounds ) {
      for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
         Rectangle l_temp = new Rectangle( dwBounds );
         l_temp.grow( -1, -1 );
         if (gd.getDefaultConfiguration().getBounds().contains( l_temp )) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Only the MAXIMIZED ordinal counts, so dock and hint states restore as not maximized.
    */
   protected boolean isMaximized( final int state ) {
      if( state == StageDecorator.State.MAXIMIZED.ordinal()) return true;
      return false;
   }
   
   protected int getStageState(Stage stage) {
      return (stage.isMaximized() ? StageDecorator.State.MAXIMIZED : StageDecorator.State.NORMAL).ordinal();
   }
   
   protected int getJFrameState( final JFrame frame ) {
      // Maximized in either direction counts as MAXIMIZED.
      return ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == 0 ? StageDecorator.State.NORMAL : StageDecorator.State.MAXIMIZED).ordinal();
   }
}
