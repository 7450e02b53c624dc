/*
 * A CoLa2 telegram limited to the four session commands OX, OA, CX and CA, carrying an optional
 * data buffer on top of the header fields the superclass keeps. Equality, hashing and the string
 * form extend the superclass results with that buffer. Two telegrams the superclass treats as
 * equal therefore still differ when their data differ.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

public final class Cola2SessionTelegram extends CoLa2Telegram {

    public final ByteBuffer m_data;

    public Cola2SessionTelegram(short hubCounter, short numberOfCascades, List<Long> remoteAddresses,
            long sessionID, int requestID, Command command, ByteBuffer data) {

        super(hubCounter, numberOfCascades, remoteAddresses, sessionID, requestID, command);

        // The command must be non-null and one of the four session commands; data is not checked
        // and may be null.
        Assert.evalAssertion(command != null);
        Assert.evalAssertion(command == Command.OX
                || command == Command.OA
                || command == Command.CX
                || command == Command.CA);

        m_data = data;
    }

    public long getSessionID() {

        return m_sessionID;
    }

    @Override
    public String toString() {

        StringBuffer l_ret = new StringBuffer();
        l_ret.append(super.toString());
        if (m_data != null) {
            l_ret.append(" ; ");
            l_ret.append("data=").append(m_data);
        }
        return l_ret.toString();
    }

    @Override
    public int hashCode() {

        int l_ret = super.hashCode();
        if (m_data != null) {
            // The data hash is folded in with factor 43; a null buffer leaves the superclass hash
            // unchanged, which matches equals treating two null buffers as equal.
            l_ret = 43 * l_ret + m_data.hashCode();
        }
        return l_ret;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        // obj.getClass() below would throw on null, so this relies on super.equals returning false
        // for a null argument.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Cola2SessionTelegram l_other = (Cola2SessionTelegram) obj;
        if (m_data == null) {
            if (l_other.m_data != null) {
                return false;
            }
        } else if (!m_data.equals(l_other.m_data)) {
            return false;
        }
        return true;
    }
}
