package de.galrivio.sopas.zero.api.spc.parameterset;

import de.galrivio.sopas.zero.api.spc.localization.ISpcLocalization;

/**
 * Class containing the basic attributes belonging to a parameter set, describing it and on the other hand the realy most necesry content used as parameter
 * sets upload data to the device
 * 
 */
public interface ISpcParameterset
{

  /**
   * Get the parameter set identifier
   * 
   * @return String the identifier as string.
   */
  public String getId();

  /**
   * Get the parameter set content itself.
   * 
   * @return {@link ISpcContent} as object
   */
  public ISpcContent getContent();

  /**
   * Get the parameter sets localization information.
   * 
   * @return {@link ISpcLocalization} as object
   */
  public ISpcLocalization getLocalization();

  /**
   * Get the information, if the parameter set is selected for being applied to the device.
   * 
   * @return boolean true for yes selected
   */
  public boolean isSelected();

  /**
   * Set the selected information.
   * 
   * @param selected true for selected
   */
  public void setSelected(boolean selected);
}
