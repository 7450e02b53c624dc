/*
 * Exposes a delegate that converts single values by numeric type code as a context-driven
 * transformer. deserialize takes the type element from the TransformerContext, reads from the
 * context's buffer at its position, stores the value back and advances the position. serialize
 * takes the value from the context and appends its bytes to the context's buffer. Types split into
 * strings, XByte groups and everything else, and basic or XByte elements are mapped to the
 * delegate's type codes by resolveTypeCode or getXByteTypeCodes. Variable-length strings carry a
 * length prefix, handled by recursing with an internal unsigned type set on the context.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a given {@link ILegacyTransformer2} instance as {@link IByteArrayTransformer}.
 */
final class LegacyTransformer2Wrapper implements IByteArrayTransformer
{
	/**
	 * Type set on the context while a variable-length string's length prefix is read or written;
	 * one static instance serves every wrapper.
	 */
	private static final InternalUIntType INTERNAL_UINT_TYPE = new InternalUIntType();
	
	private static final Logger LOG = Logger.getLogger( LegacyTransformer2Wrapper.class.getName() );
	
	private ILegacyTransformer2 m_legacyTransformer;
	
	LegacyTransformer2Wrapper( final ILegacyTransformer2 legacyTransformer )
	{
		m_legacyTransformer = legacyTransformer;
	}
	
	@Override
	public void deserialize( final TransformerContext context )
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		
		final IBasicTypeElement l_type = context.getType();
		
