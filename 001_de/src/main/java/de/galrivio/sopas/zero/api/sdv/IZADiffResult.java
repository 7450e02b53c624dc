package de.galrivio.sopas.zero.api.sdv;

/**
  * A result of a compare
  */
public interface IZADiffResult
{
  /**
    * Type
    */
  enum Type
  {
    /** Access Exveption on device1 or device2 */
    ACCESS_EXCEPTION,
    /** Different values from device1 and device2 */
    DIFFERENT_VALUE,
    /** Value missing in device1 */
    MISSING_IN_ONE,
    /** Value missing in device2 */
    MISSING_IN_TWO,
    /** identical values from device1 and device2 */
    SAME
  }


  /**
    * Gets the path.
    * 
    * @return the path
    */
  public String getPath();


  /**
    * Gets the value from device1.
    * 
    * @return the value
    */
  public Object getDevice1Value();


  /**
    * Gets the value from device2.
    * 
    * @return the value
    */
  public Object getDevice2Value();


  /**
    * Gets the exception
    * 
    * @return the exception
    */
  public Throwable getException();


  /**
    * Gets the type.
    * 
    * @return the type
    */
  public Type getType();
}
