package de.galrivio.sopas.etlogic.ssl;

/**
 * {@link CertificateModel} is the results of the back channel callback. It stores the certificate metadata during the
 * execution of the {@link CertificateAddTask}.
 */
public class CertificateModel
{
	
  private String m_alias;
  private String m_crtPath;
  
  /**
   * Creates a new {@link CertificateModel} with no values set.
   */
  public CertificateModel()
  {
    this( null, null );
  }

  /**
   * Creates a new {@link CertificateModel} with the given certificate metadata values.
   *
   * @param alias - of certificate
   * @param crtPath - location of the file
   */
  public CertificateModel( final String alias, final String crtPath )
  {
	  m_alias = alias;
	  m_crtPath = crtPath;
  }

  /**
   * @return alias of the certificate
   */
  public String getAlias()
  {
    return m_alias;
  }

  /**
   * @param alias - of the certificate
   */
  public void setAlias( final String alias )
  {
    // No check is done. Null or empty values are stored as given.
    m_alias = alias;
  }

  /**
   * @return crtPath - location of the file
   */
  public String getCrtPath()
  {
    return m_crtPath;
  }

  /**
   * @param crtPat - location of the certificate file
   */
  public void setCrtPath( final String crtPat )
  {
    m_crtPath = crtPat;
  }
}
