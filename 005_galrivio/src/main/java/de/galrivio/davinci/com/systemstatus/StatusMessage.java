package de.galrivio.davinci.com.systemstatus;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * typical status message
 * 
 */
public class StatusMessage {
	/**
	 * All fields stay null, and the error state 0, until createMessage is called; there is no
	 * constructor that sets them.
	 */
	private String m_type;
	private String m_firstAppearance;
	private String m_lastAppearance;
	private String m_description;
	private String m_info;
	private long m_errorState;
	private String m_counter;
	private String m_number;
	/**
	 * Keyed by StatusDescription key, so adding a second description with the same key replaces
	 * the first text.
	 */
	private Map<String, String> m_desc = new HashMap<>();
	/**
	 * Maps a message type to its LED icon file; a type not listed here maps to null.
	 */
	private static final Map<String, String> IMAGEFILENAME;

	static {
		IMAGEFILENAME = new HashMap<>();
		IMAGEFILENAME.put("Info", "led_green_16.png");
		IMAGEFILENAME.put("Debug", "led_green_16.png");
		IMAGEFILENAME.put("Error", "led_red_16.png");
		IMAGEFILENAME.put("Fatal", "led_red_16.png");
		IMAGEFILENAME.put("Warning", "led_orange_16.png");
		IMAGEFILENAME.put("Permanent", "led_blue_16.png");
		IMAGEFILENAME.put("Inactive", "led_off_16.png");
	}

	/**
	 * Creates a status message
	 * 
	 * @param type
	 *            status message type e.g. Fatal, Error, Warning, Info
	 * @param firstAppearance
	 *            first time the status occured
	 * @param lastAppearance
	 *            last time the state occured
	 * @param description
	 *            status message description
	 * @param info
	 *            status message info
	 * @param errorState
	 *            current state of the message -> 0 = inactive, < 0 = permanent,
	 *            > 0 = gone active
	 * @param counter
	 *            a counter how often the message occurred
	 * @param number
	 *            an internal number to identify the message. These numbers have
	 *            a structure of their own
	 */
	public void createMessage(String type, String firstAppearance, String lastAppearance, String description,
			String info, long errorState, String counter, String number) {
		m_type = type;
		m_firstAppearance = firstAppearance;
		m_lastAppearance = lastAppearance;
		m_description = description;
		m_info = info;
		m_errorState = errorState;
		m_counter = counter;
		m_number = number;
	}

	/**
	 * Adds a status description to this message
	 * 
	 * @param desc
	 *            status description
	 */
	public void addDescription(StatusDescription desc) {
		m_desc.put(desc.getKey(), desc.getDescription());
	}

	/**
	 * Gets the type of the status message
	 * 
	 * @return status message type e.g. Fatal, Error, Warning, Info
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * Gets the first time the status message occurred
	 * 
	 * @return first appeareance of the status message
	 */
	public String getFirstAppearance() {
		return m_firstAppearance;
	}

	/**
	 * Gets the last time the status message occurred
	 * 
	 * @return last appearance of the status message
	 */
	public String getLastAppearance() {
		return m_lastAppearance;
	}

	/**
	 * Gets the description of the status message
	 * 
	 * @return the message description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Gets the info of the status message
	 * 
	 * @return the message info
	 */
	public String getInfo() {
		return m_info;
	}

	/**
	 * Gets the current state of the status message
	 * 
	 * @return current state of the message -> 0 = inactive, < 0 = permanent, >
	 *         0 = gone active
	 */
	public long getErrorState() {
		return m_errorState;
	}

	/**
	 * Gets the counter of how often the message occured
	 * 
	 * @return a counter how often the message occurred
	 */
	public String getCounter() {
		return m_counter;
	}

	/**
	 * Gets the number of the status message
	 * 
	 * @return an internal number to identify the message. These numbers have a
	 *         structure of their own
	 */
	public String getNumber() {
		return m_number;
	}

	/**
	 * Gets the current state of a status message by giving a colored led icon
	 * 
	 * @return an image with a colored led icon
	 */
	public ImageView getStatus() {
		ImageView view = new ImageView();
		// The path is relative to this class's package, so the icons must lie under its
		// pictures/led folder on the classpath; getResource returns null if the file is absent.
		URL url = this.getClass().getResource(getImagePath(m_errorState, m_type));
		Image img = new Image(url.toString());
		view.setImage(img);
		return view;
	}

	// Generates path for a colored led icon depending on message type and error
	// state
	private String getImagePath(Long errorState, String type) {
		String imageLocation = "pictures/led/";
		// Only exactly 1 shows the type colour; e.g. 2 or 5 fall through to the inactive icon.
		if (errorState == 1) {
			// A type missing from IMAGEFILENAME appends the text "null" to the path.
			imageLocation += IMAGEFILENAME.get(type);
		} else if ((errorState & 0xFFFFFFFF80000000L) != 0) {
			imageLocation += IMAGEFILENAME.get("Permanent");
		} else {
			imageLocation += IMAGEFILENAME.get("Inactive");
		}
		return imageLocation;
	}
}
