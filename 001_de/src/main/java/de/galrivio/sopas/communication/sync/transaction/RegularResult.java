/*
 * Holds a successful response: the request and response message types, the item identifier kept by
 * the base class, and a private copy of the response bytes. Callers can reach the bytes only by
 * copying them out with getDataInto.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

public class RegularResult extends TransactionResult {
    private final Napi4Message.MessageType m_requestType;
    private final Napi4Message.MessageType m_responseType;
    private final ByteBuffer m_data = new ByteBuffer();

    public RegularResult(
        final Napi4Message.MessageType requestType, final Napi4Message.MessageType responseType,
        final ItemIdentifier itemIdentifier, final ByteBuffer data
    ) {
        super(TYPE_REGULAR, itemIdentifier);
        m_requestType = requestType;
        m_responseType = responseType;
        // A null data buffer leaves the stored data empty; otherwise its contents are appended
        // into this result's own buffer.
        if (data != null) {
            m_data.append(data);
        }
    }

    public final Napi4Message.MessageType getRequestType() {
        return m_requestType;
    }

    public final Napi4Message.MessageType getResponseType() {
        return m_responseType;
    }

    /**
     * Copy contents into <code>dst</code>, replacing its previous contents.
     */
    public final void getDataInto(final ByteBuffer dst) {
        // dst is reset first so it ends up holding exactly the stored bytes, not its old contents
        // followed by them.
        dst.reset();
        dst.append(m_data);
    }

    public String toString() {
        StringBuilder l_stringBuilder = new StringBuilder();
        // Formats the result as "request/response: identifier [data]".
        l_stringBuilder.append(this.getRequestType()).append("/").append(this.getResponseType()).append(": ");
        l_stringBuilder.append(this.getItemIdentifier()).append(" [").append(m_data).append("]");
        return l_stringBuilder.toString();
    }


}
