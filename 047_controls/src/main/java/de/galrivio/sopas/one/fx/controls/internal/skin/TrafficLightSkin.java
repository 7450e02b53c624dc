/*
 * Draws a TrafficLight as three lamp panes in a row (green, yellow, red) inside an HBox with 2
 * pixels of spacing. Each lamp carries the light style class plus its colour name. The lamp
 * matching the control's status gets the on pseudo-class so a stylesheet can light it, and a
 * listener on the status property repeats this on each change. Minimum, maximum and preferred
 * sizes are all the same, so the control keeps the size of its lamps plus insets.
 */
package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.control.SkinBase;

/**
 * This class defines how the traffic light control will be drawn
 * 
 *
 */
public class TrafficLightSkin extends SkinBase<TrafficLight>
{
   private static final String LIGHT_STYLE_CLASS = "light";
   private static final PseudoClass ON = PseudoClass.getPseudoClass("on");

   private final HBox m_container;

   private final StackPane m_greenLight;
   private final StackPane m_yellowLight;
   private final StackPane m_redLight;

   public TrafficLightSkin(TrafficLight control)
   {
      // The skin installs no key handling, so the control reacts to no input.
      super(control);
      control.setFocusTraversable(false);

      // The spacing of 2 is read back in computePrefWidth, so the reported width follows any
      // change made here.
      m_container = new HBox(2);

      m_greenLight = new StackPane(); m_greenLight.setId("green"); m_greenLight.getStyleClass().setAll(LIGHT_STYLE_CLASS, "green");
      m_yellowLight = new StackPane(); m_yellowLight.setId("yellow"); m_yellowLight.getStyleClass().setAll(LIGHT_STYLE_CLASS, "yellow");
      m_redLight = new StackPane(); m_redLight.setId("red"); m_redLight.getStyleClass().setAll(LIGHT_STYLE_CLASS, "red");

      m_container.getChildren().addAll(m_greenLight, m_yellowLight, m_redLight);

      // This runs once here because the listener registered next fires only on later changes, not
      // for the status already set.
      computeLightStatus();

      registerChangeListener(control.statusProperty(), p -> handleControlPropertyChanged("STATUS"));

      getChildren().add(m_container);
   }

   protected void handleControlPropertyChanged(String propertyName)
   {
      if ("STATUS".equals(propertyName))
      {
         computeLightStatus();
      }
   }

   private void computeLightStatus()
   {
      TrafficLight l_trafficLight = getSkinnable();
      // The status must be non-null because equals is called on it. For GREEN, YELLOW or RED,
      // exactly one lamp ends up with the pseudo-class and the other two lose it.
      m_greenLight.pseudoClassStateChanged(ON, l_trafficLight.getStatus().equals(TrafficLight.Status.GREEN));
      m_yellowLight.pseudoClassStateChanged(ON, l_trafficLight.getStatus().equals(TrafficLight.Status.YELLOW));
      m_redLight.pseudoClassStateChanged(ON, l_trafficLight.getStatus().equals(TrafficLight.Status.RED));
   }

   @Override protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight)
   {
      // The content bounds passed in are not used; the container is sized to its own preferred
      // width and height.
      m_container.resize(snapSize(m_container.prefWidth(-1)), snapSize(m_container.prefHeight(-1)));
   }

   @Override protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
   }

   @Override protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
   }

   @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      // The height is that of the tallest lamp. For example, lamps of 10, 12 and 10 give 12, plus
      // the top and bottom insets.
      double l_maxHeight = Math.max(0, snapSize(m_greenLight.prefHeight(-1)));
      l_maxHeight = Math.max(l_maxHeight, snapSize(m_yellowLight.prefHeight(-1)));
      l_maxHeight = Math.max(l_maxHeight, snapSize(m_redLight.prefHeight(-1)));

      return topInset + l_maxHeight + bottomInset;
   }

   @Override protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
   }

   @Override protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
   }

   @Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
   {
      double l_spacing = snapSpace(m_container.getSpacing());
      // With three lamps of preferred width 10 and spacing 2, this gives 10+2+10+2+10 = 34, to
      // which the left and right insets are added.
      double l_width = snapSize(m_greenLight.prefWidth(-1)) + l_spacing +
            snapSize(m_yellowLight.prefWidth(-1)) + l_spacing +
            snapSize(m_redLight.prefWidth(-1));

      return leftInset + l_width + rightInset;
   }
}
