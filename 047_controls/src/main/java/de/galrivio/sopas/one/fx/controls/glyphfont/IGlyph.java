/*
 * Describes one glyph: its font, character code, name and style class.
 */
package de.galrivio.sopas.one.fx.controls.glyphfont;

import javafx.scene.text.Font;

public interface IGlyph {

   Font getFont();

   char getUnicode();

   String getName();

   String getStyleClass();

}
