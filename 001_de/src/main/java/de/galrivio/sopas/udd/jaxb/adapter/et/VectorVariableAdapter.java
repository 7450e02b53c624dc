/*
 * Represents one slot of a vector variable: it shares the underlying TVariable but appends the
 * slot index to both names and offsets the variable and event indices by it.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.udd.jaxb.cid.TVariable;

public class VectorVariableAdapter extends VariableAdapter {
	
	private final int m_vectorIndex;
	
	VectorVariableAdapter(final TVariable p_variable, final String p_path, final int p_vectorIndex, final AdapterFactory p_adapterFactory) {
		
		super(p_variable, p_path, p_adapterFactory);
		
		m_vectorIndex = p_vectorIndex;
	}

	@Override
	public String getName() {

		return Util.appendVectorIndex(super.getName(), m_vectorIndex);
	}

	@Override
	public String getCommunicationName() {

		// A missing communication name stays null instead of gaining an index suffix.
		return (super.getCommunicationName() != null) ? Util.appendVectorIndex(super.getCommunicationName(), m_vectorIndex) : null;
	}

	@Override
	public int getVariableIndex() {
		
		// The offset is applied only when a base index exists: a base of 10 at slot 2 gives 12,
		// while -1 stays -1 so absence is kept.
		return (super.getVariableIndex() >= 0) ? super.getVariableIndex() + m_vectorIndex : super.getVariableIndex();
	}

	@Override
	public int getEventIndex() {
		
		return (super.getEventIndex() >= 0) ? super.getEventIndex() + m_vectorIndex : super.getEventIndex();
	}

}
