/*
 * Contract for a named unit definition that resolves to an IUnit within a parse context.
 */
package de.galrivio.sopas.framework.frontend.unit.config.unitinfo;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.config.IParseContext;

public interface IUnitInfo {

	abstract String getIdent();

	abstract IUnit getUnit(IParseContext parseContext);
}
