package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.IdentComparator;
import de.galrivio.sopas.utils.SemanticVersion;

import java.util.logging.Logger;

/**
 * A device which was found in a hierarchical catalog.
 * 
 * <p>
 * Encapsulates a device id which is the base information to identify a device
 * inside the SOPAS ET catalog database.
 * </p>
 * <p>
 * Scope of this class is a device which is represented as leaf in a hierarchical
 * catalog.
 * </p>
 * 
 */
public class CatalogDevice implements ICatalogDevice {

	private static final Logger LOG = Logger.getLogger(CatalogDevice.class
			.getName());

	private static final int LESS_THAN = -1;

	private static final int GREATER_THAN = 1;

	private final Ident m_device;

	/**
	 * Set by the owning family during tree insertion. It is true only for the device that family
	 * iterates first.
	 */
	private boolean m_first;

	private ICatalogItem m_parent;

	/**
	 * Instantiates a new instance of type {@code CatalogDevice}.
	 * 
	 * @param device
	 *            The device ident.
	 * @param parent
	 *            Parent catalog item
	 */
	public CatalogDevice(final Ident device, ICatalogItem parent) {
		m_device = device;
		m_parent = parent;
	}

	@Override
	public Ident getIdent() {
		return m_device;
	}

	@Override
	public void setFirst(final boolean first) {
		m_first = first;
	}

	@Override
	public boolean isFirst() {
		return m_first;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final ICatalogDevice otherDevice) {
		if (otherDevice == null) {
			// A null device orders after this one.
			return LESS_THAN;
		}
		try {
			// Semantic ordering is used only if both version strings pass validation.
			boolean l_isOtherDeviceNewVersioning = SemanticVersion
					.validateVersionString(otherDevice.getIdent().getVersion());
			boolean l_isDeviceNewVersioning = SemanticVersion
					.validateVersionString(getIdent().getVersion());
			if (l_isOtherDeviceNewVersioning && l_isDeviceNewVersioning) {
				SemanticVersion l_otherSemanticVersion = SemanticVersion.parseString(otherDevice
						.getIdent().getVersion());
				SemanticVersion l_semanticVersion = SemanticVersion
						.parseString(getIdent().getVersion());
				// The comparison is reversed (other against this), so a higher semantic version
				// sorts first. When the versions are equal, IdentComparator decides, with this
				// device passed first.
				return !l_otherSemanticVersion.equals(l_semanticVersion) ? l_otherSemanticVersion
						.compareTo(l_semanticVersion) : IdentComparator
						.compareIdents(getIdent(), otherDevice.getIdent());
			} else if (l_isOtherDeviceNewVersioning
					&& !l_isDeviceNewVersioning) {
				// Devices with semantic versions sort before devices without them.
				return GREATER_THAN;
			} else if (!l_isOtherDeviceNewVersioning
					&& l_isDeviceNewVersioning) {
				return LESS_THAN;
			}
		} catch (Exception e) {
			LOG.warning("Something went wrong during the comparison of two idents using the SICK semantic versioning. " +
								"Will fall back to old behaviour. Reason: " + e.getMessage());
		}
		// Fall back
		return IdentComparator.compareIdents(getIdent(), otherDevice.getIdent());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result
				+ ((m_device == null) ? 0 : m_device.hashCode());
		return l_result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CatalogDevice l_other = (CatalogDevice) obj;
		if (m_device == null) {
			if (l_other.m_device != null) {
				return false;
			}
		} else if (!m_device.equals(l_other.m_device)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CatalogDevice [m_device=" + m_device + "]";
	}

	@Override
	public ICatalogItem getParent() {
		return m_parent;
	}

	@Override
	public String getName() {
		// Name and version are joined with no separator, e.g. name "X" and version "1.0" give
		// "X1.0". A null name becomes "null".
		return new StringBuilder(String.valueOf(m_device.getName())).append(m_device.getVersion()).toString();
	}

}
