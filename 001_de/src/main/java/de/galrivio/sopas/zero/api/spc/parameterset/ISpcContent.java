package de.galrivio.sopas.zero.api.spc.parameterset;

import de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset.BackupType;

/**
 * Class containing the bsic raw data belonging to a parameter set, which are used as content for uploading it to a device.
 * 
 */
public interface ISpcContent
{

  /**
   * Get the content encoding type.
   * 
   * @return {@link BackupType} the zero base type.
   */
  public BackupType getType();

  /**
   * Get the parameter file content including localization information.
   * 
   * @return String the parameter set content as string
   */
  public String getValue();
}
