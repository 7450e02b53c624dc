/*
 * Holds a driver's name and semantic version as an immutable, serializable identity. It is built
 * either from a database Ident or from raw strings. A leading "V", "T" or "S" is stripped from the
 * version before it is parsed. Two idents are equal only when their classes, names and versions
 * all match.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.idefix.model.api.IDFXDriverIdent;
import de.galrivio.sopas.utils.SemanticVersion;

import java.io.Serializable;

/**
 * The Class ETDriverIdent.
 */
public class ETDriverIdent implements IDFXDriverIdent, Serializable {

  private final String m_name;

  private final SemanticVersion m_version;

  /**
   * Instantiates a new ET driver ident.
   *
   * @param ident the ident
   */
  public ETDriverIdent(final Ident ident) {
    this(ident.getName(), ident.getVersion());
  }

  public ETDriverIdent(final String name, final String version) {
    this.m_name = name;
    // For example, "V1.2.3" is reduced to "1.2.3" and then parsed. This constructor does not
    // validate the string first.
    this.m_version = SemanticVersion.parseString(resolveVersionString(version));
  }

  public static ETDriverIdent createDriverIdent(final String name, final String version) {
    // Returns null for a version string that fails validation after the prefix is stripped,
    // instead of constructing an ident.
    if (!SemanticVersion.validateVersionString(resolveVersionString(version))) {
      return null;
    } else
      return new ETDriverIdent(name, version);
  }

  @Override
  public String getName() {
    return this.m_name;
  }

  @Override
  public SemanticVersion getVersion() {
    return this.m_version;
  }

  private static String resolveVersionString(final String version) {
    // The length check keeps a lone "V", "T" or "S" unchanged. A null version passes through
    // untouched.
    if ((version != null) && (version.length() > 1) && (version.startsWith("V") || version.startsWith("T") || version.startsWith("S"))) {
      return version.substring(1);
    }

    return version;
  }

  @Override
  public String toString() {
    return new StringBuilder("[DriverIdent: name=\"").append(m_name).append("\", version=\"").append(m_version.toString()).append("\"]")
        .toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Null fields contribute 0, which matches the null handling in equals.
    result = prime * result + ((m_name == null) ? 0 : m_name.hashCode());
    result = prime * result + ((m_version == null) ? 0 : m_version.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so an ETDriverIdent never equals an instance of a subclass.
    if (getClass() != obj.getClass())
      return false;
    final ETDriverIdent other = (ETDriverIdent) obj;
    if (m_name == null) {
      if (other.m_name != null)
        return false;
    } else if (!m_name.equals(other.m_name))
      return false;
    if (m_version == null) {
      if (other.m_version != null)
        return false;
    } else if (!m_version.equals(other.m_version))
      return false;
    return true;
  }

}
