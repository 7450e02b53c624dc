/*
 * Adapts a delegate that reads and writes through a ByteBuffer to callers that pass and receive
 * plain byte arrays. Each conversion locks one shared scratch buffer and resets it. For a write,
 * the delegate writes into the scratch buffer and the written bytes are copied out. For a read,
 * the caller's input is copied in, so the delegate always reads from offset 0 and any start
 * position is applied while copying.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides an ILegacyTransformer (byte arrays only) on top of an ILegacyTransformer2 delegate (which works on a
 * ByteBuffer). The data is copied through an internal, synchronized temporary buffer.
 */
final class InverseLegacyTransformerWrapper implements ILegacyTransformer
{
	private static final Logger LOG = Logger.getLogger( InverseLegacyTransformerWrapper.class.getName() );
	
	private final ILegacyTransformer2 m_delegate;
	/**
	 * Scratch buffer reused by every conversion; it is also the lock, so two threads never
	 * interleave reset, fill and read on it.
	 */
	private final ByteBuffer m_tmpBuf = new ByteBuffer();
	
	InverseLegacyTransformerWrapper( final ILegacyTransformer2 delegate )
	{
		m_delegate = delegate;
	}
	
	@Override
	public byte[] fromBasicType( final Object obj, final int type )
	{
		final byte[] l_ret;
		synchronized( m_tmpBuf )
		{
			m_tmpBuf.reset();
			m_delegate.fromBasicType( m_tmpBuf, obj, type );
			// The result array is filled while the lock is still held, because the next call
			// resets and overwrites the scratch buffer.
			l_ret = new byte[m_tmpBuf.getSize()];
			m_tmpBuf.copyInto( l_ret, 0, 0, m_tmpBuf.getSize() );
		}
		return l_ret;
	}

	@Override
	public byte[] fromStringType( final String value, final boolean fixedLength, final Charset charset )
	{
		final byte[] l_ret;
		synchronized( m_tmpBuf )
		{
			m_tmpBuf.reset();
			m_delegate.fromStringType( m_tmpBuf, value, fixedLength, charset );
			l_ret = new byte[m_tmpBuf.getSize()];
			m_tmpBuf.copyInto( l_ret, 0, 0, m_tmpBuf.getSize() );
		}
		return l_ret;
	}

	@Override
	public byte[] fromXByteType( final Object[] objs, final int[] types, final int[] widths )
	{
		final byte[] l_ret;
		synchronized( m_tmpBuf )
		{
			m_tmpBuf.reset();
			m_delegate.fromXByteType( m_tmpBuf, objs, types, widths );
			l_ret = new byte[m_tmpBuf.getSize()];
			m_tmpBuf.copyInto( l_ret, 0, 0, m_tmpBuf.getSize() );
		}
		return l_ret;
	}

	@Override
	public int getBytesUsed()
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		// Passed through unchanged: the delegate read from offset 0 of a copy that begins at the
		// caller's start position, so its count needs no offset correction.
		return m_delegate.getBytesUsed();
	}

	@SuppressWarnings( "resource" )
	@Override
	public Object toBasicType( final byte[] data, final int type, final int startOfType )
		throws ArrayIndexOutOfBoundsException
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		
		final Object o;
		synchronized( m_tmpBuf )
		{
			m_tmpBuf.reset();
			// type code 0 without data leaves the temporary buffer empty
			if ( 0 != type || null != data )
			{
				// Only as many bytes as calculateMaximumSize allows are copied, so the delegate
				// sees at most that slice of data.
				m_tmpBuf.append( data, startOfType, calculateMaximumSize( data, startOfType, type ) );
			}
			
			o = m_delegate.toBasicType( m_tmpBuf, 0, type );
		}
		return o;
	}
	
	@Override
	public String toStringType( final byte[] data, final int startAt, final int length, final boolean fixedSize,
		final Charset charset )
		throws ArrayIndexOutOfBoundsException
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		
		// Rejects a negative start or length and a length longer than what remains after startAt:
		// with 10 bytes and startAt 4, length 7 throws and length 6 passes. Even when the check
		// passes, the whole tail after startAt is copied, not just length bytes.
		if ( (length <= (data.length - startAt)) && (length >= 0) && (startAt >= 0) )
		{
			final String s;
			synchronized( m_tmpBuf )
			{
				m_tmpBuf.reset();
				m_tmpBuf.append( data, startAt, data.length - startAt );
				
				s = m_delegate.toStringType( m_tmpBuf, 0, length, fixedSize, charset );
			}
			return s;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * For a ColaBTransformer delegate, the copy is limited to ColaBTransformer.calcBytesUsed for
	 * the type code; for any other delegate, everything from startAt to the end of data is copied.
	 */
	private int calculateMaximumSize( final byte[] data, final int startAt, final int type )
	{
		if ( isColaBTransformer( m_delegate ) )
		{
			return ColaBTransformer.calcBytesUsed( type );
		}
		
		return data.length - startAt;
	}
	
	private static boolean isColaBTransformer( final ILegacyTransformer2 transformer )
	{
		return transformer instanceof ColaBTransformer;
	}
	
	@Override
	public Object[] toXByteType( final byte[] data, final int[] type, final int startAt, final int[] bytes )
		throws ArrayIndexOutOfBoundsException
	{
		if ( LOG.isLoggable( Level.FINE ) )
		{
			LOG.log( Level.FINE, Thread.currentThread().getName() );
		}
		
		// A startAt equal to data.length passes and copies nothing, leaving the delegate an empty
		// buffer.
		if ( (data.length >= startAt) && (startAt >= 0) )
		{
			final Object[] os;
			synchronized( m_tmpBuf )
			{
				m_tmpBuf.reset();
				m_tmpBuf.append( data, startAt, data.length - startAt );
				os = m_delegate.toXByteType( m_tmpBuf, 0, type, bytes );
			}
			return os;
		}
		throw new IllegalArgumentException();
	}
	
	@Override
	public Object getSync()
	{
		// Returns the delegate's lock object, not the scratch buffer, so holding it does not
		// exclude the conversions here, which lock the scratch buffer.
		return m_delegate.getSync();
	}
}
