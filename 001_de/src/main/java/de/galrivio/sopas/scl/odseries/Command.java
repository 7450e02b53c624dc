/*
 * Splits an item name at ':' into two command parts and keeps optional data as a third part, in
 * the form IODProtocolMachine.sendCommand takes. Equality and hashing depend only on these parts,
 * not on type or identifier.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.StringTokenizer;

/**
 * Command built from an item name of the form command1:command2 and optional data.
 */
public final class Command
{
	/**
	 * StringTokenizer treats each ':' as a delimiter and skips empty tokens, so "A::B" gives A and
	 * B, and "A:B:C" keeps only A and B.
	 */
	private static final String CID_COMMAND_DELIMITER = ":";

	/**
	 * enumeration of command types in cola
	 *
	 */
	public enum Type
	{
		READ_VARIABLE_REQUEST, WRITE_VARIABLE_REQUEST, INVOKE_METHOD_REQUEST;
	};
	
	private final ItemIdentifier m_identifier;
	
	private final Type m_type;

	private final String m_command1;

	private final String m_command2;

	private final ByteBuffer m_command3;

	
	public Command(Type type, ItemIdentifier identifier)
	{
		this(type, identifier, null);
	}
	
	
	public Command(Type type, ItemIdentifier identifier, ByteBuffer data)
	{
		// Type and identifier are required; the data argument may be null.
		if (identifier == null || type == null)
		{
			throw new IllegalArgumentException();
		}
		
		m_type = type;
		m_identifier = identifier;
		
		StringTokenizer l_tok = new StringTokenizer(identifier.getName(), CID_COMMAND_DELIMITER);
		
		// Names with fewer than two non-empty parts, such as "Run" or "A:", are rejected.
		if (l_tok.countTokens() < 2)
		{
			throw new IllegalArgumentException("Invalid item name: " + identifier);
		}
		
		m_command1 = l_tok.nextToken();
		m_command2 = l_tok.nextToken();
		
		if (data != null)
		{
			// A fresh buffer is filled from data; null data leaves no third part.
			m_command3 = new ByteBuffer().append(data);
		}
		else
		{
			m_command3 = null;
		}
	}
	
	/**
	 * @return the type
	 */
	public final Type getType()
	{
		return m_type;
	}

	
	/**
	 * @return the identifier
	 */
	public final ItemIdentifier getIdentifier()
	{
		return m_identifier;
	}
	
	/**
	 * @return the command1
	 */
	public final String getCommand1()
	{
		return m_command1;
	}
	
	/**
	 * @return the command2
	 */
	public final String getCommand2()
	{
		return m_command2;
	}
	
	/**
	 * @return true if this command has a third part of the command
	 */
	public final boolean hasCommand3()
	{
		// An empty buffer counts as no third part, so empty data and null behave alike in
		// toString, hashCode and equals.
		if (m_command3 != null && m_command3.getSize() > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Appends the command3 to the passed buffer, if present.
	 */
	public final void getCommand3Into(ByteBuffer b)
	{
		if (hasCommand3())
		{
			b.append(m_command3);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder l_sb = new StringBuilder();
		
		l_sb.append(m_command1);
		l_sb.append(" ");
		l_sb.append(m_command2);
		if (hasCommand3())
		{
			l_sb.append(" ");
			l_sb.append(m_command3);
		}
		
		return l_sb.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int l_ret = 0;
		
		l_ret += m_command1.hashCode();
		// Computed as hash1 * 29 + hash2; with a third part, that result is multiplied by 17 and
		// its hash added. Int overflow simply wraps.
		l_ret *= 29;
		l_ret += m_command2.hashCode();
		
		if (hasCommand3())
		{
			l_ret *= 17;
			l_ret += m_command3.hashCode();
		}
		
		return l_ret;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		
		// The hash check is only a shortcut; matching hashes still go on to the full part
		// comparison below. Type and identifier are not compared, so a read and a write of the
		// same name are equal.
		if (obj == null || !(obj instanceof Command) || obj.hashCode() != this.hashCode())
		{
			return false;
		}
		
		Command l_obj = (Command)obj;
	
		if (l_obj.getCommand1().equals(this.getCommand1())
		    && l_obj.getCommand2().equals(this.getCommand2()))
		{
			if (!l_obj.hasCommand3() && !this.hasCommand3())
			{
				return true;
			}
			
			if (l_obj.hasCommand3() && this.hasCommand3())
			{
				if (l_obj.m_command3.equals(this.m_command3))
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
