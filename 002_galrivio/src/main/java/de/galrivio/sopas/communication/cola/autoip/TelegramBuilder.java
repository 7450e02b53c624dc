package de.galrivio.sopas.communication.cola.autoip;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helps people to get NetScan and IPConfig Telegrams why groks the sensors
 *
 * 
 */
final class TelegramBuilder implements IAutoIPConstants {

    /**
     * Index is a counter. The number of the searched sensor
     *
     */
    int m_index;
    /** Byte Array for the Telegram */
    private byte[] m_myTelegram;
    private static final Logger LOG =
            Logger.getLogger(TelegramBuilder.class.getName());

    /**
     * Construct and fill a NetScan Telegram
     *
     * @return Telegram as a Byte Array with correct flags, commands, an size
     */
    byte[] buildNetScanTelegram() {
        //Kill old Bytes
        Random staRandom = new Random();
        // Overwrites the shared ms_lastTeleID in place. The previous telegram ID is lost for every
        // class reading that array.
        staRandom.nextBytes(ms_lastTeleID);

        // Header only, with no XML payload. Bytes 1, 2 to 3 (length) and 14 to 15 stay 0.
        m_myTelegram = new byte[16];

        /* Broadcast Cmd in UDP Header equivalent to 0x0410 in a standarts
         * Sopas Prosotoll
         */
        m_myTelegram[0] = CMD_NETSCAN;
        /* Broadcast Rpl im Udp Header equivalent to 0x94 in a
         * standard Sopas Prosotoll. until some this need to be
         * setted by user program. Its an PING stuff over UDP
         * - only the Cola RPL ID is implemented. - Byte Index 1
         */
        /* Broadcast MAC Addr - Byte Index 4 to 9 */
        System.arraycopy(BROADCASTMAC, 0, m_myTelegram, 4, BROADCASTMAC.length);
        /* store the tele id - Byte Index 10 to 13 */
        System.arraycopy(ms_lastTeleID, 0, m_myTelegram, 10, ms_lastTeleID.length);
        return m_myTelegram;
    }

