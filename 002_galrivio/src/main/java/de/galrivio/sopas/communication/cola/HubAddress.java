/*
 * Immutable tree address made of a hub counter and a list of sub addresses, with ROOT_ADDRESS as
 * the shared instance for counter 0 and no sub addresses. serializeInto writes CoLa-A as
 * space-separated hex words or CoLa-B as one byte per value, both wrapped in braces. The two
 * deserialize methods parse those forms back. extend and getParent move one level down or up the
 * tree, and the String forms use pooled ByteBuffers from a RecycleBin.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This class represents an adress within the Hub architecture.
 *
 */
public final class HubAddress implements Comparable
{
	private static final RecycleBin
		RECYCLE_BIN = RecycleBin.getInstance(0);

	private final int
		m_hubCounter;

	/**
	 * This array of int values represents the raw format in which the
	 * sub-adresses are represented within the binary representation.
	 */
	private final int[]	//<int>
		m_subAddresses;
	

	
	
	/**
	 * The root hub address, with hub counter 0 and no sub addresses.
	 */
	public static final HubAddress
		ROOT_ADDRESS;
	



	static
	{
		ROOT_ADDRESS = new HubAddress();
	}





	/**
	 * Asserts a non-negative counter and at least one sub address, so only the private constructor
	 * yields the empty root. The array is copied, so later changes by the caller don't reach this
	 * address.
	 */
	HubAddress(int hubCounter, int[] subAddresses)
	{
		Assert.evalAssertion(hubCounter >= 0);
		Assert.evalAssertion(subAddresses != null);
		Assert.evalAssertion(subAddresses.length > 0);

		m_hubCounter = hubCounter;
		m_subAddresses = new int[subAddresses.length];
		System.arraycopy(subAddresses, 0, m_subAddresses, 0, subAddresses.length);
	}


	private HubAddress()
	{
		m_hubCounter = 0;
		m_subAddresses = new int[0];
	}






	public ByteBuffer serialize(CoLaDialect dialect)
	{
		ByteBuffer buffer = new ByteBuffer();
		serializeInto(buffer, dialect);
		return buffer;
	}


	/**
	 * For counter 1 and sub addresses [2, 10], CoLa-A writes "{1 2 2 a}" and CoLa-B writes the
	 * bytes '{', 1, 2, 2, 10, '}'. CoLa-B keeps only the low eight bits of each value.
	 */
	public void serializeInto(ByteBuffer buffer, CoLaDialect dialect)
	{
		if(dialect == CoLaDialect.COLA_B)
		{
			buffer.append((byte)'{');
			buffer.append((byte)m_hubCounter);
			buffer.append((byte)m_subAddresses.length);
			for(int i = 0; i < m_subAddresses.length; i++)
				buffer.append((byte)m_subAddresses[i]);
			buffer.append((byte)'}');
		}
		else if(dialect == CoLaDialect.COLA_A)
		{
			buffer.append((byte)'{');
			buffer.append(Integer.toHexString(m_hubCounter).getBytes());
			buffer.append((byte)' ');
			buffer.append(Integer.toHexString(m_subAddresses.length).getBytes());
			for(int i = 0; i < m_subAddresses.length; i++)
			{
				buffer.append((byte)' ');
				buffer.append(Integer.toHexString(m_subAddresses[i]).getBytes());
			}
			buffer.append((byte)'}');
		}
		else
			Assert.evalAssertion(false);
	}






	/**
	 * @param offset the start index of this hub address in the buffer
	 */
	public static HubAddress deserialize(
		CoLaDialect dialect, ByteBuffer buffer, int offset)
	{
		Assert.evalAssertion(buffer.getSize() > offset);
		Assert.evalAssertion(buffer.getByteAt(offset) == '{');

		if(dialect == CoLaDialect.COLA_A)
		{
			int index = offset;

			// Parsing starts one byte past the brace, and each helper result of -1 marks malformed
			// input and is checked with an assertion.
			int hubCounter = CoLaUtil.parseColaAUnsigned(buffer, index + 1);
			Assert.evalAssertion(hubCounter != -1, "invalid HubAddress");
			index = CoLaUtil.findNextWord(buffer, index);

			Assert.evalAssertion(index != -1, "invalid HubAddress");
			int numSubs = CoLaUtil.parseColaAUnsigned(buffer, index);
			Assert.evalAssertion(numSubs != -1, "invalid HubAddress");

			// Counter 0 with no sub addresses must map to ROOT_ADDRESS, since the other
			// constructor rejects an empty array.
			if(hubCounter == 0 && numSubs == 0)
				return ROOT_ADDRESS;

			// The constructor copies the array passed in, so the values below are written into
			// result.m_subAddresses rather than into that temporary array.
			HubAddress result = new HubAddress(hubCounter, new int[numSubs]);
			for(int i = 0; i < numSubs; i++)
			{
				index = CoLaUtil.findNextWord(buffer, index);
				Assert.evalAssertion(index != -1, "invalid HubAddress");
				result.m_subAddresses[i] = CoLaUtil.parseColaAUnsigned(buffer, index);
				Assert.evalAssertion(result.m_subAddresses[i] != -1, "invalid HubAddress");
			}
			return result;
		}
		else
		{
			// CoLa-B uses fixed one-byte fields: the counter at offset+1, the count at offset+2
			// and sub address i at offset+3+i.
			int hubCounter = CoLaUtil.parseColaBUnsigned(buffer, offset + 1, 1);
			int numSubs = CoLaUtil.parseColaBUnsigned(buffer, offset + 2, 1);
			if(hubCounter == 0 && numSubs == 0)
				return ROOT_ADDRESS;
			HubAddress result = new HubAddress(hubCounter, new int[numSubs]);

			for(int i = 0; i < numSubs; i++)
				result.m_subAddresses[i] =
						CoLaUtil.parseColaBUnsigned(buffer, offset + 3 + i, 1);
			return result;
		}
	}
	




