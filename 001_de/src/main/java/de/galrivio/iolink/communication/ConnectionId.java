package de.galrivio.iolink.communication;

/**
 * Id of a connection.<br>
 * <p>Detailed information of the connection depend on the type.</p>
 */
public class ConnectionId {

    /**
     * Both fields are non-null after construction, and equals and hashCode compare both of them.
     */
    private final ConnectionType m_connectionType;
    private final String m_connectionString;
	
	/**
	 * Constructor of a connection id.
	 * @param connectionType type of connection
	 * @param connectionString depending on the connection type
	 */
	public ConnectionId(ConnectionType connectionType, String connectionString) {
		if (connectionType == null) {
			throw new IllegalArgumentException("connectionType must not be null");
		}
		if (connectionString == null) {
			throw new IllegalArgumentException("connectionString must not be null");
		}
		m_connectionType = connectionType;
        m_connectionString = connectionString;
	}
	
	/**
	 * Returns the connection id as string to use it as a channel id in a CIF-Session.
	 * @return the channel id string
	 */
	public String toChannelIdString() {
		// The format is TYPE::connectionString. For example, TMG_BOX with "abc" gives
		// "TMG_BOX::abc". fromChannelIdString parses this back.
		return new StringBuilder(m_connectionType.name()).append("::").append(m_connectionString).toString();
	}
	
	/**
	 * Returns the connection id as string to use it as a channel id string of an old ChannelBoundInfo.<br>
	 * The silink box keeps its regular channel id string, every other type is mapped to "TMG_BOX_2".
	 * @return the channel id string
	 */
	public String toLegacyChannelIdString () {
		String l_legacyChannelIdString = "";
		if (m_connectionType == ConnectionType.SILINK_BOX) {
			l_legacyChannelIdString = this.toChannelIdString();
		} else {
			// Non-silink types are written under the name TMG_BOX_2, and fromChannelIdString maps
			// that name back to TMG_BOX.
			l_legacyChannelIdString = "TMG_BOX_2" + "::" + m_connectionString;
		}
		return l_legacyChannelIdString;
	}

	/**
	 * Creates a connection id by parsing a channel id string.
	 * @param channelIdString channel id
	 * @return connection id object
	 */
	public static ConnectionId fromChannelIdString(String channelIdString) {
		// This splits at the first "::", so the connection string itself may contain "::". A null
		// argument throws NullPointerException here.
		final int l_pos = channelIdString.indexOf("::");
		if (l_pos == -1) {
			throw new IllegalArgumentException("Given String is not a ChannelIdString: '" + channelIdString + "'");
		}
		String l_connectionTypeName = channelIdString.substring(0, l_pos);
		// map the legacy type name to the enum entry
		if (l_connectionTypeName.equals("TMG_BOX_2")) {
			l_connectionTypeName = "TMG_BOX";
		}
		// Enum.valueOf throws IllegalArgumentException for any type name that is not a
		// ConnectionType constant.
		ConnectionType l_connectionType = Enum.valueOf(ConnectionType.class , l_connectionTypeName);
		// The +2 skips the separator, and everything after it becomes the connection string.
		String l_connectionString = channelIdString.substring(l_pos+2);
		return new ConnectionId(l_connectionType, l_connectionString);
	}
	
	
	/**
	 * @return A human readable interface name for use in a list of different interfaces.
	 */
	public String getInterfaceName() {
		return "Interface name: " + m_connectionType.name();
	}
	
	
	/**
	 * @return A short description which can e.g. used for a Combobox.
	 */
	public String getShortDescription() {
		return "Short desc: " + m_connectionType.name();
	}
	
	/**
	 * @return A human readable detail information (not the full channel description).
	 */
	public String getDetailInfo() {
		return m_connectionString;
	}
	
	/**
	 * @return A human readable label for the detail information (the connection type name).
     */
	public String getDetailInfoLabel() {
		return m_connectionType.name();
	}

	public ConnectionType getConnectionType() {
		return m_connectionType;
	}

	public String getConnectionString() {
		return m_connectionString;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_connectionString == null) ? 0 : m_connectionString.hashCode());
		result = prime * result + ((m_connectionType == null) ? 0 : m_connectionType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ConnectionId l_other = (ConnectionId) obj;
		if (m_connectionString == null) {
			if (l_other.m_connectionString != null)
				return false;
		} else if (!m_connectionString.equals(l_other.m_connectionString))
			return false;
		// Enum constants are singletons, so comparing by identity is enough.
		if (m_connectionType != l_other.m_connectionType)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Only the type shows here, so two ids with different connection strings print the same.
		return getShortDescription();
	}	
}
