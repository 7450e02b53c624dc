/*
 * Pairs a group identifier with its display name; both are set once in the constructor and only
 * read afterwards, and neither is checked for null.
 */
package de.galrivio.sopas.datalogger.api.config;

/**
 * Immutable Class to describe the parameter group a logger job records
 */
public class GroupAttributes {
    private final String m_id;
    private final String m_name;

    /**
     * @param id identifier of the group in the device description
     * @param name displayed name of the group
     */
    public GroupAttributes(String id, String name) {
        m_id = id;
        m_name = name;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }
}
