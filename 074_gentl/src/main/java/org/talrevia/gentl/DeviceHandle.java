/*
 * Holds a raw int device handle, and treats zero as the only invalid value.
 */
package org.talrevia.gentl;

public class DeviceHandle {
    private int m_value;

    public DeviceHandle(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public boolean isValid() {
        return (m_value != 0);
    }
}
