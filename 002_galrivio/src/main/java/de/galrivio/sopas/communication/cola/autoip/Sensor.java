package de.galrivio.sopas.communication.cola.autoip;

import java.util.Properties;

/**
 * Implementation of the Interface ISensor
 */
final class Sensor implements IAutoIPConstants, ISensor {

            /**
             * MAC Address of the Sensor as String
             */
            private final String m_sensorMac;
            /**
             * Properties to hold Informations gathered from the Sensors NetScan
             */
            private Properties m_props;

            /**
             *
             * @param name MAC Address of the Instance as String
             */
            public Sensor(String name) {
                        // Stored as given. getSensorMacByte and hashCode need six colon-separated
                        // hex octets. equals compares the raw string, so "0A:..." and "a:..." are
                        // different sensors.
                        m_sensorMac = name;
            }

            /**
             * Setter Method
             * @param props
             */
            public void setSensorProperties(Properties props) {
                        m_props = props;
            }

            /**
             * Getter Method
             * @inheritDoc
             */
            public Properties getSensorProperties() throws NullPointerException {
                        // Throws instead of returning null, so a sensor whose properties were
                        // never set, or were set to null, fails at the call site.
                        if (m_props != null) {
                                    return m_props;
                        } else {
                                    throw new NullPointerException(
                                                "Empty Properties for Sensor with MAC: "
                                                + this.getSensorMacString());
                        }
            }

            /**
             *
             * @inheritDoc
             */
            public String getSensorMacString() {
                        return m_sensorMac;
            }

            /**
             * Parser to convert the MAC Address
             * 
             * First split the MAC Address String on the colons, and convert
             * the resulting octets from HEX String o integer to Byte
             * 
             * If one of the strings isn't a valid Number an exception is thrown
             * From Short.valueof(...)
             *
             * @return Array with the MAC Address. The length of the Array is allways 6
             * @throws java.lang.NumberFormatException Sorry, but Hex not readeble
             * from First MAC Part
             */
            public byte[] getSensorMacByte() throws NumberFormatException {
                        byte bytes[] = new byte[6];
                        // Fewer than six parts throw ArrayIndexOutOfBoundsException, not
                        // NumberFormatException. Parts after the sixth are ignored.
                        String[] macParts = m_sensorMac.split(":");
                        int index = 0;
                        while (index < bytes.length) {
                                    // byteValue keeps only the low 8 bits. "FF" gives 255 and
                                    // becomes (byte) -1, and "1FF" gives the same byte.
                                    bytes[index] = Short
                                                .valueOf(macParts[index], 16).byteValue();
                                    index++;
                        }
                        return bytes;
            }

            @Override
            public boolean equals(Object obj) {
                        boolean b = false;

                        // Only Sensor instances can be equal, and only by identical MAC string.
                        // This matches hashCode, which is derived from that string alone.
                        if (obj instanceof Sensor) {
                                    ISensor sen = (ISensor) obj;

                                    if (this.getSensorMacString().equals(sen.getSensorMacString())) {
                                                b = true;
                                    }
                        }
                        return b;
            }

            @Override
            public int hashCode() throws NumberFormatException {
                        // hashCode parses the MAC. A malformed MAC makes it throw, so such a
                        // Sensor cannot be put in a HashMap or HashSet.
                        byte[] bytes = this.getSensorMacByte();
                        int m_hashCode = 0;
                        for (int i = 0; i < bytes.length; i++) {
                                    m_hashCode += toUnsignedInt(bytes[i]);
                        }
                        // Sum of the unsigned octets times 43. For example, 00:00:00:00:00:01
                        // gives 1 * 43 = 43.
                        return m_hashCode * 43;
            }

            private static int toUnsignedInt(byte b) {
                        // Same result as b & 0xFF. For example, (byte) 0xFF gives 0x7F + 0x80 =
                        // 255.
                        return (b & 0x7f) + (b < 0 ? 0x80 : 0);
            }

            @Override
            public String toString() {
                        return m_sensorMac;
            }
}