    /**
     * Construct and fill a IP Config Telegram
     *
     * First build up the XML Structure, with XML Tag IPconfig, and the thee
     * Items
     *
     * With the OutputStream we got Bytes from and transform it to a understandable Cola2 UDP Protoll
     *
     * @param sensor for this Sensor the IP Config should be build up. In case for this
     * sensor MAC Address needed
     * @param newIP InetAddress with the New IP for the Sensor
     * @param newIPMask InetAddress with the New IP Mask for this Sensor
     * @param newIPGateway InetAddress with the New IP Gateway for this Sensor
     * @return Telegram as a Byte Array with correct flags, commands, an size
     */
    byte[] buildIpConfigTelegram(ISensor sensor, InetAddress newIP, InetAddress newIPMask, InetAddress newIPGateway) {
        // No checked or caught error leaves this method. It logs and returns whatever m_myTelegram
        // holds at that point: the previous telegram, null, or a freshly allocated array filled
        // only up to the failing step. A null argument still throws NullPointerException.
        try {
            /* the factor to make instances of DocumentBuilders  */
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            /* The docBuilder needed to create new Docs */
            DocumentBuilder docBuilder = null;
            /* at least the two needed the XML construction */
            Document doc = null;
            Element rootElement = null;
            /* the  XML construction needed some more intermedia variables */
            Element workingElement1 = null;
            Element workingElement2 = null;
            Element workingElement3 = null;

            /*
             * Creating Doc
             */
            docBuilder = factory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            rootElement = doc.createElement(IPCONFIGKEY);
            rootElement.setAttribute(MACADDRESSKEY, sensor.getSensorMacString());

            /*
             *  XML construction element for IPAddress
             */
            workingElement1 = doc.createElement(ITEMKEY);
            workingElement1.setAttribute(KEYKEY, IPADDRESSKEY);
            workingElement1.setAttribute(VALUEKEY, newIP.getHostAddress());
            rootElement.appendChild(workingElement1);
            workingElement1 = null;

            /*
             * XML construction element for IPMask
             */
            workingElement2 = doc.createElement(ITEMKEY);
            workingElement2.setAttribute(KEYKEY, IPMASKKEY);
            workingElement2.setAttribute(VALUEKEY, newIPMask.getHostAddress());
            rootElement.appendChild(workingElement2);
            workingElement2 = null;

            /*
             * XML construction element for IPGateway
             */
            workingElement3 = doc.createElement(ITEMKEY);
            workingElement3.setAttribute(KEYKEY, IPGATEWAYKEY);
            workingElement3.setAttribute(VALUEKEY, newIPGateway.getHostAddress());
            rootElement.appendChild(workingElement3);
            workingElement3 = null;

            /* here we go, XML construct */
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // The element is serialized with the default transformer settings. The payload length
            // written below counts exactly these bytes, including any declaration the transformer
            // emits.
            transformer.transform(new DOMSource(rootElement),
                    new StreamResult(outputStream));
            // The telegram is this payload plus 16 header bytes, so a 300-byte XML gives a
            // 316-byte telegram.
            byte[] telegramBytes = outputStream.toByteArray();
            /*
             * The total Element, a Byte Array: 16 Bytes UDP Header plus the XML.
             * By default Bytes are 0x00
             */
            m_myTelegram = new byte[telegramBytes.length + 16];

            /* Broadcast Cmd in UDP Header equivalent to 0x0411 in a standart
             * Sopas Prosotoll
             * Byte Index 0
             */
            m_myTelegram[0] = CMD_IPCONFIG;

            /* Broadcast Rpl im Udp Header equivalent to 0x91 in a
             * standard Sopas Prosotoll. until some this need to be
             * setted by user program. Its an PING stuff over UDP
             * - only the Cola RPL ID is implemented. - Byte Index 1
             */


            /* length of the XML data, high byte first - Byte Index 2 to 3 */
            m_myTelegram[2] = (byte) ((telegramBytes.length >> 8) & 0xff);
            // Big-endian 16-bit length. 300 is written as 0x01, 0x2C. Payloads above 65535 bytes
            // lose their high bits here.
            m_myTelegram[3] = (byte) ((telegramBytes.length >> 0) & 0xff);


            /* in UDP is the MAC in as Array in Order as written - Byte Index 4 to 9 */
            System.arraycopy(sensor.getSensorMacByte(), 0, m_myTelegram, 4, 6);

            /* Byte Index 10 to 13 hold the Telegram ID, set below */

            /* the last 2 Bytes of UDP Header stay empty  - Byte Index 14 to 15 */

            /* next let and array copy. the bytes from our XML creation  - Byte Index 16 to X */
            System.arraycopy(telegramBytes, 0, m_myTelegram, 16, telegramBytes.length);

            /* create a new Telegram ID - Byte Index 10 to 13*/
            Random staRandom = new Random();
            // The ID region (bytes 10 to 13) does not overlap the payload copied at 16, so doing
            // this after the payload copy changes nothing in the result.
            staRandom.nextBytes(ms_lastTeleID);
            System.arraycopy(ms_lastTeleID, 0, m_myTelegram, 10, ms_lastTeleID.length);

            /* reset the local references */
            workingElement1 = null;
            workingElement2 = null;
            workingElement3 = null;
            rootElement = null;
            // Clearing these locals has no effect on the returned array.
            docBuilder = null;

        } catch (FactoryConfigurationError ex) {
            LOG.log(Level.SEVERE, "Error creating DocBuilderFactory", ex);
        } catch (ParserConfigurationException ex) {
            LOG.log(Level.SEVERE, "Error creating DocBuilder", ex);
        } catch (NumberFormatException ex) {
            LOG.log(Level.SEVERE, "MAC Address of Sensor has wrong format", ex);
        } catch (TransformerException ex) {
            // ex matches the Throwable overload of log, so "{0}" is logged literally with the
            // exception attached, not substituted.
            LOG.log(Level.SEVERE, "{0}", ex);
        } catch (TransformerFactoryConfigurationError ex) {
            LOG.log(Level.SEVERE, "{0}", ex);
        }

        // The returned array is also kept in m_myTelegram. The next build assigns a new array and
        // does not touch this one.
        return m_myTelegram;
    }
}
