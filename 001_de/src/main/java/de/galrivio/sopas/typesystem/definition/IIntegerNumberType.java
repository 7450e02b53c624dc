package de.galrivio.sopas.typesystem.definition;

/**
 * getFixedPointPosition returns Integer rather than int, so callers must allow for null.
 */
public interface IIntegerNumberType extends INumberType {

	/**
	 * @return Returns the fixed point position.
	 */
	Integer getFixedPointPosition();

	/**
	 * @return Returns the fixed point base.
	 */
	String getFixedPointBase();

}
