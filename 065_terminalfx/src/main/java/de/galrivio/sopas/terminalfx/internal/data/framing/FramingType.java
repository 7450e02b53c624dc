package de.galrivio.sopas.terminalfx.internal.data.framing;

/**
 * this enum contains all possible framing types
 */
public enum FramingType
{

	/** represents an empty framing */
	EMPTY,
	/** represents the CoLa A framing */
	COLA_A,
	/** represents the CoLa B framing */
	COLA_B,
	/** represents the CoLa 2 framing */
	COLA_2,
	/** represents a custom framing */
	CUSTOM;

}
