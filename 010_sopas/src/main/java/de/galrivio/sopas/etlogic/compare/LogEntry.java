package de.galrivio.sopas.etlogic.compare;

/**
 * Representing information which are interesting for reporting. The information of the object will be visualized at the complete report and only on the
 * error-report.
 */
public class LogEntry {

    /**
     * The log type for a LogEntry.
     */
    public enum Type {
        /**
         * Special style for representing just information (nothing more).
         */
        INFO, /**
         * Special style for representing a successful operations or actions.
         */
        SUCCESS,
        /**
         * Special style for representing a problem which could be a problem but process would have continued.
         */
        WARNING,
        /**
         * Special style for representing a error which has let to stop the doings.
         */
        ERROR
    }

    /**
     * All fields are final and set once in the five-argument constructor, so an entry cannot
     * change after creation.
     */
    private final Type m_type;

    private final String m_description;

    private final String m_details;

    /**
     * Null unless the five-argument constructor or the four-argument success is used.
     * getLogOutputString writes old and new only when both are non-null.
     */
    private final String m_oldValue;

    private final String m_newValue;

    /**
     * Constructor just for simple log entries.
     *
     * @param type        the type of this entry (like info, warning or error)
     * @param description the description of this entry
     */
    public LogEntry(Type type, String description) {
        // Details default to the empty string rather than null, so getLogOutputString adds no
        // details column.
        this(type, description, "");
    }


    /**
     * Constructor just for simple log entries.
     *
     * @param type        the type of this entry (like info, warning or error)
     * @param description the description of this entry
     * @param details     some more details about the what happened
     */
    public LogEntry(Type type, String description, String details) {
        // Old and new values stay null here, which keeps them out of getLogOutputString.
        this(type, description, details, null, null);
    }


    /**
     * Constructor just for complex success entries
     *
     * @param type        the type of this entry (like info, warning or error)
     * @param description the description of this entry
     * @param details     some more details about the what happened
     * @param oldValue    the old value what have been to replaced
     * @param newValue    the new value what has been added or replaced
     */
    public LogEntry(Type type, String description, String details, String oldValue, String newValue) {
        m_type = type;
        m_description = description;
        m_details = details;
        m_oldValue = oldValue;
        m_newValue = newValue;
    }


    /**
     * Create an info
     *
     * @param description the info
     * @return LogEntry
     */
    public static LogEntry info(String description) {
        return new LogEntry(Type.INFO, description);
    }


    /**
     * Create an error
     *
     * @param description the representation of the error
     * @param details     the error message (exception message)
     * @return the Entry
     */
    public static LogEntry error(String description, String details) {
        // Details are stored as given. Null or empty details are left out of getLogOutputString.
        return new LogEntry(Type.ERROR, description, details);

    }


    /**
     * Create an success
     *
     * @param description the success
     * @return the Entry
     */
    public static LogEntry success(String description) {
        // Delegates with empty details and null old and new values.
        return success(description, "");
    }


    /**
     * Create a success
     *
     * @param description the description entry
     * @param details     details like exception detail
     * @return LogEntry
     */
    public static LogEntry success(String description, String details) {
        return success(description, details, null, null);
    }


    /**
     * Create a success with old value and new value
     *
     * @param description the description entry
     * @param details     details like exception detail
     * @param oldValue    the old value (before the action)
     * @param newValue    the new value (after the action)
     * @return LogEntry
     */
    public static LogEntry success(String description, String details, String oldValue, String newValue) {
        return new LogEntry(Type.SUCCESS, description, details, oldValue, newValue);
    }


    /**
     * @return this entry is an error
     */
    public boolean isError() {
        // Only ERROR counts. WARNING entries return false.
        if (getType() == Type.ERROR) {
            return true;
        }
        return false;
    }


    /**
     * @return type of the entry (like error or info)
     */
    public Type getType() {
        return m_type;
    }


    /**
     * @return the description of the entry
     */
    public String getDescription() {
        return m_description;
    }


    /**
     * @return the details about entry
     */
    public String getDetails() {
        return m_details;
    }


    /**
     * @return the getOldValue about entry
     */
    public String getOldValue() {
        return m_oldValue;
    }


    /**
     * @return the getNewValue about entry
     */
    public String getNewValue() {
        return m_newValue;
    }


    /**
     * @return the log entry as string
     */
    public String getLogOutputString() {
        StringBuilder l_outputStringBuilder = new StringBuilder();
        // %1$-7s left-aligns the type name and pads it to seven characters, e.g. INFO becomes
        // "INFO   ". SUCCESS and WARNING are exactly seven characters, so all types line up before
        // the tab.
        l_outputStringBuilder.append(String.format("%1$-7s", getType())).append("\t");
        l_outputStringBuilder.append(getDescription()).append("\t");

        // Empty details add no column, so the number of tab-separated fields differs between
        // entries.
        if (m_details != null && !m_details.isEmpty()) {
            l_outputStringBuilder.append(getDetails()).append("\t");
        }
        // Both values must be present. If only one is set, neither is written.
        if (m_oldValue != null && m_newValue != null) {
            l_outputStringBuilder.append(getOldValue()).append("\t").append(getNewValue()).append("\t");
        }
        // The result always ends with a tab.
        return l_outputStringBuilder.toString();
    }


    /**
     * @return the log entry as string
     */
    @Override
    public String toString() {
        // Unlike getLogOutputString, null fields appear here as the text null. The type must not
        // be null, because name() is called on it.
        StringBuilder l_stringBuilder = new StringBuilder("LogEntry[");
        l_stringBuilder.append("Type: ").append(getType().name()).append(", ");
        l_stringBuilder.append("Description: ").append(getDescription()).append(", ");
        l_stringBuilder.append("Details: ").append(getDetails()).append(", ");
        l_stringBuilder.append("Old: ").append(getOldValue()).append(", ");
        l_stringBuilder.append("New: ").append(getNewValue()).append(", ");
        return l_stringBuilder.toString();
    }
}
