/*
 * Identifies one scan result by a display text and a random UUID chosen at construction. Equality
 * and hashing use both, so two IDs built from the same text are still distinct. A serialized and
 * restored ID keeps its UUID and so equals the original.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.zero.api.scan.results.IConnectionID;

import java.io.Serializable;
import java.util.UUID;

public class ConnectionID  implements IConnectionID, Serializable
{

	/**
	 * Random per instance; it tells apart results whose display text is the same.
	 */
	private UUID m_uuid;
	/*
	 * may be cola hub address or ip+port
	 */
	private String m_displayableValue;


	public ConnectionID( String displayableValue )
	{

		this.m_displayableValue = displayableValue;
		// for identification of the alone result
		this.m_uuid = UUID.randomUUID( );

	}


	@Override
	public String getDisplayableValue( )
	{
		return m_displayableValue;
	}


	@Override
	public int hashCode( )
	{
		final int prime = 31;
		int l_result = 1;
		// Hashes the same two fields equals compares, so equal IDs have equal hash codes.
		l_result = prime * l_result + ( ( m_displayableValue == null ) ? 0 : m_displayableValue.hashCode( ) );
		l_result = prime * l_result + ( ( m_uuid == null ) ? 0 : m_uuid.hashCode( ) );
		return l_result;
	}


	@Override
	public boolean equals( Object obj )
	{
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass( ) != obj.getClass( )) { return false; }
		ConnectionID l_other = (ConnectionID) obj;
		if (m_displayableValue == null)
		{
			if (l_other.m_displayableValue != null) { return false; }
		}
		else if (!m_displayableValue.equals( l_other.m_displayableValue )) { return false; }
		if (m_uuid == null)
		{
			if (l_other.m_uuid != null) { return false; }
		}
		else if (!m_uuid.equals( l_other.m_uuid )) { return false; }
		return true;
	}


}
