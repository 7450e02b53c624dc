package de.galrivio.sopas.et.rest.adapter.api;

/**
 * Each code from -1 to 11 belongs to exactly one constant, so fromCode finds at most one match.
 */
public enum Status{

  // List of all Status with Code
  INVALID (-1),
  OK (0),
  PARSING_FAILED (1),
  INVALID_DATA (2),
  INTERAL_SERVER_ERROR (3),
  ACCESS_DENIED (4),
  NOT_FOUND (5),
  OUT_OF_RANGE (6),
  OUT_OF_BOUNDS (7),
  READ_ONLY (8),
  ILLEGAL_VALUE (9),
  INVALID_CHALLENGE (10),
  OUT_OF_CONNECTIONS (11);
  
  private int m_code;
  
  /*
   * Constructor for the Enum Class.
   * code (int) : Integer to be associated with each status  
   *   
   */
  private Status(int code)
  {
    m_code = code;
  }
  
  /*
   * Method for finding the Enum instance based on the code.
   * Code => Int
   */
  public static Status fromCode(int code)
  {
    // This is a linear scan over all constants. Any unknown code maps to INVALID, just as -1 does.
    for(Status l_code : Status.values())
    {
      if(l_code.m_code == code)
      {
        return l_code;
      }
    }
    return INVALID;
  }
  
  /*
   * Method for returning the code of the Enum instance 
   */
  public int getCode()
  {
    return m_code;
  }
  
}
