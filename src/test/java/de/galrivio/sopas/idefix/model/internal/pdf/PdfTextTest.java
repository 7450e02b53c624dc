/*
 * Checks that chaining bold() and italic() on a PdfText leaves both styles set on the delegate's
 * font, so the second call adds to the first rather than replacing it.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import static org.junit.Assert.assertTrue;

import com.lowagie.text.Font;

import org.junit.Test;

public class PdfTextTest {

  @Test
  public void boldThenItalicKeepsBothStyles() {
    PdfText l_text = new PdfText("Title");
    l_text.bold().italic();

    Font l_font = l_text.getDelegate().getFont();
    assertTrue(l_font.isBold() && l_font.isItalic());
  }
}
