package de.galrivio.sopas.framework.core.paramhelper;

/**
 * One possible choice in a Choice parameter. Bundles the value in the format suitable for writing with IDeviceObject
 * and right before writing on the device, and the label for presenting to the user.
 * 
 * @see IChoiceParameterHelper
 * 
 * 
 */
public class Choice {
  
  private final String m_label;
  private final Object m_value;
  
  /**
   * Constructor with label and value.
   * @param p_label The label that should be displayed to the user. It is in "meaningfull" language (for an normal unexperienced user).
   * @param p_value The value for writing to the device.
   */
  public Choice(String p_label, Object p_value) {
    m_label = p_label;
    m_value = p_value;
  }
  
  /**
   * Gets the label.
   * @return The label that should be used for displaying the Choice in a combobox.
   */
  public String getLabel() {
    return m_label;
  }
  
  /**
   * Getter.
   * @return The value in the format suitable for writing with IDeviceObject and right before writing on the device.
   */
  public Object getValue() {
    return m_value;
  }
  
  /**
   * Calculates a hash code corresponding to the CHoice.
   * @return The hash value of the value.
   */
  @Override
  public int hashCode() {
    // Hash and equality use only the value and ignore the label, so two choices with different
    // labels but equal values are equal. The value must not be null here.
    return m_value.hashCode();
  }
  
  @Override
  public boolean equals(Object p_obj) {
    if (p_obj instanceof Choice) {
      // Another Choice is compared by value only.
      return m_value.equals(((Choice)p_obj).m_value);
    }
    else {
      // Any other object is compared directly with the value.
      return m_value.equals(p_obj);
    }
  }
  
  @Override
  public String toString() {
    return new StringBuilder("[Choice: Value=").append(m_value).append(", Label=").append(m_label).append("]").toString();
  }
  
}
