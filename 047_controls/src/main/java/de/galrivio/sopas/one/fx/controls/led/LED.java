/*
 * Deprecated HBox wrapper that shows a single LED2 and drives it from its own colour property. OFF
 * switches the LED2 off, and any other value switches it on with the matching colour.
 */
package de.galrivio.sopas.one.fx.controls.led;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.HBox;

@Deprecated
public class LED extends HBox
{
   public enum LEDLights { OFF, BLUE, RED, YELLOW, GREEN }

   private final ObjectProperty<LEDLights> m_colorProperty = new SimpleObjectProperty<>(LEDLights.OFF);

   private final LED2 m_led = new LED2();

   public LED()
   {
      // This is called directly because the listener added below only reacts to later changes.
      update(LEDLights.OFF);
      getChildren().setAll(m_led);

      m_colorProperty.addListener((observable, oldValue, newValue) -> update(newValue));
   }

   public void setColor(LEDLights color)
   {
      colorProperty().set(color);
   }

   public LEDLights getColor()
   {
      return colorProperty().get();
   }

   public ObjectProperty<LEDLights> colorProperty()
   {
      return m_colorProperty;
   }

   private void update(LEDLights color)
   {
      // A null LED2 colour stands for OFF and is also what switches the LED2 off below.
      LED2.LED2Color l_color;
      switch (color)
      {
         case OFF: l_color = null; break;
         case GREEN: l_color = LED2.LED2Color.GREEN; break;
         case RED: l_color = LED2.LED2Color.RED; break;
         case YELLOW: l_color = LED2.LED2Color.YELLOW; break;
         case BLUE: l_color = LED2.LED2Color.BLUE; break;
         default: l_color = null;
      }

      m_led.setColor(l_color);
      m_led.setLedOn(l_color != null);
   }
}
