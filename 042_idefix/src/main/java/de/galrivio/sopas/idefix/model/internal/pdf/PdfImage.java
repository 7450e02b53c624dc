/*
 * Wraps an iText Image loaded from a URL or from bytes, left-aligned by default, as a leaf element
 * for documents and cells.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfTextAligment;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfImage;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfLeafElement;

import java.io.IOException;
import java.net.URL;

public class PdfImage extends PdfElement<IDFXPdfLeafElement<IDFXPdfImage>> implements IDFXPdfImage {

    private final Image m_image;

    PdfImage(URL image) {
	try {
	    m_image = Image.getInstance(image);
	    setAlignment(DFXPdfTextAligment.LEFT);
	} catch (BadElementException | IOException e) {
	    throw new RuntimeException(e);
	}
    }

    PdfImage(byte[] image) {
	try {
	    m_image = Image.getInstance(image);
	    setAlignment(DFXPdfTextAligment.LEFT);
	} catch (BadElementException | IOException e) {
	    throw new RuntimeException(e);
	}
    }

    @Override
    public IDFXPdfImage setAlignment(DFXPdfTextAligment alignment) {
	this.m_image.setAlignment(resolveAligment(alignment));
	return this;
    }

    @Override
    protected Element getDelegate() {
	return m_image;
    }

    /**
     * Maps the API alignment to iText's constants; any unlisted value falls back to left, and a
     * null alignment throws NullPointerException at the switch.
     */
    private static int resolveAligment(DFXPdfTextAligment alignment) {

	switch (alignment) {
	case LEFT:
	    return Image.ALIGN_LEFT;
	case RIGHT:
	    return Image.ALIGN_RIGHT;
	case CENTER:
	    return Image.ALIGN_CENTER;
	default:
	    return Image.ALIGN_LEFT;
	}
    }
}
