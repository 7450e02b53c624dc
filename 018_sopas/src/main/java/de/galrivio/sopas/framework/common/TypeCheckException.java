package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.utils.ByteArrayUtil;

/**
 * Thrown when type checking fails.
 */
public class TypeCheckException extends SOPASException {
    /**
     * Fixed at construction; only the constructor taking a boolean can make it true.
     */
    private final boolean m_invalidType;
    /** extended location */
    private ErrorLocation m_errorLocation;

    /**
     * Creates new exception.
     */
    public TypeCheckException() {
        m_invalidType = false;
    }

    /**
     * Creates new exception.
     * @param cause what caused the exception
     */
    public TypeCheckException(Throwable cause) {
        super(cause);
        m_invalidType = false;
    }

    /**
     * Creates new exception with message text.
     * @param text text describing the error
     */
    public TypeCheckException(String text) {
        super(text);
        m_invalidType = false;
    }

    /**
     * Creates new exception with the root cause and message text.
     * @param text text describing the error
     * @param cause what caused the exception
     */
    public TypeCheckException(String text, Throwable cause) {
        super(text, cause);
        m_invalidType = false;
    }

    /**
     * Creates a new exception with message text and the invalid type flag.
     * @param text exception message
     * @param invalidType if exception is caused by a wrong/unknown type
     */
    public TypeCheckException(String text, boolean invalidType) {
        super(text);
        m_invalidType = invalidType;
    }

    /**
     * Returns, if the exception is caused by a wrong/unknown type.
     * @return <code>true</code> if caused by a wrong/unknown type.
     */
    public boolean isInvalidType() {
        return m_invalidType;
    }

    /**
     * Format strings as needed for typecheck exception messages.
     *
     * @param oldMsg
     *            the old (incomplete) message
     * @param locationDetail
     *            the data location which should be added to the message
     * @return the new (complete) message
     */
    public static String completeMessage(String oldMsg, String locationDetail) {
        // Splitting on the sublocation marker lets a new location be prepended to an existing
        // path. Example: "bad" with "b" gives bad at sublocation:: "b", and that result with "a"
        // gives bad at sublocation:: "a.b". oldMsg must not be null.
        String[] l_msgParts = oldMsg.split(" at sublocation:: \"");
        String l_newMsg;
        if (l_msgParts.length == 1) {
            l_newMsg = oldMsg + " at sublocation:: \"" + locationDetail + "\"";
        } else {
            l_newMsg = l_msgParts[0] + " at sublocation:: \""
                    + locationDetail + "." + l_msgParts[1];
        }
        return l_newMsg;
    }
 
    /**
     * @return ErrorLocation info
     */
    public ErrorLocation getErrorLocation() {
    	return m_errorLocation;
    }

    /**
     * @param data the data
     * @param index index of the error
     * @return ErrorLocation initialized
     */
    public ErrorLocation initErrorLocation(byte data[], int index) { 
    	// Replaces any earlier location; the new one is returned so the caller can add path parts
    	// to it.
    	m_errorLocation = new ErrorLocation(data, index);
    	return m_errorLocation;
    }
    
    /**
     * @return complete error details
     */
    public String sgetErrorDetails() {
    	// Message first, then location and cause when present; the result always ends with a
    	// newline.
    	StringBuffer l_buf = new StringBuffer();
    	l_buf.append(this.getMessage()).append('\n'); 
    	if (m_errorLocation != null)
    		l_buf.append(m_errorLocation.toString()).append('\n'); 
    	if (getCause() != null)
    		l_buf.append("Cause: ").append(getCause().toString());
    	l_buf.append('\n'); 
    	return l_buf.toString();
    }

	/**
	 * Error location structure
	 */
	public static class ErrorLocation {
		private static final char PATH_SEPARATOR = '.'; 
		private final byte m_data[];
		private final int m_index;
		private final StringBuffer m_path = new StringBuffer();
		
		/**
		 * @param data data
		 * @param index index of the error
		 */
		public ErrorLocation(byte data[], int index) {
			// The array is copied here and in getData, so later changes on either side do not
			// alter the recorded data; null data fails here.
			m_data = data.clone();
			m_index = index;
		}
		
		/**
		 * @return data
		 */
		public byte[] getData() {
			return m_data.clone();
		}
		
		/**
		 * @return data converted to string
		 */
		public String getDataAsString() {
			return ByteArrayUtil.arrayToString(m_data); 
		}

		/**
		 * @return error index
		 */
		public int getIndex() {
			return m_index;
		}
		
		/**
		 * @param pathComponent component of path
		 */
		public void addPathPart(final String pathComponent) {
			// Components are prepended, so they are added innermost first: adding "c" then "b"
			// gives "b.c". Null is ignored.
			if (pathComponent != null) {
				if (m_path.length() > 0)
					m_path.insert(0, PATH_SEPARATOR);
				m_path.insert(0, pathComponent);
			}
		}
		
		/**
		 * @return path string separated by {@link #PATH_SEPARATOR}
		 */
		public String getPath() {
			return m_path.toString();
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
	    	StringBuffer l_buf = new StringBuffer(); 
			l_buf.append("Path: \"").append(getPath()).append("\"\n");
			if (m_data != null) {
				l_buf.append("Data: ").append(getDataAsString()).append('\n');
				l_buf.append("Index: ").append(getIndex());
			}
			return l_buf.toString();
		}
	}
}
