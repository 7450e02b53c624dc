/*
 * A functional source of an IGlyph; GlyphIcon stores these, often as lambdas.
 */
package de.galrivio.sopas.one.fx.controls.glyphfont;

@FunctionalInterface
public interface IGlyphSupplier {

   IGlyph getGlyph();

}
