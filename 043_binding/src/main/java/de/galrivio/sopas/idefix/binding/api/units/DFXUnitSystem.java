package de.galrivio.sopas.idefix.binding.api.units;

/**
 * A unit system defines the metric/imperial systems.
 */
public enum DFXUnitSystem {
  /** A metric system like SI. */
  METRIC,
  /** The British Imperial system. */
  IMPERIAL_UK,
  /** The United-States custom system. */
  IMPERIAL_US;
}
