/*
 * Read-only lookups offered by a parsed unit specification: number formats, units and unit
 * selectors by name, the default and supported unit systems, and the package entity the
 * specification came from.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.frontend.unit.UnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.text.NumberFormat;
import java.util.List;

public interface IParseContext
{
    NumberFormat getNumberFormatByName(String name);
    IUnit getUnitByName(String name);
    IUnitSystem getDefaultUnitSystem();
    List<?> getSupportedUnitSystems();
    UnitSelector getUnitSelectorByName(String name);
    IPackageEntity getPackageEntity();
}
