package de.galrivio.sopas.typesystem.definition;

/**
 * Values are typed as Number so subtypes can use Byte or BigInteger bounds, as ISIntType and
 * IULIntType do.
 */
public interface INumberType {

	/**
	 * @return Default value;
	 */
	Number getDefaultValue();

	/**
	 * @return Min value
	 */
	Number getMinValue();

	/**
	 * @return Max value
	 */
	Number getMaxValue();

	/**
	 * @return True if has a physical unit (factor, physicalUnit name).
	 */
	boolean hasPhysicalUnit();

	/**
	 * @return Returns the physical unit.
	 */
	String getPhysicalUnit();

	/**
	 * @return Returns the physical unit factor.
	 */
	double getPhysicalUnitFactor();
	
}
