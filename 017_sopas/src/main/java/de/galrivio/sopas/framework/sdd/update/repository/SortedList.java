package de.galrivio.sopas.framework.sdd.update.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Erzeugt eine sortierte Liste von Elementen.
 * 
 * 
 * @param <T> Typ der einzufügenden Objekte.
 */
public class SortedList<T extends Comparable<T>> implements Iterable<T> {

	/**
	 * Kept in ascending compareTo order, as long as only addSorted inserts.
	 */
	private final ArrayList<T> m_elements;

	/**
	 * Standard Konstruktor
	 */
	public SortedList() {
		m_elements = new ArrayList<T>();
	}

	/**
	 * Fügt alle gegebenen Elemente sortiert hinzu.
	 * 
	 * @param elements hinzuzufügende Elemente
	 */
	public void addAllSorted(Collection<T> elements) {
		for (T l_element : elements) {
			addSorted(l_element);
		}
	}

	/**
	 * Fügt das gegebene Element an der dazu passenden, sortierten Stelle hinzu.
	 * 
	 * @param element 	einzufügendes Element
	 */
	public void addSorted(T element) {
		int l_atIndex = findIndexOf(element);
		m_elements.add(l_atIndex, element);
	}

	/**
	 * Findet zurück, an welcher Stelle das gegebene Element eingefügt werden muss, so dass die Liste danach noch sortiert
	 * sein wird.
	 * 
	 * @param element 	einzufügendes Element.
	 * @return Index an dem das Element eingefügt werden soll.
	 */
	private int findIndexOf(T element) {
		for (int l_index = 0; l_index < m_elements.size(); l_index++) {
			// Strictly greater, so a new element lands after equal ones and ties keep their
			// insertion order. Each insert scans linearly.
			if (m_elements.get(l_index).compareTo(element) > 0) {
				return l_index;
			}
		}
		return m_elements.size();
	}

	public int getSize() {
		return m_elements.size();
	}

	public int indexOf(T helpFile) {
		return m_elements.indexOf(helpFile);
	}

	public boolean isEmpty() {
		return m_elements.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return m_elements.iterator();
	}

	/**
	 * Uses equals, not compareTo, so an element can be absent even though an equal-ranking one is
	 * stored.
	 */
	protected boolean contains(T element) {
		return m_elements.contains(element);
	}

}
