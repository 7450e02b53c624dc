package de.galrivio.sopas.framework.frontend.unit;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.IUnitFactory;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreVariableWrapper;

import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Factory for units based on the physical units of device variables. */
public final class UnitFactory implements IUnitFactory
{
  /** define the log */
  private static final Logger LOG = Logger.getLogger(UnitFactory.class.getName());


  /**
   * Create a unit based on a physical unit of a variable.
   * 
   * @param device
   *          the parent device
   * @param parameter
   *          the parameter containing the number which unit should be created
   * @param location
   *          the location (empty or null to use the parameters default unit)
   * @param numberFormat
   *          the format for the value represented in the unit
   * @return a unit reflecting the physical unit of the given attribute
   */
  public IUnit createUnitFromCoreUnit(IDeviceObject device, IDeviceParameter parameter,
      String location, NumberFormat numberFormat)
  {
    // Stays null if the parameter is not a CoreVariableWrapper, the value is not a number, or the
    // lookup throws DAException.
    IUnit l_coreUnitProxy = null;
    if (parameter instanceof CoreVariableWrapper)
    {
      IDANode l_createValue = ((CoreVariableWrapper) parameter).getDelegate().createValue();
      try
      {
        // With no location, the parameter's own value node is used.
        if (location != null && !location.isEmpty())
        {
          // The member path uses a different syntax than the node tree, e.g. "arr[3].x" becomes
          // "arr3/x".
          l_createValue = l_createValue.getChild(cleanupMemberPath(location));
        }
        if (l_createValue.isNumber())
        {
          final String l_physicalUnit = l_createValue.getNumberAttributes().getPhysicalUnit();
          // The physical unit string is used both as the resource key and as the default text.
          final String l_locLabel = Resources.getText(device, l_physicalUnit, l_physicalUnit);
          // The value is not scaled, so a ConstantUnit suffices; only the label reflects the
          // physical unit.
          l_coreUnitProxy = new ConstantUnit("coreUnitProxy", l_locLabel, numberFormat); //$NON-NLS-1$
        }
      }
      catch (DAException e)
      {
        // The error is only logged and null is returned. A null location appears as "null" in the
        // message.
        LOG.log(Level.SEVERE, "could not load the physical unit for: " + parameter.getName() + "."
            + location);
      }
    }
    return l_coreUnitProxy;
  }


  /**
   * Cleanup a member path: dots become slashes and brackets are removed.
   * 
   * @param memberPath
   *          The member path.
   * 
   * @return The cleaned member path.
   */
  private static String cleanupMemberPath(String memberPath)
  {
    // Null is passed through unchanged.
    if (memberPath != null)
    {
      memberPath = memberPath.replace('.', '/');
      memberPath = memberPath.replace("[", ""); //$NON-NLS-1$ //$NON-NLS-2$
      memberPath = memberPath.replace("]", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return memberPath;
  }
}
