package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.serializer.trafo.TransformerContext;

/**
 * Object representation of an exception in the device transformation process,
 * providing details about the transformation context (serializer or deserializer etc.)
 * when the exception occurred and if possible also from where the exception was thrown
 * (restricted to data structures declared in the XML descriptions, i.e., if the
 * exception was caused by an invalid path in the received buffer with respect to the
 * device description this path will be covered by this exception).
 */
@SuppressWarnings("serial")
public final class SerializerException extends Exception {
    
    //
    // Members
    
    private final TransformerContext m_context;
    private final String m_path;
    
    //
    // Life-cycle
    
    SerializerException(TransformerContext context, String path, Throwable cause) {
        super(cause);
        // The context is copied, so later changes to the live context do not alter what this
        // exception reports. context must not be null.
        m_context = (TransformerContext) context.clone();
        m_path = path;
    }
    
    //
    // Public
    
    public TransformerContext getContext() {
        return m_context;
    }
    
    public String getPath() {
        return m_path;
    }
    
    @Override
    public String toString() {
        // Produces the form "<exception> [<path> / <context>]". A null path prints as "null".
        return new StringBuilder().append(super.toString()).append(" [").append(
                m_path).append(" / ").append(m_context).append("]").toString();
    }
    
}
