/*
 * Adapts a library Paragraph to the IDFXPdfParagraph API. Each fluent method writes straight into
 * the single Paragraph held by the instance and returns this for chaining. getDelegate hands that
 * same object on for rendering, and leaf elements join it as children in call order.
 */
package de.galrivio.sopas.idefix.model.internal.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

import de.galrivio.sopas.idefix.model.api.pdf.DFXPdfTextAligment;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfLeafElement;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfParagraph;

import java.util.List;

public class PdfParagraph extends PdfBlockElement<IDFXPdfParagraph>
        implements IDFXPdfParagraph {

    private final Paragraph m_paragraph;

    public PdfParagraph() {
        super();

        // Defaults give left-aligned text with no indent and no space above, but 12 points below,
        // so paragraphs that follow each other are spaced apart without any setup.
        m_paragraph = new Paragraph();

        m_paragraph.setAlignment(Element.ALIGN_LEFT);
        m_paragraph.setExtraParagraphSpace(0);
        m_paragraph.setFirstLineIndent(0);

        m_paragraph.setSpacingBefore(0);
        m_paragraph.setSpacingAfter(12);

    }

    @Override
    protected Paragraph getDelegate() {
        return m_paragraph;
    }

    @Override
    public IDFXPdfParagraph add(final String text) {
        m_paragraph.add(text);

        return this;
    }

    @Override
    public <T extends IDFXPdfLeafElement<T>> IDFXPdfParagraph add(final IDFXPdfLeafElement<T> element) {
        // Only PdfElement subclasses work here, since other types make the cast throw
        // ClassCastException; the delegate is read now, so later replacement of it does not reach
        // this paragraph.
        final PdfElement<?> l_element = (PdfElement<?>) element;

        m_paragraph.add(l_element.getDelegate());

        return this;
    }

    @Override
    public <T extends IDFXPdfLeafElement<T>> IDFXPdfParagraph addAll(final List<T> elements) {
        // Elements are added in list order; an empty list changes nothing.
        elements.forEach(e -> add(e));

        return this;
    }

    @Override
    public IDFXPdfParagraph setTextAlignment(final DFXPdfTextAligment alignment) {
        // Any other value, null included, keeps the current alignment.
        if (alignment == DFXPdfTextAligment.LEFT) {
            m_paragraph.setAlignment(Element.ALIGN_LEFT);
        } else if (alignment == DFXPdfTextAligment.CENTER) {
            m_paragraph.setAlignment(Element.ALIGN_CENTER);
        } else if (alignment == DFXPdfTextAligment.RIGHT) {
            m_paragraph.setAlignment(Element.ALIGN_RIGHT);
        }

        return this;
    }

    @Override
    public IDFXPdfParagraph setPaddingLeft(float paddingLeft) {
        m_paragraph.setIndentationLeft(paddingLeft);

        return this;
    }

    @Override
    public IDFXPdfParagraph setPaddingRight(float paddingRight) {
        m_paragraph.setIndentationRight(paddingRight);

        return this;
    }

}
