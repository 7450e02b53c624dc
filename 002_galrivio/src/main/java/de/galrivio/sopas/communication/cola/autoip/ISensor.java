package de.galrivio.sopas.communication.cola.autoip;

import java.util.Properties;

/**
 * Interface for the Sensor Representation
 *
 * Each found sensor representing by Object of this Type
 *
 */
public interface ISensor {

            /**
             * Implementation of this Method should return the MAC Address of
             * the Sensor in its native String representation
             * @return MAC Address as String
             */
            public String getSensorMacString();

            /**
             * Implementation of this Method should return the MAC Address of
             * the Sensor in its native byte array as a six byte representation
             * @return MAC Address as Byte Array
             * @throws java.lang.NumberFormatException If the 6 Octets separated by : not readeble
             *
             */
            public byte[] getSensorMacByte() throws NumberFormatException;

            /**
             * Return the Informations of Sensor read from the NetScan Telegram
             * in an instance of Properties. The Properties has the following
             * keys :
             *
             * MACADDRESSKEY ="MACAddr"
             * IPADDRESSKEY ="IPAddress"
             * IPMASKKEY ="IPMask"
             * IPGATEWAYKEY ="IPGateway"
             * LOCATION_NAME_KEY ="LocationName"
             * SERIAL_NUMBER_KEY ="SerialNumber"
             * DEVICETYPEKEY ="DeviceType"
             * CONFIGERABLEKEY ="Configerable"
             *
             * So you can read theses informations directly. The information
             * MACAddr from NetScan and MAC Address from this Interface
             * should be identical!
             *
             * @return all the information gathered on Netscan. Read on above
             */
            public Properties getSensorProperties(); 
}
