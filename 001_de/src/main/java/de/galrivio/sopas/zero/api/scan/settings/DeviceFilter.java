package de.galrivio.sopas.zero.api.scan.settings;

import javax.xml.bind.annotation.XmlAttribute;

public class DeviceFilter {

    /**
     * Both filters are optional. A null regex disables that part of the check in accept().
     */
    @XmlAttribute(name = "deviceIdentNameRegex", required = true)
    private String m_deviceNameRegex;

    @XmlAttribute(name = "macAddressRegex", required = true)
    private String m_macAddressRegex;

    public String getDeviceNameRegex() {
        return m_deviceNameRegex;
    }

    /**
     * Returns the regular expression that the entire MAC address has to match.
     * 
     * @return the regular expression that the entire MAC address has to match
     */
    public String getMacAddressRegex() {
        return m_macAddressRegex;
    }

    /**
     * Decides on the basis of the {@link #getDeviceNameRegex()
     * deviceNameRegex} as well as the {@link #getMacAddressRegex()
     * macAddressRegex} whether a discovered device is regarded as valid.
     * <p>
     * If both regular expressions are {@code null}, every device is accepted.
     * If only one of them is {@code null}, the device is accepted when the
     * other value matches its regular expression.
     * </p>
     * 
     * @param deviceName
     *            the name of the device
     * @param macAddress
     *            the MAC address of the device
     * 
     * @return {@code true} if all requirements are met, {@code false} otherwise
     */
    public boolean accept(String deviceName, String macAddress) {
        // String.matches tests the whole string, not a substring. For example, "AB.*" matches
        // "ABC" but not "XABC". A null name or MAC address throws as soon as its regex is
        // non-null.
        if (getDeviceNameRegex() == null && getMacAddressRegex() == null) {
            return true;
        }

        // If only one regex is set and it does not match, the checks below fall through and the
        // result is false.
        if (getDeviceNameRegex() == null) {
            if (macAddress.matches(getMacAddressRegex())) {
                return true;
            }
        }

        if (getMacAddressRegex() == null) {
            if (deviceName.matches(getDeviceNameRegex())) {
                return true;
            }
        }

        // When both regexes are set, the device name and the MAC address must both match.
        if (getDeviceNameRegex() != null && getMacAddressRegex() != null
                && deviceName.matches(getDeviceNameRegex())
                && macAddress.matches(getMacAddressRegex())) {
            return true;
        }

        return false;
    }
}
