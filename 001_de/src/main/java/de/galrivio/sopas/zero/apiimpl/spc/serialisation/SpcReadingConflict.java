/*
 * Holds the cause, the item name and the raw record bytes of one entry that the importer could not
 * apply. The byte array is stored as passed, and createConflict always passes a fresh copy.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

final class SpcReadingConflict implements ISpcReadingConflict {

    private ConflictCause m_conflictCause;
    private String m_itemName;
    private byte[] m_data;

    SpcReadingConflict(ConflictCause cause, String name, byte[] data) {
        m_conflictCause = cause;
        m_itemName = name;
        m_data = data;
    }

    @Override
    public ConflictCause getConflictCause() {
        return m_conflictCause;
    }

    @Override
    public String getItemName() {
        return m_itemName;
    }

    int getDataSize() {
        return m_data.length;
    }

    byte[] getData() {
        return m_data;
    }
}
