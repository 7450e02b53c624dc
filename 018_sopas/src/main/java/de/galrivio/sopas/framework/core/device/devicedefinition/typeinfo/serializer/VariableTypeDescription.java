/*
 * Holds one variable's description as built by TypeFactory in final fields: its names, element
 * type, variable and event indexes, default value, refresh list, access refs, read/write direction
 * and two sync flags. Every field is set once in the constructor, and each getter returns its
 * field. Two answers are derived rather than stored: hasDefaultValue checks the default string for
 * null, and getProvideEvent depends on the event index.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Set;

final class VariableTypeDescription implements IVariableType
{

  private final ITypeElement m_typeElement;

  private final String m_name;

  private final String m_communicationName;
  private final String m_defaultValue;
  private final int m_variableIndex;
  private final int m_eventIndex;
  /**
   * Stored as passed, not copied; TypeFactory passes a fresh HashSet or an immutable empty set.
   */
  private final Set<String> m_refreshList;
  private final int m_viewAccessRef;
  private final int m_writeAccessRef;
  /**
   * May be null, because TypeFactory.getFileType passes no direction.
   */
  private final RWDirection m_rwDirection;
  private final boolean m_hasHashSync;
  private final boolean m_syncRelevant;
  private final String m_fullName;

  VariableTypeDescription(
      final String name,
      final String fullName,
      final String communicationName,
      final ITypeElement typeElement,
      final int variableIndex,
      final int eventIndex,
      final String defaultValue,
      final Set<String> refreshList,
      final int viewAccessRef,
      final int writeAccessRef,
      final RWDirection rwDirection,
      final boolean hasHashSync,
      final boolean syncRelevant)
  {
    m_typeElement = typeElement;
    m_name = name;
    m_fullName = fullName;
    m_communicationName = communicationName;
    m_defaultValue = defaultValue;
    m_variableIndex = variableIndex;
    m_eventIndex = eventIndex;
    m_refreshList = refreshList;
    m_viewAccessRef = viewAccessRef;
    m_writeAccessRef = writeAccessRef;
    m_rwDirection = rwDirection;
    m_hasHashSync = hasHashSync;
    m_syncRelevant = syncRelevant;
  }


  @Override
  public String getName()
  {
    return m_name;
  }


  public String getFullName()
  {
    return m_fullName;
  }


  @Override
  public String getCommunicationName()
  {
    return m_communicationName;
  }


  @Override
  public ITypeElement getType()
  {
    return m_typeElement;
  }


  @Override
  public int getVariableIndex()
  {
    return m_variableIndex;
  }


  @Override
  public int getEventIndex()
  {
    return m_eventIndex;
  }


  @Override
  public String getDefaultValue()
  {
    return m_defaultValue;
  }


  @Override
  public boolean hasDefaultValue()
  {
    // Only a null default means there is none.
    if (m_defaultValue != null) {
      return true;
    }
    return false;
  }


  public int getViewAccessRef()
  {
    return m_viewAccessRef;
  }


  public int getWriteAccessRef()
  {
    return m_writeAccessRef;
  }


  public RWDirection getRWDirection()
  {
    return m_rwDirection;
  }


  @Override
  public EventType getProvideEvent()
  {
    // An event index of -1, as getFileType passes, gives NO_EVENT; any other value, including
    // other negative values, gives UNRELIABLE_EVENT.
    return m_eventIndex == -1 ? IVariableType.EventType.NO_EVENT : IVariableType.EventType.UNRELIABLE_EVENT;
  }


  public Set<String> getRefreshList()
  {
    return m_refreshList;
  }


  public boolean hasHashSync()
  {
    return m_hasHashSync;
  }


  public boolean isSyncRelevant()
  {
    return m_syncRelevant;
  }

}
