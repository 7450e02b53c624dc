package de.galrivio.sopas.etlogic.softsensor.installation;

/**
 * Writing the ETSoftsensors.xml failed.
 *
 */
public class ETSoftsensorsWritingException extends RuntimeException
{

  private static final long serialVersionUID = -7235025888234493494L;
  
  /**
   * Create a new exception.
   * @param p_msg the message describing the error
   */
  public ETSoftsensorsWritingException(String p_msg)
  {
    // Unchecked, so callers need not catch it even where methods declare it in their throws
    // clause.
    super(p_msg);
  }
  
  /**
   * Create a new exception.
   * @param p_msg the message describing the error
   * @param p_e the original exception
   */
  public ETSoftsensorsWritingException(String p_msg, Exception p_e)
  {
    super(p_msg, p_e);
  }

  /**
   * Create a new exception.
   * @param p_e the original exception
   */
  public ETSoftsensorsWritingException(Exception p_e)
  {
    super(p_e);
  }
  
}
