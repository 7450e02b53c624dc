package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Represents a read, write or event request with 0 or more (acknowledging)
 * data attached to it.
 */
public final class DataTelegram extends CoLaTelegram
{
	/**
	 * CoLa index for this telegram, -1 if no index is present.
	 */
	public final int
		sopasIndex;

	/**
	 * SOPAS name for this telegram. May be null, if this telegram contains
	 * a SOPAS index.
	 */
	public final String
		sopasName;

	/**
	 * Data for this telegram. May be null.
	 */
	public final ByteBuffer
		data;








	/**
	 * Public constructors leave the hub address null. The package-private ones take it explicitly.
	 */
	public DataTelegram(Command command, int sopasIndex,
		ByteBuffer data, int subIndex)
	{
		this(null, subIndex, command, sopasIndex, null, data);
	}


	/**
	 * Overloads without a subIndex use -1.
	 */
	public DataTelegram(Command command, int sopasIndex, ByteBuffer data)
	{
		this(null, -1, command, sopasIndex, null, data);
	}


	public DataTelegram(Command command, String sopasName,
		ByteBuffer data, int subIndex)
	{
		this(null, subIndex, command, -1, sopasName, data);
	}


	public DataTelegram(Command command, String sopasName, ByteBuffer data)
	{
		this(null, -1, command, -1, sopasName, data);
	}


	DataTelegram(
		HubAddress logicalPortID, int subIndex, Command command,
		String request, ByteBuffer data)
	{
		this(logicalPortID, subIndex, command, -1, request, data);
	}


	DataTelegram(
		HubAddress logicalPortID, int subIndex, Command command,
		int sopasIndex, ByteBuffer data)
	{
		this(logicalPortID, subIndex, command, sopasIndex, null, data);
	}


	/**
	 * Copy readdressed to another hub address. The data buffer is shared, not copied.
	 */
	DataTelegram(DataTelegram originalTelegram, HubAddress logicalPortID)
	{
		this(logicalPortID, originalTelegram.subIndex, originalTelegram.command,
			originalTelegram.sopasIndex, originalTelegram.sopasName,
			originalTelegram.data);
	}


	/**
	 * Exactly one of sopasIndex (>= 0) and sopasName (non-null) may be given. A name must be
	 * non-blank and start with a letter, so "1abc" is rejected.
	 */
	private DataTelegram(
		HubAddress logicalPortID, int subIndex, Command command,
		int sopasIndex, String sopasName, ByteBuffer data)
	{
		super(logicalPortID, subIndex, command);
		//assert that we have a valid sopasId
		Assert.evalAssertion((sopasIndex >= 0 && sopasName == null) ||
						 (sopasIndex == -1 && sopasName != null));
		Assert.evalAssertion(command != null);

		//check if we have a sopas index or name supplied where necessary
		if(command.isRequestByIndex())
		{
			Assert.evalAssertion(sopasIndex >= 0,
				"Can't create request by index without valid Sopas index");
		}
		else if(command.isRequestByName())
		{
			Assert.evalAssertion(sopasName != null,
				"Can't create request by name without valid Sopas name");
		}

		if(sopasName != null)
		{
			Assert.evalAssertion(sopasName.trim().length() > 0,
				"Can't use empty String as Sopas name");
			Assert.evalAssertion(Character.isLetter(sopasName.charAt(0)),
				"Sopas Name must start with a letter");
		}

		this.sopasIndex = sopasIndex;
		this.sopasName = sopasName;
		this.data = data;
	}





	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		if(sopasIndex != -1)
			buffer.append("sopasIndex=").append(sopasIndex);
		if(sopasName != null)
			buffer.append("sopasName=").append(sopasName);
		if(data != null)
		{
			buffer.append(" ; ");
			buffer.append("data=").append(data);
		}
		return buffer.toString();
	}


	/**
	 * Equal when the base fields, sopasIndex and sopasName match and, if this telegram has data, that data is
	 * equal too.
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof DataTelegram))
			return false;

		DataTelegram dgram = (DataTelegram)obj;
		return super.equals(obj) && sopasIndex == dgram.sopasIndex &&
			(sopasName == null ? dgram.sopasName == null : sopasName.equals(dgram.sopasName)) &&
			(data == null || data.equals(dgram.data));
	}


	/**
	 * Example: sopasIndex 3 adds 87 to the base hash, and present data adds 37 times its hash.
	 */
	public int hashCode()
	{
		int result = super.hashCode() + 29 * sopasIndex;
		if(data != null)
			result += 37 * data.hashCode();
		return result;
	}
}
