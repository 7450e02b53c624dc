package de.galrivio.sopas.control.api.util;

import de.galrivio.sopas.control.api.DAControl;

/**
 * Diese Factory stellt zusätzliche Hilfsklassen für die Benutzung von API Klassen bereit.
 * 
 * Jede dieser Hilfsklassen implementiert ein Interface
 */
public final class DAUtilFactory {

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static DAUtilFactory ms_instance = new DAUtilFactory();
	
	/**
	 * Liefert die Instanz der DAUtilFactory
	 */
	public static DAUtilFactory getInstance() {
		return ms_instance;
	}

	/**
	 * Liefert eine Border, die vor dem übergebenen Control geschaltet werden kann
	 * und anzeigt, ob die im Control angezeigten Werte inkonsistent oder nicht
	 * synchron sind.
	 */
    public IDAControlBorder getControlBorder(DAControl control) {
        // Each call creates a new border; a null control throws IllegalArgumentException.
        return new DAControlBorder(control);
    }
}
