package de.galrivio.sopas.framework.frontend.undo.undoinfo;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;

import java.awt.Component;

/**
 * This class identifies a device page. Additionally it stores oldDisplayValue,
 * newDisplayValue and the undo action display name that will be shown in the undo menu.
 */
public class DevicePageUndoInfo extends ParameterUndoInfo
{
  /** the preset or page the change belongs to */
  private final DevicePageIdent m_devicePageIdent;
  /** the name of the edit-field-component */
  private final String m_componentName;
  /** the id of the changed component */
  private final int m_ancestorId;

  /**
   * Create an UndoInfo and return it.
   * 
   * @param param
   *          the changed parameter
   * @param location
   *          the changed location
   * @param oldValue
   *          the old value
   * @param newValue
   *          the new value
   * @param swText
   *          the text displayed in the undo menu
   * @param editComponent
   *          the GUI-component that caused to change the parameter
   * @param ancestorId
   *          the componentId of the changed component
   * @return the generated undoinfo
   */
  public static DevicePageUndoInfo create(final IDeviceParameter param, final String location,
      final Object oldValue, final Object newValue, final String swText,
      final Component editComponent, final int ancestorId)
  {
    // Null values are shown as the text "null", so the undo menu never receives a null display
    // value.
    final String l_oldValueStr = (oldValue != null ? oldValue.toString() : "null"); //$NON-NLS-1$
    final String l_newValueStr = (newValue != null ? newValue.toString() : "null"); //$NON-NLS-1$

    // look for the device page ident of the parameter
    final DevicePageIdent l_ident = lookupDevicePageIdent(editComponent);
    if (l_ident != null)
    {
      // Only the edit component's own name is taken; no parent is searched, so this can be null.
      final String l_componentName = editComponent.getName();
      return new DevicePageUndoInfo(swText, l_oldValueStr, l_newValueStr, l_ident,
        l_componentName, ancestorId);
    }
    // Without an enclosing page, the page ident and component name are null and the ancestor id is
    // always -1, whatever ancestorId was passed.
    return new DevicePageUndoInfo(swText, l_oldValueStr, l_newValueStr, null, null, -1);
  }


  /**
   * Returns the ancestor page for a edit-component or null if no page found.
   * 
   * @param component
   *          the component that has to be look up to find the page
   * @return the ident of the ancestor page or null
   */
  public static DevicePageIdent lookupDevicePageIdent(final Component component)
  {
    // Starts with the component itself, so a component that is itself an IDevicePage is returned
    // at once.
    Component l_result = component;
    // Ends at the first IDevicePage ancestor or after the top of the hierarchy; a null component
    // returns null.
    while ((l_result != null) && (!(l_result instanceof IDevicePage)))
    {
      l_result = l_result.getParent();
    }
    // This cast cannot fail, because the loop only stops on null or on an IDevicePage.
    IDevicePage l_preset = (IDevicePage) l_result;
    if (l_preset != null)
    {
      return l_preset.getIdent();
    }
    return null;
  }


  /**
   * Lookup the first occurence of an component with a name by iterating up the parents.
   * 
   * @param editComponent
   *          the edit component to start lookup with
   * @return the name or null if no component with a name was found
   */
  public static String lookupEditElementName(final Component editComponent)
  {
    // editComponent must not be null.
    Component l_currentComponent = editComponent;
    String l_name = l_currentComponent.getName();
    // Stops at the first non-null name. On reaching a page it stops even if the page's name is
    // null, and then returns null.
    while (l_name == null)
    {
      if (l_currentComponent instanceof IDevicePage)
      {
        break;
      }
      l_currentComponent = l_currentComponent.getParent();
      if (l_currentComponent == null)
      {
        break;
      }
      l_name = l_currentComponent.getName();
    }
    return l_name;
  }


  /**
   * Create a new instance.
   * 
   * @param parameterName
   *          The display name of the parameter (including its location if any).
   * @param oldDisplayValue
   *          The old parameter value as a String.
   * @param newDisplayValue
   *          The new parameter value as a String.
   * @param devicePageIdent
   *          the identifier of the page the undo action relates to.
   * @param componentName
   *          the name of the component which is changed
   * @param ancestorId
   *          the id of the changed component
   */
  public DevicePageUndoInfo(final String parameterName, final String oldDisplayValue,
      final String newDisplayValue, final DevicePageIdent devicePageIdent,
      final String componentName, final int ancestorId)
  {
    super(parameterName, oldDisplayValue, newDisplayValue);
    m_devicePageIdent = devicePageIdent;
    m_componentName = componentName;
    m_ancestorId = ancestorId;
  }


  /**
   * @return The page identifier
   */
  public DevicePageIdent getDevicePageIdent()
  {
    return m_devicePageIdent;
  }


  /**
   * @return the name of the component which is changed
   */
  public String getComponentName()
  {
    return m_componentName;
  }


  /**
   * @return the id of the changed component
   */
  public int getAncestorId()
  {
    return m_ancestorId;
  }

}
