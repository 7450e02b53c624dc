package de.galrivio.sopas.typesystem.definition;

/**
 * The default value is a String whatever the struct holds, so check hasDefaultValue first.
 */
public interface IParameterType {

	/**
	 * @return Param's struct definition
	 */
	IStructType getStruct();

	/**
	 * @return True if it has a default value, false otherwise
	 */
	boolean hasDefaultValue();

	/**
	 * @return Default value
	 */
	String getDefaultValue();

}
