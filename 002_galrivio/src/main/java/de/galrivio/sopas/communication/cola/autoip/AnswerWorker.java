/*
 * Turns UDP answer telegrams into Sensor objects keyed by MAC address. processAnswer rejects
 * answers shorter than 16 bytes and chooses a branch by the first byte. It requires bytes 10 to 13
 * to match ms_lastTeleID, decodes the bytes from 16 onward as XML, and reads values with
 * returnItem. Net-scan answers add a Sensor for each new MAC, while IP-config answers store
 * Success on a known Sensor and notify the shared AutoIP. The sensor map is static, so all
 * instances share it; init clears it and getSensorMap gives a read-only view.
 */
package de.galrivio.sopas.communication.cola.autoip;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class AnswerWorker
  implements IAutoIPConstants
{
  private static final Logger LOG = Logger.getLogger(AnswerWorker.class.getName());

  private static final HashMap m_sensorMap = new HashMap();

  void init()
  {
    m_sensorMap.clear();
  }

  static void processAnswer(byte[] answer)
    throws RuntimeException
  {
    // Sixteen header bytes come before the XML, so an answer of exactly 16 bytes gives an empty
    // XML string; the parser rejects that and processAnswer throws RuntimeException.
    if (answer.length >= 16)
    {
      // first byte identifies the answer type: -112 net scan, -111 IP config
      if (answer[0] == -112)
      {
        if (compareTeleID(getTeleID(answer), ms_lastTeleID))
        {
          Properties properties = new Properties();//needed to put single answer parts to properties
          Document answerDocument = parseXmlAnswer(getXmlAnswer(answer));
          String MAC = returnItem(answerDocument, "MACAddr", "NetScanResult");
          Sensor sensor = new Sensor(MAC);
          try
          {
            properties.put("MACAddr", MAC);
            // Only the first answer for a MAC sets the full property set; later answers for the
            // same MAC only update Broadcast.
            if (!m_sensorMap.containsKey(MAC))
            {
              properties.put("LocationName", returnItem(answerDocument, "LocationName", "Item"));
              properties.put("SerialNumber", returnItem(answerDocument, "SerialNumber", "Item"));
              properties.put("IPAddress", returnItem(answerDocument, "IPAddress", "Item"));
              properties.put("IPMask", returnItem(answerDocument, "IPMask", "Item"));
              properties.put("DeviceType", returnItem(answerDocument, "DeviceType", "Item"));
              properties.put("Configerable", returnItem(answerDocument, "Configerable", "Item"));
              properties.put("IPGateway", returnItem(answerDocument, "IPGateway", "Item"));
              properties.put("Broadcast", returnItem(answerDocument, "Broadcast", "Item"));

              sensor.setSensorProperties(properties);
              m_sensorMap.put(MAC, sensor);
            }
            else
            {
              Properties oldProperties = ((Sensor) m_sensorMap.get(MAC)).getSensorProperties();
              boolean broadcastOld = Boolean.valueOf(oldProperties.getProperty("Broadcast")).booleanValue();
              boolean broadcastNew = Boolean.valueOf(returnItem(answerDocument, "Broadcast", "Item")).booleanValue();
              // Broadcast can only change from true to false: old true with new false stores
              // "false", while old false with new true leaves "false". NOVALUE also reads as false
              // with Boolean.valueOf.
              if ((!broadcastNew) && (broadcastOld)) {
                oldProperties.put("Broadcast", Boolean.toString(broadcastNew));
              }
            }
          }
          catch (NoSuchElementException ex)
          {
            LOG.log(Level.SEVERE, "Wrong formated Answer. Element is missing in XML String", ex);
          }
        }
      }
      else if (answer[0] == -111)
      {
        if (compareTeleID(getTeleID(answer), ms_lastTeleID))
        {
          Document answerDocument = parseXmlAnswer(getXmlAnswer(answer));
          String success = returnItem(answerDocument, "Success", "Item");
          String MAC = returnItem(answerDocument, "MACAddr", "IPConfigResult");
          // If no scan answer was recorded for this MAC, the map yields null, and the
          // NullPointerException below is logged instead.
          Sensor sensor = (Sensor) m_sensorMap.get(MAC);
          try
          {
            sensor.getSensorProperties().put("Success", success);
            // AutoIPFactory hands out one shared instance, so once Success is stored this notify
            // ends the wait of a setIP call on that instance.
            IAutoIP autoIP = AutoIPFactory.createAutoIP();
            synchronized (autoIP)
            {
              autoIP.notify();
            }
          }
          catch (NullPointerException ex)
          {
            LOG.log(Level.SEVERE, "Properties in the Sensor have not been initialized", ex);
          }
        }
        else
        {
          LOG.warning("recvd telID wrong");
        }
      }
      else
      {
        LOG.fine("Don't know this kind of Answer: " + answer[0]);
      } 
    }
    else
    {
      LOG.finer("Answer to short");
    }
  }

  private static char toChar(byte b)
  {
    return (char) toUnsignedInt(b);
  }

  private static int toUnsignedInt(byte b)
  {
    // Maps a signed byte to the range 0..255; for example, -1 gives 127 + 128 = 255, and 65 gives
    // 65 + 0 = 65.
    return (b & 0x7F) + ((b < 0) ? 128 : 0);
  }

  private static String getXmlAnswer(byte[] answer)
  {
    StringBuffer xmlAnswer = new StringBuffer();
    for (int i = 16; i < answer.length; i++)
    {
      xmlAnswer.append(toChar(answer[i]));
    }
    return xmlAnswer.toString();
  }

  /**
   * For the tags NetScanResult and IPConfigResult, it returns the attribute named keyValue of the
   * first element, unless that element's key attribute equals keyValue. For other tags, it returns
   * the value attribute of the first element whose key attribute equals keyValue. With no match it
   * returns "NOVALUE".
   */
  private static String returnItem(Document document, String keyValue, String tag)
  {
    Element xmlTag = null;
    NodeList nodeList = document.getElementsByTagName(tag);
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      xmlTag = (Element) nodeList.item(i);
      if (keyValue.equals(xmlTag.getAttribute("key"))) {
        return xmlTag.getAttribute("value");
      }
      if (tag.equals("NetScanResult")) {
        return xmlTag.getAttribute(keyValue);
      }
      if (tag.equals("IPConfigResult")) {
        return xmlTag.getAttribute(keyValue);
      }
    }
    return "NOVALUE";
  }

  private static Document parseXmlAnswer(String answer)
    throws RuntimeException
  {
    DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
    // answers come from the network, so external entities must not be resolved
    try
    {
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException ex)
    {
      LOG.log(Level.FINE, "Parser does not support disabling external entities", ex);
    }
    DocumentBuilder docB = null;
    try
    {
      docB = df.newDocumentBuilder();
      return docB.parse(new InputSource(new StringReader(answer)));
    }
    catch (ParserConfigurationException ex)
    {
      LOG.log(Level.SEVERE, "Parser Exception", ex);
    }
    catch (SAXException ex)
    {
      LOG.log(Level.SEVERE, "Error parsing Answerstring", ex);
    }
    catch (IOException ex)
    {
      LOG.log(Level.SEVERE, "Error getting InputSource from String", ex);
    }
    // Reached only after one of the exceptions above has been logged, so callers get an unchecked
    // error rather than a null Document.
    throw new RuntimeException("Unable to create Document");
  }

  Map getSensorMap()
  {
    // A read-only view, not a copy, so a later init or a later answer changes what the caller
    // sees.
    return Collections.unmodifiableMap(m_sensorMap);
  }

  private static boolean compareTeleID(byte[] a, byte[] b)
  {
    int i = 0;
    // Arrays of different lengths never match; arrays of equal length are compared byte by byte,
    // and the method returns true once every byte has matched.
    if (a.length == b.length)
    {
      while (a[i] == b[i])
      {
        i++;
        if (i == a.length) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  private static byte[] getTeleID(byte[] telegram)
  {
    byte[] telegramID;
    telegramID = new byte[4];
    // The telegram ID is the four bytes at offsets 10 to 13.
    System.arraycopy(telegram, 10, telegramID, 0, 4);
    return telegramID;
  }
}
