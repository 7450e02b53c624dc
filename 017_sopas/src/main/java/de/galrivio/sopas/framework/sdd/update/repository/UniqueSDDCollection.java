package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.List;

/**
 * Speichert alle im Repository existierenden SDDs.
 */
public class UniqueSDDCollection {

	/**
	 * Parallel lists: index i of m_sources belongs to index i of m_sortedIdents. Both are ordered
	 * by source, ignoring case.
	 */
	private final ArrayList<String> m_sources;
	private final ArrayList<Ident> m_sortedIdents;

	public UniqueSDDCollection() {
		m_sources = new ArrayList<String>();
		m_sortedIdents = new ArrayList<Ident>();
	}

	/**
	 * Fügt den gegebenen Ident mit dem Source nur hinzu, wenn nicht bereits eine SDD mit dem gleichen Source gespeichert ist.
	 * 
	 * @param ident
	 *            hinzuzufügender Ident
	 * @param source
	 *            Dateiname des SDD Paket
	 */
	public void add(Ident ident, String source) {
		// Uniqueness is by the exact source string, while ordering ignores case, so sources
		// differing only in case are both kept.
		if (m_sources.contains(source)) {
			return;
		}
		addSorted(ident, source);
	}

	/**
	 * Fügt sortiert den gegebenen Ident und das gegebenen Source hinzu. Der der Ident und das Source werden an den selben,
	 * sortierten Index eingefügt.
	 * 
	 * @param ident
	 *            einzufügender Ident
	 * @param source
	 *            einzufügendes Source
	 */
	private void addSorted(Ident ident, String source) {
		int l_atIndex = findIndexFor(source);
		m_sources.add(l_atIndex, source);
		m_sortedIdents.add(l_atIndex, ident);
	}

	/**
	 * Findet zurück, an welcher Stelle das gegebene Element eingefügt werden muss, so dass die Liste danach noch sortiert
	 * sein wird.
	 * 
	 * @param source
	 *            einzufügendes Element.
	 * @return Index an dem das Element eingefügt werden soll.
	 */
	private int findIndexFor(String source) {
		for (int l_index = 0; l_index < m_sources.size(); l_index++) {
			if (m_sources.get(l_index).compareToIgnoreCase(source) > 0) {
				return l_index;
			}
		}
		return m_sources.size();
	}

	/**
	 * Diese Methode gibt die Liste der abgespeicherten Idents zurueck.
	 * 
	 * @return Liste von Ident-Objekten.
	 */
	public List<Ident> getStoredIdents() {
		// Returns the internal list itself. Changing it breaks the alignment with m_sources.
		return m_sortedIdents;
	}

	public int getSize() {
		return m_sortedIdents.size();
	}

}
