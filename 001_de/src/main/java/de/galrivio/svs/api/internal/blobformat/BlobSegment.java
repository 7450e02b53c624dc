package de.galrivio.svs.api.internal.blobformat;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.logging.Logger;

/**
 * Class representing one segment of a BLOB payload 
 * 
 */
public class BlobSegment 
{
    private static final Logger LOGGER = Logger.getLogger( BlobSegment.class.getName() );
 
    /**
     * One decoder is shared by all instances; decode(ByteBuffer) resets it before each use.
     */
    private static final CharsetDecoder BLOB_CHARSET_DECODER = Charset.forName( "UTF-8" ).newDecoder();
     
    private final ByteBuffer m_blob;
    private final int m_changedCounter;

    public BlobSegment(ByteBuffer blob, int changedCounter) {
        // The buffer is kept by reference, so reads here move the caller's buffer position.
        m_blob = blob;
        m_changedCounter = changedCounter;
    }
    
    /**
     * Creates a segment without a ChangedCounter (counter is 0).
     * @param blob
     */
    public BlobSegment(ByteBuffer blob)
    {
        m_blob = blob;
        m_changedCounter = 0;
    }

    /**
     * Check whether the segment is logically empty
     * 
     * @return true if segment is empty, false otherwise
     */
    public boolean isEmpty() {
        // True when no bytes remain between position and limit, so a fully read buffer also counts
        // as empty.
        return m_blob.limit() == m_blob.position();
    }
    
    /**
     * @return the blob
     */
    public ByteBuffer getBlob() {
        return m_blob;
    }
    
    /**
     * @return the changedCounter
     */
    public int getChangedCounter() {
        return m_changedCounter;
    }
    
    /**
     * @return a copy of the blob contents
     */
    @Deprecated
    public byte[] getByteArray() {
        // Sized by limit and read from byte 0; the rewind afterwards leaves the position at 0 again.
        byte[] byteArray = new byte [m_blob.limit()];
        m_blob.rewind();
        m_blob.get( byteArray, 0, m_blob.limit() );
        m_blob.rewind();
        return byteArray;
    }
    
    /**
     * @return blob as string
     * @throws BlobSegmentParserException 
     */
    public String decodeString() throws BlobSegmentParserException 
    {
        try 
        {
            // Decoding always starts at byte 0. Afterwards the position is at the limit, so
            // isEmpty returns true.
            m_blob.rewind();
            CharBuffer characters;
            synchronized ( BLOB_CHARSET_DECODER )
            {
                characters = BLOB_CHARSET_DECODER.decode( m_blob );
            }
            // trim strips characters up to U+0020 at both ends, such as trailing NUL padding or a
            // newline.
            return characters.toString().trim();
        } 
        catch ( CharacterCodingException e )
        {
            LOGGER.severe( "Blob segment as string:"      + m_blob.toString() );
            // Views the bytes as 2-byte chars rather than UTF-8.
            LOGGER.severe( "Blob segment as CharBuffer:"  + m_blob.asCharBuffer().toString() );

            throw new BlobSegmentParserException( "Failed to decode string from BLOB", e );
        }
    }
}
