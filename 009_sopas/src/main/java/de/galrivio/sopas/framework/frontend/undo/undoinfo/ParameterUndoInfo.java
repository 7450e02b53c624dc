package de.galrivio.sopas.framework.frontend.undo.undoinfo;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;

/**
 * Information about a change to a parameter.
 */
public class ParameterUndoInfo implements IUndoInfo
{
  /** the parameter name */
  private final String m_parameterDisplayName;

  /** the former old value */
  private final String m_oldDisplayValue;

  /** the new changed value */
  private final String m_newDisplayValue;


  /**
   * Create an UndoInfo and return it.
   * 
   * @param param
   *          the changed parameter
   * @param location
   *          the changed location, appended to the display name if not empty
   * @param oldValue
   *          the old value
   * @param newValue
   *          the new value
   * @param swText
   *          the display name of the parameter
   * @return the generated undoinfo
   */
  public static ParameterUndoInfo create(final IDeviceParameter param, final String location,
      final Object oldValue, final Object newValue, final String swText)
  {
    // The location is joined with a dot, e.g. "Gain" and "[2]" give "Gain.[2]". A null or empty
    // location leaves the name unchanged.
    String l_param = swText;
    if (location != null && location.length() > 0)
    {
      l_param = l_param + "." + location; //$NON-NLS-1$
    }
    // Null values become the text "null", so both stored display values are never null unless
    // passed directly to the constructor.
    final String l_oldValueStr = (oldValue != null ? oldValue.toString() : "null"); //$NON-NLS-1$
    final String l_newValueStr = (newValue != null ? newValue.toString() : "null"); //$NON-NLS-1$
    return new ParameterUndoInfo(l_param, l_oldValueStr, l_newValueStr);
  }


  /**
   * Create a new instance.
   * 
   * @param parameterDisplayName
   *          The display name of the parameter (including its location if any).
   * @param oldDisplayValue
   *          The old parameter value as a String.
   * @param newDisplayValue
   *          The new parameter value as a String.
   */
  public ParameterUndoInfo(final String parameterDisplayName, final String oldDisplayValue,
      final String newDisplayValue)
  {
    m_parameterDisplayName = parameterDisplayName;
    m_oldDisplayValue = oldDisplayValue;
    m_newDisplayValue = newDisplayValue;
  }


  /** @return the parameter name. */
  public String getParameterDisplayName()
  {
    return m_parameterDisplayName;
  }


  /** @return the new changed value. */
  public String getNewDisplayValue()
  {
    return m_newDisplayValue;
  }


  /** @return the former old value. */
  public String getOldDisplayValue()
  {
    return m_oldDisplayValue;
  }

}
