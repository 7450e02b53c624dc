/*
 * Adapts one FontAwesomeGlyphs constant to both IGlyph and IGlyphSupplier, so the same object can
 * be handed to GlyphIcon either as a glyph or as a supplier. Every IGlyph method delegates to the
 * wrapped constant, and getGlyph returns that constant itself. The @NamedArg on the constructor
 * lets FXML build it from a glyph attribute.
 */
package de.galrivio.sopas.one.fx.controls.glyphfont;

import java.util.Objects;

import javafx.beans.NamedArg;
import javafx.scene.text.Font;

/**
 * Thin wrapper around the {@link FontAwesomeGlyphs}.
 *
 */
public class FontAwesomeGlyph implements IGlyph, IGlyphSupplier {

   private final FontAwesomeGlyphs m_glyph;

   //------------------------------------------------------------------------------------------------------------------

   public FontAwesomeGlyph(@NamedArg(value = "glyph") FontAwesomeGlyphs glyph) {
      // A null glyph fails here with a NullPointerException, so m_glyph is set once and is
      // non-null for the object's whole life.
      m_glyph = Objects.requireNonNull(glyph, "Glyph is null!");
   }

   //------------------------------------------------------------------------------------------------------------------

   @Override
   public FontAwesomeGlyphs getGlyph() {
      // Returning the wrapped constant fulfils IGlyphSupplier, so GlyphIcon.getGlyph on this
      // supplier yields the enum constant, not this wrapper.
      return m_glyph;
   }

   //------------------------------------------------------------------------------------------------------------------

   @Override
   public Font getFont() {
      return m_glyph != null ? m_glyph.getFont() : null;
   }

   //------------------------------------------------------------------------------------------------------------------

   @Override
   public char getUnicode() {
      return m_glyph != null ? m_glyph.getUnicode() : (char) 0;
   }

   //------------------------------------------------------------------------------------------------------------------

   @Override
   public String getName() {
      return m_glyph != null ? m_glyph.getName() : null;
   }

   //------------------------------------------------------------------------------------------------------------------

   @Override
   public String getStyleClass() {
      return m_glyph != null ? m_glyph.getStyleClass() : "";
   }

   //------------------------------------------------------------------------------------------------------------------

}
