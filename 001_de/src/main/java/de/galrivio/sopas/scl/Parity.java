/*
 * Serial parity setting; asString() returns the constant name, for example "ODD".
 */
package de.galrivio.sopas.scl;

public enum Parity
{
	NONE, ODD, EVEN;
	
	public String asString()
	{
		return name();
	}
}
