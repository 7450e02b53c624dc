package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * flexible generische Implementierung um Reflection-Mechanismen für Server und Scanner zu nutzen.
 * Diese Klasse entspricht den Anforderungen einer generischen Beschreibung des Device.
 */
public final class ParameterBuilder
{
  private static final Logger LOG = Logger.getLogger(ParameterBuilder.class.getName());
  /**
   * Flag ob ein Parameter erzeugt werden kann
   */
  private boolean m_canCreateParameter = false;
  /**
   * All fields below are reset by beginParameter and passed unchanged to DeviceParameter by
   * createParameter.
   */
  private String m_name;
  private String m_communicationName;
  private boolean m_published;
  private int m_index;
  private UserLevel m_userLevel;
  /**
   * -1 is the value passed on when setEventIndex is not called.
   */
  private int m_eventIndex;
  private BasicType m_type;
  private boolean m_reliableEvent;
  /**
   * Unlike the other flags, this one defaults to true in beginParameter.
   */
  private boolean m_syncRelevance;
  private UserLevel m_visibilityUserLevel;
  private String m_defaultValue;
  private String[] m_refreshRelations;
  private boolean m_hashValueSupported;


  /**
   * begin eines Parameter {@link DeviceParameter}
   * @param paramIndex Index des Parameter
   * @param paramName Name des Parameter
   */
  public void beginParameter(final int paramIndex, final String paramName) {
    // Resets every field, so values from the previously built parameter do not leak into this one.
    m_index = paramIndex;
    m_published = true;
    m_name = paramName;
    m_userLevel = UserLevel.RUN;
    m_eventIndex = -1;
    m_type = null;
    m_reliableEvent = false;
    // Parameters count as sync-relevant unless setSyncRelevance(false) is called.
    m_syncRelevance = true;
    m_visibilityUserLevel = UserLevel.RUN;
    m_defaultValue = null;
    m_refreshRelations = null;
    // A parameter is only marked as included in the hash value when setHashValueSupported(true) is
    // called.
    m_hashValueSupported = false;
    m_communicationName = null;
    // Set last. It arms exactly one createParameter call for this beginParameter.
    m_canCreateParameter = true;
  }

  /**
   * published setzen
   * @param published published
   */
  public void setPublished(final boolean published) {
    this.m_published = published;
  }

  /**
   * Userlevel setzen
   * @param userLevel Userlevel
   */
  public void setUserLevel(final UserLevel userLevel) {
    this.m_userLevel = userLevel;
  }

  /**
   * EventIndex setzen, =Position in der Liste aller Event-Parameter im Device
   * @param eventIndex EventIndex
   */
  public void setEventIndex(final int eventIndex) {
    this.m_eventIndex = eventIndex;
  }

  /**
   * Type setzen
   * @param type Type
   */
  public void setType(final BasicType type) {
    this.m_type = type;
  }

  /**
   * Event als reliable setzen
   * @param reliableEvent reliableEvent
   */
  public void setReliableEvent(final boolean reliableEvent) {
    this.m_reliableEvent = reliableEvent;
  }

  /**
   * syncRelevance setzen
   * @param syncRelevance syncRelevance
   */
  public void setSyncRelevance(final boolean syncRelevance) {
    this.m_syncRelevance = syncRelevance;
  }

  /**
   * VisibilityUserlevel setzen
   * @param visibiltiyUserLevel VisibilityUserlevel
   */
  public void setVisibilityUserLevel(final UserLevel visibiltiyUserLevel) {
    this.m_visibilityUserLevel = visibiltiyUserLevel;
  }

  /**
   * DefaultValue setzen
   * @param defaultValue DefaultValue
   */
  public void setDefaultValue(final String defaultValue) {
    this.m_defaultValue = defaultValue;
  }

  /**
   * refreshrelations setzen = welche anderen Parameter davon abhängig sind
   * @param refreshRelations refreshrelations
   */
  public void setRefreshRelations(final String[] refreshRelations) {
    // The array is stored as given, without copying, and handed on in that form to
    // DeviceParameter.
    this.m_refreshRelations = refreshRelations;
  }

  /**
   * ist der Parameter im hashValue enthalten
   * @param hashValueSupported hashValueSupported
   */
  public void setHashValueSupported(final boolean hashValueSupported) {
    this.m_hashValueSupported = hashValueSupported;
  }

  /**
   * Kommunikationsnamen setzen
   * @param communicationName Kommunikationsname
   */
  public void setCommunicationName(final String communicationName) {
    this.m_communicationName = communicationName;
  }

  /**
   * Parameter erzeugen
   * @return Parameter
   */
  public DeviceParameter createParameter() {
    // One parameter per beginParameter. A second createParameter without a new beginParameter ends
    // up in the exception below.
    if (m_canCreateParameter) {
      // Cleared before construction, so even if the DeviceParameter constructor throws, the
      // builder must be restarted with beginParameter.
      m_canCreateParameter = false;
      return new DeviceParameter(m_name, m_communicationName,
          m_published,
          m_index,
          m_userLevel,
          m_eventIndex,
          m_type,
          m_reliableEvent,
          m_syncRelevance,
          m_visibilityUserLevel,
          m_defaultValue,
          m_refreshRelations,
          m_hashValueSupported);
    } else {
        // Logged before throwing, so the misuse shows in the log even if a caller catches the
        // exception.
        LOG.log(Level.SEVERE, "Illegal state: beginMethod() not called");
        throw new IllegalStateException("beginMethod() not called");
    }
  }
}
