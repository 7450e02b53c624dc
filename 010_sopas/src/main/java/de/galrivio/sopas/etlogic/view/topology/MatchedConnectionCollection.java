/*
 * Collects the matches found for one project device, keeps them ordered best first by
 * MatchComparator, and applies the first one that succeeds.
 */
package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class MatchedConnectionCollection implements Iterable<IMatch> {
	private final Set<IMatch> m_matches;
	private final IETDevice m_etDevice;

	public MatchedConnectionCollection(IETDevice etDevice) {
        m_etDevice = etDevice;
        // The TreeSet orders by percentage, then device type, then connection id, and drops any
        // match the comparator ranks equal to one already held.
        m_matches = new TreeSet<>(new MatchComparator());
    }

	public void add(IMatch match) {
        m_matches.add(match);
    }

	public boolean matches() {
		boolean l_notEmpty = !m_matches.isEmpty();
		// Emptiness is checked first because bestMatch fails on an empty set; the first element
		// has the highest percentage, so it decides the result.
		if (l_notEmpty && bestMatch().matches()) {
			return true;
        }
		return false;
	}

	public IMatch bestMatch() {
		// Returns the first element in comparator order, so the set must not be empty.
		return m_matches.iterator().next();
    }

	public void applyBestMatch(ITaskProgressSupport progressSupport) {
		for (IMatch l_match : m_matches) {
			// Tries the matches in ranking order and stops at the first whose apply returns true;
			// for example, a top match with an invalid connection is skipped for the next one.
			if (l_match.apply(m_etDevice, progressSupport)) {
				break;
            }
		}
	}

	@Override
	public Iterator<IMatch> iterator() {
		return m_matches.iterator();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int l_result = 1;
		l_result = prime * l_result + (m_etDevice == null ? 0 : m_etDevice.hashCode());
		l_result = prime * l_result + (m_matches == null ? 0 : m_matches.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null) {
            return false;
        }
		if (getClass() != obj.getClass()) {
            return false;
        }
		MatchedConnectionCollection l_other = (MatchedConnectionCollection) obj;
		if (m_etDevice == null) {
			if (l_other.m_etDevice != null) {
                return false;
            }
		} else if (!m_etDevice.equals(l_other.m_etDevice)) {
            return false;
        }
		if (m_matches == null) {
			if (l_other.m_matches != null) {
                return false;
            }
		} else if (!m_matches.equals(l_other.m_matches)) {
            return false;
        }
        return true;
    }

	@Override
	public String toString() {
		return "MatchedDeviceCollection [m_etDevice=" + m_etDevice + ", m_matches=" + m_matches.toString() + "]";
	}

}
