/*
 * Carries one status bar message: the side it goes on, a JavaFX node used as its image, the text,
 * and a Runnable handler. All four are final fields, set once in the constructor and read through
 * getters.
 */
package de.galrivio.sopas.etlogic;

import javafx.scene.Node;

public class StatusBarMessageEvent {
	public StatusBarMessageEvent(Location loc, Node image, String message, Runnable handler) {
		m_location = loc;
		m_image = image;
		m_message = message;
		m_handler = handler;
	}

	public enum Location{
		LEFT,
		RIGHT
	}

	private final Location m_location;

	private final Node m_image;


	private final String m_message;


	private final Runnable m_handler;


	public Location getLocation() {
		return m_location;
	}

	public Node getImage() {
		return m_image;
	}

	public String getMessage() {
		return m_message;
	}

	public Runnable getHandler() {
		return m_handler;
	}
}
