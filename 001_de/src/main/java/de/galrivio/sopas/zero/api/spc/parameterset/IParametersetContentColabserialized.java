package de.galrivio.sopas.zero.api.spc.parameterset;

/**
 * Class containing the basic 'principal raw data' belonging to a parameter set, which are used as content for uploading it to a device.
 * 
 */
public interface IParametersetContentColabserialized
{

  /**
   * Get the parameter byte file content.
   * 
   * @return byte[] as byte array
   */
  public byte[] getBytes();

  /**
   * Get a string, which later to be upload together the file content identifies the parameter set instance specific on the device later.
   * 
   * @return String the ID as string
   */
  public String getId();
}
