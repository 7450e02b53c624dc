/*
 * Immutable pair of an item name and a read-conflict cause. The Idefix upload operations build it
 * with a null cause and read it through the IDFXReadConflict getters.
 */
package de.galrivio.sopas.etlogic.core.operations.upload;

import de.galrivio.sopas.idefix.model.api.IDFXReadConflict;

class ReadConflict implements IDFXReadConflict
{
    private final String m_itemName;
    private final DFXReadConflictCause m_cause;

    ReadConflict(String itemName, DFXReadConflictCause cause)
    {
        m_itemName = itemName;
        m_cause = cause;
    }

    @Override
    public String getItemName()
    {
        return m_itemName;
    }

    @Override
    public DFXReadConflictCause getConflictCause()
    {
        return m_cause;
    }
}
