/*
 * Answers lookups from SOPAS item identifiers to IO-Link indexes or whole mapping entries, backed
 * by an unmarshalled SopasIoLinkMapping. Each lookup fetches the delegate's single mixed list of
 * mapping objects and filters it by runtime type. It then compares the identifier's index with the
 * entry's SOPAS index and returns the first match in list order. Index lookups report a miss as
 * NO_MAPPING, and entry lookups report it as null.
 */
package de.galrivio.sopas.scl.iolink;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.DirectParameterVariableMapping;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.EventMapping;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.MethodMapping;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.SopasIoLinkMapping;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.VariableMapping;

import java.util.List;

/**
 * Helper Class to use the explicit mapping as in a delegate.
 */
public class ExplicitIOLinkMapping {
  /**
   * Returned by the index lookups when no entry of the wanted type has a matching SOPAS index, so
   * callers must test for it before using the result as an IO-Link index.
   */
  public static final int NO_MAPPING = -1;
  
  /**
   * Read on every lookup and never changed by this class.
   */
  private final SopasIoLinkMapping m_mappingDelegate;

  public ExplicitIOLinkMapping(SopasIoLinkMapping mapping) {
    m_mappingDelegate = mapping;
  }

  /**
   * Entries of other types in the list are ignored. For example, a VariableMapping with SOPAS
   * index 5 and IO-Link index 64 makes a lookup for an item with index 5 return 64.
   */
  public int getIOLinkVariableIndex(ItemIdentifier variableIdentifier) {
    final List<Object> l_mappingObjects =m_mappingDelegate.getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping();
    for (final Object l_mappingObject : l_mappingObjects) {
      if(l_mappingObject instanceof VariableMapping){
        VariableMapping l_varMapping = (VariableMapping)l_mappingObject;
        if(variableIdentifier.getIndex() == l_varMapping.getSopasVariableIndex()){
          return l_varMapping.getIoLinkIndex();
        }
      }
    }
    return NO_MAPPING;
  }
  
  /**
   * Same scan as the variable lookup, but over MethodMapping entries and their SOPAS method index.
   */
  public int getIOLinkMethodIndex(ItemIdentifier methodIdentifier) {
    final List<Object> l_mappingObjects =m_mappingDelegate.getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping();
    for (final Object l_mappingObject : l_mappingObjects) {
      if(l_mappingObject instanceof MethodMapping){
        MethodMapping l_metMapping = (MethodMapping)l_mappingObject;
        if(methodIdentifier.getIndex() == l_metMapping.getSopasMethodIndex()){
          return l_metMapping.getIoLinkIndex();
        }
      }
    }
    return NO_MAPPING;
  }

  /**
   * The identifier is never compared: the first EventMapping anywhere in the list throws
   * IllegalArgumentException. So this returns NO_MAPPING only for a mapping with no event entries
   * at all.
   */
  public int getIOLinkEventIndex(ItemIdentifier eventIdentifier) {
    final List<Object> l_mappingObjects =m_mappingDelegate.getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping();
    for (final Object l_mappingObject : l_mappingObjects) {
      if(l_mappingObject instanceof EventMapping){
        throw new IllegalArgumentException("Event not supported itm");
      }
    }
    return NO_MAPPING;
  }

  /**
   * Returns the whole entry rather than an index, and null when no DirectParameterVariableMapping
   * has the item's index, so callers must null-check.
   */
  public DirectParameterVariableMapping getDPMapping(ItemIdentifier cidItem) {
    final List<Object> l_mappingObjects =m_mappingDelegate.getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping();
    for (final Object l_mappingObject : l_mappingObjects) {
      if(l_mappingObject instanceof DirectParameterVariableMapping){
        DirectParameterVariableMapping l_varMapping = (DirectParameterVariableMapping)l_mappingObject;
        if(cidItem.getIndex() == l_varMapping.getSopasVariableIndex()){
          return l_varMapping;
        }
      }
    }
    return null;
  }

  /**
   * Uses the same condition and order as getIOLinkMethodIndex, so for the same identifier the
   * returned entry's IO-Link index equals that method's result; a miss gives null.
   */
  public MethodMapping getMethodMapping(ItemIdentifier identifier) {
    final List<Object> l_mappingObjects =m_mappingDelegate.getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping();
    for (final Object l_mappingObject : l_mappingObjects) {
      if(l_mappingObject instanceof MethodMapping){
        MethodMapping l_methodMapping = (MethodMapping)l_mappingObject;
        if(identifier.getIndex() == l_methodMapping.getSopasMethodIndex()){
          return l_methodMapping;
        }
      }
    }
    return null;
  }
}
