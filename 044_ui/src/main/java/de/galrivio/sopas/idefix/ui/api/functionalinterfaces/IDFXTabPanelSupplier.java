package de.galrivio.sopas.idefix.ui.api.functionalinterfaces;

import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;

import java.util.function.Supplier;

/**
 * DFXTabPanelSupplier is used to provide an {@link IDFXTabPanel}.
 */
@FunctionalInterface
public interface IDFXTabPanelSupplier extends Supplier<IDFXTabPanel>
{
}
