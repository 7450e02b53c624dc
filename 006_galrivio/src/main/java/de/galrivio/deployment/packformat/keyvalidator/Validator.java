package de.galrivio.deployment.packformat.keyvalidator;

/**
 * Declares no methods; it only types what ValidatorBuilder returns.
 */
public interface Validator
{
	// no functions defined for this interface now
}