	/**
	 * Extend this HubAdress with an additional sub address and return
	 * the result-HubAddress.
	 * 
	 * @param subAdress the sub address to extend by
	 * @return the extended HubAddress
	 */
	public HubAddress extend(int subAdress)
	{
		int[] newSubAddresses = new int[m_subAddresses.length + 1];
		System.arraycopy(m_subAddresses, 0, newSubAddresses, 0, m_subAddresses.length);
		newSubAddresses[newSubAddresses.length - 1] = subAdress;
		return new HubAddress(m_hubCounter, newSubAddresses);
	}
	





	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		
		if(obj instanceof HubAddress)
		{
			if(m_hubCounter != ((HubAddress)obj).m_hubCounter ||
				m_subAddresses.length != ((HubAddress)obj).m_subAddresses.length)
			{
				return false;
			}
		}
		else
			return false;

		for(int i = m_subAddresses.length - 1; i >= 0; i--)
			if(m_subAddresses[i] != ((HubAddress)obj).m_subAddresses[i])
				return false;
		return true;
	}


	/**
	 * For sub addresses [2, 10] and counter 1, the loop gives (0+10)*17 = 170, then (170+2)*17 =
	 * 2924, and the result is 2925.
	 */
	public int hashCode()
	{
		int result = 0;

		for(int i = m_subAddresses.length - 1; i >= 0; i--)
			result = (result + m_subAddresses[i]) * 17;

		return result + m_hubCounter;
	}


	public String toString()
	{
		return serialize();
	}







	/**
	 * Create a HubAddress from a String in CoLa-A notation.
	 */
	public static HubAddress deserialize(String serializedHubAdress)
	{
		ByteBuffer buffer = (ByteBuffer)RECYCLE_BIN.getObject(1);
		buffer.append(serializedHubAdress.getBytes());
		HubAddress hubAdress = deserialize(CoLaDialect.COLA_A, buffer, 0);
		RECYCLE_BIN.putObject(buffer);
		return hubAdress;
	}


	/**
	 * Serializes the HubAdress in CoLa-A notation.
	 */
	public String serialize()
	{
		ByteBuffer buffer = (ByteBuffer)RECYCLE_BIN.getObject();
		serializeInto(buffer, CoLaDialect.COLA_A);
		// The bytes are copied out before the buffer goes back to the bin, since the bin may hand
		// the buffer out again.
		byte[] buf = new byte[buffer.getSize()];
		buffer.copyInto(buf, 0, 0, buffer.getSize());
		RECYCLE_BIN.putObject(buffer);
		return new String(buf);
	}




	public int getHubCounter()
	{
		return m_hubCounter;
	}


	public int[] getSubAddresses()
	{
		int[] result = new int[m_subAddresses.length];
		System.arraycopy(m_subAddresses, 0,
			result, 0, m_subAddresses.length);

		return result;
	}


	/**
	 * Returns null for the root and ROOT_ADDRESS for a single sub address. Otherwise it keeps the
	 * same counter and drops the last sub address, so [3, 5] gives [3].
	 */
	public HubAddress getParent()
	{
		if(this.equals(ROOT_ADDRESS))
			return null;
		if(m_subAddresses.length == 1)
			return ROOT_ADDRESS;
	
		int[] subAddresses = new int[m_subAddresses.length - 1];
		System.arraycopy(m_subAddresses, 0, subAddresses, 0, subAddresses.length);
		return new HubAddress(this.getHubCounter(), subAddresses);
	}


	/**
	 * Orders by sub addresses element by element, then by length; the hub counter only enters
	 * through the equals check. [1, 5] against [1, 7] gives -2, and [1] against [1, 3] gives -1.
	 */
	public int compareTo(Object o)
	{
		if(this.equals(o))
			return 0;
		int minLength = Math.min(m_subAddresses.length, ((HubAddress)o).m_subAddresses.length);
		for(int i = 0; i < minLength; i++)
			if(m_subAddresses[i] != ((HubAddress)o).m_subAddresses[i])
				return m_subAddresses[i] - ((HubAddress)o).m_subAddresses[i];
		return m_subAddresses.length - ((HubAddress)o).m_subAddresses.length;
	}

}
