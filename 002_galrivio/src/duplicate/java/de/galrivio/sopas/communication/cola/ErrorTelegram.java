/*
 * Carries the error number a device reported, in a CoLa telegram whose command is always FA. The
 * public constructor leaves the logical port null, while the package constructors set one or copy
 * an existing telegram onto another port. equals and hashCode extend the base comparison with the
 * error number.
 */
package de.galrivio.sopas.communication.cola;

/**
 * Represents an error which occured on the device.
 */
public final class ErrorTelegram extends CoLaTelegram
{
	/**
	 * The number of the error.
	 */
	public final int
		errorNumber;





	public ErrorTelegram(int subIndex, int errorNumber)
	{
		this(null, subIndex, errorNumber);
	}


	ErrorTelegram(HubAddress logicalPortID, int subIndex, int errorNumber)
	{
		super(logicalPortID, subIndex, Command.FA);
		this.errorNumber = errorNumber;
	}


	ErrorTelegram(ErrorTelegram original, HubAddress logicalPortID)
	{
		this(logicalPortID, original.subIndex, original.errorNumber);
	}





	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("errorNumber=").append(errorNumber);
		return buffer.toString();
	}


	public boolean equals(Object obj)
	{
		if(!(obj instanceof ErrorTelegram))
			return false;

		ErrorTelegram dgram = (ErrorTelegram)obj;
		return super.equals(obj) &&
			errorNumber == dgram.errorNumber;
	}


	public int hashCode()
	{
		return super.hashCode() + 29 * errorNumber;
	}
}
