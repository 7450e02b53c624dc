package de.galrivio.sopas.preferences.converter;

/**
 * The {@link StringConverter} converts the model object to a string and vice versa.
 * <p>
 * Schema: {@link T} <--> String
 * </p>
 * 
 * @param <T> The type of the object that has to be converted.
 */
public abstract class StringConverter<T> {
	/**
	 * Converts the object to string.
	 * 
	 * @param p_object object of given type {@link T} to be converted to a {@link String}.
	 * @return converted string.
	 */
	public abstract String toString(T p_object);
	
	/**
	 * Converts the string to the object.
	 * 
	 * @param p_string {@link String} to be converted to an object of given type {@link T}.
	 * @return converted object or maybe default object in case of any error.
	 */
	public abstract T fromString(String p_string);
}
