/*
 * Builds enum types for bitset members, where every value has to fit into a fixed unsigned bit
 * width. Each factory gets the values from the ENUM16 allocation in the base class, checks each
 * one against the width and throws IllegalArgumentException on the first value that does not fit.
 * The width is kept in a field and in the property map, and setPos adds the bit position to the
 * map. Byte conversion on its own always throws, so a member is only read or written through its
 * bitset. Equality and hash code add the width to the base type's.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.logging.Level;

/**
 * Wird für Bitsets verwendet. Der EnumX (XBit) wird mit den Werten eines ENUM16 aufgebaut
 * und trägt zusätzlich seine Bitbreite.
 */
public class EnumX
	extends EnumType
	implements IBitsetElement
{
	private final int m_width;
	
	/**
	 * Example with bits=3: unsigned gives l_bitMax=8 and accepts 0..7. Signed first drops one bit
	 * for the sign, so l_bitMax=4 and the range is -4..3.
	 */
	private static boolean valueFitsIntoBits( int value, int bits, boolean signed )
	{
		// A negative value can never fit an unsigned width, so it is rejected before any range
		// arithmetic.
		if ( value < 0 && !signed ) return false;
		
		bits -= (signed ? 1 : 0);

		int l_bitMax = (int) Math.round( Math.pow( 2.0, bits ));
		if ( signed )
		{
			if ((-l_bitMax) <= value && value <= (l_bitMax - 1))
				return true;
			else
				return false;
		}
		else
		{
			if ( value <= (l_bitMax - 1) )
				return true;
			else
				return false;
		}
	}

	/**
	 * Protected so that instances come only from the factories below, which validate the values
	 * first.
	 */
	protected EnumX( String name, int width, String[] labels, Comparable<?>[] values, Comparable<?> defaultValue )
	{
		super( name, 73, labels, values, defaultValue );
		m_width = width;
		// The width is published for readers of the property map, and the field m_width is what
		// equals and hashCode compare.
		m_properties.put( "XByte.Width", new Integer( width ));
	}

	public static EnumX createEnumX( String name, int width, String [] labels, int defaultValue )
	{
		// Passes no preallocation, so getEnum16Values picks every value itself.
		return createEnumX( name, width, labels, null, defaultValue );		
	}
		
	public static EnumX createEnumX( String name, int width, String [] labels, int[] preAlloc, int defaultValue )
	{
		// Values are checked in label order, and the first one outside the width logs and aborts
		// construction.
		Integer[] l_values = getEnum16Values(labels, preAlloc);
		for ( int i = 0; i < labels.length; i++ )
		{
			if ( !valueFitsIntoBits( l_values[i], width, false ) )
			{
				// The log reports the preallocated value, or 0 when no preallocation array was
				// given.
				LOG.log( Level.WARNING, "Illegal PreallocationValue for {1} Bits: {0}", new Object[] { new Integer( preAlloc != null ? preAlloc[i] : 0 ), new Integer(width) } );
				throw new IllegalArgumentException();
			}
		}
		// The int default is boxed as it is and is not checked against the width here.
		return new EnumX( name, width, labels, l_values, new Integer(defaultValue) );
	}

	public static EnumX createEnumX( String name, int width, String [] labels, String defaultValueString )
	{
		Integer[] l_values = getEnum16Values( labels, null );
		for ( int i = 0; i < labels.length; i++ )
		{
			if ( !valueFitsIntoBits( l_values[i], width, false ) )
			{
				LOG.log( Level.WARNING, "Illegal PreallocationValue for {1} Bits: {0}", new Object[] { l_values[i], new Integer(width) } );
				throw new IllegalArgumentException();
			}
		}
		// The default label is resolved only after every value has passed the width check.
		Integer l_defaultValue = getEnum16DefaultValue( labels, defaultValueString, l_values );
		// Initialwert setzen
		return new EnumX( name, width, labels, l_values, l_defaultValue );
	}


	public static EnumX createEnumX( String name, int width, String [] labels, int[] preAlloc, String defaultValueString )
	{
		Integer[] l_values = getEnum16Values(labels, preAlloc);
		for ( int i = 0; i < labels.length; i++ )
		{
			if ( !valueFitsIntoBits( l_values[i], width, false ) )
			{
				LOG.log( Level.WARNING, "Illegal PreallocationValue for {1} Bits: {0}", new Object[] { l_values[i], new Integer(width) } );
				throw new IllegalArgumentException();
			}
		}
		Integer l_defaultValue = getEnum16DefaultValue( labels, defaultValueString, l_values );
		// Initialwert setzen
		return new EnumX( name, width, labels, l_values, l_defaultValue );
	}
	
	/**
	 * The position is stored only in the property map and has no field of its own.
	 */
	@Override
	public void setPos( int pos )
	{
		m_properties.put( "XByte.Pos", new Integer( pos ) );
	}

	/**
	 * Ein Bitset-Subtyp kann nicht einzeln in ein ByteArray umgewandelt werden.
	 */
	@Override
	public byte[] buildByteArray( Object value, ILegacyTransformer trafo )
	{
		// A bitset member never converts to bytes on its own, so every call logs and throws.
		LOG.log( Level.WARNING, "Cannot build ByteArray for Bitset-Subtype" );
		throw new UnsupportedOperationException();
	}

	@Override
	public Object buildValue( byte[] data, int startAt, ILegacyTransformer trafo )
		throws TypeCheckException
	{
		LOG.log( Level.WARNING, "Cannot build Value for Bitset-Subtype" );
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals( Object obj )
	{
		// The base comparison runs first, then the type and the width must match as well.
		if ( !super.equals( obj) ) return false;
		if ( !(obj instanceof EnumX )) return false;
		if ( ((EnumX)obj).m_width != m_width ) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// Combines the base hash with the width, so types that differ only in width hash
		// differently, in line with equals.
		int l_ret = 0;
		l_ret = 37 * l_ret + super.hashCode();
		l_ret = 37 * l_ret + m_width;
		return l_ret;
	}
}
