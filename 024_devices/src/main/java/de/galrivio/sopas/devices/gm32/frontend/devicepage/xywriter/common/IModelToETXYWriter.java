package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

/**
 * This interface gives the xywriter access to its model and environment.
 */
public interface IModelToETXYWriter
{
  /** Identifier, that an Layout for the environment
   * of the scu Client is wanted. */
  public static final int ENV_SCU = 0;
  /** Identifier, that an Layout for the environment
   * of the engineering tool Client is wanted. */
  public static final int ENV_ET = 1;
  /** Identifier, that an Layout for the environment
   * of the engineering tool Client that is used during test is wanted */
  public static final int ENV_TEST = 2;


  /**
   * This method returns the environment the xywriter is running in.
   * @return <code>ENV_SCU, ENV_ET, ENV_TEST</code> are possible return values.
   */
  public int getEnv();

  /**
   * This method implements a handle for resourcing.
   * @param resourceKey The resource key is the key of the resourcing-file from the model
   * @return the corresponding string to the given <code>resourceKey</code>.
   */
  public String getStringFromResourceKey(String resourceKey);


  /**
   * This method implements a handle for a designfile mechanism.
   * @param designkey The key of the designfile.
   * @return the corresponding string to the given <code>designkey</code>.
   */
  public String getValuesFromArguments(String designkey);


  /**
   * Publishes a runnable to the DeviceComponent's runnable-queue.
   * @param runnable                - The runnable-instance.
   */
  public void redirectThread(Runnable runnable);

  /**
   * @return returns true if we are not in test
   */
  public boolean isUserControlMode();

  /**
   * Returns the DAControlInterface
   */
  public Object getDAControlInterface();

}
