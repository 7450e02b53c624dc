/*
 * Holds the build, date and version strings of the native driver library returned by getDllInfo.
 * toString prints each value in quotes inside a bracketed line headed by the runtime class's
 * simple name.
 */
package de.galrivio.iolink.tmg.common;

public class DllInfo
{
  private final String m_build;
  private final String m_date;
  private final String m_version;

  public DllInfo(String a_build, String a_date, String a_version)
  {
    m_build = a_build;
    m_date = a_date;
    m_version = a_version;
  }

  public String getBuild()
  {
    return m_build;
  }

  public String getDate()
  {
    return m_date;
  }

  public String getVersion()
  {
    return m_version;
  }

  @Override
  public String toString()
  {
    StringBuilder l_sb = new StringBuilder();
    l_sb.append("[").append(getClass().getSimpleName()).append(" ");
    l_sb.append("Build=\"").append(m_build).append("\", ");
    l_sb.append("Date=\"").append(m_date).append("\", ");
    l_sb.append("Version=\"").append(m_version).append("\"");
    l_sb.append("]");
    
    return l_sb.toString();
  }
}
