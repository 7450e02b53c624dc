/*
 * Holds one decoded event: the qualifier byte is split into mode, type and instance enum values,
 * and the event code is kept as an int. toString prints all four for logging.
 */
package de.galrivio.iolink.communication.common;

/**
 * Object to wrap events (aka event info byte)
 */
public class EventInfo {

	private EventMode		m_mode;
	private EventType		m_type;
	private EventInstance	m_instance;
	private int				m_eventCode;


	/**
	 * Mode comes from bits 7-6, type from bits 5-4 and instance from bits 2-0, and bit 3 is not
	 * read. Example: qualifier 0xD4 gives mode 3 (EVENT_APPEARS), type 1 (INFORMATION) and
	 * instance 4 (APPLICATION).
	 */
	public EventInfo(int eventQualifier, int eventCode) {
		int l_mode = (eventQualifier >> 6) & 0b011;
		int l_type = (eventQualifier >> 4) & 0b011;
		int l_instance = eventQualifier & 0b111;
		
		m_mode = EventMode.fromNative(l_mode);
		m_type = EventType.fromNative(l_type);
		m_instance = EventInstance.fromNative(l_instance);
		m_eventCode = eventCode;
	}
	
	/**
	 * The byte code is sign-extended into the int field, so codes 0x80 to 0xFF are stored as -128
	 * to -1.
	 */
	public EventInfo(EventMode mode, EventType type, EventInstance instance, byte eventCode) {
		m_mode = mode;
		m_type = type;
		m_instance = instance;
		m_eventCode = eventCode;
	}


	/**
	 * @return the mode
	 */
	public EventMode getMode() {
		return m_mode;
	}
	
	/**
	 * @return the type
	 */
	public EventType getType() {
		return m_type;
	}

	/**
	 * @return the instance
	 */
	public EventInstance getInstance() {
		return m_instance;
	}

	/**
	 * @return the eventCode
	 */
	public int getEventCode() {
		return m_eventCode;
	}

	
	@Override
	public String toString() {
	    StringBuilder l_sb = new StringBuilder();
	    l_sb.append("[").append(getClass().getSimpleName()).append(" ");
	    l_sb.append("Mode=").append(m_mode).append(", ");
	    l_sb.append("Type=").append(m_type).append(", ");
	    l_sb.append("Instance=").append(m_instance).append(", ");
	    l_sb.append("EventCode=").append(m_eventCode);
	    l_sb.append("]");
	    return l_sb.toString();
	}

}
