/*
 * Fluent builder that sets the four page margins before build creates the document.
 */
package de.galrivio.sopas.idefix.model.api.pdf;

public interface IDFXPdfDocumentBuilder {

	IDFXPdfDocumentBuilder marginLeft(float margin);

	IDFXPdfDocumentBuilder marginRight(float margin);

	IDFXPdfDocumentBuilder marginTop(float margin);

	IDFXPdfDocumentBuilder marginBottom(float margin);

	IDFXPdfDocument build();

}
