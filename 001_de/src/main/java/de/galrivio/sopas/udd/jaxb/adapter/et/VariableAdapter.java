/*
 * Exposes one TVariable from the parsed description through the IVariableType interface. Most
 * getters read the JAXB object afresh on each call. Index attributes are parsed with the Sopas
 * literal rules in Util, and an absent index gives -1. Access references are mapped to integer
 * user levels. The type element is built once through the adapter factory and cached, and the full
 * name is supplied by the creator rather than derived here.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.StProvideEvent;
import de.galrivio.sopas.udd.jaxb.cid.StRWDirection;
import de.galrivio.sopas.udd.jaxb.cid.TRefreshLinkList;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;
import de.galrivio.sopas.udd.jaxb.cid.TVariableLink;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class VariableAdapter extends TypeSystemBase implements IVariableType {
	
	private final TVariable m_jaxbType;
	
	private final String m_fullName;
	
	/**
	 * Stays null until the first getType call fills it.
	 */
	private ITypeElement m_typeElement;

	VariableAdapter(final TVariable p_variable, final String p_fullName, final AdapterFactory p_adapterFactory) {
		
		super(p_adapterFactory);
		m_jaxbType = p_variable;
		m_fullName = p_fullName;
		m_typeElement = null;
	}

	@Override
	public String getCommunicationName() {
		
		return m_jaxbType.getCommunicationName();
	}
	
	@Override
	public String getFullName() {

		return m_fullName;
	}

	@Override
	public boolean hasDefaultValue() {

		boolean l_ret = false;
		
		if (getDefaultValue() != null) {
			l_ret = true;
		}
		
		return l_ret;
	}

	@Override
	public String getDefaultValue() {

		return m_jaxbType.getDefaultValue();
	}

	@Override
	public int getEventIndex() {
		
		// An absent index gives -1; "0x10" gives 16.
		int l_ret = -1;
		
		if (m_jaxbType.getSEIdx() != null) {
			l_ret = Util.parseSopasInteger(m_jaxbType.getSEIdx());
		}

		return l_ret;
	}

	@Override
	public String getName() {

		return m_jaxbType.getName();
	}

	/**
	 * Any provide-event value other than the two matched, including an absent one, returns null.
	 */
	@Override
	public EventType getProvideEvent() {

		EventType l_ret = null;
		
		if (StProvideEvent.UNRELIABLE_EVENT.equals(m_jaxbType.getProvideEvent())) {
			l_ret = EventType.UNRELIABLE_EVENT;
			
		} else if (StProvideEvent.NO_EVENT.equals(m_jaxbType.getProvideEvent())) {
			l_ret = EventType.NO_EVENT;
		}

		return l_ret;
	}

	/**
	 * An absent or unmatched direction returns null here, whereas Util.valueOf would fall back to
	 * OUTPUT.
	 */
	@Override
	public RWDirection getRWDirection() {
		
		RWDirection l_ret = null;
		
		if (StRWDirection.OUTPUT.equals(m_jaxbType.getRWDirection())) {
			l_ret = RWDirection.OUTPUT;
			
		} else if (StRWDirection.BIDIRECTIONAL.equals(m_jaxbType.getRWDirection())) {
			l_ret = RWDirection.BIDIRECTIONAL;
			
		}
		
		return l_ret;
	}

	@Override
	public ITypeElement getType() {
		
		// The checks run in order array, struct, basic type, user type, and the first non-null one
		// wins. A variable with none of them throws IllegalStateException.
		if (m_typeElement == null) {
			
			final Object l_obj;
			if (m_jaxbType.getArray() != null) {
				l_obj = m_jaxbType.getArray();
				
			} else if (m_jaxbType.getStruct() != null) {
				l_obj = m_jaxbType.getStruct();

			} else if (m_jaxbType.getBasicType() != null) {
				l_obj = m_jaxbType.getBasicType();
				
			} else if (m_jaxbType.getUserType() != null) {
				l_obj = m_jaxbType.getUserType();
			} else {
				throw new IllegalStateException();
			}
			m_typeElement = getAdapterFactory().createTypeElement(l_obj);
		}
		
		return m_typeElement;
	}

	@Override
	public int getVariableIndex() {
		
		int l_ret = -1;
		
		if (m_jaxbType.getSVIdx() != null) {
			l_ret = Util.parseSopasInteger(m_jaxbType.getSVIdx());
		}
		
		return l_ret;
	}

	@Override
	public int getViewAccessRef() {
		
		// The reference is mapped through Util.valueOf, so an unmatched right gives -1 and a null
		// one throws NullPointerException.
		return Util.valueOf(m_jaxbType.getViewAccessRef());
	}

	@Override
	public int getWriteAccessRef() {
		
		return Util.valueOf(m_jaxbType.getWriteAccessRef());
	}

	@Override
	public Set<String> getRefreshList() {
		
		// A new set is built on each call, so callers may change it; duplicate link names
		// collapse, and an absent list gives an empty set.
		final Set<String> l_refreshList = new HashSet<String>();
		
		final TRefreshLinkList l_refreshLinks = m_jaxbType.getRefreshList();
		
		if (l_refreshLinks != null) {
			
			final List<TVariableLink> l_variableLinks = l_refreshLinks.getVariableLink();
			
			for (final TVariableLink l_variableLink : l_variableLinks) {
				l_refreshList.add(l_variableLink.getVariableName());
			}
		}
		
		return l_refreshList;
	}

	@Override
	public boolean hasHashSync() {
		
		// Only an explicit TRUE counts, so absent or any other value means false.
		return StSopasBoolean.TRUE.equals(m_jaxbType.getHashedSync());
	}

	@Override
	public boolean isSyncRelevant() {

		return StSopasBoolean.TRUE.equals(m_jaxbType.getSyncRelevance());
	}

}
