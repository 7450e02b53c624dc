package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * flexible generische Implementierung um Reflection-Mechanismen für Server und Scanner zu nutzen.
 * Diese Klasse entspricht den Anforderungen einer generischen Beschreibung des Device.
 */
public final class MethodBuilder
{
  private static final Logger LOG = Logger.getLogger(MethodBuilder.class.getName());

  /**
   * normale Methode
   */
  public static final int NORMAL_METHOD = 0; 

  /**
   * Reset-Methode
   */
  public static final int RESET_METHOD = 1; 

  /**
   * Stays false until beginMethod is called, so createMethod without a preceding beginMethod
   * throws.
   */
  private boolean m_canCreateMethod = false;
  private int m_index;
  private String m_name;
  private String m_communicationName;
  private boolean m_published;
  private UserLevel m_userLevel;
  private BasicType m_argumentType;
  private BasicType m_resultType;
  private boolean m_reliableInvocation;
  private boolean m_reliableResult;
  private long m_executionTimeout;
  private String m_defaultArgument; 
  private String m_defaultResult;
  private String[] m_refreshRelations;
  private boolean m_asynchronous;
  /**
   * beginMethod does not reset this field. A method keeps the type of the previous one unless
   * setMethodType is called again. It starts at 0, NORMAL_METHOD.
   */
  private int m_methodType;


  /**
   * begin einer Methode {@link DeviceMethod}
   * @param methodIndex Index der Methode
   * @param methodName Name der Methode
   */
  public void beginMethod(final int methodIndex, final String methodName) {
    // Every field except the method type is reset here, so settings from the previously built
    // method do not carry over.
    m_index = methodIndex;
    m_name = methodName;
    m_communicationName = null;
    // Defaults: published and visible from UserLevel.RUN, unless the setters below change them.
    m_published = true;
    m_userLevel = UserLevel.RUN;
    m_argumentType = null;
    m_resultType = null;
    m_reliableInvocation = false;
    m_reliableResult = false;
    // -1 is the timeout passed on when setExecutionTimeout is not called.
    m_executionTimeout = -1;
    m_defaultArgument = null;
    m_defaultResult = null;
    m_refreshRelations = null;
    m_asynchronous = false;
    // Set last. It arms exactly one createMethod call for this beginMethod.
    m_canCreateMethod = true;
  }

  /**
   * published setzen
   * @param published published
   */
  public void setPublished(final boolean published) {
    this.m_published = published;
  }

  /**
   * argumenttype setzen
   * @param argumentType argumenttype
   */
  public void setArgumentType(final BasicType argumentType) {
    this.m_argumentType = argumentType;
  }

  /**
   * resulttype setzen
   * @param resultType resulttype
   */
  public void setResultType(final BasicType resultType) {
    this.m_resultType = resultType;
  }

  /**
   * invocation als reliable setzen
   * @param reliableInvocation reliableInvocation
   */
  public void setReliableInvocation(final boolean reliableInvocation) {
    this.m_reliableInvocation = reliableInvocation;
  }

  /**
   * result als reliable setzen
   * @param reliableResult reliableResult
   */
  public void setReliableResult(final boolean reliableResult) {
    this.m_reliableResult = reliableResult;
  }

  /**
   * ExecutionTimeout setzen
   * @param executionTimeout executionTimeout
   */
  public void setExecutionTimeout(final long executionTimeout) {
    this.m_executionTimeout = executionTimeout;
  }

  /**
   * DefaultArgument setzen
   * @param defaultArgument defaultArgument
   */
  public void setDefaultArgument(final String defaultArgument) {
    this.m_defaultArgument = defaultArgument;
  }

  /**
   * DefaultResult setzen
   * @param defaultResult defaultResult
   */
  public void setDefaultResult(final String defaultResult) {
    this.m_defaultResult = defaultResult;
  }

  /**
   * async setzen
   * @param asynchronous async
   */
  public void setAsynchronous(final boolean asynchronous) {
    this.m_asynchronous = asynchronous;
  }

  /**
   * refreshrelations setzen, = welche anderen Parameter davon abhängig sind
   * @param refreshRelations refreshrelations
   */
  public void setRefreshRelations(final String[] refreshRelations) {
    // The array is stored as given, without copying, and handed on in that form to DeviceMethod.
    this.m_refreshRelations = refreshRelations;
  }

  /**
   * UserLevel setzen
   * @param userLevel UserLevel
   */
  public void setUserLevel(final UserLevel userLevel) {
    this.m_userLevel = userLevel;
  }


  /**
   * Methode erzeugen
   * @return Methode
   */
  public DeviceMethod createMethod() {
    // One method per beginMethod. A second createMethod without a new beginMethod ends up in the
    // exception below.
    if (m_canCreateMethod) {
      // Cleared before construction, so even if the DeviceMethod constructor throws, the builder
      // must be restarted with beginMethod.
      m_canCreateMethod = false;
      return new DeviceMethod(m_index,
          m_name, m_communicationName,
          m_published,
          m_userLevel,
          m_argumentType,
          m_resultType,
          m_reliableInvocation,
          m_reliableResult,
          m_executionTimeout,
          m_defaultArgument,
          m_defaultResult,
          m_refreshRelations,
          m_asynchronous,
          m_methodType);
    } else {
        // Logged before throwing, so the misuse shows in the log even if a caller catches the
        // exception.
        LOG.log(Level.SEVERE, "Illegal state: beginMethod() not called");
        throw new IllegalStateException("beginMethod() not called");
    }
  }

  /**
   * Set the method type.
   * 
   * @param methodType the type
   */
  public void setMethodType(final int methodType)
  {
    this.m_methodType = methodType;
  }

  /**
   * Kommunikationsnamen setzen
   * @param comunicationName Kommunikationsname
   */
  public void setCommunicationName(final String comunicationName)
  {
    this.m_communicationName = comunicationName;
  }
}
