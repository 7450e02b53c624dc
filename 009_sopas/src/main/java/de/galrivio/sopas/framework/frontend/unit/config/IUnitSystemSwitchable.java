/*
 * Lets a caller list the unit systems on offer and switch to one of them.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.util.List;

public interface IUnitSystemSwitchable
{
    List<IUnitSystem> getSupportedUnitSystems();

    void setUnitSystem(final IUnitSystem unitSystem);
}
