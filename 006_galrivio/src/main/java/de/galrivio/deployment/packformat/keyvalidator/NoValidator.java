package de.galrivio.deployment.packformat.keyvalidator;

/**
 * Returned when the path is not a .key file or reading it fails.
 */
public class NoValidator implements Validator
{
	//this class has no function now
}
