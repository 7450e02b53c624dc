/*
 * Holds one named list of typed bean arguments keyed by argument id. BeanManager fills it through
 * addArgument while reading the XML, then merges its map into a bean's arguments.
 */
package de.galrivio.sopas.zero.apiimpl;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ArgumentList} is a container for additional arguments to instantiate a bean with typed arguments from a XML file.
 * <p><b>This class is not thread safe!</b></p>
 */
public class ArgumentList
{

  private final String m_argListId;
  private final Map<String, Object> m_arguments;


  public ArgumentList(String argListId)
  {
    m_argListId = argListId;
    m_arguments = new HashMap<String, Object>();
  }


  String getId()
  {
    return m_argListId;
  }


  public Map<String, Object> getArguments()
  {
    return m_arguments;
  }


  void addArgument(String key, Object value)
  {
    // A repeated key replaces the earlier value.
    m_arguments.put(key, value);
  }

}
