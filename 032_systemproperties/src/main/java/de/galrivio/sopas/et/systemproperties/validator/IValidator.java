/*
 * Contract for checking a typed value, signalling rejection with ValidationException.
 */
package de.galrivio.sopas.et.systemproperties.validator;

public interface IValidator<T>
{

    public void validate(T value) throws ValidationException;
}
