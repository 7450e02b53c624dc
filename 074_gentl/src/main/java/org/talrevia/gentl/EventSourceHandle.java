/*
 * Holds a raw int event source handle, and treats zero as invalid and any other value as valid.
 */
package org.talrevia.gentl;

public class EventSourceHandle {
    private int m_value;

    public EventSourceHandle(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public boolean isValid() {
        return (m_value != 0);
    }
}
