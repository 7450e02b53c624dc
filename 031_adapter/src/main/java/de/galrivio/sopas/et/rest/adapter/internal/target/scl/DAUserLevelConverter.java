/*
 * Maps a user-level name to the matching DAUserLevel constant, ignoring letter case.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.DAUserLevel;

public class DAUserLevelConverter
{

  /**
   * Returns null for null, blank or unknown input and never throws for those. Matching uses the
   * upper-cased string, so "operator" and "Operator" both give OPERATOR. The input is not trimmed
   * before matching, so " run " passes the blank check, matches no name and yields null.
   */
  public DAUserLevel fromString(String userLevel)
  {
    DAUserLevel l_userlevel = null;
    if ((userLevel != null) && !userLevel.trim().isEmpty())
    {
      String l_username = userLevel.toUpperCase();
      if (l_username.equals("RUN"))
      {
        l_userlevel = DAUserLevel.RUN;
      }
      else if (l_username.equals("OPERATOR"))
      {
        l_userlevel = DAUserLevel.OPERATOR;
      }
      else if (l_username.equals("MAINTENANCE"))
      {
        l_userlevel = DAUserLevel.MAINTENANCE;
      }
      else if (l_username.equals("AUTHORIZEDCLIENT"))
      {
        l_userlevel = DAUserLevel.AUTHORIZEDCLIENT;
      }
      else if (l_username.equals("SERVICE"))
      {
        l_userlevel = DAUserLevel.SERVICE;
      }
      else if (l_username.equals("SICKSERVICE"))
      {
        l_userlevel = DAUserLevel.SICKSERVICE;
      }
      else if (l_username.equals("PRODUCTION"))
      {
        l_userlevel = DAUserLevel.PRODUCTION;
      }
      else if (l_username.equals("DEVELOPER"))
      {
        l_userlevel = DAUserLevel.DEVELOPER;
      }

    }
    return l_userlevel;
  }

}
