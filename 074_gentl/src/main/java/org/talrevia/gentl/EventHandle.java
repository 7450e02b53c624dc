/*
 * Holds a raw int event handle, and treats zero as the only invalid value.
 */
package org.talrevia.gentl;

public class EventHandle {
    private int m_value;

    public EventHandle(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public boolean isValid() {
        return (m_value != 0);
    }
}
