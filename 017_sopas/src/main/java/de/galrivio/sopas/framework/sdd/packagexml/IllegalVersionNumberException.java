/*
 * Number format exception whose message is the rejected version as decimal text.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

public class IllegalVersionNumberException extends NumberFormatException
{
	public IllegalVersionNumberException(int version) {
		super(String.valueOf(version));
	}
}