		if ( isBasicType( l_type ) )
		{
			final Object l_obj;
			// The read and the getBytesUsed call share one lock on the delegate's sync object, so
			// the count used to advance belongs to this read. resolveTypeCode runs first, so an
			// unsupported type throws before anything is read.
			synchronized( m_legacyTransformer.getSync() )
			{
				l_obj = m_legacyTransformer.toBasicType( context.getBuffer(), context.getPos(), resolveTypeCode( l_type ) );
				context.setPos( context.getPos() + m_legacyTransformer.getBytesUsed() );
			}
			
			// The boxed result is cast to match the branch, so the delegate must return the listed
			// wrapper type or a ClassCastException follows. Enum8 arrives as a Short and Enum16 as
			// an Integer, and both are stored as choice values.
			if ( TypeUtil.isByteType( l_type ) )
			{
				context.setByteValue( (Byte)l_obj );
			}
			else if ( TypeUtil.isShortType( l_type ) || TypeUtil.isSContType( l_type ) )
			{
				context.setShortValue( (Short)l_obj );
			}
			else if ( TypeUtil.isIntType( l_type ) || TypeUtil.isContType( l_type ) )
			{
				context.setIntValue( (Integer)l_obj );
			}
			else if ( TypeUtil.isLongType( l_type ) || TypeUtil.isDContType( l_type ) || TypeUtil.isLContType( l_type ) )
			{
				context.setLongValue( (Long)l_obj );
			}
			else if ( TypeUtil.isBigIntegerType( l_type ) )
			{
				context.setBigIntegerValue( (BigInteger)l_obj );
			}
			else if ( TypeUtil.isFloatType( l_type ) )
			{
				context.setFloatValue( (Float)l_obj );
			}
			else if ( TypeUtil.isDoubleType( l_type ) )
			{
				context.setDoubleValue( (Double)l_obj );
			}
			else if ( TypeUtil.isEnum8Type( l_type ) )
			{
				context.setChoiceValue( (short)l_obj );
			}
			else if ( TypeUtil.isEnum16Type( l_type ) )
			{
				context.setChoiceValue( (int)l_obj );
			}
			else if ( TypeUtil.isBooleanType( l_type ) )
			{
				context.setBooleanValue( (Boolean)l_obj );
			}
			else
			{
				throw new IllegalStateException( "Type not supported: " + l_type );
			}
		}
		else if ( isXByteType( l_type ) )
		{
			final IAbstractXByteType l_xByteType = (IAbstractXByteType)l_type;
			
			// Type codes and widths are parallel arrays, one entry per element in declaration
			// order.
			final int[] l_types = getXByteTypeCodes( l_xByteType );
			final int[] l_widths = getXByteWidths( l_xByteType );
			
			final Object[] l_objValues;
			synchronized( m_legacyTransformer.getSync() )
			{
				// Same lock pairing of read and byte count as in the basic branch.
				l_objValues = m_legacyTransformer.toXByteType( context.getBuffer(), context.getPos(), l_types, l_widths );
				context.setPos( context.getPos() + m_legacyTransformer.getBytesUsed() );
			}
			
			final ArrayList<XByteValue> l_xByteValues = new ArrayList<>();
			// Result index i is matched to element i of the type, so the delegate's results must
			// follow element order.
			for ( int i = 0; i < l_objValues.length; ++i )
			{
				if ( TypeUtil.isBoolX( l_xByteType.getElements().get( i ) ) )
				{
					l_xByteValues.add( XByteValue.createBoolX( (Boolean)l_objValues[i] ) );
				}
				else if ( TypeUtil.isEnumX( l_xByteType.getElements().get( i ) ) )
				{
					l_xByteValues.add( XByteValue.createEnumX( (Integer)l_objValues[i] ) );
				}
				else if ( TypeUtil.isIntX( l_xByteType.getElements().get( i ) ) )
				{
					// handled objects are delivered as long
					l_xByteValues.add( XByteValue.createIntX( ((Long)l_objValues[i]).shortValue() ) );
				}
				else if ( TypeUtil.isUIntX( l_xByteType.getElements().get( i ) ) )
				{
					// handled objects are delivered as long
					l_xByteValues.add( XByteValue.createUIntX( ((Long)l_objValues[i]).intValue() ) );
				}
				else
				{
					throw new IllegalStateException( "Type not supported: " + l_xByteType.getElements().get( i ) );
				}
			}
			context.setXByteValue( l_xByteValues );
		}
		else if ( isStringType( l_type ) )
		{
			final IStringType l_stringType = (IStringType)l_type;
			
			final int l_length;
			if ( l_stringType.hasFixedLength() )
			{
				l_length = l_stringType.getMaxLength();
			}
			else
			{
				// variable length strings are prefixed by their length
				context.setType( INTERNAL_UINT_TYPE );
				// The recursive call reads the prefix with INTERNAL_UINT_TYPE at the current
				// position and advances past it, and the length is taken from the int value.
				// finally restores the string type even when that read throws.
				try
				{
					deserialize( context );
					l_length = context.getIntValue();
				}
				finally
				{
					context.setType( l_type );
				}
			}
			
			synchronized( m_legacyTransformer.getSync() )
			{
				final String l_stringValue =
					m_legacyTransformer.toStringType( context.getBuffer(), context.getPos(), l_length,
						l_stringType.hasFixedLength(), l_stringType.getEncoding() );
				
				// A NUL in the decoded string cuts the string value at the first NUL: AB followed
				// by two NUL characters yields AB. The bytes of the full string, re-encoded with
				// the type's encoding, are kept as the byte value.
				final int l_zeroPos = l_stringValue.indexOf( 0 );
				if ( -1 == l_zeroPos )
				{
					context.setStringValue( l_stringValue );
				}
				else
				{
					context.setStringValue( l_stringValue.substring( 0, l_zeroPos ) );
					context.setStringValueAsBytes( l_stringValue.getBytes( l_stringType.getEncoding() ) );
				}
				
				// A fixed-length field always advances by its maximum length, whatever the
				// delegate consumed, so padding after the text is skipped. A variable-length field
				// advances by the delegate's count.
				if ( l_stringType.hasFixedLength() )
				{
					context.setPos( context.getPos() + l_stringType.getMaxLength() );
				}
				else
				{
					context.setPos( context.getPos() + m_legacyTransformer.getBytesUsed() );
				}
			}
		}
		else
		{
			throw new IllegalArgumentException( "Unknown type: " + l_type );
		}
	}
	
	@Override
	public void serialize( final TransformerContext context )
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		
		final IBasicTypeElement l_type = context.getType();
		
		if ( isBasicType( l_type ) )
		{
			final Object l_obj;
			// Mirrors the deserialize dispatch in reverse: each branch boxes the context value
			// into the type the delegate expects; an Enum8 choice value, for example, is narrowed
			// to a Short.
			if ( TypeUtil.isByteType( l_type ) )
			{
				l_obj = context.getByteValue();
			}
			else if ( TypeUtil.isShortType( l_type ) || TypeUtil.isSContType( l_type ) )
			{
				l_obj = context.getShortValue();
			}
			else if ( TypeUtil.isIntType( l_type ) || TypeUtil.isContType( l_type ) )
			{
				l_obj = context.getIntValue();
			}
			else if ( TypeUtil.isLongType( l_type ) || TypeUtil.isDContType( l_type ) || TypeUtil.isLContType( l_type ) )
			{
				l_obj = context.getLongValue();
			}
			else if ( TypeUtil.isBigIntegerType( l_type ) )
			{
				l_obj = context.getBigIntegerValue();
			}
			else if ( TypeUtil.isFloatType( l_type ) )
			{
				l_obj = context.getFloatValue();
			}
			else if ( TypeUtil.isDoubleType( l_type ) )
			{
				l_obj = context.getDoubleValue();
			}
			else if ( TypeUtil.isEnum8Type( l_type ) )
			{
				l_obj = (short)context.getChoiceValue();
			}
			else if ( TypeUtil.isEnum16Type( l_type ) )
			{
				l_obj = context.getChoiceValue();
			}
			else if ( TypeUtil.isBooleanType( l_type ) )
			{
				l_obj = context.getBooleanValue();
			}
			else
			{
				throw new IllegalStateException( "Type not supported: " + l_type );
			}
			m_legacyTransformer.fromBasicType( context.getBuffer(), l_obj, resolveTypeCode( l_type ) );
		}
		else if ( isXByteType( l_type ) )
		{
			final IAbstractXByteType l_xByteType = (IAbstractXByteType)l_type;
			
			// Values follow the order of the stored XByte list. IntX and UIntX are widened to
			// long, matching the Long objects that deserialize receives for them.
			final Object[] l_values = new Object[context.getXByteValue().size()];
			for ( int i = 0; i < l_values.length; ++i )
			{
				final XByteValue l_value = context.getXByteValue().get( i );
				if ( l_value.isBoolX() )
				{
					l_values[i] = l_value.getBoolX();
				}
				else if ( l_value.isEnumX() )
				{
					l_values[i] = l_value.getEnumX();
				}
				else if ( l_value.isIntX() )
				{
					l_values[i] = (long)l_value.getIntX();
				}
				else if ( l_value.isUIntX() )
				{
					l_values[i] = (long)l_value.getUIntX();
				}
			}
			
			final int[] l_typeCodes = getXByteTypeCodes( l_xByteType );
			final int[] l_widths = getXByteWidths( l_xByteType );
			
			m_legacyTransformer.fromXByteType( context.getBuffer(), l_values, l_typeCodes, l_widths );
		}
		else if ( isStringType( l_type ) )
		{
			final String l_string = context.getStringValue();
			
			final IStringType l_stringType = (IStringType)l_type;
			
			if ( !l_stringType.hasFixedLength() )
			{
				// Writes the length prefix ahead of the string by recursing with the internal
				// type; this overwrites the context's int value with the length.
				context.setType( INTERNAL_UINT_TYPE );
				try
				{
					// length prefix in bytes of the encoded string
					context.setIntValue( context.getStringValue().getBytes( l_stringType.getEncoding() ).length );
					serialize( context );
				}
				finally
				{
					context.setType( l_stringType );
				}
			}
			
			// For a variable-length string the prefix is already in the buffer, so the text
			// follows it directly.
			m_legacyTransformer.fromStringType( context.getBuffer(), l_string, l_stringType.hasFixedLength(),
				l_stringType.getEncoding() );
			
			// fixed length must be padded
			if ( l_stringType.hasFixedLength() )
			{
				// Padding counts encoded bytes, not characters: a 10-byte field holding a string
				// that encodes to 3 bytes gets 7 zero bytes. A string already at or over the
				// maximum gets none.
				for ( int i = l_string.getBytes( l_stringType.getEncoding() ).length; i < l_stringType.getMaxLength(); ++i )
				{
					context.getBuffer().append( (byte)0 );
				}
			}
		}
		else
		{
			throw new IllegalArgumentException( "Unknown type: " + l_type );
		}
	}
	
	ILegacyTransformer2 getLegacyTransformer2()
	{
		return m_legacyTransformer;
	}
	
	/**
	 * Widths come from each element's getWidth, in the same order as getXByteTypeCodes.
	 */
	private static int[] getXByteWidths( final IAbstractXByteType type )
	{
		final int[] l_ret = new int[type.getElements().size()];
		for ( int i = 0; i < l_ret.length; ++i )
		{
			l_ret[i] = type.getElements().get( i ).getWidth();
		}
		return l_ret;
	}
	
	// legacy transformer type codes of the XByte elements
	private static int[] getXByteTypeCodes( final IAbstractXByteType type )
	{
		// The element codes reuse codes from resolveTypeCode: BoolX shares Boolean's code, EnumX
		// shares Enum16's, IntX shares LInt's and UIntX shares UDInt's.
		final int[] l_ret = new int[type.getElements().size()];
		for ( int i = 0; i < l_ret.length; ++i )
		{
			final IXByteElement l_xByteElement = type.getElements().get( i );
			
			if ( l_xByteElement instanceof IBoolXType )
			{
				l_ret[i] = 1;
			}
			else if ( l_xByteElement instanceof IEnumXType )
			{
				l_ret[i] = 73;
			}
			else if ( l_xByteElement instanceof IIntXType )
			{
				l_ret[i] = 5;
			}
			else if ( l_xByteElement instanceof IUIntXType )
			{
				l_ret[i] = 8;
			}
			else
			{
				throw new IllegalStateException( "Type not supported: " + l_xByteElement );
			}
		}
		
		return l_ret;
	}
	
	// legacy transformer type code of a basic type
	private static int resolveTypeCode( final IBasicTypeElement type )
	{
		// Checks run top to bottom and the first matching interface wins. Pairs such as USInt and
		// SCont, UInt and Cont, UDInt and DCont, and LInt and LCont share one code. Strings and
		// XByte types are not handled here and throw like any unlisted type.
		if ( type instanceof ISIntType )
		{
			return 2;
		}
		else if ( (type instanceof IUSIntType) || (type instanceof ISContType) )
		{
			return 6;
		}
		else if ( type instanceof IIntType )
		{
			return 3;
		}
		else if ( (type instanceof IUIntType) || (type instanceof IContType) )
		{
			return 7;
		}
		else if ( type instanceof IDIntType )
		{
			return 4;
		}
		else if ( (type instanceof IUDIntType) || (type instanceof IDContType) )
		{
			return 8;
		}
		else if ( (type instanceof ILIntType) || (type instanceof ILContType) )
		{
			return 5;
		}
		else if ( type instanceof IULIntType )
		{
			return 9;
		}
		else if ( type instanceof IRealType )
		{
			return 10;
		}
		else if ( type instanceof ILRealType )
		{
			return 11;
		}
		else if ( type instanceof IEnum8Type )
		{
			return 72;
		}
		else if ( type instanceof IEnum16Type )
		{
			return 73;
		}
		else if ( type instanceof IBooleanType )
		{
			return 1;
		}
		throw new IllegalStateException( "Type not supported: " + type );
	}
	
	private static boolean isStringType( final IBasicTypeElement type )
	{
		return type instanceof IStringType;
	}
	
	private static boolean isXByteType( final IBasicTypeElement type )
	{
		return type instanceof IAbstractXByteType;
	}
	
	/**
	 * Anything that is neither a string nor an XByte type counts as basic, including unsupported
	 * types. These fail later with IllegalStateException from resolveTypeCode or from the value
	 * dispatch.
	 */
	private static boolean isBasicType( final IBasicTypeElement type )
	{
		return !(isStringType( type ) || isXByteType( type ));
	}
}
