package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

/**
 * Ein BitsetElement bekommt zusätzliche Informationen in seinen Eigenschaften,
 * z.B. seine Position innerhalb des Bitsets (XByte.Pos).
 */
public interface IBitsetElement
{
	/**
	 * Records the element's position within its bitset.
	 */
	public void setPos( int pos );
}
