package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

/**
 *
 * Provides some methods to get external resources for the current page.<BR>
 *
 */
public interface IModelToETSCULog
{
  /** integer-value to indicate the scu is used */
  public static final int ENV_SCU  = 0;
  /** integer-value to indicate xatapro is used*/
  public static final int ENV_ET   = 1;
  /** integer-value to indicate the test-environment is used*/
  public static final int ENV_TEST = 2;
  /** integer-value to indicate the page has to load real data */
  public static final int DATA_REAL = 3;
   /** integer-value to indicate the page has to load test data */
  public static final int DATA_TEST = 4;


  /**
   * simply gets the actual environment
   * @return integer value (ENV_SCU, ENV_ET)
   */
  public int getEnv();

  /**
   * simply gets the actual flag to use real data
   * @return integer value (DATA_REAL, DATA_TEST)
   */
  public int isLoadRealData ();

  /**
   * simply return the string out of the resource-bundle
   *
   * @param _nameOfRessource
   *          contains the key to get the identifier of the ressource
   * @return The string of the ressource or  if no value is registrated, null
   *         will be returned.
   */
  public String getStringFromResourceKey(String _nameOfRessource);
  
  /**
   * simply get the values of the arguments concatenated by a "_"
   * e.g. "test1" and the arguments are [10,20,30] a return value will be "10_20_30"
   *
   * @param _name
   *          contains the identifier to get the values from the arguments
   *
   *  <br><b>special Character handling</b><br>
   * -please use the special chracter "$" - e.g. "$MTContainer" to define some tasks<br>
   * - the tasks must be replaced by app.    <br>
   *
   * @return The string with the values out of the arguments. If an error occurs the errorstring will be returned.
   */
  public String getValuesFromArguments (String _name);

  /**
   * simply get the icon from the ressource bundle
   *
   * @param _nameOfRessource
   *          contains the key to get the identifier of the icon
   * @return The icon of the ressource or null if no value is registrated.
   */
  public Object getIcon (String _nameOfRessource);

  /**
   * redirect the hand over <b>_runnable</b> to the specific thread.</BR>
   *
   * @param _runnable contains the <b>Runnable</b> which should be redirected to
   * the respective thread.
   * */
  public void redirectThread(Runnable _runnable);

  
  /**
   * 
   * @return true when the IModelToETController has the userMode ProParaClient.
   */
  public boolean isUserControlMode();
  
  /**
   * 
   * @return a panel for device-console MVC construction
   */
  public Object getDAControlInterface();
  
}// public interface IModelToETSCULog
