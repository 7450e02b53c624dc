/*
 * JavaFX control for a single LED with two independent properties, a colour and an on flag. Its
 * look comes from the LED2Skin returned by createDefaultSkin together with the led style class.
 */
package de.galrivio.sopas.one.fx.controls.led;

import de.galrivio.sopas.one.fx.controls.internal.skin.LED2Skin;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class LED2 extends Control
{
   private static final String DEFAULT_STYLE_CLASS = "led";

   public enum LED2Color {BLUE, GREEN, RED, ORANGE, YELLOW }

   private final ObjectProperty<LED2Color> m_colorProperty = new SimpleObjectProperty<>();
   private final BooleanProperty m_ledOnProperty = new SimpleBooleanProperty();

   public LED2()
   {
      this(null);
   }

   public LED2(LED2Color color)
   {
      // A null colour is not written, so the colour property keeps its initial null value.
      Optional.ofNullable(color).ifPresent(this::setColor);
      // setAll replaces any style classes already present with led alone.
      getStyleClass().setAll(DEFAULT_STYLE_CLASS);
   }

   public void setColor(LED2Color color)
   {
      colorProperty().set(color);
   }

   public LED2Color getColor()
   {
      return colorProperty().get();
   }

   public ObjectProperty<LED2Color> colorProperty()
   {
      return m_colorProperty;
   }

   /**
    * The on flag is separate from the colour, so a colour can be set while the LED is off.
    */
   public void setLedOn(boolean on)
   {
      m_ledOnProperty.set(on);
   }

   public BooleanProperty ledOnProperty()
   {
      return m_ledOnProperty;
   }

   public boolean isLedOn()
   {
      return m_ledOnProperty.get();
   }

   @Override
   protected Skin<?> createDefaultSkin()
   {
      return new LED2Skin(this);
   }
}
