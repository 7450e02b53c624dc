/*
 * Pair of icon URLs, normal and selected, built only through the static create factory and never
 * changed after construction.
 */
package de.galrivio.sopas.idefix.ui.api;

import java.net.URL;

public final class DFXIconSet {

	private URL m_normalIcon;
	private URL m_selectedIcon;
	
	public static DFXIconSet create(URL normalIcon, URL selectedIcon)
	{
		// Both arguments are stored as given, with no null check.
		return new DFXIconSet(normalIcon, selectedIcon);
	}
	
	private DFXIconSet(URL normalIcon, URL selectedIcon)
	{
		m_normalIcon = normalIcon;
		m_selectedIcon = selectedIcon;
	}

	public URL getNormalIcon()
	{
		return m_normalIcon;
	}
	
	public URL getSelectedIcon()
	{
		return m_selectedIcon;
	}
}
