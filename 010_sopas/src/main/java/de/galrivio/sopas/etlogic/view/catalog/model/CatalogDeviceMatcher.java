package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Filters devices based on their names.
 * <p>
 * In order to check if a device name fulfills the matcher, its name is
 * compared with all given regular expression strings. If a regular expression
 * returns {@code true}, the matcher returns {@code true}.<br>
 * If none of the regular expressions return true, the matcher rejects the
 * device and returns {@code false}.
 * </p>
 */
public class CatalogDeviceMatcher implements ICategoryMatcher {

	private final List<String> m_expressions;

	public CatalogDeviceMatcher(final List<String> patterns) {
		// The list is kept by reference, so later changes made by the caller change what is
		// accepted.
		m_expressions = patterns;
	}

	@Override
	public boolean accept(final Ident device) {
		for (String l_pattern : m_expressions) {
			// Pattern.matches must match the whole name, not a substring, and recompiles the
			// pattern on every call. An invalid expression throws PatternSyntaxException.
			if (Pattern.matches(l_pattern, device.getName())) {
				return true;
			}
		}
		// An empty expression list rejects every device.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CatalogDeviceMatcher [m_expressions=" + m_expressions + "]";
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
		l_result = l_prime * l_result + ((m_expressions == null) ? 0 : m_expressions.hashCode());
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
		CatalogDeviceMatcher l_other = (CatalogDeviceMatcher) obj;
		if (m_expressions == null) {
			if (l_other.m_expressions != null) {
				return false;
			}
		} else if (!m_expressions.equals(l_other.m_expressions)) {
			return false;
		}
		return true;
	}

}
