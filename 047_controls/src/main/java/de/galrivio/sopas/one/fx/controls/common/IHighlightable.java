/*
 * Declares a highlighted flag held in a JavaFX boolean property, with a getter and setter, plus a
 * shared CSS pseudo-class named "highlighted" that stylesheets can match as :highlighted.
 */
package de.galrivio.sopas.one.fx.controls.common;

import javafx.beans.property.BooleanProperty;
import javafx.css.PseudoClass;

/**
 * The {@link IHighlightable} interface.
 *
 */
public interface IHighlightable {

   /**
    * PseudoClass.getPseudoClass returns one shared instance per name, so every use of this
    * constant matches the same :highlighted selector.
    */
   static final PseudoClass HIGHLIGHTED_PSEUDOCLASS = PseudoClass.getPseudoClass("highlighted");

   //------------------------------------------------------------------------------------------------------------------

   BooleanProperty highlightedProperty();

   //------------------------------------------------------------------------------------------------------------------

   void setHighlighted(boolean highlighted);

   //------------------------------------------------------------------------------------------------------------------

   boolean isHighlighted();

   //------------------------------------------------------------------------------------------------------------------

}
