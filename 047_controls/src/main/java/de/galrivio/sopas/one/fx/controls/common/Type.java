/*
 * Enumerates message severities, each with an optional image and a matching FontAwesome glyph.
 * Images are loaded from PNG resources beside this class when the enum is first initialised.
 * NO_IMAGE has neither: its image and its glyph are null. An IOException from a resource stream is
 * rethrown unchecked, which aborts initialisation of the whole enum.
 */
package de.galrivio.sopas.one.fx.controls.common;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.IGlyph;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;

/**
 * The {@link Type} enumeration.
 *
 */
public enum Type {

   NO_IMAGE(""), INFORMATION("information_16x16.png"), WARNING("warning_16x16.png"), ERROR("error_16x16.png");

   private final Image m_image;

   private Type(String imageName) {
      // An empty name marks NO_IMAGE, which gets a null image instead of a resource lookup.
      if (imageName.isEmpty()) {
         this.m_image = null;
      } else {
         // The relative name resolves against this class's package, and try-with-resources closes
         // the stream once Image has read it.
         try (InputStream l_imageInput = Type.class.getResourceAsStream(imageName)) {
            this.m_image = new Image(l_imageInput);
         } catch (IOException l_exception) {
            // The checked exception can only come from closing the stream; wrapping it lets the
            // enum constructor throw it.
            throw new RuntimeException(l_exception);
         }
      }
   }

   //------------------------------------------------------------------------------------------------------------------

   public Image getImage() {
      return this.m_image;
   }

   //------------------------------------------------------------------------------------------------------------------

   public IGlyph getGlyph() {
      if (Type.WARNING.equals(this))
         return FontAwesomeGlyphs.EXCLAMATION_TRIANGLE;

      if (Type.ERROR.equals(this))
         return FontAwesomeGlyphs.TIMES_CIRCLE;

      if (Type.INFORMATION.equals(this))
         return FontAwesomeGlyphs.EXCLAMATION_CIRCLE;

      // Only NO_IMAGE reaches this line, so callers must handle a null glyph for it.
      return null;
   }

   //------------------------------------------------------------------------------------------------------------------

}
