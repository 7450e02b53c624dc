/*
 * Contract for a named number-format definition that resolves to a NumberFormat within a parse
 * context.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

import java.text.NumberFormat;

public interface IFormatInfo {

	abstract String getIdent();

	abstract NumberFormat getNumberFormat(IParseContext parseContext);
}
