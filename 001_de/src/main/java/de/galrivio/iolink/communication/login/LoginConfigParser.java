/*
 * Reads a login configuration from an XML string with a StAX event reader and returns a
 * LoginConfig or null. init builds the reader, and parseConfig is then called once. The shared
 * m_event cursor is advanced by next and inspected by the element helpers, and the level parsers
 * read whatever element it points at. The root's Version selects the Level format: version 1 has
 * separate ETLevel and DeviceLevel attributes, and any other version has a single Value used for
 * both. Invalid Level entries are logged and skipped rather than failing the whole parse.
 */
package de.galrivio.iolink.communication.login;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

class LoginConfigParser {

    private static final Logger      LOG              = Logger.getLogger(LoginConfigParser.class.getName());

    private static final String     NODE_CONFIG      = "Config";
    private static final String     ATTR_VERSION     = "Version";
    private static final String     NODE_LEVELS      = "Levels";
    private static final String     NODE_LEVEL       = "Level";
    private static final String     ATTR_VALUE       = "Value";
    private static final String     ATTR_ETLEVEL     = "ETLevel";
    private static final String     ATTR_HASH        = "Hash";
    private static final String     ATTR_DEVICELEVEL = "DeviceLevel";
    private static final String     ATTR_PASSWORD    = "Password";

    private XMLEventReader          m_reader;
    /**
     * Current element event, valid only after next has returned true.
     */
    private XMLEvent                m_event;

    public static LoginConfigParser init(String config) throws XMLStreamException, FactoryConfigurationError {
        XMLInputFactory l_newInstance = XMLInputFactory.newInstance();
        // Disallow DTDs and external entities
        l_newInstance.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        l_newInstance.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader l_reader = l_newInstance.createXMLEventReader(new StringReader(config));
        return new LoginConfigParser(l_reader);
    }

    public LoginConfigParser(XMLEventReader reader) {
        m_reader = reader;
    }

    private boolean next() throws XMLStreamException {
        // Skips text, comments and other non-element events, so callers see only start and end
        // tags; false means the document ended.
        do {
            if (!m_reader.hasNext()) {
                return false;
            }
            m_event = m_reader.nextEvent();
        } while (!m_event.isStartElement() && !m_event.isEndElement());
        return true;
    }

    private boolean isStartElement(String name) {
        // Compares only the local part, so a namespace prefix does not matter.
        if (m_event.isStartElement() && m_event.asStartElement().getName().getLocalPart().equals(name)) {
            return true;
        }
        return false;
    }

    private boolean isEndElement(String name) {
        if (m_event.isEndElement() && m_event.asEndElement().getName().getLocalPart().equals(name)) {
            return true;
        }
        return false;
    }

    public LoginConfig parseConfig() throws XMLStreamException {
        LoginConfig l_config = null;
        if (!next()) {
            return l_config;
        }
        // If the first element is not Config, the rest is ignored and null is returned, as for an
        // empty document.
        if (isStartElement(NODE_CONFIG)) {
            int l_version = 0;
            StartElement l_configNode = m_event.asStartElement();
            Attribute l_versionAttribute = l_configNode.getAttributeByName(new QName(ATTR_VERSION));
            if (l_versionAttribute != null) {
                // A non-numeric Version throws NumberFormatException out of this method.
                l_version = Integer.parseInt(l_versionAttribute.getValue());
            }
            // Each Levels element inside Config builds a new LoginConfig, so only the last one
            // counts. A document that ends before the closing Config tag returns what was built so
            // far.
            do {
                if (!next()) {
                    return l_config;
                }
                if (isStartElement(NODE_LEVELS)) {
                    Map<Byte, LevelInfo> l_parseLevels = parseLevels(l_version);
                    l_config = new LoginConfig(l_parseLevels, l_version);
                }
            } while (!isEndElement(NODE_CONFIG));
        }
        return l_config;
    }

