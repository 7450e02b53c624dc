package de.galrivio.svs.api.notyetincluded;

/**Provides string values for the different types of device status messages. */
public interface IStatusMessageLevel
{
  /**parameter string of getLastStatusMessage()*/
  public final static String INFO = "Info";
  /**parameter string of getLastStatusMessage()*/
  public final static String WARNING = "Warning";
  /**parameter string of getLastStatusMessage()*/
  public final static String ERROR = "Error";
  /**parameter string of getLastStatusMessage()*/
  public final static String FATAL = "Fatal";
}
