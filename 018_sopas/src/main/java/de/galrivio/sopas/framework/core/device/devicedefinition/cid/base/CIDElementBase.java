/*
 * Base element of a CID tree. Each element has a fixed name and published flag, gets its parent
 * through setParent, and is then initialized with a sub-index, at which point its dotted full name
 * and nearest published element are computed and cached. Getters for those cached values throw
 * ApplicationException until initialize runs, and again after terminate. The full-name and
 * published lookups read the parent's cached values, so a CIDElementBase parent must be
 * initialized before its children.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.base;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CIDElementBase implements ICIDElement {
	private static final Logger LOG = Logger
			.getLogger(CIDElementBase.class.getName());
	private final String m_name;
	private final boolean m_published;
	private int m_subIndex = -1;
	private ICIDElement m_parent = null;
	private ICIDElement m_cidRoot = null;
	private String m_fullName;
	private ICIDElement m_publishedParent;
	/**
	 * Set by initialize and cleared by terminate; checkInit gates the sub-index, full-name and
	 * published-element getters on it.
	 */
	private boolean m_init = false;
	/**
	 * Guards createFullName against re-entry while the parent's full name is read; it is reset in
	 * a finally block, so a thrown exception still leaves it false.
	 */
	private boolean m_loop = false;

	public CIDElementBase(String name, boolean published) {
		m_name = name;
		m_published = published;
	}

	@Override
	public void initialize(int subindex) {
		m_subIndex = subindex;
		m_init = true;
		m_loop = false; // Loop-Detector

		// Initialization
		m_fullName = createFullName();
		m_publishedParent = findClosestPublishedParent();
	}

	@Override
	public void terminate() {
		m_init = false;
	}

	private void checkInit() {
		if (!m_init) {
			LOG.log(Level.SEVERE, "CIDElement ''{0}'' has not been initialized.", getName());
			throw new ApplicationException();
		}
	}

	private String createFullName() {
		if (getParent() == null) {
			return getName();
		}

		if (m_loop) {
			LOG.log(Level.SEVERE, "Parent-Loop in StructureElement {0}.");
			throw new ApplicationException();
		}
		try {
			m_loop = true;
			// Example: a parent full name "Root.Group" and the name "Speed" give
			// "Root.Group.Speed".
			return getParent().getFullName() + "." + getName();

		} finally {
			m_loop = false;
		}

	}

	private ICIDElement findClosestPublishedParent() {
		// Published elements find themselves.
		if (isPublished()) {
			return this;
		}

		// ... and other elements find their parents.
		if (getParent() != null) {
			return getParent().getClosestPublishedElement();
		}

		// No parent, no closest published parent
		return null;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean isPublished() {
		return m_published;
	}

	@Override
	public int getSubIndex() {
		checkInit();
		return m_subIndex;
	}

	@Override
	public ICIDElement getParent() {
		return m_parent;
	}

	@Override
	public void setParent(ICIDElement parent) {
		m_parent = parent;
	}

	@Override
	public String getFullName() {
		checkInit();
		return m_fullName;
	}

	@Override
	public ICIDElement getClosestPublishedElement() {
		checkInit();
		return m_publishedParent;
	}


	@Override
	public ICIDElement getCIDRoot() {
		// Resolved on the first call by climbing the parents and then cached, so it reflects the
		// parent chain at that moment; it does not require initialize.
		if (m_cidRoot==null) {
			m_cidRoot = (m_parent != null) ? m_parent.getCIDRoot() : this;
		}
		return m_cidRoot;
	}


}
