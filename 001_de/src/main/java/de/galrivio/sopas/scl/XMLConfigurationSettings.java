/*
 * Holds the connection settings, timeout provider and description provider as three independently
 * settable references, with no checks on what is stored. Equality and hashing are defined over all
 * three together, and a null field is equal only to another null, so two instances match exactly
 * when each pair of fields matches. The fields stay mutable, so an instance used as a hash key
 * must not be changed afterwards.
 */
package de.galrivio.sopas.scl;

public class XMLConfigurationSettings {

  private Settings m_connectionSettings;

  private TimeoutProvider m_timeoutProvider;

  private DescriptionProvider m_descriptionProvider;

  public Settings getConnectionSettings() {
    return m_connectionSettings;
  }

  public void setConnectionSettings( final Settings connectionSettings ) {
    this.m_connectionSettings = connectionSettings;
  }

  public TimeoutProvider getTimeoutProvider() {
    return m_timeoutProvider;
  }

  public void setTimeoutProvider( final TimeoutProvider timeoutProvider ) {
    this.m_timeoutProvider = timeoutProvider;
  }

  public DescriptionProvider getDescriptionProvider() {
    return m_descriptionProvider;
  }

  public void setDescriptionProvider( final DescriptionProvider descriptionProvider ) {
    this.m_descriptionProvider = descriptionProvider;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the order connection, description, timeout, with each null counting as
    // 0; with all three null the result is 31*(31*(31*1)) = 29791.
    final int l_prime = 31;
    int l_result = 1;
    l_result = l_prime * l_result
            + ( ( m_connectionSettings == null ) ? 0 : m_connectionSettings.hashCode() );
    l_result = l_prime * l_result
            + ( ( m_descriptionProvider == null ) ? 0 : m_descriptionProvider.hashCode() );
    l_result = l_prime * l_result
            + ( ( m_timeoutProvider == null ) ? 0 : m_timeoutProvider.hashCode() );
    return l_result;
  }
  
  @Override
  public boolean equals( final Object obj ) {
    if ( this == obj ) {
      return true;
    } else if ( obj == null ) {
      return false;
    } else if ( getClass() != obj.getClass() ) {
      return false;
    }
    final XMLConfigurationSettings l_other = (XMLConfigurationSettings)obj;
    // Each field is compared null-safely: two nulls are equal, and otherwise the field's own
    // equals decides.
    if ( m_connectionSettings == null ) {
      if ( l_other.m_connectionSettings != null ) {
        return false;
      }
    } else if ( !m_connectionSettings.equals( l_other.m_connectionSettings ) ) {
      return false;
    }
    if ( m_descriptionProvider == null ) {
      if ( l_other.m_descriptionProvider != null ) {
        return false;
      }
    } else if ( !m_descriptionProvider.equals( l_other.m_descriptionProvider ) ) {
      return false;
    }
    if ( m_timeoutProvider == null ) {
      if ( l_other.m_timeoutProvider != null ) {
        return false;
      }
    } else if ( !m_timeoutProvider.equals( l_other.m_timeoutProvider ) ) {
      return false;
    }
    return true;
  }
}
