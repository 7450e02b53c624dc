package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;

import java.util.Map;

/**
 * <p>Device definition that can be prepared for and switched to a compatibility context.
 * 
 *
 */
public interface IDynamicDeviceDefinition {

  /**
   * <p>Prepares this device definition with the given {@link ICompatibilityContext}.
   * 
   * @param context
   */
  public void prepareCompatibility(ICompatibilityContext context);

  /**
   * <p>Use to get the compatibility conflicts on this device definition.
   * 
   * @return a Map of all compatibility conflicts inside that device definition.
   */
  public Map<Object, Object> getCompatibilityConflicts();

  /**
   * This is separate from switchToCompatibility, so a definition can be prepared and its conflicts
   * inspected before switching.
   */
  public boolean isPreparedForCompatibility();

   
  public void switchToCompatibility();

  
  public ICompatibilityContext getCompatibilityContext();

 

}
