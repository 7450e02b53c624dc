/*
 * Reads a sequence of fields from one ByteBuffer through an IByteArrayTransformer, with one typed
 * getter per field. Each getter sets the field's type on the single TransformerContext, lets the
 * transformer deserialize and returns the matching value, while the transformer advances the
 * context position. init must therefore be called first, and the getters must be called in the
 * order the fields appear in the buffer.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * A utility wrapper of {@link TransformerContext} with the functionality to deserialize only little/simple messages.
 * <p>
 * The internal context is reused (it is reset by {@link #init(ByteBuffer)} before a new deserialization starts).
 * </p>
 * <p>
 * This class is not thread safe!
 * </p>
 */
public class MiniDeserializer
{
	/**
	 * Built once and shared by every instance; the getters only pass them to the context.
	 */
	private static final IBasicTypeElement BOOL_TYPE = new BooleanType.Builder().build();
	private static final IBasicTypeElement SINT_TYPE = new SIntType.Builder().build();
	private static final IBasicTypeElement USINT_TYPE = new USIntType.Builder().build();
	private static final IBasicTypeElement UDINT_TYPE = new UDIntType.Builder().build();
	private static final IBasicTypeElement UINT_TYPE = new UIntType.Builder().build();
	private static final IBasicTypeElement LREAL_TYPE = new LRealType.Builder().build();
	private static final IBasicTypeElement LINT_TYPE = new LIntType.Builder().build();
	
	private final IByteArrayTransformer m_transformer;
	private final TransformerContext m_context;
	
	public MiniDeserializer( final IByteArrayTransformer transformer )
	{
		m_transformer = transformer;
		m_context = new TransformerContext();
	}
	
	/**
	 * Returns this so that init and the first getter can be chained.
	 */
	public MiniDeserializer init( final ByteBuffer buffer )
	{
		m_context.reset();
		m_context.setBuffer( buffer );
		return this;
	}
	
	public String getString( final IStringType type )
	{
		m_context.setType( type );
		m_transformer.deserialize( m_context );
		return m_context.getStringValue();
	}
	
	public boolean getBool()
	{
		m_context.setType( BOOL_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getBooleanValue();
	}
	
	public byte getSInt()
	{
		m_context.setType( SINT_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getByteValue();
	}
	
	public long getUDInt()
	{
		m_context.setType( UDINT_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getLongValue();
	}
	
	public long getLInt()
	{
		m_context.setType( LINT_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getLongValue();
	}
	
	public int getUInt()
	{
		m_context.setType( UINT_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getIntValue();
	}
	
	public short getUSInt()
	{
		m_context.setType( USINT_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getShortValue();
	}
	
	/**
	 * Enum8 fields are read with the USInt type, so the result is whatever getUSInt returns for
	 * the same bytes.
	 */
	public short getEnum8()
	{
		return getUSInt();
	}
	
	/**
	 * Enum16 fields are read with the UInt type, so the result is whatever getUInt returns for the
	 * same bytes.
	 */
	public int getEnum16()
	{
		return getUInt();
	}
	
	public double getLReal()
	{
		m_context.setType( LREAL_TYPE );
		m_transformer.deserialize( m_context );
		return m_context.getDoubleValue();
	}
	
	/**
	 * Returns the list held by the context, one value per element of xByteType in order.
	 */
	public List<? extends XByteValue> getXBytes( final IAbstractXByteType xByteType )
	{
		m_context.setType( xByteType );
		m_transformer.deserialize( m_context );
		return m_context.getXByteValue();
	}
	
	/**
	 * Builds a new three-element DWord type on each call and reads it as one XByte group. The
	 * first UIntX element is read only to move past it, and elements 1 and 2 become the electrical
	 * flag and the value.
	 */
	public ZPWInfo getZeroPulseWidth()
	{
		final DWordType.Builder l_builder = new DWordType.Builder();
		l_builder.element( new UIntXType.Builder( null, 6 ).build() );
		l_builder.element( new BoolXType.Builder( null ).build() );
		l_builder.element( new UIntXType.Builder( null, 9 ).build() );
		
		final List<? extends XByteValue> l_values = getXBytes( l_builder.build() );
		final boolean l_isElectrical = l_values.get( 1 ).getBoolX();
		final int l_value = l_values.get( 2 ).getUIntX();
		
		return new ZPWInfo( l_isElectrical, l_value );
	}
	
	/**
	 * Inner, non-static class, so each instance keeps a reference to the MiniDeserializer that
	 * created it; its constructor is package-private.
	 */
	public class ZPWInfo
	{
		private final boolean m_isElectrical;
		private final int m_value;
		
		ZPWInfo( final boolean isElectrical, final int value )
		{
			m_isElectrical = isElectrical;
			m_value = value;
		}

		public boolean isElectrical()
		{
			return m_isElectrical;
		}
		
		public int getValue()
		{
			return m_value;
		}
		
		@Override
		public String toString()
		{
			return "ZPWInfo [m_isElectrical=" + m_isElectrical + ", m_value=" + m_value + "]";
		}
	}
}
