/*
 * A Labeled control that shows a single font glyph, with size, fixed width, fixed height and fill
 * exposed as CSS-styleable properties; GlyphIconSkin does the rendering. The glyph is held as an
 * IGlyphSupplier, and setters that take an IGlyph wrap it in a lambda. Changing the supplier
 * rewrites the style classes so the node carries "glyph" plus the current glyph's own class. The
 * styleable properties are created lazily and start at their defaults, a null passed to a setter
 * restores the default, and focus traversal is turned off through applyStyle so a stylesheet can
 * still turn it on.
 */
package de.galrivio.sopas.one.fx.controls.glyphfont;

import de.galrivio.sopas.one.fx.controls.internal.skin.GlyphIconSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableProperty;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Labeled;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class GlyphIcon extends Labeled {

   /**
    * Base style class; it is the only class that the glyph property's invalidation keeps.
    */
   private static final String DEFAULT_STYLECLASS = "glyph";
   /**
    * Initial value and null fallback for both the fixed width and the fixed height, and also their
    * CSS initial value.
    */
   private static final Double DEFAULT_ICON_SIZE = -1.0;
   /**
    * Initial value and null fallback for the glyph size, and the size used by the constructors
    * that take none.
    */
   private static final Double DEFAULT_FONT_SIZE = 12.;
   /**
    * Initial value and null fallback for the fill, and the CSS initial value of -glyph-fill.
    */
   private static final Paint DEFAULT_FILL = Color.BLACK;

   /**
    * All five properties stay null until their accessor first runs; the CSS metadata checks for
    * null before testing isBound.
    */
   private ObjectProperty<IGlyphSupplier> m_glyphProperty;
   private ObjectProperty<Number> m_glyphFixedWidthProperty;
   private ObjectProperty<Number> m_glyphFixedHeightProperty;
   private ObjectProperty<Number> m_glyphSizeProperty;
   private ObjectProperty<Paint> m_glyphFillProperty;

   //------------------------------------------------------------------------------------------------------------------

   public GlyphIcon(IGlyph glyph) {
      this(glyph, DEFAULT_FONT_SIZE);
   }

   //------------------------------------------------------------------------------------------------------------------

   public GlyphIcon(IGlyph glyph, double glyphSize) {
      // The lambda captures this glyph, so the supplier keeps returning the same instance; a null
      // glyph gives a supplier that returns null.
      this(() -> glyph, glyphSize);
   }

   //------------------------------------------------------------------------------------------------------------------

   public GlyphIcon(@NamedArg(value = "glyph") IGlyphSupplier supplier) {
      this(supplier, DEFAULT_FONT_SIZE);
   }

   //------------------------------------------------------------------------------------------------------------------

   public GlyphIcon(@NamedArg(value = "glyph") IGlyphSupplier supplier, @NamedArg(value = "size") double glyphSize) {
      // Initialize style class.
      getStyleClass().setAll(DEFAULT_STYLECLASS);

      // Initialize icon itself.
      glyphProperty().set(supplier);
      // At this point the glyph has already been set after the style class reset, so its
      // invalidation has added the glyph's class next to "glyph".
      setGlyphSize(glyphSize);

      // Initialize accessible role.
      setAccessibleRole(AccessibleRole.TEXT);

      // Focus traversal.
      ((StyleableProperty<Boolean>)this.focusTraversableProperty()).applyStyle(null, Boolean.FALSE);
   }

   //------------------------------------------------------------------------------------------------------------------

   public IGlyph getGlyph() {
      // A null supplier is swapped for one that returns null, so the result is null rather than a
      // NullPointerException; the outer guard covers calls made before glyphProperty has created
      // the field.
      return m_glyphProperty != null
             ? Optional.ofNullable(m_glyphProperty.get()).orElse(() -> null).getGlyph()
             : null;
   }

   //------------------------------------------------------------------------------------------------------------------

   public void setGlyph(IGlyph glyph) {
      // Only the lambda supplier is stored, and the property compares suppliers, not the glyphs
      // they return.
      this.glyphProperty().set(() -> glyph);
   }

   //------------------------------------------------------------------------------------------------------------------

   public void setGlyph(IGlyphSupplier supplier) {
      glyphProperty().set(supplier);
   }

   //------------------------------------------------------------------------------------------------------------------

   public ObjectProperty<IGlyphSupplier> glyphProperty() {
      if (m_glyphProperty == null) {
         // An anonymous subclass lets invalidated resync the style classes on every supplier
         // change, while getBean and getName identify it as this control's "glyph" property.
         m_glyphProperty = new ObjectPropertyBase<IGlyphSupplier>() {
            @Override
            protected void invalidated() {
               // Removes every class except "glyph", then adds the current glyph's class:
               // switching from a glyph with class a to one with class b leaves [glyph, b], and a
               // null glyph leaves only [glyph]. Reading the value through getGlyph also
               // revalidates the property, so the next set with a different supplier runs this
               // again.
               getStyleClass().removeIf(s -> !DEFAULT_STYLECLASS.equals(s));
               Optional.ofNullable(getGlyph()).ifPresent(g -> getStyleClass().add(g.getStyleClass()));
            }
            @Override
            public Object getBean() {
               return GlyphIcon.this;
            }
            @Override
            public String getName() {
               return "glyph";
            }
         };
      }
      return m_glyphProperty;
   }

   //------------------------------------------------------------------------------------------------------------------

   public void setGlyphFixedWidth(Number size) {
      // A null size resets the width to DEFAULT_ICON_SIZE; like any bound JavaFX property, set
      // throws while the property is bound.
      glyphFixedWidthProperty().set(size == null ? DEFAULT_ICON_SIZE : size);
   }

   //------------------------------------------------------------------------------------------------------------------

   public Number getGlyphFixedWidth() {
      // The accessor creates the property on first read, so this returns the default and never a
      // null from a missing property.
      return glyphFixedWidthProperty().get();
   }

   //------------------------------------------------------------------------------------------------------------------

   public ObjectProperty<Number> glyphFixedWidthProperty() {
      if (m_glyphFixedWidthProperty == null) {
         // The property is tied to GLYPH_ICON_WIDTH so that stylesheet values for
         // -glyph-fixed-width reach it, and the default is set right after it is created.
         m_glyphFixedWidthProperty = new SimpleStyleableObjectProperty<Number>(StyleableProperties.GLYPH_ICON_WIDTH,
                                                                               this,
                                                                               "glyphFixedWidth");
         m_glyphFixedWidthProperty.setValue(DEFAULT_ICON_SIZE);
      }
      return m_glyphFixedWidthProperty;
   }

   //-------------------------------------------------------------------------------------------------------------------

   public void setGlyphFixedHeight(Number size) {
      glyphFixedHeightProperty().set(size == null ? DEFAULT_ICON_SIZE : size);
   }

   //-------------------------------------------------------------------------------------------------------------------

   public Number getGlyphFixedHeight() {
      return glyphFixedHeightProperty().get();
   }

   //-------------------------------------------------------------------------------------------------------------------

   public ObjectProperty<Number> glyphFixedHeightProperty() {
      if (m_glyphFixedHeightProperty == null) {
         // Same pattern as the fixed width, but for -glyph-fixed-height.
         m_glyphFixedHeightProperty = new SimpleStyleableObjectProperty<Number>(StyleableProperties.GLYPH_FIXED_HEIGHT,
                                                                                this,
                                                                                "glyphFixedHeight");
         m_glyphFixedHeightProperty.setValue(DEFAULT_ICON_SIZE);
      }
      return m_glyphFixedHeightProperty;
   }

   //-------------------------------------------------------------------------------------------------------------------

   public void setGlyphSize(Number size) {
      // A null size resets to 12, the same value the size-less constructors pass.
      glyphSizeProperty().set(size == null ? DEFAULT_FONT_SIZE : size);
   }

   //-------------------------------------------------------------------------------------------------------------------

   public Number getGlyphSize() {
      return glyphSizeProperty().get();
   }

   //-------------------------------------------------------------------------------------------------------------------

   public ObjectProperty<Number> glyphSizeProperty() {
      if (m_glyphSizeProperty == null) {
         // Styleable through -glyph-size; the size converter turns a CSS length into a Number.
         m_glyphSizeProperty = new SimpleStyleableObjectProperty<Number>(StyleableProperties.GLYPH_SIZE, this, "glyphSize");
         m_glyphSizeProperty.setValue(DEFAULT_FONT_SIZE);
      }
      return m_glyphSizeProperty;
   }

   //-------------------------------------------------------------------------------------------------------------------

   public void setGlyphFill(Paint fill) {
      // A null fill resets to black instead of clearing the fill.
      glyphFillProperty().set(fill == null ? DEFAULT_FILL : fill);
   }

   //-------------------------------------------------------------------------------------------------------------------

   public Paint getGlyphFill() {
      return glyphFillProperty().get();
   }

   //-------------------------------------------------------------------------------------------------------------------

   public ObjectProperty<Paint> glyphFillProperty() {
      if (m_glyphFillProperty == null) {
         // Styleable through -glyph-fill, with values parsed by the paint converter.
         m_glyphFillProperty = new SimpleStyleableObjectProperty<Paint>(StyleableProperties.GLYPH_FILL, this, "glyphFill");
         m_glyphFillProperty.setValue(DEFAULT_FILL);
      }
      return m_glyphFillProperty;
   }

   //-------------------------------------------------------------------------------------------------------------------

   @Override
   protected Skin<?> createDefaultSkin() {
      // JavaFX calls this for the skin when none has been set from code or CSS.
      return new GlyphIconSkin(this);
   }

   //-------------------------------------------------------------------------------------------------------------------

   private static class StyleableProperties {
      /**
       * CSS binding for -glyph-fixed-width: the size converter parses the value, and
       * DEFAULT_ICON_SIZE is the initial value.
       */
      private static final CssMetaData<GlyphIcon, Number> GLYPH_ICON_WIDTH = new CssMetaData<GlyphIcon, Number>(
                                                                                                                "-glyph-fixed-width",
                                                                                                                StyleConverter.getSizeConverter(),
                                                                                                                DEFAULT_ICON_SIZE) {
         @Override
         public boolean isSettable(final GlyphIcon styleable) {
            // CSS may set the value unless the property exists and is bound; a property not yet
            // created counts as settable, and getStyleableProperty then creates it.
            if (styleable.m_glyphFixedWidthProperty == null || !styleable.m_glyphFixedWidthProperty.isBound()) {
               return true;
            }
            return false;
         }
         @Override
         public StyleableProperty<Number> getStyleableProperty(final GlyphIcon styleable) {
            // The cast holds because the accessor always builds a SimpleStyleableObjectProperty.
            return (StyleableProperty<Number>)styleable.glyphFixedWidthProperty();
         }
         @Override
         public Number getInitialValue(final GlyphIcon styleable) {
            return DEFAULT_ICON_SIZE;
         }
      };

      /**
       * Same pattern as GLYPH_ICON_WIDTH, applied to the fixed-height property.
       */
      private static final CssMetaData<GlyphIcon, Number> GLYPH_FIXED_HEIGHT = new CssMetaData<GlyphIcon, Number>(
                                                                                                                  "-glyph-fixed-height",
                                                                                                                  StyleConverter.getSizeConverter(),
                                                                                                                  DEFAULT_ICON_SIZE) {
         @Override
         public boolean isSettable(final GlyphIcon styleable) {
            if (styleable.m_glyphFixedHeightProperty == null || !styleable.m_glyphFixedHeightProperty.isBound()) {
               return true;
            }
            return false;
         }
         @Override
         public StyleableProperty<Number> getStyleableProperty(final GlyphIcon styleable) {
            return (StyleableProperty<Number>)styleable.glyphFixedHeightProperty();
         }
         @Override
         public Number getInitialValue(final GlyphIcon styleable) {
            return DEFAULT_ICON_SIZE;
         }
      };

      /**
       * Same pattern, for -glyph-size, with 12 as the initial value.
       */
      private static final CssMetaData<GlyphIcon, Number> GLYPH_SIZE = new CssMetaData<GlyphIcon, Number>("-glyph-size",
                                                                                                          StyleConverter.getSizeConverter(),
                                                                                                          DEFAULT_FONT_SIZE) {
         @Override
         public boolean isSettable(final GlyphIcon styleable) {
            if (styleable.m_glyphSizeProperty == null || !styleable.m_glyphSizeProperty.isBound()) {
               return true;
            }
            return false;
         }
         @Override
         public StyleableProperty<Number> getStyleableProperty(final GlyphIcon styleable) {
            return (StyleableProperty<Number>)styleable.glyphSizeProperty();
         }
         @Override
         public Number getInitialValue(final GlyphIcon styleable) {
            return DEFAULT_FONT_SIZE;
         }
      };

      /**
       * Same pattern, for -glyph-fill, using the paint converter and black as the initial value.
       */
      private static final CssMetaData<GlyphIcon, Paint> GLYPH_FILL = new CssMetaData<GlyphIcon, Paint>("-glyph-fill",
                                                                                                        StyleConverter.getPaintConverter(),
                                                                                                        DEFAULT_FILL) {
         @Override
         public boolean isSettable(final GlyphIcon styleable) {
            if (styleable.m_glyphFillProperty == null || !styleable.m_glyphFillProperty.isBound()) {
               return true;
            }
            return false;
         }
         @Override
         public StyleableProperty<Paint> getStyleableProperty(final GlyphIcon styleable) {
            return (StyleableProperty<Paint>)styleable.glyphFillProperty();
         }
         @Override
         public Paint getInitialValue(final GlyphIcon styleable) {
            return DEFAULT_FILL;
         }
      };

      /**
       * Class-wide CSS metadata: Labeled's list with its font and text-fill entries removed, then
       * the four glyph entries appended.
       */
      private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
      static {
         Set<String> l_propertyBlacklist = new HashSet<>();
         l_propertyBlacklist.add("-fx-font");
         l_propertyBlacklist.add("-fx-text-fill");

         // Remove unused properties from base labeled styleables.
         final List<CssMetaData<? extends Styleable, ?>> l_styleables =
                                                                      new ArrayList<CssMetaData<? extends Styleable, ?>>(
                                                                                                                        Labeled.getClassCssMetaData());
         // The matches are first collected into a separate list so l_styleables is not changed
         // while its own stream is still iterating over it.
         l_styleables.stream()
               .filter(styleable -> l_propertyBlacklist.contains(styleable.getProperty()))
               .collect(Collectors.toList())
               .forEach(l_styleables::remove);

         // Add own properties.

         Collections.addAll(l_styleables, GLYPH_ICON_WIDTH, GLYPH_FIXED_HEIGHT, GLYPH_SIZE, GLYPH_FILL);
         // Wrapped as unmodifiable so callers of getControlCssMetaData cannot change the shared
         // list.
         STYLEABLES = Collections.unmodifiableList(l_styleables);
      }

   }

   //-------------------------------------------------------------------------------------------------------------------

   @Override
   public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
      // Because this list replaces Labeled's, -fx-font and -fx-text-fill are absent from the
      // control's own CSS metadata.
      return StyleableProperties.STYLEABLES;
   }

   //-------------------------------------------------------------------------------------------------------------------

}
