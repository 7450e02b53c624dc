/*
 * Access levels, each pairing a display name with a numeric level. The numbers are not contiguous
 * (READ_ONLY is 9999), so getOrdinal differs from Enum.ordinal().
 */
package de.galrivio.sopas.et.rest.adapter.api;

import java.util.Arrays;

public enum UserLevel
{
  RUN("Run", 0),
  OPERATOR("Operator", 1),
  MAINTENANCE("Maintenance", 2),
  AUTHORIZED_CLIENT("AuthorizedClient", 3),
  SERVICE("Service", 4),
  SICK_SERVICE("SICKService", 5),
  PRODUCTION("Production", 6), 
  DEVELOPER("Developer", 7),
  READ_ONLY("ReadOnly", 9999);
  
  private final String m_username;
  private final int m_ordinal;
  
  UserLevel(String username, int ordinal)
  {
    m_username = username;
    m_ordinal = ordinal;
  }
  
  /**
   * Matches the display name exactly and case-sensitively. An unknown or null name yields RUN; for
   * example, "operator" gives RUN.
   */
  public static UserLevel fromString(String name)
  {
    return Arrays.stream(UserLevel.values())
        .filter(value -> (value.m_username.equals(name)))
        .findFirst().orElse(RUN);
  }

  /**
   * UserLevel from ordinal number. If no UserLevel was found with the ordinal number then
   * the default is UserLevel.RUN.
   *
   */  
  public static UserLevel fromOrdinal(int ordinal)
  {
    return Arrays.stream(UserLevel.values())
        .filter(value -> (value.m_ordinal == ordinal))
        .findFirst().orElse(RUN);
  }
  
  /**
   * Returns the display name rather than the constant name, so AUTHORIZED_CLIENT prints
   * "AuthorizedClient", which fromString maps back.
   */
  @Override
  public String toString()
  {
    return m_username;
  }
  
  public int getOrdinal()
  {
    return m_ordinal;
  }
}
