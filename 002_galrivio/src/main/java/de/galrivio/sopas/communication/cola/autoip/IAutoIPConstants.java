package de.galrivio.sopas.communication.cola.autoip;

/**
 *
 * Constants an types for the Auto IP Implementation
 *
 */
public interface IAutoIPConstants {

            /**
             * Name of ICMPLib
             */
            public static final String ICMPLIB = "Auto_IP_ICMP";

            /** Konstanten für NetScan */

            /**
             * UserCommand to search the net
             */
            public static final byte CMD_NETSCAN = 0x10;
            /**
             * Expected Reply of UserCommand to search the net
             */
            public static final byte RPL_NETSCAN = (byte) 0x90;
            /** Konstanten für IP Config */
            /**
             * UserCommand to configure IP of a Sensor
             */
            public static final byte CMD_IPCONFIG = 0x11;
            /**
             * Expected Reply of UserCommand to configure IP of a Sensor
             */
            public static final byte RPL_IPCONFIG = (byte) 0x91;

            /**
             * UDP Listen Port on the Computer
             */
            public static final int LISTEN_PORT = 30719;

            /**
             * UDP Dest Port
             */
            public static final int DEST_PORT = 30718;

            /**
             * Interface fields are implicitly public, static and final, so Sensor, Status and
             * TelegramBuilder read these names unqualified. For ms_lastTeleID only the reference
             * is final. Its four bytes are one shared array that TelegramBuilder overwrites in
             * place on every telegram build.
             */
            public static final int ANSWERTIMEOUT = 5000;
            /**
             * PINGTIMEOUT is 1000 above ANSWERTIMEOUT. Keep this in mind if either value is
             * changed.
             */
            public static final int PINGTIMEOUT = 6000;
            public static final int WRITETOSENSORSLEEPTIME = 110;

            /**
             * Broadcast IP
             */
            public static final String BROADCASTIP = "255.255.255.255";
            /**
             * Broadcast MAC ist naturgemäß Alles 1
             */
            public static final byte[] BROADCASTMAC = {(byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            /**
             * Letzte Telegramm ID die BroadCast ID, vom NetScan, oder IpConfig
             * Ist IM Byte Array ursprünglich nur aus NULL
             * Allerdings muss nach NetScan oder IpConfig die BroadcastID
             * zurückgesetzt werden
             */
            public static byte ms_lastTeleID[] = new byte[4];
            /**
             * Key MAC Address
             */
            public static final String MACADDRESSKEY = "MACAddr";
            /**
             * Key IP Address
             */
            public static final String IPADDRESSKEY = "IPAddress";
            /**
             * Key IP Mask
             */
            public static final String IPMASKKEY = "IPMask";
            /**
             * Key IP Gateway
             */
            public static final String IPGATEWAYKEY = "IPGateway";
            /**
             * Key Location Name
             */
            public static final String LOCATION_NAME_KEY = "LocationName";
            /**
             * Key Serial Number
             */
            public static final String SERIAL_NUMBER_KEY = "SerialNumber";
            /**
             * Key TeleID
             */
            public static final String TELEIDKEY = "TeleID";
            /**
             * Gerät des Sensors
             */
            public static final String DEVICETYPEKEY = "DeviceType";
            /**
             * Ist der Gerät konfiguierbar? true or false
             */
            public static final String CONFIGERABLEKEY = "Configerable";
            /**
             * Key Item, a Dot.begin Item from Sensor
             */
            public static final String ITEMKEY = "Item";
            /**
             * Key Success, The Result of user commands
             */
            public static final String SUCCESSKEY = "Success";
            /**
             * Key NetScanResult, the Root Element <NetScanResult>
             */
            public static final String NETSCANRESULTKEY = "NetScanResult";
            /**
             * Key IPConfigResult, the Root Element <IPConfigResult>
             */
            public static final String IPCONFIGRESULTKEY = "IPConfigResult";
            /**
             * Key IPconfig, the Root Element <IPconfig>
             */
            public static final String IPCONFIGKEY = "IPconfig";
            /**
             * Key Broadcast
             */
            public static final String BROADCASTKEY = "Broadcast";
            /**
             * Key, the Group Key
             */
            public static final String KEYKEY = "key";
            /**
             * Key Value
             */
            public static final String VALUEKEY = "value";
            /** Zustände im XML Tag */
            /**
             * No Value NOVALUE
             */
            public static final String NOVALUE = "NOVALUE";
            /**
             * UNKNOWN VALUE
             */
            public static final String UNKNOWN = "UNKNOWN";
            /**
             * SUCCESFULLY IPCONFIG
             */
            public static final String SUCCESSFULLY = "SUCCESFULLY";
            /**
             * IPCONFIG FAILED, the sensor had time accessing his flash
             */
            public static final String CONFIGFAILED = "CONFIGFAILED";
            /**
             * IPCONFIG FAILED, the sensor is write protected
             */
            public static final String WRITEPROTECTED = "WRITEPROTECTED";
            /**
             * IP CONFIG FAILED, the IP is already in use or not in the range
             */
            public static final String IPINUSE = "IPINUSE";

            /**
             * Status starts with this message until setStatusMessage is called. It is not among
             * the values listed for IStatus.getStatusMessage, so a comparison against those
             * constants matches none of them for an untouched Status.
             */
            public static final String NOSTATUS = "No Status";
}
