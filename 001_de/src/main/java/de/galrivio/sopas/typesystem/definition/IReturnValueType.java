package de.galrivio.sopas.typesystem.definition;

/**
 * Same shape as IParameterType, kept as a separate type for method results.
 */
public interface IReturnValueType {

	/**
	 * @return Struct containing return value definition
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
