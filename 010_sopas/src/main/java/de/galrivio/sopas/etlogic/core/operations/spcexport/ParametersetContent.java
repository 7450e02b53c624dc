/*
 * Pairs a parameterset id with its bytes for the SPC writer; the array is stored and returned as
 * the same reference, so later changes to it stay visible.
 */
package de.galrivio.sopas.etlogic.core.operations.spcexport;

import de.galrivio.sopas.zero.api.spc.parameterset.IParametersetContentColabserialized;

public class ParametersetContent implements IParametersetContentColabserialized {

    private final String m_id;
    private final byte[] m_bytes;

    public ParametersetContent(String id, byte[] bytes) {
        m_id = id;
        m_bytes = bytes;
    }

    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public byte[] getBytes() {
        return m_bytes;
    }

}