    private Map<Byte, LevelInfo> parseLevels(int version) throws XMLStreamException {
        Map<Byte, LevelInfo> l_levels = new HashMap<Byte, LevelInfo>();
        // Expects the cursor on the Levels start tag; other nested elements are passed over until
        // the closing Levels tag.
        if (isStartElement(NODE_LEVELS)) {
            do {
                if (!next()) {
                    return l_levels;
                }
                if (isStartElement(NODE_LEVEL)) {
                    LevelInfo l_levelInfo;
                    switch (version) {
                    case 1:
                        l_levelInfo = parseLevelV1();
                        break;
                    default:
                        l_levelInfo = parseLevel();
                        break;
                    }
                    if (l_levelInfo != null) {
                        // Entries are keyed by ET level, so a repeated level replaces the earlier
                        // one.
                        l_levels.put(l_levelInfo.getAccessModeET(), l_levelInfo);
                    }
                }
            } while (!isEndElement(NODE_LEVELS));
        }
        return l_levels;
    }

    private LevelInfo parseLevelV1() {
        if (isStartElement(NODE_LEVEL)) {
            StartElement l_level = m_event.asStartElement();
            try {
                byte l_etLevel = Byte.parseByte(l_level.getAttributeByName(new QName(ATTR_ETLEVEL)).getValue());
                long l_hash = Long.parseLong(l_level.getAttributeByName(new QName(ATTR_HASH)).getValue());
                byte l_deviceLevel = Byte.parseByte(l_level.getAttributeByName(new QName(ATTR_DEVICELEVEL)).getValue());
                String l_password = l_level.getAttributeByName(new QName(ATTR_PASSWORD)).getValue();
                // Only the lower 32 bits of the hash are kept, matching the 32-bit comparison at
                // login.
                long l_int = l_hash & 0xFFFFFFFFL;

                // ET levels must be 1 to 7 and device levels 0 to 7. A value outside the byte
                // range, such as 200, already fails in parseByte and is handled by the catch
                // below.
                if (!isValidETLevel(l_etLevel) || !isValidDeviceLevel(l_deviceLevel)) {
                    LOG.log(Level.SEVERE, new StringBuilder(String.valueOf(l_etLevel)).append(" or ")
                                    .append(l_deviceLevel).append(" is not a valid user level.").toString());
                    return null;
                }

                return new LevelInfo(l_etLevel, l_int, l_deviceLevel, l_password);
            }
            catch (NumberFormatException e) {
                LOG.log(Level.SEVERE, "Error parsing configuration.", e);
                return null;
            }
        }
        return null;
    }

    private boolean isValidETLevel(byte userLevel) {
        if (userLevel >= 1 && userLevel <= 7) {
            return true;
        }
        return false;
    }

    private boolean isValidDeviceLevel(byte userLevel) {
        if (userLevel >= 0 && userLevel <= 7) {
            return true;
        }
        return false;
    }

    private LevelInfo parseLevel() {
        if (isStartElement(NODE_LEVEL)) {
            StartElement l_level = m_event.asStartElement();
            try {
                byte l_value = Byte.parseByte(l_level.getAttributeByName(new QName(ATTR_VALUE)).getValue());
                long l_hash = Long.parseLong(l_level.getAttributeByName(new QName(ATTR_HASH)).getValue());
                String l_password = l_level.getAttributeByName(new QName(ATTR_PASSWORD)).getValue();

                if (!isValidETLevel(l_value)) {
                    LOG.log(Level.SEVERE, new StringBuilder(String.valueOf(l_value)).append(" is not a valid user level.")
                                    .toString());
                    return null;
                }

                // The single Value serves as both levels, so Value="6" gives ET and device level
                // 6. The hash is not masked here.
                return new LevelInfo(l_value, l_hash, l_value, l_password);
            }
            catch (NumberFormatException e) {
                LOG.log(Level.SEVERE, "Error parsing configuration.", e);
                return null;
            }
        }
        return null;
    }
}
