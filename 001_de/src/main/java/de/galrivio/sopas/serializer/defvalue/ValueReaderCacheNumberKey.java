/*
 * Builds a hash key from an input string and a number type. Two keys are equal when their strings
 * are equal, their types have the same concrete class, and the types report equal maximum and
 * minimum values, so separate type instances with the same class and bounds give equal keys.
 * hashCode folds in the same parts that equals compares, so equal keys always hash alike.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

public class ValueReaderCacheNumberKey
{
  private String m_input;
  private INumberType m_numberType;
  
  
  public ValueReaderCacheNumberKey(String input, INumberType type)
  {
    m_input = input;
    m_numberType = type;
  }
  
  
  /**
   * Uses the usual 31-multiplier fold over four parts in this order: input hash, type class hash,
   * max-value hash and min-value hash. A null input adds 0; the result is
   * 31*(31*(31*(31+h1)+h2)+h3)+h4.
   */
  @Override
  public int hashCode()
  {
    final int l_prime = 31;
    
    int l_result = 1;
    
    l_result = l_prime * l_result + (m_input == null ? 0 : m_input.hashCode());
    // Hashes the type's class rather than the instance, which matches the class comparison in
    // equals.
    l_result = l_prime * l_result + (m_numberType == null ? 0 : m_numberType.getClass().hashCode());
    l_result = l_prime * l_result + m_numberType.getMaxValue().hashCode();
    l_result = l_prime * l_result + m_numberType.getMinValue().hashCode();
    
    return l_result;
  }

  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    
    ValueReaderCacheNumberKey l_other = (ValueReaderCacheNumberKey) obj;
    
    if (m_input == null)
    {
      if (l_other.m_input != null)
      {
        return false;
      }
    }
    else if (!m_input.equals(l_other.m_input))
    {
      return false;
    }
    
    // Types are compared by concrete class, not by identity, and then by the bounds below.
    if (m_numberType == null)
    {
      if (l_other.m_numberType != null)
      {
        return false;
      }
    }
    else if (m_numberType.getClass() != l_other.m_numberType.getClass())
    {
      return false;
    }
    if (!m_numberType.getMaxValue().equals(l_other.m_numberType.getMaxValue())
             || !m_numberType.getMinValue().equals(l_other.m_numberType.getMinValue()))
    {
      return false;
    }
    
    return true;
  }
}
