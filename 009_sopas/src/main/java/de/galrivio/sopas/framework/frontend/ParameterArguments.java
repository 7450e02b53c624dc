/*
 * Mutable holder for a name, a location and an update interval; each field is null until its
 * setter is called, and getters return whatever was set, null included.
 */
package de.galrivio.sopas.framework.frontend;

/**
 * Holds the arguments related to the parameter frontend.
 */
public class ParameterArguments {
  
  private String m_name = null;
  
  private String m_location = null;
  
  private Long m_updateInterval = null;

  public void setName( String name ){
    m_name = name;
  }

  public void setLocation( String location ){
    m_location = location;
  }

  public void setUpdateInterval( Long updateInterval ){
    m_updateInterval = updateInterval;
  }

  public String getName(){
    return m_name;
  }

  public String getLocation(){
    return m_location;
  }

  public Long getUpdateInterval(){
    return m_updateInterval;
  }
  
}
