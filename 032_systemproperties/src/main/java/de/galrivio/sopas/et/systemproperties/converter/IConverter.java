/*
 * Contract for turning a setting's text into a typed value and back.
 */
package de.galrivio.sopas.et.systemproperties.converter;

public interface IConverter<T>
{

    public T fromString(String value) throws Exception;

    public String toString(T value);
}
