package de.galrivio.sopas.idefix.ui.api.functionalinterfaces;

import de.galrivio.sopas.idefix.ui.api.IDFXPanel;

import java.util.function.Supplier;

/**
 * DFXPanelSupplier is used to provide an {@link IDFXPanel}.
 */
@FunctionalInterface
public interface IDFXPanelSupplier extends Supplier<IDFXPanel>
{
}
